package app.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.ChannelSettings
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.nowplaying.SourceFragment
import app.surround.McSurroundMenuFragment
import app.surround.TaskRunnable
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.util.Calendar

/**
 * Settings screen for one zone. Every row and button routes its taps through onClick.
 */
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener
{
    // Posted on mainHandler 10 seconds after a background-download firmware request from the
    // firmware row.
    val firmwareRetry = TaskRunnable(3, this)
    /**
     * View Binding
     */
    lateinit var binding: ZoneSettingsBinding

    /**
     * アナリティクス通知クラス
     */
    var analyticsTracker: AnalyticsHelper? = null

    var clockSettingLayout: LinearLayout? = null

    var beamSettingView: View? = null

    var avControllerRow: View? = null

    var roomPhotoView: View? = null

    var allowIcon: View? = null

    var clockView: View? = null

    var linkRow: View? = null

    var dividerView: View? = null

    var linkStatusRow: View? = null

    var linkDelayRow: View? = null

    var audioDelayView: View? = null

    var audioDelayControlLayout: View? = null

    // While any of these three reports shown, onClick ignores every tap.
    var dialog: AlertDialogFragment? = null
    var audioDelayDialog: AlertDialogFragment? = null
    var delayControlDialog: AlertDialogFragment? = null

    var firmwareLayout: View? = null

    var linkQualityView: View? = null

    var linkAudioQualityLayout: View? = null

    var dfsOptionLayout: View? = null

    var addNetworkSpeakersButton: View? = null

    var analyticsForDeviceButton: View? = null

    /**
     * ファームウェアのアップデート
     */
    var firmwareTapCount = 0
    var clockSyncRequested = false
    val mainHandler = Handler(Looper.getMainLooper())
    override fun onClick(v: View)
    {
        // ignore clicks while a dialog or a sub-screen is showing
        if (dialog?.shown == true)
        {
            return
        }
        if (audioDelayDialog?.shown == true)
        {
            return
        }
        if (delayControlDialog?.shown == true)
        {
            return
        }
        // Each tag here matches a tag passed to show() below. A new sub-screen needs its tag added
        // to this list, or a second tap while it is open shows another copy on top.
        if (parentFragmentManager.findFragmentByTag("AccountListFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("RoomInformationFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("AlarmSettingsFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("AlarmListFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("SourceEditFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("PhotoSelectFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("TargetAngleFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("PositionSimpleFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("BeamSettingFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("MyMusicEditFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("YpaoSettingFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("DfsOptionFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("McSurroundMenuFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("StreamingServiceUseFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("LaunchEditFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("AnalyticsForDeviceFragment") != null)
        {
            return
        }
        if (parentFragmentManager.findFragmentByTag("RebootSelfFragment") != null)
        {
            return
        }
        // Every sub-screen gets the same two arguments: the device control URL and this fragment's
        // zone number.
        val args = Bundle()
        // currentZone must be set before any click reaches here; the !! throws otherwise.
        val zone = currentZone!!
        args.putString("key_control_url", zone.device.controlUrl())
        args.putInt("key_zone_num", zoneNumber)
        // Every branch that falls through to the shared log must assign this. Branches that return
        // early skip the log entirely.
        val analyticsEvent: String
        when (v.id)
        {
            R.id.layout_ypao_setting ->
            {
                val dialog = YpaoSettingsDialogFragment()
                dialog.arguments = args
                dialog.show(parentFragmentManager, "YpaoSettingFragment")
                analyticsEvent = "ypao_speaker_setup"
            }

            R.id.layout_use_service ->
            {
                val fragment = ServiceUseFragment()
                fragment.arguments = args
                fragment.show(parentFragmentManager, "StreamingServiceUseFragment")
                analyticsEvent = "streaming_service_allow_streaming_service_use"
            }
            R.id.btn_auto_play ->
            {
                // Toggle rows flip the checkbox first, then write the cached model and send a
                // request only when the cached value differs. A tap that matches the cached state
                // changes only the checkbox.
                val isOn = !binding.checkAutoPlay.isChecked
                binding.checkAutoPlay.isChecked = isOn

                val nameFeature = zone.zoneNames
                if (nameFeature != null && nameFeature.autoPlay != isOn)
                {
                    nameFeature.autoPlay = isOn
                    deviceManager!!.sendRequest(controlUrl, 4148, zoneNumber, isOn)
                }
                analyticsEvent = "misc_auto_play"
            }

            R.id.btn_web_control ->
            {
                val features = zone.features
                if (features?.webControlPath != null)
                {
                    val args2 = zone.device
                    val hostname = args2.host
                    val targetUrl = "http://$hostname${features.webControlPath}"
                    val activity = activity as MainActivity
                    activity.openCustomTab(0, targetUrl)
                }
                analyticsEvent = "web_control"
            }

            R.id.btn_account_setting ->
            {
                // The streaming-use check applies only to zones with this feature. On failure it
                // shows an error and returns without logging.
                if (zone.hasFeature("streaming_service_use"))
                {
                    val fsu = zone.playlistState
                    if (fsu != null && !fsu.isFlagSetFor(null))
                    {
                        showStreamingError()
                        return
                    }
                }
                val accountFragment = AccountListDialog()
                accountFragment.arguments = args
                accountFragment.show(parentFragmentManager, "AccountListFragment")
                analyticsEvent = "streaming_service_account_settings"
            }

            R.id.btn_information ->
            {
                val infoFragment = RoomInformationFragment()
                infoFragment.arguments = args
                infoFragment.show(parentFragmentManager, "RoomInformationFragment")
                analyticsEvent = "misc_information"
            }

            R.id.btn_avr_scene_edit ->
            {
                val isOn1 = !binding.checkAvrSceneEdit.isChecked
                binding.checkAvrSceneEdit.isChecked = isOn1
                // Visibility is stored per device and zone under "key_visibility" plus deviceId
                // plus zoneId. The default true means a zone with no entry is treated as visible.
                val sceneEditName = zone.device.deviceId() + zone.zoneId
                val sceneEditSharedPreferences = requireContext().getSharedPreferences("avr_scene_edit.dat", Activity.MODE_PRIVATE)
                if (sceneEditSharedPreferences.getBoolean("key_visibility$sceneEditName", true) != isOn1)
                {
                    // commit() writes synchronously, so the stored value is in place before
                    // SourceFragment refreshes below.
                    sceneEditSharedPreferences.edit().putBoolean("key_visibility$sceneEditName", isOn1).commit()
                }
                // The source list refreshes only if a SourceFragment is currently attached.
                val fragment = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
                fragment?.refreshSources(zoneNumber, controlUrl!!)
                analyticsEvent = "misc_display_scene"
            }

            R.id.layout_sort_mymusic ->
            {
                val editFragment = PlaylistEditFragment()
                editFragment.arguments = args
                editFragment.show(parentFragmentManager, "MyMusicEditFragment")
                analyticsEvent = "misc_sort_my_music"
            }

            R.id.layout_sourceedit ->
            {
                val sourceEditFragment = EditSourceFragment()
                sourceEditFragment.arguments = args
                sourceEditFragment.show(parentFragmentManager, "SourceEditFragment")
                analyticsEvent = "misc_edit_sources"
            }

            R.id.layout_launchedit ->
            {
                val launchEditFragment = LaunchEditFragment()
                launchEditFragment.arguments = args
                launchEditFragment.show(parentFragmentManager, "LaunchEditFragment")
                analyticsEvent = "misc_add_app_shortcut"
            }

            R.id.btn_launch_app ->
            {
                // Only AV receivers and home theaters have a companion app; other devices return
                // without logging.
                if (zone.device.isAvReceiver())
                {
                    val main = activity as MainActivity
                    main.launchAppOrMarket("com.dalratix.av.avcontroller", zone.device.deviceId())
                    analyticsEvent = "external_features_av_controller"
                }
                else if (zone.device.isHomeTheater())
                {
                    val main = activity as MainActivity
                    main.launchAppOrMarket("com.dalratix.av.htcontrollerwlan", zone.device.deviceId())
                    analyticsEvent = "external_features_ht_controller"
                }
                else
                {
                    return
                }
            }

            R.id.btn_auto_power_standby ->
            {
                val isOn2 = !binding.checkAutoPowerStandby.isChecked
                binding.checkAutoPowerStandby.isChecked = isOn2

                val nameFeature1 = zone.zoneNames
                if (nameFeature1 != null && nameFeature1.autoPowerStandby != isOn2)
                {
                    nameFeature1.autoPowerStandby = isOn2
                    deviceManager!!.sendRequest(controlUrl, 4113, zoneNumber, isOn2)
                }
                analyticsEvent = "misc_auto_power_standby"
            }

            R.id.btn_dimmer_minus ->
            {
                // The cached dimmer level is not changed here. Two quick taps before it is
                // refreshed both send the same target level.
                val dimmLevel = zone.zoneNames!!.dimmer
                val minMax = zone.features!!.ranges["dimmer"]
                // The level moves by one only inside the device's dimmer range. With min 0, a
                // level of 0 sends nothing and a level of 3 sends 2.
                if (minMax!!.min < dimmLevel)
                {
                    deviceManager!!.sendRequest(controlUrl, 4138, zoneNumber, dimmLevel - 1)
                }
                analyticsEvent = "misc_dimmer_minus"
            }

            R.id.btn_dimmer_plus ->
            {
                val dimmLevel2 = zone.zoneNames!!.dimmer
                val minMax2 = zone.features!!.ranges["dimmer"]
                if (dimmLevel2 < minMax2!!.max)
                {
                    deviceManager!!.sendRequest(controlUrl, 4138, zoneNumber, dimmLevel2 + 1)
                }
                analyticsEvent = "misc_dimmer_plus"
            }

            R.id.btn_set_automatically ->
            {
                val isOn3 = !binding.checkSetAutomatically.isChecked
                binding.checkSetAutomatically.isChecked = isOn3
                val presets = zone.presets
                if (presets != null && presets.autoSync != isOn3)
                {
                    presets.autoSync = isOn3
                    deviceManager!!.sendRequest(controlUrl, 40962, zoneNumber, isOn3)
                    // The UI is redrawn after an auto-sync change only for devices that need a
                    // clock refresh.
                    if (zone.device.needsClockRefresh())
                    {
                        updateZoneUi(controlUrl)
                    }
                }
                analyticsEvent = "clock_set_automatically"
            }

            R.id.btn_set_time_manually ->
            {
                showTimePicker()
                analyticsEvent = "clock_set_time_manually"
            }

            R.id.btn_sync_clock_now ->
            {
                clockSyncRequested = true
                // Calendar.getInstance() is the phone's current time in its default time zone.
                deviceManager!!.setClockDateTime(controlUrl, zoneNumber, Calendar.getInstance())
                analyticsEvent = "clock_sync_clock"
            }

            R.id.btn_timer_setting ->
            {
                // Launch appropriate dialog
                if (zone.hasFunction("alarm"))
                {
                    val classicFragment = AlarmSettingsDialog()
                    classicFragment.arguments = args
                    classicFragment.show(parentFragmentManager, "AlarmSettingsFragment")
                }
                else if (zone.hasFunction("multi_alarm"))
                {
                    val multiFragment = AlarmSettingsDialogFragment()
                    multiFragment.arguments = args
                    multiFragment.show(parentFragmentManager, "AlarmListFragment")
                }
                analyticsEvent = "alarm_settings_alarm_settings"
            }

            R.id.btn_turn_alarm_on ->
            {
                val isOn4 = !binding.checkTurnAlarmOn.isChecked
                binding.checkTurnAlarmOn.isChecked = isOn4
                val presets1 = zone.presets
                if (presets1 != null && presets1.alarmEnabled != isOn4)
                {
                    presets1.alarmEnabled = isOn4
                    deviceManager!!.setAlarm(controlUrl, zoneNumber, isOn4, 0, null, false,
                            null, null)
                }
                analyticsEvent = "alarm_settings_turn_alarm_on"
            }

            R.id.layout_roomName ->
            {
                showRenameDialog()
                analyticsEvent = "appearance_room_name"
            }

            R.id.layout_roomPhoto ->
            {
                val roomPhotoFragment = PhotoSelectDialog()
                roomPhotoFragment.arguments = args
                roomPhotoFragment.show(parentFragmentManager, "PhotoSelectFragment")
                analyticsEvent = "appearance_room_photo"
            }

            R.id.btn_zone2 ->
            {
                run {
                    val isOn5 = !binding.checkZone2.isChecked
                    binding.checkZone2.isChecked = isOn5

                    val zoneTwo = zone.roomStatus
                    // Index 1 here and below addresses zone2; zone3 and zone4 use 2 and 3. Only
                    // disabling is checked against link roles, and getRoomByKey must find a room
                    // for that index or the !! throws.
                    if (zoneTwo!!.zone2 != isOn5)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        // On refusal no request is sent and the cached zone2 flag stays as it was,
                        // while the checkbox has already been flipped. Unlike the other toggles,
                        // the cached flag is not written on success either.
                        if (!isOn5 &&
                                (lc.getRoomByKey(1, controlUrl)!!.isLinkClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(1, controlUrl)!!.isLinkServer()))
                        {
                            showCannotDeleteError()
                            refreshZoneGroups()
                        }
                        else
                        {
                            deviceManager!!.sendRequest(controlUrl, 4122, 1, isOn5)
                            removeVisibilityPref(1)
                        }
                    }
                }
                analyticsEvent = "zone_zone2"
            }

            R.id.btn_zone3 ->
            {
                run {
                    val isOn6 = !binding.checkZone3.isChecked
                    binding.checkZone3.isChecked = isOn6

                    val zoneThree = zone.roomStatus
                    if (zoneThree!!.zone3 != isOn6)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        if (!isOn6 &&
                                (lc.getRoomByKey(2, controlUrl)!!.isLinkClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(2, controlUrl)!!.isLinkServer()))
                        {
                            showCannotDeleteError()
                            refreshZoneGroups()
                        }
                        else
                        {
                            deviceManager!!.sendRequest(controlUrl, 4122, 2, isOn6)
                            removeVisibilityPref(2)
                        }
                    }
                }
                analyticsEvent = "zone_zone3"
            }

            R.id.btn_zone4 ->
            {
                run {
                    val isOn7 = !binding.checkZone4.isChecked
                    binding.checkZone4.isChecked = isOn7

                    val zoneFour = zone.roomStatus
                    if (zoneFour!!.zone4 != isOn7)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        if (!isOn7 &&
                                (lc.getRoomByKey(3, controlUrl)!!.isLinkClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(3, controlUrl)!!.isLinkServer()))
                        {
                            showCannotDeleteError()
                            refreshZoneGroups()
                        }
                        else
                        {
                            deviceManager!!.sendRequest(controlUrl, 4122, 3, isOn7)
                            removeVisibilityPref(3)
                        }
                    }
                }
                analyticsEvent = "zone_zone4"
            }

            R.id.btn_zoneb_volume_sync ->
            {
                val isOn8 = !binding.checkZonebVolumeSync.isChecked
                binding.checkZonebVolumeSync.isChecked = isOn8
                if (zone.zoneNames != null &&
                        zone.zoneNames!!.zoneBVolumeSync != isOn8)
                {
                    zone.zoneNames!!.zoneBVolumeSync = isOn8
                    deviceManager!!.sendRequest(controlUrl, 4142, zoneNumber, isOn8)
                }
                analyticsEvent = "zoneb_volume_sync"
            }

            R.id.layout_beam_setting ->
            {
                // Launch BeamSettingFragment
                if (hasAudioSyncFlag())
                {
                    val beamFragment = BeamSettingFragment()
                    beamFragment.arguments = args
                    beamFragment.show(parentFragmentManager, "BeamSettingFragment")
                }
                else
                {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_unable_to_setup_beam, 0)
                }
                analyticsEvent = "beam_beam"
            }

            R.id.layout_target_angle ->
            {
                // Launch TargetAngleFragment
                if (hasBalancedFlag())
                {
                    val targetAngleFragment = TargetAngleDialog()
                    targetAngleFragment.arguments = args
                    targetAngleFragment.show(parentFragmentManager, "TargetAngleFragment")
                }
                else
                {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_unable_to_setup_beam, 0)
                }
                analyticsEvent = "beam_target"
            }

            R.id.layout_position ->
            {
                // Launch PositionSimpleFragment
                if (hasDelayFlag())
                {
                    val positionFragment = PositionFragment()
                    positionFragment.arguments = args
                    positionFragment.show(parentFragmentManager, "PositionSimpleFragment")
                }
                else
                {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_unable_to_setup_beam, 0)
                }
                analyticsEvent = "beam_position"
            }

            R.id.btn_stereo_pair_info ->
            {
                deviceManager!!.sendRequest(controlUrl, 4141, zoneNumber, null)
                showStereoPairInfo()
                analyticsEvent = "pairing_information"
            }

            R.id.layout_stereo_mono ->
            {
                // Stereo Mode Configuration
                showStereoModeDialog()
                // This branch logs its own event and returns, so it bypasses the shared log at the
                // end.
                analyticsTracker!!.logRoomSettings("ypao_speaker_setup")
                return
            }

            R.id.layout_dfs_option ->
            {
                // DFS option
                val dfsFragment = DfsOptionFragment()
                dfsFragment.arguments = args
                dfsFragment.show(parentFragmentManager, "DfsOptionFragment")
                analyticsEvent = "link_dfs_option"
            }

            R.id.layout_link_delay_control ->
            {
                val snackbarMessage: Int
                // MC surround members cannot use link delay control; the message depends on
                // whether the pair is surround or stereo.
                if (zone.isMcSurroundMember())
                {
                    // Error dialogs here and below are shown under an empty tag, so none of the
                    // tag guards at the top match them.
                    val errDialog = AlertDialogFragment(activity)
                    errDialog.setTitle(R.string.text_error)
                    val isSurround = zone.isPairType("master_surround_pair")
                    snackbarMessage = if (isSurround)
                        R.string.text_mcss_error_link_control_desc_surr
                    else
                        R.string.text_mcss_error_link_control_desc_stereo
                    errDialog.setMessage(snackbarMessage)
                    errDialog.setPositiveButton(R.string.text_ok, DialogClickListener(14))
                    errDialog.show(parentFragmentManager, "")
                }
                else
                {
                    showDelayControlDialog()
                }
                analyticsEvent = "link_link_control"
            }

            R.id.layout_link_audio_quality ->
            {
                // Audio Quality
                showAudioQualityDialog()
                analyticsEvent = "link_audio_quality"
            }

            R.id.layout_audio_delay_control ->
            {
                // Audio Delay Control
                zone.syncSource!!
                // Zones on the stability link get a snackbar instead of the audio delay dialog.
                if (ChannelSettings.usesStabilityLink(zone))
                {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_link_audio_delay_not_available_desc, 0)
                }
                else
                {
                    showAudioDelayDialog()
                }
                analyticsEvent = "link_audio_delay"
            }

            R.id.layout_firmware ->
            {
                // The counter lives for the fragment's lifetime and is only reset on the fifth
                // tap. Taps one to four (counts 1 to 4) open the normal update dialog; tap five
                // (count 5) resets it to 0 and takes the other path.
                ++firmwareTapCount
                if (firmwareTapCount < 5)
                {
                    val main = activity as MainActivity
                    main.showFirmwareUpdateDialog(controlUrl, false)
                }
                else
                {
                    firmwareTapCount = 0
                    if (zone.supportsUpdate("background_download"))
                    {
                        showFirmwareUpdateDialog()
                        deviceManager!!.sendRequest(controlUrl, 4147, 0, null)

                        // This drops every pending callback on mainHandler, not only
                        // firmwareRetry, so repeated fifth taps leave a single retry queued.
                        mainHandler.removeCallbacksAndMessages(null)
                        // The retry runs 10 seconds after the request is sent, on the main looper.
                        mainHandler.postDelayed(firmwareRetry, 10000)
                    }
                    else
                    {
                        val firmwareActivity = activity as MainActivity
                        firmwareActivity.showFirmwareUpdateDialog(controlUrl, true)
                    }
                }
                analyticsEvent = "firmware_firmware"
            }

            R.id.btn_room_delete ->
            {
                // Any link role blocks deletion. The zone-specific message applies only when the
                // zone has zone-link roles without a plain link role.
                if (zone.isLinkServer() ||
                        zone.isLinkClient() ||
                        zone.isZoneLinkServer() ||
                        zone.isZoneLinkClient())
                {
                    val DeleteFeedbackdialog = AlertDialogFragment(activity)
                    DeleteFeedbackdialog.setTitle(R.string.text_link_error_cannot_deleted)
                    val strId: Int
                    if (!zone.isLinkServer() && !zone.isLinkClient())
                    {
                        strId = R.string.text_link_error_desc_cannot_deleted_zone
                    }
                    else
                    {
                        strId = R.string.text_link_error_desc_cannot_deleted
                    }
                    DeleteFeedbackdialog.setMessage(strId)
                    DeleteFeedbackdialog.setPositiveButton(R.string.text_ok, DialogClickListener(13))
                    DeleteFeedbackdialog.show(parentFragmentManager, "")
                }
                else
                {
                    showDeleteRoomDialog()
                }
                analyticsEvent = "delete_delete_room"
            }

            R.id.btn_room_reboot ->
            {
                showRebootConfirmation()
                analyticsEvent = "device_reboot"
            }

            R.id.btn_add_network_speakers ->
            {
                // The order matters: link servers get a yes/no prompt, link clients an OK-only
                // notice, and only then is the pair "master" role checked. Only a zone with none
                // of these opens the MC surround menu.
                if (zone.isLinkServer() ||
                        zone.isZoneLinkServer())
                {
                    val compatDialog = AlertDialogFragment(activity)

                    compatDialog.setTitle(
                            if (zone.isPairType("master_surround_pair"))
                                R.string.text_surround_cannot_set_up_surr
                            else
                                R.string.text_surround_cannot_set_up_stereo
                                 )

                    compatDialog.setMessage(R.string.text_desc_link_delay_control_warning)
                    compatDialog.setPositiveButton(
                            R.string.text_yes,
                            DialogClickListener2(this, 26, args))
                    compatDialog.setNegativeButton(R.string.text_no, DialogClickListener(15))
                    compatDialog.show(
                            parentFragmentManager,
                            "")
                }
                else if (zone.isLinkClient() ||
                        zone.isZoneLinkClient())
                {
                    val dialog1 = AlertDialogFragment(activity)
                    dialog1.setTitle(
                            if (zone.isPairType("master_surround_pair"))
                                R.string.text_surround_cannot_set_up_surr
                            else
                                R.string.text_surround_cannot_set_up_stereo)
                    dialog1.setMessage(R.string.text_surround_cannot_set_up_desc)
                    dialog1.setPositiveButton(R.string.text_ok, DialogClickListener(16))
                    dialog1.show(parentFragmentManager, "")
                }
                else if (zone.hasPairRole("master"))
                {
                    val cancelDialog = AlertDialogFragment(activity)
                    cancelDialog.setTitle(
                            if (zone.isPairType("master_surround_pair"))
                                R.string.text_mc_surround_build_disable_surr
                            else
                                R.string.text_mc_surround_build_disable_stereo)
                    val alert = zone.pairFunctions("master")
                    // When the master's pair functions include "alarm", the alarm notice replaces
                    // the default message.
                    if (alert?.contains("alarm") == true)
                    {
                        cancelDialog.setMessage(R.string.text_mcss_alarm_off_desc)
                    }
                    else
                    {
                        cancelDialog.setMessage(
                                if (zone.isPairType("master_surround_pair"))
                                    R.string.text_mc_surround_build_disable_surr
                                else
                                    R.string.text_mc_surround_build_disable_stereo)
                    }
                    cancelDialog.setPositiveButton(R.string.text_ok, DialogClickListener(17))
                    cancelDialog.show(parentFragmentManager, "")
                }
                else
                {
                    val dialog2 = McSurroundMenuFragment()
                    dialog2.arguments = args
                    dialog2.show(parentFragmentManager, "McSurroundMenuFragment")
                }
                analyticsEvent = "mcss_setup"
            }

            R.id.btn_back ->
            {
                // Back returns without logging.
                v0(false, false)
                return
            }
            R.id.btn_analytics_for_device ->
            {
                val fragment1 = AnalyticsForDeviceFragment()
                fragment1.arguments = args
                fragment1.show(parentFragmentManager, "AnalyticsForDeviceFragment")
                analyticsEvent = "misc_google_analytics"
            }

            R.id.btn_24hour_format ->
            {
                val isOn9 = !binding.check24hourFormat.isChecked
                binding.check24hourFormat.isChecked = isOn9
                val presets2 = zone.presets
                if (presets2 != null)
                {
                    // Equality operators group left to right, so this reads ("24h" != timeFormat)
                    // == isOn9: it holds when the cached format differs from the one now
                    // requested. With "12h" cached and isOn9 true it is true == true and "24h" is
                    // sent; with "24h" cached and isOn9 false it is false == false and "12h" is
                    // sent. Any value other than "24h" counts as 12-hour.
                    if ("24h" != presets2.timeFormat == isOn9)
                    {
                        if (isOn9)
                        {
                            presets2.timeFormat = "24h"
                            deviceManager!!.sendRequest(controlUrl, 40965, zoneNumber, "24h")
                        }
                        else
                        {
                            presets2.timeFormat = "12h"
                            deviceManager!!.sendRequest(controlUrl, 40965, zoneNumber, "12h")
                        }
                    }
                }
                analyticsEvent = "clock_use_24hour_format"
            }

            else -> return
        }
        // This is the single logging point for all branches that did not return early.
        analyticsTracker!!.logRoomSettings(analyticsEvent)
    }
}
