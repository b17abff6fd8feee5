/*
 * Runnable that acts on a RoomInformationFragment when it runs, with the int given to the
 * constructor choosing the action. Kind 0 asks the fragment's DeviceCommander for the status of
 * its zone, and any other kind refreshes the fragment's content.
 */
package app.ui;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class DeferredAction implements Runnable {

    public DeferredAction(RoomInformationFragment roomInformationFragment, int i) {
        this.kind = i;
        this.owner = roomInformationFragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RoomInformationFragment owner = this.owner;
        switch (kind) {
            case 0: {
                int marker = RoomInformationFragment.INIT_MARKER;
                Checks.checkNotNullParameter(owner, "this$0");
                DeviceCommander deviceController = owner.deviceManager;
                // Both branches do nothing while deviceManager is null, so a run after the manager
                // is cleared sends no query and refreshes nothing.
                if (deviceController != null) {
                    String deviceId = owner.controlUrl;
                    deviceController.queryStatus(4099, owner.zoneNumber, deviceId);
                }
                return;
            }
            default: {
                int marker = RoomInformationFragment.INIT_MARKER;
                Checks.checkNotNullParameter(owner, "this$0");
                if (owner.deviceManager != null) {
                    owner.refreshContent();
                }
                return;
            }
        }
    }

    public final int kind;
    public final RoomInformationFragment owner;
}
