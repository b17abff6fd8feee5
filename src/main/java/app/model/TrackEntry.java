/*
 * Reply describing one track: title, artist, a long duration and a position.
 */
package app.model;

public final class TrackEntry extends ProgramBase {
    public String title;
    public String artist;
    public long duration;

    public int position;
}
