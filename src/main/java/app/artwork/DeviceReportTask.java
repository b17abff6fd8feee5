package app.artwork;

import app.model.Device;
import app.rooms.DeviceController;

/**
 * Sends the device's report through the controller. The report is read when run() executes, not at
 * construction.
 */
public final class DeviceReportTask implements Runnable {
    public final int kind;
    public final Device device;
    public final DeviceController controller;

    public DeviceReportTask(DeviceController deviceController, Device device, int i) {
        this.kind = i;
        this.controller = deviceController;
        this.device = device;
    }

    @Override
    public final void run() {
        // Both branches send the same command, so kind does not change the outcome.
        switch (this.kind) {
            case 0:
                DeviceController deviceController = this.controller;
                deviceController.sendCommand(4134, 0, this.device.reportSource.getReport());
                return;
            default:
                deviceController = this.controller;
                deviceController.sendCommand(4134, 0, this.device.reportSource.getReport());
                return;
        }
    }
}
