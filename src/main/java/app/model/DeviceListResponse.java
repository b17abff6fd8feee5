package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the cloud device list: status and the registered devices.
 */
public class DeviceListResponse extends ProgramBase {
    public String status;
    public ArrayList<Device> devices = new ArrayList<>();

    /** One registered device; response is the reply it came in. */
    public static final class Device {
        public final DeviceListResponse response;
        public final String status;
        public final String regId;
        public final String modelName;
        public final String systemId;
        public final String serialNumber;

        public Device(DeviceListResponse response, String status, String regId, String modelName, String systemId, String serialNumber) {
            this.response = response;
            this.status = status;
            this.regId = regId;
            this.modelName = modelName;
            this.systemId = systemId;
            this.serialNumber = serialNumber;
        }
    }
}
