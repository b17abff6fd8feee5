/*
 * Runs later as a Runnable: it rewrites the switch button's top margin and sets the params again
 * so the layout uses them.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.view.ViewGroup;

/**
 * Settles the VerticalSwitch button at the bottom, the off position.
 */
final class PowerOffAction implements Runnable {
    private final VerticalSwitch owner;

    PowerOffAction(VerticalSwitch owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) owner.switchButton.getLayoutParams();
        // For example, a height of 120 and a button of 40 give a margin of 80; max keeps it from
        // going negative.
        params.topMargin = Math.max(0, owner.getHeight() - owner.switchButton.getHeight());
        owner.switchButton.setLayoutParams(params);
    }
}
