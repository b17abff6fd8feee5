package app.model;

/**
 * One streaming service of netusb/getStreamingServiceSettings: its input id (serviceId), whether
 * the service is used (enabled, use_service) and whether its use was confirmed (flag, confirmed).
 */
public class ServiceEntry {
    public String serviceId;
    public boolean enabled;
    public boolean flag;
}
