/*
 * Animator listener that shifts the tab host's room selector vertically by the animated float
 * times the view's own height, so a value of 1 moves it one full height. Both codes do the same
 * thing, and the selector must not be null.
 */
package app.nowplaying

import android.animation.ValueAnimator

class TranslateUpdateListener(val view: TabHostFragment, val code: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (code) {
            0 -> {
                val dy = animation.animatedValue as Float
                view.roomSelectView!!.translationY = dy * view.roomSelectView!!.height
                view.roomSelectView!!.requestLayout()
            }
            else -> {
                val dy = animation.animatedValue as Float
                view.roomSelectView!!.translationY = dy * view.roomSelectView!!.height
                view.roomSelectView!!.requestLayout()
            }
        }
    }
}
