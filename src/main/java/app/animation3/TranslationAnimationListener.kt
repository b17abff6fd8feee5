/*
 * Copies each Int value of a running ValueAnimator into the owner's groupVolumeView translationY
 * and requests a layout. Both modes act the same way, and a non-Int animated value makes the cast
 * throw.
 */
package app.animation3

import android.animation.ValueAnimator

internal class TranslationAnimationListener(
        private val owner: GroupVolumeFragment,
        private val mode: Int
    ) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {

            when (mode) {
                0 -> {
                    owner.groupVolumeView!!.translationY = (valueAnimator.animatedValue as Int).toFloat()
                    owner.groupVolumeView!!.requestLayout()
                }
                else -> {
                    owner.groupVolumeView!!.translationY = (valueAnimator.animatedValue as Int).toFloat()
                    owner.groupVolumeView!!.requestLayout()
                }
            }
        }
    }
