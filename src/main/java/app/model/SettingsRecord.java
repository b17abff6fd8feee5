/*
 * Plain record of track and layout settings that is compared by value; SearchRequest.equals relies
 * on this comparison for its settings part.
 */
package app.model;

import java.util.Objects;

public final class SettingsRecord {
    public int id;

    public int kind;

    public String title;

    public int level;

    public String artist;

    public String album;

    public String genre;

    public String comment;

    public String lyrics;

    public int year;
    public int rating;

    public int duration;

    public boolean explicit;

    public boolean shuffled;


    public String source;

    public String path;

    public int width;

    public int height;

    /**
     * Compares all declared fields one by one.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SettingsRecord) {
            SettingsRecord another = (SettingsRecord) other;
            // Numbers and booleans use ==, and strings use Objects.equals, so two null strings
            // match and a null never matches a non-null string. The order of the checks does not
            // change the result; it only decides how soon a mismatch returns false.
            return id == another.id && kind == another.kind && Objects.equals(title, another.title)
                    && level == another.level && Objects.equals(artist, another.artist)
                    && Objects.equals(album, another.album) && year == another.year && rating == another.rating
                    && duration == another.duration && explicit == another.explicit && shuffled == another.shuffled
                    && Objects.equals(genre, another.genre) && Objects.equals(comment, another.comment)
                    && Objects.equals(lyrics, another.lyrics) && Objects.equals(source, another.source)
                    && Objects.equals(path, another.path) && width == another.width && height == another.height;
        }
        return false;
    }
}
