/*
 * Runnable bound to a discovery manager. Mode 0 calls the listener's onFailure; any other mode
 * re-runs dispatchTasks, which is how the 4-second poll repeats.
 */
package app.discovery;

import app.rooms.Checks;
import app.tasks.ResultListener;

public final class UpdateTask implements Runnable {
    public final int mode;
    public final DeviceDiscoveryManager owner;

    public UpdateTask(DeviceDiscoveryManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int currentMode = mode;
        DeviceDiscoveryManager manager = owner;
        switch (currentMode) {
            case 0: {
                Checks.checkNotNullParameter(manager, "this$0");
                ResultListener resultListener = manager.listener;
                // dispatchTasks posts mode 0 only after seeing a listener; if the listener was
                // cleared since then, this check throws.
                Checks.checkNotNull(resultListener);
                resultListener.onFailure();
                return;
            }
            default: {
                Checks.checkNotNullParameter(manager, "this$0");
                manager.dispatchTasks();
            }
        }
    }
}
