package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.ui.UserRegistrationDialogFragment;

/**
 * Ends a page cross-fade of the registration dialog: while it runs the dialog is busy, so taps,
 * back and new fades wait; at the end the page faded out is removed from the layout.
 */
public final class FadeInAnimatorListener extends AnimatorListenerAdapter {
    public final UserRegistrationDialogFragment fragment;
    public final View from;

    public FadeInAnimatorListener(UserRegistrationDialogFragment fragment, View from) {
        this.fragment = fragment;
        this.from = from;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.setBusy(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        from.setVisibility(View.GONE);
        from.setAlpha(1f);
        fragment.setBusy(false);
    }
}
