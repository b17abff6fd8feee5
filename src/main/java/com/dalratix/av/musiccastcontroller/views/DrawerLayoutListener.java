package com.dalratix.av.musiccastcontroller.views;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for one layout pass of the root view, then puts the drawer back at its resting position
 * for its new height.
 */
final class DrawerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final CustomSlidingDrawer drawer;
    private final View root;

    DrawerLayoutListener(CustomSlidingDrawer drawer, View root) {
        this.drawer = drawer;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        drawer.restorePosition();
    }
}
