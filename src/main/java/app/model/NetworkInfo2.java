/*
 * Holds a system/getNetworkStatus reply: addressing, wireless LAN and direct settings, network
 * readiness, channels and the three MAC addresses. Two getters both return the connection value.
 * The demo accessors read and write fields whose names differ from the accessor names, for example
 * getPort returns wirelessLanStrength. Each setter writes the field its getter reads, so a value
 * set under one name shows in the plain field and through the getter.
 */
package app.model;

/**
 * Reply of system/getNetworkStatus.
 */
public class NetworkInfo2 extends ProgramBase {
    public String networkName;
    public String connection;
    public boolean dhcp;
    public String ipAddress;
    public String subnetMask;
    public String defaultGateway;
    public String dnsServer1;
    public String dnsServer2;
    public boolean wirelessLanEnabled;
    public String wirelessLanSsid;
    public String wirelessLanType;
    public int wirelessLanChannel;
    public int wirelessLanStrength;
    public String wirelessDirectSsid;
    public String wirelessDirectType;
    public boolean musicCastReady;
    public String musicCastDeviceType;
    public int childNum;
    public int musicCastChannel;
    public boolean initialJoinRunning;
    public String extend1Band;
    public int wlan1Channel;
    public boolean dfsOption;
    public int radarChannel;
    public String wiredLanMac;
    public String wirelessLanMac;
    public String wirelessDirectMac;
    public String bralavioId;

    /** The "connection" value (wired_lan, wireless_lan, extend_1 ...). */
    public final String getNetworkType() {
        return connection;
    }

    /** The "connection" value, as the diagnostics read it. */
    public final String getInterfaceType() {
        return connection;
    }

    // The names the demo (DemoRoomController) uses.

    public final String getName() {
        return networkName;
    }

    public final void setName(String value) {
        this.networkName = value;
    }

    /**
     * Reads the signal strength field, not a port number; setPort writes the same field.
     */
    public final int getPort() {
        return wirelessLanStrength;
    }

    public final void setPort(int value) {
        this.wirelessLanStrength = value;
    }

    public final String getSsid() {
        return wirelessLanSsid;
    }

    public final void setSsid(String value) {
        this.wirelessLanSsid = value;
    }

    /**
     * Returns the wireless LAN type string; no password is stored in this reply.
     */
    public final String getPassword() {
        return wirelessLanType;
    }

    public final void setPassword(String value) {
        this.wirelessLanType = value;
    }

    /**
     * Reads and, through setSecure, writes musicCastReady.
     */
    public final boolean getSecure() {
        return musicCastReady;
    }

    public final void setSecure(boolean value) {
        this.musicCastReady = value;
    }

    /**
     * Reads and, through setSecurity, writes musicCastDeviceType.
     */
    public final String getSecurity() {
        return musicCastDeviceType;
    }

    public final void setSecurity(String value) {
        this.musicCastDeviceType = value;
    }

    public final int getChannel() {
        return wirelessLanChannel;
    }

    public final void setChannel(int value) {
        this.wirelessLanChannel = value;
    }

    public final String getGateway() {
        return defaultGateway;
    }

    public final void setGateway(String value) {
        this.defaultGateway = value;
    }

    public final String getDns1() {
        return dnsServer1;
    }

    public final void setDns1(String value) {
        this.dnsServer1 = value;
    }

    public final String getDns2() {
        return dnsServer2;
    }

    public final void setDns2(String value) {
        this.dnsServer2 = value;
    }

    /**
     * The three IPv6 accessor pairs map in order onto the wired LAN, wireless LAN and wireless
     * direct MAC address fields.
     */
    public final String getIpv6Address() {
        return wiredLanMac;
    }

    public final void setIpv6Address(String value) {
        this.wiredLanMac = value;
    }

    public final String getIpv6Gateway() {
        return wirelessLanMac;
    }

    public final void setIpv6Gateway(String value) {
        this.wirelessLanMac = value;
    }

    public final String getIpv6Dns() {
        return wirelessDirectMac;
    }

    public final void setIpv6Dns(String value) {
        this.wirelessDirectMac = value;
    }
}
