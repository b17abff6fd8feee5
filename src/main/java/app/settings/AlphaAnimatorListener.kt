/*
 * Copies each frame's animated value, cast to Float, into the view's alpha, so the animator must
 * animate Float values or the cast throws. Every kind sets alpha in the same way.
 */
package app.settings

import android.animation.ValueAnimator
import android.view.View

/**
 * アルファ変化を設定する。
 */
class AlphaAnimatorListener(val view: View?, val kind: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                (view as View).alpha = animator.animatedValue as Float
            }
            1 -> {
                (view as View).alpha = animator.animatedValue as Float
            }
            2 -> {
                (view as View).alpha = animator.animatedValue as Float
            }
            3 -> {
                // ビューがなければ何もしない。
                val v = animator.animatedValue as Float
                // When view is null this does nothing, while every other kind casts view to View
                // and throws instead.
                view?.alpha = v
            }
            else -> {
                (view as View).alpha = animator.animatedValue as Float
            }
        }
    }
}
