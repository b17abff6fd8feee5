/*
 * Status record whose title field holds the connected receiver's name, which getBluetooth_name
 * returns unchanged. The other fields start false, zero or null.
 */
package app.model;

public final class ChannelInfo extends ProgramBase {

    public boolean enabled = false;

    public int level = 0;

    public boolean active = false;

    public String title = null;


    public String url = null;

    public String code = null;

    public Boolean flag = null;

    /** The connected receiver's name (bluetooth_device.name). */
    public final String getBluetooth_name() {
        return title;
    }
}
