/*
 * Runs later as a Runnable; it is the counterpart of PowerOffAction.
 */
package com.dalratix.av.musiccastcontroller.views;

import android.view.ViewGroup;

/**
 * Settles the VerticalSwitch button at the top, the on position.
 */
final class PowerOnAction implements Runnable {
    private final VerticalSwitch owner;

    PowerOnAction(VerticalSwitch owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) owner.switchButton.getLayoutParams();
        // A margin of 0 puts the button against the top edge, whatever the switch's height.
        params.topMargin = 0;
        owner.switchButton.setLayoutParams(params);
    }
}
