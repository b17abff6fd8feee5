package app.model;

/**
 * Reply of netusb/getServiceInfo with type activation_code: url, code and index.
 */
public class ServiceInfoActivationCode extends ProgramBase {
    public String url;
    public String code;
    public int index;

    /** The index, as the account screens read it. */
    public final int getPosition() {
        return index;
    }
}
