/*
 * Extends SeekBar for volume. A press near the thumb drags it and shows a floating popup with the
 * value in dB, percent or raw steps. A press farther away steps the value by one and repeats every
 * 500 ms until release. onTouchEvent rewrites the event's x before passing it to SeekBar, so a
 * drag starts from the thumb and moves slower once the finger leaves the bar. The bar registers
 * itself as SeekBar's listener in init and forwards each callback to delegateListener; stepping
 * does nothing until that listener is set.
 */
package com.dalratix.av.musiccastcontroller.views

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import kotlin.math.abs

class VolumeSeekbar : SeekBar, SeekBar.OnSeekBarChangeListener {

	companion object {
		const val ZERO_PROGRESS = 0
	}

	/**
	 * Chooses the label format: updateLabel checks useDbScale first, then useAltDbScale, then
	 * showPercent, and shows raw progress when none is set.
	 */
	var useDbScale = false
	var useAltDbScale = false
	var showPercent = false

	private var context : Context ?= null
	var isDragging = false
	/**
	 * Becomes true once a drag goes beyond twice the bar height from its centre, and stays true
	 * until the next ACTION_DOWN, so relative movement continues even if the finger comes back.
	 */
	private var hasMovedFar = false
	/**
	 * Relative movement adds the finger's change since lastTouchX, divided down, to lastPopupX.
	 */
	private var lastTouchX = 0.0f
	private var lastPopupX = 0.0f
	private var popupView : View ?= null
	private var circleView : ImageView ?= null
	var labelView : TextView ?= null
	private var windowManager : WindowManager ?= null
	private var popupParams : WindowManager.LayoutParams ?= null
	@JvmField
	var delegateListener : OnSeekBarChangeListener ?= null
	@JvmField
	var touchProgress = 0.0f
	/**
	 * Set when a press (a tap or held step) ends, cleared when the next press starts.
	 */
	@JvmField
	var trackingStopped = true
	@JvmField
	val repeatHandler = Handler(Looper.getMainLooper())
	val uiHandler = Handler(Looper.getMainLooper())

