/*
 * When an animation ends, swaps one image on the TargetAngleFragment's view for its final drawable
 * and sets a matching flag on the fragment. previousIndex picks the image and the flag. Because
 * the flag is checked first, each image is swapped at most once until something clears the flag.
 */
package app.ui

import android.view.animation.Animation
import android.widget.ImageView
import app.adapters.AnimationListenerAdapter
import app.alexa.ViewUtils
import com.dalratix.av.musiccastcontroller.R

class TargetAnimationListener(
    val value: TargetAngleFragment,
    val previousIndex: Int,
) :
    AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation) {
        // Index 0 sets the left domain image and hasAngleChanged, index 1 sets the right domain
        // image and isDragging, and any other index sets the arrow image and isSynced.
        when (previousIndex) {
            0 -> {
                if (!value.hasAngleChanged) {
                    val imgDomainL = ViewUtils.findView(
                        value.fragmentView,
                        R.id.imageview_tg_domain_l,
                        "null cannot be cast to non-null type android.widget.ImageView"
                    ) as ImageView
                    imgDomainL.setImageResource(R.drawable.target_img_domain_l)
                    value.hasAngleChanged = true
                }
            }
            1 -> {
                if (!value.isDragging) {
                    val imgDomainR = ViewUtils.findView(
                        value.fragmentView,
                        R.id.imageview_tg_domain_r,
                        "null cannot be cast to non-null type android.widget.ImageView"
                    ) as ImageView
                    imgDomainR.setImageResource(R.drawable.target_img_domain_r)
                    value.isDragging = true
                }
            }
            else -> {
                if (!value.isSynced) {
                    val imgArrow = ViewUtils.findView(
                        value.fragmentView,
                        R.id.imageview_tg_arrow,
                        "null cannot be cast to non-null type android.widget.ImageView"
                    ) as ImageView
                    imgArrow.setImageResource(R.drawable.target_img_arrow)
                    value.isSynced = true
                }
            }
        }
    }
}
