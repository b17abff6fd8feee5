/*
 * Runs a full-screen dialog for one zone's speaker setup: distance and level for seven channels
 * (front, front left, front right, surround, surround left, surround right and subwoofer), plus
 * subwoofer phase and a test-tone switch. onCreateDialog binds every row's views. onStart reads
 * the zone's feature slots to choose which rows and sections appear, sizes each seek bar from its
 * ParamRange, then calls updateControls to copy the current playback values in. Drags and
 * plus/minus steppers move a bar. onProgressChanged only redraws the label and stepper state. The
 * send methods turn progress back into a device value, pass it to deviceManager and hold off
 * device-driven bar moves for three seconds through userAdjusting.
 */
package app.surround

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.model.ParamRange
import app.rooms.Checks
import app.rooms.SurroundSpeakerLayout
import app.search.AlertDialogFragment
import app.settings.MultiItemClickListener
import com.dalratix.av.musiccastcontroller.R
import java.util.Locale

/**
 * One instance listens for clicks and seek-bar changes on all fourteen channel rows, seven for
 * distance and seven for level. Each row reuses the same child view ids, so the handlers tell rows
 * apart by comparing the received View or SeekBar with the stored fields, not by id.
 */
class SurroundSettingsFragment : ManagedFragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    companion object {
        /**
         * Passed as the same fixed argument in the sendRequest call for the test tone and in both
         * sendCommand calls in onStart.
         */
        const val NONE = 0
    }

    /**
     * Assigned first thing in onCreateDialog. It supplies the root layout, back button, caption,
     * test-tone switch and its clickable content layout. Any lifecycle method that touches it
     * before then throws, because it is lateinit.
     */
    private lateinit var binding: SurroundSoundBinding

    /**
     * Plus and minus steppers, one pair per row, each found by the shared ids btn_value_plus and
     * btn_value_minus inside its own row view. Two places change their isClickable state:
     * onProgressChanged at the ends of the bar, and updateControls according to whether the
     * channel supports the feature. Whichever of the two runs last wins.
     */
    private lateinit var distanceFrontPlus: View
    private lateinit var distanceFrontMinus: View
    private lateinit var distanceFrontLeftPlus: View
    private lateinit var distanceFrontLeftMinus: View
    private lateinit var distanceFrontRightPlus: View
    private lateinit var distanceFrontRightMinus: View
    private lateinit var distanceSurroundPlus: View
    private lateinit var distanceSurroundMinus: View
    private lateinit var distanceSurroundLeftPlus: View
    private lateinit var distanceSurroundLeftMinus: View
    private lateinit var distanceSurroundRightPlus: View
    private lateinit var distanceSurroundRightMinus: View
    private lateinit var distanceSubwooferPlus: View
    private lateinit var distanceSubwooferMinus: View
    private lateinit var levelFrontPlus: View
    private lateinit var levelFrontMinus: View
    private lateinit var levelFrontLeftPlus: View
    private lateinit var levelFrontLeftMinus: View
    private lateinit var levelFrontRightPlus: View
    private lateinit var levelFrontRightMinus: View
    private lateinit var levelSurroundPlus: View
    private lateinit var levelSurroundMinus: View
    private lateinit var levelSurroundLeftPlus: View
    private lateinit var levelSurroundLeftMinus: View
    private lateinit var levelSurroundRightPlus: View
    private lateinit var levelSurroundRightMinus: View
    private lateinit var levelSubwooferPlus: View
    private lateinit var levelSubwooferMinus: View

    /**
     * Progress counts steps above range.min, so a bar's max is (range.max - range.min) /
     * range.step. The device value is always rebuilt as range.min + progress * range.step. The bar
     * never holds the device value itself.
     */
    private lateinit var distanceFrontSeekBar: SeekBar
    private lateinit var distanceFrontLeftSeekBar: SeekBar
    private lateinit var distanceFrontRightSeekBar: SeekBar
    private lateinit var distanceSurroundSeekBar: SeekBar
    private lateinit var distanceSurroundLeftSeekBar: SeekBar
    private lateinit var distanceSurroundRightSeekBar: SeekBar
    private lateinit var distanceSubwooferSeekBar: SeekBar
    private lateinit var levelFrontSeekBar: SeekBar
    private lateinit var levelFrontLeftSeekBar: SeekBar
    private lateinit var levelFrontRightSeekBar: SeekBar
    private lateinit var levelSurroundSeekBar: SeekBar
    private lateinit var levelSurroundLeftSeekBar: SeekBar
    private lateinit var levelSurroundRightSeekBar: SeekBar
    private lateinit var levelSubwooferSeekBar: SeekBar

    /**
     * The phase button opens the normal/reverse chooser. The phase text shows the subwoofer
     * device's current phase, and the test-tone text is dimmed together with the switch when the
     * feature is unavailable.
     */
    private lateinit var subwooferPhaseButton: View
    private lateinit var subwooferPhaseValueText: TextView
    private lateinit var testToneText: TextView

    /**
     * Distance labels show metres and feet with fixed decimals. Level labels show the raw integer
     * value. Only onProgressChanged writes them, so a label changes only when its bar's progress
     * changes and its range is known.
     */
    private lateinit var distanceFrontValueText: TextView
    private lateinit var distanceFrontLeftValueText: TextView
    private lateinit var distanceFrontRightValueText: TextView
    private lateinit var distanceSurroundValueText: TextView
    private lateinit var distanceSurroundLeftValueText: TextView
    private lateinit var distanceSurroundRightValueText: TextView
    private lateinit var distanceSubwooferValueText: TextView
    private lateinit var levelFrontValueText: TextView
    private lateinit var levelFrontLeftValueText: TextView
    private lateinit var levelFrontRightValueText: TextView
    private lateinit var levelSurroundValueText: TextView
    private lateinit var levelSurroundLeftValueText: TextView
    private lateinit var levelSurroundRightValueText: TextView
    private lateinit var levelSubwooferValueText: TextView

    /**
     * Made visible by onStart only when the distance, level, subwoofer-phase and test-tone
     * sections are all hidden.
     */
    private lateinit var noFunctionText: TextView

    /**
     * Filled in onStart with a room image looked up by device and zone, or with a built-in
     * drawable when the lookup returns null.
     */
    private lateinit var roomPhotoView: ImageView
    /**
     * Public and exposed as a plain Java field. Its views are initialised in onCreateDialog and it
     * is refreshed in onZoneChanged. Its subwooferDevice supplies the second source of subwoofer
     * features, playback values and control URL whenever the zone itself does not report them.
     */
    @JvmField val zoneHelper = SurroundSpeakerLayout()

    /**
     * Whole rows for each distance channel. onStart sets their visibility. updateControls dims the
     * inner view_seekbar_steppers2_inner child to 0.3 alpha when the channel does not support the
     * feature, and restores it to 1 when it does.
     */
    private lateinit var distanceFrontRow: View
    private lateinit var distanceFrontLeftRow: View
    private lateinit var distanceFrontRightRow: View
    private lateinit var distanceSurroundRow: View
    private lateinit var distanceSurroundLeftRow: View
    private lateinit var distanceSurroundRightRow: View
    private lateinit var distanceSubwooferRow: View

    /**
     * Level rows, handled exactly like the distance rows but gated by FeatureFlags.levelFlag
     * instead of distanceFlag. Each also shows its mark_center child, which is made visible in
     * onCreateDialog.
     */
    private lateinit var levelFrontRow: View
    private lateinit var levelFrontLeftRow: View
    private lateinit var levelFrontRightRow: View
    private lateinit var levelSurroundRow: View
    private lateinit var levelSurroundLeftRow: View
    private lateinit var levelSurroundRightRow: View
    private lateinit var levelSubwooferRow: View

    /**
     * Each header and layout pair is shown or hidden together in onStart, depending on whether at
     * least one row or feature in that group is available.
     */
    private lateinit var distanceSectionHeader: View
    private lateinit var distanceLayout: View
    private lateinit var levelSectionHeader: View
    private lateinit var levelLayout: View
    private lateinit var subwooferSectionHeader: View
    private lateinit var subwooferPhaseLayout: View
    private lateinit var soundCheckSectionHeader: View
    private lateinit var testToneLayout: View

    /**
     * Null until onStart finds the channel's slot supports levelFlag and reads its "level" entry.
     * While a range is null, onProgressChanged, the matching send method and updateControls all
     * skip that channel. onStart only ever assigns these ranges and never resets one to null.
     */
    private var levelFrontRange: ParamRange? = null
    private var levelFrontLeftRange: ParamRange? = null
    private var levelFrontRightRange: ParamRange? = null
    private var levelSurroundRange: ParamRange? = null
    private var levelSurroundLeftRange: ParamRange? = null
    private var levelSurroundRightRange: ParamRange? = null
    private var levelSubwooferRange: ParamRange? = null

    /**
     * Same rules as the level ranges, keyed by "distance". The subwoofer range may come from the
     * zone's own slot7 or from the linked subwoofer device's slot7, whichever onStart picks.
     */
    private var distanceFrontRange: ParamRange? = null
    private var distanceFrontLeftRange: ParamRange? = null
    private var distanceFrontRightRange: ParamRange? = null
    private var distanceSurroundRange: ParamRange? = null
    private var distanceSurroundLeftRange: ParamRange? = null
    private var distanceSurroundRightRange: ParamRange? = null
    private var distanceSubwooferRange: ParamRange? = null

    /**
     * Set by every send through restartHideTimer and cleared by hideTask or onPause. While it is
     * true, updateControls still updates enable and alpha state but leaves every bar's progress
     * alone. A device echo therefore cannot snap a bar back while the user is still stepping.
     */
    var userAdjusting = false
    /**
     * Bound to the main looper, so hideTask clears userAdjusting on the same UI thread that reads
     * it in updateControls. In this class the handler only ever receives hideTask.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val hideTask = Runnable { userAdjusting = false }

    // Whether the zone itself reports the subwoofer feature
    private fun hasMainFeature(feature: Int) =
        currentZone!!.features!!.timeSlots?.slot7?.let {
            // The result is false when slot7 has no values map, even if supports would say yes. It
            // is also false when timeSlots or slot7 is null. currentZone and its features must be
            // non-null, or the !! throws.
            it.values != null && it.supports(feature)
        } ?: false

    // Whether the linked subwoofer device reports the feature
    private fun hasSubFeature(feature: Int) =
        zoneHelper.subwooferDevice?.let { device ->
            device.features!!.timeSlots?.slot7?.let {
                // Only the linked subwoofer device's own slot7 counts. No linked device, no
                // timeSlots or no slot7 each give false, but a linked device whose features is
                // null throws at the !!.
                it.values != null && it.supports(feature)
            }
        } ?: false

    /**
     * Dispatches first on view id and then, for steppers, on the exact view instance. Steppers
     * change progress by one step and send at once. The phase and test-tone branches open a
     * chooser or send a request directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Closes the dialog. The pending hideTask is cancelled later in onPause, not here.
            R.id.btn_back -> dismiss()
            // Every row's plus button has this same id, so the inner when below is what picks the
            // channel.
            R.id.btn_value_plus ->
                if (v.isClickable) {
                    // Matches by equality against the stored fields. A plus view not held in any
                    // field falls through and nothing happens.
                    when (v) {
                        distanceFrontPlus -> {
                            // The bound check stays necessary even with the clickable flag.
                            // updateControls can make a stepper clickable again while its bar sits
                            // at max. Without this check the bar itself would clamp, but the send
                            // would still go out.
                            if (distanceFrontSeekBar.progress < distanceFrontSeekBar.max) {
                                // Setting progress fires onProgressChanged with fromUser false,
                                // which refreshes the label and may disable this plus button once
                                // the new progress equals max. The send below then reads this new
                                // progress.
                                distanceFrontSeekBar.progress = distanceFrontSeekBar.progress + 1
                                // A stepper sends on every press, unlike a drag, which sends only
                                // from onStopTrackingTouch when the finger lifts.
                                sendFrontDistance()
                            }
                        }
                        distanceFrontRightPlus -> {
                            if (distanceFrontRightSeekBar.progress < distanceFrontRightSeekBar.max) {
                                distanceFrontRightSeekBar.progress =
                                    distanceFrontRightSeekBar.progress + 1
                                sendFrontRightDistance()
                            }
                        }
                        distanceFrontLeftPlus -> {
                            if (distanceFrontLeftSeekBar.progress < distanceFrontLeftSeekBar.max) {
                                distanceFrontLeftSeekBar.progress =
                                    distanceFrontLeftSeekBar.progress + 1
                                sendFrontLeftDistance()
                            }
                        }
                        distanceSurroundPlus -> {
                            if (distanceSurroundSeekBar.progress < distanceSurroundSeekBar.max) {
                                distanceSurroundSeekBar.progress =
                                    distanceSurroundSeekBar.progress + 1
                                sendSurroundDistance()
                            }
                        }
                        distanceSurroundRightPlus -> {
                            if (distanceSurroundRightSeekBar.progress < distanceSurroundRightSeekBar.max) {
                                distanceSurroundRightSeekBar.progress =
                                    distanceSurroundRightSeekBar.progress + 1
                                sendSurroundRightDistance()
                            }
                        }
                        distanceSurroundLeftPlus -> {
                            if (distanceSurroundLeftSeekBar.progress < distanceSurroundLeftSeekBar.max) {
                                distanceSurroundLeftSeekBar.progress =
                                    distanceSurroundLeftSeekBar.progress + 1
                                sendSurroundLeftDistance()
                            }
                        }
                        // The subwoofer stepper uses the same bound logic. Where the value goes is
                        // decided inside sendSubwooferDistance, which may target the linked
                        // subwoofer device.
                        distanceSubwooferPlus -> {
                            if (distanceSubwooferSeekBar.progress < distanceSubwooferSeekBar.max) {
                                distanceSubwooferSeekBar.progress =
                                    distanceSubwooferSeekBar.progress + 1
                                sendSubwooferDistance()
                            }
                        }
                        // The level steppers mirror the distance ones. Progress 0 still means
                        // range.min, which may be a negative level.
                        levelFrontPlus -> {
                            if (levelFrontSeekBar.progress < levelFrontSeekBar.max) {
                                levelFrontSeekBar.progress = levelFrontSeekBar.progress + 1
                                sendFrontLevel()
                            }
                        }
                        levelFrontRightPlus -> {
                            if (levelFrontRightSeekBar.progress < levelFrontRightSeekBar.max) {
                                levelFrontRightSeekBar.progress = levelFrontRightSeekBar.progress + 1
                                sendFrontRightLevel()
                            }
                        }
                        levelFrontLeftPlus -> {
                            if (levelFrontLeftSeekBar.progress < levelFrontLeftSeekBar.max) {
                                levelFrontLeftSeekBar.progress = levelFrontLeftSeekBar.progress + 1
                                sendFrontLeftLevel()
                            }
                        }
                        levelSurroundPlus -> {
                            if (levelSurroundSeekBar.progress < levelSurroundSeekBar.max) {
                                levelSurroundSeekBar.progress = levelSurroundSeekBar.progress + 1
                                sendSurroundLevel()
                            }
                        }
                        levelSurroundRightPlus -> {
                            if (levelSurroundRightSeekBar.progress < levelSurroundRightSeekBar.max) {
                                levelSurroundRightSeekBar.progress =
                                    levelSurroundRightSeekBar.progress + 1
                                sendSurroundRightLevel()
                            }
                        }
                        levelSurroundLeftPlus -> {
                            if (levelSurroundLeftSeekBar.progress < levelSurroundLeftSeekBar.max) {
                                levelSurroundLeftSeekBar.progress =
                                    levelSurroundLeftSeekBar.progress + 1
                                sendSurroundLeftLevel()
                            }
                        }
                        // As with distance, sendSubwooferLevel picks between the zone's URL and
                        // the subwoofer device's URL.
                        levelSubwooferPlus -> {
                            if (levelSubwooferSeekBar.progress < levelSubwooferSeekBar.max) {
                                levelSubwooferSeekBar.progress = levelSubwooferSeekBar.progress + 1
                                sendSubwooferLevel()
                            }
                        }
                    }
                }
            // Minus buttons share one id across all rows, just as the plus buttons do. The lower
            // bound is progress 0, which corresponds to range.min, not to a device value of zero.
            R.id.btn_value_minus ->
                if (v.isClickable) {
                    when (v) {
                        distanceFrontMinus ->
                            if (distanceFrontSeekBar.progress > 0) {
                                distanceFrontSeekBar.progress = distanceFrontSeekBar.progress - 1
                                sendFrontDistance()
                            }
                        distanceFrontLeftMinus ->
                            if (distanceFrontLeftSeekBar.progress > 0) {
                                distanceFrontLeftSeekBar.progress =
                                    distanceFrontLeftSeekBar.progress - 1
                                sendFrontLeftDistance()
                            }
                        distanceFrontRightMinus ->
                            if (distanceFrontRightSeekBar.progress > 0) {
                                distanceFrontRightSeekBar.progress =
                                    distanceFrontRightSeekBar.progress - 1
                                sendFrontRightDistance()
                            }
                        distanceSurroundMinus ->
                            if (distanceSurroundSeekBar.progress > 0) {
                                distanceSurroundSeekBar.progress =
                                    distanceSurroundSeekBar.progress - 1
                                sendSurroundDistance()
                            }
                        distanceSurroundLeftMinus ->
                            if (distanceSurroundLeftSeekBar.progress > 0) {
                                distanceSurroundLeftSeekBar.progress =
                                    distanceSurroundLeftSeekBar.progress - 1
                                sendSurroundLeftDistance()
                            }
                        distanceSurroundRightMinus ->
                            if (distanceSurroundRightSeekBar.progress > 0) {
                                distanceSurroundRightSeekBar.progress =
                                    distanceSurroundRightSeekBar.progress - 1
                                sendSurroundRightDistance()
                            }
                        distanceSubwooferMinus ->
                            if (distanceSubwooferSeekBar.progress > 0) {
                                distanceSubwooferSeekBar.progress =
                                    distanceSubwooferSeekBar.progress - 1
                                sendSubwooferDistance()
                            }
                        // The level minus branches follow the same pattern. Each decrements by one
                        // step and sends the new level straight away.
                        levelFrontMinus ->
                            if (levelFrontSeekBar.progress > 0) {
                                levelFrontSeekBar.progress = levelFrontSeekBar.progress - 1
                                sendFrontLevel()
                            }
                        levelFrontRightMinus ->
                            if (levelFrontRightSeekBar.progress > 0) {
                                levelFrontRightSeekBar.progress =
                                    levelFrontRightSeekBar.progress - 1
                                sendFrontRightLevel()
                            }
                        levelFrontLeftMinus ->
                            if (levelFrontLeftSeekBar.progress > 0) {
                                levelFrontLeftSeekBar.progress = levelFrontLeftSeekBar.progress - 1
                                sendFrontLeftLevel()
                            }
                        levelSurroundMinus ->
                            if (levelSurroundSeekBar.progress > 0) {
                                levelSurroundSeekBar.progress = levelSurroundSeekBar.progress - 1
                                sendSurroundLevel()
                            }
                        levelSurroundRightMinus ->
                            if (levelSurroundRightSeekBar.progress > 0) {
                                levelSurroundRightSeekBar.progress =
                                    levelSurroundRightSeekBar.progress - 1
                                sendSurroundRightLevel()
                            }
                        levelSurroundLeftMinus ->
                            if (levelSurroundLeftSeekBar.progress > 0) {
                                levelSurroundLeftSeekBar.progress =
                                    levelSurroundLeftSeekBar.progress - 1
                                sendSurroundLeftLevel()
                            }
                        // The subwoofer level decrement, routed through sendSubwooferLevel like
                        // the increment.
                        levelSubwooferMinus ->
                            if (levelSubwooferSeekBar.progress > 0) {
                                levelSubwooferSeekBar.progress = levelSubwooferSeekBar.progress - 1
                                sendSubwooferLevel()
                            }
                    }
                }
            // Opens a two-item chooser. MultiItemClickListener, built with this fragment, 4 and
            // the dialog, handles the choice. This branch sends nothing itself.
            R.id.btn_subwoofer_phase -> {
                val phaseDialog = AlertDialogFragment(activity)
                phaseDialog.setTitle(R.string.text_phase)
                val list = ArrayList<String>()
                list.add(getString(R.string.text_phase_normal))
                list.add(getString(R.string.text_phase_reverse))
                // The item labels are the same string resources updateControls uses to show a
                // phase of "normal" or "reverse".
                phaseDialog.setListItems(list,
                    MultiItemClickListener(this, 4, phaseDialog))
                // Shown on the parent fragment manager with an empty tag.
                phaseDialog.show(parentFragmentManager, "")
            }
            // Flips the switch manually, because this click arrives from the surrounding layout
            // and not from the switch itself.
            R.id.btn_test_tone -> {
                val newValue = !binding.toggleSwitch.isChecked
                binding.toggleSwitch.isChecked = newValue
                val playback = currentZone!!.playback
                // A request is sent only when the cached playback state differs from the new
                // switch state, so a click that lands on the same state sends nothing.
                if (playback != null && playback.enabled != newValue) {
                    // The cache is updated before sending, so an updateControls call before the
                    // device answers already shows the new state.
                    playback.enabled = newValue
                    deviceManager!!.sendRequest(controlUrl, 32781, NONE, newValue)
                }
            }
        }
    }

    /**
     * Called for user drags, for stepper clicks and for progress set by updateControls. It never
     * sends anything. It rebuilds the device value for the label and dims the stepper at whichever
     * end the bar has reached.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            // Every distance branch does the same three things: build the label, dim minus at 0
            // and dim plus at max. Nothing is drawn when that row's range is still null.
            distanceFrontSeekBar -> {
                distanceFrontRange?.let { range ->
                    val value = range.min + progress * range.step
                    // The device value is in hundredths of a metre, as the "m" label shows. For
                    // example, a range of min 30 and step 1 at progress 270 gives 300, which
                    // becomes 3.00 m.
                    val value_m: Float = value.toFloat() / 100
                    // Converts metres to feet. With the numbers above, 3.00 × 3.28084 = 9.84,
                    // which prints as "9.8", so the label reads "3.00m(9.8ft)".
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
                    distanceFrontValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    // At the lowest step the minus button is faded to 0.3 and stops taking clicks.
                    // Any other progress restores it.
                    if (progress == 0) {
                        distanceFrontMinus.alpha = 0.3F
                        distanceFrontMinus.isClickable = false
                    } else {
                        distanceFrontMinus.alpha = 1F
                        distanceFrontMinus.isClickable = true
                    }
                    // Compared with the bar's own max, which onStart set from the range, so the
                    // plus button goes dim exactly at range.max.
                    if (progress == seekBar.max) {
                        distanceFrontPlus.alpha = 0.3F
                        distanceFrontPlus.isClickable = false
                    } else {
                        distanceFrontPlus.alpha = 1F
                        distanceFrontPlus.isClickable = true
                    }
                }
            }
            // The front right branch follows the same steps, with its own range, label and
            // steppers.
            distanceFrontRightSeekBar -> {
                distanceFrontRightRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceFrontRightValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceFrontRightMinus.alpha = 0.3F
                        distanceFrontRightMinus.isClickable = false
                    } else {
                        distanceFrontRightMinus.alpha = 1F
                        distanceFrontRightMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceFrontRightPlus.alpha = 0.3F
                        distanceFrontRightPlus.isClickable = false
                    } else {
                        distanceFrontRightPlus.alpha = 1F
                        distanceFrontRightPlus.isClickable = true
                    }
                }
            }
            distanceFrontLeftSeekBar -> {
                distanceFrontLeftRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceFrontLeftValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceFrontLeftMinus.alpha = 0.3F
                        distanceFrontLeftMinus.isClickable = false
                    } else {
                        distanceFrontLeftMinus.alpha = 1F
                        distanceFrontLeftMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceFrontLeftPlus.alpha = 0.3F
                        distanceFrontLeftPlus.isClickable = false
                    } else {
                        distanceFrontLeftPlus.alpha = 1F
                        distanceFrontLeftPlus.isClickable = true
                    }
                }
            }
            distanceSurroundSeekBar -> {
                distanceSurroundRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceSurroundValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceSurroundMinus.alpha = 0.3F
                        distanceSurroundMinus.isClickable = false
                    } else {
                        distanceSurroundMinus.alpha = 1F
                        distanceSurroundMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceSurroundPlus.alpha = 0.3F
                        distanceSurroundPlus.isClickable = false
                    } else {
                        distanceSurroundPlus.alpha = 1F
                        distanceSurroundPlus.isClickable = true
                    }
                }
            }
            distanceSurroundRightSeekBar -> {
                distanceSurroundRightRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceSurroundRightValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceSurroundRightMinus.alpha = 0.3F
                        distanceSurroundRightMinus.isClickable = false
                    } else {
                        distanceSurroundRightMinus.alpha = 1F
                        distanceSurroundRightMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceSurroundRightPlus.alpha = 0.3F
                        distanceSurroundRightPlus.isClickable = false
                    } else {
                        distanceSurroundRightPlus.alpha = 1F
                        distanceSurroundRightPlus.isClickable = true
                    }
                }
            }
            distanceSurroundLeftSeekBar -> {
                distanceSurroundLeftRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceSurroundLeftValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceSurroundLeftMinus.alpha = 0.3F
                        distanceSurroundLeftMinus.isClickable = false
                    } else {
                        distanceSurroundLeftMinus.alpha = 1F
                        distanceSurroundLeftMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceSurroundLeftPlus.alpha = 0.3F
                        distanceSurroundLeftPlus.isClickable = false
                    } else {
                        distanceSurroundLeftPlus.alpha = 1F
                        distanceSurroundLeftPlus.isClickable = true
                    }
                }
            }
            // The subwoofer distance label uses whichever range onStart stored, from the zone or
            // from the subwoofer device, with identical formatting.
            distanceSubwooferSeekBar -> {
                distanceSubwooferRange?.let { range ->
                    val value = range.min + progress * range.step
                    val value_m: Float = value.toFloat() / 100
                    val value_ft: Float = (value.toFloat() / 100) * 3.28084F
                    distanceSubwooferValueText.text =
                        StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", value_m))
                            .append("m(").append(String.format(Locale.ENGLISH, "%.1f", value_ft))
                            .append("ft)").toString()
                    if (progress == 0) {
                        distanceSubwooferMinus.alpha = 0.3F
                        distanceSubwooferMinus.isClickable = false
                    } else {
                        distanceSubwooferMinus.alpha = 1F
                        distanceSubwooferMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        distanceSubwooferPlus.alpha = 0.3F
                        distanceSubwooferPlus.isClickable = false
                    } else {
                        distanceSubwooferPlus.alpha = 1F
                        distanceSubwooferPlus.isClickable = true
                    }
                }
            }
            // Level branches show the raw integer with no unit or scaling. For example, with min
            // -20 and step 1, progress 25 shows "5".
            levelFrontSeekBar -> {
                levelFrontRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelFrontValueText.text = value.toString()
                    // The stepper rules are the same as for distance: dim minus at progress 0 and
                    // plus at max.
                    if (progress == 0) {
                        levelFrontMinus.alpha = 0.3F
                        levelFrontMinus.isClickable = false
                    } else {
                        levelFrontMinus.alpha = 1F
                        levelFrontMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelFrontPlus.alpha = 0.3F
                        levelFrontPlus.isClickable = false
                    } else {
                        levelFrontPlus.alpha = 1F
                        levelFrontPlus.isClickable = true
                    }
                }
            }
            levelFrontRightSeekBar -> {
                levelFrontRightRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelFrontRightValueText.text = value.toString()
                    if (progress == 0) {
                        levelFrontRightMinus.alpha = 0.3F
                        levelFrontRightMinus.isClickable = false
                    } else {
                        levelFrontRightMinus.alpha = 1F
                        levelFrontRightMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelFrontRightPlus.alpha = 0.3F
                        levelFrontRightPlus.isClickable = false
                    } else {
                        levelFrontRightPlus.alpha = 1F
                        levelFrontRightPlus.isClickable = true
                    }
                }
            }
            levelFrontLeftSeekBar -> {
                levelFrontLeftRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelFrontLeftValueText.text = value.toString()
                    if (progress == 0) {
                        levelFrontLeftMinus.alpha = 0.3F
                        levelFrontLeftMinus.isClickable = false
                    } else {
                        levelFrontLeftMinus.alpha = 1F
                        levelFrontLeftMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelFrontLeftPlus.alpha = 0.3F
                        levelFrontLeftPlus.isClickable = false
                    } else {
                        levelFrontLeftPlus.alpha = 1F
                        levelFrontLeftPlus.isClickable = true
                    }
                }
            }
            levelSurroundSeekBar -> {
                levelSurroundRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelSurroundValueText.text = value.toString()
                    if (progress == 0) {
                        levelSurroundMinus.alpha = 0.3F
                        levelSurroundMinus.isClickable = false
                    } else {
                        levelSurroundMinus.alpha = 1F
                        levelSurroundMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelSurroundPlus.alpha = 0.3F
                        levelSurroundPlus.isClickable = false
                    } else {
                        levelSurroundPlus.alpha = 1F
                        levelSurroundPlus.isClickable = true
                    }
                }
            }
            levelSurroundRightSeekBar -> {
                levelSurroundRightRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelSurroundRightValueText.text = value.toString()
                    if (progress == 0) {
                        levelSurroundRightMinus.alpha = 0.3F
                        levelSurroundRightMinus.isClickable = false
                    } else {
                        levelSurroundRightMinus.alpha = 1F
                        levelSurroundRightMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelSurroundRightPlus.alpha = 0.3F
                        levelSurroundRightPlus.isClickable = false
                    } else {
                        levelSurroundRightPlus.alpha = 1F
                        levelSurroundRightPlus.isClickable = true
                    }
                }
            }
            levelSurroundLeftSeekBar -> {
                levelSurroundLeftRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelSurroundLeftValueText.text = value.toString()
                    if (progress == 0) {
                        levelSurroundLeftMinus.alpha = 0.3F
                        levelSurroundLeftMinus.isClickable = false
                    } else {
                        levelSurroundLeftMinus.alpha = 1F
                        levelSurroundLeftMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelSurroundLeftPlus.alpha = 0.3F
                        levelSurroundLeftPlus.isClickable = false
                    } else {
                        levelSurroundLeftPlus.alpha = 1F
                        levelSurroundLeftPlus.isClickable = true
                    }
                }
            }
            // The subwoofer level label comes from levelSubwooferRange, whichever device that
            // range was read from.
            levelSubwooferSeekBar -> {
                levelSubwooferRange?.let { range ->
                    val value = range.min + progress * range.step
                    levelSubwooferValueText.text = value.toString()
                    if (progress == 0) {
                        levelSubwooferMinus.alpha = 0.3F
                        levelSubwooferMinus.isClickable = false
                    } else {
                        levelSubwooferMinus.alpha = 1F
                        levelSubwooferMinus.isClickable = true
                    }
                    if (progress == seekBar.max) {
                        levelSubwooferPlus.alpha = 0.3F
                        levelSubwooferPlus.isClickable = false
                    } else {
                        levelSubwooferPlus.alpha = 1F
                        levelSubwooferPlus.isClickable = true
                    }
                }
            }
        }
    }

    /**
     * Required by the interface. Nothing happens when a drag starts, and userAdjusting is raised
     * only once a value is sent.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Sends once when the finger lifts, so a drag produces one request instead of one per step.
     * All fourteen bars are listed, and each maps to its own send method.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (seekBar) {
            distanceFrontSeekBar -> sendFrontDistance()
            distanceFrontRightSeekBar -> sendFrontRightDistance()
            distanceFrontLeftSeekBar -> sendFrontLeftDistance()
            distanceSurroundSeekBar -> sendSurroundDistance()
            distanceSurroundRightSeekBar -> sendSurroundRightDistance()
            distanceSurroundLeftSeekBar -> sendSurroundLeftDistance()
            distanceSubwooferSeekBar -> sendSubwooferDistance()
            levelFrontSeekBar -> sendFrontLevel()
            levelFrontRightSeekBar -> sendFrontRightLevel()
            levelFrontLeftSeekBar -> sendFrontLeftLevel()
            levelSurroundSeekBar -> sendSurroundLevel()
            levelSurroundRightSeekBar -> sendSurroundRightLevel()
            levelSurroundLeftSeekBar -> sendSurroundLeftLevel()
            levelSubwooferSeekBar -> sendSubwooferLevel()
        }
    }

    /**
     * Rebuilds the device value from progress and sends it, for example min 30, step 1, progress
     * 270 → 300. Nothing is sent and the timer is not restarted while the range is null.
     */
    private fun sendFrontDistance() {
        distanceFrontRange?.let { range ->
            val value = range.min + distanceFrontSeekBar.progress * range.step
            // In these calls the level goes in the third argument and the distance in the fourth.
            // The last argument is always null here, and "front" names the channel.
            deviceManager!!.setChannelLevel(controlUrl, "front", null, value, null)
            // Restarted after each send so that userAdjusting stays up for three seconds after the
            // most recent change.
            restartHideTimer()
        }
    }

    /**
     * The same as sendFrontDistance, for channel "front_r".
     */
    private fun sendFrontRightDistance() {
        distanceFrontRightRange?.let { range ->
            val value = range.min + distanceFrontRightSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "front_r", null, value, null)
            restartHideTimer()
        }
    }

    /**
     * The same as sendFrontDistance, for channel "front_l".
     */
    private fun sendFrontLeftDistance() {
        distanceFrontLeftRange?.let { range ->
            val value = range.min + distanceFrontLeftSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "front_l", null, value, null)
            restartHideTimer()
        }
    }

    /**
     * The same as sendFrontDistance, for channel "surr".
     */
    private fun sendSurroundDistance() {
        distanceSurroundRange?.let { range ->
            val value = range.min + distanceSurroundSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr", null, value, null)
            restartHideTimer()
        }
    }

    /**
     * The same as sendFrontDistance, for channel "surr_r".
     */
    private fun sendSurroundRightDistance() {
        distanceSurroundRightRange?.let { range ->
            val value = range.min + distanceSurroundRightSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr_r", null, value, null)
            restartHideTimer()
        }
    }

    /**
     * The same as sendFrontDistance, for channel "surr_l".
     */
    private fun sendSurroundLeftDistance() {
        distanceSurroundLeftRange?.let { range ->
            val value = range.min + distanceSurroundLeftSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr_l", null, value, null)
            restartHideTimer()
        }
    }

    /**
     * The subwoofer is the one channel that can live on a second device, so the target URL is
     * chosen per call.
     */
    private fun sendSubwooferDistance() {
        distanceSubwooferRange?.let { range ->
            val value = range.min + distanceSubwooferSeekBar.progress * range.step
            // The zone's own report wins. A zone whose slot7 carries distanceFlag is addressed at
            // controlUrl even when a subwoofer device is linked.
            if (hasMainFeature(FeatureFlags.distanceFlag)) {
                deviceManager!!.setChannelLevel(controlUrl, "swfr", null, value, null)
            } else if (hasSubFeature(FeatureFlags.distanceFlag)) {
                // Otherwise the value goes to the linked subwoofer device's own control URL, still
                // under channel "swfr". The !! is covered because hasSubFeature returned true only
                // with a device present.
                deviceManager!!.setChannelLevel(zoneHelper.subwooferDevice!!.deviceInfo.getControlUrl(), "swfr",
                    null, value, null)
            }
            // Runs even when neither check passed and nothing was sent, so bars still stop
            // following device updates for three seconds.
            restartHideTimer()
        }
    }

    /**
     * Level sends put the value in the third argument and leave the distance argument null, the
     * reverse of the distance sends.
     */
    private fun sendFrontLevel() {
        levelFrontRange?.let { range ->
            val value = range.min + levelFrontSeekBar.progress * range.step
            // Channel "front" matches the name used in sendFrontDistance. Only which argument is
            // filled differs.
            deviceManager!!.setChannelLevel(controlUrl, "front", value, null, null)
            restartHideTimer()
        }
    }

    private fun sendFrontRightLevel() {
        levelFrontRightRange?.let { range ->
            val value = range.min + levelFrontRightSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "front_r", value, null, null)
            restartHideTimer()
        }
    }

    private fun sendFrontLeftLevel() {
        levelFrontLeftRange?.let { range ->
            val value = range.min + levelFrontLeftSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "front_l", value, null, null)
            restartHideTimer()
        }
    }

    private fun sendSurroundLevel() {
        levelSurroundRange?.let { range ->
            val value = range.min + levelSurroundSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr", value, null, null)
            restartHideTimer()
        }
    }

    private fun sendSurroundRightLevel() {
        levelSurroundRightRange?.let { range ->
            val value = range.min + levelSurroundRightSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr_r", value, null, null)
            restartHideTimer()
        }
    }

    private fun sendSurroundLeftLevel() {
        levelSurroundLeftRange?.let { range ->
            val value = range.min + levelSurroundLeftSeekBar.progress * range.step
            deviceManager!!.setChannelLevel(controlUrl, "surr_l", value, null, null)
            restartHideTimer()
        }
    }

    /**
     * Routed exactly like sendSubwooferDistance, but checked against levelFlag. A zone can
     * therefore send distance to one device and level to another.
     */
    private fun sendSubwooferLevel() {
        levelSubwooferRange?.let { range ->
            val value = range.min + levelSubwooferSeekBar.progress * range.step
            if (hasMainFeature(FeatureFlags.levelFlag)) {
                deviceManager!!.setChannelLevel(controlUrl, "swfr", value, null, null)
            } else if (hasSubFeature(FeatureFlags.levelFlag)) {
                // The same channel name "swfr" is used whether the target is the zone or the
                // subwoofer device.
                deviceManager!!.setChannelLevel(zoneHelper.subwooferDevice!!.deviceInfo.getControlUrl(), "swfr",
                    value, null, null)
            }
            // As with distance, the timer restarts even if no request was made.
            restartHideTimer()
        }
    }

    // Keeps device updates from moving the bars for a while after the user changed a value
    private fun restartHideTimer() {
        // Set before posting, so an updateControls call that runs right after the send already
        // leaves the bars alone.
        userAdjusting = true
        // Clears every pending message on this handler, and only hideTask is ever posted, so an
        // earlier reset is cancelled. Sends at 0 ms and 2000 ms therefore clear the flag at 5000
        // ms, not at 3000 ms.
        mainHandler.removeCallbacksAndMessages(null)
        // After 3000 ms hideTask sets userAdjusting back to false. No refresh is triggered then,
        // and the next updateControls call moves the bars again.
        mainHandler.postDelayed(hideTask, 3000)
    }

    /**
     * Reacts to a zone change, either for this dialog's own URL while it is attached, or for a
     * null zone, which always counts. onStart also calls it once before reading features.
     */
    fun onZoneChanged(zone: String?) {
        if ((activity != null && zone == controlUrl) || zone == null) {
            // Refreshes the subwoofer link before the role check, so later hasSubFeature calls see
            // the current subwoofer device.
            zoneHelper.update(deviceManager, currentZone)
            // The dialog closes as soon as the zone is not in the master role. currentZone must be
            // non-null here or the !! throws.
            if (!currentZone!!.isMasterRole()) dismiss()
        }
    }

    /**
     * Copies the cached playback state onto the bars and the enable state. It does nothing when
     * playback is null. A channel is touched only if onStart already gave it a range and playback
     * has that channel. Public, so it can be called whenever fresh playback data arrives.
     */
    fun updateControls() {
        currentZone!!.playback?.let { playback ->
            val front = playback.zone3
            // zone1 to zone6 line up with slots 1 to 6 in onStart: zone3 and slot3 are front,
            // zone1 and zone2 are front left and right, zone6 is surround, and zone4 and zone5 are
            // surround left and right. main pairs with slot7, the subwoofer.
            val front_l = playback.zone1
            val front_r = playback.zone2
            val sur = playback.zone6
            val sur_l = playback.zone4
            val sur_r = playback.zone5
            val subwoofer = playback.main
            // Needs both a range, set only in onStart, and channel data. Without a range the
            // progress formula below could not run.
            if (distanceFrontRange != null && front != null) {
                if (!userAdjusting) {
                    // Inverts min + progress × step with integer division, which truncates. With
                    // min 30 and step 5, a distance of 307 gives progress 55, and the bar then
                    // shows 305. Setting progress fires onProgressChanged, which redraws the
                    // label.
                    distanceFrontSeekBar.progress =
                        (front.distance - distanceFrontRange!!.min) / distanceFrontRange!!.step
                }
                // Runs after the progress update, so these isClickable values override what
                // onProgressChanged set for the ends of the bar. The bound checks in onClick still
                // stop a step past either end.
                if (front.supports(FeatureFlags.distanceFlag)) {
                    distanceFrontSeekBar.isEnabled = true
                    // Only the inner stepper area is dimmed, so the row's label stays at full
                    // strength.
                    distanceFrontRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceFrontPlus.isClickable = true
                    distanceFrontMinus.isClickable = true
                } else {
                    distanceFrontSeekBar.isEnabled = false
                    distanceFrontRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceFrontPlus.isClickable = false
                    distanceFrontMinus.isClickable = false
                }
            }
            // Front left distance uses the same checks, progress formula and enable rules as the
            // front block.
            if (distanceFrontLeftRange != null && front_l != null) {
                if (!userAdjusting) {
                    distanceFrontLeftSeekBar.progress =
                        (front_l.distance - distanceFrontLeftRange!!.min) / distanceFrontLeftRange!!.step
                }
                if (front_l.supports(FeatureFlags.distanceFlag)) {
                    distanceFrontLeftSeekBar.isEnabled = true
                    distanceFrontLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceFrontLeftPlus.isClickable = true
                    distanceFrontLeftMinus.isClickable = true
                } else {
                    distanceFrontLeftSeekBar.isEnabled = false
                    distanceFrontLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceFrontLeftPlus.isClickable = false
                    distanceFrontLeftMinus.isClickable = false
                }
            }
            // Front right distance, handled the same way.
            if (distanceFrontRightRange != null && front_r != null) {
                if (!userAdjusting) {
                    distanceFrontRightSeekBar.progress =
                        (front_r.distance - distanceFrontRightRange!!.min) / distanceFrontRightRange!!.step
                }
                if (front_r.supports(FeatureFlags.distanceFlag)) {
                    distanceFrontRightSeekBar.isEnabled = true
                    distanceFrontRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceFrontRightPlus.isClickable = true
                    distanceFrontRightMinus.isClickable = true
                } else {
                    distanceFrontRightSeekBar.isEnabled = false
                    distanceFrontRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceFrontRightPlus.isClickable = false
                    distanceFrontRightMinus.isClickable = false
                }
            }
            // Surround distance, handled the same way, read from playback.zone6.
            if (distanceSurroundRange != null && sur != null) {
                if (!userAdjusting) {
                    distanceSurroundSeekBar.progress =
                        (sur.distance - distanceSurroundRange!!.min) / distanceSurroundRange!!.step
                }
                if (sur.supports(FeatureFlags.distanceFlag)) {
                    distanceSurroundSeekBar.isEnabled = true
                    distanceSurroundRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceSurroundPlus.isClickable = true
                    distanceSurroundMinus.isClickable = true
                } else {
                    distanceSurroundSeekBar.isEnabled = false
                    distanceSurroundRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceSurroundPlus.isClickable = false
                    distanceSurroundMinus.isClickable = false
                }
            }
            // Surround left distance, read from zone4.
            if (distanceSurroundLeftRange != null && sur_l != null) {
                if (!userAdjusting) {
                    distanceSurroundLeftSeekBar.progress =
                        (sur_l.distance - distanceSurroundLeftRange!!.min) / distanceSurroundLeftRange!!.step
                }
                if (sur_l.supports(FeatureFlags.distanceFlag)) {
                    distanceSurroundLeftSeekBar.isEnabled = true
                    distanceSurroundLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceSurroundLeftPlus.isClickable = true
                    distanceSurroundLeftMinus.isClickable = true
                } else {
                    distanceSurroundLeftSeekBar.isEnabled = false
                    distanceSurroundLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceSurroundLeftPlus.isClickable = false
                    distanceSurroundLeftMinus.isClickable = false
                }
            }
            // Surround right distance, read from zone5.
            if (distanceSurroundRightRange != null && sur_r != null) {
                if (!userAdjusting) {
                    distanceSurroundRightSeekBar.progress =
                        (sur_r.distance - distanceSurroundRightRange!!.min) / distanceSurroundRightRange!!.step
                }
                if (sur_r.supports(FeatureFlags.distanceFlag)) {
                    distanceSurroundRightSeekBar.isEnabled = true
                    distanceSurroundRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceSurroundRightPlus.isClickable = true
                    distanceSurroundRightMinus.isClickable = true
                } else {
                    distanceSurroundRightSeekBar.isEnabled = false
                    distanceSurroundRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceSurroundRightPlus.isClickable = false
                    distanceSurroundRightMinus.isClickable = false
                }
            }
            // Subwoofer data come from the zone when it reports the flag itself, else from main (swfr)
            // of the linked subwoofer device. supports is null when neither applies or that device
            // has no playback; the row's enable state is then left as it was.
            val supports: Boolean? =
                if (distanceSubwooferRange != null && hasMainFeature(FeatureFlags.distanceFlag)) {
                    // The zone's own main carries the subwoofer distance here. The progress is
                    // skipped during user adjustment, but support is still evaluated.
                    if (!userAdjusting) {
                        distanceSubwooferSeekBar.progress =
                            (subwoofer.distance - distanceSubwooferRange!!.min) / distanceSubwooferRange!!.step
                    }
                    subwoofer.supports(FeatureFlags.distanceFlag)
                } else if (distanceSubwooferRange != null && hasSubFeature(FeatureFlags.distanceFlag)) {
                    // A null subwoofer device or playback makes this whole branch null, so the
                    // row's enable state is left as it was.
                    zoneHelper.subwooferDevice?.playback?.let { subPlayback ->
                        val subwoofer2 = subPlayback.main
                        if (!userAdjusting) {
                            distanceSubwooferSeekBar.progress =
                                (subwoofer2.distance - distanceSubwooferRange!!.min) / distanceSubwooferRange!!.step
                        }
                        subwoofer2.supports(FeatureFlags.distanceFlag)
                    }
                } else {
                    null
                }
            // Reached only with a definite answer. true enables the bar, steppers and inner alpha,
            // and false disables them.
            supports?.let {
                if (supports) {
                    distanceSubwooferSeekBar.isEnabled = true
                    distanceSubwooferRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    distanceSubwooferPlus.isClickable = true
                    distanceSubwooferMinus.isClickable = true
                } else {
                    distanceSubwooferSeekBar.isEnabled = false
                    distanceSubwooferRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    distanceSubwooferPlus.isClickable = false
                    distanceSubwooferMinus.isClickable = false
                }
            }
            // Level blocks follow the distance pattern but read level and gate on levelFlag. The
            // same playback entries serve both sections.
            if (levelFrontRange != null && front != null) {
                if (!userAdjusting) {
                    levelFrontSeekBar.progress = (front.level - levelFrontRange!!.min) / levelFrontRange!!.step
                }
                if (front.supports(FeatureFlags.levelFlag)) {
                    levelFrontSeekBar.isEnabled = true
                    levelFrontRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelFrontPlus.isClickable = true
                    levelFrontMinus.isClickable = true
                } else {
                    levelFrontSeekBar.isEnabled = false
                    levelFrontRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelFrontPlus.isClickable = false
                    levelFrontMinus.isClickable = false
                }
            }
            // Front left level from zone1, handled like the front level.
            if (levelFrontLeftRange != null && front_l != null) {
                if (!userAdjusting) {
                    levelFrontLeftSeekBar.progress =
                        (front_l.level - levelFrontLeftRange!!.min) / levelFrontLeftRange!!.step
                }
                if (front_l.supports(FeatureFlags.levelFlag)) {
                    levelFrontLeftSeekBar.isEnabled = true
                    levelFrontLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelFrontLeftPlus.isClickable = true
                    levelFrontLeftMinus.isClickable = true
                } else {
                    levelFrontLeftSeekBar.isEnabled = false
                    levelFrontLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelFrontLeftPlus.isClickable = false
                    levelFrontLeftMinus.isClickable = false
                }
            }
            // Front right level from zone2.
            if (levelFrontRightRange != null && front_r != null) {
                if (!userAdjusting) {
                    levelFrontRightSeekBar.progress =
                        (front_r.level - levelFrontRightRange!!.min) / levelFrontRightRange!!.step
                }
                if (front_r.supports(FeatureFlags.levelFlag)) {
                    levelFrontRightSeekBar.isEnabled = true
                    levelFrontRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelFrontRightPlus.isClickable = true
                    levelFrontRightMinus.isClickable = true
                } else {
                    levelFrontRightSeekBar.isEnabled = false
                    levelFrontRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelFrontRightPlus.isClickable = false
                    levelFrontRightMinus.isClickable = false
                }
            }
            // Surround level from zone6.
            if (levelSurroundRange != null && sur != null) {
                if (!userAdjusting) {
                    levelSurroundSeekBar.progress =
                        (sur.level - levelSurroundRange!!.min) / levelSurroundRange!!.step
                }
                if (sur.supports(FeatureFlags.levelFlag)) {
                    levelSurroundSeekBar.isEnabled = true
                    levelSurroundRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelSurroundPlus.isClickable = true
                    levelSurroundMinus.isClickable = true
                } else {
                    levelSurroundSeekBar.isEnabled = false
                    levelSurroundRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelSurroundPlus.isClickable = false
                    levelSurroundMinus.isClickable = false
                }
            }
            // Surround left level from zone4.
            if (levelSurroundLeftRange != null && sur_l != null) {
                if (!userAdjusting) {
                    levelSurroundLeftSeekBar.progress =
                        (sur_l.level - levelSurroundLeftRange!!.min) / levelSurroundLeftRange!!.step
                }
                if (sur_l.supports(FeatureFlags.levelFlag)) {
                    levelSurroundLeftSeekBar.isEnabled = true
                    levelSurroundLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelSurroundLeftPlus.isClickable = true
                    levelSurroundLeftMinus.isClickable = true
                } else {
                    levelSurroundLeftSeekBar.isEnabled = false
                    levelSurroundLeftRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelSurroundLeftPlus.isClickable = false
                    levelSurroundLeftMinus.isClickable = false
                }
            }
            // Surround right level from zone5.
            if (levelSurroundRightRange != null && sur_r != null) {
                if (!userAdjusting) {
                    levelSurroundRightSeekBar.progress =
                        (sur_r.level - levelSurroundRightRange!!.min) / levelSurroundRightRange!!.step
                }
                if (sur_r.supports(FeatureFlags.levelFlag)) {
                    levelSurroundRightSeekBar.isEnabled = true
                    levelSurroundRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelSurroundRightPlus.isClickable = true
                    levelSurroundRightMinus.isClickable = true
                } else {
                    levelSurroundRightSeekBar.isEnabled = false
                    levelSurroundRightRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelSurroundRightPlus.isClickable = false
                    levelSurroundRightMinus.isClickable = false
                }
            }
            // The same source choice as supports above, but for level: zone main first, then the
            // subwoofer device's main. The result is null when neither applies.
            val supports2: Boolean? =
                if (levelSubwooferRange != null && hasMainFeature(FeatureFlags.levelFlag)) {
                    if (!userAdjusting) {
                        levelSubwooferSeekBar.progress =
                            (subwoofer.level - levelSubwooferRange!!.min) / levelSubwooferRange!!.step
                    }
                    subwoofer.supports(FeatureFlags.levelFlag)
                } else if (levelSubwooferRange != null && hasSubFeature(FeatureFlags.levelFlag)) {
                    zoneHelper.subwooferDevice?.playback?.let { subPlayback ->
                        val subwoofer2 = subPlayback.main
                        if (!userAdjusting) {
                            levelSubwooferSeekBar.progress =
                                (subwoofer2.level - levelSubwooferRange!!.min) / levelSubwooferRange!!.step
                        }
                        subwoofer2.supports(FeatureFlags.levelFlag)
                    }
                } else {
                    null
                }
            // As with distance, the enable state changes only when supports2 has a value.
            supports2?.let {
                if (supports2) {
                    levelSubwooferSeekBar.isEnabled = true
                    levelSubwooferRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 1F
                    levelSubwooferPlus.isClickable = true
                    levelSubwooferMinus.isClickable = true
                } else {
                    levelSubwooferSeekBar.isEnabled = false
                    levelSubwooferRow.findViewById<View>(R.id.view_seekbar_steppers2_inner).alpha = 0.3F
                    levelSubwooferPlus.isClickable = false
                    levelSubwooferMinus.isClickable = false
                }
            }
            // Always mirrors the cached state. A local change in onClick shows here before the
            // device answers.
            binding.toggleSwitch.isChecked = playback.enabled
            // The switch stays usable only while playback.count shares bits with testToneFlag.
            // This gate is separate from the slot0 check in onStart, which only shows or hides the
            // section.
            if (playback.count and FeatureFlags.testToneFlag > 0) {
                binding.toggleSwitch.isEnabled = true
                binding.contentLayout.isClickable = true
                binding.toggleSwitch.alpha = 1F
                testToneText.alpha = 1F
            } else {
                binding.toggleSwitch.isEnabled = false
                binding.contentLayout.isClickable = false
                binding.toggleSwitch.alpha = 0.3F
                testToneText.alpha = 0.3F
            }
            // Phase comes only from the linked subwoofer device, never from the zone. Without that
            // device's phase flag, the text and button are not touched.
            if (hasSubFeature(FeatureFlags.phaseFlag)) {
                zoneHelper.subwooferDevice?.playback?.let {
                    // The two known values are shown as localized strings, and any other phase
                    // string is displayed as it is.
                    when (it.main.phase) {
                        "normal" ->
                            subwooferPhaseValueText.setText(R.string.text_phase_normal)
                        "reverse" ->
                            subwooferPhaseValueText.setText(R.string.text_phase_reverse)
                        else ->
                            subwooferPhaseValueText.text = it.main.phase
                    }
                    // The button is gated by the device's swfr (main) flag, separately from whether the
                    // section is shown.
                    if (it.main.supports(FeatureFlags.phaseFlag)) {
                        subwooferPhaseButton.isClickable = true
                        subwooferPhaseButton.alpha = 1F
                    } else {
                        subwooferPhaseButton.isClickable = false
                        subwooferPhaseButton.alpha = 0.3F
                    }
                }
            }
        }
    }

    /**
     * Drops the three-second hold and the pending reset. When the dialog comes back,
     * updateControls moves the bars to device values at once.
     */
    override fun onPause() {
        super.onPause()
        // Cleared directly, because removing the callbacks below also removes the hideTask that
        // would have cleared it.
        userAdjusting = false
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Rebuilds which rows and sections exist from the zone's feature slots, then fills them. It
     * does nothing at all while currentZone is null. Ranges and bar maxima must be set here before
     * updateControls can place any bar.
     */
    override fun onStart() {
        super.onStart()
        currentZone?.let { currentZone ->
            binding.captionText.setText(currentZone.getRoomLabel(false))
            // Both values are captured and then compared with the same properties just below, so
            // the image is loaded only while the fragment has an activity.
            val savedDeviceUrl = controlUrl
            val savedZone = zoneNumber
            val hostActivity = activity
            if (hostActivity != null) {
                if (controlUrl == savedDeviceUrl && zoneNumber == savedZone) {
                    // Without an input map, 0 is used as the zone value. Both the image key and
                    // the boolean passed to loadRoomImage depend on it.
                    val res = if (currentZone.inputMap != null) {
                        currentZone.inputMap!!.getZoneValue(currentZone.zoneIndex)
                    } else {
                        0
                    }
                    // The key joins the device UDN, the zone number and the zone value as strings.
                    val key = currentZone.deviceInfo.getUdn() + savedZone + res
                    // A null result falls back to the default room drawable, so the photo view is
                    // always set once the activity is present.
                    Checks.loadRoomImage(activity, key, res == 64)?.let {
                        roomPhotoView.setImageBitmap(it)
                    } ?: run {
                        roomPhotoView.setImageResource(R.drawable.img_room_00)
                    }
                }
            }
            // Refreshes zoneHelper so the subwoofer checks below see the current link. It may
            // dismiss the dialog, but the rest of onStart still runs.
            onZoneChanged(controlUrl)
            // The zone's features must be non-null. timeSlots itself may be null, in which case
            // every slot check below is false.
            val timeSlots = currentZone.features!!.timeSlots

            // Becomes true as soon as any distance row is shown. The subwoofer step further down
            // can raise it but never lower it.
            var hasDistance: Boolean = false
            // slot3 holds the front channel. It is kept so the level section reuses it.
            val frontSlot = timeSlots?.slot3
            if (frontSlot != null && frontSlot.supports(FeatureFlags.distanceFlag)) {
                distanceFrontRow.visibility = View.VISIBLE
                // A slot that claims distanceFlag must carry a "distance" ParamRange, or the !! on
                // the next line throws. The bar max is (max - min) / step, for example (20 -
                // (-20)) / 1 = 40 positions.
                distanceFrontRange = frontSlot.values["distance"] as ParamRange?
                distanceFrontSeekBar.max =
                    (distanceFrontRange!!.max - distanceFrontRange!!.min) / distanceFrontRange!!.step
                hasDistance = true
            } else {
                distanceFrontRow.visibility = View.GONE
            }
            // slot1 is front left. Rows without support are set to GONE, so the distance layout
            // only holds supported channels.
            val frontLeftSlot = timeSlots?.slot1
            if (frontLeftSlot != null && frontLeftSlot.supports(FeatureFlags.distanceFlag)) {
                distanceFrontLeftRow.visibility = View.VISIBLE
                distanceFrontLeftRange = frontLeftSlot.values["distance"] as ParamRange?
                distanceFrontLeftSeekBar.max =
                    (distanceFrontLeftRange!!.max - distanceFrontLeftRange!!.min) / distanceFrontLeftRange!!.step
                hasDistance = true
            } else {
                distanceFrontLeftRow.visibility = View.GONE
            }
            // slot2 is front right.
            val frontRightSlot = timeSlots?.slot2
            if (frontRightSlot != null && frontRightSlot.supports(FeatureFlags.distanceFlag)) {
                distanceFrontRightRow.visibility = View.VISIBLE
                distanceFrontRightRange = frontRightSlot.values["distance"] as ParamRange?
                distanceFrontRightSeekBar.max =
                    (distanceFrontRightRange!!.max - distanceFrontRightRange!!.min) / distanceFrontRightRange!!.step
                hasDistance = true
            } else {
                distanceFrontRightRow.visibility = View.GONE
            }
            // slot6 is surround.
            val surroundSlot = timeSlots?.slot6
            if (surroundSlot != null && surroundSlot.supports(FeatureFlags.distanceFlag)) {
                distanceSurroundRow.visibility = View.VISIBLE
                distanceSurroundRange = surroundSlot.values["distance"] as ParamRange?
                distanceSurroundSeekBar.max =
                    (distanceSurroundRange!!.max - distanceSurroundRange!!.min) / distanceSurroundRange!!.step
                hasDistance = true
            } else {
                distanceSurroundRow.visibility = View.GONE
            }
            // slot4 is surround left.
            val surroundLeftSlot = timeSlots?.slot4
            if (surroundLeftSlot != null && surroundLeftSlot.supports(FeatureFlags.distanceFlag)) {
                distanceSurroundLeftRow.visibility = View.VISIBLE
                distanceSurroundLeftRange = surroundLeftSlot.values["distance"] as ParamRange?
                distanceSurroundLeftSeekBar.max =
                    (distanceSurroundLeftRange!!.max - distanceSurroundLeftRange!!.min) / distanceSurroundLeftRange!!.step
                hasDistance = true
            } else {
                distanceSurroundLeftRow.visibility = View.GONE
            }
            // slot5 is surround right.
            val surroundRightSlot = timeSlots?.slot5
            if (surroundRightSlot != null && surroundRightSlot.supports(FeatureFlags.distanceFlag)) {
                distanceSurroundRightRow.visibility = View.VISIBLE
                distanceSurroundRightRange = surroundRightSlot.values["distance"] as ParamRange?
                distanceSurroundRightSeekBar.max =
                    (distanceSurroundRightRange!!.max - distanceSurroundRightRange!!.min) / distanceSurroundRightRange!!.step
                hasDistance = true
            } else {
                distanceSurroundRightRow.visibility = View.GONE
            }
            // Chooses the subwoofer's slot7, from the zone if it reports distanceFlag there,
            // otherwise from the subwoofer device. The timeSlots null check lets timeSlots.slot7
            // compile. The row is hidden when neither source has it.
            hasDistance = (if ((timeSlots != null && hasMainFeature(FeatureFlags.distanceFlag))) {
                distanceSubwooferRow.visibility = View.VISIBLE
                timeSlots.slot7
            } else {
                if (!hasSubFeature(FeatureFlags.distanceFlag)) {
                    distanceSubwooferRow.visibility = View.GONE
                    null
                } else {
                    distanceSubwooferRow.visibility = View.VISIBLE
                    // Non-null here, because hasSubFeature needs both a device and its slot7.
                    zoneHelper.subwooferDevice!!.features!!.timeSlots?.slot7
                }
            })?.let {
                // Reads the range from whichever slot7 was chosen, which is the same source
                // sendSubwooferDistance will send to.
                distanceSubwooferRange = it.values["distance"] as ParamRange?
                distanceSubwooferSeekBar.max =
                    (distanceSubwooferRange!!.max - distanceSubwooferRange!!.min) / distanceSubwooferRange!!.step
                // A chosen slot makes the section visible. Otherwise the result of the six speaker
                // rows is kept.
                true
            } ?: hasDistance

            // The header and layout are hidden together when no distance row is supported.
            if (hasDistance) {
                distanceSectionHeader.visibility = View.VISIBLE
                distanceLayout.visibility = View.VISIBLE
            } else {
                distanceSectionHeader.visibility = View.GONE
                distanceLayout.visibility = View.GONE
            }

            // Uses the same slots as distance but checks levelFlag and reads "level", so a channel
            // can show a distance row, a level row, both or neither.
            var hasLevel: Boolean = false
            if (frontSlot != null && frontSlot.supports(FeatureFlags.levelFlag)) {
                levelFrontRow.visibility = View.VISIBLE
                levelFrontRange = frontSlot.values["level"] as ParamRange?
                levelFrontSeekBar.max =
                    (levelFrontRange!!.max - levelFrontRange!!.min) / levelFrontRange!!.step
                hasLevel = true
            } else {
                levelFrontRow.visibility = View.GONE
            }
            if (frontLeftSlot != null && frontLeftSlot.supports(FeatureFlags.levelFlag)) {
                levelFrontLeftRow.visibility = View.VISIBLE
                levelFrontLeftRange = frontLeftSlot.values["level"] as ParamRange?
                levelFrontLeftSeekBar.max =
                    (levelFrontLeftRange!!.max - levelFrontLeftRange!!.min) / levelFrontLeftRange!!.step
                hasLevel = true
            } else {
                levelFrontLeftRow.visibility = View.GONE
            }
            if (frontRightSlot != null && frontRightSlot.supports(FeatureFlags.levelFlag)) {
                levelFrontRightRow.visibility = View.VISIBLE
                levelFrontRightRange = frontRightSlot.values["level"] as ParamRange?
                levelFrontRightSeekBar.max =
                    (levelFrontRightRange!!.max - levelFrontRightRange!!.min) / levelFrontRightRange!!.step
                hasLevel = true
            } else {
                levelFrontRightRow.visibility = View.GONE
            }
            if (surroundSlot != null && surroundSlot.supports(FeatureFlags.levelFlag)) {
                levelSurroundRow.visibility = View.VISIBLE
                levelSurroundRange = surroundSlot.values["level"] as ParamRange?
                levelSurroundSeekBar.max =
                    (levelSurroundRange!!.max - levelSurroundRange!!.min) / levelSurroundRange!!.step
                hasLevel = true
            } else {
                levelSurroundRow.visibility = View.GONE
            }
            if (surroundLeftSlot != null && surroundLeftSlot.supports(FeatureFlags.levelFlag)) {
                levelSurroundLeftRow.visibility = View.VISIBLE
                levelSurroundLeftRange = surroundLeftSlot.values["level"] as ParamRange?
                levelSurroundLeftSeekBar.max =
                    (levelSurroundLeftRange!!.max - levelSurroundLeftRange!!.min) / levelSurroundLeftRange!!.step
                hasLevel = true
            } else {
                levelSurroundLeftRow.visibility = View.GONE
            }
            if (surroundRightSlot != null && surroundRightSlot.supports(FeatureFlags.levelFlag)) {
                levelSurroundRightRow.visibility = View.VISIBLE
                levelSurroundRightRange = surroundRightSlot.values["level"] as ParamRange?
                levelSurroundRightSeekBar.max =
                    (levelSurroundRightRange!!.max - levelSurroundRightRange!!.min) / levelSurroundRightRange!!.step
                hasLevel = true
            } else {
                levelSurroundRightRow.visibility = View.GONE
            }
            // Subwoofer level source selection, the same as for distance but with levelFlag.
            hasLevel = (if ((timeSlots != null && hasMainFeature(FeatureFlags.levelFlag))) {
                levelSubwooferRow.visibility = View.VISIBLE
                timeSlots.slot7
            } else {
                if (!hasSubFeature(FeatureFlags.levelFlag)) {
                    levelSubwooferRow.visibility = View.GONE
                    null
                } else {
                    levelSubwooferRow.visibility = View.VISIBLE
                    zoneHelper.subwooferDevice!!.features!!.timeSlots?.slot7
                }
            })?.let {
                levelSubwooferRange = it.values["level"] as ParamRange?
                levelSubwooferSeekBar.max =
                    (levelSubwooferRange!!.max - levelSubwooferRange!!.min) / levelSubwooferRange!!.step
                true
            } ?: hasLevel

            // The level section appears only when at least one level row is available.
            if (hasLevel) {
                levelSectionHeader.visibility = View.VISIBLE
                levelLayout.visibility = View.VISIBLE
            } else {
                levelSectionHeader.visibility = View.GONE
                levelLayout.visibility = View.GONE
            }

            // The phase section depends only on the linked subwoofer device's phase flag. A zone
            // with no linked subwoofer device never shows it.
            var hasSubwoofer = if ((hasSubFeature(FeatureFlags.phaseFlag))) {
                subwooferSectionHeader.visibility = View.VISIBLE
                subwooferPhaseLayout.visibility = View.VISIBLE
                true
            } else {
                subwooferSectionHeader.visibility = View.GONE
                subwooferPhaseLayout.visibility = View.GONE
                false
            }
            // slot0 decides whether the sound-check section exists. A null timeSlots or slot0
            // counts as unsupported.
            var hasTestTone = if (timeSlots?.slot0?.supports(FeatureFlags.testToneFlag) ?: false) {
                soundCheckSectionHeader.visibility = View.VISIBLE
                testToneLayout.visibility = View.VISIBLE
                true
            } else {
                soundCheckSectionHeader.visibility = View.GONE
                testToneLayout.visibility = View.GONE
                false
            }
            // The explanatory text replaces an otherwise empty dialog when none of the four groups
            // is available.
            if ((!hasDistance && !hasLevel && !(hasTestTone) && !(hasSubwoofer))) {
                noFunctionText.visibility = View.VISIBLE
            } else {
                noFunctionText.visibility = View.GONE
            }

            // Runs after all ranges and maxima are set, so cached values land on correctly sized
            // bars.
            updateControls()
            // The same command goes to the zone's control URL and, below, to the subwoofer device,
            // with identical arguments.
            deviceManager!!.sendCommand(32779, NONE, controlUrl)
            zoneHelper.subwooferDevice?.let {
                deviceManager!!.sendCommand(32779, NONE, it.deviceInfo.getControlUrl())
            }
        }
    }

    /**
     * Builds every view reference the rest of the class relies on. Each row layout contains the
     * same child ids, so each row is searched within its own container. Every lateinit view field
     * is assigned here.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SurroundSoundBinding.inflate(requireActivity().layoutInflater)
        // fragmentView is set before any findViewById below. Every lookup goes through it with !!.
        fragmentView = binding.rootLayout
        ViewUtils.setSize(binding.rootLayout, -1, -1)
        binding.backButton.setOnClickListener(this)
        // Looked up in the inflated tree, not through binding. The same goes for the other view
        // fields assigned in this method, except the back button.
        roomPhotoView = fragmentView!!.findViewById(R.id.img_room_photo)

        // zoneHelper gets the fragment view with false and null. Its update call in onZoneChanged
        // relies on this setup.
        zoneHelper.initViews(fragmentView!!, false, null)

        noFunctionText = fragmentView!!.findViewById(R.id.text_no_function)

        // This is the pattern every row below repeats: find the row, set its label, keep its value
        // text, register both steppers and the bar with this fragment, and give the bar a spoken
        // description.
        distanceFrontRow = fragmentView!!.findViewById(R.id.view_distance_front)
        // The label sits in a child with id text_rabel. The label resource is the only per-row
        // difference within this setup block.
        distanceFrontRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker)
        distanceFrontValueText = distanceFrontRow.findViewById(R.id.text_value)
        distanceFrontPlus = distanceFrontRow.findViewById(R.id.btn_value_plus)
        // Registering a click listener also makes the view clickable. After that,
        // onProgressChanged and updateControls alone decide whether clicks get through.
        distanceFrontPlus.setOnClickListener(this)
        distanceFrontMinus = distanceFrontRow.findViewById(R.id.btn_value_minus)
        distanceFrontMinus.setOnClickListener(this)
        distanceFrontSeekBar = distanceFrontRow.findViewById(R.id.seekBar_value)
        // This single listener handles every bar, so the identity checks in onProgressChanged and
        // onStopTrackingTouch must list each bar field.
        distanceFrontSeekBar.setOnSeekBarChangeListener(this)
        // Reuses the row label as the accessibility description of the bar.
        distanceFrontSeekBar.contentDescription = getString(R.string.text_front_speaker)

        distanceFrontLeftRow = fragmentView!!.findViewById(R.id.view_distance_front_l)
        distanceFrontLeftRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker_left)
        distanceFrontLeftValueText = distanceFrontLeftRow.findViewById(R.id.text_value)
        distanceFrontLeftPlus = distanceFrontLeftRow.findViewById(R.id.btn_value_plus)
        distanceFrontLeftPlus.setOnClickListener(this)
        distanceFrontLeftMinus = distanceFrontLeftRow.findViewById(R.id.btn_value_minus)
        distanceFrontLeftMinus.setOnClickListener(this)
        distanceFrontLeftSeekBar = distanceFrontLeftRow.findViewById(R.id.seekBar_value)
        distanceFrontLeftSeekBar.setOnSeekBarChangeListener(this)
        distanceFrontLeftSeekBar.contentDescription = getString(R.string.text_front_speaker_left)

        distanceFrontRightRow = fragmentView!!.findViewById(R.id.view_distance_front_r)
        distanceFrontRightRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker_right)
        distanceFrontRightValueText = distanceFrontRightRow.findViewById(R.id.text_value)
        distanceFrontRightPlus = distanceFrontRightRow.findViewById(R.id.btn_value_plus)
        distanceFrontRightPlus.setOnClickListener(this)
        distanceFrontRightMinus = distanceFrontRightRow.findViewById(R.id.btn_value_minus)
        distanceFrontRightMinus.setOnClickListener(this)
        distanceFrontRightSeekBar = distanceFrontRightRow.findViewById(R.id.seekBar_value)
        distanceFrontRightSeekBar.setOnSeekBarChangeListener(this)
        distanceFrontRightSeekBar.contentDescription = getString(R.string.text_front_speaker_right)

        distanceSurroundRow = fragmentView!!.findViewById(R.id.view_distance_sur)
        distanceSurroundRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_speaker)
        distanceSurroundValueText = distanceSurroundRow.findViewById(R.id.text_value)
        distanceSurroundPlus = distanceSurroundRow.findViewById(R.id.btn_value_plus)
        distanceSurroundPlus.setOnClickListener(this)
        distanceSurroundMinus = distanceSurroundRow.findViewById(R.id.btn_value_minus)
        distanceSurroundMinus.setOnClickListener(this)
        distanceSurroundSeekBar = distanceSurroundRow.findViewById(R.id.seekBar_value)
        distanceSurroundSeekBar.setOnSeekBarChangeListener(this)
        distanceSurroundSeekBar.contentDescription = getString(R.string.text_surround_speaker)

        distanceSurroundLeftRow = fragmentView!!.findViewById(R.id.view_distance_sur_l)
        distanceSurroundLeftRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_left)
        distanceSurroundLeftValueText = distanceSurroundLeftRow.findViewById(R.id.text_value)
        distanceSurroundLeftPlus = distanceSurroundLeftRow.findViewById(R.id.btn_value_plus)
        distanceSurroundLeftPlus.setOnClickListener(this)
        distanceSurroundLeftMinus = distanceSurroundLeftRow.findViewById(R.id.btn_value_minus)
        distanceSurroundLeftMinus.setOnClickListener(this)
        distanceSurroundLeftSeekBar = distanceSurroundLeftRow.findViewById(R.id.seekBar_value)
        distanceSurroundLeftSeekBar.setOnSeekBarChangeListener(this)
        distanceSurroundLeftSeekBar.contentDescription = getString(R.string.text_surround_left)

        distanceSurroundRightRow = fragmentView!!.findViewById(R.id.view_distance_sur_r)
        distanceSurroundRightRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_right)
        distanceSurroundRightValueText = distanceSurroundRightRow.findViewById(R.id.text_value)
        distanceSurroundRightPlus = distanceSurroundRightRow.findViewById(R.id.btn_value_plus)
        distanceSurroundRightPlus.setOnClickListener(this)
        distanceSurroundRightMinus = distanceSurroundRightRow.findViewById(R.id.btn_value_minus)
        distanceSurroundRightMinus.setOnClickListener(this)
        distanceSurroundRightSeekBar = distanceSurroundRightRow.findViewById(R.id.seekBar_value)
        distanceSurroundRightSeekBar.setOnSeekBarChangeListener(this)
        distanceSurroundRightSeekBar.contentDescription = getString(R.string.text_surround_right)

        // The subwoofer distance row is bound here like the others. Whether it talks to the zone
        // or the subwoofer device is decided only at send and update time.
        distanceSubwooferRow = fragmentView!!.findViewById(R.id.view_distance_subwoofer)
        distanceSubwooferRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_subwoofer)
        distanceSubwooferValueText = distanceSubwooferRow.findViewById(R.id.text_value)
        distanceSubwooferPlus = distanceSubwooferRow.findViewById(R.id.btn_value_plus)
        distanceSubwooferPlus.setOnClickListener(this)
        distanceSubwooferMinus = distanceSubwooferRow.findViewById(R.id.btn_value_minus)
        distanceSubwooferMinus.setOnClickListener(this)
        distanceSubwooferSeekBar = distanceSubwooferRow.findViewById(R.id.seekBar_value)
        distanceSubwooferSeekBar.setOnSeekBarChangeListener(this)
        distanceSubwooferSeekBar.contentDescription = getString(R.string.text_subwoofer)

        // Level rows repeat the distance binding and also make their mark_center child visible.
        // Distance rows never do this.
        levelFrontRow = fragmentView!!.findViewById(R.id.view_level_front)
        levelFrontRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker)
        levelFrontValueText = levelFrontRow.findViewById(R.id.text_value)
        levelFrontPlus = levelFrontRow.findViewById(R.id.btn_value_plus)
        levelFrontPlus.setOnClickListener(this)
        levelFrontMinus = levelFrontRow.findViewById(R.id.btn_value_minus)
        levelFrontMinus.setOnClickListener(this)
        levelFrontSeekBar = levelFrontRow.findViewById(R.id.seekBar_value)
        levelFrontSeekBar.setOnSeekBarChangeListener(this)
        levelFrontSeekBar.contentDescription = getString(R.string.text_front_speaker)
        levelFrontRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        levelFrontLeftRow = fragmentView!!.findViewById(R.id.view_level_front_l)
        levelFrontLeftRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker_left)
        levelFrontLeftValueText = levelFrontLeftRow.findViewById(R.id.text_value)
        levelFrontLeftPlus = levelFrontLeftRow.findViewById(R.id.btn_value_plus)
        levelFrontLeftPlus.setOnClickListener(this)
        levelFrontLeftMinus = levelFrontLeftRow.findViewById(R.id.btn_value_minus)
        levelFrontLeftMinus.setOnClickListener(this)
        levelFrontLeftSeekBar = levelFrontLeftRow.findViewById(R.id.seekBar_value)
        levelFrontLeftSeekBar.setOnSeekBarChangeListener(this)
        levelFrontLeftSeekBar.contentDescription = getString(R.string.text_front_speaker_left)
        levelFrontLeftRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        levelFrontRightRow = fragmentView!!.findViewById(R.id.view_level_front_r)
        levelFrontRightRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_front_speaker_right)
        levelFrontRightValueText = levelFrontRightRow.findViewById(R.id.text_value)
        levelFrontRightPlus = levelFrontRightRow.findViewById(R.id.btn_value_plus)
        levelFrontRightPlus.setOnClickListener(this)
        levelFrontRightMinus = levelFrontRightRow.findViewById(R.id.btn_value_minus)
        levelFrontRightMinus.setOnClickListener(this)
        levelFrontRightSeekBar = levelFrontRightRow.findViewById(R.id.seekBar_value)
        levelFrontRightSeekBar.setOnSeekBarChangeListener(this)
        levelFrontRightSeekBar.contentDescription = getString(R.string.text_front_speaker_right)
        levelFrontRightRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        levelSurroundRow = fragmentView!!.findViewById(R.id.view_level_sur)
        levelSurroundRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_speaker)
        levelSurroundValueText = levelSurroundRow.findViewById(R.id.text_value)
        levelSurroundPlus = levelSurroundRow.findViewById(R.id.btn_value_plus)
        levelSurroundPlus.setOnClickListener(this)
        levelSurroundMinus = levelSurroundRow.findViewById(R.id.btn_value_minus)
        levelSurroundMinus.setOnClickListener(this)
        levelSurroundSeekBar = levelSurroundRow.findViewById(R.id.seekBar_value)
        levelSurroundSeekBar.setOnSeekBarChangeListener(this)
        levelSurroundSeekBar.contentDescription = getString(R.string.text_surround_speaker)
        levelSurroundRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        levelSurroundLeftRow = fragmentView!!.findViewById(R.id.view_level_sur_l)
        levelSurroundLeftRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_left)
        levelSurroundLeftValueText = levelSurroundLeftRow.findViewById(R.id.text_value)
        levelSurroundLeftPlus = levelSurroundLeftRow.findViewById(R.id.btn_value_plus)
        levelSurroundLeftPlus.setOnClickListener(this)
        levelSurroundLeftMinus = levelSurroundLeftRow.findViewById(R.id.btn_value_minus)
        levelSurroundLeftMinus.setOnClickListener(this)
        levelSurroundLeftSeekBar = levelSurroundLeftRow.findViewById(R.id.seekBar_value)
        levelSurroundLeftSeekBar.setOnSeekBarChangeListener(this)
        levelSurroundLeftSeekBar.contentDescription = getString(R.string.text_surround_left)
        levelSurroundLeftRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        levelSurroundRightRow = fragmentView!!.findViewById(R.id.view_level_sur_r)
        levelSurroundRightRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_surround_right)
        levelSurroundRightValueText = levelSurroundRightRow.findViewById(R.id.text_value)
        levelSurroundRightPlus = levelSurroundRightRow.findViewById(R.id.btn_value_plus)
        levelSurroundRightPlus.setOnClickListener(this)
        levelSurroundRightMinus = levelSurroundRightRow.findViewById(R.id.btn_value_minus)
        levelSurroundRightMinus.setOnClickListener(this)
        levelSurroundRightSeekBar = levelSurroundRightRow.findViewById(R.id.seekBar_value)
        levelSurroundRightSeekBar.setOnSeekBarChangeListener(this)
        levelSurroundRightSeekBar.contentDescription = getString(R.string.text_surround_right)
        levelSurroundRightRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        // The subwoofer level row is the last of the fourteen rows.
        levelSubwooferRow = fragmentView!!.findViewById(R.id.view_level_subwoofer)
        levelSubwooferRow.findViewById<TextView>(R.id.text_rabel)
            .setText(R.string.text_subwoofer)
        levelSubwooferValueText = levelSubwooferRow.findViewById(R.id.text_value)
        levelSubwooferPlus = levelSubwooferRow.findViewById(R.id.btn_value_plus)
        levelSubwooferPlus.setOnClickListener(this)
        levelSubwooferMinus = levelSubwooferRow.findViewById(R.id.btn_value_minus)
        levelSubwooferMinus.setOnClickListener(this)
        levelSubwooferSeekBar = levelSubwooferRow.findViewById(R.id.seekBar_value)
        levelSubwooferSeekBar.setOnSeekBarChangeListener(this)
        levelSubwooferSeekBar.contentDescription = getString(R.string.text_subwoofer)
        levelSubwooferRow.findViewById<View>(R.id.mark_center).visibility = View.VISIBLE

        // The four section header and layout pairs that onStart toggles as a group.
        distanceSectionHeader = fragmentView!!.findViewById(R.id.section_distance)
        distanceLayout = fragmentView!!.findViewById(R.id.layout_distance)
        levelSectionHeader = fragmentView!!.findViewById(R.id.section_level)
        levelLayout = fragmentView!!.findViewById(R.id.layout_level)
        subwooferSectionHeader = fragmentView!!.findViewById(R.id.section_subwoofer)
        subwooferPhaseLayout = fragmentView!!.findViewById(R.id.layout_subwoofer_phase)
        soundCheckSectionHeader = fragmentView!!.findViewById(R.id.section_sound_check)
        testToneLayout = fragmentView!!.findViewById(R.id.layout_test_tone)
        // The phase button uses the same onClick, which matches on its id btn_subwoofer_phase.
        subwooferPhaseButton = fragmentView!!.findViewById(R.id.btn_subwoofer_phase)
        subwooferPhaseButton.setOnClickListener(this)
        subwooferPhaseValueText = fragmentView!!.findViewById(R.id.text_subwoofer_phase_value)
        // The test tone is toggled by clicks on this layout. onClick then flips the switch and
        // sends.
        binding.contentLayout.setOnClickListener(this)
        testToneText = fragmentView!!.findViewById(R.id.text_test_tone)

        // The dialog is built with the PanelDialogTheme style. The window feature is requested
        // before its layout is applied below.
        val dialog: Dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        // Lays the inflated view into the dialog through ViewUtils, with -1 sizes and the constant
        // 32 passed as they stand.
        ViewUtils.applyDialogLayout(
            ViewUtils.createLayoutParams(fragmentView, -1, -1, dialog, fragmentView),
            -1, -1, dialog, 32)
        return dialog
    }
}
