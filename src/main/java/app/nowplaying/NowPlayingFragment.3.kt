package app.nowplaying

import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import app.model.ChannelSettings
import app.model.RoomInfo
import playback.PlaybackListener
import app.rooms.GalreRixManager
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.settings.DialogClickListener2
import app.settings.Helpers
import util.StringUtils
import java.util.ArrayList

/**
 * Now-playing screen: shows the current source (cover or input icon plus a caption) and builds the
 * long-press option menu from the active source, the room's feature flags and the tuner or CD
 * state.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener,
    View.OnTouchListener {

    var currentMode: String? = ""
    var artworkKey = ""
    lateinit var coverView: ImageView
    lateinit var appLauncherButton: View
    var coverImageView: ImageView? = null
    var coverOverlayView: ImageView? = null
    var albumText: TextView? = null
    lateinit var artistText: TextView
    lateinit var imageCache: GalreRixManager
    lateinit var artworkLoader: AlbumArtLoader
    lateinit var controlsView3: View
    lateinit var flingNowPlayingDk: FlingNowPlaying
    var thumbUpButton: ImageView? = null
    var deezerFlacIcon: ImageView? = null
    lateinit var tracker: AnalyticsHelper

    /**
     * The first matching case wins. A provider beats every source check, so even a streaming
     * source shows this device's name then. Every branch ends in updateSourceIcon().
     */
    fun updateSourceDisplay(sourceId: String, hasProvider: Boolean) {
        if (hasProvider) {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(DeviceState.getInputIconS(activity, "music_play"))
            albumText!!.visibility = View.VISIBLE
            albumText!!.text = DeviceState.getThisDeviceName(activity)
            // contentDescription mirrors the visible caption so screen readers announce the same
            // text.
            albumText!!.contentDescription = DeviceState.getThisDeviceName(activity)
        } else if (commHub.isLocalInput) {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(commHub.currentRoom()!!.getInputIcon(sourceId))
            albumText!!.visibility = View.VISIBLE
            // "demo" takes a fixed localized label instead of the room's input name.
            if (sourceId != "demo") {
                albumText!!.text = commHub.currentRoom()!!.getInputName(sourceId)
                albumText!!.contentDescription = commHub.currentRoom()!!.getInputName(sourceId)
            } else {
                albumText!!.setText(R.string.text_demo)
                albumText!!.contentDescription = getString(R.string.text_demo)
            }
        } else if (sourceId in DeviceState.streamingSources) {
            coverImageView!!.visibility = View.VISIBLE
            coverImageView!!.setImageResource(commHub.currentRoom()!!.getServiceLogo(sourceId))
            coverOverlayView!!.visibility = View.GONE
            albumText!!.visibility = View.GONE
            coverImageView!!.contentDescription = commHub.currentRoom()!!.getInputName(sourceId)
        } else {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(commHub.currentRoom()!!.getInputIcon(sourceId))
            albumText!!.visibility = View.VISIBLE
            albumText!!.text = commHub.currentRoom()!!.getInputName(sourceId)
            albumText!!.contentDescription = commHub.currentRoom()!!.getInputName(sourceId)
        }
        updateSourceIcon()
    }

    /**
     * optionList holds the visible labels and actions the matching keys, index for index. Every
     * entry must push to both lists together, or a tap will run the wrong action.
     */
    fun showOptionMenu() {
        val albumArtInfo = Helpers.requireRoomInfoFromFragment(this).albumArtInfo
        val optionList: MutableList<String> = ArrayList<String>()
        val actions: MutableList<String> = ArrayList<String>()
        // Every entry in this block is for remote playback. Local playback gets only the
        // local-playlist and share entries further down.
        if (!mDmcServiceConnection.isLocalPlayback()) {
            StringUtils.addMenuEntry(this, R.string.text_create_new_routine, optionList, actions, "create_new_routine")
        }
        if (!mDmcServiceConnection.isLocalPlayback()) {
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.CREATE_STATION) && "pandora" == artworkKey) {
                StringUtils.addMenuEntry(
                    this,
                    R.string.text_pandora_create_station_from_artist,
                    optionList,
                    actions,
                    "create_station_from_artist"
                )
                StringUtils.addMenuEntry(
                    this,
                    R.string.text_pandora_create_station_from_track,
                    optionList,
                    actions,
                    "create_station_from_track"
                )
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.BOOKMARK)) {
                val stringId: Int
                // For net_radio the label depends on deviceFeatures.netRadioType. "airable" gets
                // the net radio favorite wording, and other types fall through to the bookmark
                // wording. deviceFeatures is dereferenced only on this path.
                if ("net_radio" == artworkKey) {
                    val deviceFeatures = Helpers.requireRoomInfoFromFragment(this).deviceFeatures!!
                    stringId = if ("airable" == deviceFeatures.netRadioType) {
                        R.string.text_add_netradio_favorite
                    } else if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_favorite
                    } else if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_favorite
                    } else {
                        R.string.text_add_bookmark
                    }
                } else {
                    stringId = if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_favorite
                    } else if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_favorite
                    } else {
                        R.string.text_add_bookmark
                    }
                }
                optionList.add(getString(stringId))
                actions.add("bookmark")
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_TRACK)) {
                // The label is per service, with a generic wording for any other service that sets
                // ADD_TRACK.
                val stringId: Int =
                    if ("rhapsody" == artworkKey) {
                        R.string.text_rhapsody_add_track
                    } else if ("napster" == artworkKey) {
                        R.string.text_napster_add_track
                    } else if ("pandora" == artworkKey) {
                        R.string.text_pandora_add_track
                    } else if ("juke" == artworkKey) {
                        R.string.text_juke_add_track
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_favorite_track
                    } else {
                        R.string.text_service_add_track
                    }
                optionList.add(getString(stringId))
                actions.add("add_track")
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_ALBUM)) {
                val stringId: Int =
                    if ("rhapsody" == artworkKey) {
                        R.string.text_rhapsody_add_album
                    } else if ("napster" == artworkKey) {
                        R.string.text_napster_add_album
                    } else if ("juke" == artworkKey) {
                        R.string.text_juke_add_album
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_favorite_album
                    } else {
                        R.string.text_service_add_album
                    }
                optionList.add(getString(stringId))
                actions.add("add_album")
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_PLAYLIST)) {
                val stringId: Int =
                    if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_subscribe
                    } else {
                        R.string.text_service_add_playlist
                    }
                optionList.add(getString(stringId))
                actions.add("add_playlist")
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.MARK_TIRED) && "pandora" == artworkKey) {
                StringUtils.addMenuEntry(this, R.string.text_pandora_tired_this_track, optionList, actions, "mark_tired")
                StringUtils.addMenuEntry(this, R.string.text_pandora_why_this_track, optionList, actions, "why_this_track")
            }
            // Qobuz quality does not depend on albumArtInfo, so it shows even before track info
            // arrives.
            if (StringUtils.isSourceAvailable(this, "netusb") && "qobuz" == artworkKey) {
                StringUtils.addMenuEntry(this, R.string.text_qobuz_streaming_quality, optionList, actions, "set_quality")
            }
            // Amazon Music audio quality also needs the device to report audioQuality.
            // deviceFeatures must be non-null here whenever the key is amazon_music.
            if (StringUtils.isSourceAvailable(this, "netusb") && "amazon_music" == artworkKey && Helpers.requireRoomInfoFromFragment(this).deviceFeatures!!.audioQuality) {
                StringUtils.addMenuEntry(this, R.string.text_audio_quality, optionList, actions, "audio_quality")
            }
            if (StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_TO_PLAYLIST)) {
                val stringId: Int =
                    if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_playlist
                    } else if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_playlist
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_to_playlist
                    } else {
                        R.string.text_service_add_to_playlist
                    }
                optionList.add(getString(stringId))
                actions.add("add_to_playlist")
            }
            // Leaving this block early skips the tuner favorites entries while a DAB initial scan runs.
            run presetMenu@{
                // Tuner entries appear only when neither netusb nor a local input is active. The
                // else branch, which covers netusb or a local input, offers a generic favorite for
                // every key but airplay, mc_link and cd. Outside both cases, nothing is added
                // here.
                if (!StringUtils.isSourceAvailable(this, "netusb") && !commHub.isLocalInput) {
                    if ("tuner" == artworkKey) {
                        val tunerFeatures = Helpers.requireRoomInfoFromFragment(this).deviceFeatures!!.tuner
                        val tunerStatus = Helpers.requireRoomInfoFromFragment(this).tunerStatus
                        if (tunerFeatures != null && tunerStatus != null) {
                            var isShowBookmarkTuner = true
                            val features = tunerFeatures.funcList
                            val bandType = tunerStatus.band
                            if ("fm" == bandType && features.contains("fm_auto_preset")) {
                                // While FM auto preset runs, only its cancel entry is offered. The
                                // favorites entries stay hidden because isShowBookmarkTuner is
                                // cleared.
                                if (tunerStatus.autoPreset) {
                                    isShowBookmarkTuner = false
                                    StringUtils.addMenuEntry(
                                        this,
                                        R.string.text_auto_preset_memory_cancel,
                                        optionList,
                                        actions,
                                        "tuner_cancel_fm_auto_preset"
                                    )
                                } else {
                                    StringUtils.addMenuEntry(
                                        this,
                                        R.string.text_auto_preset_memory,
                                        optionList,
                                        actions,
                                        "tuner_start_fm_auto_preset"
                                    )
                                }
                            }
                            // RDS information applies only to the FM band and only when the tuner
                            // lists "rds".
                            if (features.contains("rds") && "fm" == bandType) {
                                StringUtils.addMenuEntry(this, R.string.text_rds_information, optionList, actions, "rds_information")
                            }
                            if ("dab" == bandType) {
                                val dabStatus = tunerStatus.dabInfo
                                if (dabStatus != null) {
                                    if (features.contains("dab_initial_scan")) {
                                        if ("initial_scan" == dabStatus.status) {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_initial_scan_cancel,
                                                optionList,
                                                actions,
                                                "dab_cancel_initial_scan"
                                            )
                                        } else if ("tune_aid" == dabStatus.status) {
                                            // During tune aid the favorites are hidden. The
                                            // tune-aid cancel entry comes from the dab_tune_aid
                                            // block below.
                                            isShowBookmarkTuner = false
                                        } else {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_initial_scan,
                                                optionList,
                                                actions,
                                                "dab_start_initial_scan"
                                            )
                                        }
                                    }
                                    if (features.contains("dab_tune_aid")) {
                                        if ("initial_scan" == dabStatus.status) {
                                            // The scan-cancel entry was already added above when
                                            // dab_initial_scan is supported, so an initial scan
                                            // shows only that cancel entry. The MusicCast playlist
                                            // check after this block still runs.
                                            return@presetMenu
                                        }
                                        if ("tune_aid" == dabStatus.status) {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_tuneaid_cancel,
                                                optionList,
                                                actions,
                                                "dab_cancel_tune_aid"
                                            )
                                        } else {
                                            StringUtils.addMenuEntry(this, R.string.text_dab_tuneaid, optionList, actions, "dab_start_tune_aid")
                                        }
                                    }
                                }
                            }
                            if (isShowBookmarkTuner) {
                                StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_tuner_preset")
                                StringUtils.addMenuEntry(this, R.string.text_favorites_recall, optionList, actions, "recall_tuner_preset")
                            }
                        } else {
                            StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_tuner_preset")
                            StringUtils.addMenuEntry(this, R.string.text_favorites_recall, optionList, actions, "recall_tuner_preset")
                        }
                    }
                } else if ("airplay" != artworkKey && "mc_link" != artworkKey && "cd" != artworkKey) {
                    StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_preset")
                }
            }
            val roomInfo: RoomInfo = commHub.currentRoom()!!
            // This check sits outside presetMenu, so an early exit from that block does not hide
            // it. It needs the room feature, netusb and the MC_PLAYLIST flag together.
            if (roomInfo.hasFeature("mc_playlist") && StringUtils.isSourceAvailable(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.MC_PLAYLIST)) {
                StringUtils.addMenuEntry(this, R.string.text_add_to_musiccast_playlist, optionList, actions, "add_mc_playlist")
            }
        }

        if (mDmcServiceConnection.isLocalPlayback()) {
            val activity = getActivity() as MainActivity
            // Below Android 6.0 (API 23) storage permission is granted at install, so only newer
            // versions check it at runtime. An empty or null currentPlayID means no local track to
            // add.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) &&
                mDmcServiceConnection.currentPlayID != null &&
                mDmcServiceConnection.currentPlayID.isNotEmpty()
            ) {
                StringUtils.addMenuEntry(this, R.string.text_android_browse_add, optionList, actions, "add_local_playlist")
            }
        }

        // Share is offered for net streaming or local playback only.
        if (StringUtils.isSourceAvailable(this, "netusb") || mDmcServiceConnection.isLocalPlayback()) {
            StringUtils.addMenuEntry(this, R.string.text_share, optionList, actions, "share")
        }

        if (StringUtils.isSourceAvailable(this, "cd")) {
            val roomInfo: RoomInfo = commHub.currentRoom()!!
            if (roomInfo.hasToc()) {
                // With a non-empty mode and no TOC candidates yet, the menu offers a lookup. With
                // more than one candidate it offers a choice. Exactly one candidate yields neither
                // entry.
                if (!currentMode.isNullOrEmpty()
                    && Helpers.requireRoomInfoFromFragment(this).cdInfo.tocList.isEmpty()
                ) {
                    StringUtils.addMenuEntry(this, R.string.text_ixdavan_get, optionList, actions, "cd_toc_get")
                } else if (Helpers.requireRoomInfoFromFragment(this).cdInfo.tocList.size > 1) {
                    StringUtils.addMenuEntry(this, R.string.text_ixdavan_select, optionList, actions, "cd_toc_select")
                }
            }
            // Stop and tray are added whenever the cd source is available, whatever the TOC state.
            StringUtils.addMenuEntry(this, R.string.text_stop, optionList, actions, "cd_stop")
            StringUtils.addMenuEntry(this, R.string.text_tray_open_close, optionList, actions, "cd_tray")
        }
        val channelSettings: ChannelSettings? = Helpers.requireRoomInfoFromFragment(this).channelSettings
        // Channel settings must already be loaded for the room, or this throws before the menu
        // opens.
        val roomTag = channelSettings!!.tag
        val zone = Helpers.requireRoomInfoFromFragment(this).zoneInfo.zoneId()
        val fragment = OptionMenuFragment()
        val bundle = Bundle()
        bundle.putStringArray("items", optionList.toTypedArray())
        fragment.q0(bundle)
        // The listener gets the action keys, the album info, the room tag and the zone captured
        // now. Later changes to artworkKey do not alter an open menu's actions.
        val listener = OptionItemClickListener(actions, this, albumArtInfo, roomTag, zone, fragment)
        fragment.setItemClickListener(listener)
        fragment.x0(K(), "OptionMenuFragment")
    }

    override fun V(savedInstanceState: Bundle?) {
        super.V(savedInstanceState)
        // The lateinit helpers are assigned here. Reading them before this runs throws
        // UninitializedPropertyAccessException.
        imageCache = GalreRixManager(activity)
        artworkLoader = AlbumArtLoader(k0())
        artworkLoader.callback = PackageClickListener(this)
        tracker = AnalyticsHelper(k0(), 19)
    }

    /**
     * Confirms a speaker reset. Only the OK listener receives roomInfo, and cancel carries no
     * room.
     */
    fun showResetSpeakerDialog(roomInfo: RoomInfo) {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_reset_this_speaker_setting)
        dialog.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
        dialog.setPositiveButton(R.string.text_ok, DialogClickListener2(this, 11, roomInfo))
        dialog.setNegativeButton(R.string.text_cancel, CancelClickListener2(3))
        dialog.x0(K(), "")
    }
}
