package app.artwork;

import app.discovery.DeviceInfo;
import app.rooms.DeviceCommander;

/**
 * Asks the device (by its control URL) for its network standby setting through the controller. The
 * URL is read when run() executes, not at construction.
 */
public final class DeviceReportTask implements Runnable {
    public final int kind;
    public final DeviceInfo device;
    public final DeviceCommander controller;

    public DeviceReportTask(DeviceCommander deviceController, DeviceInfo device, int i) {
        this.kind = i;
        this.controller = deviceController;
        this.device = device;
    }

    @Override
    public final void run() {
        // Both branches send the same command, so kind does not change the outcome.
        switch (this.kind) {
            case 0:
                DeviceCommander deviceController = this.controller;
                deviceController.sendCommand(4134, 0, this.device.getControlUrl());
                return;
            default:
                deviceController = this.controller;
                deviceController.sendCommand(4134, 0, this.device.getControlUrl());
                return;
        }
    }
}
