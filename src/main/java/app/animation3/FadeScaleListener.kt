/*
 * Drives a fade-and-grow effect on the owner's list view: on each animation frame the animator's
 * float value sets the view's opacity and its vertical scale.
 */
package app.animation3

import android.animation.ValueAnimator

class FadeScaleListener(private val owner: GroupParentFragment, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val value = animation.animatedValue as Float
                owner.listView!!.setAlpha(value)
                // Scale is 0.8 × value + 0.2, so 0 gives 0.2, 0.5 gives 0.6 and 1 gives full
                // height.
                owner.listView!!.setScaleY((0.8f * value) + 0.2f)
            }
            else -> {
                val value = animation.animatedValue as Float
                owner.listView!!.setAlpha(value)
                owner.listView!!.setScaleY((0.8f * value) + 0.2f)
            }
        }
    }
}
