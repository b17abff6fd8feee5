package app.model;

/**
 * One node of the mesh tree.
 */
public class MacAddressInfo {
    public int hopNum;
    public String macAddress;
    public String apStatus;
    public int childNum;
    public String ipAddress;
}
