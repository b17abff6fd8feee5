package app.model;

/**
 * The country the cloud service sees the phone in.
 */
public class RegionInfo extends ProgramBase {
    public String country;
}
