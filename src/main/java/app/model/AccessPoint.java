package app.model;

/**
 * One access point seen in a Wi-Fi scan (system/getApList).
 */
public class AccessPoint {
    public String ssid;
    public String type;
    public int strength;
    public int ch;
    public String bssid;

    public AccessPoint(String ssid, String type, int strength, int ch, String bssid) {
        this.ssid = ssid;
        this.type = type;
        this.strength = strength;
        this.ch = ch;
        this.bssid = bssid;
    }

    /** The security type (type), as the setup wizard reads it. */
    public final String getSecurity() {
        return type;
    }

    /** The channel (StatusReport's name for ch). */
    public final int getChannel() {
        return ch;
    }
}
