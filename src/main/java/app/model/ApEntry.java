package app.model;

/**
 * One access point of a mesh tree node (system tree info ap_list).
 */
public class ApEntry {
    public String ssid;
    public String key;
    public String type;
    public String bssid;

    /** The security type (type) and the pass phrase (key), as the setup wizard reads them. */
    public final String getSecurity() {
        return type;
    }

    public final String getPassword() {
        return key;
    }
}
