package app.surround;

import android.animation.Animator;
import android.view.View;

/**
 * Ends a speaker light's blink: when its animator ends or is cancelled, the light goes back to
 * fully transparent. kind tells the blinks apart (0 subwoofer, 1 left, 2 right in the build
 * screen, 3 the menu's preview) and does not change what happens.
 */
public final class AnimationListener implements Animator.AnimatorListener {
    public final View view;
    public final int kind;

    public AnimationListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (view != null) {
            view.setAlpha(0.0f);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (view != null) {
            view.setAlpha(0.0f);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
