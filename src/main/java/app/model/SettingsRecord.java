package app.model;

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
     * Compares all declared fields as one string. The leading "" keeps id + kind from being summed
     * as ints before title is appended. Both sides must list the fields in the same order.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SettingsRecord) {
            SettingsRecord another = (SettingsRecord) other;
            String a = "" + id + kind + title + level
                    + artist + album + year + rating + duration + explicit + shuffled + genre + comment
                    + lyrics + source + path + width + height;

            String b = "" + another.id + another.kind + another.title + another.level + another.artist
                    + another.album + another.year + another.rating + another.duration + another.explicit
                    + another.shuffled + another.genre + another.comment + another.lyrics + another.source
                    + another.path + another.width + another.height;

            return a.equals(b);
        }
        return false;
    }
}
