/*
 * Station and model details in one record. getModelName returns tag and getVersion returns
 * latitude, while ChannelSettings.usesStabilityLink reads longitude.
 */
package app.model;

public final class StationInfo extends ProgramBase {
    public String name;
    public String url;
    public String description;

    public String tag = null;

    public String subtitle = null;

    public String genre = null;


    public String country = null;

    public float latitude = 0.0f;

    public float longitude = 0.0f;

    public float gain;

    public int kind = 0;

    public String title = null;


    public String artist = null;

    public String album = null;

    public int year = 0;


    public int track = 0;

    public int disc = 0;

    public int rating = 0;

    public int id = 0;

    // The names RoomInfo uses.

    public final String getModelName() {
        return tag;
    }

    public final float getVersion() {
        // The version is read from latitude, so a reply must put the version in latitude for this
        // getter to return it.
        return latitude;
    }
}
