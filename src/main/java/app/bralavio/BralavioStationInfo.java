/*
 * Serializable record of one station's descriptive fields, such as identifiers, location, format
 * and media metadata; all of them are strings except the integer bitrate.
 */
package app.bralavio;

import java.io.Serializable;

public final class BralavioStationInfo implements Serializable {

    public String id;
    public String url;
    public String genre;
    public String location;
    /**
     * A plain int, so it reads 0 rather than null when unset.
     */
    public int bitrate;
    public String country;
    public String region;
    public String city;
    public String language;
    public String format;
    public String codec;
    public String title;
    public String logo;
    public String website;
    public String frequency;
    public String description;
    public String network;
    public String mediaType;
    public String artist;
    public String album;
    public String track;
    public String duration;
    public String category;
    public String rating;
    public String updated;
    public String source;

    /**
     * Sets each listed field to null and bitrate to 0, the same values Java already gives by
     * default; title is not assigned here and also starts null.
     */
    public BralavioStationInfo() {
        id = null;
        url = null;
        genre = null;
        location = null;
        bitrate = 0;
        country = null;
        region = null;
        city = null;
        language = null;
        format = null;
        codec = null;
        logo = null;
        website = null;
        frequency = null;
        description = null;
        network = null;
        mediaType = null;
        artist = null;
        album = null;
        track = null;
        duration = null;
        category = null;
        rating = null;
        updated = null;
        source = null;
    }
}
