/*
 * Hides a view once an Android view animation finishes. One listener class serves two hosts,
 * chosen by kind: the main activity's banner view or the dialog fragment's logo image. The start
 * and repeat callbacks only pass their argument to Checks, so all visible work happens in
 * onAnimationEnd.
 */
package app.settings;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import alrefen.AlreFenDialogFragment;

import app.rooms.Checks;

/**
 * kind 0 expects a MainActivity target and any other kind a AlreFenDialogFragment. The cast
 * happens only when an animation event arrives.
 */
public final class AnimationListenerAdapter implements Animation.AnimationListener {

    /**
     * Selects the branch in each callback. Only 0 is special; every other value takes the default
     * branch.
     */
    public final int kind;
    public final Object target;

    public AnimationListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch(kind) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                MainActivity activity = (MainActivity) target;
                View bannerView = activity.bannerView;
                Checks.checkNotNull(bannerView);
                // INVISIBLE keeps the banner's layout space, so the surrounding views don't shift
                // when it disappears.
                bannerView.setVisibility(View.INVISIBLE);
                break;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                AlreFenDialogFragment dspFragment = (AlreFenDialogFragment) target;
                ImageView logo = dspFragment.cinemaDspLogo;
                Checks.checkNotNull(logo);
                // 8 is View.GONE, so unlike the banner the logo also gives up its layout space.
                logo.setVisibility(8);
                break;
        }
    }


    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch(kind) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                break;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch(kind) {
            case 0:
                Checks.checkNotNullParameter(animation, "animation");
                break;
            default:
                Checks.checkNotNullParameter(animation, "animation");
                break;
        }
    }

}
