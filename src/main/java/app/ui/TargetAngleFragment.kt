/*
 * Shows a dialog for picking a target angle within a range taken from the zone's speaker settings,
 * using a seek bar, plus and minus buttons, a value label and three rotating arrow images. Every
 * change goes through setAngle, which snaps the value into currentAngle, and then updateValueText,
 * animateArrows and updateProgress redraw the views. In direct control mode each change is sent at
 * once through sendAngleCommand; otherwise touches drive touchState and post DelayedAction
 * runnables on two main-looper handlers, and updateButtonStates copies the device's angle back
 * only while touchState is 0. onCreateDialog must run first, because it sets angleRange and the
 * views that the other methods dereference with !!.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.model.ParamRange
import app.util.ArtUtils
import com.dalratix.av.musiccastcontroller.R

class TargetAngleFragment : ManagedFragment(), View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    @JvmField var backButton: View? = null
    @JvmField var titleText: TextView? = null
    @JvmField var angleRange: ParamRange? = null
    @JvmField var plusHeld = false
    @JvmField var minusHeld = false
    /**
     * Takes the values 0 to 3 in this class. updateButtonStates copies the device angle only at 0,
     * so any other value keeps the user's value on screen.
     */
    @JvmField var touchState = 0
    /**
     * The last angle each arrow was animated to, used as the start of its next animation.
     * onCreateDialog seeds them with 90, 0 and 180.
     */
    @JvmField var arrowRotation = 0
    @JvmField var leftRotation = 0
    @JvmField var rightRotation = 0
    /**
     * Length in milliseconds of every arrow rotation.
     */
    @JvmField val animDuration: Long = 100
    @JvmField var hasAngleChanged = false
    @JvmField var isDragging = false
    @JvmField var isSynced = false
    @JvmField var seekBarContainer: LinearLayout? = null
    @JvmField var valueText: TextView? = null
    @JvmField var minusButton: View? = null
    @JvmField var plusButton: View? = null
    @JvmField var angleSeekBar: SeekBar? = null
    @JvmField var dragHandler: Handler? = null
    @JvmField var dragRunnable: DelayedAction? = null
    @JvmField val initialRepeatDelay = 500L
    @JvmField val maxRepeatDelay = 1000L
    @JvmField var repeatHandler: Handler? = null
    @JvmField var repeatRunnable: DelayedAction? = null
    @JvmField val repeatDelay = 200L

    /**
     * Shared by every instance, not per fragment. onCreateDialog resets it to 0 each time a dialog is built.
     */
    companion object {
        @JvmField
        var currentAngle = 0
    }

    /**
     * Does nothing if no repeat runnable was ever created.
     */
    fun cancelRepeat() {
        repeatRunnable?.let { getRepeatHandler().removeCallbacks(it) }
    }

    /**
     * Moves one step down, but only if the result stays in range. With min -32, step 5 and current
     * -30, the result -35 is rejected by setAngle and neither the value nor the views change.
     */
    fun decreaseAngle() {
        val range = angleRange
        if (range != null && range.min < currentAngle) {
            val angle = currentAngle - range.step
            if (setAngle(angle)) {
                updateValueText(currentAngle)
                animateArrows(currentAngle, false)
                updateProgress(currentAngle)
            }
        }
    }

    /**
     * Rotations are negated angles. force replays an animation even when start and end match,
     * which updateButtonStates uses to redraw after a device sync.
     */
    fun animateArrows(angle: Int, force: Boolean) {
        // Returns without doing anything until onCreateDialog has inflated the view.
        val view = fragmentView ?: return
        var start = leftRotation
        val duration = animDuration

        // The left arrow moves only while its stored angle or the new angle is at or below zero,
        // so it stays put between two positive angles. It pivots on its top-right corner. From a
        // stored 0 to angle -20, it rotates from -90 to -70 degrees.
        if (start <= 0 || angle <= 0) {
            start += 90
            val startAngle = start * -1f
            val endAngle = (angle + 90) * -1f
            if (startAngle != endAngle || force) {
                val leftArrow = view.findViewById<View>(R.id.imageview_tg_domain_l) as ImageView
                val animation = RotateAnimation(startAngle, endAngle, leftArrow.width.toFloat(), 0.0f)
                leftRotation = angle
                animation.duration = duration
                animation.fillAfter = true
                leftArrow.startAnimation(animation)
                // The listener id passed here is 0, and it is attached only for negative angles.
                if (angle < 0) {
                    animation.setAnimationListener(TargetAnimationListener(this, 0))
                }
            }
        }

        start = rightRotation
        // The mirror of the left arrow: the right arrow moves only while either angle is at or
        // above zero, and it pivots on its top-left corner. From the seeded 180 to angle 0, it
        // rotates from -90 to 90 degrees.
        if (start >= 0 || angle >= 0) {
            start -= 90
            val startAngle = start * -1f
            val endAngle = (angle - 90) * -1f
            if (startAngle != endAngle || force) {
                val rightArrow = view.findViewById<View>(R.id.imageview_tg_domain_r) as ImageView
                val animation = RotateAnimation(startAngle, endAngle, 0.0f, 0.0f)
                rightRotation = angle
                animation.duration = duration
                animation.fillAfter = true
                rightArrow.startAnimation(animation)
                if (angle > 0) {
                    animation.setAnimationListener(TargetAnimationListener(this, 1))
                }
            }
        }

        // The center arrow always follows the angle and pivots at (width/2, width/2). From the
        // seeded 90 to angle 0, it rotates from -90 to 0. Its listener id is always 2.
        val fromRotation = (arrowRotation * -1).toFloat()
        val toRotation = (angle * -1).toFloat()
        if (fromRotation != toRotation || force) {
            val centerArrow = view.findViewById<View>(R.id.imageview_tg_arrow) as ImageView
            val pivotX = (centerArrow.width / 2).toFloat()
            val animation = RotateAnimation(fromRotation, toRotation, pivotX, pivotX)
            arrowRotation = angle
            animation.duration = duration
            // fillAfter keeps each arrow at its end rotation after the animation, so the stored
            // angles match what is shown.
            animation.fillAfter = true
            centerArrow.startAnimation(animation)
            animation.setAnimationListener(TargetAnimationListener(this, 2))
        }
    }

    /**
     * Seek bar progress is the angle offset by min: with min -30, angle 10 becomes progress 40.
     * Angles out of range leave the bar as it is.
     */
    fun updateProgress(angle: Int) {
        if (angleRange!!.min <= angle && angle <= angleRange!!.max) {
            angleSeekBar!!.progress = angle - angleRange!!.min
        }
    }

    /**
     * Zero shows as "0°". Any other angle gets the right or left one-character prefix, then its
     * absolute value padded to two characters, so -7 shows the left character, then " 7°".
     */
    fun updateValueText(angle: Int) {
        val stringBuilder = StringBuilder()
        if (angle == 0) {
            stringBuilder.append(0)
        } else {
            val prefixResId = if (angle > 0) R.string.text_right_one_char else R.string.text_left_one_char
            stringBuilder.append(getString(prefixResId))
            val angleValue = Math.abs(angle)
            stringBuilder.append(String.format("%2d", angleValue))
        }
        stringBuilder.append("\u00b0")
        valueText!!.text = stringBuilder.toString()
    }

    /**
     * The handler is created lazily on the main looper. onDestroy nulls it, so the next call makes
     * a new one.
     */
    fun getRepeatHandler(): Handler {
        if (repeatHandler == null) {
            repeatHandler = Handler(Looper.getMainLooper())
        }
        return repeatHandler!!
    }

    fun getDragHandler(): Handler {
        if (dragHandler == null) {
            dragHandler = Handler(Looper.getMainLooper())
        }
        return dragHandler!!
    }

    fun increaseAngle() {
        val range = angleRange
        if (range != null && currentAngle < range.max) {
            val newAngle = currentAngle + range.step
            if (setAngle(newAngle)) {
                updateValueText(currentAngle)
                animateArrows(currentAngle, false)
                updateProgress(currentAngle)
            }
        }
    }

    /**
     * Sends the given angle for this fragment's zone to the device at controlUrl.
     */
    fun sendAngleCommand(angle: Int) {
        deviceManager!!.sendRequest(controlUrl, 45058, zoneNumber, angle)
    }

    /**
     * Out-of-range input returns false and leaves currentAngle untouched. In-range input is
     * moved toward zero by angle % step: angle 7 with step 5 becomes 5. It is then raised to min if it
     * fell below. True means the input was in range, not that the value changed.
     */
    fun setAngle(angle: Int): Boolean {
        if (angleRange!!.min <= angle && angle <= angleRange!!.max) {
            // Kotlin's % keeps the sign of the dividend, so negative inputs also snap toward zero:
            // -7 % 5 is -2, which gives -5.
            val stepRemainder = angle % angleRange!!.step
            var adjustedAngle = angle
            if (stepRemainder != 0) {
                adjustedAngle = angle - stepRemainder
            }
            // This can only happen when min is not a multiple of step: with min 3 and step 5,
            // angle 4 snaps to 0 and is then raised to 3.
            if (adjustedAngle < angleRange!!.min) {
                adjustedAngle = angleRange!!.min
            }
            if (currentAngle != adjustedAngle) {
                currentAngle = adjustedAngle
            }
            return true
        }
        return false
    }

    fun updateButtonStates(zoneId: Int, deviceId: String?) {
        // Applies only to updates for this fragment's device and zone, and only when timer data
        // exists. Every other case dismisses at the end.
        if (controlUrl == deviceId && zoneNumber == zoneId && currentZone != null && currentZone!!.sleepTimer != null) {
            val sleepTimer = currentZone!!.sleepTimer!!
            // If the target-angle bit is clear in the timer attribute, control falls through to
            // dismiss.
            if ((sleepTimer.attribute and FeatureFlags.TARGET_ANGLE) > 0) {
                // The device value is applied with force so all three arrows redraw, even if the
                // local value already matched.
                if (touchState == 0) {
                    val angle = sleepTimer.targetAngle
                    setAngle(angle)
                    val syncedAngle = currentAngle
                    updateValueText(syncedAngle)
                    animateArrows(syncedAngle, true)
                    updateProgress(syncedAngle)
                }

                // At the lower limit the minus button is dimmed and made unclickable, and any
                // press in progress is released so that no pending repeat keeps firing.
                if (currentAngle == angleRange!!.min) {
                    if (minusButton!!.isPressed) {
                        minusButton!!.isPressed = false
                        cancelRepeat()
                        touchState = 0
                    }
                    minusHeld = false
                    minusButton!!.alpha = 0.2f
                    minusButton!!.isClickable = false
                } else {
                    minusButton!!.alpha = 1.0f
                    minusButton!!.isClickable = true
                }

                // The same handling for the plus button at the upper limit.
                if (currentAngle == angleRange!!.max) {
                    if (plusButton!!.isPressed) {
                        plusButton!!.isPressed = false
                        cancelRepeat()
                        touchState = 0
                    }
                    plusHeld = false
                    plusButton!!.alpha = 0.2f
                    plusButton!!.isClickable = false
                } else {
                    plusButton!!.alpha = 1.0f
                    plusButton!!.isClickable = true
                }
                return
            }
        }
        dismiss()
    }

    /**
     * Updates for another device or zone are ignored. For this device and zone, the dialog stays
     * open only when the zone has a sync source named "on".
     */
    fun dismissIfUnavailable(zoneId: Int, deviceId: String?) {
        if (controlUrl == deviceId && zoneNumber == zoneId) {
            // currentZone is dereferenced with !! here, so a null zone throws before the null
            // check below. An empty controlUrl also leads to dismiss.
            if (currentZone!!.syncSource != null && controlUrl!!.isNotEmpty()) {
                val zone = currentZone
                if (zone != null && zone.syncSource != null) {
                    // Any sync source name other than "on" drops a pending drag callback and the
                    // touch state, then dismisses.
                    val isOn = "on" == zone.syncSource?.name
                    if (!isOn) {
                        if (dragRunnable != null) {
                            getDragHandler().removeCallbacks(dragRunnable!!)
                        }
                        touchState = 0
                    }
                    if (isOn) {
                        return
                    }
                }
            }
            dismiss()
        }
    }

    /**
     * Removes every pending message from both handlers and drops the runnables, so nothing runs
     * against this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        dragHandler?.let {
            it.removeCallbacksAndMessages(null)
            dragHandler = null
        }
        dragRunnable = null
        repeatHandler?.let {
            it.removeCallbacksAndMessages(null)
            repeatHandler = null
        }
        repeatRunnable = null
    }

    /**
     * Drops any pending drag callback and resets touchState to 0, so the next device update is
     * applied to the views.
     */
    override fun onPause() {
        super.onPause()
        if (dragRunnable != null) {
            getDragHandler().removeCallbacks(dragRunnable!!)
        }
        touchState = 0
    }

    /**
     * Clears the drag state the same way as onPause, then sends two requests for the zone's
     * current state before refreshing the views.
     */
    override fun onResume() {
        super.onResume()
        if (dragRunnable != null) {
            getDragHandler().removeCallbacks(dragRunnable!!)
        }
        touchState = 0
        deviceManager!!.sendCommand(8193, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)
        if (currentZone != null) {
            val title = titleText!!
            val sb = StringBuilder()
            // The title reads "<zone display name>/<target text>".
            sb.append(currentZone!!.getDisplayName(false)).append('/').append(getString(R.string.text_target))
            title.text = sb.toString()
        }
        // The availability check runs before updateButtonStates. Both can call dismiss.
        dismissIfUnavailable(zoneNumber, controlUrl)
        updateButtonStates(zoneNumber, controlUrl)
    }

    /**
     * In direct control mode the button changes the angle locally and sends it at once. Otherwise
     * the click changes nothing locally and only re-applies the device state through
     * updateButtonStates.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> dismiss()
            R.id.btn_value_minus -> {
                if (ConnectionUtils.isDirectControl(activity)) {
                    decreaseAngle()
                    sendAngleCommand(currentAngle)
                    return
                }
                updateButtonStates(zoneNumber, controlUrl)
            }
            R.id.btn_value_plus -> {
                if (ConnectionUtils.isDirectControl(activity)) {
                    increaseAngle()
                    sendAngleCommand(currentAngle)
                    return
                }
                updateButtonStates(zoneNumber, controlUrl)
            }
        }
    }

    /**
     * Only user moves count. Progress is converted back to an angle by adding min, so with min -30
     * progress 40 becomes 10.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (currentZone != null && fromUser && seekBar == angleSeekBar) {
            // In direct control mode every move is sent at once. updateProgress is skipped because
            // the bar already shows the user's position.
            if (ConnectionUtils.isDirectControl(activity)) {
                touchState = 0
                setAngle(progress + angleRange!!.min)
                updateValueText(currentAngle)
                animateArrows(currentAngle, false)
                sendAngleCommand(currentAngle)
            } else if (touchState == 1 || touchState == 2) {
                touchState = 2
                if (!setAngle(progress + angleRange!!.min)) {
                    touchState = 3
                }
                updateValueText(currentAngle)
                animateArrows(currentAngle, false)
            }
        }
    }

    /**
     * One drag runnable is reused for all drags and is posted with no delay when a drag starts.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (seekBar == angleSeekBar) {
            touchState = 1
            if (dragRunnable == null) {
                dragRunnable = DelayedAction(this, 1)
            }
            getDragHandler().postDelayed(dragRunnable!!, 0L)
        }
    }

    /**
     * A drag that never moved (state 1) returns to 0. A drag that moved (state 2) ends in 3. Other
     * states are left unchanged.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar == angleSeekBar) {
            when (touchState) {
                1 -> touchState = 0
                2 -> touchState = 3
            }
        }
    }

    /**
     * Events whose action index is not 0 are consumed here, so only the first pointer affects the
     * buttons.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event == null || event.actionIndex != 0) {
            return true
        }
        
        if (view == plusButton || view == minusButton) {
            // Returning false in direct control mode leaves the press to the normal click path,
            // which goes to onClick.
            if (ConnectionUtils.isDirectControl(activity)) {
                return false
            }
            
            val id = view!!.id
            if (id == R.id.btn_value_plus || id == R.id.btn_value_minus) {
                when (event.actionMasked) {
                    // Pressing a button marks it as held, posts the repeat and drag runnables with
                    // no delay, and sets touchState to 2.
                    MotionEvent.ACTION_DOWN -> {
                        if (id == R.id.btn_value_minus) {
                            minusHeld = true
                        } else {
                            plusHeld = true
                        }
                        
                        if (repeatRunnable == null) {
                            repeatRunnable = DelayedAction(this, 0)
                        }
                        getRepeatHandler().postDelayed(repeatRunnable!!, 0L)
                        
                        touchState = 2
                        if (dragRunnable == null) {
                            dragRunnable = DelayedAction(this, 1)
                        }
                        getDragHandler().postDelayed(dragRunnable!!, 0L)
                    }
                    // Sliding off a held button releases it and ends the repeat with touchState 3.
                    // Moves inside the button, or moves when it is not held, change nothing.
                    MotionEvent.ACTION_MOVE -> {
                        if (id == R.id.btn_value_minus) {
                            if (!minusHeld || ArtUtils.isTouchInside(view, event)) {
                                return false
                            }
                            minusHeld = false
                        } else {
                            if (!plusHeld || ArtUtils.isTouchInside(view, event)) {
                                return false
                            }
                            plusHeld = false
                        }
                        cancelRepeat()
                        touchState = 3
                    }
                    // Lifting always ends in state 3, but the repeat is cancelled only if the
                    // button was still marked as held.
                    MotionEvent.ACTION_UP -> {
                        if (id == R.id.btn_value_minus) {
                            if (minusHeld) {
                                minusHeld = false
                                cancelRepeat()
                            }
                        } else if (plusHeld) {
                            plusHeld = false
                            cancelRepeat()
                        }
                        touchState = 3
                    }
                    else -> {
                        minusHeld = false
                        plusHeld = false
                        cancelRepeat()
                        touchState = 0
                    }
                }
                // Returning false lets the button's own touch handling, such as the pressed state,
                // still run.
                return false
            }
        }
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        fragmentView = layoutInflater.inflate(R.layout.fragment_target_angle, null, false)
        
        val features = currentZone!!.features
        if (features != null) {
            var paramRange: ParamRange? = null
            // The range comes only from a "beam" speaker config that has the TARGET_ANGLE flag and
            // a "target_angle" entry. Otherwise the dialog is dismissed.
            if (currentZone!!.hasDeviceFeature("speaker_settings")) {
                val beamConfig = features.speakerSettings
                if (beamConfig != null && "beam" == beamConfig.type) {
                    val settings = beamConfig.common
                    if (settings != null && settings.c(FeatureFlags.TARGET_ANGLE)) {
                        val map = settings.m as HashMap<*, *>?
                        paramRange = map?.get("target_angle") as ParamRange?
                    }
                }
            }
            
            if (paramRange != null) {
                angleRange = paramRange
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }
        
        ViewUtils.setLayoutSize(fragmentView, -1, -1)
        titleText = fragmentView!!.findViewById<View>(R.id.text_title) as TextView
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)
        
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        val contentView = fragmentView
        ViewUtils.configureWindow(ViewUtils.attachContent(contentView, -1, -1, dialog, contentView), -1, -1, dialog, 32)
        
        // The seeded rotations differ from angle 0, so the first forced animateArrows call visibly
        // turns all three arrows to the device's angle.
        currentAngle = 0
        arrowRotation = 90
        leftRotation = 0
        rightRotation = 180
        
        seekBarContainer = fragmentView!!.findViewById<View>(R.id.view_target_seekber) as LinearLayout
        (seekBarContainer!!.findViewById<View>(R.id.text_rabel) as TextView).text = getString(R.string.text_angle)
        valueText = seekBarContainer!!.findViewById<View>(R.id.text_value) as TextView
        
        minusButton = seekBarContainer!!.findViewById(R.id.btn_value_minus)
        minusButton!!.setOnClickListener(this)
        minusButton!!.setOnTouchListener(this)
        minusButton!!.contentDescription = getString(R.string.text_angle)
        
        plusButton = seekBarContainer!!.findViewById(R.id.btn_value_plus)
        plusButton!!.setOnClickListener(this)
        plusButton!!.setOnTouchListener(this)
        plusButton!!.contentDescription = getString(R.string.text_angle)
        
        angleSeekBar = seekBarContainer!!.findViewById<View>(R.id.seekBar_value) as SeekBar
        // The bar spans max minus min: a range of -30 to 30 gives a max of 60. It is left unset
        // when no range was found.
        angleRange?.let { angleSeekBar!!.max = it.max - it.min }
        angleSeekBar!!.setOnSeekBarChangeListener(this)
        angleSeekBar!!.contentDescription = getString(R.string.text_angle)
        
        return dialog
    }
}
