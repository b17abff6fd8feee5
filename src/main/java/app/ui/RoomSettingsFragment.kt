package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.Zone
import app.search.AlertDialogFragment
import app.surround.TaskRunnable
import com.dalratix.av.musiccastcontroller.R

/**
 * Settings screen for one zone. Row visibility depends on the zone number and on the features the
 * device reports.
 */
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    companion object {
        @JvmField
        val MAIN_ZONE = 0
    }

    var headerIcon: ImageView? = null
    var bottomPanel: View? = null
    var footerRow: View? = null
    lateinit var binding: ZoneSettingsBinding
    var mainControls: View? = null
    var accountSettingButton: View? = null
    var beamSettingsLayout: View? = null
    var audioSettingsLayout: View? = null
    var avControllerIcon: ImageView? = null
    var avControllerRow: View? = null
    var avControllerLabel: TextView? = null
    var clockView: View? = null
    var beamHeader: TextView? = null
    var dateTimeRow: View? = null
    var beamSurroundRow: View? = null
    var controlRow: View? = null
    var beamEnhancerRow: View? = null
    var linkStatusRow: View? = null
    var beamDialogRow: View? = null
    var linkConnectedDivider: View? = null
    var audioDelayDialog: AlertDialogFragment? = null
    var audioDelayControlLayout: View? = null
    var firmwareTapCount = 0
    var linkAudioQualityLayout: View? = null
    var alarmPending: Boolean = false
    var detailInfoRow: View? = null
    var delayControlDialog: AlertDialogFragment? = null
    var ypaoRow: View? = null
    var audioQualityDialog: AlertDialogFragment? = null
    var dfsOptionLayout: View? = null
    var dialog: AlertDialogFragment? = null
    var addNetworkSpeakersButton: View? = null
    var analyticsForDeviceButton: View? = null
    var analyticsTracker: AnalyticsHelper? = null
    var clockSettingLayout: LinearLayout? = null
    var linkRow: View? = null
    var networkChangeDivider: View? = null
    var speakerStyleRow: View? = null
    var dimmerLayout: View? = null
    var linkDelayRow: View? = null
    var mainRoomNameDivider: View? = null
    var deviceRow: View? = null
    var audioDelayView: View? = null
    var dateTimeHeader: View? = null
    var alarmLabel: View? = null
    var linkStatusTop: View? = null
    var dfsRowTop: View? = null
    var audioDivider1: View? = null
    var inputText: TextView? = null
    var firmwareLayout: View? = null
    var avControllerDivider: View? = null
    var networkLabel: TextView? = null
    var audioDelayValueText: TextView? = null
    var linkAudioQualityValueText: TextView? = null
    var dfsOptionValueText: TextView? = null
    var mcssSettingsTitleText: TextView? = null
    var audioRow: View? = null
    var linkQualityView: View? = null
    var linkTopDivider: View? = null
    var dividerView: View? = null
    var firmwareStatusText: TextView? = null
    var dimmerValueText: TextView? = null
    var dialogVolumeText: TextView? = null
    var subwooferGroup: TextView? = null
    var dimmerLabel: TextView? = null
    var allowText: TextView? = null
    var beamProductText: TextView? = null
    var pendingName: String = ""
    val mainHandler = Handler(Looper.getMainLooper())
    val firmwareRetry = TaskRunnable(3, this)

    /**
     * Deletes the stored visibility entry for one zone from the "room_list.dat" preferences. It
     * throws if currentZone or its zone id is null.
     */
    fun removeVisibilityPref(zone: Int) {
        val zoneObject: Zone? = currentZone
        val zoneInfo = zoneObject!!.zoneInfo

        val id = zoneInfo.getZoneId()!! + zone
        val sp = requireContext().getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
        // The editor is opened only when the key exists, so a missing key causes no write.
        if (sp.contains("key_visibility" + id)) {
            val edit = sp.edit()
            edit.remove("key_visibility" + id)
            // commit() writes synchronously and blocks the caller until the write finishes.
            edit.commit()
        }
    }

    // Shows or hides each settings row according to the zone's features.
    fun updateVisibility() {
        // These two rows show for every zone, with no feature check.
        linkDelayRow!!.visibility = View.VISIBLE
        linkRow!!.visibility = View.VISIBLE

        // Non-main zones hide the main-only sections; later checks may hide some of them in the
        // main zone too.
        if (zoneNumber == MAIN_ZONE) {
            mainRoomNameDivider!!.visibility = View.VISIBLE
            networkChangeDivider!!.visibility = View.VISIBLE
            audioSettingsLayout!!.visibility = View.VISIBLE
            firmwareLayout!!.visibility = View.VISIBLE
            beamSettingsLayout!!.visibility = View.VISIBLE
        } else {
            mainRoomNameDivider!!.visibility = View.GONE
            networkChangeDivider!!.visibility = View.GONE
            audioSettingsLayout!!.visibility = View.GONE
            firmwareLayout!!.visibility = View.GONE
            beamSettingsLayout!!.visibility = View.GONE
        }

        if (currentZone!!.zoneInfo.hasAvController()) {
            // This must follow the main-zone block: a zone with an AV controller hides firmware
            // and beam settings even in the main zone.
            firmwareLayout!!.visibility = View.GONE
            beamSettingsLayout!!.visibility = View.GONE
        }

        val hasReboot = currentZone!!.hasDeviceFeature("network_reboot") ||
                currentZone!!.hasDeviceFeature("system_reboot")
        // The exact model tag "MusicCast SUB 100" is excluded even when it reports a reboot
        // feature.
        if (hasReboot && zoneNumber == MAIN_ZONE &&
            "MusicCast SUB 100" != currentZone!!.modelInfo!!.tag
        ) {
            networkLabel!!.visibility = View.VISIBLE
            clockSettingLayout!!.visibility = View.VISIBLE
        } else {
            networkLabel!!.visibility = View.GONE
            clockSettingLayout!!.visibility = View.GONE
        }

        // A surround layout takes priority over an HT controller; the HT row shows only in the
        // main zone when there is no surround layout.
        if (currentZone!!.zoneInfo.isSurroundLayout() && zoneNumber == MAIN_ZONE) {
            avControllerRow!!.visibility = View.VISIBLE
            avControllerIcon!!.setImageResource(R.drawable.icon_avc)
            avControllerLabel!!.text = "AV CONTROLLER"
        } else if (!currentZone!!.zoneInfo.hasHtController() || zoneNumber != MAIN_ZONE) {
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

        var hasBeamSound = false
        var hasBeamDialog = false
        var hasBeamSurround = false
        if (currentZone!!.hasDeviceFeature("speaker_settings") && zoneNumber == MAIN_ZONE) {
            // Beam flags are read only in the main zone and only when the config type is "beam";
            // otherwise all three stay false and the beam header is hidden.
            val beamInfo = currentZone!!.features!!.beamConfig
            if (beamInfo != null && "beam" == beamInfo.type) {
                // A missing feature set counts as false through the == true comparison, so a null
                // beamFeatures or dialogFeatures hides its row.
                hasBeamSurround = beamInfo.beamFeatures?.c(FeatureFlags.SURROUND) == true
                hasBeamSound = beamInfo.beamFeatures?.c(FeatureFlags.SOUND) == true
                hasBeamDialog = beamInfo.dialogFeatures?.c(FeatureFlags.DIALOG) == true
            }
        }
        // The header shows if any one of the three beam rows is visible.
        if (hasBeamSurround || hasBeamSound || hasBeamDialog) {
            beamHeader!!.visibility = View.VISIBLE
        } else {
            beamHeader!!.visibility = View.GONE
        }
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

        if (currentZone!!.hasDeviceFeature("ypao_setting") && zoneNumber == MAIN_ZONE) {
            audioDivider1!!.visibility = View.VISIBLE
            ypaoRow!!.visibility = View.VISIBLE
        } else {
            audioDivider1!!.visibility = View.GONE
            ypaoRow!!.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("auto_power_standby") && zoneNumber == MAIN_ZONE) {
            binding.autoPowerStandbyLayout.visibility = View.VISIBLE
        } else {
            binding.autoPowerStandbyLayout.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("auto_play") && zoneNumber == MAIN_ZONE) {
            binding.autoPlayLayout.visibility = View.VISIBLE
        } else {
            binding.autoPlayLayout.visibility = View.GONE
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
        var accountVisible = true
        if (currentZone!!.hasInputEnabled() && zoneNumber == MAIN_ZONE) {
            accountSettingButton!!.visibility = View.VISIBLE
        } else {
            accountSettingButton!!.visibility = View.GONE
            accountVisible = false
        }

        if (currentZone!!.hasSystemFeature("streaming_service_use") && zoneNumber == MAIN_ZONE) {
            dividerView!!.visibility = View.VISIBLE
            deviceRow!!.visibility = View.VISIBLE
        } else {
            dividerView!!.visibility = View.GONE
            // Without the streaming feature the device row still shows while the account button
            // shows, so accountVisible must be set above before this runs.
            if (!accountVisible) {
                deviceRow!!.visibility = View.GONE
            } else {
                deviceRow!!.visibility = View.VISIBLE
            }
        }
        if (currentZone!!.hasServiceId("date_and_time") && zoneNumber == MAIN_ZONE) {
            dateTimeHeader!!.visibility = View.VISIBLE
            binding.dateTimeLayout.visibility = View.VISIBLE
            dateTimeRow!!.visibility = View.VISIBLE
            controlRow!!.visibility = View.VISIBLE
        } else {
            dateTimeHeader!!.visibility = View.GONE
            binding.dateTimeLayout.visibility = View.GONE
            dateTimeRow!!.visibility = View.GONE
            controlRow!!.visibility = View.GONE
        }
        if (currentZone!!.hasServiceId("alarm") && zoneNumber == MAIN_ZONE) {
            alarmLabel!!.visibility = View.VISIBLE
            binding.alarmLayout.visibility = View.VISIBLE
            clockView!!.visibility = View.VISIBLE
        } else if (!currentZone!!.hasServiceId("multi_alarm") || zoneNumber != 0) {
            alarmLabel!!.visibility = View.GONE
            binding.alarmLayout.visibility = View.GONE
            clockView!!.visibility = View.GONE
        } else {
            alarmLabel!!.visibility = View.VISIBLE
            binding.alarmLayout.visibility = View.GONE
            clockView!!.visibility = View.VISIBLE
        }
        val hasLinkControl = currentZone!!.hasZoneFeature("link_control")
        // The top DFS row shows whenever link control or link audio delay exists. Otherwise it
        // needs both the dfs_option device feature and hasCurrentZoneFeature().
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

        if (currentZone!!.hasZoneFeature("link_control")) {
            linkStatusRow!!.setVisibility(View.VISIBLE)
        }else{
            linkStatusRow!!.setVisibility(View.GONE)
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

        if (currentZone!!.isMasterSpeaker()) {
            linkStatusTop!!.setVisibility(View.VISIBLE)
            linkConnectedDivider!!.setVisibility(View.VISIBLE)
            // Both branches use INVISIBLE rather than GONE, so the divider keeps its space in the
            // layout.
            linkTopDivider!!.setVisibility(View.INVISIBLE)
            // This command is sent on every refresh while this is the master speaker, not only on
            // the first one.
            deviceManager!!.sendCommand(4140, zoneNumber, controlUrl)
        }else{
            linkStatusTop!!.setVisibility(View.GONE)
            linkConnectedDivider!!.setVisibility(View.GONE)
            linkTopDivider!!.setVisibility(View.INVISIBLE)
        }

        if (currentZone!!.isMainRoomPaired()) {
            inputText!!.setVisibility(View.VISIBLE)
            addNetworkSpeakersButton!!.setVisibility(View.VISIBLE)
            val surroundPair = currentZone!!.getPairFlag("master_surround_pair")
            // The pair flag picks the surround or stereo wording for both the input text and the
            // setup title.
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

        val detailInfo2 = currentZone!!.features
        if (detailInfo2?.detailInfo == null) {
            detailInfoRow!!.setVisibility(View.GONE)
        }else {
            // This checks zoneIndex rather than zoneNumber, so the row shows only for index 0 when
            // detail info exists.
            if (currentZone!!.zoneIndex == 0) {
                detailInfoRow!!.setVisibility(View.VISIBLE)
            }else{
                detailInfoRow!!.setVisibility(View.GONE)
            }
        }

        // Runs after the detail-info and controller rows are set, since it reads both. The
        // literals 0 and 8 equal View.VISIBLE and View.GONE, so the divider is hidden only when
        // both rows are hidden.
        if (detailInfoRow!!.visibility != 0){
            if (avControllerRow!!.visibility != 0){
                avControllerDivider!!.visibility = 8
            }else{
                avControllerDivider!!.visibility = 0
            }
        }else {
            avControllerDivider!!.visibility = 0
        }

        currentZone!!.hasNetusbSource()
        mainControls!!.visibility = View.GONE
        if (currentZone!!.hasZoneFeature("scene")) {
            binding.sceneLayout.visibility = View.GONE
        } else {
            binding.sceneLayout.visibility = View.GONE
        }

        // This comes last so a secondary-only zone hides these panels whatever the earlier steps
        // set.
        if (currentZone!!.isSecondaryOnly()) {
            mainControls!!.visibility = View.GONE
            footerRow!!.visibility = View.GONE
            bottomPanel!!.visibility = View.GONE
        }
        // Zone groups refresh only after every row's visibility has been set.
        refreshZoneGroups()
    }
}
