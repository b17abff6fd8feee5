package app.ui

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import com.google.android.material.imageview.ShapeableImageView
import com.dalratix.av.musiccastcontroller.R

class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateDialog only after every required view lookup succeeds. Reading it
     * earlier, or after a failed lookup, throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ZoneSettingsBinding

    /**
     * Set to btn_room_delete.
     */
    @JvmField var deleteRoomButton: View? = null

    /**
     * Set to binding.sectionDevice, the same view object as section_device.
     */
    @JvmField var subwooferGroup: TextView? = null

    /**
     * Set to binding.btnRoomReboot, the same view object as btn_room_reboot.
     */
    @JvmField var clockSettingLayout: LinearLayout? = null

    /**
     * Set to btn_analytics_for_device.
     */
    @JvmField var analyticsForDeviceButton: View? = null

    /**
     * Set to the outer btn_account_setting; the binding holds btn_account_setting_inner instead.
     */
    @JvmField var accountSettingButton: View? = null

    /**
     * Set to btn_add_network_speakers.
     */
    @JvmField var addNetworkSpeakersButton: View? = null

    /**
     * Set to text_stereo_mono.
     */
    @JvmField var networkLabel: TextView? = null

    /**
     * Set to btn_information.
     */
    @JvmField var beamSettingView: View? = null

    /**
     * Set to text_beam_setting.
     */
    @JvmField var beamHeader: TextView? = null

    /**
     * Set to text_mcss_settings_title.
     */
    @JvmField var mcssSettingsTitleText: TextView? = null

    /**
     * Set to text_use_service_value.
     */
    @JvmField var allowText: TextView? = null

    /**
     * Set to section_zones.
     */
    @JvmField var allowIcon: View? = null

    /**
     * Set to layout_sort_mymusic.
     */
    @JvmField var mainControls: View? = null

    /**
     * Set to layout_sourceedit.
     */
    @JvmField var bottomPanel: View? = null

    /**
     * Set to layout_launchedit.
     */
    @JvmField var footerRow: View? = null

    /**
     * Set to btn_launch_app.
     */
    @JvmField var avControllerRow: View? = null

    /**
     * Set to text_launch_app.
     */
    @JvmField var avControllerLabel: TextView? = null

    /**
     * Set to btn_timer_setting.
     */
    @JvmField var clockView: View? = null

    /**
     * Set to the outer btn_set_time_manually; the binding holds btn_set_time_manually_inner
     * instead.
     */
    @JvmField var controlRow: View? = null

    /**
     * Set to btn_sync_clock_now.
     */
    @JvmField var dateTimeRow: View? = null

    /**
     * Set to layout_stereo_mono.
     */
    @JvmField var speakerStyleRow: View? = null

    /**
     * Set to layout_firmware.
     */
    @JvmField var firmwareLayout: View? = null

    /**
     * Set to text_firmware_update.
     */
    @JvmField var firmwareStatusText: TextView? = null

    /**
     * Set to text_dimmer_value.
     */
    @JvmField var dimmerValueText: TextView? = null

    /**
     * Set to layout_dimmer.
     */
    @JvmField var dimmerLayout: View? = null

    /**
     * Set to text_link_delay_control.
     */
    @JvmField var dimmerLabel: TextView? = null

    /**
     * Set to text_title.
     */
    @JvmField var alarmLabel: TextView? = null

    /**
     * Set to btn_stereo_pair_info.
     */
    @JvmField var linkStatusRow: View? = null

    /**
     * Set to section_stereo_pair.
     */
    @JvmField var linkStatusTop: View? = null

    /**
     * Set to indicator_stereo_pair_ng.
     */
    @JvmField var linkTopDivider: View? = null

    /**
     * Set to section_network_speaker.
     */
    @JvmField var inputText: TextView? = null

    /**
     * Set to section_external_functions.
     */
    @JvmField var avControllerDivider: View? = null

    /**
     * Set to ic_launch_app.
     */
    @JvmField var avControllerIcon: ImageView? = null

    /**
     * Set to section_intellialarm.
     */
    @JvmField var alarmRow: View? = null

    /**
     * Set to section_delete.
     */
    @JvmField var bottomView: View? = null

    /**
     * Set to section_link.
     */
    @JvmField var dfsRowTop: View? = null

    /**
     * Set to text_ypao_setting.
     */
    @JvmField var dfsRow: View? = null

    /**
     * Set to the outer layout_audio_delay_control; the binding holds
     * layout_audio_delay_control_inner instead.
     */
    @JvmField var audioDelayControlLayout: View? = null

    /**
     * Set to text_audio_delay_value.
     */
    @JvmField var audioDelayValueText: TextView? = null

    /**
     * Set to btn_web_control.
     */
    @JvmField var linkQualityView: View? = null

    /**
     * Set to section_firmware_update.
     */
    @JvmField var audioRow: View? = null

    /**
     * Set to layout_link_audio_quality.
     */
    @JvmField var linkAudioQualityLayout: View? = null

    /**
     * Set to text_link_audio_quality_value.
     */
    @JvmField var linkAudioQualityValueText: TextView? = null

    /**
     * Set to layout_dfs_option.
     */
    @JvmField var dfsOptionLayout: View? = null

    /**
     * Set to text_dfs_option_value.
     */
    @JvmField var dfsOptionValueText: TextView? = null

    /**
     * Set to layout_beam_setting, while the binding holds layout_beam_setting_inner.
     */
    @JvmField var beamDialogRow: View? = null

    /**
     * Set to layout_target_angle, while the binding holds layout_target_angle_inner.
     */
    @JvmField var beamSurroundRow: View? = null

    /**
     * Set to layout_position, while the binding holds layout_position_inner.
     */
    @JvmField var beamEnhancerRow: View? = null

    /**
     * Set to layout_link_delay_control.
     */
    @JvmField var audioDelayView: View? = null

    /**
     * Set to layout_ypao_setting.
     */
    @JvmField var roomPhotoView: View? = null

    /**
     * Set to img_roomphoto. That view is a ShapeableImageView, which is an ImageView, so the cast
     * holds.
     */
    @JvmField var headerIcon: ImageView? = null

    /**
     * Set to layout_use_service.
     */
    @JvmField var dividerView: View? = null

    /**
     * Set to textView_roomName.
     */
    @JvmField var dateLabel: TextView? = null

    /**
     * Set to section_sync_clock.
     */
    @JvmField var dateTimeHeader: View? = null

    /**
     * Set to btn_dimmer_minus.
     */
    @JvmField var autoPlayRow: View? = null

    /**
     * Set to btn_dimmer_plus.
     */
    @JvmField var dimmerPlusButton: View? = null

    /**
     * Set to layout_roomName.
     */
    @JvmField var linkRow: View? = null

    /**
     * Set to section_roomrename.
     */
    @JvmField var linkDelayRow: View? = null

    /**
     * Set to section_streaming_service.
     */
    @JvmField var deviceRow: View? = null

    /**
     * Assigned as the last step of onCreateDialog. If any earlier step throws, it stays
     * uninitialized and reading it throws.
     */
    lateinit var analyticsTracker: AnalyticsHelper

    // Inflates the room settings layout, checks that every required view is present,
    // binds them and wires their click listeners.
    override fun onCreateDialog(): Dialog {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must only run while it is.
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val rootView: View = inflater.inflate(R.layout.fragment_roomsetting, null as ViewGroup?, false)
        // Every required id is checked up front. A layout edit that drops or renames one fails
        // here with the resource name in the message, instead of failing later inside a click
        // handler. A view found with the wrong class fails at the typed assignment.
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

        // The cast throws ClassCastException if the layout's root stops being a LinearLayout.
        // Arguments are positional and many neighbours share a type, so swapping two of them still
        // compiles. For several rows the binding gets the "_inner" view, while the fields below
        // get the outer one.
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
        // Must be set before the lookups below, which all go through fragmentView!!.
        fragmentView = rootView
        ViewUtils.applyLayoutParams(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        // Every id looked up from fragmentView from here on was already required above. With the
        // same layout, these !! and casts cannot fail. An id added only down here gets no such
        // check.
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
        // Binding properties refer to the same view objects as the locals checked above, so
        // listeners set through either reach the same view.
        binding.btnAvrSceneEdit.setOnClickListener(this)
        binding.btnAutoPowerStandby.setOnClickListener(this)
        binding.btnAutoPlay.setOnClickListener(this)
        speakerStyleRow = fragmentView!!.findViewById(R.id.layout_stereo_mono)
        speakerStyleRow!!.setOnClickListener(this)
        networkLabel = fragmentView!!.findViewById<View>(R.id.text_stereo_mono) as TextView
        dimmerLayout = fragmentView!!.findViewById(R.id.layout_dimmer)
        dimmerValueText = fragmentView!!.findViewById<View>(R.id.text_dimmer_value) as TextView
        autoPlayRow = fragmentView!!.findViewById(R.id.btn_dimmer_minus)
        autoPlayRow!!.setOnClickListener(this)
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
        // subwooferGroup and binding.sectionDevice are one view, so changes through either affect
        // both.
        subwooferGroup = binding.sectionDevice
        // The reboot button is reached through clockSettingLayout as well as
        // binding.btnRoomReboot.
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
        // Created only after all views are bound, so a missing view aborts before any dialog
        // exists.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        // 1 is Window.FEATURE_NO_TITLE. Window features must be requested before content is added,
        // so this call has to stay ahead of attachToDialog.
        dialog.requestWindowFeature(1)
        ViewUtils.attachToDialog(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, rootView)
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Dialog builds its window in its constructor, so the window is present here.
        val window: Window = dialog.window!!
        // The window pans to keep a focused field visible when the keyboard opens, rather than
        // resizing the scrolling content.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Assigned last, after the dialog is fully set up. Code that runs during the steps above
        // cannot read it yet.
        analyticsTracker = AnalyticsHelper(requireActivity(), 19)
        return dialog
    }

}