	/** A volume key steps only while no press is going on (the same flag as trackingStopped). */
	var enabled: Boolean
		@JvmName("isPressEnded") get() = trackingStopped
		@JvmName("setPressEnded") set(value) { trackingStopped = value }

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(context)
	}

	// * public - handler

	fun stepDown() {
		// Lowers the value by one, reports a start and a change with fromUser true, and reposts
		// itself: from 3 it goes 2, 1, 0 and stops posting at 0. The label refresh comes from the
		// progress setter reaching this class's onProgressChanged.
		if (progress > ZERO_PROGRESS && delegateListener != null) {
			val newProgress = progress - 1
			progress = newProgress
			delegateListener?.onStartTrackingTouch(this)
			delegateListener?.onProgressChanged(this, newProgress, true)
			if (progress > ZERO_PROGRESS) {
				// keeps stepping while the finger stays down
				repeatHandler.postDelayed(
					{ stepDown() },
					500
				)
			}
			return
		}
	}

	fun stepUp() {
		// Works like stepDown, toward max; with no delegate, neither method changes anything.
		if (progress < max && delegateListener != null) {
			val newProgress = progress + 1
			progress = newProgress
			delegateListener?.onStartTrackingTouch(this)
			delegateListener?.onProgressChanged(this, newProgress, true)
			if (progress < max) {
				// keeps stepping while the finger stays down
				repeatHandler.postDelayed(
					{ stepUp() },
					500
				)
			}
			return
		}
	}

	// * private - init

	private fun init(context: Context) {

		// *
		// * context

		this.context = context

		// *
		// * make params

		this.windowManager = this.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		// The popup is a non-touchable, non-focusable overlay placed by absolute screen x/y from
		// the top-left, so it never takes the drag's touches.
		this.popupParams = WindowManager.LayoutParams().also {
			it.gravity = Gravity.TOP or Gravity.LEFT
			it.height = WindowManager.LayoutParams.WRAP_CONTENT
			it.width = WindowManager.LayoutParams.WRAP_CONTENT
			it.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			it.format = PixelFormat.TRANSLUCENT
			it.windowAnimations = 0
			it.x = 0
			it.y = 0
		}

		// *
		// * make view

		val layoutInflater = this.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		this.popupView = layoutInflater.inflate(R.layout.view_volumebar_popup, null)
		this.circleView = this.popupView?.findViewById<View>(R.id.img_circle_volume_ctrl_sense) as ImageView
		this.labelView = this.popupView?.findViewById<View>(R.id.text_volume_label) as TextView
		// Registers on super because this class's override would only store the bar as its own
		// delegate.
		super.setOnSeekBarChangeListener(this)
	}

	// * private

	private fun updatePopupPosition(posX: Float) {
		val location = IntArray(2)
		this.getLocationOnScreen(location)
		// Uses the popup's measured size, so this is called only while the popup is shown during a
		// drag.
		this.popupParams!!.y = height / 2 - this.popupView!!.height / 2 + location[1]

		// Clamps to the track ends: a finger left of paddingLeft keeps the popup centred on the
		// track's left end.
		if (posX < this.paddingLeft) {
			this.popupParams!!.x = paddingLeft - this.popupView!!.width / 2 + location[0]
		}
		else if (posX > width - paddingRight) {
			this.popupParams!!.x = width - paddingRight - this.popupView!!.width / 2 + location[0]
		}
		else {
			this.popupParams!!.x = posX.toInt() - this.popupView!!.width / 2 + location[0]
		}

		this.windowManager!!.updateViewLayout(this.popupView, this.popupParams)
	}

	fun updateLabel(progress: Int) {

		var text : String? = null

		if (this.useDbScale) {

			// Half a dB per step below max: max 100 and progress 90 give -5.0 dB; progress 0 shows
			// the --.- placeholder.
			var dbVal = -0.5 * (this.max - progress)
			if (this.max - progress == 0) { dbVal = 0.0 }
			text =
				if (progress == 0)
					"--.- dB"
				else
					String.format("%1$.1f dB", dbVal)

		} else if (this.useAltDbScale) {

			// Same scale shifted by -20 dB: max 100 and progress 90 give -25.0 dB.
			var dbVal = -20.0 - 0.5 * (this.max - progress)
			if (this.max - progress == 0) { dbVal = -20.0 }
			text =
				if (progress == 0)
					"--.- dB"
				else
					String.format("%1$.1f dB", dbVal)

		} else if (this.showPercent)
			// Integer division: progress 45 of max 90 gives 50%.
			text = "${(this.progress * 100 / this.max)}%"
		else
			text = this.progress.toString()

		this.labelView!!.text = text
	}

	// * override - SeekBar

	override fun onTouchEvent(event: MotionEvent): Boolean {
		// A press within this many steps of the thumb starts a drag: max 100 gives 10, and any max
		// under 20 gives 1.
		val progressThresh = maxOf(1, max / 10)

		var posX = event.x
		var posY = event.y

		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				trackingStopped = false

				touchProgress = (event.x - paddingLeft) / (width - paddingLeft - paddingRight) * max

				// a tap away from the thumb steps the value by one instead of jumping
				if (touchProgress.toInt() > progress + progressThresh || touchProgress.toInt() < progress - progressThresh) {
					isDragging = false
					if (touchProgress.toInt() > progress + progressThresh) {
						stepUp()
					}
					else
					if (touchProgress.toInt() < progress - progressThresh)
						stepDown()

					return true
				}

				isDragging = true
				hasMovedFar = false

				// *
				// * start from the thumb position

				if (touchProgress.toInt() <= progress + progressThresh && touchProgress.toInt() >= progress - progressThresh) {
					// Moves the press onto the thumb: 290*30/100 + 10 = 97 for progress 30 of 100,
					// so SeekBar does not jump to the finger.
					posX = ((width - paddingLeft - paddingRight) * progress).toFloat() / max + paddingLeft
				}


				lastTouchX = event.x
				lastPopupX = posX
				event.setLocation(posX, posY)

				// *
				// * compute popup position

				val location = IntArray(2)
				this.getLocationOnScreen(location)
				// The popup is placed from the general_160 dimension because its own width and
				// height are still zero before it is first laid out.
				this.popupParams!!.x = (posX - context!!.resources.getDimension(R.dimen.general_160) / 2 + location[0]).toInt()
				this.popupParams!!.y = ((height / 2).toFloat() - context!!.resources.getDimension(R.dimen.general_160) / 2.0f + location[1]).toInt()

				// *
				// * reset circle

				val padding = context!!.resources.getDimension(R.dimen.general_160) * 0.9019608f / 4
				this.circleView!!.setPadding(padding.toInt(), padding.toInt(), padding.toInt(),padding.toInt())
				this.circleView!!.setAlpha(255)

				// *
				// * show popup

				this.windowManager!!.addView(this.popupView, this.popupParams)
			}
			MotionEvent.ACTION_MOVE -> {

				this.touchProgress = (event.x - this.paddingLeft) / (this.width - this.paddingLeft - this.paddingRight) * this.max

				// *
				// * fade circle

				if (this.isDragging) {

					// Distance from the bar's centre line; sens is at least 1. Height 40 and y 140
					// give distY 120 and sens 3*120/40 = 9; the factor is 2 when y is above minus
					// half the height.
					val distY = abs(event.y - this.height / 2)
					var sens = maxOf((if ((this.height / 2 + event.y) < 0) 2 else 3) * distY / this.height, 1.0f)

					if (!(distY > 2 * this.height) && !hasMovedFar) {
						this.updatePopupPosition(posX)
						event.setLocation(posX, posY)
						lastPopupX = posX
					}
					else {
						// far away from the bar the movement is slowed down for fine adjustment
						hasMovedFar = true
						val divisor = if (!(distY < 2 * this.height)) sens else 1.0f
						// With sens 9, a 90 px finger move shifts the thumb 10 px; back within
						// twice the height, the divisor is 1 but movement stays relative.
						val newX = (posX - lastTouchX) / divisor + lastPopupX
						event.setLocation(newX, posY)
						lastPopupX = newX

						this.updatePopupPosition(newX)
					}

					// sens 1 gives 230 and sens 9 gives 30; the shown alpha never drops below 100.
					var newAlpha = (255.0f - 25.0f * sens).toInt()
					if (newAlpha < 0) { newAlpha = 0 }
					if (newAlpha > 100) { circleView!!.setAlpha(newAlpha) } else { circleView!!.setAlpha(100) }

					var padding = (newAlpha / 255.0f) * circleView!!.width / 4
					this.circleView!!.setPadding(padding.toInt(), padding.toInt(), padding.toInt(),padding.toInt())
					this.circleView!!.invalidate()

					// Stored after use, so the next move measures only its own change.
					lastTouchX = posX
				}
				else {
					// Swallows the moves of a step press so SeekBar never drags the thumb.
					return true
				}

			}
			MotionEvent.ACTION_UP,
			MotionEvent.ACTION_CANCEL,
			MotionEvent.ACTION_OUTSIDE -> {

				if (this.isDragging) {

					this.isDragging = false
					trackingStopped = true

					// *
					// * hide popup

					var sens = maxOf((if (posY < 0) 2 else 3) * abs(posY) / this.height, 1.0f)

					// Applies the same slowed offset to the release point, so SeekBar's final
					// value matches the shown thumb; here sens is measured from the view's top
					// edge.
					if (abs(posY) > this.height || hasMovedFar) {
						posX = (posX - lastTouchX) / sens + lastPopupX
					}
					event.setLocation(posX, posY)

					this.windowManager!!.removeView(this.popupView)

				} else {

					// Ends a step press: drops pending repeats and reports one stop after the
					// starts each step sent.
					repeatHandler.removeCallbacksAndMessages(null)
					delegateListener!!.onStopTrackingTouch(this)
					trackingStopped = true
					return true
				}

			}
			else -> return true
		}

		// Only a drag's DOWN, MOVE and release reach SeekBar, each with its x rewritten above.
		return super.onTouchEvent(event)
	}

	// * override - OnSeekBarChangeListener

	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		// Runs both for SeekBar's own drag changes and for progress set in stepUp or stepDown,
		// keeping the label current.
		this.updateLabel(progress)
		this.delegateListener?.onProgressChanged(seekBar, progress, fromUser)
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {
		this.delegateListener?.onStartTrackingTouch(seekBar)
	}

	override fun onStopTrackingTouch(seekBar: SeekBar) {
		this.delegateListener?.onStopTrackingTouch(seekBar)
	}

	override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
		// Stores the outside listener as the delegate instead of replacing this bar as SeekBar's
		// listener.
		this.delegateListener = listener
	}
}
