package app.model;

/**
 * One client of a distribution group.
 */
public class ClientEntry {
    public String ipAddress;
    public String dataType;

    // The names the demo (DemoRoomController) uses.

    public final String getId() {
        return ipAddress;
    }

    public final void setId(String value) {
        this.ipAddress = value;
    }

    public final String getType() {
        return dataType;
    }

    public final void setType(String value) {
        this.dataType = value;
    }
}
