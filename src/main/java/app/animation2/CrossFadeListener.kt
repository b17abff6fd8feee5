package app.animation2

import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.app.u0_2
import targets.ViewTarget

/**
 * The constructor fixes kind. Kind 0 invalidates the parent of the target's container on every
 * frame, and kind 1 cross-fades the two views.
 */
class CrossFadeListener : ValueAnimator.AnimatorUpdateListener {
    @JvmField
    val kind: Int
    @JvmField
    val mInView: View
    @JvmField
    val mView: Any

    constructor(inView: View, view: ViewTarget) {
        kind = 0
        mInView = inView
        mView = view
    }

    constructor(inView: View, outView: View) {
        kind = 1
        mInView = inView
        mView = outView
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val f = (mView as ViewTarget).delegate as u0_2
                val container = f.e
                val p = container.parent as View
                p.invalidate()
            }
            else -> {
                val outView = mView as View
                val animatedValue = animation.animatedValue as Float
                // The animator must produce Float values. The two alphas always sum to 1, so 0.25
                // gives 0.25 in and 0.75 out.
                mInView.alpha = animatedValue
                outView.alpha = 1.0f - animatedValue
            }
        }
    }
}
