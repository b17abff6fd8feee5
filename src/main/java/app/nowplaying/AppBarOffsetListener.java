/*
 * Fades header views as an app bar collapses, and kind chooses which fragment's views change. Kind
 * 0 treats the target as the main fragment and fades four views of its binding. Every other kind
 * treats it as the routine fragment and fades only its title text. Both paths take the bar's
 * current y position and divide it by the total scroll range of the app bar held in the binding,
 * so the fade follows the bar's position, not the offset argument.
 */
package app.nowplaying;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.imageview.ShapeableImageView;

import app.base.QueueFragment;
import kotlin.jvm.internal.Intrinsics;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Picks the branch in onOffsetChanged: 0 for the main fragment, any other value for the
     * routine fragment. The target must be of the matching type, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final QueueFragment target;

    public AppBarOffsetListener(final QueueFragment target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {
        final int kind = this.kind;
        final QueueFragment target = this.target;
        switch (kind) {
            case 0: {
                final MainFragment mainFragment = (MainFragment)target;
                final int stateNone = MainFragment.STATE_NONE;
                Intrinsics.checkNotNullParameter(mainFragment, "this$0");
                final float y = appBarLayout.getY();
                FragmentMainBinding binding = mainFragment.binding;
                // The binding is read again before each use, and a null one throws
                // UninitializedPropertyAccessException. This listener therefore must not fire
                // before the fragment sets its binding or after it clears it.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // For example, with y at -50 and a range of 200, the fraction is -0.25.
                final float fraction = y / ((AppBarLayout)binding.getSectionLayout()).getTotalScrollRange();
                binding = mainFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Subtracting the negated fraction gives 1 + fraction, so the -0.25 example gives
                // alpha 0.75 and y at -200 gives 0. A zero scroll range makes the float division
                // yield NaN or infinity instead of throwing.
                final float alpha = 1 - fraction * -1;
                binding.getIconSecondary().setAlpha(alpha);
                binding = mainFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((ImageView)binding.getDividerMiddle()).setAlpha(alpha);
                binding = mainFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.getIconPrimary().setAlpha(alpha);
                binding = mainFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((ShapeableImageView)binding.getSpacerView()).setAlpha(alpha);
                return;
            }
            default: {
                final RoutineFragment routineFragment = (RoutineFragment)target;
                final int routineNone = RoutineFragment.ROUTINE_NONE;
                Intrinsics.checkNotNullParameter(routineFragment, "this$0");
                final float y = appBarLayout.getY();
                FragmentRoutineBinding binding = routineFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Same fade as kind 0, but measured against the routine screen's app bar range and
                // applied to its title alone.
                final float fraction = y / ((AppBarLayout)binding.getAppBar()).getTotalScrollRange();
                binding = routineFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextView)binding.getTextTitle()).setAlpha(1 - fraction * -1);
                return;
            }
        }
    }
}
