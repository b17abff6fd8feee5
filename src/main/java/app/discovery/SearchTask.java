/*
 * Runnable that queues one XmlParseTask for a host on the TaskScheduler, with the manager as
 * callback and search type 0. Mode 0, the mode addServer uses, gives result mode 1; any other mode
 * gives result mode 3.
 */
package app.discovery;

import app.rooms.Checks;
import app.tasks.TaskScheduler;
import app.tasks.XmlParseTask;

public final class SearchTask implements Runnable {
    public final int mode;
    public final DeviceDiscoveryManager owner;
    public final String key;

    public SearchTask(DeviceDiscoveryManager owner, String key, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        // Each case reads the manager's localIp when the runnable runs, not when it was created.
        int currentMode = mode;
        DeviceDiscoveryManager manager = owner;
        switch (currentMode) {
            case 0: {
                String host = key;
                Checks.checkNotNullParameter(manager, "this$0");
                XmlParseTask task = new XmlParseTask(1, manager.localIp, host, manager, 0);
                TaskScheduler.addTaskAndExecute(task);
                return;
            }
            default: {
                String host = key;
                Checks.checkNotNullParameter(manager, "this$0");
                XmlParseTask task = new XmlParseTask(3, manager.localIp, host, manager, 0);
                TaskScheduler.addTaskAndExecute(task);
            }
        }
    }
}
