package app.nowplaying

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupVolumeFragment
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.binding.ControlBinding
import app.callback.HostCallback
import app.listeners.DismissClickListener2
import app.model.RoomInfo
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.ui.DfsOptionFragment
import app.ui.PlayQueueDialogFragment
import app.ui.SoundSettingsFragment
import app.ui.util.UiHelper
import app.util.ArtUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout

/**
 * Now-playing screen whose onClick dispatches every control on view id. Each branch sends its
 * device command first and analytics second.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener, HostCallback, View.OnLongClickListener, View.OnTouchListener {
    var binding: ControlBinding? = null
    var rootView: View? = null
    var rootLayout: InterceptableFrameLayout? = null

    var tracker: AnalyticsHelper? = null
    var currentModel: String? = ""
    var currentMode: String? = ""

    lateinit var coverArt: ImageView
    lateinit var coverView: ImageView
    lateinit var artworkView: ImageView
    lateinit var sourceIcon: ImageView
    lateinit var artworkLoader: AlbumArtLoader

    var coverKey: String? = ""
    var repeatButton: ImageView? = null
    var thumbUpButton: ImageView? = null
    var thumbDownButton: ImageView? = null
    var controlsView2: View? = null
    var controlsView3: View? = null
    var disklavierPauseButton: View? = null
    var btnAmFrame: FrameLayout? = null
    var artistText: TextView? = null

    override fun onClick(view: View) {
        // Every branch runs inside this try. A null current client or a null syncSource on the
        // next lines throws before any button is handled, even the close button, and nothing is
        // logged to analytics.
        try {
            val client = getDeviceController().getCurrentClient()!!
            val zone = client.syncSource!!
            val modeTag = zone.tag
            val modelName = getDeviceController().getCurrentClient()!!.deviceInfo.getModelName()

            // Every branch that logs sets its own key. "None" is only the starting value.
            var saveKey = "None"

            when (view.id) {
                R.id.text_room_name, R.id.btn_nowplaying_close -> {
                    collapseBottomSheet()
                }
                R.id.handle, R.id.view_minibar_text_mask -> {
                    showNowPlayingIfHidden()
                }
                R.id.btn_more_option -> {
                    val info = getDeviceController().getCurrentClient()!!.playInfo
                    // && binds tighter than ||. The menu shows for a network device, for play info
                    // lacking MORE_OPTION, or for the tuner cover key. With null play info on a
                    // non-network, non-tuner source, no menu appears, yet the tap is still logged.
                    if (getDeviceController().isNetworkDevice() || info != null && !info.hasFlag(FeatureFlags.MORE_OPTION) || "tuner" == coverKey) {
                        showOptionMenu()
                    }

                    tracker!!.logNowPlaying("function", "option", modeTag, modelName)
                }
                R.id.btn_queue -> {
                    // check existing
                    if (childFragmentManager.findFragmentByTag("PlayQueueFragment") == null) {
                        val newFragment = PlayQueueDialogFragment()
                        val args = Bundle()
                        args.putString("key_control_url", getPlaybackHandle()!!.getControlUrl())
                        args.putInt("key_zone_num", getZoneNum())
                        newFragment.arguments = args
                        newFragment.show(childFragmentManager, "PlayQueueFragment")
                    }

                    tracker!!.logNowPlaying("function", "queue", modeTag, modelName)
                }
                R.id.btn_sound_setting_mini -> {
                    // The early return skips analytics when the dialog is already open. A tap is
                    // logged only while the bottom sheet is expanded.
                    if (childFragmentManager.findFragmentByTag("SoundFragment") != null) {
                        return
                    }

                    val newFragment = SoundSettingsFragment()
                    val args = Bundle()
                    args.putString("key_control_url", getPlaybackHandle()!!.getControlUrl())
                    args.putInt("key_zone_num", getZoneNum())
                    newFragment.arguments = args
                    newFragment.show(childFragmentManager, "SoundFragment")

                    if (isBottomSheetExpanded) {
                        tracker!!.logNowPlaying("function", "sound_settings", modeTag, modelName)
                    }
                }
                R.id.btn_pause, R.id.btn_play_header -> {
                    // Routing order: the DMC connection wins, then an offline client, then the
                    // live mode. The offline path picks cd or non-cd from coverKey, whereas the
                    // online path reads getMode().
                    if (getDmcServiceConnection().isActive()) {
                        getDmcServiceConnection().togglePlay()
                    } else if (getDeviceController().getCurrentClient()!!.isOffline()) {
                        if ("cd" == coverKey) {
                            val cdInfo = getDeviceController().getCurrentClient()!!.rdsSnapshot
                            if (cdInfo != null) {
                                if ("play" == cdInfo.playback) {
                                    getDeviceController().sendPut(24578, "pause")
                                } else {
                                    getDeviceController().sendPut(24578, "play")
                                }
                            }
                        } else {
                            val net = getDeviceController().getCurrentClient()!!.playInfo
                            if (net != null) {
                                if ("play" != net.playback) {
                                    getDeviceController().sendPut(20483, "play")
                                } else {
                                    getDeviceController().sendPut(20483, "pause")
                                }
                            }
                        }
                    } else {
                        val current = getDeviceController().getCurrentClient()
                        if (current != null) {
                            // Modes other than netusb and cd send no command, yet the play
                            // analytics below still fire.
                            if ("netusb" == getDeviceController().getCurrentClient()!!.getMode()) {
                                val netInfo = current.playInfo
                                if (netInfo != null) {
                                    // While a netusb client is playing, pause is preferred and
                                    // stop is the fallback. If neither flag is present nothing is
                                    // sent, but the tap is still logged below.
                                    if ("play" != netInfo.playback) {
                                        getDeviceController().sendPut(20483, "play")
                                    } else if (netInfo.hasFlag(FeatureFlags.PAUSE)) {
                                        getDeviceController().sendPut(20483, "pause")
                                    } else if (netInfo.hasFlag(FeatureFlags.STOP)) {
                                        getDeviceController().sendPut(20483, "stop")
                                    }
                                }
                            } else if ("cd" == getDeviceController().getCurrentClient()!!.getMode()) {
                                val cdInfo = current.rdsSnapshot
                                if (cdInfo != null) {
                                    if ("play" == cdInfo.playback) {
                                        getDeviceController().sendPut(24578, "pause")
                                    } else {
                                        getDeviceController().sendPut(24578, "play")
                                    }
                                }
                            }
                        }
                    }

                    // Both play buttons send the same command, and only the analytics key tells
                    // the mini player apart.
                    saveKey = if (view.id == R.id.btn_play_header) "play_miniplayer" else "play"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_back_rew -> { // previous track
                    // isHandled stays false for modes other than netusb and cd, so those taps
                    // return without analytics. A DMC tap is always logged.
                    var isHandled = false

                    saveKey = "previous"

                    if (getDmcServiceConnection().isActive()) {
                        getDmcServiceConnection().previous()
                    } else {
                        if ("netusb" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(20483, "previous")
                            isHandled = true
                        } else if ("cd" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(24578, "previous")
                            isHandled = true
                        }

                        // The demo volume is set on a network device even when the mode is neither
                        // netusb nor cd. The early return below then skips analytics for that
                        // unhandled case.
                        if (getDeviceController().isNetworkDevice()) {
                            val checkUrl = getDeviceController().getCurrentClient()!!.deviceInfo.getControlUrl()!!
                            setDemoVolume(ArtUtils.previousDemoVolume(checkUrl))
                        }

                        if (!isHandled) {
                            return
                        }
                    }

                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_go_ff, R.id.btn_next_header -> { // next track
                    var isHandled = false

                    saveKey = "next"

                    if (getDmcServiceConnection().isActive()) {
                        getDmcServiceConnection().next()
                    } else {
                        if ("netusb" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(20483, "next")

                            isHandled = true
                        } else if ("cd" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(24578, "next")
                            isHandled = true
                        }

                        if (getDeviceController().isNetworkDevice()) {
                            val checkUrl = getDeviceController().getCurrentClient()!!.deviceInfo.getControlUrl()!!
                            setDemoVolume(ArtUtils.nextDemoVolume(checkUrl))
                        }

                        if (!isHandled) {
                            return
                        }
                    }

                    // The header button is set only after the command path, so both next buttons
                    // send the same command and differ only in the analytics key.
                    if (view.id == R.id.btn_next_header) {
                        saveKey = "next_miniplayer"
                    }

                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_repeat -> {
                    if (getDmcServiceConnection().isActive()) {
                        getDmcServiceConnection().toggleRepeat()
                    } else if (getDeviceController().getCurrentClient()!!.isOffline()) {
                        if ("cd" == coverKey) {
                            // A null body is sent, so the device itself advances the repeat state
                            // rather than being told a value.
                            getDeviceController().sendPut(24580, null)
                        } else {
                            getDeviceController().sendPut(20485, null)
                        }
                    } else {
                        if ("netusb" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(20485, null)
                        } else if ("cd" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(24580, null)
                        }
                    }
                    tracker!!.logNowPlaying("play_control", "repeart", modeTag, modelName)
                }
                R.id.btn_shuffle -> {
                    if (getDmcServiceConnection().isActive()) {
                        getDmcServiceConnection().toggleShuffle()
                    } else if (getDeviceController().getCurrentClient()!!.isOffline()) {
                        if ("cd" == coverKey) {
                            // As with repeat, a null body lets the device toggle shuffle itself.
                            // The offline case picks the cd or net command by coverKey.
                            getDeviceController().sendPut(24581, null)
                        } else {
                            getDeviceController().sendPut(20486, null)
                        }
                    } else {
                        if ("netusb" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(20486, null)
                        } else if ("cd" == getDeviceController().getCurrentClient()!!.getMode()) {
                            getDeviceController().sendPut(24581, null)
                        }
                    }
                    tracker!!.logNowPlaying("play_control", "shuffle", modeTag, modelName)
                }
                R.id.btn_thumb_up -> {
                    // The rating is sent for every source. For amazon_music the snackbar is an
                    // extra notice shown only when the matching flag is missing, and the command
                    // has already gone out by then.
                    getDeviceController().sendPut(20492, "thumbs_up")

                    if ("amazon_music" == coverKey) {
                        val info = getDeviceController().getCurrentClient()!!.playInfo
                        if (info != null && !info.hasFlag(FeatureFlags.THUMBS_UP)) {
                            UiHelper.showViewSnackbar(
                                rootLayout,
                                getString(R.string.text_amazon_music_thumbs_up_desc),
                                0
                            )
                        }
                    }

                    tracker!!.logNowPlaying("play_control", "thumbs_up", modeTag, modelName)
                }
                R.id.btn_thumb_down -> {
                    // Same rule as thumbs up: the command always goes out, and the snackbar is
                    // added only for amazon_music without THUMBS_DOWN.
                    getDeviceController().sendPut(20492, "thumbs_down")

                    if ("amazon_music" == coverKey) {
                        val info = getDeviceController().getCurrentClient()!!.playInfo
                        if (info != null && !info.hasFlag(FeatureFlags.THUMBS_DOWN)) {
                            UiHelper.showViewSnackbar(
                                rootLayout,
                                getString(R.string.text_amazon_music_thumbs_down_desc),
                                0
                            )
                        }
                    }

                    tracker!!.logNowPlaying("play_control", "thumbs_down", modeTag, modelName)
                }
                R.id.btn_seek_bwd -> {
                    // Seek is sent with no mode, offline or DMC check.
                    getDeviceController().sendPut(20483, "seek_backward")

                    tracker!!.logNowPlaying("play_control", "seek_backward", modeTag, modelName)
                }
                R.id.btn_seek_fwd -> {
                    getDeviceController().sendPut(20483, "seek_forward")

                    tracker!!.logNowPlaying("play_control", "seek_forward", modeTag, modelName)
                }
                R.id.btn_disklavier_plus -> {
                    // stop any pending auto-repeat before sending the step
                    val controller = getDisklavierController()
                    controller.isRepeating = false
                    // With a null token, every pending callback and message on this handler is
                    // removed, so no queued repeat step can follow the single step.
                    controller.handler.removeCallbacksAndMessages(null)
                    controller.sendCommand(65540)
                    saveKey = "disklavier_plus"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_minus -> {
                    val controller = getDisklavierController()
                    // As with plus, auto-repeat is stopped first so a queued repeat cannot send
                    // further steps after this one.
                    controller.isRepeating = false
                    controller.handler.removeCallbacksAndMessages(null)
                    controller.sendCommand(65541)
                    saveKey = "disklavier_minus"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_pause -> {
                    getDisklavierController().togglePlay()
                    saveKey = "disklavier_play"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_prev -> {
                    getDisklavierController().previous()
                    saveKey = "disklavier_previous"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_next -> {
                    getDisklavierController().next()
                    saveKey = "disklavier_next"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_nowplaying_app_launcher -> {
                    if (activity != null
                        && getDeviceController().getCurrentClient() != null
                        && getDeviceController().getZoneStatus() != null
                    ) {
                        val packageKey: String?
                        val nameKey: String?
                        val urlKey: String?
                        val uuidKey: String?
                        val editInfoUid = getDeviceController().getCurrentClient()!!.deviceInfo.getDeviceId() +
                                getDeviceController().getCurrentClient()!!.zoneIndex +
                                getDeviceController().getZoneStatus()!!.tag

                        val appPref = requireContext().getSharedPreferences(
                            "launch_edit.dat",
                            Context.MODE_PRIVATE
                        )

                        packageKey = appPref.getString("launch_edit_package$editInfoUid", null)
                        nameKey = appPref.getString("launch_edit_name$editInfoUid", null)
                        urlKey = appPref.getString("launch_edit_url$editInfoUid", null)
                        uuidKey = appPref.getString("launch_edit_uuid$editInfoUid", null)

                        val syncInfo = getDeviceController().getCurrentClient()!!.syncState
                        // An active sync on this zone's own input opens the synced device's
                        // address over plain http. Otherwise an app is launched only when both
                        // package and name were saved, and a stored uuid takes precedence over the
                        // url.
                        if (syncInfo != null
                            && syncInfo.active
                            && syncInfo.input == getDeviceController().getZoneStatus()!!.tag
                        ) {
                            (activity as MainActivity).openCustomTab(
                                Color.BLACK,
                                "http://" + getDeviceController().getCurrentClient()!!.syncState!!.ipAddress
                            )
                        } else if (packageKey != null && nameKey != null) {
                            if (uuidKey != null) {
                                (activity as MainActivity).launchComponentWithUrl(
                                    packageKey,
                                    nameKey,
                                    uuidKey
                                )
                            } else {
                                (activity as MainActivity).launchComponentWithUrl(
                                    packageKey,
                                    nameKey,
                                    urlKey
                                )
                            }
                        }
                    }

                    // Logged even when no tab or app was launched, including when activity or the
                    // zone status was null.
                    tracker!!.logNowPlaying("function", "app_launcher", modeTag, modelName)
                }
                R.id.btn_link_nowplaying -> {
                    val isSuppressAnalytics = (activity as MainActivity).isAnalyticsSuppressed
                    // Linking needs isAnalyticsSuppressed or more than one playing client.
                    // Otherwise the single-device dialog below is shown.
                    if (isSuppressAnalytics || getDeviceController().countPlayingClients() > 1) {
                        // Linking goes ahead only when the client has no "server" working entry
                        // and, for zone indexes 0 to 3, none of server_main, server_zone2,
                        // server_zone3 or server_zone4 matching that index. A zone index outside
                        // 0..3 is checked against "server" alone.
                        if (!(getDeviceController().getCurrentClient()!!.isWorkingEntry("server")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 0
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_main")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 1
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone2")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 2
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone3")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 3
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone4"))
                        ) {
                            // A client still building gets the processing dialog. A pending zone
                            // or another active room gets the not-same-group error instead.
                            if (getDeviceController().getCurrentClient()!!.isBuilding()) {
                                val dlg = AlertDialogFragment(activity)
                                dlg.setTitle(R.string.text_link_processing)
                                dlg.setMessage(R.string.text_desc_link_processing)
                                dlg.setPositiveButton(
                                    R.string.text_ok,
                                    DismissClickListener2(28)
                                )
                                dlg.show(childFragmentManager, "")
                            } else if (!getDeviceController().getCurrentClient()!!.hasPendingZone() &&
                                !getDeviceController().getCurrentClient()!!.hasOtherRoomActive()
                            ) {
                                if (getDeviceController().getCurrentClient()!!.isSlaveSpeakerRole) {
                                    handleSlaveSpeakerLink(getDeviceController().getCurrentClient())
                                } else {
                                    val synchronizing = getDeviceController().getCurrentClient()!!.syncState

                                    var target: RoomInfo? = null
                                    // A target is looked for only when a sync is active, its input
                                    // equals coverKey, and its macAddress is not the literal
                                    // "000000000000". Otherwise target stays null and the current
                                    // client is offered as the sole parent.
                                    if (synchronizing != null
                                        && synchronizing.active
                                        && coverKey == synchronizing.input
                                        && "000000000000" != synchronizing.macAddress
                                    ) {

                                        // candidate.syncState and candidate.syncSource are
                                        // asserted non-null. If either is null on the first match,
                                        // the exception ends the whole click in the catch below,
                                        // and no dialog or analytics follow.
                                        for (i in 0 until getDeviceController().getClientCount()) {
                                            val candidate = getDeviceController().getClient(i)
                                            if (candidate != null &&
                                                candidate.isControllable &&
                                                candidate.isDefaultZoneFor(
                                                    synchronizing.macAddress,
                                                    synchronizing.ipAddress
                                                )
                                            ) {
                                                // the first matching device decides, even if its input differs
                                                target = if (candidate.syncState!!.input == candidate.syncSource!!.tag) candidate else null
                                                break
                                            }
                                        }
                                    }

                                    if (target != null) {
                                        // The processing dialog appears if either end of the link
                                        // is still building, so the group picker is never opened
                                        // mid-build.
                                        if (getDeviceController().getCurrentClient()!!.isBuilding() ||
                                            target.isBuilding()
                                        ) {
                                            val dlg = AlertDialogFragment(activity)
                                            dlg.setTitle(R.string.text_link_processing)
                                            dlg.setMessage(R.string.text_desc_link_processing)
                                            dlg.setPositiveButton(
                                                R.string.text_ok,
                                                CancelClickListener2(0)
                                            )
                                            dlg.show(childFragmentManager, "")
                                        } else {
                                            if (childFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                                                return
                                            }

                                            val newFragment = GroupChildSelectFragment()
                                            val args = Bundle()
                                            // The non-null assertion cannot fail here, because
                                            // target is only set when synchronizing was non-null.
                                            // The parent and next roles swap on the output: for
                                            // any output other than output_primary or
                                            // output_secondary, the target is the parent and the
                                            // current client is next.
                                            if (synchronizing!!.output != "output_primary" &&
                                                synchronizing.output != "output_secondary"
                                            ) {
                                                args.putString(
                                                    "parent_control_url",
                                                    target.deviceInfo.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone",
                                                    target.zoneIndex
                                                )

                                                args.putString(
                                                    "parent_control_url_next",
                                                    getDeviceController().getCurrentClient()!!.deviceInfo.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone_next",
                                                    getDeviceController().getCurrentClient()!!.zoneIndex
                                                )
                                            } else {
                                                args.putString(
                                                    "parent_control_url",
                                                    getDeviceController().getCurrentClient()!!.deviceInfo.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone",
                                                    getDeviceController().getCurrentClient()!!.zoneIndex
                                                )

                                                args.putString("parent_control_url_next", target.deviceInfo.getControlUrl())
                                                args.putInt("parent_zone_next", target.zoneIndex)
                                            }
                                            args.putInt(
                                                "target",
                                                1
                                            )

                                            newFragment.arguments = args
                                            newFragment.show(
                                                childFragmentManager,
                                                "GroupChildSelectFragment"
                                            )
                                        }
                                    } else {
                                        // Without a target, only parent_control_url and
                                        // parent_zone are set. The _next keys and "target" stay
                                        // absent, and the receiving fragment gets the current
                                        // client alone.
                                        if (childFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                                            return
                                        }

                                        val newFragment = GroupChildSelectFragment()
                                        val args = Bundle()
                                        args.putString(
                                            "parent_control_url",
                                            getDeviceController().getCurrentClient()!!.deviceInfo.getControlUrl()
                                        )
                                        args.putInt(
                                            "parent_zone",
                                            getDeviceController().getCurrentClient()!!.zoneIndex
                                        )
                                        newFragment.arguments = args
                                        newFragment.show(
                                            childFragmentManager,
                                            "GroupChildSelectFragment"
                                        )
                                    }
                                }
                            } else {
                                val dlg = AlertDialogFragment(activity)
                                dlg.setTitle(R.string.text_link_error_cannot_be_linked)
                                dlg.setMessage(R.string.text_link_error_desc_not_same_group)
                                dlg.setPositiveButton(
                                    R.string.text_ok,
                                    DismissClickListener2(29)
                                )
                                dlg.show(childFragmentManager, "")
                            }
                        } else {
                            // Message precedence: not_implemented first, then mc_surround, where
                            // master_surround_pair picks the surround or stereo text, and
                            // otherwise the generic not-selectable text.
                            val s2 = getDeviceController().getCurrentClient()!!.getListItems("server")
                            if (s2 != null && s2.contains("not_implemented")) {
                                UiHelper.showViewSnackbarRes(
                                    rootLayout,
                                    R.string.text_link_error_desc_not_implemented,
                                    0
                                )
                            } else if (s2 != null && s2.contains("mc_surround")) {
                                if (getDeviceController().getCurrentClient()!!
                                        .getPairFlag("master_surround_pair")
                                ) {
                                    UiHelper.showViewSnackbarRes(
                                        rootLayout,
                                        R.string.text_link_error_desc_mc_surround_surr,
                                        0
                                    )
                                } else {
                                    UiHelper.showViewSnackbarRes(
                                        rootLayout,
                                        R.string.text_link_error_desc_mc_surround_stereo,
                                        0
                                    )
                                }
                            } else {
                                UiHelper.showViewSnackbarRes(
                                    rootLayout,
                                    R.string.text_link_error_not_selectable,
                                    0
                                )
                            }
                        }
                    } else { // needed two rooms at least
                        val dlg = AlertDialogFragment(activity)
                        dlg.setTitle(R.string.text_link_not_available)
                        dlg.setMessage(R.string.text_link_error_single_device)
                        dlg.setPositiveButton(
                            R.string.text_ok,
                            CancelClickListener2(1)
                        )
                        dlg.show(childFragmentManager, "")
                    }

                    if (view.id == R.id.btn_link_nowplaying) {
                        tracker!!.logNowPlaying("function", "link", modeTag, modelName)
                    }
                }
                R.id.btn_group_volume -> {
                    // Group volume applies only to a linked room, and this branch logs no
                    // analytics.
                    if (getDeviceController().getCurrentClient() == null || !getDeviceController().getCurrentClient()!!.isLinkedRoom()) {
                        return
                    }

                    // Only an already attached GroupVolumeFragment is toggled; if none exists this
                    // tap does nothing. A null groupVolumeView throws and ends in the catch below.
                    val fragment = childFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
                    if (fragment != null) {
                        if ((fragment.groupVolumeView!!.visibility) == View.VISIBLE) {
                            fragment.collapse()
                        } else {
                            fragment.expand()
                        }
                    }
                }
                R.id.btn_dfs_dont_show_again -> {
                    val prefs = requireContext().getSharedPreferences("dont_show_again.dat", Context.MODE_PRIVATE)
                    val edit = prefs.edit()
                    val uid = getDeviceController().getCurrentClient()!!.deviceInfo.getDeviceId()!!
                    // The flag is keyed by device id only, so dismissing it applies to every zone
                    // of that device. commit() writes synchronously before the notice is
                    // refreshed.
                    edit.putBoolean("dfs_audio_dropout" + uid, true)
                    edit.commit()
                    updateAudioDropoutNotice()
                }
                R.id.btn_dfs_option -> {
                    // The tag guard prevents a duplicate dialog. This branch logs no analytics.
                    if (childFragmentManager.findFragmentByTag("DfsOptionFragment") != null) {
                        return
                    }

                    val newDfsFragment = DfsOptionFragment()
                    val args = Bundle()
                    args.putString(
                        "key_control_url",
                        getPlaybackHandle()!!.getControlUrl()
                    )
                    args.putInt("key_zone_num", getZoneNum())
                    newDfsFragment.arguments = args
                    newDfsFragment.show(
                        childFragmentManager,
                        "DfsOptionFragment"
                    )
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Any exception thrown part-way through a branch is swallowed here. A command may
            // already have been sent while the dialog, snackbar or analytics step after it never
            // runs.
            LocationPrefs.checkLogMessage("NowPlaying onClick Exception")
        }
    }

}
