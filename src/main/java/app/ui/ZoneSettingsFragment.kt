/*
 * Edits a custom beam position for one zone in a full-screen dialog. onCreateDialog binds the
 * views, picks metric or imperial steps from the model subtitle and loads a range for each
 * parameter, calling dismiss when the zone lacks support. updateFromDevice rounds the reported
 * values into currentValues and the value texts, then selectItem copies the selected parameter
 * into editedValue and refreshes the label, seekbar and plus/minus buttons. increaseValue,
 * decreaseValue and onProgressChanged change editedValue, and sendValue writes it to the device
 * along with any width or offset it forces. Three lazily built main-looper handlers run
 * PeriodicTask instances for button presses, seekbar drags and the test tone, touchState keeps
 * those paths from clashing with incoming updates, and onDestroyView clears them all.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.util.ArtUtils
import app.base.ManagedFragment
import app.binding.SwitchRowBinding
import app.device.ConnectionUtils
import app.animation3.WidthLayoutListener
import app.model.ParamRange
import app.rooms.VolumeController
import app.ui.util.UiHelper
import app.views.ViewFinder
import java.util.Formatter
import java.util.HashMap
import com.dalratix.av.musiccastcontroller.R

/**
 * Dialog for editing the width, length and offset of a custom beam position. Each edit is sent to
 * the device at once. When ConnectionUtils.isDirectControl is false, presses and seekbar drags go through the
 * touchState and repeat-task path instead.
 */
