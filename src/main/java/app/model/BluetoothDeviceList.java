package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of system/getBluetoothDeviceList.
 */
public class BluetoothDeviceList extends ProgramBase {
    public boolean updating;
    public final ArrayList<Device> devices = new ArrayList<>();

    public final void addDevice(String name, String type, String address, boolean deletable) {
        Device device = new Device();
        device.name = name;
        device.type = type;
        device.address = address;
        device.deletable = deletable;
        devices.add(device);
    }

    /** One paired or found Bluetooth device. */
    public static final class Device {
        public String name;
        public String type;
        public String address;
        public boolean deletable;

        /** The address, as the Bluetooth screens send it (BluetoothSettingFragment, DialogClickListener2 kind 21). */
        public String getValue() {
            return address;
        }
    }

    // The names the demo (DemoRoomController) uses.

    public final boolean getEnabled() {
        return updating;
    }

    public final void setEnabled(boolean value) {
        this.updating = value;
    }
}
