/*
 * Presents one room's settings as a full-screen panel dialog and keeps its rows in step with the
 * device. onCreateDialog inflates the layout, verifies every required view, fills
 * ZoneSettingsBinding and the nullable view fields, and points the rows' clicks at onClick, so the
 * views exist only after it has run. onResume queries the device through deviceManager, calls
 * updateVisibility to show only the rows the room's features allow, and fills values from
 * currentZone. refresh and the narrower update methods redo this when the device reports a change,
 * and most of them first compare the reported control URL with this screen's. onClick dispatches
 * on view id to open a sub-screen under a fixed fragment tag, show a choice or warning dialog, or
 * send a request, then logs an analytics event, while the companion's refreshOpenScreens forwards
 * a device change to whichever sub-screens are open.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.DeviceInfo
import app.listeners.InputDialogClickListener
import app.listeners.RoomNameWatcher
import app.listeners.SwitchingItemClickListener
import app.model.ChannelSettings
import app.model.ParamRange
import app.model.RoomInfo
import app.model.SlaveInfo
import app.nowplaying.DialogClickListener
import app.nowplaying.SourceFragment
import app.res.ContextColors
import app.rooms.Checks
import app.rooms.DeviceCommander
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.SpinnerItemSelectionListener
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.settings.MultiItemClickListener
import app.surround.McSurroundMenuFragment
import app.surround.TaskRunnable
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import p8.FirmwareChecker
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * One instance serves one room zone, identified by controlUrl and zoneNumber. Its sub-screens
 * receive the same pair in a Bundle under key_control_url and key_zone_num. The fragment is also
 * the click listener of every clickable row.
 */
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    companion object {
        /**
         * Zone number of the main zone. updateVisibility compares zoneNumber with it, while some
         * checks in this class use the literal 0, which is the same value.
         */
        @JvmField
        val MAIN_ZONE = 0

        // read (and unused) by the Java listeners of this screen
        const val INIT_MARKER = 0

        /**
         * Called by the activity when a room's device reports a change: the open room-settings
         * screens (under the tags they are shown with) follow the room's new state.
         */
        fun refreshOpenScreens(fm: androidx.fragment.app.FragmentManager, zone: Int, deviceId: String) {
            (fm.findFragmentByTag("AlarmSleepFragment") as AlarmSleepFragment?)?.apply {
                // Every lookup in this method follows one pattern. findFragmentByTag returns null
                // when nothing is registered under the tag, the cast to a nullable type passes
                // that null on, and ?. or ?.apply then skips the calls. A fragment of a different
                // class under the same tag would make the cast throw ClassCastException. Inside an
                // apply block the calls run in the order written, so here the alarm switches are
                // updated before the sleep view.
                refreshAlarmSwitches(deviceId)
                updateSleepView(zone, deviceId)
            }
            (fm.findFragmentByTag("StreamingServiceUseFragment") as ServiceUseFragment?)?.updateServiceList(deviceId)
            (fm.findFragmentByTag("DfsOptionFragment") as DfsOptionFragment?)?.updateDfsState()
            (fm.findFragmentByTag("AccountListFragment") as AccountListDialog?)?.refreshServiceList()
            (fm.findFragmentByTag("AccountManageFragment") as AccountManageFragment?)?.apply {
                // The account screen gets only the device id, not the zone, for both of its
                // updates.
                onAccountStatusUpdated(deviceId)
                onStandbyStatus(deviceId)
            }
            (fm.findFragmentByTag("AccountCopyFragment") as AccountCopyDialog?)?.markCopied(deviceId)
            (fm.findFragmentByTag("RoomInformationFragment") as RoomInformationFragment?)?.onControlUrlChanged(deviceId)
            (fm.findFragmentByTag("DisklavierSettingFragment") as DisklavierSettingsDialog?)?.onControlUrlChanged(deviceId)
            // the linked apps list shows each input's player-piano link as the device now reports it
            (fm.findFragmentByTag("LaunchEditFragment") as LaunchEditFragment?)?.takeIf { it.dialog != null }?.adapter?.notifyDataSetChanged()
            (fm.findFragmentByTag("AlarmListFragment") as AlarmSettingsDialogFragment?)?.refreshSettingViews(deviceId)
            (fm.findFragmentByTag("BluetoothFragment") as BluetoothSettingFragment?)?.apply {
                // The Bluetooth view state is redrawn before its device list.
                updateBluetoothView()
                updateDeviceList()
            }
            (fm.findFragmentByTag("TargetAngleFragment") as TargetAngleFragment?)?.apply {
                // Both calls run one after the other on the same instance. Nothing here checks
                // between them whether the first call closed the screen.
                dismissIfUnavailable(zone, deviceId)
                updateButtonStates(zone, deviceId)
            }
            (fm.findFragmentByTag("PositionSimpleFragment") as PositionFragment?)?.syncPosition(zone, deviceId)
            (fm.findFragmentByTag("PositionCustomFragment") as ZoneSettingsFragment?)?.apply {
                // The custom-position screen is registered under the PositionCustomFragment tag
                // but is a ZoneSettingsFragment, and the cast uses that class.
                onDeviceUpdate(zone, deviceId)
                updateFromDevice(zone, deviceId)
            }
            (fm.findFragmentByTag("BeamSettingFragment") as BeamSettingFragment?)?.apply {
                refreshToneState(zone, deviceId)
                loadSettings(zone, deviceId)
            }
        }
    }

    /**
     * Created in onCreateDialog from the views it looks up. As a lateinit property, it throws
     * UninitializedPropertyAccessException if read before the dialog is created, for example from
     * updateVisibility or updateZoneUi.
     */
    lateinit var binding: ZoneSettingsBinding

    /**
     * Bound to btn_room_delete. It is shown only for the main zone, and its click checks link
     * relations before offering deletion.
     */
    @JvmField var deleteRoomButton: View? = null

    /**
     * Holds the section_device header, taken from binding.sectionDevice. updateVisibility shows it
     * only together with the reboot row.
     */
    @JvmField var subwooferGroup: TextView? = null

    /**
     * Holds the reboot button btn_room_reboot, taken from binding.btnRoomReboot. It is visible
     * only in the main zone of a device with a network or system reboot feature, and its click
     * opens the reboot confirmation.
     */
    @JvmField var clockSettingLayout: LinearLayout? = null

    /**
     * Bound to btn_analytics_for_device. Shown for the main zone when the device has the analytics
     * feature.
     */
    @JvmField var analyticsForDeviceButton: View? = null

    /**
     * Bound to btn_account_setting. updateVisibility shows it when the room has an input enabled
     * in the main zone.
     */
    @JvmField var accountSettingButton: View? = null

    /**
     * Bound to btn_add_network_speakers. Shown only when the room supports a master pair.
     */
    @JvmField var addNetworkSpeakersButton: View? = null

    /**
     * Bound to text_stereo_mono in onCreateDialog.
     */
    @JvmField var networkLabel: TextView? = null

    /**
     * Bound to btn_information, whose click opens RoomInformationFragment.
     */
    @JvmField var beamSettingView: View? = null

    /**
     * Bound to text_beam_setting, the header above the three beam rows. It is visible when at
     * least one of those rows is.
     */
    @JvmField var beamHeader: TextView? = null

    /**
     * Bound to text_mcss_settings_title. updateVisibility picks the surround or stereo setup title
     * from the master_surround_pair flag.
     */
    @JvmField var mcssSettingsTitleText: TextView? = null

    /**
     * Bound to text_use_service_value. updateAllowState writes Allow or Not allow into it.
     */
    @JvmField var allowText: TextView? = null

    /**
     * Bound to the section_zones header. refreshZoneGroups shows it only for the main zone of a
     * device with more than one zone.
     */
    @JvmField var allowIcon: View? = null

    /**
     * Bound to layout_sort_mymusic. updateVisibility sets it GONE on every pass.
     */
    @JvmField var mainControls: View? = null

    /**
     * Bound to layout_sourceedit. Hidden for a slave room.
     */
    @JvmField var bottomPanel: View? = null

    /**
     * Bound to layout_launchedit. Hidden for a slave room.
     */
    @JvmField var footerRow: View? = null

    /**
     * Bound to btn_launch_app. updateVisibility chooses its icon and label from the device type.
     */
    @JvmField var avControllerRow: View? = null

    /**
     * Bound to text_launch_app.
     */
    @JvmField var avControllerLabel: TextView? = null

    /**
     * Bound to btn_timer_setting, which opens either the classic alarm screen or the multi-alarm
     * screen.
     */
    @JvmField var clockView: View? = null

    /**
     * Bound to btn_set_time_manually. updateZoneUi makes it unclickable while automatic clock
     * setting is on.
     */
    @JvmField var controlRow: View? = null

    /**
     * Bound to btn_sync_clock_now.
     */
    @JvmField var dateTimeRow: View? = null

    /**
     * Bound to layout_stereo_mono. Shown when the device has speaker_style in the main zone.
     */
    @JvmField var speakerStyleRow: View? = null

    /**
     * Bound to layout_firmware. updateFirmwareStatus removes its click listener while a download
     * is running.
     */
    @JvmField var firmwareLayout: View? = null

    /**
     * Bound to text_firmware_update.
     */
    @JvmField var firmwareStatusText: TextView? = null

    /**
     * Bound to text_dimmer_value. Shows either the level number or the Auto text.
     */
    @JvmField var dimmerValueText: TextView? = null

    /**
     * Bound to layout_dimmer.
     */
    @JvmField var dimmerLayout: View? = null

    /**
     * Bound to text_link_delay_control. updateLinkSettings writes the current link delay mode into
     * it.
     */
    @JvmField var dimmerLabel: TextView? = null

    /**
     * Bound to text_title. Holds the room name, a slash and the Settings text.
     */
    @JvmField var alarmLabel: TextView? = null

    /**
     * Bound to btn_stereo_pair_info. Shown for a master speaker.
     */
    @JvmField var linkStatusRow: View? = null

    /**
     * Bound to the section_stereo_pair header.
     */
    @JvmField var linkStatusTop: View? = null

    /**
     * Bound to indicator_stereo_pair_ng. updateStandbyVisibility hides it while the pair's line
     * state is standby.
     */
    @JvmField var linkTopDivider: View? = null

    /**
     * Bound to section_network_speaker. Its text names either a surround setup or a stereo setup.
     */
    @JvmField var inputText: TextView? = null

    /**
     * Bound to the section_external_functions header above the web control row and the launch-app
     * row.
     */
    @JvmField var avControllerDivider: View? = null

    /**
     * Bound to ic_launch_app.
     */
    @JvmField var avControllerIcon: ImageView? = null

    /**
     * Bound to section_intellialarm, the alarm header.
     */
    @JvmField var alarmRow: View? = null

    /**
     * Bound to section_delete.
     */
    @JvmField var bottomView: View? = null

    /**
     * Bound to section_link, the header of the link rows.
     */
    @JvmField var dfsRowTop: View? = null

    /**
     * Bound to text_ypao_setting.
     */
    @JvmField var dfsRow: View? = null

    /**
     * Bound to layout_audio_delay_control.
     */
    @JvmField var audioDelayControlLayout: View? = null

    /**
     * Bound to text_audio_delay_value.
     */
    @JvmField var audioDelayValueText: TextView? = null

    /**
     * Bound to btn_web_control. Shown only when the device has a web control URL and the zone
     * index is 0.
     */
    @JvmField var linkQualityView: View? = null

    /**
     * Bound to section_firmware_update, the header above layout_firmware.
     */
    @JvmField var audioRow: View? = null

    /**
     * Bound to layout_link_audio_quality.
     */
    @JvmField var linkAudioQualityLayout: View? = null

    /**
     * Bound to text_link_audio_quality_value.
     */
    @JvmField var linkAudioQualityValueText: TextView? = null

    /**
     * Bound to layout_dfs_option.
     */
    @JvmField var dfsOptionLayout: View? = null

    /**
     * Bound to text_dfs_option_value.
     */
    @JvmField var dfsOptionValueText: TextView? = null

    /**
     * Bound to layout_beam_setting. It is shown when the center speaker settings carry the dialog
     * flag, and it opens only while hasAudioSyncFlag holds.
     */
    @JvmField var beamDialogRow: View? = null

    /**
     * Bound to layout_target_angle. It is shown from the surround flag and opens only while
     * hasBalancedFlag holds.
     */
    @JvmField var beamSurroundRow: View? = null

    /**
     * Bound to layout_position. It is shown from the sound flag and opens only while hasDelayFlag
     * holds.
     */
    @JvmField var beamEnhancerRow: View? = null

    /**
     * Bound to layout_link_delay_control. Shown when the zone has link_control.
     */
    @JvmField var audioDelayView: View? = null

    /**
     * Bound to layout_ypao_setting, whose click opens YpaoSettingsDialogFragment.
     */
    @JvmField var roomPhotoView: View? = null

    /**
     * Bound to img_roomphoto. updateRoomImage sets its picture.
     */
    @JvmField var headerIcon: ImageView? = null

    /**
     * Bound to layout_use_service, the allow-streaming row.
     */
    @JvmField var dividerView: View? = null

    /**
     * Bound to textView_roomName. Holds the room's display name.
     */
    @JvmField var dateLabel: TextView? = null

    /**
     * Bound to the section_sync_clock header.
     */
    @JvmField var dateTimeHeader: View? = null

    /**
     * Bound to btn_dimmer_minus. updateLinkSettings dims it to 0.2 alpha and makes it unclickable
     * at the range minimum.
     */
    @JvmField var dimmerMinusButton: View? = null

    /**
     * Bound to btn_dimmer_plus. updateLinkSettings dims it to 0.2 alpha and makes it unclickable
     * at the range maximum.
     */
    @JvmField var dimmerPlusButton: View? = null

    /**
     * Bound to layout_roomName, which opens the rename dialog.
     */
    @JvmField var linkRow: View? = null

    /**
     * Bound to section_roomrename.
     */
    @JvmField var linkDelayRow: View? = null

    /**
     * Bound to section_streaming_service, the header shown while the account button or the
     * allow-streaming row is visible.
     */
    @JvmField var deviceRow: View? = null

    /**
     * アナリティクス通知クラス
     */
    var analyticsTracker: AnalyticsHelper? = null

    /**
     * Kept after showAudioDelayDialog for two uses. updateLinkSettings can move its checked item,
     * or dismiss it when a stability link makes the setting unavailable. onClick ignores taps
     * while it is shown.
     */
    var audioDelayDialog: AlertDialogFragment? = null
    /**
     * Kept after showAudioQualityDialog so updateLinkSettings can move its checked item when the
     * device reports a new quality.
     */
    @JvmField var audioQualityDialog: AlertDialogFragment? = null
    /**
     * Kept after showDelayControlDialog so updateLinkSettings can move its checked item and
     * onClick can ignore taps while it is shown.
     */
    @JvmField var delayControlDialog: AlertDialogFragment? = null

    /**
     * showAlarmResult reports only while this is true. It clears the flag before showing the
     * snackbar, so at most one result is shown each time the flag is set.
     */
    var alarmPending = false


    /**
     * Holds the rename dialog or the stereo/mono dialog. Both show methods dismiss a shown one
     * before replacing this reference, so only one of them is open at a time.
     */
    @JvmField var dialog: AlertDialogFragment? = null

    /**
     * ファームウェアのアップデート
     */
    var firmwareTapCount = 0
    /**
     * Set to true by the sync-clock-now tap. isTimeSet reads and writes the same flag.
     */
    var clockSyncRequested = false
    /**
     * Used only for the firmware recheck. Both places that post to it first remove all callbacks
     * and messages, so at most one recheck is pending.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var pendingName: String = ""

    /** The names the clock picker (ClickDispatcher kind 3) and the firmware recheck use. */
    var isTimeSet: Boolean
        get() = clockSyncRequested
        set(value) {
            clockSyncRequested = value
        }
    /**
     * Reads controlUrl on every access, so it is null whenever controlUrl is. zone and
     * requestClient likewise mirror zoneNumber and deviceManager.
     */
    val deviceId: String?
        get() = controlUrl
    val zone: Int
        get() = zoneNumber
    val requestClient: DeviceCommander?
        get() = deviceManager
    /**
     * Posted to mainHandler with a 10000 ms delay in two places: by updateFirmwareStatus while the
     * status is 2, and by the fifth firmware tap. It is created with the number 3 and this
     * fragment.
     */
    val firmwareRetry = TaskRunnable(3, this)

    /**
     * Deletes one zone's stored visibility flag for this device from room_list.dat. The key is
     * key_visibility followed by the device UDN and the zone number, so UDN u1 and zone 2 give
     * key_visibilityu12. onClick calls this after sending a zone on/off request. currentZone, its
     * device and the UDN must all be non-null, or the !! operators throw.
     */
    fun removeVisibilityPref(zone: Int) {
        val zoneObject: RoomInfo? = currentZone
        val zoneInfo = zoneObject!!.device!!

        val id = zoneInfo.getUdn()!! + zone
        val sp = requireContext().getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
        // The editor is opened only when the key exists, so a zone without a stored flag causes no
        // write. commit writes synchronously on the calling thread.
        if (sp.contains("key_visibility" + id)) {
            val edit = sp.edit()
            edit.remove("key_visibility" + id)
            edit.commit()
        }
    }

    // Shows or hides each settings row according to the zone's features.
    fun updateVisibility() {
        // The rename rows show for every zone, and the blocks below decide each other row from
        // zoneNumber and the room's features. currentZone and every view field must be non-null,
        // so this may run only after onCreateDialog and with a room loaded.
        linkDelayRow!!.visibility = View.VISIBLE
        linkRow!!.visibility = View.VISIBLE

        // These are the main-zone rows. The receiver check right after can hide the firmware row
        // and its header again, so a receiver's main zone shows neither.
        if (zoneNumber == MAIN_ZONE) {
            bottomView!!.visibility = View.VISIBLE
            deleteRoomButton!!.visibility = View.VISIBLE
            allowIcon!!.visibility = View.VISIBLE
            firmwareLayout!!.visibility = View.VISIBLE
            audioRow!!.visibility = View.VISIBLE
        } else {
            bottomView!!.visibility = View.GONE
            deleteRoomButton!!.visibility = View.GONE
            allowIcon!!.visibility = View.GONE
            firmwareLayout!!.visibility = View.GONE
            audioRow!!.visibility = View.GONE
        }

        if (currentZone!!.device!!.isReceiverSupported()) {
            firmwareLayout!!.visibility = View.GONE
            audioRow!!.visibility = View.GONE
        }

        // The reboot row and the device header need three things: a network or system reboot
        // feature, the main zone, and a model tag different from the one named here. Once the
        // first two hold, modelInfo must be non-null.
        val hasReboot = currentZone!!.hasDeviceFeature("network_reboot") ||
                currentZone!!.hasDeviceFeature("system_reboot")
        if (hasReboot && zoneNumber == MAIN_ZONE &&
            "MusicCast SUB 100" != currentZone!!.modelInfo!!.tag
        ) {
            subwooferGroup!!.visibility = View.VISIBLE
            clockSettingLayout!!.visibility = View.VISIBLE
        } else {
            subwooferGroup!!.visibility = View.GONE
            clockSettingLayout!!.visibility = View.GONE
        }

        // The launch-app row has three outcomes. A receiver's main zone shows it with the AV
        // controller icon and label, a TV peripheral's main zone shows it with the HT controller
        // ones, and every other case hides it. The receiver test comes first, so a device that is
        // both gets the receiver form.
        if (currentZone!!.device!!.isReceiver() && zoneNumber == MAIN_ZONE) {
            avControllerRow!!.visibility = View.VISIBLE
            avControllerIcon!!.setImageResource(R.drawable.icon_avc)
            avControllerLabel!!.text = "AV CONTROLLER"
        } else if (!currentZone!!.device!!.isTvPeripheral() || zoneNumber != MAIN_ZONE) {
            avControllerRow!!.visibility = View.GONE
        } else {
            avControllerRow!!.visibility = View.VISIBLE
            avControllerIcon!!.setImageResource(R.drawable.icon_htc)
            avControllerLabel!!.text = "HT CONTROLLER(WLAN)"
        }
        if (currentZone!!.hasDeviceFeature("analytics") && zoneNumber == MAIN_ZONE) {
            analyticsForDeviceButton!!.visibility = View.VISIBLE
        } else {
            analyticsForDeviceButton!!.visibility = View.GONE
        }

        // The beam flags stay false unless the main zone has speaker_settings of type beam. A null
        // common or center block makes the == true comparison false, so a missing block hides its
        // row instead of throwing.
        var hasBeamSound = false
        var hasBeamDialog = false
        var hasBeamSurround = false
        if (currentZone!!.hasDeviceFeature("speaker_settings") && zoneNumber == MAIN_ZONE) {
            val beamInfo = currentZone!!.features!!.speakerSettings
            if (beamInfo != null && "beam" == beamInfo.type) {
                hasBeamSurround = beamInfo.common?.c(FeatureFlags.SURROUND) == true
                hasBeamSound = beamInfo.common?.c(FeatureFlags.SOUND) == true
                hasBeamDialog = beamInfo.center?.c(FeatureFlags.DIALOG) == true
            }
        }
        if (hasBeamSurround || hasBeamSound || hasBeamDialog) {
            beamHeader!!.visibility = View.VISIBLE
        } else {
            beamHeader!!.visibility = View.GONE
        }
        // Each flag drives a row whose field name differs from the flag. Per the bindings in
        // onCreateDialog, the surround flag shows layout_target_angle, the sound flag shows
        // layout_position and the dialog flag shows layout_beam_setting.
        if (hasBeamSurround) {
            beamSurroundRow!!.visibility = View.VISIBLE
        } else {
            beamSurroundRow!!.visibility = View.GONE
        }
        if (hasBeamSound) {
            beamEnhancerRow!!.visibility = View.VISIBLE
        } else {
            beamEnhancerRow!!.visibility = View.GONE
        }
        if (hasBeamDialog) {
            beamDialogRow!!.visibility = View.VISIBLE
        } else {
            beamDialogRow!!.visibility = View.GONE
        }

        // ypao_setting controls both the text_ypao_setting header (dfsRow) and the
        // layout_ypao_setting row (roomPhotoView).
        if (currentZone!!.hasDeviceFeature("ypao_setting") && zoneNumber == MAIN_ZONE) {
            dfsRow!!.visibility = View.VISIBLE
            roomPhotoView!!.visibility = View.VISIBLE
        } else {
            dfsRow!!.visibility = View.GONE
            roomPhotoView!!.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("auto_power_standby") && zoneNumber == MAIN_ZONE) {
            binding.layoutAutoPowerStandby.visibility = View.VISIBLE
        } else {
            binding.layoutAutoPowerStandby.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("auto_play") && zoneNumber == MAIN_ZONE) {
            binding.layoutAutoPlay.visibility = View.VISIBLE
        } else {
            binding.layoutAutoPlay.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("speaker_style") && zoneNumber == MAIN_ZONE) {
            speakerStyleRow!!.visibility = View.VISIBLE
        } else {
            speakerStyleRow!!.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("dimmer") && zoneNumber == MAIN_ZONE) {
            dimmerLayout!!.visibility = View.VISIBLE
        } else {
            dimmerLayout!!.visibility = View.GONE
        }
        // accountVisible records whether the account button is shown. The streaming header
        // (deviceRow) stays visible when either the account button or the allow-streaming row is
        // present, and hides only when neither is.
        var accountVisible = true
        if (currentZone!!.hasInputEnabled() && zoneNumber == MAIN_ZONE) {
            accountSettingButton!!.visibility = View.VISIBLE
        } else {
            accountSettingButton!!.visibility = View.GONE
            accountVisible = false
        }

        if (currentZone!!.hasFeature("streaming_service_use") && zoneNumber == MAIN_ZONE) {
            dividerView!!.visibility = View.VISIBLE
            deviceRow!!.visibility = View.VISIBLE
        } else {
            dividerView!!.visibility = View.GONE
            if (!accountVisible) {
                deviceRow!!.visibility = View.GONE
            } else {
                deviceRow!!.visibility = View.VISIBLE
            }
        }
        // The date and time rows need the date_and_time service in the main zone. All four rows
        // share this one condition.
        if (currentZone!!.hasServiceId("date_and_time") && zoneNumber == MAIN_ZONE) {
            dateTimeHeader!!.visibility = View.VISIBLE
            binding.layoutSetAutomatically.visibility = View.VISIBLE
            dateTimeRow!!.visibility = View.VISIBLE
            controlRow!!.visibility = View.VISIBLE
        } else {
            dateTimeHeader!!.visibility = View.GONE
            binding.layoutSetAutomatically.visibility = View.GONE
            dateTimeRow!!.visibility = View.GONE
            controlRow!!.visibility = View.GONE
        }
        // The classic alarm service shows the header, the turn-on switch and the timer row.
        // multi_alarm alone, in zone 0, shows the header and the timer row without the switch.
        // Otherwise all three hide. When both services exist, the classic branch wins.
        if (currentZone!!.hasServiceId("alarm") && zoneNumber == MAIN_ZONE) {
            alarmRow!!.visibility = View.VISIBLE
            binding.layoutTurnAlarmOn.visibility = View.VISIBLE
            clockView!!.visibility = View.VISIBLE
        } else if (!currentZone!!.hasServiceId("multi_alarm") || zoneNumber != 0) {
            alarmRow!!.visibility = View.GONE
            binding.layoutTurnAlarmOn.visibility = View.GONE
            clockView!!.visibility = View.GONE
        } else {
            alarmRow!!.visibility = View.VISIBLE
            binding.layoutTurnAlarmOn.visibility = View.GONE
            clockView!!.visibility = View.VISIBLE
        }
        // The link section header shows when the zone has link_control or link_audio_delay. With
        // neither, it shows only for a device with dfs_option whose current zone qualifies. For
        // example, no link features but dfs_option with hasCurrentZoneFeature true keeps the
        // header for the DFS row below.
        val hasLinkControl = currentZone!!.hasZoneFeature("link_control")
        if (!hasLinkControl) {
            val audioDelay = currentZone!!.hasZoneFeature("link_audio_delay")
            if (!audioDelay) {
                // No link control & no audio delay
                // Dfs Option
                val hasZoneFeature = currentZone!!.hasDeviceFeature("dfs_option")
                if (hasZoneFeature) {
                    // has dfs option
                    if (currentZone!!.hasCurrentZoneFeature()) {
                        dfsRowTop!!.setVisibility(View.VISIBLE)
                    } else {
                        dfsRowTop!!.setVisibility(View.GONE)
                    }
                }else{
                    dfsRowTop!!.setVisibility(View.GONE)
                }

            } else {
                dfsRowTop!!.setVisibility(View.VISIBLE)
            }
        } else {
            dfsRowTop!!.setVisibility(View.VISIBLE)
        }

        // The three link rows each follow one zone feature. The DFS row uses the same dfs_option
        // and current-zone test as the header.
        if (currentZone!!.hasZoneFeature("link_control")) {
            audioDelayView!!.setVisibility(View.VISIBLE)
        }else{
            audioDelayView!!.setVisibility(View.GONE)
        }
        val audioDelay2 = currentZone!!.hasZoneFeature("link_audio_delay")
        if (audioDelay2) {
            audioDelayControlLayout!!.setVisibility(View.VISIBLE)
        }else{
            audioDelayControlLayout!!.setVisibility(View.GONE)
        }
        if (currentZone!!.hasZoneFeature("link_audio_quality")) {
            linkAudioQualityLayout!!.setVisibility(View.VISIBLE)
        }else{
            linkAudioQualityLayout!!.setVisibility(View.GONE)
        }
        if (currentZone!!.hasDeviceFeature("dfs_option")) {
            if (currentZone!!.hasCurrentZoneFeature()) {
                dfsOptionLayout!!.setVisibility(View.VISIBLE)
            }else{
                dfsOptionLayout!!.setVisibility(View.GONE)
            }
        }else{
            dfsOptionLayout!!.setVisibility(View.GONE)
        }

        // A master speaker shows the stereo-pair section. It also sends command 4140 for this zone
        // and control URL on every call, including each refresh. The NG indicator starts
        // INVISIBLE, and updateStandbyVisibility may show it later.
        if (currentZone!!.isMasterSpeaker()) {
            linkStatusTop!!.setVisibility(View.VISIBLE)
            linkStatusRow!!.setVisibility(View.VISIBLE)
            linkTopDivider!!.setVisibility(View.INVISIBLE)
            deviceManager!!.sendCommand(4140, zoneNumber, controlUrl)
        }else{
            linkStatusTop!!.setVisibility(View.GONE)
            linkStatusRow!!.setVisibility(View.GONE)
            linkTopDivider!!.setVisibility(View.INVISIBLE)
        }

        // Both the section text and the setup title switch between surround and stereo wording
        // based on the master_surround_pair flag. mcssSettingsTitleText is left unchanged when the
        // room does not support a master pair.
        if (currentZone!!.supportsMasterPair()) {
            inputText!!.setVisibility(View.VISIBLE)
            addNetworkSpeakersButton!!.setVisibility(View.VISIBLE)
            val surroundPair = currentZone!!.getPairFlag("master_surround_pair")
            if (surroundPair) {
                inputText!!.setText(R.string.text_musiccast_surround)
                mcssSettingsTitleText!!.setText(R.string.text_mc_surround_setup)
            }else{
                inputText!!.setText(R.string.text_musiccast_stereo)
                mcssSettingsTitleText!!.setText(R.string.text_mc_stereo_setup)
            }
        }else{
            inputText!!.setVisibility(View.GONE)
            addNetworkSpeakersButton!!.setVisibility(View.GONE)
        }

        // A null features object or a null web control URL hides the web control row. Otherwise
        // the row shows only for zoneIndex 0.
        val detailInfo2 = currentZone!!.features
        if (detailInfo2?.webControlUrl == null) {
            linkQualityView!!.setVisibility(View.GONE)
        }else {
            if (currentZone!!.zoneIndex == 0) {
                linkQualityView!!.setVisibility(View.VISIBLE)
            }else{
                linkQualityView!!.setVisibility(View.GONE)
            }
        }

        // The external-functions header hides only when neither the web control row nor the
        // launch-app row is visible. The values 0 and 8 are View.VISIBLE and View.GONE.
        if (linkQualityView!!.visibility != 0){
            if (avControllerRow!!.visibility != 0){
                avControllerDivider!!.visibility = 8
            }else{
                avControllerDivider!!.visibility = 0
            }
        }else {
            avControllerDivider!!.visibility = 0
        }

        currentZone!!.hasNetusbSource()
        // The sort row is set GONE on every path, and the scene-edit row is set GONE whichever way
        // the scene check goes.
        mainControls!!.visibility = View.GONE
        if (currentZone!!.hasZoneFeature("scene")) {
            binding.layoutAvrSceneEdit.visibility = View.GONE
        } else {
            binding.layoutAvrSceneEdit.visibility = View.GONE
        }

        // A slave room also hides the sort, source-edit and launch-edit rows.
        if (currentZone!!.isSlaveRoom()) {
            mainControls!!.visibility = View.GONE
            footerRow!!.visibility = View.GONE
            bottomPanel!!.visibility = View.GONE
        }
        // The zone switches come last. refreshZoneGroups sets allowIcon again from the zone count,
        // which overrides the main-zone branch above.
        refreshZoneGroups()
    }

    /**
     * Opens another copy of this screen for a sub zone of this device, only when all of these
     * hold. The report's control URL must match, and a room must exist for the zone. That zone's
     * switch must be on: zones 1, 2 and 3 map to switch_zone2, switch_zone3 and switch_zone4, and
     * any other zone fails. The room's upper-cased display name must be exactly ROOM, and nothing
     * may be registered yet under RoomSettingFragmentForZone. For example, zone 2 with
     * switch_zone3 checked and the name Room opens the screen with key_zone_num 2.
     */
    fun openRoomSettings(zone: Int, controlUrl: String) {
        if (this.controlUrl != controlUrl) return

        val room = deviceManager!!.clientManager.getRoomByKey(zone, controlUrl) ?: return

        val isZoneChecked = when (zone) {
            1 -> binding.switchZone2.isChecked
            2 -> binding.switchZone3.isChecked
            3 -> binding.switchZone4.isChecked
            else -> false
        }

        if (!isZoneChecked) return
        // Locale.ENGLISH makes the upper-casing independent of the device language, so a name such
        // as room compares equal to ROOM in every locale.
        val roomName = room.getDisplayName(false).uppercase(Locale.ENGLISH)
        if ("ROOM" != roomName) return

        // This tag check stops a second sub-zone screen from opening when reports arrive
        // repeatedly.
        if (parentFragmentManager.findFragmentByTag("RoomSettingFragmentForZone") != null) return

        val dialog = RoomSettingsFragment()
        val args = Bundle()
        args.putString("key_control_url", controlUrl)
        args.putInt("key_zone_num", zone)
        dialog.arguments = args
        dialog.show(parentFragmentManager, "RoomSettingFragmentForZone")
    }

    /**
     * True only when both audio-sync bits are set in the sleepTimer attribute. One bit alone, or a
     * null sleepTimer, gives false. updateControlAlpha and the beam-setting click both use it.
     */
    fun hasAudioSyncFlag(): Boolean {
        val linkFlags = currentZone!!.sleepTimer?.attribute ?: return false
        return (FeatureFlags.AUDIO_SYNC_PRIMARY and linkFlags) > 0 &&
                (linkFlags and FeatureFlags.AUDIO_SYNC_SECONDARY) > 0
    }

    /**
     * Ignores results for another device. While alarmPending is set, status true shows the
     * completed snackbar and false shows the connection-failed one. The flag is cleared first, so
     * only the first result after it was set is shown.
     */
    fun showAlarmResult(controlUrl: String, status: Boolean) {
        if (this.controlUrl != controlUrl) return
        if (alarmPending) {
            alarmPending = false
            if (status) {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_alarm_completed, 0)
            } else {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_setup_connection_failed, 0)
            }
        }
    }

    /**
     * True when sleepTimer exists and its attribute has the delay-control bit. Gates the position
     * row.
     */
    fun hasDelayFlag(): Boolean {
        return currentZone!!.sleepTimer.let {
            it != null && (it.attribute and FeatureFlags.DELAY_CONTROL) > 0
        }
    }

    /**
     * True when sleepTimer exists and its attribute has the balanced bit. Gates the target-angle
     * row.
     */
    fun hasBalancedFlag(): Boolean {
        return currentZone!!.sleepTimer.let {
            it != null && (it.attribute and FeatureFlags.BALANCED) > 0
        }
    }

    /**
     * Builds and shows a single-choice dialog of the zone's link audio delay modes. The message
     * lists a title and description for each known mode in list order, and the items list the same
     * titles. The checked item is the label of the room's current mode in syncSource.suffix, or 0
     * if none matches. For example, the list lip_sync, audio_sync with suffix audio_sync gives two
     * items with item 1 checked. Returns without showing anything if the room is missing, and
     * features and syncSource must be non-null.
     */
    fun showAudioDelayDialog() {
        val zone = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl) ?: return
        val di: DeviceInfo = zone.features!!
        audioDelayDialog = AlertDialogFragment(activity)
        audioDelayDialog!!.setTitle(R.string.text_link_audio_delay)
        var isBalanced = false
        var message = getString(R.string.text_link_audio_delay_desc_condition) + "\n\n"
        // A blank line is appended after every entry except the last, so three modes get two
        // separators. An unknown mode adds no text but still gets its separator.
        for (i in 0 until di.zones[zoneNumber].linkAudioDelayList.size) {
            val audioDelay = di.zones[zoneNumber].linkAudioDelayList[i]
            if ("audio_sync" == audioDelay) {
                message += getString(R.string.text_link_audio_delay_audio_sync) + "\n"
                message += getString(R.string.text_link_audio_delay_desc_audiosync)
            }
            else if ("lip_sync" == audioDelay) {
                message += getString(R.string.text_link_audio_delay_lipsync) + "\n"
                message += getString(R.string.text_link_audio_delay_desc_lipsync)
            }
            else if ("audio_sync_on" == audioDelay) {
                message += getString(R.string.text_link_audio_delay_audio_sync_on) + "\n"
                message += getString(R.string.text_link_audio_delay_desc_audio_sync_on)
            }
            else if ("audio_sync_off" == audioDelay) {
                message += getString(R.string.text_link_audio_delay_audio_sync_off) + "\n"
                message += getString(R.string.text_link_audio_delay_desc_audio_sync_off)
            }
            else if (audioDelay == "balanced") {
                message += getString(R.string.text_link_audio_delay_balanced) + "\n"
                message += getString(R.string.text_link_audio_delay_balanced_desc)
                isBalanced = true
            }
            if (i < di.zones[zoneNumber].linkAudioDelayList.size - 1) {
                message += "\n\n"
            }
        }
        audioDelayDialog!!.setMessage(message)
        // The message gets secondary gray text, the extra-small size and general_8 padding on all
        // sides. The quality and delay-control dialogs repeat this styling.
        audioDelayDialog!!.setMessageColor(ContextColors.getColor(requireActivity(), R.color.text_secondary_gray))
        audioDelayDialog!!.setMessageTextSize(resources.getDimension(R.dimen.text_xsmall).toInt())
        val padding = resources.getDimension(R.dimen.general_8).toInt()
        audioDelayDialog!!.setMessagePadding(padding, padding, padding, padding)
        audioDelayDialog!!.applyMenuBackground()
        if (isBalanced) {
            resources.getDimension(R.dimen.general_160)
        }
        // This second pass builds the labels in the same order as the message. The index is taken
        // right after a label is added, so it points at that label.
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        for (audioDelay in di.zones[zoneNumber].linkAudioDelayList) {
            if ("audio_sync" == audioDelay) {
                delayControlItems.add(getString(R.string.text_link_audio_delay_audio_sync))
            } else if ("lip_sync" == audioDelay) {
                delayControlItems.add(getString(R.string.text_link_audio_delay_lipsync))
            } else if ("audio_sync_on" == audioDelay) {
                delayControlItems.add(getString(R.string.text_link_audio_delay_audio_sync_on))
            } else if ("audio_sync_off" == audioDelay) {
                delayControlItems.add(getString(R.string.text_link_audio_delay_audio_sync_off))
            } else if (audioDelay == "balanced") {
                delayControlItems.add(getString(R.string.text_link_audio_delay_balanced))
            }

            if (audioDelay == zone.syncSource!!.suffix) {
                selectedItem = delayControlItems.size - 1
            }
        }
        // The chosen label goes to MultiItemClickListener along with the labels, this fragment and
        // the number 9.
        audioDelayDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            MultiItemClickListener(delayControlItems, this, 9)
        )
        audioDelayDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(22))
        // Shown under an empty tag, so the audioDelayDialog field is the only way this class
        // reaches the dialog again.
        audioDelayDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Explains that a zone in a link group cannot be switched off. The zone switch branches of
     * onClick show it when they refuse.
     */
    fun showCannotDeleteError() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_link_error_cannot_deleted)
        dialog.setMessage(R.string.text_link_error_desc_cannot_disabled)
        dialog.setPositiveButton(R.string.text_ok,
            DismissListener(19))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Shown on the fifth firmware tap for a background-download device, just before the update
     * request is sent.
     */
    fun showFirmwareUpdateDialog() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_firmware)
        dialog.setMessage(R.string.text_fw_update_checked_new_firmware)
        dialog.setPositiveButton(R.string.text_ok,
            DismissListener(21))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Only asks for confirmation and sends nothing to the device. The positive button hands off to
     * app.ui.DialogClickListener with this fragment and the number 0.
     */
    fun showRebootConfirmation() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.mcss_title_confirmation_reboot)
        dialog.setMessage(R.string.mcss_desc_confirmation_reboot)
        dialog.setPositiveButton(R.string.text_ok,
            app.ui.DialogClickListener(this, 0))
        dialog.setNegativeButton(R.string.text_cancel,
            DismissListener(18))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Follows the same flow as showAudioDelayDialog for the compressed and uncompressed audio
     * quality modes. The current mode comes from syncSource.tagline, and the message opens with
     * the link delay control explanation text. For example, the list compressed, uncompressed with
     * tagline uncompressed checks item 1. The choice goes to RoomOptionClickListener with the room
     * and the number 1.
     */
    fun showAudioQualityDialog() {
        val zone = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl) ?: return
        val di: DeviceInfo = zone.features!!
        audioQualityDialog = AlertDialogFragment(activity)
        audioQualityDialog!!.setTitle(R.string.text_link_option_audio_quality)
        var message = getString(R.string.text_desc_link_delay_control_explanation) + "\n\n"
        for (i in 0 until di.zones[zoneNumber].linkAudioQualityList.size) {
            val audioQuality = di.zones[zoneNumber].linkAudioQualityList[i]
            if ("compressed" == audioQuality) {
                message += getString(R.string.text_link_option_aq_compressed) + "\n"
                message += getString(R.string.text_link_option_aq_compressed_desc)
            } else if ("uncompressed" == audioQuality) {
                message += getString(R.string.text_link_option_aq_noncompressed) + "\n"
                message += getString(R.string.text_link_option_aq_noncompressed_desc)
            }

            if (i < di.zones[zoneNumber].linkAudioQualityList.size - 1) {
                message += "\n\n"
            }
        }
        audioQualityDialog!!.setMessage(message)
        audioQualityDialog!!.setMessageColor(ContextColors.getColor(requireActivity(), R.color.text_secondary_gray))
        audioQualityDialog!!.setMessageTextSize(resources.getDimension(R.dimen.text_xsmall).toInt())
        val padding = resources.getDimension(R.dimen.general_8).toInt()
        audioQualityDialog!!.setMessagePadding(padding, padding, padding, padding)
        audioQualityDialog!!.applyMenuBackground()
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        for (audioQuality in di.zones[zoneNumber].linkAudioQualityList) {
            if ("compressed" == audioQuality) {
                delayControlItems.add(getString(R.string.text_link_option_aq_compressed))
            } else if ("uncompressed" == audioQuality) {
                delayControlItems.add(getString(R.string.text_link_option_aq_noncompressed))
            }
            if (audioQuality == zone.syncSource!!.tagline) {
                selectedItem = delayControlItems.size - 1
            }
        }

        audioQualityDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            RoomOptionClickListener(delayControlItems, this, zone, 1)

        )

        audioQualityDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(24))
        audioQualityDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Offers the link delay control modes. The message describes speed and then stability when the
     * list has them, whatever their order in the list, and gives standard no description. The
     * items follow list order, and the checked item matches syncSource.prefix. For example, the
     * list standard, speed with prefix speed gives only the speed description, items Normal and
     * Speedy, and item 1 checked. The choice goes to RoomOptionClickListener with the room and the
     * number 0.
     */
    fun showDelayControlDialog() {
        val zone = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl) ?: return
        delayControlDialog = AlertDialogFragment(activity)
        delayControlDialog!!.setTitle(R.string.text_link_delay_control)
        var message = getString(R.string.text_desc_link_delay_control_explanation) + "\n\n"
        if (zone.features!!.zones[zoneNumber].linkControlList.contains("speed")) {
            message += getString(R.string.text_link_delay_control_speedy) + "\n"
            message += getString(R.string.text_link_delay_control_desc_speed)
            message += "\n\n"
        }
        if (zone.features!!.zones[zoneNumber].linkControlList.contains("stability")) {
            message += getString(R.string.text_link_delay_control_stable) + "\n"
            message += getString(R.string.text_link_delay_control_desc_stable)
        }

        delayControlDialog!!.setMessage(message)

        delayControlDialog!!.setMessageColor(ContextColors.getColor(requireActivity(), R.color.text_secondary_gray))
        delayControlDialog!!.setMessageTextSize(resources.getDimension(R.dimen.text_xsmall).toInt())
        val padding = resources.getDimension(R.dimen.general_8).toInt()
        delayControlDialog!!.setMessagePadding(padding, padding, padding, padding)
        delayControlDialog!!.applyMenuBackground()
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        val di = zone.features!!
        for (audioQuality in di.zones[zoneNumber].linkControlList) {
            if ("standard" == audioQuality) {
                delayControlItems.add(getString(R.string.text_link_delay_control_normal))
            } else if ("stability" == audioQuality) {
                delayControlItems.add(getString(R.string.text_link_delay_control_stable))
            } else if ("speed" == audioQuality) {
                delayControlItems.add(getString(R.string.text_link_delay_control_speedy))
            }
            if (audioQuality == zone.syncSource!!.prefix) {
                selectedItem = delayControlItems.size - 1
            }

        }
        delayControlDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            RoomOptionClickListener(delayControlItems, this, zone, 0)

        )
        delayControlDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(20))
        delayControlDialog!!.show(parentFragmentManager, "")
    }

    fun showDeleteRoomDialog() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_delete_room)

        val desc = StringBuilder()
        desc.append(
            UiHelper.formatSafely(
                getString(R.string.text_delete_room_description), *arrayOf(currentZone!!.getDisplayName(false))))
        // Rooms whose device type field is extend_2 get an extra warning line. The ?. chain skips
        // it when currentZone or roomConfig is null.
        if ("extend_2" == currentZone?.roomConfig?.musicCastDeviceType) {
            desc.append("\n").append(getString(R.string.text_warning_extend2_delete))
        }
        dialog.setMessage(desc.toString())
        // Deletion itself happens only through app.ui.DialogClickListener with this fragment and
        // the number 1.
        dialog.setPositiveButton(R.string.text_delete,
            app.ui.DialogClickListener(this, 1))
        dialog.setNegativeButton(R.string.text_cancel,
            DismissListener(23))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Shows the rename dialog: an edit field with a watcher and a spinner of suggested names. The
     * spinner starts with the roomNames array, then adds a model-based name for the zone; for
     * example, model tag T in zone 3 gives T followed by the zone 4 text in parentheses. Zone 1
     * uses the Zone B text when the room has a second zone. Pair flags insert left and right
     * names, and a subwoofer pair replaces the whole list. Nothing is shown when the room is
     * missing.
     */
    fun showRenameDialog() {
        if (dialog?.isShown() == true) {
            dialog!!.dismiss()
        }
        val roomInfo = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        if (roomInfo != null) {
            dialog = AlertDialogFragment(requireContext()).apply {
                setTitle(R.string.text_rename)
            }
            val contentView =
                requireActivity().layoutInflater.inflate(R.layout.view_roomrename, null)
            val editText = (contentView.findViewById<View>(R.id.editText1) as EditText).apply {
                addTextChangedListener(RoomNameWatcher(this, this@RoomSettingsFragment, 1))
            }
            val spinner: Spinner = contentView.findViewById<View>(R.id.spinner1) as Spinner
            val adapter = ArrayAdapter<String>(requireActivity(), R.layout.row_simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val allRoomNames = resources.getStringArray(R.array.roomNames)
            for (roomName in allRoomNames) {
                adapter.add(roomName)
            }
            when (roomInfo.zoneIndex) {
                1 -> adapter.add(
                    roomInfo.modelInfo!!.tag + " (" + getString(if (roomInfo.hasSecondZone()) R.string.text_zoneb else R.string.text_zone2) + ')'
                )
                2 -> adapter.add(
                    roomInfo.modelInfo!!.tag + " (" + getString(R.string.text_zone3) + ')'
                )
                3 -> adapter.add(
                    roomInfo.modelInfo!!.tag + " (" + getString(R.string.text_zone4) + ')'
                )
                0 -> adapter.add(roomInfo.modelInfo!!.tag)
            }
            // Inserting Right at index 1 and then Left at index 1 pushes Right to index 2. The
            // list then reads: first name, Left, Right, then the rest.
            if (roomInfo.getPairFlag("master_stereo_pair") || roomInfo.getPairFlag("slave_surround_pair_l_or_r")) {
                adapter.insert(getString(R.string.text_right_speaker), 1)
                adapter.insert(getString(R.string.text_left_speaker), 1)
            }
            // A subwoofer pair keeps only the first room name, the subwoofer label and the model
            // tag. This drops any left and right entries inserted above.
            if (roomInfo.getPairFlag("slave_subwoofer_pair")) {
                adapter.clear()
                adapter.add(allRoomNames[0])
                adapter.add(getString(R.string.text_subwoofer))
                adapter.add(roomInfo.modelInfo!!.tag)
            }
            spinner.adapter = adapter
            spinner.isFocusable = false
            spinner.onItemSelectedListener =
                SpinnerItemSelectionListener(spinner, editText, this, 2)
            // The edit field starts with the current name. If that name is one of the spinner
            // entries, the spinner selects it and the field is set to the same name again after
            // setSelection.
            val roomLabel = roomInfo.getDisplayName(false)
            editText.setText(roomLabel)
            val roomLabel2 = editText.text.toString()
            val position = adapter.getPosition(roomLabel2)
            if (position >= 0) {
                spinner.setSelection(position)
                editText.setText(roomLabel2)
            }
            // OK hands the edit field and the room to DialogClickListener with this fragment and
            // the number 7.
            dialog!!.setContentView(contentView)
            dialog!!.setPositiveButton(
                R.string.text_ok,
                DialogClickListener(editText, roomInfo, this, 7)
            )
            dialog!!.setNegativeButton(
                R.string.text_cancel,
                DismissListener(27)
            )
            editText.onFocusChangeListener =
                FocusListener(dialog, 6)
            dialog?.showListener = EditFocusOnShow(editText, 15)
            dialog!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Offers Stereo and Mono as list items, and the picked position goes to
     * SwitchingItemClickListener with the number 4. The room lookup only decides whether the
     * dialog appears.
     */
    fun showStereoModeDialog() {
        if (dialog?.isShown() == true) {
            dialog!!.dismiss()
        }
        val roomInfo = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        if (roomInfo != null) {
            dialog = AlertDialogFragment(requireContext()).apply {
                setTitle(R.string.text_stereo_mono)
            }
            val list = ArrayList<String>()
            list.add(getString(R.string.text_stereo))
            list.add(getString(R.string.text_mono))
            dialog!!.setListItems(list, SwitchingItemClickListener(4, this))
            dialog!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Only a master speaker gets a dialog. A line state that is present but not alive gives the
     * not-found title and text. An alive or missing line state gives the pair-info title with the
     * check-LED text.
     */
    fun showStereoPairInfo() {
        val roomInfo = currentZone
        if (roomInfo!!.isMasterSpeaker()) {
            val alert = AlertDialogFragment(requireContext())
            val message: Int
            if (roomInfo.lineState != null) {
                val lineState = roomInfo.lineState
                if (!lineState!!.alive) {
                    alert.setTitle(R.string.text_stereo_pair_not_found)
                    message = R.string.text_stereo_pair_desc_not_found
                } else {
                    alert.setTitle(R.string.text_stereo_pair_info)
                    message = R.string.text_stereo_pair_check_led
                }
            } else {
                alert.setTitle(R.string.text_stereo_pair_info)
                message = R.string.text_stereo_pair_check_led
            }
            alert.setMessage(message)
            alert.setPositiveButton(R.string.text_ok, DismissListener(26))
            alert.show(parentFragmentManager, "")
        }
    }

    /**
     * Shown when the account button is tapped while streaming service use is not allowed.
     */
    fun showStreamingError() {
        val alert = AlertDialogFragment(requireContext())
        alert.setTitle(R.string.text_access_error)
        alert.setMessage(R.string.text_desc_streaming_service_use_error)
        alert.setPositiveButton(R.string.text_ok, DismissListener(25))
        alert.show(parentFragmentManager, "")
    }

    /**
     * Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the picker opens at the current
     * local time in 24-hour format. The positive button goes to ClickDispatcher with the picker,
     * the number 3 and this fragment. The picker is added without a tag.
     */
    fun showTimePicker() {
        val calendar = Calendar.getInstance()
        val hour = calendar[11]
        val minute = calendar[12]
        val builder = MaterialTimePicker.Builder()
        builder.setTimeFormat(TimeFormat.CLOCK_24H)
        builder.setHour(hour)
        builder.setMinute(minute)
        builder.setTitleText(R.string.text_clock_set_time_manual)
        builder.setTheme(R.style.MyTimePickerDialogTheme)
        val build = builder.build()
        build.addOnPositiveButtonClickListener(ClickDispatcher(build, 3, this))
        build.show(parentFragmentManager, null)
    }

    /**
     * Warns before a link option change. Type 8202 uses the delay control title and 8204 the audio
     * quality title, both with the same warning text; any other type gets neither. Yes passes the
     * type and host on to InputDialogClickListener.
     */
    fun showLinkDelayDialog(type: Int, host: String?) {
        val alert = AlertDialogFragment(requireContext())
        when (type) {
            8202 -> {
                alert.setTitle(R.string.text_link_delay_control)
                alert.setMessage(R.string.text_desc_link_delay_control_warning)
            }
            8204 -> {
                alert.setTitle(R.string.text_link_option_audio_quality)
                alert.setMessage(R.string.text_desc_link_delay_control_warning)
            }
        }
        alert.setPositiveButton(
            R.string.text_yes,
            InputDialogClickListener(this, type, host)
        )
        alert.setNegativeButton(R.string.text_no, DismissListener(29))
        alert.show(parentFragmentManager, "")
    }

    /** linkZone under the name InputDialogClickListener (the link option warning's Yes) uses. */
    fun refreshZone(zone: Int) = linkZone(zone)

    /**
     * Relinks the given zone of this device only when its room is a distribution server or has
     * another zone server. While that room is still building, a snackbar reports that linking is
     * in progress instead. Otherwise every initialized room that isChildOf currentZone is
     * collected. If any are found, updateGroup is sent with the group id, false, those rooms and
     * an empty array; resetGroup follows whether or not any were found.
     */
    fun linkZone(zone: Int) {
        val roomInfo = deviceManager!!.clientManager.getRoomByKey(zone, controlUrl)
        if (roomInfo != null && (roomInfo.isDistributionServer() || roomInfo.hasOtherZoneServer())) {
            if (!roomInfo.isBuildingRoom()) {
                val groupId = roomInfo.status!!.groupId
                val linkedRooms = ArrayList<RoomInfo>()
                // Scans every room by index. A null room from getRoom is skipped.
                for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
                    val otherRoomInfo = deviceManager!!.clientManager.getRoom(i)
                    if (otherRoomInfo != null && otherRoomInfo.isInitializedFields() && otherRoomInfo.isChildOf(
                            currentZone!!
                        )
                    ) {
                        linkedRooms.add(otherRoomInfo)
                    }
                }
                if (linkedRooms.size > 0) {
                    val linkedRoomArray = linkedRooms.toTypedArray()
                    deviceManager!!.updateGroup(
                        controlUrl,
                        zone,
                        groupId,
                        false,
                        linkedRoomArray,
                        arrayOf()
                    )
                }
                deviceManager!!.resetGroup(zone, controlUrl)
            } else {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_desc_link_processing, 0)
            }
        }
    }

    /**
     * Mirrors the clock settings of currentZone when the report is for its control URL and the
     * device has clock features. presets.active drives the automatic-time switch, presets.muted
     * the alarm switch, and presets.name the 24-hour switch. Each switch is written only when its
     * state differs.
     */
    fun updateZoneUi(urlStr: String?) {
        if (currentZone != null && currentZone!!.device!!.getControlUrl() == urlStr) {
            val connectedFeatures = currentZone!!.features
            if (connectedFeatures != null && connectedFeatures.clock != null) {
                if (binding.switchSyncClockAutomatically.isChecked != currentZone!!.getPresets()!!.active) {
                    binding.switchSyncClockAutomatically.isChecked = currentZone!!.getPresets()!!.active
                }
                if (binding.switchTurnAlarmOn.isChecked != currentZone!!.getPresets()!!.muted) {
                    binding.switchTurnAlarmOn.isChecked = currentZone!!.getPresets()!!.muted
                }
                // While time is set automatically, the manual-time row stops taking clicks and its
                // inner layout drops to 0.3 alpha. Turning automatic time off restores both.
                if (currentZone!!.getPresets()!!.active) {
                    controlRow!!.isClickable = false
                    binding.btnSetTimeManuallyInner.alpha = 0.3f
                } else {
                    controlRow!!.isClickable = true
                    binding.btnSetTimeManuallyInner.alpha = 1f
                }
                // A null format name hides the 24-hour row. The value 24h checks the switch, and
                // any other value, such as 12h, unchecks it.
                if (currentZone!!.getPresets()!!.name != null) {
                    binding.layout24hourFormat.visibility = View.VISIBLE
                    if ("24h" == currentZone!!.getPresets()!!.name) {
                        if (!binding.switch24hourFormat.isChecked) {
                            binding.switch24hourFormat.isChecked = true
                        }
                    } else if (binding.switch24hourFormat.isChecked) {
                        binding.switch24hourFormat.isChecked = false
                    }
                } else {
                    binding.layout24hourFormat.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Chooses the firmware row's text and click behaviour. A room not in the master role derives
     * its status from netInfo: active gives 2, null or disabled gives 0, and enabled but inactive
     * gives 1. Status 2 shows downloading, 1 or 4 shows available, and anything else shows none.
     * For example, netInfo enabled but inactive gives 1, so the row shows available and stays
     * clickable.
     */
    fun updateFirmwareStatus() {
        val roomInfo = currentZone
        val status: Int
        if (!roomInfo!!.isMasterRole()) {
            status = if (roomInfo.netInfo != null && roomInfo.netInfo!!.active) {
                2
            } else if (roomInfo.netInfo == null || !roomInfo.netInfo!!.enabled) {
                0
            } else {
                1
            }
        } else {
            // A master-role room asks FirmwareChecker, passing deviceManager, the room and false.
            status = FirmwareChecker.getFirmwareStatus(deviceManager, roomInfo, false)
        }
        if (status == 2) {
            firmwareStatusText!!.setText(R.string.text_new_firmware_downloading)
            // During a download the row stops responding to taps. The other two branches register
            // this fragment as its listener again.
            firmwareLayout!!.setOnClickListener(null)
            // Check again in 10 s while the download is running
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed(firmwareRetry, 10000L)
        } else if (status == 1 || status == 4) {
            firmwareStatusText!!.setText(R.string.text_new_firmware_available)
            firmwareLayout!!.setOnClickListener(this)
        } else {
            firmwareStatusText!!.setText(R.string.text_new_firmware_none)
            firmwareLayout!!.setOnClickListener(this)
        }
    }

    /**
     * The argument is not compared with this screen's control URL. Every call re-reads the
     * firmware state of currentZone.
     */
    fun onControlUrlChanged(controlUrl: String) {
        updateFirmwareStatus()
    }


    /**
     * 拡張グループ情報更新
     */
    fun refreshZoneGroups() {
        // Applies to the main zone only, where zoneCount decides how many sub-zone rows appear: 2
        // shows zone 2, 3 adds zone 3, and 4 or more adds zone 4. Names come from translations at
        // indexes 1 to 3, and switch states from roomStatus partial, strict and loose. For
        // example, zoneCount 3 shows the zones header and zones 2 and 3, and hides zone 4.
        if (zoneNumber == 0) {
            if (currentZone!!.features!!.zoneCount > 1) {
                allowIcon!!.visibility = View.VISIBLE
            } else {
                allowIcon!!.visibility = View.GONE
            }
            if (currentZone!!.features!!.zoneCount > 3) {
                binding.layoutZone2.visibility = View.VISIBLE
                binding.textZonenameZone2.text = currentZone!!.translations!!.getZoneName(1)
                binding.switchZone2.isChecked = currentZone!!.roomStatus!!.partial
                binding.layoutZone3.visibility = View.VISIBLE
                binding.textZonenameZone3.text = currentZone!!.translations!!.getZoneName(2)
                binding.switchZone3.isChecked = currentZone!!.roomStatus!!.strict
                binding.layoutZone4.visibility = View.VISIBLE
                binding.textZonenameZone4.text = currentZone!!.translations!!.getZoneName(3)
                binding.switchZone4.isChecked = currentZone!!.roomStatus!!.loose
            } else if (currentZone!!.features!!.zoneCount > 2) {
                binding.layoutZone2.visibility = View.VISIBLE
                binding.textZonenameZone2.text = currentZone!!.translations!!.getZoneName(1)
                binding.switchZone2.isChecked = currentZone!!.roomStatus!!.partial
                binding.layoutZone3.visibility = View.VISIBLE
                binding.textZonenameZone3.text = currentZone!!.translations!!.getZoneName(2)
                binding.switchZone3.isChecked = currentZone!!.roomStatus!!.strict
                binding.layoutZone4.visibility = View.GONE
            } else if (currentZone!!.features!!.zoneCount > 1) {
                binding.layoutZone2.visibility = View.VISIBLE
                binding.textZonenameZone2.text = currentZone!!.translations!!.getZoneName(1)
                binding.switchZone2.isChecked = currentZone!!.roomStatus!!.partial
                binding.layoutZone3.visibility = View.GONE
                binding.layoutZone4.visibility = View.GONE
            } else {
                binding.layoutZone2.visibility = View.GONE
                binding.layoutZone3.visibility = View.GONE
                binding.layoutZone4.visibility = View.GONE
            }
            // The zone 2 sub label reads Zone B when the room has a second zone, and Zone 2
            // otherwise.
            if (currentZone!!.hasSecondZone()) {
                binding.textZonenameSubZone2.setText(R.string.text_zoneb)
            } else {
                binding.textZonenameSubZone2.setText(R.string.text_zone2)
            }
            if(currentZone!!.hasDeviceFeature("zone_b_volume_sync")){
                binding.layoutZonebVolumeSync.visibility = View.VISIBLE
            }else{
                binding.layoutZonebVolumeSync.visibility = View.GONE
            }
        } else {
            // A sub zone hides the zones header, every sub-zone row and the volume sync row.
            allowIcon!!.visibility = View.GONE
            binding.layoutZone2.visibility = View.GONE
            binding.layoutZone3.visibility = View.GONE
            binding.layoutZone4.visibility = View.GONE
            binding.layoutZonebVolumeSync.visibility = View.GONE
        }
    }

    /**
     * Each time the screen resumes, it asks the device for fresh state and redraws. It sends
     * commands 4111 and 4105 for this zone, and 4105 for each slave of a master-role room that
     * matches a known client. It sends 45057 when speaker settings exist, 4099 for zone 0 with a
     * qualifying DFS option, and 20530 for zone 0 with streaming service use. It then runs
     * updateVisibility and the value updates. currentZone must be non-null from the first line on.
     */
    override fun onResume() {
        super.onResume()
        deviceManager!!.sendCommand(4111, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(4105, zoneNumber, controlUrl)

        if (currentZone!!.isMasterRole()) {
            // The list is cast unchecked to List<SlaveInfo>. Each slave is matched to a known
            // client by IP address and skipped when none matches; the client's own zone index and
            // control URL are then used.
            val status = currentZone!!.status!!
            (status.detail.e as List<SlaveInfo>).forEach { slave_info : SlaveInfo ->
                val c = deviceManager!!.findClientByIp(slave_info.ipAddress)
                if (c != null) {
                    val controlUrl = c.device!!.getControlUrl()
                    deviceManager!!.sendCommand(4105, c.zoneIndex, controlUrl)
                }
            }
        }

        if (currentZone!!.features!!.speakerSettings != null) {
            deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)
        }
        /* DFS */
        if (currentZone!!.hasDeviceFeature("dfs_option")) {
            if(currentZone!!.hasCurrentZoneFeature()) {
                deviceManager!!.sendCommand(4099, 0, controlUrl)
            }
        }
        if (currentZone!!.hasFeature("streaming_service_use")) {
            deviceManager!!.sendCommand(20530, 0, controlUrl)
        }

        updateVisibility()

        if (currentZone != null) {
            alarmLabel!!.text = StringBuilder()
                .append(currentZone!!.getDisplayName(false))
                .append('/')
                .append(getString(R.string.text_settings))
                .toString()

            dateLabel!!.text = currentZone!!.getDisplayName(false)

            // The updates below compare their arguments with controlUrl and zoneNumber, so passing
            // this screen's own values makes all of them apply. controlUrl must be non-null for
            // the !! calls.
            updateLinkSettings(zoneNumber, controlUrl)
            updateFirmwareStatus()
            updateRoomImage()

            updateControlAlpha(zoneNumber,controlUrl!!)
            updateDfsText(controlUrl!!)
            updateAllowState(controlUrl)

            // Clock state is requested only for devices with clock features.
            if (currentZone!!.features?.clock != null) {
                deviceManager!!.sendCommand(40961, zoneNumber, controlUrl)
            }

            if(currentZone!!.hasZoneFeature("scene")){
                //現在取得されているシーン情報のキーを合成
                val keyPrefix = currentZone!!.device!!.getUdn() + currentZone!!.zoneIndex
                val nowKey = keyPrefix//現在選択されているシーン情報のキー

                //保存されている表示・非表示設定を読み込む
                val prefs = requireActivity().getSharedPreferences("avr_scene_edit.dat", Context.MODE_PRIVATE)
                //現在選択されているシーン情報の表示・非表示を読み込む
                val sceneVisibility = prefs.getBoolean("key_visibility" + nowKey, true)

                //スイッチに反映
                binding.switchDisplayAvrScene.isChecked = sceneVisibility
            }
        }
    }

    /**
     * Called by the activity when this room's device reports a change: every row is brought up to
     * date from the current room state. Nothing happens before the dialog's views exist.
     */
    fun refresh() {
        val url = controlUrl
        if (fragmentView == null || currentZone == null || url == null) {
            return
        }
        // Runs the same updates as onResume but sends no device commands. It adds updateZoneUi and
        // updateStandbyVisibility, and takes the title from refreshTitle rather than building it
        // inline.
        updateVisibility()
        refreshTitle()
        updateLinkSettings(zoneNumber, url)
        updateZoneUi(url)
        updateFirmwareStatus()
        updateRoomImage()
        updateControlAlpha(zoneNumber, url)
        updateDfsText(url)
        updateAllowState(url)
        updateStandbyVisibility(url)
    }

    /**
     * DFS表示更新
     */
    fun updateDfsText(s : String) {

        // The On or Off text is written only when four checks pass: the URL matches, the device
        // has dfs_option, the current zone qualifies, and roomConfig exists. Otherwise the old
        // text stays.
        if (controlUrl == s) {
            if (currentZone!!.hasDeviceFeature("dfs_option")) {
                if (currentZone!!.hasCurrentZoneFeature()) {
                    if (currentZone!!.roomConfig != null) {
                        val flg = currentZone!!.roomConfig!!.dfsOption
                        dfsOptionValueText!!.setText(if (flg) R.string.text_on else R.string.text_off)
                    }
                }
            }
        }
    }

    /**
     * タイトルラベル更新
     */
    fun refreshTitle() {
        // Produces the same title text that onResume builds inline; for example, the name Kitchen
        // gives Kitchen, a slash and the Settings text. It also copies the plain name into the
        // room name row.
        if (currentZone != null) {
            alarmLabel!!.text = StringBuilder()
                .append(currentZone!!.getDisplayName(false))
                .append('/')
                .append(getString(R.string.text_settings))
                .toString()
            dateLabel!!.text = currentZone!!.getDisplayName(false)
        }
    }

    /**
     * ルーム画像更新
     */
    fun updateRoomImage() {
        // The image key is the UDN, the zone index and the zone's input-map value concatenated as
        // text, so u1, 0 and 5 give u105. A value of 64 is passed to the loader as isCinemaZone
        // true. A null bitmap falls back to img_room_00.
        val keyPrefix = currentZone!!.device!!.getUdn() + currentZone!!.zoneIndex
        val nowKey = keyPrefix + currentZone!!.inputMap!!.getZoneValue(currentZone!!.zoneIndex)
        val isCinemaZone : Boolean = (currentZone!!.inputMap!!.getZoneValue(currentZone!!.zoneIndex) == 64)
        var inputIconBitmap: Bitmap? = Checks.loadRoomBitmap(activity, nowKey, isCinemaZone)
        if (inputIconBitmap != null) {
            headerIcon!!.setImageBitmap(inputIconBitmap)
        } else {
            headerIcon!!.setImageResource(R.drawable.img_room_00)
        }
    }

    /**
     * 各行の透明度を設定
     */
    fun updateControlAlpha(i: Int, s: String) {

        // The three flags start false and are read only when the URL and zone match and
        // currentZone, its speaker settings and sleepTimer all exist. The alphas are written on
        // every call: balanced drives target angle, delay drives position, and audio sync drives
        // beam setting. Each row gets 1 when its flag is set and 0.3 otherwise, matching the
        // checks onClick makes before opening those screens.
        var isBalanced = false
        var isDelay = false
        var isAudioSync = false

        if ((controlUrl == s && zoneNumber == i)) {
            if (currentZone != null) {
                if (currentZone!!.features?.speakerSettings != null) {
                    if (currentZone!!.sleepTimer != null) {

                        isBalanced = hasBalancedFlag()
                        isDelay = hasDelayFlag()
                        isAudioSync = hasAudioSyncFlag()
                    }
                }
            }
        }

        binding.layoutTargetAngleInner.alpha = if (isBalanced) 1F else 0.3F
        binding.layoutPositionInner.alpha = if (isDelay) 1F else 0.3F
        binding.layoutBeamSettingInner.alpha = if (isAudioSync) 1F else 0.3F
    }


    /**
     * Writes the value texts and switches that depend on zone settings. The first part uses
     * zoneNames for auto standby, dimmer, zone B volume sync and auto play. The second part runs
     * only when the reported zone equals this screen's zoneNumber; it covers the three link modes
     * and moves the checked item of any open chooser. The parameter zoneNumber hides the property,
     * so this.zoneNumber refers to the screen's zone.
     */
    fun updateLinkSettings(zoneNumber: Int, updatedUrl: String?) {
        if (controlUrl == updatedUrl) {
            val zi = currentZone!!.zoneNames
            if (zi != null) {
                if (currentZone!!.hasDeviceFeature("auto_power_standby")) {
                    binding.switchAutoPowerStandby.isChecked = zi.autoPowerStandby
                }
                currentZone!!.hasDeviceFeature("speaker_style")
                if (currentZone!!.hasDeviceFeature("dimmer")) {
                    // A negative dimmer level means automatic
                    if (zi.dimmer < 0) {
                        dimmerValueText!!.setText(R.string.text_auto)
                    } else {
                        dimmerValueText!!.text = zi.dimmer.toString()
                    }
                    // The dimmer range must exist in rangeSteps, or the !! throws. With a range of
                    // -1 to 3, for example, level 3 dims and disables plus, level -1 disables
                    // minus, and level 1 enables both.
                    val param = currentZone!!.features!!.rangeSteps["dimmer"]
                    if (zi.dimmer >= param!!.max) {
                        dimmerPlusButton!!.alpha = 0.2f
                        dimmerPlusButton!!.isClickable = false
                    } else {
                        dimmerPlusButton!!.alpha = 1.0f
                        dimmerPlusButton!!.isClickable = true
                    }
                    if (zi.dimmer <= param.min) {
                        dimmerMinusButton!!.alpha = 0.2f
                        dimmerMinusButton!!.isClickable = false
                    } else {
                        dimmerMinusButton!!.alpha = 1.0f
                        dimmerMinusButton!!.isClickable = true
                    }
                }
                if (currentZone!!.hasDeviceFeature("zone_b_volume_sync")) {
                    binding.switchZonebVolumeSync.isChecked = zi.zoneBVolumeSync
                }
                if (currentZone!!.hasDeviceFeature("auto_play")) {
                    binding.switchAutoPlay.isChecked = zi.autoPlay
                }
            }

            if (this.zoneNumber == zoneNumber) {
                if (currentZone!!.hasZoneFeature("link_control")) {
                    // Any prefix not listed maps to 0, which clears the label instead of passing
                    // an invalid id to setText.
                    val stringId = when (currentZone!!.syncSource!!.prefix) {
                        "stability" ->
                            R.string.text_link_delay_control_stable
                        "speed" ->
                            R.string.text_link_delay_control_speedy
                        "standard" ->
                            R.string.text_link_delay_control_normal
                        else -> 0
                    }
                    if (stringId != 0) {
                        dimmerLabel!!.setText(stringId)
                    } else {
                        dimmerLabel!!.text = ""
                    }

                    // Rebuild the open dialog's labels and check the current mode
                    delayControlDialog?.let { dlg ->
                        if (dlg.shown) {
                            // The labels are rebuilt the same way showDelayControlDialog built
                            // them, so the computed index lines up with the dialog's items.
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            for (modeString in currentZone!!.features!!.zones[zoneNumber].linkControlList) {
                                if ("standard" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_normal))
                                } else if ("stability" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_stable))
                                } else if ("speed" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_speedy))
                                }
                                if (modeString == currentZone!!.syncSource!!.prefix) {
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                }
                if (currentZone!!.hasZoneFeature("link_audio_delay")) {
                    // The value text follows syncSource.suffix, and an unknown value clears it.
                    val audioSync = currentZone!!.syncSource!!.suffix
                    if ("lip_sync" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_lipsync)
                    } else if ("audio_sync" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync)
                    } else if ("audio_sync_on" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync_on)
                    } else if ("audio_sync_off" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync_off)
                    } else if ("balanced" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_balanced)
                    } else {
                        audioDelayValueText!!.text = ""
                    }
                    // This is the same rebuild as in showAudioDelayDialog, checking the item for
                    // the current suffix.
                    audioDelayDialog?.let { dlg ->
                        if (dlg.shown) {
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            for (modeString in currentZone!!.features!!.zones[zoneNumber].linkAudioDelayList) {
                                if ("audio_sync" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync))
                                } else if ("lip_sync" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_lipsync))
                                } else if ("audio_sync_on" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync_on))
                                } else if ("audio_sync_off" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync_off))
                                } else if ("balanced" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_balanced))
                                }
                                if (modeString == audioSync) {
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                    // With a stability link, the row text becomes the disabled string, the row
                    // drops to 0.3 alpha, and an open audio delay dialog is closed. In that state
                    // onClick shows a snackbar instead of the dialog.
                    if (!ChannelSettings.usesStabilityLink(currentZone)) {
                        binding.layoutAudioDelayControlInner.alpha = 1.0f
                    } else {
                        audioDelayValueText!!.setText(R.string.text_vo_disable)
                        binding.layoutAudioDelayControlInner.alpha = 0.3f
                        audioDelayDialog?.let { dlg ->
                            if (dlg.shown) {
                                dlg.dismiss()
                            }
                        }
                    }
                }
                if (currentZone!!.hasZoneFeature("link_audio_quality")) {
                    // The quality text follows syncSource.tagline. The open quality dialog gets
                    // its checked item moved the same way.
                    val quality = currentZone!!.syncSource!!.tagline
                    if ("compressed" == quality) {
                        linkAudioQualityValueText!!.setText(R.string.text_link_option_aq_compressed)
                    } else if ("uncompressed" == quality) {
                        linkAudioQualityValueText!!.setText(R.string.text_link_option_aq_noncompressed)
                    } else {
                        linkAudioQualityValueText!!.text = ""
                    }
                    audioQualityDialog?.let { dlg ->
                        if (dlg.shown) {
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            val list = currentZone!!.features!!.zones[zoneNumber].linkAudioQualityList
                            for (i in list.indices) {
                                val modeString = list[i]
                                if ("compressed" == modeString) {
                                    labels.add(getString(R.string.text_link_option_aq_compressed))
                                } else if ("uncompressed" == modeString) {
                                    labels.add(getString(R.string.text_link_option_aq_noncompressed))
                                }
                                if (modeString == quality) {
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * For a master speaker of this device, the NG indicator hides while the line state status is
     * standby and shows for any other status. A null line state leaves it unchanged.
     */
    fun updateStandbyVisibility(controlUrl: String) {
        if (this.controlUrl == controlUrl) {
            if (currentZone!!.isMasterSpeaker()) {
                val info = currentZone!!.lineState
                if (info != null) {
                    linkTopDivider!!.visibility = if ("standby" == info.status) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }


    /**
     * Applies when the device has streaming service use and the URL matches. playlistState's flag
     * for null then decides between Allow with the account button at full alpha and Not allow with
     * it at 0.3 alpha. A null playlistState leaves both unchanged. The account click repeats the
     * same test.
     */
    fun updateAllowState(sourceUrl: String?) {
        if (currentZone!!.hasFeature("streaming_service_use")) {
            if (controlUrl == sourceUrl) {
                currentZone!!.playlistState?.let {
                    if (it.isFlagSetFor(null)) {
                        allowText!!.setText(R.string.text_allow)
                        binding.btnAccountSettingInner.alpha = 1.0f
                    } else {
                        allowText!!.setText(R.string.text_not_allow)
                        binding.btnAccountSettingInner.alpha = 0.3f
                    }
                }
            }
        }
    }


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
        // Sub-screens are detected by the tags they were shown under, so a sub-screen blocks
        // clicks only when its tag appears in this list.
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
        // Every sub-screen receives the same Bundle, holding the device's control URL and this
        // screen's zone number. analyticsEvent is a val assigned once in each branch that reaches
        // the logging call; branches that return early log nothing.
        val args = Bundle()
        val zone = currentZone!!
        args.putString("key_control_url", zone.device!!.getControlUrl())
        args.putInt("key_zone_num", zoneNumber)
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
                // Toggle rows flip their switch first, then update the cached value and send the
                // request only when the cached value differs. With zoneNames null the switch still
                // flips but nothing is sent. Auto play uses request 4148.
                val isOn = !binding.switchAutoPlay.isChecked
                binding.switchAutoPlay.isChecked = isOn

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
                if (features?.webControlUrl != null)
                {
                    val args2 = zone.device!!
                    val hostname = args2.ipAddress
                    val targetUrl = "http://$hostname${features.webControlUrl}"
                    val activity = activity as MainActivity
                    activity.openCustomTab(0, targetUrl)
                }
                analyticsEvent = "web_control"
            }

            R.id.btn_account_setting ->
            {
                // When streaming use is not allowed, an error is shown and the method returns
                // before the account list opens and before logging.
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
                // Writes the scene visibility only when it changes, then asks an open
                // SourceFragment to rebuild its sources.
                val isOn1 = !binding.switchDisplayAvrScene.isChecked
                binding.switchDisplayAvrScene.isChecked = isOn1
                val sceneEditName = zone.device!!.getUdn() + zone.zoneIndex
                val sceneEditSharedPreferences = requireContext().getSharedPreferences("avr_scene_edit.dat", Activity.MODE_PRIVATE)
                if (sceneEditSharedPreferences.getBoolean("key_visibility$sceneEditName", true) != isOn1)
                {
                    sceneEditSharedPreferences.edit().putBoolean("key_visibility$sceneEditName", isOn1).commit()
                }
                val fragment = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
                fragment?.refreshSources(true)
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
                // Receiver devices open one companion app and TV peripherals another, each by
                // package name together with the device UDN. Any other device returns without
                // logging.
                if (zone.device!!.isReceiver())
                {
                    val main = activity as MainActivity
                    main.launchAppOrMarket("com.dalratix.av.avcontroller", zone.device!!.getUdn())
                    analyticsEvent = "external_features_av_controller"
                }
                else if (zone.device!!.isTvPeripheral())
                {
                    val main = activity as MainActivity
                    main.launchAppOrMarket("com.dalratix.av.htcontrollerwlan", zone.device!!.getUdn())
                    analyticsEvent = "external_features_ht_controller"
                }
                else
                {
                    return
                }
            }

            R.id.btn_auto_power_standby ->
            {
                // Follows the same toggle pattern as auto play, with request 4113.
                val isOn2 = !binding.switchAutoPowerStandby.isChecked
                binding.switchAutoPowerStandby.isChecked = isOn2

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
                // Sends the level one lower, with request 4138, only while the current level is
                // above the range minimum. This branch changes neither zoneNames nor the text;
                // updateLinkSettings redraws the text from zoneNames.
                val dimmLevel = zone.zoneNames!!.dimmer
                val minMax = zone.features!!.rangeSteps["dimmer"]
                if (minMax!!.min < dimmLevel)
                {
                    deviceManager!!.sendRequest(controlUrl, 4138, zoneNumber, dimmLevel - 1)
                }
                analyticsEvent = "misc_dimmer_minus"
            }

            R.id.btn_dimmer_plus ->
            {
                // Sends the level one higher only while below the maximum. For example, level 2
                // with a maximum of 3 sends 3, and level 3 sends nothing.
                val dimmLevel2 = zone.zoneNames!!.dimmer
                val minMax2 = zone.features!!.rangeSteps["dimmer"]
                if (dimmLevel2 < minMax2!!.max)
                {
                    deviceManager!!.sendRequest(controlUrl, 4138, zoneNumber, dimmLevel2 + 1)
                }
                analyticsEvent = "misc_dimmer_plus"
            }

            R.id.btn_set_automatically ->
            {
                // When the automatic setting changes, request 40962 is sent. For a device with
                // clock features, updateZoneUi then immediately greys or restores the manual-time
                // row.
                val isOn3 = !binding.switchSyncClockAutomatically.isChecked
                binding.switchSyncClockAutomatically.isChecked = isOn3
                val presets = zone.presets
                if (presets != null && presets.active != isOn3)
                {
                    presets.active = isOn3
                    deviceManager!!.sendRequest(controlUrl, 40962, zoneNumber, isOn3)
                    if (zone.features!!.clock != null)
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
                // Records the sync request and passes the phone's current time to the client
                // manager for this zone.
                clockSyncRequested = true
                deviceManager!!.clientManager.setClockDateTime(controlUrl, zoneNumber, Calendar.getInstance())
                analyticsEvent = "clock_sync_clock"
            }

            // The classic alarm screen wins when both services exist. With neither service,
            // nothing opens but the event is still logged.
            R.id.btn_timer_setting ->
            {
                // Launch appropriate dialog
                if (zone.hasServiceId("alarm"))
                {
                    val classicFragment = AlarmSettingsDialog()
                    classicFragment.arguments = args
                    classicFragment.show(parentFragmentManager, "AlarmSettingsFragment")
                }
                else if (zone.hasServiceId("multi_alarm"))
                {
                    val multiFragment = AlarmSettingsDialogFragment()
                    multiFragment.arguments = args
                    multiFragment.show(parentFragmentManager, "AlarmListFragment")
                }
                analyticsEvent = "alarm_settings_alarm_settings"
            }

            R.id.btn_turn_alarm_on ->
            {
                // Follows the same toggle pattern on presets.muted. setAlarm gets the new state,
                // with 0, null and false for the other arguments.
                val isOn4 = !binding.switchTurnAlarmOn.isChecked
                binding.switchTurnAlarmOn.isChecked = isOn4
                val presets1 = zone.presets
                if (presets1 != null && presets1.muted != isOn4)
                {
                    presets1.muted = isOn4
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
                    // Toggles zone 2, tracked in roomStatus.partial. Switching off is refused when
                    // the zone's room (key 1) is a distribution client or server; the error dialog
                    // appears, and refreshZoneGroups puts the switch back from the unchanged
                    // status. Otherwise request 4122 goes out for zone 1 and the zone's stored
                    // visibility flag is deleted. For example, with zone 2 on and linked, a tap
                    // turns the switch off, the check refuses, and the switch returns to on. The
                    // room for key 1 must exist, or the !! throws.
                    val isOn5 = !binding.switchZone2.isChecked
                    binding.switchZone2.isChecked = isOn5

                    val zoneTwo = zone.roomStatus
                    if (zoneTwo!!.partial != isOn5)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        if (!isOn5 &&
                                (lc.getRoomByKey(1, controlUrl)!!.isDistributionClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(1, controlUrl)!!.isDistributionServer()))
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
                    // Zone 3 repeats the zone 2 logic, using roomStatus.strict and zone key 2.
                    val isOn6 = !binding.switchZone3.isChecked
                    binding.switchZone3.isChecked = isOn6

                    val zoneThree = zone.roomStatus
                    if (zoneThree!!.strict != isOn6)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        if (!isOn6 &&
                                (lc.getRoomByKey(2, controlUrl)!!.isDistributionClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(2, controlUrl)!!.isDistributionServer()))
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
                    // Zone 4 repeats the zone 2 logic, using roomStatus.loose and zone key 3.
                    val isOn7 = !binding.switchZone4.isChecked
                    binding.switchZone4.isChecked = isOn7

                    val zoneFour = zone.roomStatus
                    if (zoneFour!!.loose != isOn7)
                    {
                        // Disabling is refused while the zone is in a link group
                        val lc = deviceManager!!.clientManager
                        if (!isOn7 &&
                                (lc.getRoomByKey(3, controlUrl)!!.isDistributionClient() ||
                                        deviceManager!!.clientManager.getRoomByKey(3, controlUrl)!!.isDistributionServer()))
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
                // Follows the same toggle pattern on zoneNames.zoneBVolumeSync, with request 4142.
                val isOn8 = !binding.switchZonebVolumeSync.isChecked
                binding.switchZonebVolumeSync.isChecked = isOn8
                if (zone.zoneNames != null &&
                        zone.zoneNames!!.zoneBVolumeSync != isOn8)
                {
                    zone.zoneNames!!.zoneBVolumeSync = isOn8
                    deviceManager!!.sendRequest(controlUrl, 4142, zoneNumber, isOn8)
                }
                analyticsEvent = "zoneb_volume_sync"
            }

            // Uses the same flag that sets the row's alpha. Without it, a snackbar says the setup
            // is unavailable and the screen stays closed; the three beam rows share this snackbar
            // text.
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
                    val targetAngleFragment = TargetAngleFragment()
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
                // Request 4141 is sent, but the dialog is built from the line state already
                // stored, not from the reply.
                deviceManager!!.sendRequest(controlUrl, 4141, zoneNumber, null)
                showStereoPairInfo()
                analyticsEvent = "pairing_information"
            }

            R.id.layout_stereo_mono ->
            {
                // Stereo Mode Configuration
                showStereoModeDialog()
                // This branch logs its own event and returns, so the shared logging call at the
                // end is skipped.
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
                // A room in the master role gets an error dialog, with surround or stereo text,
                // instead of the mode chooser.
                if (zone.isMasterRole())
                {
                    val errDialog = AlertDialogFragment(activity)
                    errDialog.setTitle(R.string.text_error)
                    val isSurround = zone.getPairFlag("master_surround_pair")
                    snackbarMessage = if (isSurround)
                        R.string.text_mcss_error_link_control_desc_surr
                    else
                        R.string.text_mcss_error_link_control_desc_stereo
                    errDialog.setMessage(snackbarMessage)
                    errDialog.setPositiveButton(R.string.text_ok, DismissListener(14))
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
                // syncSource must be non-null, or the line above throws before this check. With a
                // stability link, a snackbar replaces the dialog.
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
                // The counter lives on this instance. Taps 1 to 4 open the activity's firmware
                // dialog with false. The fifth tap resets the counter; a background-download
                // device then shows the info dialog, sends request 4147 for zone 0 and schedules a
                // recheck in 10 s, and any other device opens the activity's dialog with true. For
                // example, tap 5 takes the special path and tap 6 counts again as 1.
                ++firmwareTapCount
                if (firmwareTapCount < 5)
                {
                    val main = activity as MainActivity
                    main.showFirmwareUpdateDialog(controlUrl, false)
                }
                else
                {
                    firmwareTapCount = 0
                    if (zone.hasDeviceFeature("background_download"))
                    {
                        showFirmwareUpdateDialog()
                        deviceManager!!.sendRequest(controlUrl, 4147, 0, null)

                        mainHandler.removeCallbacksAndMessages(null)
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
                // Deletion is refused for any link relation. The zone-specific message is used
                // when the room is neither a distribution server nor a client, so only other-zone
                // links lead to it.
                if (zone.isDistributionServer() ||
                        zone.isDistributionClient() ||
                        zone.hasOtherZoneClient() ||
                        zone.hasOtherZoneServer())
                {
                    val DeleteFeedbackdialog = AlertDialogFragment(activity)
                    DeleteFeedbackdialog.setTitle(R.string.text_link_error_cannot_deleted)
                    val strId: Int
                    if (!zone.isDistributionServer() && !zone.isDistributionClient())
                    {
                        strId = R.string.text_link_error_desc_cannot_deleted_zone
                    }
                    else
                    {
                        strId = R.string.text_link_error_desc_cannot_deleted
                    }
                    DeleteFeedbackdialog.setMessage(strId)
                    DeleteFeedbackdialog.setPositiveButton(R.string.text_ok, DismissListener(13))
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
                // There are four outcomes. A distribution server, or a room with another zone
                // client, gets a Yes/No warning whose Yes goes to DialogClickListener2 with the
                // number 26 and the args. A distribution client, or a room with another zone
                // server, gets a cannot-set-up notice. A room with a master list entry gets a
                // disable notice, using the alarm text when that entry contains alarm. Any other
                // room opens the setup menu.
                if (zone.isDistributionServer() ||
                        zone.hasOtherZoneClient())
                {
                    val compatDialog = AlertDialogFragment(activity)

                    compatDialog.setTitle(
                            if (zone.getPairFlag("master_surround_pair"))
                                R.string.text_surround_cannot_set_up_surr
                            else
                                R.string.text_surround_cannot_set_up_stereo
                                 )

                    compatDialog.setMessage(R.string.text_desc_link_delay_control_warning)
                    compatDialog.setPositiveButton(
                            R.string.text_yes,
                            DialogClickListener2(this, 26, args))
                    compatDialog.setNegativeButton(R.string.text_no, DismissListener(15))
                    compatDialog.show(
                            parentFragmentManager,
                            "")
                }
                else if (zone.isDistributionClient() ||
                        zone.hasOtherZoneServer())
                {
                    val dialog1 = AlertDialogFragment(activity)
                    dialog1.setTitle(
                            if (zone.getPairFlag("master_surround_pair"))
                                R.string.text_surround_cannot_set_up_surr
                            else
                                R.string.text_surround_cannot_set_up_stereo)
                    dialog1.setMessage(R.string.text_surround_cannot_set_up_desc)
                    dialog1.setPositiveButton(R.string.text_ok, DismissListener(16))
                    dialog1.show(parentFragmentManager, "")
                }
                else if (zone.hasListEntry("master"))
                {
                    val cancelDialog = AlertDialogFragment(activity)
                    cancelDialog.setTitle(
                            if (zone.getPairFlag("master_surround_pair"))
                                R.string.text_mc_surround_build_disable_surr
                            else
                                R.string.text_mc_surround_build_disable_stereo)
                    val alert = zone.getListItems("master")
                    if (alert?.contains("alarm") == true)
                    {
                        cancelDialog.setMessage(R.string.text_mcss_alarm_off_desc)
                    }
                    else
                    {
                        cancelDialog.setMessage(
                                if (zone.getPairFlag("master_surround_pair"))
                                    R.string.text_mc_surround_build_disable_surr
                                else
                                    R.string.text_mc_surround_build_disable_stereo)
                    }
                    cancelDialog.setPositiveButton(R.string.text_ok, DismissListener(17))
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

            // Closes this screen without logging.
            R.id.btn_back ->
            {
                dismiss()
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
                // Kotlin evaluates the condition as ("24h" != name) == isOn9, which is true when
                // the requested state differs from the stored one. For example, name 12h with
                // isOn9 true gives true == true, so 24h is sent. Name 24h with isOn9 false gives
                // false == false, so 12h is sent. In every other case nothing is sent. Request
                // 40965 carries the new name.
                val isOn9 = !binding.switch24hourFormat.isChecked
                binding.switch24hourFormat.isChecked = isOn9
                val presets2 = zone.presets
                if (presets2 != null)
                {
                    if ("24h" != presets2.name == isOn9)
                    {
                        if (isOn9)
                        {
                            presets2.name = "24h"
                            deviceManager!!.sendRequest(controlUrl, 40965, zoneNumber, "24h")
                        }
                        else
                        {
                            presets2.name = "12h"
                            deviceManager!!.sendRequest(controlUrl, 40965, zoneNumber, "12h")
                        }
                    }
                }
                analyticsEvent = "clock_use_24hour_format"
            }

            else -> return
        }
        // Views without a case have already returned without logging. analyticsTracker is assigned
        // in onCreateDialog, so this relies on the dialog having been created.
        analyticsTracker!!.logRoomSettings(analyticsEvent)
    }

    // Inflates the room settings layout, checks that every required view is present,
    // binds them and wires their click listeners.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val rootView: View = inflater.inflate(R.layout.fragment_roomsetting, null as ViewGroup?, false)
        // Each required view is looked up, and a missing one throws NullPointerException naming
        // the resource id. A layout lacking any of these views therefore fails at creation rather
        // than at first use.
        val btn24hourFormat: LinearLayout = rootView.findViewById(R.id.btn_24hour_format)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_24hour_format)}")
        val btnAccountSetting: LinearLayout = rootView.findViewById(R.id.btn_account_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_account_setting)}")
        val btnAccountSettingInner: LinearLayout = rootView.findViewById(R.id.btn_account_setting_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_account_setting_inner)}")
        val btnAddNetworkSpeakers: LinearLayout = rootView.findViewById(R.id.btn_add_network_speakers)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_add_network_speakers)}")
        val btnAnalyticsForDevice: LinearLayout = rootView.findViewById(R.id.btn_analytics_for_device)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_analytics_for_device)}")
        val btnAutoPlay: LinearLayout = rootView.findViewById(R.id.btn_auto_play)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_auto_play)}")
        val btnAutoPowerStandby: LinearLayout = rootView.findViewById(R.id.btn_auto_power_standby)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_auto_power_standby)}")
        val btnAvrSceneEdit: LinearLayout = rootView.findViewById(R.id.btn_avr_scene_edit)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_avr_scene_edit)}")
        val btnBack: LinearLayout = rootView.findViewById(R.id.btn_back)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_back)}")
        val btnDimmerMinus: ImageView = rootView.findViewById(R.id.btn_dimmer_minus)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_dimmer_minus)}")
        val btnDimmerPlus: ImageView = rootView.findViewById(R.id.btn_dimmer_plus)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_dimmer_plus)}")
        val btnInformation: LinearLayout = rootView.findViewById(R.id.btn_information)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_information)}")
        val btnLaunchApp: LinearLayout = rootView.findViewById(R.id.btn_launch_app)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_launch_app)}")
        val btnRoomDelete: LinearLayout = rootView.findViewById(R.id.btn_room_delete)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_room_delete)}")
        val btnRoomReboot: LinearLayout = rootView.findViewById(R.id.btn_room_reboot)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_room_reboot)}")
        val btnSetAutomatically: LinearLayout = rootView.findViewById(R.id.btn_set_automatically)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_set_automatically)}")
        val btnSetTimeManually: LinearLayout = rootView.findViewById(R.id.btn_set_time_manually)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_set_time_manually)}")
        val btnSetTimeManuallyInner: LinearLayout = rootView.findViewById(R.id.btn_set_time_manually_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_set_time_manually_inner)}")
        val btnStereoPairInfo: LinearLayout = rootView.findViewById(R.id.btn_stereo_pair_info)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_stereo_pair_info)}")
        val btnSyncClockNow: LinearLayout = rootView.findViewById(R.id.btn_sync_clock_now)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_sync_clock_now)}")
        val btnTimerSetting: LinearLayout = rootView.findViewById(R.id.btn_timer_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_timer_setting)}")
        val btnTurnAlarmOn: LinearLayout = rootView.findViewById(R.id.btn_turn_alarm_on)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_turn_alarm_on)}")
        val btnWebControl: LinearLayout = rootView.findViewById(R.id.btn_web_control)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_web_control)}")
        val btnZone2: LinearLayout = rootView.findViewById(R.id.btn_zone2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_zone2)}")
        val btnZone3: LinearLayout = rootView.findViewById(R.id.btn_zone3)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_zone3)}")
        val btnZone4: LinearLayout = rootView.findViewById(R.id.btn_zone4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_zone4)}")
        val btnZonebVolumeSync: LinearLayout = rootView.findViewById(R.id.btn_zoneb_volume_sync)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.btn_zoneb_volume_sync)}")
        val icFirmwareUpdate: ImageView = rootView.findViewById(R.id.ic_firmware_update)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.ic_firmware_update)}")
        val icLaunchApp: ImageView = rootView.findViewById(R.id.ic_launch_app)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.ic_launch_app)}")
        val imgRoomphoto: ShapeableImageView = rootView.findViewById(R.id.img_roomphoto)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.img_roomphoto)}")
        val indicatorStereoPairNg: TextView = rootView.findViewById(R.id.indicator_stereo_pair_ng)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.indicator_stereo_pair_ng)}")
        val layout24hourFormat: LinearLayout = rootView.findViewById(R.id.layout_24hour_format)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_24hour_format)}")
        val layoutAudioDelayControl: LinearLayout = rootView.findViewById(R.id.layout_audio_delay_control)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_audio_delay_control)}")
        val layoutAudioDelayControlInner: LinearLayout = rootView.findViewById(R.id.layout_audio_delay_control_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_audio_delay_control_inner)}")
        val layoutAutoPlay: LinearLayout = rootView.findViewById(R.id.layout_auto_play)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_auto_play)}")
        val layoutAutoPowerStandby: LinearLayout = rootView.findViewById(R.id.layout_auto_power_standby)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_auto_power_standby)}")
        val layoutAvrSceneEdit: LinearLayout = rootView.findViewById(R.id.layout_avr_scene_edit)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_avr_scene_edit)}")
        val layoutBeamSetting: LinearLayout = rootView.findViewById(R.id.layout_beam_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_beam_setting)}")
        val layoutBeamSettingInner: LinearLayout = rootView.findViewById(R.id.layout_beam_setting_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_beam_setting_inner)}")
        val layoutDfsOption: LinearLayout = rootView.findViewById(R.id.layout_dfs_option)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_dfs_option)}")
        val layoutDimmer: LinearLayout = rootView.findViewById(R.id.layout_dimmer)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_dimmer)}")
        val layoutFirmware: LinearLayout = rootView.findViewById(R.id.layout_firmware)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_firmware)}")
        val layoutLaunchedit: LinearLayout = rootView.findViewById(R.id.layout_launchedit)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_launchedit)}")
        val layoutLinkAudioQuality: LinearLayout = rootView.findViewById(R.id.layout_link_audio_quality)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_link_audio_quality)}")
        val layoutLinkDelayControl: LinearLayout = rootView.findViewById(R.id.layout_link_delay_control)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_link_delay_control)}")
        val layoutPosition: LinearLayout = rootView.findViewById(R.id.layout_position)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_position)}")
        val layoutPositionInner: LinearLayout = rootView.findViewById(R.id.layout_position_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_position_inner)}")
        val layoutRoomName: LinearLayout = rootView.findViewById(R.id.layout_roomName)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_roomName)}")
        val layoutRoomPhoto: LinearLayout = rootView.findViewById(R.id.layout_roomPhoto)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_roomPhoto)}")
        val layoutSetAutomatically: LinearLayout = rootView.findViewById(R.id.layout_set_automatically)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_set_automatically)}")
        val layoutSettingHeader: FrameLayout = rootView.findViewById(R.id.layout_setting_header)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_setting_header)}")
        val layoutSortMymusic: LinearLayout = rootView.findViewById(R.id.layout_sort_mymusic)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_sort_mymusic)}")
        val layoutSourceedit: LinearLayout = rootView.findViewById(R.id.layout_sourceedit)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_sourceedit)}")
        val layoutStereoMono: LinearLayout = rootView.findViewById(R.id.layout_stereo_mono)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_stereo_mono)}")
        val layoutTargetAngle: LinearLayout = rootView.findViewById(R.id.layout_target_angle)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_target_angle)}")
        val layoutTargetAngleInner: LinearLayout = rootView.findViewById(R.id.layout_target_angle_inner)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_target_angle_inner)}")
        val layoutTurnAlarmOn: LinearLayout = rootView.findViewById(R.id.layout_turn_alarm_on)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_turn_alarm_on)}")
        val layoutUseService: LinearLayout = rootView.findViewById(R.id.layout_use_service)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_use_service)}")
        val layoutYpaoSetting: LinearLayout = rootView.findViewById(R.id.layout_ypao_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_ypao_setting)}")
        val layoutZone2: LinearLayout = rootView.findViewById(R.id.layout_zone2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_zone2)}")
        val layoutZone3: LinearLayout = rootView.findViewById(R.id.layout_zone3)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_zone3)}")
        val layoutZone4: LinearLayout = rootView.findViewById(R.id.layout_zone4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_zone4)}")
        val layoutZonebVolumeSync: LinearLayout = rootView.findViewById(R.id.layout_zoneb_volume_sync)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.layout_zoneb_volume_sync)}")
        val scrollView1: ScrollView = rootView.findViewById(R.id.scrollView1)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.scrollView1)}")
        val sectionDelete: TextView = rootView.findViewById(R.id.section_delete)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_delete)}")
        val sectionDevice: TextView = rootView.findViewById(R.id.section_device)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_device)}")
        val sectionExternalFunctions: TextView = rootView.findViewById(R.id.section_external_functions)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_external_functions)}")
        val sectionFirmwareUpdate: TextView = rootView.findViewById(R.id.section_firmware_update)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_firmware_update)}")
        val sectionIntellialarm: TextView = rootView.findViewById(R.id.section_intellialarm)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_intellialarm)}")
        val sectionLink: TextView = rootView.findViewById(R.id.section_link)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_link)}")
        val sectionMisc: TextView = rootView.findViewById(R.id.section_misc)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_misc)}")
        val sectionNetworkSpeaker: TextView = rootView.findViewById(R.id.section_network_speaker)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_network_speaker)}")
        val sectionRoomrename: TextView = rootView.findViewById(R.id.section_roomrename)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_roomrename)}")
        val sectionStereoPair: TextView = rootView.findViewById(R.id.section_stereo_pair)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_stereo_pair)}")
        val sectionStreamingService: TextView = rootView.findViewById(R.id.section_streaming_service)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_streaming_service)}")
        val sectionSyncClock: TextView = rootView.findViewById(R.id.section_sync_clock)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_sync_clock)}")
        val sectionZones: TextView = rootView.findViewById(R.id.section_zones)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.section_zones)}")
        val switch24hourFormat: SwitchCompat = rootView.findViewById(R.id.switch_24hour_format)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_24hour_format)}")
        val switchAutoPlay: SwitchCompat = rootView.findViewById(R.id.switch_auto_play)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_auto_play)}")
        val switchAutoPowerStandby: SwitchCompat = rootView.findViewById(R.id.switch_auto_power_standby)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_auto_power_standby)}")
        val switchDisplayAvrScene: SwitchCompat = rootView.findViewById(R.id.switch_display_avr_scene)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_display_avr_scene)}")
        val switchSyncClockAutomatically: SwitchCompat = rootView.findViewById(R.id.switch_sync_clock_automatically)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_sync_clock_automatically)}")
        val switchTurnAlarmOn: SwitchCompat = rootView.findViewById(R.id.switch_turn_alarm_on)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_turn_alarm_on)}")
        val switchZone2: SwitchCompat = rootView.findViewById(R.id.switch_zone2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_zone2)}")
        val switchZone3: SwitchCompat = rootView.findViewById(R.id.switch_zone3)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_zone3)}")
        val switchZone4: SwitchCompat = rootView.findViewById(R.id.switch_zone4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_zone4)}")
        val switchZonebVolumeSync: SwitchCompat = rootView.findViewById(R.id.switch_zoneb_volume_sync)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.switch_zoneb_volume_sync)}")
        val textAudioDelayValue: TextView = rootView.findViewById(R.id.text_audio_delay_value)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_audio_delay_value)}")
        val textBeamSetting: TextView = rootView.findViewById(R.id.text_beam_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_beam_setting)}")
        val textDfsOptionValue: TextView = rootView.findViewById(R.id.text_dfs_option_value)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_dfs_option_value)}")
        val textDimmerValue: TextView = rootView.findViewById(R.id.text_dimmer_value)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_dimmer_value)}")
        val textFirmwareUpdate: TextView = rootView.findViewById(R.id.text_firmware_update)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_firmware_update)}")
        val textLaunchApp: TextView = rootView.findViewById(R.id.text_launch_app)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_launch_app)}")
        val textLinkAudioQualityValue: TextView = rootView.findViewById(R.id.text_link_audio_quality_value)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_link_audio_quality_value)}")
        val textLinkDelayControl: TextView = rootView.findViewById(R.id.text_link_delay_control)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_link_delay_control)}")
        val textMcssSettingsTitle: TextView = rootView.findViewById(R.id.text_mcss_settings_title)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_mcss_settings_title)}")
        val textStereoMono: TextView = rootView.findViewById(R.id.text_stereo_mono)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_stereo_mono)}")
        val textTimerSetting: TextView = rootView.findViewById(R.id.text_timer_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_timer_setting)}")
        val textTitle: TextView = rootView.findViewById(R.id.text_title)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_title)}")
        val textUseServiceValue: TextView = rootView.findViewById(R.id.text_use_service_value)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_use_service_value)}")
        val textRoomName: TextView = rootView.findViewById(R.id.textView_roomName)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.textView_roomName)}")
        val textRoomPhoto: TextView = rootView.findViewById(R.id.textView_roomPhoto)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.textView_roomPhoto)}")
        val textYpaoSetting: TextView = rootView.findViewById(R.id.text_ypao_setting)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_ypao_setting)}")
        val textZonenameSubZone2: TextView = rootView.findViewById(R.id.text_zonename_sub_zone2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_sub_zone2)}")
        val textZonenameSubZone3: TextView = rootView.findViewById(R.id.text_zonename_sub_zone3)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_sub_zone3)}")
        val textZonenameSubZone4: TextView = rootView.findViewById(R.id.text_zonename_sub_zone4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_sub_zone4)}")
        val textZonenameZone2: TextView = rootView.findViewById(R.id.text_zonename_zone2)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_zone2)}")
        val textZonenameZone3: TextView = rootView.findViewById(R.id.text_zonename_zone3)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_zone3)}")
        val textZonenameZone4: TextView = rootView.findViewById(R.id.text_zonename_zone4)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.text_zonename_zone4)}")

        // The binding takes its views by position, so this argument order must match
        // ZoneSettingsBinding's constructor. Views checked above but not passed here are still
        // required to exist.
        binding = ZoneSettingsBinding(
            rootView as LinearLayout, btn24hourFormat, btnAccountSettingInner,
            btnAutoPlay, btnAutoPowerStandby, btnAvrSceneEdit,
            btnRoomReboot, btnSetAutomatically, btnSetTimeManuallyInner, btnTurnAlarmOn,
            btnZone2, btnZone3, btnZone4,
            btnZonebVolumeSync, layout24hourFormat, layoutAudioDelayControlInner,
            layoutAutoPlay, layoutAutoPowerStandby, layoutAvrSceneEdit,
            layoutBeamSettingInner, layoutPositionInner, layoutSetAutomatically,
            layoutTargetAngleInner, layoutTurnAlarmOn, layoutZone2,
            layoutZone3, layoutZone4, layoutZonebVolumeSync,
            sectionDevice, switch24hourFormat, switchAutoPlay,
            switchAutoPowerStandby, switchDisplayAvrScene, switchSyncClockAutomatically,
            switchTurnAlarmOn, switchZone2, switchZone3,
            switchZone4, switchZonebVolumeSync, textZonenameSubZone2,
            textZonenameZone2, textZonenameZone3, textZonenameZone4
        )
        // fragmentView is set before the field lookups below, which all go through it.
        fragmentView = rootView
        ViewUtils.applyLayoutParams(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        // Each clickable row registers this fragment as its listener, and onClick tells the rows
        // apart by id.
        fragmentView!!.findViewById<View>(R.id.btn_back)!!.setOnClickListener(this)
        alarmLabel = fragmentView!!.findViewById<View>(R.id.text_title) as TextView
        linkDelayRow = fragmentView!!.findViewById(R.id.section_roomrename)
        linkRow = fragmentView!!.findViewById(R.id.layout_roomName)
        linkRow!!.setOnClickListener(this)
        fragmentView!!.findViewById<View>(R.id.section_misc)
        bottomPanel = fragmentView!!.findViewById(R.id.layout_sourceedit)
        bottomPanel!!.setOnClickListener(this)
        footerRow = fragmentView!!.findViewById(R.id.layout_launchedit)
        footerRow!!.setOnClickListener(this)
        mainControls = fragmentView!!.findViewById(R.id.layout_sort_mymusic)
        mainControls!!.setOnClickListener(this)
        binding.btnAvrSceneEdit.setOnClickListener(this)
        binding.btnAutoPowerStandby.setOnClickListener(this)
        binding.btnAutoPlay.setOnClickListener(this)
        speakerStyleRow = fragmentView!!.findViewById(R.id.layout_stereo_mono)
        speakerStyleRow!!.setOnClickListener(this)
        networkLabel = fragmentView!!.findViewById<View>(R.id.text_stereo_mono) as TextView
        dimmerLayout = fragmentView!!.findViewById(R.id.layout_dimmer)
        dimmerValueText = fragmentView!!.findViewById<View>(R.id.text_dimmer_value) as TextView
        dimmerMinusButton = fragmentView!!.findViewById(R.id.btn_dimmer_minus)
        dimmerMinusButton!!.setOnClickListener(this)
        dimmerPlusButton = fragmentView!!.findViewById(R.id.btn_dimmer_plus)
        dimmerPlusButton!!.setOnClickListener(this)
        audioRow = fragmentView!!.findViewById(R.id.section_firmware_update)
        firmwareLayout = fragmentView!!.findViewById(R.id.layout_firmware)
        firmwareLayout!!.setOnClickListener(this)
        firmwareStatusText = fragmentView!!.findViewById<View>(R.id.text_firmware_update) as TextView
        val firmwareUpdateIcon = fragmentView!!.findViewById<View>(R.id.ic_firmware_update) as ImageView
        deviceRow = fragmentView!!.findViewById(R.id.section_streaming_service)
        accountSettingButton = fragmentView!!.findViewById(R.id.btn_account_setting)
        accountSettingButton!!.setOnClickListener(this)
        dividerView = fragmentView!!.findViewById(R.id.layout_use_service)
        dividerView!!.setOnClickListener(this)
        allowText = fragmentView!!.findViewById(R.id.text_use_service_value)
        beamSettingView = fragmentView!!.findViewById(R.id.btn_information)
        beamSettingView!!.setOnClickListener(this)
        analyticsForDeviceButton = fragmentView!!.findViewById(R.id.btn_analytics_for_device)
        analyticsForDeviceButton!!.setOnClickListener(this)
        avControllerRow = fragmentView!!.findViewById(R.id.btn_launch_app)
        avControllerRow!!.setOnClickListener(this)
        avControllerIcon = fragmentView!!.findViewById<View>(R.id.ic_launch_app) as ImageView
        avControllerLabel = fragmentView!!.findViewById<View>(R.id.text_launch_app) as TextView
        beamHeader = fragmentView!!.findViewById<View>(R.id.text_beam_setting) as TextView
        beamSurroundRow = fragmentView!!.findViewById(R.id.layout_target_angle)
        beamSurroundRow!!.setOnClickListener(this)
        beamDialogRow = fragmentView!!.findViewById(R.id.layout_beam_setting)
        beamDialogRow!!.setOnClickListener(this)
        beamEnhancerRow = fragmentView!!.findViewById(R.id.layout_position)
        beamEnhancerRow!!.setOnClickListener(this)
        dfsRow = fragmentView!!.findViewById(R.id.text_ypao_setting)
        roomPhotoView = fragmentView!!.findViewById(R.id.layout_ypao_setting)
        roomPhotoView!!.setOnClickListener(this)
        dateTimeHeader = fragmentView!!.findViewById(R.id.section_sync_clock)
        alarmRow = fragmentView!!.findViewById(R.id.section_intellialarm)
        dateTimeRow = fragmentView!!.findViewById(R.id.btn_sync_clock_now)
        dateTimeRow!!.setOnClickListener(this)
        clockView = fragmentView!!.findViewById(R.id.btn_timer_setting)
        clockView!!.setOnClickListener(this)
        binding.btnSetAutomatically.setOnClickListener(this)
        binding.btnTurnAlarmOn.setOnClickListener(this)
        controlRow = fragmentView!!.findViewById(R.id.btn_set_time_manually)
        controlRow!!.setOnClickListener(this)
        binding.btn24hourFormat.setOnClickListener(this)
        // Both fields come from the binding rather than from a new lookup.
        subwooferGroup = binding.sectionDevice
        clockSettingLayout = binding.btnRoomReboot
        clockSettingLayout!!.setOnClickListener(this)
        bottomView = fragmentView!!.findViewById(R.id.section_delete)
        deleteRoomButton = fragmentView!!.findViewById(R.id.btn_room_delete)
        deleteRoomButton!!.setOnClickListener(this)
        dateLabel = fragmentView!!.findViewById<View>(R.id.textView_roomName) as TextView
        headerIcon = fragmentView!!.findViewById<View>(R.id.img_roomphoto) as ImageView
        fragmentView!!.findViewById<View>(R.id.layout_roomPhoto)!!.setOnClickListener(this)
        allowIcon = fragmentView!!.findViewById(R.id.section_zones)
        binding.btnZone2.setOnClickListener(this)
        binding.btnZone3.setOnClickListener(this)
        binding.btnZone4.setOnClickListener(this)
        binding.btnZonebVolumeSync.setOnClickListener(this)
        dfsRowTop = fragmentView!!.findViewById(R.id.section_link)
        audioDelayView = fragmentView!!.findViewById(R.id.layout_link_delay_control)
        audioDelayView!!.setOnClickListener(this)
        dimmerLabel = fragmentView!!.findViewById<View>(R.id.text_link_delay_control) as TextView
        audioDelayControlLayout = fragmentView!!.findViewById(R.id.layout_audio_delay_control)
        audioDelayControlLayout!!.setOnClickListener(this)
        audioDelayValueText = fragmentView!!.findViewById<View>(R.id.text_audio_delay_value) as TextView
        linkAudioQualityLayout = fragmentView!!.findViewById(R.id.layout_link_audio_quality)
        linkAudioQualityLayout!!.setOnClickListener(this)
        linkAudioQualityValueText = fragmentView!!.findViewById<View>(R.id.text_link_audio_quality_value) as TextView
        dfsOptionLayout = fragmentView!!.findViewById(R.id.layout_dfs_option)
        dfsOptionLayout!!.setOnClickListener(this)
        dfsOptionValueText = fragmentView!!.findViewById<View>(R.id.text_dfs_option_value) as TextView
        linkStatusTop = fragmentView!!.findViewById(R.id.section_stereo_pair)
        linkStatusRow = fragmentView!!.findViewById(R.id.btn_stereo_pair_info)
        linkStatusRow!!.setOnClickListener(this)
        linkTopDivider = fragmentView!!.findViewById(R.id.indicator_stereo_pair_ng)
        inputText = fragmentView!!.findViewById(R.id.section_network_speaker)
        addNetworkSpeakersButton = fragmentView!!.findViewById(R.id.btn_add_network_speakers)
        addNetworkSpeakersButton!!.setOnClickListener(this)
        mcssSettingsTitleText = fragmentView!!.findViewById(R.id.text_mcss_settings_title)
        avControllerDivider = fragmentView!!.findViewById(R.id.section_external_functions)
        linkQualityView = fragmentView!!.findViewById(R.id.btn_web_control)
        linkQualityView!!.setOnClickListener(this)
        // requestWindowFeature(1) is Window.FEATURE_NO_TITLE. It runs before the content is
        // attached, as Android requires for window features.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        ViewUtils.attachToDialog(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, rootView)
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val window: Window = dialog.window!!
        // SOFT_INPUT_ADJUST_PAN pans the window to keep a focused field visible instead of
        // resizing it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Created here with the number 19. onClick, including the stereo/mono branch, logs through
        // it.
        analyticsTracker = AnalyticsHelper(requireActivity(), 19)
        return dialog
    }

}
