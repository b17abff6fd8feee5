package com.dalratix.av.musiccastcontroller.views;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for one layout pass of the root view, then sizes the background image for the frame.
 */
final class BackgroundLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ScrollingBackground background;
    private final View root;

    BackgroundLayoutListener(ScrollingBackground background, View root) {
        this.background = background;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        background.updateLayout();
    }
}
