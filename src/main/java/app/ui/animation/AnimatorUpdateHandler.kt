/*
 * Drives per-frame view changes from a ValueAnimator: each update reads animatedValue, which must
 * be a Float for kinds 4 and 6 and an Int otherwise, and writes it into views owned by target.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.graphics.Color
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import app.nowplaying.NowPlayingFragment
import app.res.ContextColors

/**
 * One listener serves several animations, and kind picks which one. Each branch casts target to
 * its own type, so a target that does not match its kind throws ClassCastException. Kinds 0 to 3
 * (library animations merged into this class, never built by the app) are left out.
 */
class AnimatorUpdateHandler(val kind: Int, val target: Any?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            // Scales the splash logo evenly on both axes only while the splash dialog is showing;
            // a null dialog counts as not showing.
            4 -> {
                val mainActivity = target as MainActivity
                if (mainActivity.splashDialog?.isShowing == true) {
                    val v = animation.animatedValue as Float
                    mainActivity.splashBinding.logo.scaleX = v
                    mainActivity.splashBinding.logo.scaleY = v
                }
            }
            5 -> {
                val nowPlayingFragment = target as NowPlayingFragment
                val view = animation.animatedValue as Int
                nowPlayingFragment.binding.flipView.rotationX = view.toFloat()
                nowPlayingFragment.binding.flipView.requestLayout()
                // A rotation of 0 to 180 degrees maps to background alpha 0 to 255; for example,
                // 90 degrees gives percent 0.5 and alpha 127 after truncation.
                val percent = (view.toFloat() / 180)
                try {
                    val color = ContextColors.getColor(nowPlayingFragment.requireActivity(), R.color.menu_background)
                    val red = Color.red(color)
                    val green = Color.green(color)
                    val blue = Color.blue(color)
                    nowPlayingFragment.volumeContainer!!.setBackgroundColor(Color.argb((255 * percent).toInt(), red, green, blue))
                } catch (e: Exception) {
                    nowPlayingFragment.volumeContainer!!.setBackgroundColor(Color.argb((255 * percent).toInt(), 0, 0, 0))
                }
            }
            6 -> {
                val crossFadeImageView = target as CrossFadeImageView
                val fraction = animation.animatedValue as Float
                // Quartic easing: when frontVisible, fraction 0 gives front 0 and back 1, and
                // fraction 1 gives front 1 and back 0. At 0.5 both views are 1 - 0.5^4 = 0.9375,
                // so both stay mostly opaque mid-fade.
                if (crossFadeImageView.frontVisible) {
                    crossFadeImageView.frontView!!.alpha = 1.0f - Math.pow((1.0f - fraction).toDouble(), 4.0).toFloat()
                    crossFadeImageView.backView!!.alpha = 1.0f - Math.pow(fraction.toDouble(), 4.0).toFloat()
                } else {
                    crossFadeImageView.frontView!!.alpha = 1.0f - Math.pow(fraction.toDouble(), 4.0).toFloat()
                    crossFadeImageView.backView!!.alpha = 1.0f - Math.pow((1.0f - fraction).toDouble(), 4.0).toFloat()
                }
            }
            else -> {
                // Any kind other than 4, 5 or 6 scrolls horizontally to the animated Int and keeps
                // the current vertical offset.
                val horizontalAutoScroll = target as HorizontalAutoScroll
                horizontalAutoScroll.scrollTo(animation.animatedValue as Int, horizontalAutoScroll.scrollY)
            }
        }
    }
}
