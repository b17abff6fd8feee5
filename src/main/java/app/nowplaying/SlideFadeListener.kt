/*
 * Drives a slide-in and fade of the main fragment's second frame from an animator's float value.
 * The frame rises from an offset taken from a dimension resource up to zero, and its alpha follows
 * the value. The second container fades out in step, except on large screens, where it stays fully
 * opaque.
 */
package app.nowplaying

import android.animation.ValueAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

class SlideFadeListener(val fragment: MainFragment, val code: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (code) {
            0 -> {
                // Code 0 needs an attached activity for the screen-size check and skips the frame
                // when the fragment is detached.
                val activity = fragment.activity ?: return
                val key = animator.animatedValue as Float
                val h = fragment.resources.getDimension(R.dimen.general_80)
                // At value 0 the frame sits a full offset below its place, at 0.5 it is half that
                // distance, and at 1 it rests in place.
                fragment.binding.frameTwo.translationY = (1 - key) * h
                fragment.binding.frameTwo.alpha = key
                if (UiHelper.isLargeScreen(activity)) {
                    (fragment.binding.containerTwo as CoordinatorLayout).alpha = 1f
                } else {
                    (fragment.binding.containerTwo as CoordinatorLayout).alpha = 1 - key
                }
            }
            else -> {
                // Other codes skip updates while power is off, leaving the views where the last
                // frame put them.
                if (!fragment.isPowerOn) { return }
                val key = animator.animatedValue as Float
                val h = fragment.resources.getDimension(R.dimen.general_80)
                fragment.binding.frameTwo.translationY = (1 - key) * h
                fragment.binding.frameTwo.alpha = key
                if (UiHelper.isLargeScreen(fragment.activity)) {
                    (fragment.binding.containerTwo as CoordinatorLayout).alpha = 1f
                } else {
                    (fragment.binding.containerTwo as CoordinatorLayout).alpha = 1 - key
                }
            }
        }
    }
}