class ZoneSettingsFragment : ManagedFragment(), View.OnClickListener, View.OnTouchListener,
    CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the test-tone row and its switch; it is set in onCreateDialog, so reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: SwitchRowBinding
    var backButton: View? = null
    var titleView: TextView? = null
    @JvmField var scrollLayout: LinearLayout? = null
    var valueLayout: LinearLayout? = null
    var labelText: TextView? = null
    var valueText: TextView? = null
    var valueSeekBar: SeekBar? = null
    var testToneLayout: LinearLayout? = null
    var testToneText: TextView? = null
    var minusButton: View? = null
    var plusButton: View? = null
    var centerMark: View? = null
    @JvmField var volumeLayout: FrameLayout? = null
    /**
     * Indexed by parameter: 0 width, 1 length, 2 offset, as wired in onCreateDialog. currentValues
     * and ranges use the same order, and their index 3 holds the distance read in
     * updateFromDevice.
     */
    val valueTexts: Array<TextView?> = arrayOfNulls(4)
    val selectTexts: Array<TextView?> = arrayOfNulls(4)
    var volumeController: VolumeController? = null
    var selectImage: ImageView? = null
    /**
     * A layout whose visibility is VISIBLE (0) marks its parameter as available. onCreateDialog
     * sets this from whether a range was found, and selectItem, formatValue and updateFromDevice
     * skip hidden entries.
     */
    val selectLayouts: Array<LinearLayout?> = arrayOfNulls(4)
    @JvmField val pressDelayMs = 500L
    @JvmField val repeatPeriodMs = 1000L
    /**
     * Last values reported by the device, already rounded to their step. They fill the value
     * texts, seed editedValue when a parameter is selected, and let sendValue decide whether width
     * or offset must follow an edit.
     */
    val currentValues = IntArray(4)
    /**
     * Min and max for each parameter, taken from the speaker configuration. The step stored here
     * is not used, because getRange swaps in the unit-dependent step.
     */
    val ranges = arrayOfNulls<ParamRange>(4)
    /**
     * 6 is the idle value: setTestTone only starts a tone while statusCode is 6, and stopTestTone
     * resets it to 6.
     */
    @JvmField var statusCode = 6
    /**
     * Status last shown in testToneText, so setStatus only touches the view when the code changes.
     */
    var displayedStatus = 6
    @JvmField val timeoutMs = 2000L
    private var mainHandler: Handler? = null
    @JvmField var mainTask: PeriodicTask? = null
    /**
     * Bits built from the test-tone flags of the beam windows. The initial -1 forces the first
     * device update to apply the row state, and any value of zero or less makes onClick refuse the
     * test tone.
     */
    @JvmField var lastBeamFlags = -1
    @JvmField var plusPressed = false
    @JvmField var minusPressed = false
    /**
     * Value of the selected parameter while it is being edited, kept on the step grid by
     * setValueInRange. It can differ from currentValues until the device reports back.
     */
    var editedValue = 0
    private var repeatHandler: Handler? = null
    @JvmField var repeatTask: PeriodicTask? = null
    @JvmField val holdDelayMs = 200L
    private var delayHandler: Handler? = null
    @JvmField var delayTask: PeriodicTask? = null
    /**
     * Press and drag state: a seekbar drag start sets 1, an active press or changing drag sets 2,
     * and a release after a change or a limit reached sets 3. updateFromDevice only reselects the
     * item while touchState is 0.
     */
    @JvmField var touchState = 0
    /**
     * Maps a select layout's view id to its parameter index; onClick passes 5 as the fallback and
     * ignores that result.
     */
    val selectKeys = ResourceMapArray(4)
    val valueLabels = ResourceMapArray(5)
    val selectImages = ResourceMapArray(3)
    /**
     * Step size for each parameter index, one table per unit mode; getRange uses imperialRanges
     * when unitMode is 1.
     */
    val metricRanges = ResourceMapArray(7)
    val imperialRanges = ResourceMapArray(6)
    /**
     * Bit for each beam window index 0 to 4 (center, front R, surround R, surround L, front L),
     * OR-ed into lastBeamFlags.
     */
    @JvmField val beamFlagBits = ResourceMapArray(8)
    /**
     * String resource per status code, shown by setStatus.
     */
    val statusLabels = ResourceMapArray(9)
    /**
     * Fallback passed to the resource lookups in selectItem, meaning no entry was found.
     */
    val noValue = -1
    /**
     * 1 for models whose subtitle is C, U or UC, otherwise 0. It picks the step table, the feet
     * suffix in formatValue and the 120 base in sendValue.
     */
    var unitMode = 0

    /**
     * Removes a pending repeatTask from the handler it was posted on. onTouch posts it through
     * getMainHandler, so both calls must keep using the same getter.
     */
    fun cancelRepeat() {
        repeatTask?.let { getMainHandler().removeCallbacks(it) }
    }

    /**
     * Clamps value into the parameter range, then truncates it to a multiple of the step toward
     * zero. With min 0, max 600 and step 10, 257 gives 250 and 700 gives 600. An index of 4 or
     * more, or one with no range, returns value unchanged.
     */
    fun roundToStep(index: Int, value: Int): Int {
        var adjusted = value
        if (index < 4) {
            getRange(index)?.let {
                if (adjusted < it.min) adjusted = it.min
                if (it.max < adjusted) adjusted = it.max
                adjusted = (adjusted / it.step.toFloat()).toInt() * it.step
            }
        }
        return adjusted
    }

    /**
     * Stores index in the shared selectedIndex, colours its select text azure and the others
     * tint_color, and swaps the illustration. It then loads currentValues[index] into editedValue
     * and refreshes the label, seekbar and buttons. With no range, only the colours and label
     * change.
     */
    fun selectItem(index: Int) {
        if (index < 4) {
            selectedIndex = index
            val info = valueLabels
            val none = noValue
            for (i in 0 until 4) {
                if (selectLayouts[i]?.visibility == 0) {
                    if (index == i) {
                        selectTexts[i]!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.azure))
                        val img = selectImages.get(selectedIndex, none)
                        if (img != none) {
                            selectImage!!.setImageResource(img)
                            selectImage!!.contentDescription = getString(R.string.text_beam_select) + " " + getString(info.get(selectedIndex, none))
                        }
                    } else {
                        selectTexts[i]!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                    }
                }
            }
            if (index < 4) {
                val labelId = info.get(index, none)
                if (labelId != none) {
                    val text = getString(labelId)
                    labelText!!.text = text
                    minusButton!!.contentDescription = text
                    plusButton!!.contentDescription = text
                    valueSeekBar!!.contentDescription = text
                }
                getRange(index)?.let { range ->
                    valueSeekBar!!.max = range.max - range.min
                    centerMark!!.visibility = View.GONE
                    // editedValue has to be set before the two refreshes, because both read it.
                    setValueInRange(currentValues[index], index)
                    updateButtons(editedValue, index)
                    updateProgress(editedValue, index)
                    return
                }
            }
        }
    }

    /**
     * Steps editedValue down by one step only when it is above min and the result stays in range.
     * With min 0, step 10 and editedValue 5, the result -5 is rejected, so nothing changes.
     */
    fun decreaseValue(index: Int) {
        if (index < 4) {
            getRange(index)?.let {
                if (it.min < editedValue && setValueInRange(editedValue - it.step, index)) {
                    updateButtons(editedValue, index)
                    updateProgress(editedValue, index)
                    return
                }
            }
        }
    }

    /**
     * A value outside the range leaves the seekbar where it is.
     */
    fun updateProgress(value: Int, index: Int) {
        if (index < 4) {
            getRange(index)?.let { range ->
                val min = range.min
                if (min <= value && value <= range.max) {
                    valueSeekBar!!.progress = value - min
                }
            }
        }
    }

    /**
     * Shows the formatted value, then dims the minus or plus button to 0.2 alpha at min or max. At
     * a limit it also releases a held press, clears minusPressed or plusPressed (which onTouch
     * checks) and turns touchState 2 into 3. Buttons inside the range get full alpha and are
     * clickable again. The !! on getRange means the index must have a range.
     */
    fun updateButtons(value: Int, index: Int) {
        valueText!!.text = formatValue(index, value)
        val range = getRange(index)!!
        if (value == range.min) {
            if (minusButton!!.isPressed) {
                minusButton!!.isPressed = false
                if (touchState == 2) touchState = 3
            }
            minusPressed = false
            minusButton!!.alpha = 0.2f
        } else {
            minusButton!!.alpha = 1.0f
            minusButton!!.isClickable = true
        }
        if (value == range.max) {
            if (plusButton!!.isPressed) {
                plusButton!!.isPressed = false
                if (touchState == 2) touchState = 3
            }
            plusPressed = false
            plusButton!!.alpha = 0.2f
        } else {
            plusButton!!.alpha = 1.0f
            plusButton!!.isClickable = true
        }
    }

    /**
     * Lazily builds the main-looper handler stored in delayHandler; repeatTask is posted and
     * removed through it.
     */
    fun getMainHandler(): Handler {
        if (delayHandler == null) {
            delayHandler = Handler(Looper.getMainLooper())
        }
        return delayHandler!!
    }

    /**
     * Builds a new ParamRange on each call from the stored min and max plus the step for the
     * current unitMode, so changing unitMode changes the steps without touching ranges.
     */
    fun getRange(index: Int): ParamRange? {
        if (index < 4) {
            val base = ranges[index]
            if (base != null) {
                val steps = if (unitMode == 1) imperialRanges else metricRanges
                return ParamRange(base.min, base.max, steps.get(index))
            }
        }
        return null
    }

    /**
     * Lazily builds the handler stored in repeatHandler. delayTask is posted on it by onTouch and
     * onStartTrackingTouch, and removed from it in onPause and onStart.
     */
    fun getDelayHandler(): Handler {
        if (repeatHandler == null) {
            repeatHandler = Handler(Looper.getMainLooper())
        }
        return repeatHandler!!
    }

    /**
     * Truncates value to the step, prints value/100 as metres with one decimal and, in imperial
     * mode, adds value/30 as feet. For example, 250 with step 10 gives "2.5m(8.3ft)". A hidden
     * parameter gives an empty string, and the decimal separator follows the default locale.
     */
    fun formatValue(index: Int, value: Int): String {
        val text = StringBuilder("")
        if (selectLayouts[index]?.visibility == 0) {
            getRange(index)?.let {
                val adjusted = ((value / it.step.toFloat()).toInt()) * it.step.toFloat()
                if (unitMode == 1) {
                    val metric = Formatter().format("%.1f", adjusted / 100.0f).toString()
                    text.append(metric).append("m").append("(")
                    val imperial = Formatter().format("%.1f", adjusted / 30.0f).toString()
                    text.append(imperial).append("ft").append(")")
                } else {
                    val metric = Formatter().format("%.1f", adjusted / 100.0f).toString()
                    text.append(metric).append("m")
                }
            }
        }
        return text.toString()
    }

    /**
     * Lazily builds the handler stored in mainHandler; it is used only for the test-tone mainTask.
     */
    fun getRepeatHandler(): Handler {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        return mainHandler!!
    }

    /**
     * Mirrors decreaseValue: it steps up only below max and while the result stays in range, then
     * refreshes the buttons and seekbar.
     */
    fun increaseValue(index: Int) {
        if (index < 4) {
            getRange(index)?.let {
                if (editedValue < it.max && setValueInRange(editedValue + it.step, index)) {
                    updateButtons(editedValue, index)
                    updateProgress(editedValue, index)
                }
            }
        }
    }

    /**
     * Turning on schedules mainTask immediately, replacing any pending run, but only while
     * statusCode is the idle 6. Turning off stops a tone whose status is not idle and unchecks the
     * switch if it is checked.
     */
    fun setTestTone(on: Boolean) {
        if (on) {
            if (statusCode == 6) {
                if (mainTask == null) {
                    mainTask = PeriodicTask(this, 2)
                } else {
                    getRepeatHandler().removeCallbacks(mainTask!!)
                }
                getRepeatHandler().postDelayed(mainTask!!, 0L)
            }
        } else {
            if (statusCode != 6) {
                stopTestTone()
            }
            if (binding.switchControl.isChecked) {
                binding.switchControl.isChecked = false
            }
        }
    }

    /**
     * Sends one edit in manual mode, passing null for any parameter that does not change. Width
     * and offset are linked through baseOffset (100, or 120 in imperial mode), so that offset
     * stays at or below width minus baseOffset.
     */
    fun sendValue(value: Int, index: Int) {
        if (index < 4) {
            val baseOffset = if (unitMode == 1) 120 else 100
            var width: Int? = null
            var length: Int? = null
            var offset: Int? = null

            if (index == 0) {
                width = value
                // a narrower width may force the offset down as well
                if (value - baseOffset < currentValues[2]) {
                    // Example: metric mode, width 250, stored offset 200 and offset step 20. The
                    // raw offset 150 rounds to 140, which is not above 150, so 140 is sent.
                    var offsetValue = value - baseOffset
                    if (offsetValue != roundToStep(2, offsetValue)) {
                        // A step is subtracted only when rounding came out above the raw value,
                        // which happens when clamping raised it to min or when a negative value
                        // was truncated toward zero (-150 with step 20 gives -140, then -160).
                        offsetValue = if (value - baseOffset < roundToStep(2, offsetValue)) {
                            roundToStep(2, offsetValue) - getRange(2)!!.step
                        } else {
                            roundToStep(2, offsetValue)
                        }
                    }
                    offset = offsetValue
                }
            } else if (index == 1) {
                length = value
            } else if (index == 2) {
                offset = value
                // a larger offset may force the width up as well, capped at its maximum
                var widthValue = value + baseOffset
                // Example: metric mode, offset 155 and width step 10. 255 rounds down to 250,
                // which is below 255, so width becomes 260. It is sent only when larger than
                // currentValues[0], and it is capped at the width max.
                if (widthValue != roundToStep(0, widthValue)) {
                    widthValue = if (roundToStep(0, widthValue) < value + baseOffset) {
                        roundToStep(0, widthValue) + getRange(0)!!.step
                    } else {
                        roundToStep(0, widthValue)
                    }
                }
                if (ranges[0] != null && currentValues[0] < widthValue) {
                    if (widthValue >= ranges[0]!!.max) {
                        widthValue = ranges[0]!!.max
                    }
                    width = widthValue
                }
            }

            deviceManager!!.setPlaybackInfo(controlUrl, zoneNumber, "manual", width, length, offset)
        }
    }

    /**
     * Accepts only values within [min, max], removes the remainder modulo step and stores the
     * result in editedValue. It returns true even when nothing changed. The remainder is taken
     * from zero rather than from min, and % keeps the sign, so -257 with step 10 becomes -250.
     */
    fun setValueInRange(value: Int, index: Int): Boolean {
        if (index < 4) {
            getRange(index)?.let {
                if (it.min <= value && value <= it.max) {
                    var adjusted = value
                    val remainder = value % it.step
                    if (remainder != 0) {
                        adjusted = value - remainder
                    }
                    if (editedValue != adjusted) {
                        editedValue = adjusted
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Code 6 hides the status text but keeps its space (INVISIBLE); any other code shows its label
     * from statusLabels.
     */
    fun setStatus(code: Int) {
        if (displayedStatus != code) {
            displayedStatus = code
            if (code != 6) {
                testToneText!!.visibility = View.VISIBLE
                testToneText!!.setText(statusLabels.get(code))
            } else {
                testToneText!!.visibility = View.INVISIBLE
                testToneText!!.text = ""
            }
        }
    }

    /**
     * Cancels a pending mainTask, resets the status to idle and sends channel settings with entry
     * 0 of defaultAlignments, or "center" as the lookup fallback.
     */
    fun stopTestTone() {
        mainTask?.let { getRepeatHandler().removeCallbacks(it) }
        statusCode = 6
        setStatus(6)
        deviceManager!!.setChannelSettings(controlUrl, zoneNumber, defaultAlignments.get(0, "center") as String, null, false, null, null)
    }

    /**
     * Applies the reported custom position only for this dialog's url and zone, and only when the
     * beam flag is set and the mode is "manual". Every other case, including a different url or
     * zone, falls through to dismiss.
     */
    fun updateFromDevice(zoneNum: Int, url: String?) {
        if (controlUrl == url && zoneNumber == zoneNum) {
            currentZone?.let { zone ->
                zone.sleepTimer?.let { beam ->
                    if ((beam.attribute and FeatureFlags.beamFlag) > 0) {
                        beam.yspPosition?.let { values ->
                            values.mode?.let { mode ->
                                if (mode == "manual") {
                                    var updated = false
                                    // Each reported value is rounded to its step before the
                                    // comparison, so currentValues only ever holds values on the
                                    // grid.
                                    var width = roundToStep(0, values.width)
                                    if (currentValues[0] != width) {
                                        currentValues[0] = width
                                        updated = true
                                    }
                                    width = roundToStep(1, values.length)
                                    if (currentValues[1] != width) {
                                        currentValues[1] = width
                                        updated = true
                                    }
                                    width = roundToStep(2, values.position)
                                    if (currentValues[2] != width) {
                                        currentValues[2] = width
                                        updated = true
                                    }
                                    width = roundToStep(3, values.distance)
                                    // updated carries any earlier change, so a change in width,
                                    // length or offset also refreshes every visible value text.
                                    if (currentValues[3] != width || updated) {
                                        currentValues[3] = width
                                        for (i in 0 until 4) {
                                            if (selectLayouts[i]?.visibility == 0) {
                                                val text = StringBuilder()
                                                if (getRange(i) != null) {
                                                    text.append(formatValue(i, currentValues[i]))
                                                }
                                                valueTexts[i]!!.text = text
                                            }
                                        }
                                        // Reselecting rewrites editedValue from currentValues, so
                                        // it waits until no press or drag is active. The initial
                                        // selectedIndex of 5, or a hidden selection, falls back to
                                        // width.
                                        if (touchState == 0) {
                                            if (selectedIndex < 4 && selectLayouts[selectedIndex]?.visibility == 0) {
                                                selectItem(selectedIndex)
                                            } else {
                                                selectItem(0)
                                            }
                                        }
                                    }
                                    // One bit per window that has FeatureFlags.TEST_TONE set, taken from
                                    // beamFlagBits. With no bits set, the test-tone row is dimmed
                                    // and any tone is stopped.
                                    var flags = 0
                                    for (i in 0 until 5) {
                                        val window = when (i) {
                                            0 -> beam.center
                                            1 -> beam.frontR
                                            2 -> beam.surroundR
                                            3 -> beam.surroundL
                                            4 -> beam.frontL
                                            else -> null
                                        }
                                        val bit = beamFlagBits.get(i)
                                        if (window != null && window.hasFlag(FeatureFlags.TEST_TONE)) {
                                            flags = flags or bit
                                        }
                                    }
                                    // Only a change in the bits updates the row, so repeated
                                    // reports with no bits do not keep calling setTestTone(false).
                                    if (lastBeamFlags != flags) {
                                        lastBeamFlags = flags
                                        if (flags <= 0) {
                                            testToneLayout!!.alpha = 0.3f
                                            setTestTone(false)
                                        } else {
                                            testToneLayout!!.alpha = 1.0f
                                        }
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        dismiss()
    }

    /**
     * For this url and zone, the dialog stays open only while the zone's sync source is named
     * "on", and the volume view is refreshed. Otherwise it is dismissed. Calls for another url or
     * zone, or made while controlUrl is null, are ignored.
     */
    fun onDeviceUpdate(zoneNum: Int, url: String?) {
        val currentUrl = controlUrl
        if (currentUrl != null && currentUrl == url && zoneNumber == zoneNum) {
            val zone = currentZone
            if (zone != null && zone.syncSource != null) {
                volumeController!!.refreshState()
                if ("on" == currentZone!!.syncSource?.name) {
                    return
                }
            }
            dismiss()
        }
    }

    /**
     * Drops every pending callback on the three handlers and nulls the handlers and their tasks,
     * so nothing posted earlier runs against destroyed views. The getters build fresh handlers if
     * they are used again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        repeatHandler?.removeCallbacksAndMessages(null)
        repeatHandler = null
        delayTask = null
        delayHandler?.removeCallbacksAndMessages(null)
        delayHandler = null
        repeatTask = null
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
        mainTask = null
    }

    /**
     * Cancels the pending delayTask, resets touchState so later updates may reselect, and stops
     * any test tone when the dialog pauses.
     */
    override fun onPause() {
        super.onPause()
        delayTask?.let { getDelayHandler().removeCallbacks(it) }
        touchState = 0
        setTestTone(false)
    }

    /**
     * Sets the title, sends two commands for this zone, then resets the test tone and touch state
     * before applying current state. onDeviceUpdate runs before updateFromDevice, and either one
     * may dismiss.
     */
    override fun onStart() {
        super.onStart()
        if (currentZone != null) {
            val title = titleView!!
            title.text = "${currentZone!!.getDisplayName(false)}/${getString(R.string.text_position_custom_setup)}"
        }
        deviceManager!!.sendCommand(8193, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)
        setTestTone(false)
        delayTask?.let { getDelayHandler().removeCallbacks(it) }
        touchState = 0
        onDeviceUpdate(zoneNumber, controlUrl)
        updateFromDevice(zoneNumber, controlUrl)
        volumeController!!.refreshState()
        scrollLayout!!.viewTreeObserver.addOnGlobalLayoutListener(WidthLayoutListener(5, this))
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {}
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> dismiss()
            R.id.btn_value_minus -> {
                // When ConnectionUtils.isDirectControl is false, onTouch handles the step. The click here only
                // re-syncs the display from the device.
                if (ConnectionUtils.isDirectControl(requireContext())) {
                    if (view == minusButton) {
                        decreaseValue(selectedIndex)
                        sendValue(editedValue, selectedIndex)
                    }
                } else {
                    updateFromDevice(zoneNumber, controlUrl)
                }
            }
            R.id.btn_value_plus -> {
                if (ConnectionUtils.isDirectControl(requireContext())) {
                    if (view == plusButton) {
                        increaseValue(selectedIndex)
                        sendValue(editedValue, selectedIndex)
                    }
                } else {
                    updateFromDevice(zoneNumber, controlUrl)
                }
            }
            R.id.layout_position_testtone -> {
                // A lastBeamFlags of zero or less, including -1 before any update, shows a
                // snackbar instead of starting the tone.
                val toggled = !binding.switchControl.isChecked
                binding.switchControl.isChecked = toggled
                if (lastBeamFlags <= 0) {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_unable_to_setup_beam, 0)
                } else {
                    setTestTone(toggled)
                }
            }
            R.id.layout_sel_length, R.id.layout_sel_offset, R.id.layout_sel_width -> {
                // selectKeys turns the tapped layout's id into its parameter index. The fallback
                // 5, or a tap on the item already selected, does nothing.
                val index = selectKeys.get(view.id, 5)
                if (index != 5 && selectedIndex != index) {
                    selectItem(index)
                }
            }
        }
    }

    /**
     * Acts only on user drags of the value seekbar. In direct-control mode each change is floored
     * to the step, shown and sent at once. Otherwise, while a drag is tracked, only editedValue
     * and the buttons change here.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (currentZone != null && fromUser && seekBar == valueSeekBar) {
            val range = getRange(selectedIndex)
            if (range != null) {
                if (ConnectionUtils.isDirectControl(requireContext())) {
                    touchState = 0
                    setValueInRange(progress + range.min, selectedIndex)
                    updateButtons(editedValue, selectedIndex)
                    sendValue(editedValue, selectedIndex)
                } else if (touchState == 1 || touchState == 2) {
                    touchState = 2
                    // Half a step is added so the drag rounds to the nearest step: min 0, step 10
                    // and progress 256 give 261, which floors to 260. Near the top this can pass
                    // max, so it is capped, and a value still out of range sets touchState 3.
                    val nextValue = progress + range.min + range.step / 2
                    val limit = range.max
                    if (!setValueInRange(if (limit < nextValue) limit else nextValue, selectedIndex)) {
                        touchState = 3
                    }
                    updateButtons(editedValue, selectedIndex)
                }
            }
        }
    }

    /**
     * Marks the drag start with touchState 1 and posts the single delayTask instance immediately
     * on the repeatHandler handler.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (seekBar == valueSeekBar) {
            touchState = 1
            if (delayTask == null) {
                delayTask = PeriodicTask(this, 0)
            }
            getDelayHandler().postDelayed(delayTask!!, 0L)
        }
    }

    /**
     * A drag that never changed the value goes back to 0; one that did moves to 3.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar == valueSeekBar) {
            if (touchState == 1) {
                touchState = 0
            } else if (touchState == 2) {
                touchState = 3
            }
        }
    }

    /**
     * Handles plus/minus presses only when ConnectionUtils.isDirectControl is false. Down sets the
     * pressed flag, posts repeatTask and delayTask at once and sets touchState 2. Up, or a move
     * out of a pressed button, clears the flag, cancels repeatTask and sets 3. Any other action
     * clears both flags, cancels repeatTask and resets to 0. Returning false lets the click still
     * reach onClick.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Events from a non-primary pointer are consumed and otherwise ignored.
        if (event.actionIndex != 0) return true
        if ((view == plusButton || view == minusButton) && !ConnectionUtils.isDirectControl(requireContext())) {
            when (view.id) {
                R.id.btn_value_plus, R.id.btn_value_minus -> {
                    val masked = event.actionMasked
                    // actionMasked 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE.
                    if (masked != 0) {
                        if (masked != 1) {
                            if (masked == 2) {
                                if (view.id == R.id.btn_value_minus) {
                                    if (minusPressed) {
                                        // A move that stays inside the button keeps the press;
                                        // leaving the button ends it the same way an up does.
                                        if (!ArtUtils.isTouchInside(view, event)) {
                                            minusPressed = false
                                        } else {
                                            return false
                                        }
                                    } else {
                                        return false
                                    }
                                } else if (plusPressed) {
                                    if (!ArtUtils.isTouchInside(view, event)) {
                                        plusPressed = false
                                    } else {
                                        return false
                                    }
                                } else {
                                    return false
                                }
                                cancelRepeat()
                            } else {
                                minusPressed = false
                                plusPressed = false
                                cancelRepeat()
                                touchState = 0
                                return false
                            }
                        } else if (view.id == R.id.btn_value_minus) {
                            if (minusPressed) {
                                minusPressed = false
                                cancelRepeat()
                            }
                        } else if (plusPressed) {
                            plusPressed = false
                            cancelRepeat()
                        }
                        touchState = 3
                    } else {
                        if (view.id == R.id.btn_value_minus) {
                            minusPressed = true
                        } else {
                            plusPressed = true
                        }
                        if (repeatTask == null) {
                            repeatTask = PeriodicTask(this, 1)
                        }
                        getMainHandler().postDelayed(repeatTask!!, 0L)
                        touchState = 2
                        if (delayTask == null) {
                            delayTask = PeriodicTask(this, 0)
                        }
                        getDelayHandler().postDelayed(delayTask!!, 0L)
                    }
                }
            }
        }
        return false
    }

    /**
     * Checks that the layout holds every required view, binds views and listeners, picks unitMode
     * and loads ranges, then wraps the root in a full-size dialog with no title. Unsupported zones
     * call dismiss, but the method still finishes and returns the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = requireActivity().layoutInflater.inflate(R.layout.fragment_position_custom, null, false)

        // every view the layout must contain; a missing one aborts with its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        ViewFinder.findChildViewById<LinearLayout>(root, R.id.btn_back) ?: missingView(R.id.btn_back)
        ViewFinder.findChildViewById<ImageView>(root, R.id.img_custom_select) ?: missingView(R.id.img_custom_select)
        ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_position_scrollview)
            ?: missingView(R.id.layout_position_scrollview)
        ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_position_select)
            ?: missingView(R.id.layout_position_select)
        val testToneRow = ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_position_testtone)
            ?: missingView(R.id.layout_position_testtone)
        ViewFinder.findChildViewById<FrameLayout>(root, R.id.layout_position_volume)
            ?: missingView(R.id.layout_position_volume)
        ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_sel_length) ?: missingView(R.id.layout_sel_length)
        ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_sel_offset) ?: missingView(R.id.layout_sel_offset)
        ViewFinder.findChildViewById<LinearLayout>(root, R.id.layout_sel_width) ?: missingView(R.id.layout_sel_width)
        ViewFinder.findChildViewById<FrameLayout>(root, R.id.layout_setting_header)
            ?: missingView(R.id.layout_setting_header)
        ViewFinder.findChildViewById<ScrollView>(root, R.id.scroll_position) ?: missingView(R.id.scroll_position)
        val testToneSwitch = ViewFinder.findChildViewById<SwitchCompat>(root, R.id.switch_position_testtone)
            ?: missingView(R.id.switch_position_testtone)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_position_testtone_play)
            ?: missingView(R.id.text_position_testtone_play)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_sel_length) ?: missingView(R.id.text_sel_length)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_sel_offset) ?: missingView(R.id.text_sel_offset)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_sel_width) ?: missingView(R.id.text_sel_width)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_title) ?: missingView(R.id.text_title)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_value_length) ?: missingView(R.id.text_value_length)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_value_offset) ?: missingView(R.id.text_value_offset)
        ViewFinder.findChildViewById<TextView>(root, R.id.text_value_width) ?: missingView(R.id.text_value_width)
        ViewFinder.findChildViewById<View>(root, R.id.view_position_ope)
            ?: missingView(R.id.view_position_ope)
        ViewFinder.findChildViewById<View>(root, R.id.view_volumes)
            ?: missingView(R.id.view_volumes)

        // The root must be a LinearLayout, since both binding and fragmentView use it as one.
        val rootLayout = root as LinearLayout
        binding = SwitchRowBinding(rootLayout, testToneRow, testToneSwitch)
        fragmentView = rootLayout

        selectImage = ViewUtils.findView(rootLayout, R.id.img_custom_select,
            "null cannot be cast to non-null type android.widget.ImageView") as ImageView

        selectLayouts[0] = ViewUtils.findView(fragmentView, R.id.layout_sel_width,
            "null cannot be cast to non-null type android.widget.LinearLayout") as LinearLayout
        selectLayouts[0]!!.setOnClickListener(this)
        selectLayouts[1] = ViewUtils.findView(fragmentView, R.id.layout_sel_length,
            "null cannot be cast to non-null type android.widget.LinearLayout") as LinearLayout
        selectLayouts[1]!!.setOnClickListener(this)
        selectLayouts[2] = ViewUtils.findView(fragmentView, R.id.layout_sel_offset,
            "null cannot be cast to non-null type android.widget.LinearLayout") as LinearLayout
        selectLayouts[2]!!.setOnClickListener(this)

        selectTexts[0] = ViewUtils.findView(fragmentView, R.id.text_sel_width,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        selectTexts[1] = ViewUtils.findView(fragmentView, R.id.text_sel_length,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        selectTexts[2] = ViewUtils.findView(fragmentView, R.id.text_sel_offset,
            "null cannot be cast to non-null type android.widget.TextView") as TextView

        valueTexts[0] = ViewUtils.findView(fragmentView, R.id.text_value_width,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        valueTexts[1] = ViewUtils.findView(fragmentView, R.id.text_value_length,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        valueTexts[2] = ViewUtils.findView(fragmentView, R.id.text_value_offset,
            "null cannot be cast to non-null type android.widget.TextView") as TextView

        val zone = currentZone
        if (zone != null) {
            if (zone.modelInfo?.subtitle != null) {
                // Subtitles C, U and UC select imperial mode (1) and any other subtitle is metric;
                // a missing subtitle or zone dismisses.
                unitMode = when (zone.modelInfo!!.subtitle) {
                    "C", "U", "UC" -> 1
                    else -> 0
                }
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }

        val speakerZone = currentZone
        // A parameter becomes visible (0) only when the beam speaker config maps beamKeys.get(i)
        // to a range; otherwise it is GONE (8). If no parameter has a range, the dialog is
        // dismissed. selectLayouts[3] is not assigned above, so the null check skips index 3.
        if (speakerZone != null && speakerZone.features != null) {
            if (speakerZone.hasDeviceFeature("speaker_settings")) {
                val speaker = currentZone!!.features!!.speakerSettings
                if (speaker != null && "beam" == speaker.type) {
                    val config = speaker.common
                    if (config != null && config.c(FeatureFlags.beamFlag)) {
                        var available = 0
                        for (i in 0 until 4) {
                            if (selectLayouts[i] != null) {
                                if (i < 4) {
                                    val key = beamKeys.get(i)
                                    val rangeMap = config.m as HashMap<*, *>?
                                    if (rangeMap != null && key != null) {
                                        val range = rangeMap[key] as ParamRange?
                                        if (range != null) {
                                            ranges[i] = range
                                            selectLayouts[i]!!.visibility = 0
                                            available++
                                            continue
                                        }
                                    }
                                }
                                selectLayouts[i]!!.visibility = 8
                            }
                        }
                        if (available <= 0) {
                            dismiss()
                        }
                    } else {
                        dismiss()
                    }
                } else {
                    dismiss()
                }
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }

        ViewUtils.setLayoutSize(fragmentView, -1, -1)

        titleView = ViewUtils.findView(fragmentView, R.id.text_title,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = 0
        backButton!!.setOnClickListener(this)

        volumeLayout = ViewUtils.findView(fragmentView, R.id.layout_position_volume,
            "null cannot be cast to non-null type android.widget.FrameLayout") as FrameLayout
        // The volume view is bound to this zone and url before onStart calls refreshState on it,
        // so controlUrl must be non-null here.
        volumeController = VolumeController(fragmentView!!.findViewById<View>(R.id.view_volumes)).apply {
            isTracking = false
            session = deviceManager!!
            bind(zoneNumber, controlUrl!!)
        }

        scrollLayout = ViewUtils.findView(fragmentView, R.id.layout_position_scrollview,
            "null cannot be cast to non-null type android.widget.LinearLayout") as LinearLayout

        testToneLayout = ViewUtils.findView(fragmentView, R.id.layout_position_testtone,
            "null cannot be cast to non-null type android.widget.LinearLayout") as LinearLayout

        testToneText = ViewUtils.findView(fragmentView, R.id.text_position_testtone_play,
            "null cannot be cast to non-null type android.widget.TextView") as TextView
        binding.rowLayout.setOnClickListener(this)

        val rootView = fragmentView
        if (rootView != null) {
            valueLayout = rootView.findViewById<View>(R.id.view_position_ope) as LinearLayout
            labelText = valueLayout!!.findViewById<View>(R.id.text_rabel) as TextView
            valueText = ViewUtils.findView(valueLayout, R.id.text_value,
                "null cannot be cast to non-null type android.widget.TextView") as TextView

            // Plus and minus get both listeners: onTouch drives presses when not in direct
            // control, and onClick does a single step in direct control or re-reads the device
            // state otherwise.
            minusButton = valueLayout!!.findViewById(R.id.btn_value_minus)
            minusButton!!.setOnClickListener(this)
            minusButton!!.setOnTouchListener(this)

            plusButton = valueLayout!!.findViewById(R.id.btn_value_plus)
            plusButton!!.setOnClickListener(this)
            plusButton!!.setOnTouchListener(this)

            valueSeekBar = ViewUtils.findView(valueLayout, R.id.seekBar_value,
                "null cannot be cast to non-null type android.widget.SeekBar") as SeekBar
            valueSeekBar!!.setOnSeekBarChangeListener(this)

            centerMark = valueLayout!!.findViewById(R.id.mark_center)
        }

        val activity: FragmentActivity = requireActivity()
        val dialog = Dialog(activity, R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = fragmentView
        ViewUtils.applyWindowParams(ViewUtils.wrapLayout(contentView, -1, -1, dialog, contentView), -1, -1, dialog, 32)
        return dialog
    }

    /**
     * Because selectedIndex lives in the companion, every instance shares it and it outlives one
     * dialog. Its initial 5 means nothing is selected yet, which makes the first update select
     * width.
     */
    companion object {
        @JvmField
        var selectedIndex = 5

        /**
         * Maps a parameter index to the configuration key used when loading ranges in
         * onCreateDialog.
         */
        @JvmField
        val beamKeys = SpeakerNameArray(1)

        /**
         * Entry 0 is the alignment sent by stopTestTone.
         */
        @JvmField
        val defaultAlignments = SpeakerNameArray(2)
    }
}
