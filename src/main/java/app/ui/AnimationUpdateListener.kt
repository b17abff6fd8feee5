/*
 * Slides the owner's editDoneLayout up by its own height times the animator's Float value (height
 * 200 and value 0.5 give -100); kind 0 and every other kind run identical code.
 */
package app.ui

import android.animation.ValueAnimator

class AnimationUpdateListener(val owner: PlayQueueDialogFragment,val kind : Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when(kind) {
      0->run0(animation)
      else->run1(animation)
    }
  }
  private fun run0(animation: ValueAnimator){
    val value = animation.animatedValue as Float
    owner.editDoneLayout!!.translationY = -owner.editDoneLayout!!.height * value
  }
  private fun run1(animation: ValueAnimator){
    val value = animation.animatedValue as Float
    owner.editDoneLayout!!.translationY = -owner.editDoneLayout!!.height * value
  }

}
