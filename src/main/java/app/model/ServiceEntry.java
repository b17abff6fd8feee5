package app.model;

/**
 * One streaming service of netusb/getStreamingServiceSettings: its input id (serviceId), whether
 * the service may be used (flag, use_service: the switch of the service-use screen) and whether
 * that choice was confirmed (enabled, confirmed).
 */
public class ServiceEntry {
    public String serviceId;
    public boolean enabled;
    public boolean flag;
}
