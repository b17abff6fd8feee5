/*
 * Runs one of two actions on a VolumeController, chosen by type: 0 ends seeking and refreshes its
 * state, and any other value detaches the popup view if it is on screen.
 */
package app.rooms;

import android.view.View;
import android.view.ViewManager;

public final class PopupRunnable implements Runnable {
    public final int type;
    public final VolumeController owner;

    public PopupRunnable(VolumeController controller, int type) {
        this.type = type;
        this.owner = controller;
    }

    @Override
    public final void run() {
        int typeValue = this.type;
        VolumeController controller = this.owner;
        if (typeValue != 0) {
            Checks.checkNotNullParameter(controller, "this$0");

            // Any exception in the try below is caught, including those raised for an unset popup
            // view or window manager, so this branch never throws.
            View view = controller.getPopupView();

                try {
                    if (view == null) {
                        Checks.throwUninitializedPropertyAccessException("layoutPopup");
                        throw null;
                    } else if (view.isShown()) {
                        ViewManager wManager = controller.getWindowManager();
                        if (wManager == null) {
                            Checks.throwUninitializedPropertyAccessException("wManager");
                            throw null;
                        } else {
                            wManager.removeView(view);
                        }
                    }
                } catch (Exception e) {
                   // Empty catch block
                }
        } else {
            Checks.checkNotNullParameter(controller, "this$0");
            // Seeking is cleared before refreshState runs, so the refresh sees seeking as off.
            controller.setSeeking(false);
            controller.refreshState();
        }
    }
}
