/*
 * Runs one-time layout setup for one of a StandardFragment's two pinch views after the view tree
 * has completed a layout pass. StandardFragment registers one instance per view in onCreateView,
 * passing 0 for the dome view and 1 for the wall view.
 */
package alrefen;

import android.view.ViewTreeObserver;

import app.rooms.Checks;

public final class PinchiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StandardFragment fragment;
    public final int index;

    public PinchiLayoutListener(StandardFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    // Index 0 lays out the dome view, any other index the wall view; runs only once.
    @Override
    public void onGlobalLayout() {
        if (this.index == 0) {
            var pinchiView = this.fragment.domePinchiView;
            Checks.checkNotNull(pinchiView);
            pinchiView.initLayout();

            pinchiView = this.fragment.domePinchiView;
            Checks.checkNotNull(pinchiView);

            // Unregistering here is what limits initLayout to a single call, because later layout
            // passes no longer reach this listener.
            pinchiView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            var pinchiView = this.fragment.wallPinchiView;
            Checks.checkNotNull(pinchiView);
            pinchiView.initLayout();

            pinchiView = this.fragment.wallPinchiView;
            Checks.checkNotNull(pinchiView);

            pinchiView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
