package app.model;

/**
 * One entry of netusb/getPlayErrorInfo.
 */
public class ErrorEntry {
    public String type;
    public String title;
    public String description;
}
