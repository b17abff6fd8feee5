package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The model table: its date and the models.
 */
public class DeviceList {
    public int createDate;
    public ArrayList<DeviceInfo2> devices = new ArrayList<>();

    /** The number of models. */
    public int getSize() {
        return devices.size();
    }

    /** The models (the setup wizard's name for devices). */
    public ArrayList<DeviceInfo2> getModelList() {
        return devices;
    }
}
