package app.artwork;

/**
 * One location (a home network group of devices) offered in the location choice: its 32-digit id
 * and its name.
 */
public final class LocationInfo {
    public final String id;
    public final String name;

    public LocationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
