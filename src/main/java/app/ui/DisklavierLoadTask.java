/*
 * ResultListener that, on each result, logs the pending devices of a DeviceDiscoveryManager: first
 * their count, then each device's friendly name and base URL. The int given to the constructor
 * picks which fragment holds the manager. Kind 0 reads a DisklavierSettingsDialog through
 * deviceList, and any other kind reads a LaunchEditFragment through scanner. The DeviceInfo passed
 * to onResult is never read, and onFailure does nothing.
 */
package app.ui;

import java.util.ArrayList;

import app.base.ManagedFragment;
import app.discovery.DeviceDiscoveryManager;
import app.discovery.DeviceInfo;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.tasks.ResultListener;
import app.util.StringUtils;

public final class DisklavierLoadTask implements ResultListener {

    /**
     * owner must be of the type its kind expects, because onResult casts it; a mismatch throws
     * ClassCastException.
     */
    public DisklavierLoadTask(ManagedFragment managedFragment, int i) {
        this.kind = i;
        this.owner = managedFragment;
    }

    @Override
    public final void onResult(DeviceInfo loaderInfo) {
        int kind = this.kind;
        // i starts at 0 here, above the switch, so both loops count up from the first device.
        int i = 0;
        ManagedFragment owner = this.owner;
        switch (kind) {
            case 0: {
                DisklavierSettingsDialog dialog = (DisklavierSettingsDialog) owner;
                DeviceDiscoveryManager manager = dialog.deviceList;
                Checks.checkNotNull(manager);
                // size is read once, but the list is fetched again on every pass. If it shrinks in
                // between, the index check gives null, which then goes to Checks.checkNotNull. For
                // example, with size 3 and a list cut down to 2 entries, index 2 yields null.
                int size = manager.pendingDevices.size();
                StringUtils.logValue("Disklavier count=", size);
                for (; i < size; i++) {
                    DeviceDiscoveryManager manager1 = dialog.deviceList;
                    Checks.checkNotNull(manager1);
                    ArrayList devices = manager1.pendingDevices;
                    DeviceInfo device;
                    if (i < devices.size()) {
                        device = (DeviceInfo) devices.get(i);
                    } else {
                        device = null;
                    }
                    Checks.checkNotNull(device);
                    LocationPrefs.log("Disklavier name=".concat(device.getFriendlyName()));
                    // getBaseUrl may return null, so it is checked before concat, which would
                    // otherwise throw on a null argument.
                    String url = device.getBaseUrl();
                    Checks.checkNotNull(url);
                    LocationPrefs.log("Disklavier url=".concat(url));
                }
                return;
            }
            default: {
                // Same logging as kind 0, but reading the LaunchEditFragment's scanner instead of
                // deviceList.
                LaunchEditFragment fragment = (LaunchEditFragment) owner;
                DeviceDiscoveryManager manager = fragment.scanner;
                Checks.checkNotNull(manager);
                int size = manager.pendingDevices.size();
                StringUtils.logValue("Disklavier count=", size);
                // Each device produces two log lines, so three pending devices give one count line
                // and six detail lines.
                for (; i < size; i++) {
                    DeviceDiscoveryManager manager1 = fragment.scanner;
                    Checks.checkNotNull(manager1);
                    ArrayList devices = manager1.pendingDevices;
                    DeviceInfo device;
                    if (i < devices.size()) {
                        device = (DeviceInfo) devices.get(i);
                    } else {
                        device = null;
                    }
                    Checks.checkNotNull(device);
                    LocationPrefs.log("Disklavier name=".concat(device.getFriendlyName()));
                    String url = device.getBaseUrl();
                    Checks.checkNotNull(url);
                    LocationPrefs.log("Disklavier url=".concat(url));
                }
                return;
            }
        }
    }

    @Override
    public final void onFailure() {
    }

    public final int kind;
    public final ManagedFragment owner;
}
