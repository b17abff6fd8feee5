package com.dalratix.av.musiccastcontroller.views;

import android.animation.ValueAnimator;

/**
 * Moves the drawer to each animated translation and reports the new position.
 */
final class SlideAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final CustomSlidingDrawer drawer;

    SlideAnimatorListener(CustomSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        drawer.setTranslationY((Integer) animation.getAnimatedValue());
        drawer.dispatchOffset();
    }
}
