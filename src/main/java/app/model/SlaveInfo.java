package app.model;

/**
 * One speaker of a surround or stereo group: role, status, IP and MAC address.
 */
public class SlaveInfo {
    public final String role;
    public final String status;
    public final String ipAddress;
    public final String macAddress;

    public SlaveInfo(String role, String status, String ipAddress, String macAddress) {
        this.role = role;
        this.status = status;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    // The names RoomInfo uses.

    public final String getId() {
        return role;
    }

    public final String getMac() {
        return macAddress;
    }
}
