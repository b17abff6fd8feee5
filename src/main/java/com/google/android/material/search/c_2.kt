package com.google.android.material.search

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.browse.LocalSearchFragment
import com.google.android.material.textfield.i_2

/**
 * Touch listener whose behaviour is selected by [mode], so several listeners share one class.
 * None of them consumes the event.
 *
 * @param mode   Selects the listener: 0 for a [SearchView], 1 for a text field helper,
 *               anything else hides the keyboard of a [LocalSearchFragment].
 * @param parent The object the selected listener works on.
 */
class c_2(val mode : Int, val parent : Any ) : View.OnTouchListener {
	/**
	 * Every branch returns false, so the view still handles the touch itself.
	 */
	override fun onTouch(v : View?, event : MotionEvent?) : Boolean {
		when (mode) {
			0 -> {
				val mgr = parent as SearchView
				return if (mgr.c()) {
					mgr.b()
					false
				} else {
					false
				}
			}
			1 -> {
				val ref = parent as i_2
				if (event!!.action == MotionEvent.ACTION_UP) {
					// taps more than 300 ms after the last one clear the flag before u() runs
					val interval = System.currentTimeMillis() - ref.o
					// A negative interval, as when the clock moves back, also counts as a fresh
					// tap.
					if (interval < 0 || interval > 300) {
						ref.m = false
					}
					ref.u()
					ref.m = true
					ref.o = System.currentTimeMillis()
				}
				return false
			}
			else -> {
				val InputScreen = parent as LocalSearchFragment
				// The keyboard is hidden on touch-down, before the gesture finishes.
				if (event!!.action == MotionEvent.ACTION_DOWN) {
					val imm = InputScreen.k0().getSystemService("input_method") as InputMethodManager
					imm.hideSoftInputFromWindow(InputScreen.searchField!!.windowToken, 0)
				}
				return false
			}
		}
	}
}
