package com.google.android.material.search

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.browse.LocalSearchFragment

/**
 * Touch listener whose behaviour is selected by [mode], so several listeners share one class.
 * None of them consumes the event.
 *
 * @param mode   Selects the listener: 0 for a [SearchView], anything else hides the keyboard of a
 *               [LocalSearchFragment].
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
				return if (mgr.isAdjustNothingSoftInputMode()) {
					mgr.clearFocusAndHideKeyboard()
					false
				} else {
					false
				}
			}
			else -> {
				val InputScreen = parent as LocalSearchFragment
				// The keyboard is hidden on touch-down, before the gesture finishes.
				if (event!!.action == MotionEvent.ACTION_DOWN) {
					val imm = InputScreen.requireActivity().getSystemService("input_method") as InputMethodManager
					imm.hideSoftInputFromWindow(InputScreen.searchField!!.windowToken, 0)
				}
				return false
			}
		}
	}
}
