/*
 * On each animation frame this slides the owner's group parent layout vertically and fades the
 * given view, both driven by the animator's float value.
 */
package app.animation3

import android.animation.ValueAnimator
import android.view.View

class ViewSlideListener(private val owner: GroupChildSelectFragment, private val node: Int, private val view: View?, private val flag: Int) :
    ValueAnimator.AnimatorUpdateListener {


    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (flag) {
            0 -> {
                val value = animation.animatedValue as Float
                // The offset is node times the value, so with node 200 a value of 0.25 moves the
                // layout 50 pixels while the view's alpha drops to 0.75.
                owner.groupParentLayout!!.translationY = node.toFloat() * value
                view!!.alpha = 1.0f - value
            }
            else -> {
                val value = animation.animatedValue as Float
                owner.groupParentLayout!!.translationY = node.toFloat() * value
                view!!.alpha = 1.0f - value
            }
        }
    }
}
