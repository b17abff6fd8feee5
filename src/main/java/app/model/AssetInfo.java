package app.model;

/**
 * Reply of the cloud asset registration: status and the assigned id.
 */
public class AssetInfo extends ProgramBase {
    public String status;
    public String mcdId;
}
