package app.model;

/**
 * Reply of netusb/getLoginInfo: the URI the user logs in at.
 */
public class NetUsbLoginInfo extends ProgramBase {
    public String uri;
}
