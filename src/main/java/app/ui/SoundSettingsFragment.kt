/*
 * Builds a dialog of sound, information and device settings for one zone of a networked audio
 * device and keeps it in step with that device. onCreateDialog inflates the layout into the
 * SettingsViews binding and routes every tap, checkbox and seek bar to this fragment. onStart then
 * calls refreshSoundSettings to decide which rows exist, onSettingChanged to copy the zone's
 * current state into them, and updateSpeakerAndPresetText for the speaker and preset texts. Device
 * replies come back through onUpdateResult, which dispatches on the command number, while user
 * changes go out through deviceManager requests. lastUpdateTime, activeSeekBarId and the handler
 * together stop incoming state from moving a slider the user is dragging or has just moved.
 */
package app.ui

import alrefen.AlreFenDialogFragment
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.model.ParamRange
import app.model.RoomInfo
import app.model.ZoneInfo
import app.nowplaying.NowPlayingFragment
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.settings.MultiItemClickListener
import app.surround.TaskRunnable
import app.ui.util.UiHelper
import app.util.AppLog
import app.views.ViewFinder
import com.dalratix.av.musiccastcontroller.R
import dsp.params.ProgramNames


// Sound settings screen: works out which sound rows are shown for the current zone and sets
// the ranges of the sliders.
class SoundSettingsFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        const val DEFAULT_SOUND_ITEM_ID = 0
    }

    /**
     * Assigned once in onCreateDialog. Every refresh and update method reads it, so none of them
     * may run before the dialog is created, or the lateinit access throws.
     */
    lateinit var binding: SettingsViews
    /**
     * Main-thread handler that holds at most one pending deferred refresh. Each deferral first
     * removes all its callbacks and then posts actionRunner two seconds out. onDismiss clears it,
     * so nothing queued here runs after the dialog is gone.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable that the deferral branches post on handler. When it fires it goes back through
     * getSettings, so sliders that were held back are set from the zone's state once the quiet
     * period ends.
     */
    val actionRunner = TaskRunnable(4, this)
    /**
     * Wall-clock millis of the last slider value the user sent, stamped at the end of
     * onProgressChanged. While 2000 ms or less have passed, incoming state does not move any
     * slider and a deferred refresh is posted instead. Example: a send at t=10000 and an update at
     * t=11500 differ by 1500, so the update is deferred. The starting value 0 lets the first
     * update through.
     */
    @JvmField var lastUpdateTime: Long = 0
    /**
     * View id of the seek bar under the user's finger, set in onStartTrackingTouch and reset to -1
     * in onStopTrackingTouch. State updates skip the bar with this id, so a drag in progress is
     * never overwritten.
     */
    @JvmField var activeSeekBarId: Int = 0
    /**
     * Non-null only while the subwoofer row controls a separate linked device found by IP.
     * seekBar6 then reads and writes that device's volume instead of this zone's subwoofer_volume.
     * refreshSoundSettings sets or clears it, and refreshZoneSettings, updateSeekBarProgress,
     * onSettingChanged and onProgressChanged all branch on it.
     */
    var deviceState: RoomInfo? = null
    /**
     * The plain sound program list used for devices that are not receivers. onSettingChanged moves
     * its check mark and dismisses it when sound programs become blocked, and onClick ignores taps
     * while it is shown.
     */
    var soundProgramDialog: AlertDialogFragment? = null
    /**
     * Set by a tap on the sound program row just before command 8199 is sent. showSoundProgram
     * opens a dialog only while this is set and clears it first, so an 8199 reply that no tap
     * asked for opens nothing.
     */
    var soundProgramPending: Boolean = false
    /**
     * Sleep timer dialog from showSleepTimer. onSettingChanged keeps its check mark on the
     * device's current sleep minutes.
     */
    var sleepTimerDialog: AlertDialogFragment? = null
    /**
     * Holds the Speaker A/B choice dialog from showSpeakerAb. updateSpeakerAndPresetText moves its
     * check mark, and onClick ignores taps while it is shown.
     */
    var equalizerDialog: AlertDialogFragment? = null
    /**
     * Tone control mode dialog from showToneControl. onSettingChanged re-checks the current mode
     * while it is open.
     */
    var toneControlDialog: AlertDialogFragment? = null
    /**
     * Holds the video preset dialog from showVideoAdjustDialog. updateSpeakerAndPresetText checks
     * item videoPreset - 1 while it is open.
     */
    var pendingDialog: AlertDialogFragment? = null
    /**
     * Holds the equalizer mode dialog from showEqualizer. onSettingChanged re-checks the current
     * mode while it is open.
     */
    var equalizerDialog2: AlertDialogFragment? = null
    /**
     * Auro-3D settings dialog. onSettingChanged refreshes it in place, or dismisses it when the
     * decoder or the sound program state no longer allows it.
     */
    var auro3dDialog: AlertDialogFragment? = null
    /**
     * Holds the YPAO volume warning dialog from showYpaoVolumeDialog. onClick ignores taps while
     * it is shown.
     */
    var soundItem8: AlertDialogFragment? = null
    /**
     * Null until onCreateDialog creates it.
     */
    var analytics: AnalyticsHelper? = null

    /** The names the deferred refresh (TaskRunnable kind 4) uses. */
    val deviceId: String?
        get() = controlUrl
    val zone: Int
        get() = zoneNumber

    /** Re-applies the device's sound settings once a deferred update is due. */
    fun getSettings(zone: Int, deviceId: String) = onSettingChanged(zone, deviceId)

    /**
     * Decides row visibility from the zone's features and sets slider maximums. It sets no slider
     * positions except for a linked subwoofer; onSettingChanged does that afterwards. A seek bar
     * runs from 0 to max - min, so the device value is progress + min. Example: a balance range of
     * -10..10 gives max 20, and device value -10 sits at progress 0.
     */
    fun refreshSoundSettings() {
        // For a zone in a distribution group, the title is the sound setting text followed by the
        // zone's display name in parentheses. Otherwise it is the plain text.
        if (currentZone!!.isDistributionServer() || currentZone!!.isDistributionClient()) {
            binding.title1.text = getString(R.string.text_sound_setting) + " (" + currentZone!!.getDisplayName(false) + ")"
        } else {
            binding.title1.setText(R.string.text_sound_setting)
        }

        // Becomes true once any row of the first group is shown. Together with subwooferVisible,
        // it decides whether the heading label4 appears.
        var visible = false

        // surround_ai
        if (currentZone!!.hasZoneFeature("surround_ai")) {
            binding.row50.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row50.visibility = View.GONE
        }
        // Each zone feature below toggles exactly one row and sets visible when present, so any
        // one of them is enough to show the group heading.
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
            binding.row36.visibility = View.VISIBLE
            visible = true
        } else {
            binding.row36.visibility = View.GONE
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
            // getPreset is asserted non-null, so a zone that lists the balance feature must also
            // supply its range. The bar spans max - min; for example, -6..6 gives 12 steps.
            val p = currentZone!!.getPreset("balance")
            binding.seekBar1.max = p!!.max - p.min
        } else {
            binding.row21.visibility = View.GONE
        }

        // Set when either this zone's own subwoofer control or a linked subwoofer device is shown.
        var subwooferVisible = false
        if (currentZone!!.hasZoneFeature("subwoofer_volume")) {
            binding.row46.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("subwoofer_volume")
            binding.seekBar6.max = p!!.max - p.min
            // Clearing deviceState here means seekBar6 talks to this zone. onSettingChanged
            // positions seekBar6 from subwoofer_volume only while deviceState is null.
            deviceState = null
            subwooferVisible = true
        } else {
            // Volume of the linked subwoofer device, if there is one
            if (currentZone!!.isMasterRole() && currentZone!!.isWorkingEntry("slave_subwoofer") && deviceManager!!.findClientByIp(currentZone!!.getOptionValue("slave_subwoofer")!!) != null) {
                val client = deviceManager!!.findClientByIp(currentZone!!.getOptionValue("slave_subwoofer")!!)
                // Remembering the client makes onProgressChanged send seekBar6 changes to it
                // through setVolumeForDevice, and lets updateSeekBarProgress follow that device's
                // replies.
                deviceState = client
                if (client!!.hasZoneFeature("volume")) {
                    binding.row46.visibility = View.VISIBLE
                    // The range comes from the linked device's first zone, not from this zone. The
                    // bar's position is set right away from that device's syncSource.bandwidth,
                    // because onSettingChanged skips seekBar6 while deviceState is set.
                    val p = (deviceState!!.features!!.zones[0] as ZoneInfo).ranges["volume"] as ParamRange?
                    binding.seekBar6.max = p!!.max - p.min
                    binding.seekBar6.progress = deviceState!!.syncSource!!.bandwidth
                    subwooferVisible = true
                }
            }
            // Reached both when there is no linked subwoofer and when the linked device has no
            // volume feature. The row is hidden and deviceState cleared, so seekBar6 goes back to
            // this zone's path.
            if (!subwooferVisible) {
                binding.row46.visibility = View.GONE
                deviceState = null
            }
        }

        // Tracks whether no setting row is shown at all
        var nothingShown: Boolean
        // label4 follows whether any row of the first group, the subwoofer row included, is shown.
        // nothingShown starts as the opposite, and each later group can only clear it.
        if (visible || subwooferVisible) {
            binding.label4.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.label4.visibility = View.GONE
            nothingShown = true
        }

        // Tone control shows two rows whose bars share one range. The mode row appears only when
        // hasMultipleOptions holds, which is the same test showToneControl and onSettingChanged
        // use before reading toneControlModeList.
        if (currentZone!!.hasZoneFeature("tone_control")) {
            binding.row60.visibility = View.VISIBLE
            binding.row51.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("tone_control")
            val range = p!!.max - p.min
            binding.seekBar7.max = range
            binding.seekBar2.max = range
            // Example: a tone range of -6..6 gives both bars max 12.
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
        // Equalizer shows three bars (seekBar3, seekBar5, seekBar4) on one shared range. The mode
        // row depends on hasMultipleProgramOptions, the same test showEqualizer uses for its mode
        // list.
        if (currentZone!!.hasZoneFeature("equalizer")) {
            binding.row59.visibility = View.VISIBLE
            binding.row31.visibility = View.VISIBLE
            val p = currentZone!!.getPreset("equalizer")
            val range = p!!.max - p.min
            binding.seekBar3.max = range
            binding.seekBar5.max = range
            binding.seekBar4.max = range
            if (currentZone!!.hasMultipleProgramOptions()) {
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
        // The speaker A/B heading and row need both speaker features and zone index 0. If any one
        // of these fails, both are hidden.
        if (!currentZone!!.hasDeviceFeature("speaker_a") || !currentZone!!.hasDeviceFeature("speaker_b") || currentZone!!.zoneIndex != 0) {
            binding.label5.visibility = View.GONE
            binding.row45.visibility = View.GONE
        } else {
            binding.label5.visibility = View.VISIBLE
            binding.row45.visibility = View.VISIBLE
            nothingShown = false
        }
        // Shown only for zoneNumber 0 with the ypao_setting feature. This block leaves
        // nothingShown as it was.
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
        // Tracks whether the contents display row or the video preset row is shown, so that label1
        // stays visible even when the party mode row is hidden.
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
        // Party mode on zone index 0 shows label1 by itself. Without it, label1 follows
        // label1Visible.
        if (currentZone!!.hasDeviceFeature("party_mode") && currentZone!!.zoneIndex == 0) {
            binding.row9.visibility = View.VISIBLE
            binding.label1.visibility = View.VISIBLE
            nothingShown = false
        } else {
            binding.row9.visibility = View.GONE
            if (!label1Visible) {
                binding.label1.visibility = View.GONE
            } else {
                binding.label1.visibility = View.VISIBLE
                nothingShown = false
            }
        }
        // Tracks whether the signal info row is shown, so that label2 stays visible even without
        // the volume feature.
        var label2Visible = false
        if (currentZone!!.hasZoneFeature("signal_info")) {
            binding.row41.visibility = View.VISIBLE
            // Reads the locally stored display choice, which defaults to shown; mode 0 is
            // Context.MODE_PRIVATE. onClick and onSettingChanged read and write the same file and
            // key.
            val prefs = requireContext().getSharedPreferences("signal_info_setting.dat", 0)
            val isDisplayed = prefs.getBoolean("key_signal_info_display", true)
            binding.toggle10.isChecked = isDisplayed
            label2Visible = true
        } else {
            binding.row41.visibility = View.GONE
        }
        // The volume-info toggle is set before refreshSelectState runs, because the percent
        // checkbox's enabled state and alpha follow toggle13.
        if (currentZone!!.hasZoneFeature("volume")) {
            binding.row56.visibility = View.VISIBLE
            val prefs = requireContext().getSharedPreferences("volume_info_setting.dat", 0)
            val isDisplayed = prefs.getBoolean("key_volume_info_display", true)
            binding.toggle13.isChecked = isDisplayed
            refreshSelectState()
            binding.label2.visibility = View.VISIBLE
            nothingShown = false
        } else {
            // Without a volume feature, the percent checkbox is hidden along with the row.
            binding.row56.visibility = View.GONE
            binding.checkBox1.visibility = View.GONE
            if (!label2Visible) {
                binding.label2.visibility = View.GONE
            } else {
                binding.label2.visibility = View.VISIBLE
                nothingShown = false
            }
        }
        // && binds tighter than ||. The remote row is hidden when the zone has neither cursor nor
        // menu, or when modelInfo.kind is below 2 and there is no netusb source. Example: kind 1
        // with cursor but no netusb source hides it; kind 2 with menu shows it.
        if (!currentZone!!.hasZoneFeature("cursor") && !currentZone!!.hasZoneFeature("menu") || currentZone!!.modelInfo!!.kind < 2 && !currentZone!!.hasNetusbSource()) {
            binding.row39.visibility = View.GONE
        } else {
            binding.row39.visibility = View.VISIBLE
            nothingShown = false
        }
        // label16 is shown only when no setting row is shown
        if (!currentZone!!.hasDeviceFeature("bluetooth_tx_setting") || currentZone!!.zoneIndex != 0) {
            // label16 is decided here, after every group above has had its chance to clear
            // nothingShown, so this block has to stay last.
            binding.row23.visibility = View.GONE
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

    /**
     * Centers the dialog window with full width and wrap-content height (-1 and -2), then sets the
     * base layout's margins by orientation. mode is compared with 2, which is
     * Configuration.ORIENTATION_LANDSCAPE. Landscape gets small top and bottom margins with wide
     * sides; any other value gets the reverse. A null dialog does nothing.
     */
    fun applyDialogLayout(dialog: Dialog?, mode: Int) {
        if (dialog != null) {
            val window = dialog.window!!
            val params = window.attributes
            params.gravity = Gravity.CENTER
            params.width = -1
            params.height = -2
            window.setAttributes(params)
            val layout =
                fragmentView!!.findViewById<View>(R.id.layout_outputselect_base)
            val margin = layout.layoutParams as MarginLayoutParams
            if (mode == 2) {
                margin.topMargin = resources.getDimension(R.dimen.general_4).toInt()
                margin.bottomMargin =
                    resources.getDimension(R.dimen.general_4).toInt()
                margin.leftMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
                margin.rightMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
            } else {
                margin.topMargin =
                    resources.getDimension(R.dimen.general_40).toInt()
                margin.bottomMargin =
                    resources.getDimension(R.dimen.general_40).toInt()
                margin.leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                margin.rightMargin =
                    resources.getDimension(R.dimen.general_4).toInt()
            }
            // requestLayout makes the changed margins take effect on views that are already laid
            // out, as happens after onConfigurationChanged.
            layout.requestLayout()
        }
    }

    /**
     * Shows the percent-volume checkbox only when shouldShowPercentVolume(false) holds. The
     * checkbox is then dimmed to 0.3 and disabled while the volume-info toggle is off, and its
     * checked state comes from shouldShowPercentVolume(true). Otherwise it is hidden.
     */
    fun refreshSelectState() {
        val room = currentZone
        if (room!!.shouldShowPercentVolume(false)) {
            this.binding.checkBox1.setVisibility(View.VISIBLE)
            this.binding.checkBox1.setAlpha(if (binding.toggle13.isChecked()) 1.0f else 0.3f)
            this.binding.checkBox1.setEnabled(binding.toggle13.isChecked())
            this.binding.checkBox1.setChecked(currentZone!!.shouldShowPercentVolume(true))
            return
        }
        binding.checkBox1.setVisibility(View.GONE)
    }

    /**
     * Replaces any open Auro-3D dialog with a new one. Its body is inflated without a parent and
     * filled by updateAuroViews before display. Each dialog in this class gives
     * CancelClickListener a different number; this one uses 7.
     */
    fun showAuro3dSettings() {
        if (auro3dDialog != null && auro3dDialog!!.isShown()) {
            auro3dDialog!!.dismiss()
        }
        auro3dDialog = AlertDialogFragment(requireContext())
        auro3dDialog!!.setTitle(R.string.text_auro_3d_settings)
        val inflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams") val body =
            inflater.inflate(R.layout.view_auro3d_settings, null as ViewGroup?)
        // updateAuroViews runs before show so the texts and the seek bar are already set on first
        // display. While the dialog is open, onSettingChanged calls it again on the window's decor
        // view.
        updateAuroViews(body)
        auro3dDialog!!.setContentView(body)
        auro3dDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(7))
        auro3dDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Lists the zone's equalizer modes. Each key is shown as the auto or bypass text, and any
     * other key as manual. keys holds these display texts, while labels keeps the raw mode keys
     * handed to ValueSelectListener with kind 1; showToneControl uses kind 0.
     */
    fun showEqualizer() {
        if (equalizerDialog2 != null && equalizerDialog2!!.isShown()) {
            equalizerDialog2!!.dismiss()
        }
        // The room is looked up again from clientManager by zone number and control URL rather
        // than taken from currentZone. Nothing is shown if no room is found.
        val room = deviceManager!!.clientManager
            .getRoomByKey(zoneNumber, controlUrl)
        if (room != null) {
            equalizerDialog2 = AlertDialogFragment(requireContext())
            equalizerDialog2!!.setTitle(R.string.text_equalizer)
            val keys = ArrayList<String>()
            val labels = ArrayList<String>()
            // modeList is taken only when hasMultipleProgramOptions holds, and the loop below
            // asserts it non-null.
            val modeList = if (room.hasMultipleProgramOptions()) room.features!!.zones[room.zoneIndex]!!.equalizerModeList else null
            for (key in modeList!!) {
                keys.add(getString(if (key == "auto") R.string.text_auto else if (key == "bypass") R.string.text_tc_eq_bypass else R.string.text_tc_eq_manual))
                labels.add(key)
            }
            // Finds the position of the current mode (syncSource.summary) in labels. If it is
            // absent, the else branch resets selected to 0. Example: labels [auto, manual] with
            // summary manual give 1; summary bypass gives 0.
            var selected = 0
            val it2 = labels.iterator()
            while (true) {
                if (it2.hasNext()) {
                    if (it2.next() == room.syncSource!!.summary) {
                        break
                    }
                    selected++
                } else {
                    selected = 0
                    break
                }
            }
            equalizerDialog2!!.setSingleChoiceItems(keys, selected, ValueSelectListener(labels, this, 1))
            equalizerDialog2!!.setNegativeButton(R.string.text_close, CancelClickListener(4))
            equalizerDialog2!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Offers Off and four fixed durations. The initial choice maps the device's sleep minutes
     * (syncSource.sequence) 30, 60, 90 and 120 to entries 1 to 4; any other value, 0 included,
     * maps to Off.
     */
    fun showSleepTimer() {
        if (sleepTimerDialog != null && sleepTimerDialog!!.isShown()) {
            sleepTimerDialog!!.dismiss()
        }
        val room = deviceManager!!.clientManager
            .getRoomByKey(zoneNumber, controlUrl)
        if (room != null) {
            sleepTimerDialog = AlertDialogFragment(requireContext())
            sleepTimerDialog!!.setTitle(R.string.text_sleep)
            sleepTimerDialog!!.setMessage(R.string.text_settings_desc_sleep_timer)
            val entries = ArrayList<String>()
            entries.add(getString(R.string.text_off))
            // Each entry is a number followed by the localized minute suffix. onSettingChanged
            // formats label17 the same way.
            entries.add("30" + getString(R.string.text_min))
            entries.add("60" + getString(R.string.text_min))
            entries.add("90" + getString(R.string.text_min))
            entries.add("120" + getString(R.string.text_min))
            val index = when (room.syncSource!!.sequence) {
                30 -> 1
                60 -> 2
                90 -> 3
                120 -> 4
                else -> 0
            }
            // MultiItemClickListener gets the room and kind 10. showSoundProgram passes the
            // fragment, kind 11 and the settings instead.
            sleepTimerDialog!!.setSingleChoiceItems(entries, index, MultiItemClickListener(room, 10, this))
            sleepTimerDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(3))
            sleepTimerDialog!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Runs when the 8199 reply arrives and proceeds only if a tap set soundProgramPending.
     * Receivers get SoundProgramSelectDialog under the tag that onSettingChanged and onClick look
     * up; other devices get a single-choice list.
     */
    fun showSoundProgram() {
        if (soundProgramPending) {
            soundProgramPending = false
            if (soundProgramDialog != null && soundProgramDialog!!.isShown()) {
                soundProgramDialog!!.dismiss()
            }
            val room = deviceManager!!.clientManager
                .getRoomByKey(zoneNumber, controlUrl)
            if (room != null) {
                // Devices with their own program screen get it instead of the plain list.
                if (room.device!!.isReceiver()) {
                    val fragment = SoundProgramSelectDialog()
                    val args = Bundle()
                    // Control URL and zone number go in under key_control_url and key_zone_num,
                    // the same keys onClick uses for the Bluetooth, remote, YPAO and program-edit
                    // dialogs.
                    args.putString("key_control_url", room.device!!.getControlUrl())
                    args.putInt("key_zone_num", zoneNumber)
                    fragment.arguments = args
                    fragment.show(parentFragmentManager, "SoundProgramSelectFragment")
                    return
                }
                soundProgramDialog = AlertDialogFragment(requireContext())
                soundProgramDialog!!.setTitle(R.string.text_sound_program)
                soundProgramDialog!!.setMessage(R.string.text_settings_desc_sound_program)
                val settings = room.roomSettings
                val entries = ArrayList<String>()
                var index: Int
                // Without roomSettings, the list is every key of DeviceState.dspNames, labelled
                // with its mapped name or else the key itself, and an empty entry for a null key.
                // The current program (syncSource.region2) picks the checked index, or 0 if it is
                // absent. onSettingChanged walks the same key order to move the check mark.
                if (settings == null) {
                    var index2 = 0
                    for (key in (DeviceState.dspNames.keys as Set<String?>).toTypedArray()) {
                        entries.add(
                            if (key != null) DeviceState.dspNames[key] as String? ?: key else "")
                        if (key == room.syncSource!!.region2) {
                            index2 = entries.size - 1
                        }
                    }
                    index = index2
                } else {
                    // With roomSettings, entries follow settings.programs translated through
                    // translateLabel, and the current program picks the index, or 0 if it is
                    // absent.
                    index = 0
                    for (setting in settings.programs) {
                        entries.add(room.translateLabel(setting)!!)
                        if (setting == room.syncSource!!.region2) {
                            index = entries.size - 1
                        }
                    }
                }
                soundProgramDialog!!.setSingleChoiceItems(entries, index, MultiItemClickListener(this, 11, settings))
                soundProgramDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(8))
                soundProgramDialog!!.keyListener = VolumeKeyListener(this, 1)
                soundProgramDialog!!.show(parentFragmentManager, "")
            }
        }
    }

    /**
     * Maps the zone's speaker A and B flags onto four entries: A only is 0, B only 1, both 2,
     * neither 3. With no zoneNames the index stays 0. SpeakerSettings handles the choice with kind
     * 1; showVideoAdjustDialog uses kind 0.
     */
    fun showSpeakerAb() {
        if (equalizerDialog != null && equalizerDialog!!.isShown()) {
            equalizerDialog!!.dismiss()
        }
        val room = deviceManager!!.clientManager
            .getRoomByKey(zoneNumber, controlUrl)
        if (room != null) {
            equalizerDialog = AlertDialogFragment(requireContext())
            equalizerDialog!!.setTitle(R.string.text_speaker_ab)
            equalizerDialog!!.setMessage(R.string.text_settings_desc_speaker_ab)
            val entries = ArrayList<String>()
            entries.add(getString(R.string.text_ypao_a))
            entries.add(getString(R.string.text_ypao_b))
            entries.add(getString(R.string.text_ypao_a_plus_b))
            entries.add(getString(R.string.text_off))
            var index = 0
            val ab = room.zoneNames
            if (ab != null) {
                val a = ab.speakerA
                val b = ab.speakerB
                index = if (a && b) {
                    2
                } else if (a) {
                    0
                } else {
                    if (b) 1 else 3
                }
            }
            equalizerDialog!!.setSingleChoiceItems(entries, index, SpeakerSettings(this, 1))
            equalizerDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(5))
            equalizerDialog!!.show(parentFragmentManager, "")
        }
    }

    /**
     * Lists the zone's tone control modes like showEqualizer, but reads toneControlModeList, which
     * is taken only when hasMultipleOptions holds.
     */
    fun showToneControl() {
        if (toneControlDialog != null && toneControlDialog!!.isShown()) {
            toneControlDialog!!.dismiss()
        }
        val room = deviceManager!!.clientManager
            .getRoomByKey(zoneNumber, controlUrl)
        if (room != null) {
            toneControlDialog = AlertDialogFragment(requireContext())
            toneControlDialog!!.setTitle(R.string.text_tone_control)
            val keys = ArrayList<String>()
            val labels = ArrayList<String>()
            val modeList = if (room.hasMultipleOptions()) room.features!!.zones[room.zoneIndex]!!.toneControlModeList else null
            for (key in modeList!!) {
                keys.add(getString(if (key == "auto") R.string.text_auto else if (key == "bypass") R.string.text_tc_eq_bypass else R.string.text_tc_eq_manual))
                labels.add(key)
            }
            // Same search as in showEqualizer, but against syncSource.title. A title not in the
            // list checks the first entry.
            var selected = 0
            var it = labels.iterator()
            while (true) {
                if (it.hasNext()) {
                    if (it.next() == room.syncSource!!.title) {
                        break
                    }
                    selected++
                } else {
                    selected = 0
                    break
                }
            }
            toneControlDialog!!.setSingleChoiceItems(keys, selected, ValueSelectListener(labels, this, 0))
            toneControlDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(1))
            toneControlDialog!!.show(parentFragmentManager, "")
        }
    }


    /**
     * Lists "Preset 1" up to videoPresetNum and checks entry videoPreset - 1, since presets are
     * numbered from 1 and list positions from 0. Example: videoPresetNum 3 with videoPreset 2
     * gives three entries with the second one checked.
     */
    fun showVideoAdjustDialog() {
        if (pendingDialog?.shown == true) {
            pendingDialog!!.dismiss()
        }

        val state = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        state?.let {
            val dialog = AlertDialogFragment(requireContext())
            pendingDialog = dialog

            dialog.setTitle(R.string.text_settings_video_adjustment)
            dialog.setMessage(R.string.text_settings_desc_video_adjustment)

            val entries = ArrayList<String>()
            // A videoPresetNum of 0 leaves the list empty.
            val presetCount = it.features!!.videoPresetNum
            var p = 1
            while (p <= presetCount) {
                entries.add(getString(R.string.text_preset) + " " + p)
                p++
            }

            val selection = it.zoneNames!!.videoPreset - 1
            dialog.setSingleChoiceItems(entries, selection, SpeakerSettings(this, 0))
            dialog.setNegativeButton(R.string.text_close, CancelClickListener(2))
            dialog.show(parentFragmentManager, "")
        }
    }

    /**
     * Opened by the YPAO volume tap when toggle14 is disabled. The positive button hands the room
     * to DialogClickListener2 with kind 28, and the cancel button uses CancelClickListener kind 6.
     */
    fun showYpaoVolumeDialog() {
        val existingDialog = soundItem8

        if (existingDialog?.shown == true) {
            existingDialog.dismiss()
        }

        val currentState = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        currentState?.let {
            val dialog = AlertDialogFragment(requireContext())
            soundItem8 = dialog

            dialog.setTitle(R.string.text_ypao_ypao_volume)
            dialog.setMessage(R.string.text_warning_ypao_disable)
            dialog.setPositiveButton(R.string.text_ypao_speaker_setup, DialogClickListener2(it, 28, this))
            dialog.setNegativeButton(R.string.text_cancel, CancelClickListener(6))
            dialog.show(parentFragmentManager, "")
        }
    }

    /**
     * Fills an Auro-3D settings view from the zone's syncSource. The listening mode (subtitle) and
     * AuroMatic preset (caption) become localized texts, with unknown values shown empty, and
     * their buttons route taps to onClick. A feature the zone lacks hides its control. Nothing
     * happens when the room or its syncSource is missing.
     */
    fun updateAuroViews(view: View) {
        val currentZoneState = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
        val signalInfo = currentZoneState?.syncSource

        if (currentZoneState != null && signalInfo != null) {
            val hasAuro3dListeningMode = currentZoneState.hasZoneFeature("auro_3d_listening_mode")

            if (hasAuro3dListeningMode) {
                val listeningButton = view.findViewById<View>(R.id.btn_listening_mode)
                listeningButton.setOnClickListener(this)

                val param = view.findViewById<TextView>(R.id.text_listening_mode)
                val summary = signalInfo.subtitle
                val modeText = when (summary) {
                    "auro_3d" -> getString(R.string.text_auro_3d_listening_mode_auro_3d)
                    "surround" -> getString(R.string.text_auro_3d_listening_mode_surround)
                    "native" -> getString(R.string.text_auro_3d_listening_mode_native)
                    else -> ""
                }
                param.setText(modeText)
            } else {
                view.findViewById<View>(R.id.btn_listening_mode).visibility = View.GONE
            }

            val hasAuroMaticPreset = currentZoneState.hasZoneFeature("auro_matic_preset")
            if (hasAuroMaticPreset) {
                val presetButton = view.findViewById<View>(R.id.btn_auro_matic_preset)
                presetButton.setOnClickListener(this)

                val param = view.findViewById<TextView>(R.id.text_auro_matic_preset)
                val summary = signalInfo.caption
                val presetText = when (summary) {
                    "large" -> getString(R.string.text_auro_matic_preset_large)
                    "speech" -> getString(R.string.text_auro_matic_preset_speech)
                    "movie" -> getString(R.string.text_auro_matic_preset_movie)
                    "medium" -> getString(R.string.text_auro_matic_preset_medium)
                    "small" -> getString(R.string.text_auro_matic_preset_small)
                    else -> ""
                }
                param.setText(presetText)
            } else {
                view.findViewById<View>(R.id.btn_auro_matic_preset).visibility = View.GONE
            }

            val hasAuroMaticStrength = currentZoneState.hasZoneFeature("auro_matic_strength")
            if (hasAuroMaticStrength) {
                val value = view.findViewById<TextView>(R.id.text_auro_matic_strength_value)
                // The strength text shows syncSource.extra as is, while the bar below shows extra
                // minus the range minimum.
                value.setText(signalInfo.extra.toString())

                val bar = view.findViewById<SeekBar>(R.id.seekBar_auro_matic_strength)
                val range = currentZoneState.getPreset("auro_matic_strength")
                if (range != null) {
                    bar.setMax(range.max - range.min)

                    // Same two-second rule as onSettingChanged: an update arriving soon after a
                    // slider change is deferred to actionRunner instead of moving the bar.
                    // Example: range -2..8 with extra 3 gives max 10 and progress 5.
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        if (activeSeekBarId != bar.id) {
                            bar.setProgress(signalInfo.extra - range.min)
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }

                    // Each refresh of the view attaches a new LevelSeekListener with the bar,
                    // range, value text and this fragment.
                    bar.setOnSeekBarChangeListener(LevelSeekListener(bar, range, value, this))
                }
            } else {
                view.findViewById<View>(R.id.layout_auro_matic_strength).visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the screen when the linked-subwoofer arrangement of a master zone has changed. That
     * means either a slave_subwoofer entry now works but no device is remembered, or a device is
     * remembered but the entry no longer works. refreshSoundSettings then re-decides deviceState
     * and the rows, and state and texts are applied again.
     */
    fun refreshZoneSettings(controlUrl: String?) {
        if (this.controlUrl != controlUrl || !currentZone!!.isMasterRole()) {
            return
        }
        // Go on only when exactly one of "deviceState is set" and "slave_subwoofer entry holds" is true
        if (deviceState == null || currentZone!!.isWorkingEntry("slave_subwoofer")) {
            if (deviceState != null || !currentZone!!.isWorkingEntry("slave_subwoofer")) {
                return
            }
        }
        refreshSoundSettings()
        onSettingChanged(zoneNumber, controlUrl)
        updateSpeakerAndPresetText(controlUrl)
    }

    /**
     * Shows row29 only when the zone is initialized, has sound_program, and the current program
     * resolves to a non-empty category. It is dimmed to 0.3 and made unclickable while surround
     * AI, pure direct, direct or party mode is on, or while zoneNames reports party mode.
     */
    fun updateSoundModeEnabled() {
        val zoneInfo = currentZone!!
        val signalInfo = zoneInfo.syncSource
        val extendedInfo = zoneInfo.zoneNames

        // Example: a program whose category resolves to an empty string hides row29 entirely,
        // whatever the other flags are.
        if (signalInfo == null || extendedInfo == null || !zoneInfo.isInitializedFields() || !zoneInfo.hasZoneFeature("sound_program") || ProgramNames.getCategory(ProgramNames.resolveProgramName(signalInfo.region2)).length <= 0) {
            binding.row29.setVisibility(View.GONE)
            return
        }

        binding.row29.setVisibility(View.VISIBLE)
        val enabled = (!(zoneInfo.hasZoneFeature("surround_ai") && signalInfo.selected) && !(zoneInfo.hasZoneFeature("pure_direct") && signalInfo.muted) && !(zoneInfo.hasZoneFeature("direct") && signalInfo.active) && !(zoneInfo.hasDeviceFeature("party_mode") && signalInfo.shuffled)) && !extendedInfo.partyMode

        binding.row29.setAlpha(if (enabled) 1.0f else 0.3f)
        binding.row29.setClickable(enabled)
    }

    /**
     * For this control URL only, writes the speaker A/B text into label19 and the video preset
     * text into label23. It moves the check mark of whichever of those dialogs is open and ends
     * with updateSoundModeEnabled. Without zoneNames nothing happens.
     */
    fun updateSpeakerAndPresetText(controlUrl: String?) {
        if (this.controlUrl != controlUrl) {
            return
        }

        val zoneInfo = currentZone!!
        val extendedInfo = zoneInfo.zoneNames
        if (extendedInfo != null) {
            val supportsSpeakerA = zoneInfo.hasDeviceFeature("speaker_a")
            if (supportsSpeakerA) {

                if (zoneInfo.hasDeviceFeature("speaker_b")) {
                    val speakerAEnabled = extendedInfo.speakerA
                    val speakerBEnabled = extendedInfo.speakerB
                    val speakerLabel: String
                    // 3 is the Off entry of showSpeakerAb and stays when neither speaker is on.
                    // Example: A on and B off give the A text and item 0.
                    var selectedItem = 3
                    if (speakerAEnabled) {
                        if (speakerBEnabled) {
                            speakerLabel = getString(R.string.text_ypao_a_plus_b)
                            selectedItem = 2
                        } else {
                            speakerLabel = getString(R.string.text_ypao_a)
                            selectedItem = 0
                        }
                    } else if (speakerBEnabled) {
                        speakerLabel = getString(R.string.text_ypao_b)
                        selectedItem = 1
                    } else {
                        speakerLabel = getString(R.string.text_off)
                    }
                    binding.label19.setText(speakerLabel)
                    if (equalizerDialog?.shown == true) {
                        equalizerDialog!!.setCheckedItem(selectedItem)
                    }
                }
            }
            if (zoneInfo.hasDeviceFeature("video_preset")) {
                val presetLabel = getString(R.string.text_preset) + " " + extendedInfo.videoPreset
                binding.label23.setText(presetLabel)
                if (pendingDialog?.shown == true) {
                    // Preset numbers start at 1 and list positions at 0, hence the -1, matching
                    // showVideoAdjustDialog.
                    pendingDialog!!.setCheckedItem(extendedInfo.videoPreset - 1)
                }
            }
            updateSoundModeEnabled()
        }
    }

    /** A device reply (MainActivity's callbacks): [command] 8199 is the program list asked for, 4111 the system states, 45064 the room-correction volume; any other redraws the rows. */
    fun onUpdateResult(zone: Int, command: Int, url: String?) {
        // Replies can arrive after the dialog is detached. getString and parentFragmentManager
        // would throw on a fragment that is not added.
        if (!isAdded || currentZone == null) return
        when (command) {
            8199 -> showSoundProgram()
            4111 -> updateSpeakerAndPresetText(url)
            45064 -> updateVolumeView(url)
            else -> {
                // Order matters. State is applied first; refreshZoneSettings may then rebuild the
                // rows if the linked subwoofer changed; last, the linked device's volume reaches
                // seekBar6 when the reply came from that device.
                onSettingChanged(zone, url)
                refreshZoneSettings(url)
                updateSeekBarProgress(url)
            }
        }
    }

    /**
     * Handles only replies from the linked subwoofer device remembered in deviceState. Its
     * syncSource.bandwidth is written to seekBar6 without any offset, the same way
     * refreshSoundSettings sets it.
     */
    fun updateSeekBarProgress(controlUrl: String?) {
        if (deviceState == null || deviceState!!.device!!.getControlUrl() != controlUrl) {
            return
        }
        val signalInfo = deviceState!!.syncSource
        if (signalInfo != null) {
            binding.seekBar6.setProgress(signalInfo.bandwidth)
        }
    }

    /**
     * Handles a settings update for one zone. It only acts when arg equals controlUrl and what
     * equals zoneNumber, and it returns early when the activity or currentZone is null. Each section below
     * runs only if the zone reports the matching feature.
     */
    fun onSettingChanged(what: Int, arg: String?) {
        activity ?: return
        if (controlUrl == arg && zoneNumber == what) {
            val zone = currentZone ?: return
            // Without a syncSource the method does nothing at all, not even
            // updateSoundModeEnabled.
            if (zone.syncSource !== null) {
                val state = zone.syncSource!!
                // Empty branch: zones without sound_program skip the program label, the program
                // dialogs and the decoder rows, then continue with the toggles below.
                if (!zone.hasZoneFeature("sound_program")) {
                } else {
                    binding.label18.text = zone.translateLabel(state.region2)
                    // Moves the check mark of an open program list to the current program. It
                    // walks the same list showSoundProgram built: dspNames keys without
                    // roomSettings, settings.programs with them. If nothing matches, the mark
                    // stays where it was.
                    if (soundProgramDialog?.shown == true) {
                        val zb = zone.roomSettings
                        if (zb == null) {
                            val keys = (DeviceState.dspNames.keys as Set<String?>).toTypedArray()
                            for (i in keys.indices) {
                                if (keys[i] == state.region2) {
                                    soundProgramDialog?.setCheckedItem(i)
                                }
                            }
                        } else {
                            val progs = zb.programs
                            for (i in progs.indices) {
                                if (progs[i] == state.region2) {
                                    soundProgramDialog?.setCheckedItem(i)
                                }
                            }
                        }
                    }

                    // The receiver-style program dialog, if open, refreshes its own description.
                    val frag = parentFragmentManager.findFragmentByTag("SoundProgramSelectFragment") as SoundProgramSelectDialog?
                    frag?.updateDescription()

                    // The surround decoder rows appear only when the current program is
                    // surr_decoder and the zone has surr_decoder_type. label20 then shows the
                    // decoder name derived from state.code.
                    if (zone.hasZoneFeature("surr_decoder_type") && "surr_decoder" == state.region2) {
                        binding.label20.text = DeviceState.getSoundModeName(state.code)
                        binding.label20.visibility = View.VISIBLE
                        binding.row47.visibility = View.VISIBLE

                        // Auro-3D row19 needs decoder code auro_3d and at least one of the three
                        // Auro features. Otherwise the row is hidden and an open Auro dialog
                        // closes; when the row stays, an open Auro dialog is refreshed in place
                        // through its window's decor view.
                        if ("auro_3d" != state.code || (!zone.hasZoneFeature("auro_3d_listening_mode") && !zone.hasZoneFeature(
                                "auro_matic_preset"
                            ) && !zone.hasZoneFeature("auro_matic_strength"))
                        ) {
                            binding.row19.visibility = View.GONE
                            auro3dDialog?.let {
                                if (it.shown) {
                                    it.dismiss()
                                }
                            }
                        } else {
                            binding.row19.visibility = View.VISIBLE
                            auro3dDialog?.let {
                                if (it.shown) {
                                    val win =it.getWindow()?.decorView
                                    if(win!=null){
                                        updateAuroViews(it.getWindow()!!.decorView)
                                    }
                                }
                            }
                        }
                    } else {
                        binding.label20.visibility = View.GONE
                        binding.row47.visibility = View.GONE
                        binding.row19.visibility = View.GONE
                        auro3dDialog?.let {
                            if (it.shown) {
                                it.dismiss()
                            }
                        }
                    }
                }

                // Runs for every zone with a syncSource, after the decoder rows, so row29 always
                // reflects the current program.
                updateSoundModeEnabled()

                // Each toggle is written only when it differs from the state. The mapping is:
                // surround_3d uses enabled, contents_display linked, pure_direct muted, direct
                // active, enhancer locked.
                if (zone.hasZoneFeature("surround_3d") && binding.toggle11.isChecked != state.enabled) {
                    binding.toggle11.isChecked = state.enabled
                }

                if (zone.hasZoneFeature("contents_display") && binding.toggle9.isChecked != state.linked) {
                    binding.toggle9.isChecked = state.linked
                }

                if (zone.hasZoneFeature("pure_direct") && binding.toggle8.isChecked != state.muted) {
                    binding.toggle8.isChecked = state.muted
                }

                if (zone.hasZoneFeature("direct") && binding.toggle4.isChecked != state.active) {
                    binding.toggle4.isChecked = state.active
                }

                if (zone.hasZoneFeature("enhancer") && binding.toggle5.isChecked != state.locked) {
                    binding.toggle5.isChecked = state.locked
                }

                if (zone.hasZoneFeature("tone_control")) {
                    // Seek bars are refreshed only when the last update is older than two seconds
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        // The bars hold the device value minus the range minimum, and a bar the
                        // user is dragging is skipped. Example: range -6..6 with treble depth 2
                        // gives seekBar7 progress 8; bass comes from state.rate on seekBar2.
                        val preset = zone.getPreset("tone_control")!!
                        if (activeSeekBarId != binding.seekBar7.id) {
                            val toneControl = state
                            binding.seekBar7.progress = toneControl.depth - preset.min
                        }
                        if (activeSeekBarId != binding.seekBar2.id) {
                            val toneControl = state
                            binding.seekBar2.progress = toneControl.rate - preset.min
                        }
                    } else {
                        // Too soon after a user change: instead of moving the bars, any pending
                        // refresh is removed and a new one posted two seconds out, so a burst of
                        // updates leaves a single refresh. The equalizer, balance and subwoofer
                        // blocks below defer the same way.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                    // In auto or bypass mode, the bass and treble rows are dimmed and both bars
                    // disabled. Any other mode value counts as manual. enEq drives seekBar7 and
                    // enMen seekBar2, and both are true only in the manual case.
                    if (zone.hasMultipleOptions()) {
                        var enEq = false
                        var enMen = false
                        val tch = state.title
                        if ("auto" == tch) {
                            binding.label21.setText(R.string.text_tc_eq_auto)
                            binding.row54.alpha = 0.3F
                            binding.row52.alpha = 0.3F
                            binding.seekBar7.isEnabled = enEq
                        } else if ("bypass" == tch) {
                            binding.label21.setText(R.string.text_tc_eq_bypass)
                            binding.row54.alpha = 0.3F
                            binding.row52.alpha = 0.3F
                            binding.seekBar7.isEnabled = enEq
                        } else {
                            enEq = true
                            enMen = true
                            binding.label21.setText(R.string.text_tc_eq_manual)
                            binding.row54.alpha = 1F
                            binding.row52.alpha = 1F
                            binding.seekBar7.isEnabled = enEq
                        }
                        binding.seekBar2.isEnabled = enMen
                        // While the tone control dialog is open, its check mark follows
                        // state.title using the same search as showToneControl, falling back to 0.
                        if (toneControlDialog?.shown == true) {
                            val cm = ArrayList<String>()
                            val progs = if (zone.hasMultipleOptions()) {
                                zone.features!!.zones[zone.zoneIndex].toneControlModeList
                            } else {
                                null
                            }
                            for (i in progs!!) {
                                cm.add(i)
                            }
                            var ic = 0
                            val cn = cm.size
                            while (true) {
                                if (ic < cn) {
                                    if (cm[ic] != state.title) {
                                        ic += 1
                                    } else {
                                        break
                                    }
                                } else {
                                    ic = 0
                                    break
                                }
                            }
                            toneControlDialog?.setCheckedItem(ic)
                        }
                    }
                }

                // Same rule and offset for the three equalizer bars: seekBar3 (high) from
                // state.left, seekBar5 (mid) from state.height, and seekBar4 (low) from
                // state.width.
                if (zone.hasZoneFeature("equalizer")) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("equalizer")
                        if (activeSeekBarId != binding.seekBar3.id) {
                            val rc = state
                            val closeQ = preset!!.min
                            binding.seekBar3.progress = rc.left - closeQ
                        }
                        if (activeSeekBarId != binding.seekBar5.id) {
                            val rc2 = state
                            binding.seekBar5.progress = rc2.height - preset!!.min
                        }
                        if (activeSeekBarId != binding.seekBar4.id) {
                            val rc3 = state
                            binding.seekBar4.progress = rc3.width - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                    // auto and bypass dim the three band rows and disable all three bars. seekBar4
                    // is set after the branches with the same test.
                    if (zone.hasMultipleProgramOptions()) {
                        val enEq = state.summary
                        if ("auto" == enEq) {
                            binding.label12.setText(R.string.text_tc_eq_auto)
                            binding.row32.alpha = 0.3F
                            binding.row34.alpha = 0.3F
                            binding.row33.alpha = 0.3F
                            binding.seekBar3.isEnabled = false
                            binding.seekBar5.isEnabled = false
                        } else if ("bypass" == enEq) {
                            binding.label12.setText(R.string.text_tc_eq_bypass)
                            binding.row32.alpha = 0.3F
                            binding.row34.alpha = 0.3F
                            binding.row33.alpha = 0.3F
                            binding.seekBar3.isEnabled = false
                            binding.seekBar5.isEnabled = false
                        } else {
                            binding.label12.setText(R.string.text_tc_eq_manual)
                            binding.row32.alpha = 1F
                            binding.row34.alpha = 1F
                            binding.row33.alpha = 1F
                            binding.seekBar3.isEnabled = true
                            binding.seekBar5.isEnabled = true
                        }
                        binding.seekBar4.isEnabled = !("auto" == enEq || "bypass" == enEq)
                        // The open equalizer mode dialog follows state.summary, or the first entry
                        // if the summary is not found.
                        if (equalizerDialog2?.shown == true) {
                            val cm = ArrayList<String>()
                            val progs = if (zone.hasMultipleProgramOptions()) {
                                zone.features!!.zones[zone.zoneIndex].equalizerModeList
                            } else {
                                null
                            }
                            for (i in progs!!) {
                                cm.add(i)
                            }
                            var id = 0
                            val ie = cm.size
                            while (true) {
                                if (id < ie) {
                                    if (cm[id] != state.summary) {
                                        id += 1
                                    } else {
                                        break
                                    }
                                } else {
                                    id = 0
                                    break
                                }
                            }
                            equalizerDialog2?.setCheckedItem(id)
                        }
                    }
                }
                // The balance bar comes from state.right minus the range minimum; example: -10..10
                // with right 0 gives progress 10.
                if (zone.hasZoneFeature("balance")) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("balance")
                        if (activeSeekBarId != binding.seekBar1.id) {
                            val rc4 = state
                            binding.seekBar1.progress = rc4.right - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                }
                // Applies only while seekBar6 controls this zone. With a linked subwoofer in
                // deviceState, updateSeekBarProgress sets the bar instead.
                if (zone.hasZoneFeature("subwoofer_volume") && deviceState == null) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("subwoofer_volume")
                        if (activeSeekBarId != binding.seekBar6.id) {
                            val volume2 = state
                            binding.seekBar6.progress = volume2.level - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                }
                // The level is shown as a number, and the step icons are dimmed and made
                // unclickable at the range ends. Example: range -3..3 with top 3 dims icon3 and
                // leaves icon2 usable; top -3 does the reverse.
                if (zone.hasZoneFeature("dialogue_level")) {
                    binding.label9.text = state.top.toString()
                    val preset = zone.getPreset("dialogue_level")
                    val rows = state.top
                    if (rows >= preset!!.max) {
                        binding.icon3.alpha = 0.2F
                        binding.icon3.isClickable = false
                    } else {
                        binding.icon3.alpha = 1F
                        binding.icon3.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon2.alpha = 0.2F
                        binding.icon2.isClickable = false
                    } else {
                        binding.icon2.alpha = 1F
                        binding.icon2.isClickable = true
                    }
                }
                // Same end-of-range handling for DTS dialogue control, on state.bottom with icon7
                // and icon6.
                if (zone.hasZoneFeature("dts_dialogue_control")) {
                    binding.label11.text = state.bottom.toString()
                    val preset = zone.getPreset("dts_dialogue_control")
                    val rows = state.bottom
                    if (rows >= preset!!.max) {
                        binding.icon7.alpha = 0.2F
                        binding.icon7.isClickable = false
                    } else {
                        binding.icon7.alpha = 1F
                        binding.icon7.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon6.alpha = 0.2F
                        binding.icon6.isClickable = false
                    } else {
                        binding.icon6.alpha = 1F
                        binding.icon6.isClickable = true
                    }
                }
                // Same end-of-range handling for dialogue lift, on state.padding with icon5 and
                // icon4.
                if (zone.hasZoneFeature("dialogue_lift")) {
                    binding.label10.text = state.padding.toString()
                    val preset = zone.getPreset("dialogue_lift")
                    val rows = state.padding
                    if (rows >= preset!!.max) {
                        binding.icon5.alpha = 0.2F
                        binding.icon5.isClickable = false
                    } else {
                        binding.icon5.alpha = 1F
                        binding.icon5.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon4.alpha = 0.2F
                        binding.icon4.isClickable = false
                    } else {
                        binding.icon4.alpha = 1F
                        binding.icon4.isClickable = true
                    }
                }
                // clear_voice follows state.visible and bass_extension follows state.ready, each
                // written only when it differs.
                if (zone.hasZoneFeature("clear_voice") && binding.toggle3.isChecked != state.visible) {
                    binding.toggle3.isChecked = state.visible
                }
                if (zone.hasZoneFeature("bass_extension") && binding.toggle2.isChecked != state.ready) {
                    binding.toggle2.isChecked = state.ready
                }
                // label17 shows the Off text for 0 and otherwise the minutes with the localized
                // suffix. An open sleep dialog checks the entry for 30, 60, 90 or 120, or Off for
                // anything else, as in showSleepTimer.
                if (zone.hasZoneFeature("sleep")) {
                    val m7 = state.sequence
                    if (m7 == 0) {
                        binding.label17.setText(R.string.text_off)
                    } else {
                        binding.label17.text = m7.toString() + getString(R.string.text_min)
                    }
                    if (sleepTimerDialog?.shown == true) {
                        var b11 = 0
                        when (state.sequence) {
                            30 -> { b11 = 1 }
                            60 -> { b11 = 2 }
                            90 -> { b11 = 3 }
                            120 -> { b11 = 4 }
                        }
                        sleepTimerDialog?.setCheckedItem(b11)
                    }
                }
                if (zone.hasDeviceFeature("bluetooth_tx_setting")) {
                    // With the "bluetooth" input, row4 is dimmed and an open BluetoothFragment
                    // is dismissed.
                    if ("bluetooth" == state.tag) {
                        binding.row4.alpha = 0.3F
                        val fr = parentFragmentManager
                            .findFragmentByTag("BluetoothFragment") as BluetoothSettingFragment?
                        fr?.dismiss()
                    } else {
                        binding.row4.alpha = 1F
                    }
                }
                // While state.tag equals the string tested here, the signal-info toggle is forced
                // on and locked, and the stored choice is not touched. For any other tag, the
                // stored choice (default on) is restored and the row accepts taps again.
                if (zone.hasZoneFeature("signal_info")) {
                    if ("qobuz" == state.tag) {
                        binding.toggle10.isChecked = true
                        binding.toggle10.isEnabled = false
                        binding.row13.isClickable = false
                    } else {
                        binding.toggle10.isEnabled = true
                        binding.row13.isClickable = true
                        val ps = requireActivity().getSharedPreferences(
                            "signal_info_setting.dat",
                            Context.MODE_PRIVATE
                        )
                        val bc = ps.getBoolean("key_signal_info_display", true)
                        binding.toggle10.isChecked = bc
                    }
                }
                if (zone.hasZoneFeature("surround_ai") && binding.toggle12.isChecked != state.selected) {
                    binding.toggle12.isChecked = state.selected
                }
                // en2 uses the same four blocking flags as updateSoundModeEnabled. When any of
                // them is on, alpha 0.3 goes on row44, row48 and row20, and clicks are turned off
                // on row43, row47 and row19.
                var en2 = true
                if (zone.hasZoneFeature("sound_program")) {
                    if (zone.hasZoneFeature("surround_ai") && state.selected) {
                        en2 = false
                    }
                    if (zone.hasZoneFeature("pure_direct") && state.muted) {
                        en2 = false
                    }
                    if (zone.hasZoneFeature("direct") && state.active) {
                        en2 = false
                    }
                    if (zone.hasDeviceFeature("party_mode") && state.shuffled) {
                        en2 = false
                    }
                    if (en2) {
                        binding.row44.alpha = 1F
                        binding.row43.isClickable = true
                        binding.row48.alpha = 1F
                        binding.row47.isClickable = true
                        binding.row20.alpha = 1F
                        binding.row19.isClickable = true
                    } else {
                        binding.row44.alpha = 0.3F
                        binding.row43.isClickable = false
                        binding.row48.alpha = 0.3F
                        binding.row47.isClickable = false
                        binding.row20.alpha = 0.3F
                        binding.row19.isClickable = false

                        // While sound programs are disabled, any open program, auro or DSP edit
                        // dialog is dismissed so it is not left usable.
                        if (auro3dDialog?.shown == true) {
                            auro3dDialog?.dismiss()
                        }
                        if (soundProgramDialog?.shown == true) {
                            soundProgramDialog?.dismiss()
                        }
                        val frag = parentFragmentManager.findFragmentByTag("SoundProgramSelectFragment") as SoundProgramSelectDialog?
                        frag?.dismiss()
                        val fleq = parentFragmentManager.findFragmentByTag("AlreFenFragment") as AlreFenDialogFragment?
                        fleq?.dismiss()
                    }
                }

                // extra_bass follows state.loud and adaptive_drc follows state.quiet; party mode
                // follows state.shuffled, on zone index 0 only.
                if (zone.hasZoneFeature("extra_bass") && binding.toggle6.isChecked != state.loud) {
                    binding.toggle6.isChecked = state.loud
                }
                if (zone.hasZoneFeature("adaptive_drc") && binding.toggle1.isChecked != state.quiet) {
                    binding.toggle1.isChecked = state.quiet
                }
                if (zone.hasDeviceFeature("party_mode") && zone.zoneIndex == 0 && binding.toggle7.isChecked != state.shuffled) {
                    binding.toggle7.isChecked = state.shuffled
                }

                // HIDE_VOLUME in the state hides the volume-info row and the percent checkbox even
                // though refreshSoundSettings showed them. Otherwise the row is shown again and
                // the checkbox re-evaluated.
                if (zone.hasZoneFeature("volume")) {
                    if (state.hasFlag(FeatureFlags.HIDE_VOLUME)) {
                        binding.row56.visibility = View.GONE
                        binding.checkBox1.visibility = View.GONE
                    } else {
                        binding.row56.visibility = View.VISIBLE
                        refreshSelectState()
                    }
                }
            }
        }
    }

    // Dims and disables the percent-volume toggle when the device reports YPAO volume as off,
    // and keeps the toggle's checked state in sync with the device.
    fun updateVolumeView(url: String?) {
        // Reply path for command 45064. It ignores other devices and does nothing until tunerInfo
        // exists.
        if (controlUrl != url) return
        currentZone?.let { device ->
            if (device.tunerInfo == null) return
            // The toggle is locked out only when the device has ypao_setting and reports it off. A
            // tap on the row then opens showYpaoVolumeDialog instead of toggling.
            if (device.hasDeviceFeature("ypao_setting")) {
                if (!device.tunerInfo!!.ypaoSetting) {
                    binding.toggle14.isEnabled = false
                    binding.row17.alpha = 0.3f
                } else {
                    binding.toggle14.isEnabled = true
                    binding.row17.alpha = 1.0f
                }
            } else {
                binding.toggle14.isEnabled = true
                binding.row17.alpha = 1.0f
            }

            // Written only when it differs, so the toggle mirrors the device's ypaoVolume.
            if (binding.toggle14.isChecked != device.tunerInfo!!.ypaoVolume) {
                binding.toggle14.isChecked = device.tunerInfo!!.ypaoVolume
            }
        }
    }

    /**
     * Each start re-reads the zone: rows first, then state, then the speaker and preset texts.
     * Video-preset devices send 0x100f, which is 4111, so the reply reaches
     * updateSpeakerAndPresetText through onUpdateResult. ypao_volume devices apply the known state
     * at once and send 0xb008, which is 45064, whose reply runs updateVolumeView. Nothing happens
     * without currentZone.
     */
    override fun onStart() {
        super.onStart()
        currentZone?.let {
            refreshSoundSettings()
            onSettingChanged(zoneNumber, controlUrl)
            updateSpeakerAndPresetText(controlUrl)
            if (it.hasDeviceFeature("video_preset")) {
                deviceManager?.sendCommand(0x100f, zoneNumber, controlUrl)
            }
            if (it.hasDeviceFeature("ypao_volume")) {
                updateVolumeView(controlUrl)
                deviceManager?.sendCommand(0xb008, zoneNumber, controlUrl)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the percent-volume checkbox is handled here; any other id is ignored.
        if (currentZone == null) return
        when (buttonView.id) {
            R.id.checkbox_percent_volume -> {
                // %Vol
                requireContext().getSharedPreferences("volume_info_setting.dat", Context.MODE_PRIVATE)
                    .edit().apply {
                        putBoolean("key_volume_is_percent", isChecked)
                        // commit writes synchronously, so the stored value is already in place
                        // when the now-playing screen is re-bound to its zone and control URL
                        // right after.
                        commit()
                    }

                // 音量調整内容が変更されたので、UI に変更を反映させる
                (parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?)?.let {
                    if (deviceManager!!.currentClient != null) {
                        it.remoteControl!!.bind(it.zoneNum, it.controlUrl)
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Central tap handler. It ignores a tap while any of four AlertDialogs or five tagged dialog
     * fragments is open, then dispatches on the view id, sends the device request, and logs an
     * analytics event with the screen source and model tag. Ids without a branch, the close tap
     * and the program-edit tap return before logging.
     */
    override fun onClick(v: View) {
        try {
            if (soundProgramDialog?.isShown() == true) return
            if (sleepTimerDialog?.isShown() == true) return
            if (equalizerDialog?.isShown() == true) return
            if (soundItem8?.isShown() == true) return
            // These tags must match the ones passed to show() below ("BluetoothFragment",
            // "RemoteControlFragment", "AlreFenFragment", "YpaoSettingFragment"). If one side is
            // renamed, the guard stops working.
            if(parentFragmentManager.findFragmentByTag("BluetoothFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("RemoteControlFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("SoundProgramSelectFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("AlreFenFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("YpaoSettingFragment") != null) return

            val zone = currentZone!!
            val tag = zone.modelInfo!!.tag
            val nowPlayingFragment = parentFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            val slideupIsShown = nowPlayingFragment?.isBottomSheetExpanded == true
            val sourceName = if (slideupIsShown) "now_playing" else "main"

            var analyticsName: String
            // 各種セッティングへの分岐
            when(v.id) {
                // The checkbox's value is stored in onCheckedChanged; this branch only names the
                // analytics event.
                R.id.checkbox_percent_volume -> {
                    analyticsName = "information_display_volume_%"
                }
                R.id.btn_bluetooth_setting -> {
                    // When the current input tag is bluetooth, only a snackbar is shown.
                    // onSettingChanged also dismisses an open Bluetooth dialog when the input
                    // changes to bluetooth.
                    if ("bluetooth" == currentZone!!.syncSource!!.tag) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_bluetooth_tx_error, 0)
                    } else {
                        val dialog = BluetoothSettingFragment()
                        val args = Bundle()
                        args.putString("key_control_url", currentZone!!.device!!.getControlUrl())
                        args.putInt("key_zone_num", zoneNumber)
                        dialog.arguments = args
                        dialog.show(parentFragmentManager, "BluetoothFragment")
                    }
                    analyticsName = "bluetooth_bt_transmission"
                }
                R.id.btn_remote_control -> {
                    val dialog = RemoteControlDialog()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.device!!.getControlUrl())
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "RemoteControlFragment")
                    analyticsName = "misc_remote"
                }
                R.id.btn_volume_info -> {
                    // 情報画面ボリューム欄表示に切り替え
                    val isDisplayVolumeInfo = !binding.toggle13.isChecked
                    binding.toggle13.isChecked = isDisplayVolumeInfo
                    val prefs: SharedPreferences = requireContext().getSharedPreferences("volume_info_setting.dat", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("key_volume_info_display", isDisplayVolumeInfo)
                    // The value is committed before the now-playing update, so that screen reads
                    // the new value.
                    editor.commit()

                    val fragment = parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    if (fragment != null) {
                        if (deviceManager!!.currentClient != null) {
                            fragment.updatePlaybackControls()
                        }
                    }
                    if (binding.toggle13.isChecked) {
                        binding.checkBox1.alpha = 1.0f
                    } else {
                        binding.checkBox1.alpha = 0.3f
                    }
                    binding.checkBox1.isEnabled = binding.toggle13.isChecked
                    analyticsName = "information_display_volume"
                }
                R.id.btn_signal_info -> {
                    // 情報画面信号情報添付
                    val addSignalInfo = !binding.toggle10.isChecked
                    binding.toggle10.isChecked = addSignalInfo
                    // The stored choice is left alone while the input tag is the one
                    // onSettingChanged locks the toggle for, so the user's own choice comes back
                    // afterwards.
                    if ("qobuz" != currentZone!!.syncSource?.tag) {
                        val prefs: SharedPreferences = requireContext().getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = prefs.edit()
                        editor.putBoolean("key_signal_info_display", addSignalInfo)
                        editor.commit()
                    }

                    val fragment = parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    if (fragment != null && deviceManager!!.currentClient?.device?.getControlUrl() == controlUrl) {
                        fragment.updateSignalInfo()
                    }
                    analyticsName = "information_audio_information"
                }
                R.id.btn_party_mode -> {
                    // Pattern used by the switch rows below: flip the switch, update the cached
                    // syncSource field, and send a request only if the cached value differed or
                    // there is no syncSource. Party mode, direct, surround AI and pure direct also
                    // call onSettingChanged at once, because their flags feed en2 and
                    // updateSoundModeEnabled.
                    val isActive = !binding.toggle7.isChecked
                    binding.toggle7.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.shuffled != isActive) {
                        source?.shuffled = isActive
                        deviceManager!!.sendRequest(controlUrl, 4151, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                    }
                    analyticsName = "avr_settings_party_mode"
                }
                R.id.btn_screen_on -> {
                    val isActive = !binding.toggle9.isChecked
                    binding.toggle9.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.linked != isActive) {
                        source?.linked = isActive
                        deviceManager!!.sendRequest(controlUrl, 8208, zoneNumber, isActive)
                    }
                    analyticsName = "avr_settings_main_unit_screen"
                }
                R.id.layout_edit_sound_program -> {
                    val dialog = AlreFenDialogFragment()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.device!!.getControlUrl())
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "AlreFenFragment")
                    // Returns before the analytics log, so this tap is not logged.
                    return
                }
                R.id.layout_sound_program -> {
                    // Only asks for the program list. showSoundProgram opens the dialog when the
                    // 8199 reply arrives, as long as soundProgramPending is still set.
                    soundProgramPending = true
                    deviceManager!!.sendCommand(8199, zoneNumber, controlUrl)
                    analyticsName = "sound_sound_program"
                }
                R.id.btn_auro_matic_preset -> {
                    // The two Auro buttons send "next" rather than a value. The texts in the Auro
                    // dialog change only when onSettingChanged refreshes it from new state.
                    deviceManager!!.sendRequest(controlUrl, 8213, zoneNumber, "next")
                    analyticsName = "auro3d_setup_auro_matic_preset"
                }
                R.id.btn_listening_mode -> {
                    deviceManager!!.sendRequest(controlUrl, 8212, zoneNumber, "next")
                    analyticsName = "auro3d_setup_listening_mode"
                }
                R.id.btn_adaptive_drc -> {
                    val isActive = !binding.toggle1.isChecked
                    binding.toggle1.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.quiet != isActive) {
                        source?.quiet = isActive
                        deviceManager!!.sendRequest(controlUrl, 12307, zoneNumber, isActive)
                    }
                    analyticsName = "sound_adaptive_drc"
                }
                R.id.btn_bass_extension -> {
                    val isActive = !binding.toggle2.isChecked
                    binding.toggle2.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.ready != isActive) {
                        source?.ready = isActive
                        deviceManager!!.sendRequest(controlUrl, 12302, zoneNumber, isActive)
                    }
                    analyticsName = "sound_bass_extension"
                }
                R.id.btn_clear_voice -> {
                    val isActive = !binding.toggle3.isChecked
                    binding.toggle3.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.visible != isActive) {
                        source?.visible = isActive
                        deviceManager!!.sendRequest(controlUrl, 12299, zoneNumber, isActive)
                    }
                    analyticsName = "sound_clear_voice"
                }
                R.id.btn_direct -> {
                    val isActive = !binding.toggle4.isChecked
                    binding.toggle4.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.active != isActive) {
                        source?.active = isActive
                        deviceManager!!.sendRequest(controlUrl, 12300, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                        // ダイレクトON時の通知
                        if (isActive && currentZone!!.roomStatus != null && (currentZone!!.roomStatus!!.partial || currentZone!!.roomStatus!!.strict || currentZone!!.roomStatus!!.loose)) {
                            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_direct_on_notice, 0)
                        }
                    }
                    analyticsName = "sound_direct"
                }
                R.id.btn_enhancer -> {
                    val isActive = !binding.toggle5.isChecked
                    binding.toggle5.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.locked != isActive) {
                        source?.locked = isActive
                        deviceManager!!.sendRequest(controlUrl, 12292, zoneNumber, isActive)
                    }
                    analyticsName = "sound_enhancer"
                }
                R.id.btn_dialogue_level_minus -> {
                    // The plus and minus buttons send the current value plus or minus one, and
                    // only while it stays inside the range. The cached value is not changed, so
                    // label9 moves only when onSettingChanged sees new state. Example: top 2 with
                    // max 3 sends 3; top 3 sends nothing.
                    val current = currentZone!!.syncSource!!.top
                    val preset = currentZone!!.getPreset("dialogue_level")
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12297, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dialogue_level_minus"
                }
                R.id.btn_dialogue_level_plus -> {
                    val current = currentZone!!.syncSource!!.top
                    val preset = currentZone!!.getPreset("dialogue_level")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12297, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dialogue_level_plus"
                }
                R.id.btn_dialogue_lift_minus -> {
                    // Same stepping for dialogue lift on syncSource.padding, bounded by the
                    // dialogue_lift range.
                    val current = currentZone!!.syncSource!!.padding
                    val preset = currentZone!!.getPreset("dialogue_lift")
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12298, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dialogue_lift_minus"
                }
                R.id.btn_dialogue_lift_plus -> {
                    val current = currentZone!!.syncSource!!.padding
                    val preset = currentZone!!.getPreset("dialogue_lift")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12298, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dialogue_lift_plus"
                }
                R.id.btn_dts_dialogue_minus -> {
                    // Same stepping for DTS dialogue control on syncSource.bottom, bounded by the
                    // dts_dialogue_control range.
                    val current = currentZone!!.syncSource!!.bottom
                    val preset = currentZone!!.getPreset("dts_dialogue_control")
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12308, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dts_dialogue_control_minus"
                }
                R.id.btn_dts_dialogue_plus -> {
                    val current = currentZone!!.syncSource!!.bottom
                    val preset = currentZone!!.getPreset("dts_dialogue_control")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12308, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dts_dialogue_control_plus"
                }
                R.id.layout_surr_decoder_type -> {
                    // Sends "toggle" rather than a value. label20 shows the result the next time
                    // onSettingChanged runs.
                    deviceManager!!.sendRequest(controlUrl, 12305, zoneNumber, "toggle")
                    analyticsName = "sound_surround_decoder_type"
                }
                R.id.btn_extra_bass -> {
                    val isActive = !binding.toggle6.isChecked
                    binding.toggle6.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.loud != isActive) {
                        source?.loud = isActive
                        deviceManager!!.sendRequest(controlUrl, 12306, zoneNumber, isActive)
                    }
                    analyticsName = "sound_extra_bass"
                }
                R.id.layout_sleep -> {
                    showSleepTimer()
                    analyticsName = "sleep"
                }
                R.id.layout_equalizer_mode -> {
                    showEqualizer()
                    analyticsName = "equalizer_mode"
                }
                R.id.btn_surround_3d -> {
                    val isActive = !binding.toggle11.isChecked
                    binding.toggle11.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.enabled != isActive) {
                        source?.enabled = isActive
                        deviceManager!!.sendRequest(controlUrl, 12303, zoneNumber, isActive)
                    }
                    analyticsName = "sound_3d_surround"
                }
                R.id.btn_surround_ai -> {
                    val isActive = !binding.toggle12.isChecked
                    binding.toggle12.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.selected != isActive) {
                        source?.selected = isActive
                        deviceManager!!.sendRequest(controlUrl, 12304, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                    }
                    analyticsName = "sound_surround_ai"
                }
                R.id.btn_puredirect -> {
                    val isActive = !binding.toggle8.isChecked
                    binding.toggle8.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.muted != isActive) {
                        source?.muted = isActive
                        deviceManager!!.sendRequest(controlUrl, 12291, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                        // ピュアダイレクトON時の通知
                        if (isActive && currentZone!!.roomStatus != null && (currentZone!!.roomStatus!!.partial || currentZone!!.roomStatus!!.strict || currentZone!!.roomStatus!!.loose)) {
                            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_pure_direct_on_notice, 0)
                        }
                    }
                    analyticsName = "sound_pure_direct"
                }
                R.id.layout_tone_control_mode -> {
                    showToneControl()
                    analyticsName = "tone_control_mode"
                }
                R.id.layout_speaker_ab -> {
                    showSpeakerAb()
                    analyticsName = "speaker_ab"
                }
                R.id.btn_close -> {
                    // 閉じるボタン押下
                    dismiss()
                    return
                }
                R.id.layout_video_adjustment -> {
                    showVideoAdjustDialog()
                    analyticsName = "avr_settings_video_adjustment"
                }
                R.id.layout_auro3d_settings -> {
                    // A second tap while the Auro dialog is open returns without logging.
                    if (auro3dDialog?.isShown() == true) {
                        return
                    }
                    showAuro3dSettings()
                    analyticsName = "sound_auro3d_setup"
                }
                R.id.layout_ypao_setting -> {
                    val dialog = YpaoSettingsDialogFragment()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.device!!.getControlUrl())
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "YpaoSettingFragment")
                    analyticsName = "ypao_speaker_setup"
                }
                R.id.btn_ypao_volume -> {
                    // YPAOボリュームON/OFF切り替え
                    if (binding.toggle14.isEnabled) {
                        val isActive = !binding.toggle14.isChecked
                        binding.toggle14.isChecked = isActive
                        val tunerInfo = currentZone!!.tunerInfo
                        // The cached tunerInfo is updated before sending. Without tunerInfo, the
                        // request is still sent.
                        if (tunerInfo == null || tunerInfo.ypaoVolume != isActive) {
                            currentZone!!.tunerInfo?.ypaoVolume = isActive
                            deviceManager!!.sendRequest(controlUrl, 45066, zoneNumber, isActive)
                        }
                        analyticsName = "sound_ypao_volume"
                    } else {
                        // トグルが無効の場合はダイアログを表示
                        showYpaoVolumeDialog()
                        analyticsName = "sound_ypao_volume"
                    }
                }
                else -> {
                    return
                }
            }
            analytics!!.logSoundSettings(analyticsName, sourceName, tag)
        } catch (ex: Exception) {
            // An exception in any branch ends here, for example from a value asserted non-null
            // above. It is logged and printed, the tap has no further effect, and the analytics
            // log is skipped.
            AppLog.checkMessage("SoundDialogFragment onClick Exception"); ex.printStackTrace() // DEBUG-SJB
        }
    }

    // Inflates the sound settings layout, binds its views in the order SettingsViews takes them,
    // and wires the taps, switches and seek bars to this fragment.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent; the Dialog created below becomes its container.
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_soundsetting, null, false)

        // Looks up a child view the layout must contain, failing the way a generated view binding does
        fun <T : View> requireChild(id: Int): T =
            ViewFinder.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // A layout missing any one of these ids makes requireChild throw here, so the dialog is
        // never created and binding stays unassigned.
        binding = SettingsViews(
            requireChild<LinearLayout>(R.id.btn_adaptive_drc),
            requireChild<LinearLayout>(R.id.layout_outputselect_base),
            requireChild<LinearLayout>(R.id.btn_bass_extension),
            requireChild<LinearLayout>(R.id.btn_bluetooth_setting),
            requireChild<LinearLayout>(R.id.btn_clear_voice),
            requireChild<ImageView>(R.id.btn_close),
            requireChild<ImageView>(R.id.btn_dialogue_level_minus),
            requireChild<ImageView>(R.id.btn_dialogue_level_plus),
            requireChild<ImageView>(R.id.btn_dialogue_lift_minus),
            requireChild<ImageView>(R.id.btn_dialogue_lift_plus),
            requireChild<LinearLayout>(R.id.btn_direct),
            requireChild<ImageView>(R.id.btn_dts_dialogue_minus),
            requireChild<ImageView>(R.id.btn_dts_dialogue_plus),
            requireChild<LinearLayout>(R.id.btn_enhancer),
            requireChild<LinearLayout>(R.id.btn_extra_bass),
            requireChild<LinearLayout>(R.id.btn_party_mode),
            requireChild<LinearLayout>(R.id.btn_puredirect),
            requireChild<LinearLayout>(R.id.btn_remote_control),
            requireChild<LinearLayout>(R.id.btn_screen_on),
            requireChild<LinearLayout>(R.id.btn_signal_info),
            requireChild<LinearLayout>(R.id.btn_surround_3d),
            requireChild<LinearLayout>(R.id.btn_surround_ai),
            requireChild<LinearLayout>(R.id.btn_volume_info),
            requireChild<LinearLayout>(R.id.btn_ypao_volume),
            requireChild<AppCompatCheckBox>(R.id.checkbox_percent_volume),
            requireChild<LinearLayout>(R.id.layout_adaptive_drc),
            requireChild<LinearLayout>(R.id.layout_auro3d_settings),
            requireChild<LinearLayout>(R.id.layout_auro3d_settings_inner),
            requireChild<LinearLayout>(R.id.layout_balance),
            requireChild<LinearLayout>(R.id.layout_bass_extension),
            requireChild<LinearLayout>(R.id.layout_bluetooth),
            requireChild<LinearLayout>(R.id.layout_clear_voice),
            requireChild<LinearLayout>(R.id.layout_dialogue_level),
            requireChild<LinearLayout>(R.id.layout_dialogue_lift),
            requireChild<LinearLayout>(R.id.layout_direct),
            requireChild<LinearLayout>(R.id.layout_dts_dialogue_control),
            requireChild<LinearLayout>(R.id.layout_edit_sound_program),
            requireChild<LinearLayout>(R.id.layout_enhancer),
            requireChild<LinearLayout>(R.id.layout_equalizer),
            requireChild<LinearLayout>(R.id.layout_equalizer_high),
            requireChild<LinearLayout>(R.id.layout_equalizer_low),
            requireChild<LinearLayout>(R.id.layout_equalizer_mid),
            requireChild<LinearLayout>(R.id.layout_equalizer_mode),
            requireChild<LinearLayout>(R.id.layout_extra_bass),
            requireChild<LinearLayout>(R.id.layout_screen_on),
            requireChild<LinearLayout>(R.id.layout_puredirect),
            requireChild<LinearLayout>(R.id.layout_remote_control),
            requireChild<LinearLayout>(R.id.layout_room_correction),
            requireChild<LinearLayout>(R.id.layout_signal_info),
            requireChild<LinearLayout>(R.id.layout_sleep),
            requireChild<LinearLayout>(R.id.layout_sound_program),
            requireChild<LinearLayout>(R.id.layout_sound_program_inner),
            requireChild<LinearLayout>(R.id.layout_speaker_ab),
            requireChild<LinearLayout>(R.id.layout_subwoofer),
            requireChild<LinearLayout>(R.id.layout_surr_decoder_type),
            requireChild<LinearLayout>(R.id.layout_surr_decoder_type_inner),
            requireChild<LinearLayout>(R.id.layout_surround_3d),
            requireChild<LinearLayout>(R.id.layout_surround_ai),
            requireChild<LinearLayout>(R.id.layout_tone_control),
            requireChild<LinearLayout>(R.id.layout_tone_control_bass),
            requireChild<LinearLayout>(R.id.layout_tone_control_mode),
            requireChild<LinearLayout>(R.id.layout_tone_control_treble),
            requireChild<LinearLayout>(R.id.layout_video_adjustment),
            requireChild<LinearLayout>(R.id.layout_volume_info),
            requireChild<LinearLayout>(R.id.layout_ypao_setting),
            requireChild<LinearLayout>(R.id.layout_ypao_volume),
            requireChild<TextView>(R.id.section_avr_settings),
            requireChild<LinearLayout>(R.id.section_equalizer),
            requireChild<TextView>(R.id.section_information),
            requireChild<TextView>(R.id.section_sleep),
            requireChild<TextView>(R.id.section_sound),
            requireChild<TextView>(R.id.section_speaker),
            requireChild<LinearLayout>(R.id.section_tone_control),
            requireChild<TextView>(R.id.section_other),
            requireChild<SeekBar>(R.id.seekBar_balance),
            requireChild<SeekBar>(R.id.seekBar_bass),
            requireChild<SeekBar>(R.id.seekBar_high),
            requireChild<SeekBar>(R.id.seekBar_low),
            requireChild<SeekBar>(R.id.seekBar_mid),
            requireChild<SeekBar>(R.id.seekBar_subwoofer),
            requireChild<SeekBar>(R.id.seekBar_treble),
            requireChild<SwitchCompat>(R.id.switch_adaptive_drc),
            requireChild<SwitchCompat>(R.id.switch_bass_extension),
            requireChild<SwitchCompat>(R.id.switch_clear_voice),
            requireChild<SwitchCompat>(R.id.switch_direct),
            requireChild<SwitchCompat>(R.id.switch_enhancer),
            requireChild<SwitchCompat>(R.id.switch_extra_bass),
            requireChild<SwitchCompat>(R.id.switch_party_mode),
            requireChild<SwitchCompat>(R.id.switch_puredirect),
            requireChild<SwitchCompat>(R.id.switch_screen_on),
            requireChild<SwitchCompat>(R.id.switch_signal_info),
            requireChild<SwitchCompat>(R.id.switch_surround_3d),
            requireChild<SwitchCompat>(R.id.switch_surround_ai),
            requireChild<SwitchCompat>(R.id.switch_volume_info),
            requireChild<SwitchCompat>(R.id.switch_ypao_volume),
            requireChild<TextView>(R.id.text_balance),
            requireChild<TextView>(R.id.text_bass),
            requireChild<TextView>(R.id.text_dialogue_level),
            requireChild<TextView>(R.id.text_dialogue_lift),
            requireChild<TextView>(R.id.text_dts_dialogue),
            requireChild<TextView>(R.id.text_equalizer_mode),
            requireChild<TextView>(R.id.text_high),
            requireChild<TextView>(R.id.text_low),
            requireChild<TextView>(R.id.text_mid),
            requireChild<TextView>(R.id.text_no_settings),
            requireChild<TextView>(R.id.text_sleep),
            requireChild<TextView>(R.id.text_sound_program),
            requireChild<TextView>(R.id.text_speaker_ab),
            requireChild<TextView>(R.id.text_surr_decoder_type),
            requireChild<AppCompatTextView>(R.id.text_title),
            requireChild<TextView>(R.id.text_tone_control_mode),
            requireChild<TextView>(R.id.text_treble),
            requireChild<TextView>(R.id.text_video_adjustment)
        )
        // applyDialogLayout and the update methods find their views through fragmentView.
        fragmentView = view

        // Every tappable icon and row listed here routes to onClick, which dispatches on the view
        // id. Rows not listed get no click listener.
        binding.icon1.setOnClickListener(this)
        binding.icon2.setOnClickListener(this)
        binding.icon3.setOnClickListener(this)
        binding.icon4.setOnClickListener(this)
        binding.icon5.setOnClickListener(this)
        binding.icon6.setOnClickListener(this)
        binding.icon7.setOnClickListener(this)
        binding.row1.setOnClickListener(this)
        binding.row3.setOnClickListener(this)
        binding.row4.setOnClickListener(this)
        binding.row5.setOnClickListener(this)
        binding.row6.setOnClickListener(this)
        binding.row7.setOnClickListener(this)
        binding.row8.setOnClickListener(this)
        binding.row9.setOnClickListener(this)
        binding.row10.setOnClickListener(this)
        binding.row11.setOnClickListener(this)
        binding.row12.setOnClickListener(this)
        binding.row13.setOnClickListener(this)
        binding.row14.setOnClickListener(this)
        binding.row15.setOnClickListener(this)
        binding.row16.setOnClickListener(this)
        binding.row17.setOnClickListener(this)
        binding.row19.setOnClickListener(this)
        binding.row29.setOnClickListener(this)
        binding.row35.setOnClickListener(this)
        binding.row42.setOnClickListener(this)
        binding.row43.setOnClickListener(this)
        binding.row45.setOnClickListener(this)
        binding.row47.setOnClickListener(this)
        binding.row53.setOnClickListener(this)
        binding.row55.setOnClickListener(this)
        binding.row57.setOnClickListener(this)
        // The checkbox gets both listeners: onClick logs the tap, and onCheckedChanged stores the
        // value.
        binding.checkBox1.setOnClickListener(this)
        binding.checkBox1.setOnCheckedChangeListener(this)
        // All seven bars share this fragment as listener, so onProgressChanged and the touch
        // callbacks dispatch on seekBar.id.
        binding.seekBar1.setOnSeekBarChangeListener(this)
        binding.seekBar2.setOnSeekBarChangeListener(this)
        binding.seekBar3.setOnSeekBarChangeListener(this)
        binding.seekBar4.setOnSeekBarChangeListener(this)
        binding.seekBar5.setOnSeekBarChangeListener(this)
        binding.seekBar6.setOnSeekBarChangeListener(this)
        binding.seekBar7.setOnSeekBarChangeListener(this)

        val dialog = Dialog(requireActivity(), R.style.MyDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // A tap outside closes the dialog, and onDismiss then removes any pending deferred
        // refresh.
        dialog.setCanceledOnTouchOutside(true)
        // The margins follow the orientation at creation; later changes come through
        // onConfigurationChanged.
        applyDialogLayout(dialog, resources.configuration.orientation)
        // onClick and onStopTrackingTouch log through analytics.
        analytics = AnalyticsHelper(requireActivity(), 19)
        return dialog
    }

    /**
     * Re-applies the margins on rotation without rebuilding the dialog.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyDialogLayout(dialog, newConfig.orientation)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes the pending deferred refresh so that actionRunner does not run after the dialog
        // is gone.
        this.handler.removeCallbacksAndMessages(null as Any?)
    }

    /**
     * First formats the value label for every progress change, user or programmatic; then, for
     * user changes only, sends the value and stamps lastUpdateTime. The value is progress + range
     * min. Balance shows Right n for positive values, Left n for negative ones and the bare number
     * for 0; other bars show a leading + when positive. seekBar6 has no label branch.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        var str: String
        if (this.currentZone != null) {
            when (seekBar.id) {
                R.id.seekBar_balance -> {
                    val paramName = currentZone!!.getPreset("balance")
                    val newYes = Integer.valueOf(this.binding.seekBar1.progress + paramName!!.min)
                    // Example: a balance range of -10..10 with progress 7 gives -3, shown as Left
                    // 3; progress 13 gives Right 3.
                    str = if (newYes!!.toInt() > 0) {
                        "Right ${newYes}"
                    } else {
                        if (newYes.toInt() != 0) {
                            "Left ${Math.abs(newYes.toInt())}"
                        } else {
                            "${newYes}"
                        }
                    }
                    binding.label7.setText(str)
                }
                R.id.seekBar_bass -> {
                    val paramName2 = currentZone!!.getPreset("tone_control")
                    val newYes2 = Integer.valueOf(this.binding.seekBar2.progress + paramName2!!.min)
                    str = if (newYes2!!.toInt() > 0) {
                        "+${newYes2}"
                    } else {
                        "${newYes2}"
                    }
                    binding.label8.text = str
                }
                R.id.seekBar_high -> {
                    val paramName3 = currentZone!!.getPreset("equalizer")
                    val newYes3 = Integer.valueOf(this.binding.seekBar3.progress + paramName3!!.min)
                    str = if (newYes3!!.toInt() > 0) {
                        "+${newYes3}"
                    } else {
                        "${newYes3}"
                    }
                    binding.label13.text = str
                }
                R.id.seekBar_low -> {
                    val paramName4 = currentZone!!.getPreset("equalizer")
                    val newYes4 = Integer.valueOf(this.binding.seekBar4.progress + paramName4!!.min)
                    str = if (newYes4!!.toInt() > 0) {
                        "+${newYes4}"
                    } else {
                        "${newYes4}"
                    }
                    binding.label14.text = str
                }
                R.id.seekBar_mid -> {
                    val paramName5 = currentZone!!.getPreset("equalizer")
                    val newYes5 = Integer.valueOf(this.binding.seekBar5.progress + paramName5!!.min)
                    str = if (newYes5!!.toInt() > 0) {
                        "+${newYes5}"
                    } else {
                        "${newYes5}"
                    }
                    binding.label15.text = str
                }
                R.id.seekBar_treble -> {
                    val paramName6 = currentZone!!.getPreset("tone_control")
                    val newYes6 = Integer.valueOf(this.binding.seekBar7.progress + paramName6!!.min)
                    str = if (newYes6!!.toInt() > 0) {
                        "+${newYes6}"
                    } else {
                        "${newYes6}"
                    }
                    binding.label22.text = str
                }
            }
            // Programmatic setProgress calls from onSettingChanged arrive with fromUser false, so
            // they update labels without echoing values back to the device.
            if (fromUser) {
                when (seekBar.id) {
                    R.id.seekBar_balance -> {
                        val paramName3 = currentZone!!.getPreset("balance")
                        this.deviceManager!!.sendRequest(
                            this.controlUrl,
                            12296,
                            this.zoneNumber,
                            Integer.valueOf(this.binding.seekBar1.progress + paramName3!!.min).toInt()
                        )
                    }
                    // Bass and treble go through setTone, and the three bands through
                    // setFrequencyLevel with the band name. Balance and the zone's own subwoofer
                    // use sendRequest with their codes.
                    R.id.seekBar_bass -> {
                        var intValue = currentZone!!.getPreset("tone_control")!!
                            .min + this.binding.seekBar2.progress
                        this.deviceManager!!.setTone(
                            this.zoneNumber,
                            intValue,
                            this.controlUrl,
                            "bass"
                        )
                    }
                    R.id.seekBar_high -> {
                        var intValue3 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBar3.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue3,
                            this.controlUrl,
                            "high"
                        )
                    }
                    R.id.seekBar_low -> {
                        var intValue4 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBar4.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue4,
                            this.controlUrl,
                            "low"
                        )
                    }
                    R.id.seekBar_mid -> {
                        var intValue5 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBar5.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue5,
                            this.controlUrl,
                            "mid"
                        )
                    }
                    R.id.seekBar_subwoofer -> {
                        val intValue7: Int
                        var roomInfo: RoomInfo? = this.deviceState
                        // With deviceState set, the subwoofer volume is sent to that device instead
                        if (roomInfo != null) {
                            // The linked device's value uses its own first-zone volume range,
                            // matching how refreshSoundSettings sized the bar, and is sent to zone
                            // 0 of that device by its control URL.
                            val paramName5 =
                                (roomInfo.features!!.zones.get(0) as ZoneInfo).ranges["volume"] as ParamRange?
                            intValue7 =
                                Integer.valueOf(this.binding.seekBar6.progress + paramName5!!.min).toInt()
                            this.deviceManager!!.setVolumeForDevice(
                                0,
                                intValue7,
                                this.deviceState!!.device!!.getControlUrl()
                            )
                            // Returns before lastUpdateTime is stamped, so linked-device volume
                            // changes do not hold back state updates for the other bars.
                            return
                        }
                        // Example: a subwoofer range of -12..12 with progress 15 sends 3.
                        intValue7 = Integer.valueOf(
                            currentZone!!.getPreset("subwoofer_volume")!!
                                .min + this.binding.seekBar6.progress
                        ).toInt()
                        this.deviceManager!!.sendRequest(
                            this.controlUrl,
                            12301,
                            this.zoneNumber,
                            intValue7
                        )
                    }
                    R.id.seekBar_treble -> {
                        var intValue6 = currentZone!!.getPreset("tone_control")!!
                            .min + this.binding.seekBar7.progress
                        this.deviceManager!!.setTone(
                            this.zoneNumber,
                            intValue6,
                            this.controlUrl,
                            "treble"
                        )
                    }
                    else -> {
                        return
                    }
                }
                // Stamped after every user send. onSettingChanged and updateAuroViews compare
                // against it to hold updates back for two seconds.
                this.lastUpdateTime = System.currentTimeMillis()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Marks the dragged bar so that incoming state leaves it alone while the finger is down.
        this.activeSeekBarId = seekBar.id
    }

    /**
     * Clears the drag mark to -1 and logs one analytics event per drag, not one per step. The
     * event uses the screen name stored in the AnalyticsTransitionScreen preferences, which may be
     * null, and the model tag; any other bar id returns without logging.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val str: String
        this.activeSeekBarId = -1
        var tag = this.currentZone!!.modelInfo!!.tag
        var str3 =
            requireActivity().getSharedPreferences("AnalyticsTransitionScreen", 0).getString("AnalyticsTransitionScreen", null)
        when (seekBar.id) {
            R.id.seekBar_balance -> {
                str = "sound_balance"
            }
            R.id.seekBar_bass -> {
                str = "tone_control_bass"
            }
            R.id.seekBar_high -> {
                str = "equalizer_high"
            }
            R.id.seekBar_low -> {
                str = "equalizer_low"
            }
            R.id.seekBar_mid -> {
                str = "equalizer_mid"
            }
            R.id.seekBar_subwoofer -> {
                str = "sound_subwoofer_volume"
            }
            R.id.seekBar_treble -> {
                str = "tone_control_treble"
            }
            else -> {
                return
            }
        }
        this.analytics!!.logSoundSettings(str, str3, tag)
    }

}
