package app.rooms;

/**
 * Plain holder whose fields stay null or 0 until assigned.
 */
public final class ServiceInfo2 {
    public String name;
    public String type;
    public String url;
    public String label;
    public String serviceId;
    public int version;
    public int channel;

    public final String getServiceId() {
        return this.serviceId;
    }

    /**
     * Matches the location the room was saved for (label, the location id); a null argument never
     * matches.
     */
    public final boolean matchesServiceId(String serviceId) {
        if (serviceId != null && serviceId.equals(this.label)) {
            return true;
        }
        return false;
    }

    public final String getName() {
        return this.name;
    }

    public final int getChannel() {
        return this.channel;
    }

    /** The saved room's device UDN (stored in url). */
    public final String getUdn() {
        return this.url;
    }

    /** The location the room was saved for (stored in label). */
    public final String getLocationID() {
        return this.label;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getVersion() {
        return this.version;
    }
}
