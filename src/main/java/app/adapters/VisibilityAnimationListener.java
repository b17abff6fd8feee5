/*
 * Hides a view when an animation on it ends, but only if the view's tag is the string end_enable.
 * Otherwise the view keeps its visibility. Both mode values behave the same in every callback, and
 * start and repeat only pass the animation to Checks.checkNotNullParameter.
 */
package app.adapters;

import android.view.View;
import android.view.animation.Animation;

import app.rooms.Checks;

public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final int mode;
    public final View target;

    /**
     * mode selects the switch branch, and every value other than 0 goes to default.
     */
    public VisibilityAnimationListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int mode = this.mode;
        View target = this.target;
        switch (mode) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                // INVISIBLE keeps the view's layout space, unlike GONE. A caller that changes the
                // tag before the end callback keeps the view shown.
                if (Checks.areEqual("end_enable", target.getTag())) {
                    target.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                if (Checks.areEqual("end_enable", target.getTag())) {
                    target.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (mode) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                return;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                return;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                return;
        }
    }
}
