/*
 * Shows the target view when an animation starts if it is meant to appear, or hides it when the
 * animation ends otherwise, so the view stays drawn for the whole animation in either direction.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final View target;
    /**
     * True for an appearing animation; false means the view is made invisible only after the
     * animation ends.
     */
    public final boolean visibleAtStart;

    public VisibilityAnimatorListener(boolean z, View view) {
        super();
        this.visibleAtStart = z;
        this.target = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.visibleAtStart) {
            // 4 = View.INVISIBLE
            this.target.setVisibility(4);
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (this.visibleAtStart) {
            // 0 = View.VISIBLE
            this.target.setVisibility(0);
        }
    }
}
