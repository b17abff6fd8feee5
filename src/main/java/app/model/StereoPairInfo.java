/*
 * Plain status fields of a stereo pair reply: status, alive flag, addresses.
 */
package app.model;

/**
 * Reply of system/getStereoPairInfo.
 */
public class StereoPairInfo extends ProgramBase {
    public String status;
    public boolean alive;
    public String ipAddress;
    public String macAddress;
}
