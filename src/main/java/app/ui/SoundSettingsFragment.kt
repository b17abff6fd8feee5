package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.model.ParamRange
import app.model.RoomInfo
import app.model.ZoneInfo
import app.search.AlertDialogFragment
import app.surround.TaskRunnable

// Sound settings screen: works out which sound rows are shown for the current zone and sets
// the ranges of the sliders.
class SoundSettingsFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    lateinit var binding: SettingsViews
    val handler = Handler(Looper.getMainLooper())
    val actionRunner = TaskRunnable(4, this)
    var lastUpdateTime: Long = 0
    var activeSeekBarId: Int = 0
    var deviceState: RoomInfo? = null
    var soundProgramDialog: AlertDialogFragment? = null
    var soundProgramPending: Boolean = false
    var sleepTimerDialog: AlertDialogFragment? = null
    var equalizerDialog: AlertDialogFragment? = null
    var toneControlDialog: AlertDialogFragment? = null
    var pendingDialog: AlertDialogFragment? = null
    var equalizerDialog2: AlertDialogFragment? = null
    var auro3dDialog: AlertDialogFragment? = null
    var soundItem8: AlertDialogFragment? = null
    var analyticsHelper: AnalyticsHelper? = null

    /**
     * Rebuilds every row's visibility from the features of currentZone, so each branch sets both
     * the shown and the hidden state. Needs binding set and currentZone non-null, or it throws.
     */
    fun refreshSoundSettings() {
        // Linked zones add the room label to the title, so it is clear which room the settings
        // apply to.
        if (currentZone!!.isLinkedRoom || currentZone!!.isLinked) {
            binding.title1.text = getString(R.string.text_sound_setting) + " (" + currentZone!!.getRoomLabel(false) + ")"
        } else {
            binding.title1.setText(R.string.text_sound_setting)
        }

        // Set when any row under label4 is shown. The subwoofer row is tracked separately in
        // subwooferVisible.
        var visible = false

        // surround_ai
        if (currentZone!!.hasZoneFeature("surround_ai")) {
            binding.row50.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row50.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("sound_program")) {
            binding.row43.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row43.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("direct")) {
            binding.row27.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row27.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("pure_direct")) {
            binding.row38.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row38.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("enhancer")) {
            binding.row30.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row30.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("clear_voice")) {
            binding.row24.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row24.visibility = View.GONE
        }

        // ypao_volume, only for zone index 0
        if (currentZone!!.hasDeviceFeature("ypao_volume") && currentZone!!.zoneIndex == 0) {
            binding.row58.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row58.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("adaptive_drc")) {
            binding.row18.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row18.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("extra_bass")) {
            binding.extraBassRow.visibility = View.VISIBLE
            visible = true
        } else {
            binding.extraBassRow.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("bass_extension")) {
            binding.row22.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row22.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("surround_3d")) {
            binding.row49.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row49.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("dialogue_level")) {
            binding.row25.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row25.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("dts_dialogue_control")) {
            binding.row28.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row28.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("dialogue_lift")) {
            binding.row26.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row26.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("balance")) {
            binding.row21.visibility = View.VISIBLE
            visible = true
            val p = currentZone!!.getPreset("balance")
            // SeekBar progress starts at 0, so the bar spans the width of the preset range. For
            // example, min -10 and max 10 gives a max of 20.
            binding.seekBar1.max = p!!.max - p.min
        } else {
            binding.row21.visibility = View.GONE
        }

        // The subwoofer row can be backed either by this zone's own subwoofer_volume or by a
        // linked device's volume. deviceState records which one it is.
        var subwooferVisible = false
        if (currentZone!!.hasZoneFeature("subwoofer_volume")) {
            binding.row46.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("subwoofer_volume")
            binding.seekBar6.max = p!!.max - p.min
            // The zone has its own control, so no linked device is kept.
            deviceState = null
            subwooferVisible = true
        } else {
            // Volume of the linked subwoofer device, if there is one
            if (currentZone!!.isMasterRole && currentZone!!.isWorkingEntry("slave_subwoofer") && deviceManager!!.findClientByIp(currentZone!!.getOptionValue("slave_subwoofer")!!) != null) {
                val client = deviceManager!!.findClientByIp(currentZone!!.getOptionValue("slave_subwoofer")!!)
                deviceState = client
                if (client!!.hasZoneFeature("volume")) {
                    binding.row46.visibility = View.VISIBLE
                    // The slider range comes from the linked device's first zone, not from
                    // currentZone.
                    val p = (deviceState!!.features!!.zones[0] as ZoneInfo).params["volume"] as ParamRange?
                    binding.seekBar6.max = p!!.max - p.min
                    binding.seekBar6.progress = deviceState!!.syncSource!!.bandwidth
                    subwooferVisible = true
                }
            }
            // Covers both a missing client and a client without volume. The client stored in
            // deviceState is dropped so it does not stay behind when the row is hidden.
            if (!subwooferVisible) {
                binding.row46.visibility = View.GONE
                deviceState = null
            }
        }

        // Tracks whether no setting row is shown at all
        var nothingShown: Boolean
        // The label4 header follows the first group of rows together with the subwoofer row.
        if (visible || subwooferVisible) {
            binding.label4.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.label4.visibility = View.GONE
            nothingShown = true
        }

        if (currentZone!!.hasZoneFeature("tone_control")) {
            binding.row60.visibility = View.VISIBLE
            binding.row51.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("tone_control")
            // Both tone sliders share one range.
            val range = p!!.max - p.min
            binding.seekBar7.max = range
            binding.seekBar2.max = range
            // row53 only matters when there is more than one option to choose between.
            if (currentZone!!.hasMultipleOptions()) {
                binding.row53.visibility = View.VISIBLE
            } else {
                binding.row53.visibility = View.GONE
            }
            nothingShown = false
        } else {
            binding.row60.visibility = View.GONE
            binding.row51.visibility = View.GONE
            binding.row53.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("equalizer")) {
            binding.row59.visibility = View.VISIBLE
            binding.row31.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("equalizer")
            // The three equalizer sliders share one range.
            val range = p!!.max - p.min
            binding.seekBar3.max = range
            binding.seekBar5.max = range
            binding.seekBar4.max = range
            if (currentZone!!.isEqualizerAvailable) {
                binding.row35.visibility = View.VISIBLE
            } else {
                binding.row35.visibility = View.GONE
            }
            nothingShown = false
        } else {
            binding.row59.visibility = View.GONE
            binding.row31.visibility = View.GONE
            binding.row35.visibility = View.GONE
        }
        if (!currentZone!!.hasDeviceFeature("speaker_a") || !currentZone!!.hasDeviceFeature("speaker_b") || currentZone!!.zoneIndex != 0) {
            binding.label5.visibility = View.GONE
            binding.row45.visibility = View.GONE
        } else {
            binding.label5.visibility = View.VISIBLE
            binding.row45.visibility = View.VISIBLE
            nothingShown = false
        }
        // These rows never clear nothingShown, so on their own they still leave label16 visible.
        if (currentZone!!.hasDeviceFeature("ypao_setting") && zoneNumber == 0) {
            binding.row40.visibility = View.VISIBLE
            binding.row57.visibility = View.VISIBLE
        } else {
            binding.row40.visibility = View.GONE
            binding.row57.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("sleep")) {
            binding.label3.visibility = View.VISIBLE
            binding.row42.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.label3.visibility = View.GONE
            binding.row42.visibility = View.GONE
        }
        // label1 heads row37, row55 and partyModeRow, and is shown when any of them is.
        var label1Visible = false
        if (currentZone!!.hasZoneFeature("contents_display")) {
            binding.row37.visibility = View.VISIBLE
            label1Visible = true
        } else {
            binding.row37.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("video_preset") && currentZone!!.zoneIndex == 0) {
            binding.row55.visibility = View.VISIBLE
            label1Visible = true
        } else {
            binding.row55.visibility = View.GONE
        }
        if (currentZone!!.hasDeviceFeature("party_mode") && currentZone!!.zoneIndex == 0) {
            binding.partyModeRow.visibility = View.VISIBLE
            binding.label1.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.partyModeRow.visibility = View.GONE
            if (!label1Visible) {
                binding.label1.visibility = View.GONE
            } else {
                binding.label1.visibility = View.VISIBLE
                nothingShown = false
            }
        }
        // label2 heads row41 and row56, and is shown when either is.
        var label2Visible = false
        if (currentZone!!.hasZoneFeature("signal_info")) {
            binding.row41.visibility = View.VISIBLE
            // When the preference has never been stored, the toggle starts checked.
            val prefs = requireContext().getSharedPreferences("signal_info_setting.dat", 0)
            val isDisplayed = prefs.getBoolean("key_signal_info_display", true)
            binding.toggle10.isChecked = isDisplayed
            label2Visible = true
        } else {
            binding.row41.visibility = View.GONE
        }
        if (currentZone!!.hasZoneFeature("volume")) {
            binding.row56.visibility = View.VISIBLE
            // Same default as the signal info toggle: checked until a value is stored.
            val prefs = requireContext().getSharedPreferences("volume_info_setting.dat", 0)
            val isDisplayed = prefs.getBoolean("key_volume_info_display", true)
            binding.toggle13.isChecked = isDisplayed
            refreshSelectState()
            binding.label2.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.row56.visibility = View.GONE
            binding.checkBox1.visibility = View.GONE
            if (!label2Visible) {
                binding.label2.visibility = View.GONE
            } else {
                binding.label2.visibility = View.VISIBLE
                nothingShown = false
            }
        }
        // && binds tighter than ||. The row is hidden when neither cursor nor menu is supported,
        // or when kind is below 2 and the playback state has no items.
        if (!currentZone!!.hasZoneFeature("cursor") && !currentZone!!.hasZoneFeature("menu") || currentZone!!.modelInfo!!.kind < 2 && !currentZone!!.playbackState.hasItems()) {
            binding.row39.visibility = View.GONE
        } else {
            binding.row39.visibility = View.VISIBLE
            nothingShown = false
        }
        // label16 is shown only when no setting row is shown
        if (!currentZone!!.hasDeviceFeature("bluetooth_tx_setting") || currentZone!!.zoneIndex != 0) {
            binding.row23.visibility = View.GONE
            // This is the last check, so nothingShown is final at this point.
            if (nothingShown) {
                binding.label16.visibility = View.VISIBLE
            } else {
                binding.label16.visibility = View.GONE
            }
        } else {
            binding.row23.visibility = View.VISIBLE
            binding.label16.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_SOUND_ITEM_ID = 0
    }
}
