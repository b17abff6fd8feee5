/*
 * Waits for a layout pass in which the view's size differs from the width and height captured at
 * construction. It then chooses the main fragment's panel layout and unregisters itself. Two
 * panels are used only on a large screen whose second frame is visible; every other case gets the
 * single-panel layout.
 */
package app.nowplaying;

import android.view.View;
import android.view.ViewTreeObserver;


import app.ui.util.UiHelper;
import kotlin.jvm.internal.Intrinsics;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int width;
    public final View view;
    public final int height;
    public final MainFragment owner;

    public LayoutChangeListener(final int width, final View view, final int height, final MainFragment owner) {
        this.width = width;
        this.view = view;
        this.height = height;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        final View view = this.view;
        final int width = view.getWidth();
        final int oldWidth = this.width;
        // Passes with an unchanged size do nothing and leave the listener registered, so it keeps
        // waiting for a real resize.
        if (oldWidth != width || this.height != view.getHeight()) {
            final MainFragment owner = this.owner;
            final int orientation = owner.getResources().getConfiguration().orientation;
            view.getWidth();
            if (UiHelper.isLargeScreen(owner.getActivity())) {
                final FragmentMainBinding binding = owner.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // 0 is View.VISIBLE, so an invisible or gone frame selects the single-panel
                // layout.
                if (binding.getFrameTwo().getVisibility() == 0) {
                    owner.applyPanelLayout(true);
                }
                else {
                    owner.applyPanelLayout(false);
                }
            }
            else {
                owner.applyPanelLayout(false);
            }
            // Removal happens only after a size change has been handled, so each registration acts
            // once.
            view.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener)this);
        }
    }
}
