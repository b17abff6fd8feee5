package app.animation2

import android.animation.ValueAnimator
import android.view.View

/**
 * The constructor fixes kind. Kind 1 cross-fades the two views. (Kind 0, the action bar's own
 * container invalidation, is the library's and is not repeated here.)
 */
class CrossFadeListener : ValueAnimator.AnimatorUpdateListener {
    @JvmField
    val kind: Int
    @JvmField
    val mInView: View
    @JvmField
    val mView: Any

    constructor(inView: View, outView: View) {
        kind = 1
        mInView = inView
        mView = outView
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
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
