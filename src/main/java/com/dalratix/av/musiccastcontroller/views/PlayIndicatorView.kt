/*
 * Switches a horizontal layout between two children: a weighted view whose background is the
 * peak-meter drawable, and a centred TextView. showingPeak records which child is attached, and
 * playing records whether the meter should animate. startPlaying and stopPlaying put the meter
 * back and either start its animation or set the "off" drawable, while showText swaps in the text
 * and clears both flags. The last valid tint is stored and reapplied each time the animation
 * starts, after the background resource is set again.
 */
package com.dalratix.av.musiccastcontroller.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R

/**
 * Shows an animated peak meter while playing, or a text in its place.
 */
class PlayIndicatorView : LinearLayout {
    /**
     * True from startPlaying until stopPlaying or showText; focus changes act only while it holds.
     */
    var playing = false
    var peakView: View? = null
    var levelText: TextView? = null
    /**
     * Zero together with a null peakTintMode means no tint has been recorded; setPeakColor ignores
     * such values, so once set, these fields always hold a usable pair.
     */
    var peakColor = 0
    var peakTintMode: PorterDuff.Mode? = null
    /**
     * True while peakView is the attached child, false while levelText is.
     */
    var showingPeak = true

    /**
     * Both constructors build the children at once, so peakView and levelText are non-null for the
     * later !! uses.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    fun initViews(context: Context) {
        orientation = HORIZONTAL

        peakView = View(context).apply {
            layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1.0f
            }
            setBackgroundResource(R.drawable.peak_meter)
        }

        // the text view is only attached when showText() replaces the meter
        levelText = TextView(getContext()).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().resources.getDimension(R.dimen.general_8))
            this.text = ""
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Only the meter is attached at first, matching showingPeak's initial true.
        removeAllViews()
        addView(peakView)
    }

    fun startPeakAnimation() {
        peakView?.let {
            // The background is set again before tinting and starting, so an earlier "off"
            // drawable is replaced; the cast below requires peak_meter to load as an
            // AnimationDrawable.
            it.setBackgroundResource(R.drawable.peak_meter)
            setPeakColor(peakColor, peakTintMode)
            val runningAnim = it.background as AnimationDrawable
            if (!runningAnim.isRunning) {
                runningAnim.start()
            }
        }
    }

    fun setPeakColor(color: Int, mode: PorterDuff.Mode?) {
        // A zero colour or null mode leaves the previous tint in place; for example,
        // setPeakColor(0, SRC_IN) changes nothing.
        if (color != 0 && mode != null) {
            peakColor = color
            peakTintMode = mode
            peakView!!.background.setColorFilter(color, mode)
            levelText!!.setTextColor(color)
        }
    }

    fun showText(text: String?) {
        showingPeak = false
        playing = false
        removeAllViews()
        if (text != null) {
            // A null text shows as empty rather than keeping the old text.
            levelText!!.setText(text)
        } else {
            levelText!!.setText("")
        }

        addView(levelText)
    }

    fun startPlaying() {
        playing = true
        // Children are swapped only when the text is showing; otherwise the call just (re)starts
        // the animation.
        if (!showingPeak) {
            showingPeak = true
            removeAllViews()
            addView(peakView)
        }
        startPeakAnimation()
    }

    fun stopPlaying() {
        playing = false
        if (!showingPeak) {
            showingPeak = true
            removeAllViews()
            addView(peakView)
        }
        if (peakView != null) {
            peakView!!.setBackgroundResource(R.drawable.indicator_playing_peak_meter_off)
        }
    }

    /**
     * Restarts the meter animation when the window regains focus and shows the idle meter when it loses it.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Focus changes are ignored while the text is shown or while not playing, so stopPlaying's
        // "off" drawable stays in place.
        if (showingPeak && playing) {
            if (hasWindowFocus) {
                startPeakAnimation()
            } else {
                if (peakView != null) {
                    peakView!!.setBackgroundResource(R.drawable.indicator_playing_peak_meter_off)
                }
            }
        }
    }
}
