/*
 * Keeps the main fragment's panels in step with a show or hide animation, with kind choosing the
 * behaviour. Kind 0 switches to the single-panel layout with zero extra source columns when the
 * animation starts, then makes the second frame invisible at the end. Any other kind works in two
 * ways. On a large screen it makes the second and fourth containers visible, adds two source
 * columns and selects the two-panel layout at the start. On other screens it selects the
 * single-panel layout at the start, then hides those containers and clears the extra columns at
 * the end.
 */
package app.nowplaying;

import android.animation.Animator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;


import app.ui.util.UiHelper;
import kotlin.jvm.internal.Intrinsics;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final int kind;
    public final MainFragment owner;

    public VisibilityAnimatorListener(final MainFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        // Cancel and repeat only check their argument. A cancelled Android animator still calls
        // onAnimationEnd, so the end handling runs either way.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(animator, "animation");
                return;
            default:
                Intrinsics.checkNotNullParameter(animator, "animation");
                return;
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        final int kind = this.kind;
        final MainFragment owner = this.owner;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(animator, "animation");
                final FragmentMainBinding binding = owner.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // 4 is View.INVISIBLE, so the frame keeps its space in the layout. Hiding it at
                // the end rather than the start keeps it on screen while it animates.
                binding.getFrameTwo().setVisibility(4);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(animator, "animation");
                // On a large screen nothing is hidden here, because the start step already
                // revealed the containers for the two-panel layout.
                if (!UiHelper.isLargeScreen(owner.getActivity())) {
                    FragmentMainBinding binding = owner.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((CoordinatorLayout)binding.getContainerTwo()).setVisibility(4);
                    binding = owner.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ConstraintLayout)binding.getContainerFour()).setVisibility(4);
                    final SourceFragment sourceFragment = owner.sourceFragment;
                    Intrinsics.checkNotNull((Object)sourceFragment);
                    sourceFragment.setExtraColumns(0);
                }
                return;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(animator, "animation");
                return;
            default:
                Intrinsics.checkNotNullParameter(animator, "animation");
                return;
        }
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        final int kind = this.kind;
        final MainFragment owner = this.owner;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(animator, "animation");
                // sourceFragment must be set, or checkNotNull throws NullPointerException.
                final SourceFragment sourceFragment = owner.sourceFragment;
                Intrinsics.checkNotNull((Object)sourceFragment);
                sourceFragment.setExtraColumns(0);
                owner.applyPanelLayout(false);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(animator, "animation");
                // Screen size is checked here separately from onAnimationEnd, so each step uses
                // whatever UiHelper reports at its own moment.
                if (UiHelper.isLargeScreen(owner.getActivity())) {
                    FragmentMainBinding binding = owner.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((CoordinatorLayout)binding.getContainerTwo()).setVisibility(0);
                    binding = owner.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ConstraintLayout)binding.getContainerFour()).setVisibility(0);
                    final SourceFragment sourceFragment = owner.sourceFragment;
                    Intrinsics.checkNotNull((Object)sourceFragment);
                    // Two extra columns while both panels show; every other path in this class
                    // sets 0.
                    sourceFragment.setExtraColumns(2);
                    owner.applyPanelLayout(true);
                }
                else {
                    owner.applyPanelLayout(false);
                }
                return;
            }
        }
    }
}
