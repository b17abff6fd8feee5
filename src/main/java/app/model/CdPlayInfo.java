package app.model;

/**
 * Reply of cd/getPlayInfo.
 */
public class CdPlayInfo extends ProgramBase {
    public String deviceStatus;
    public String playback;
    public String repeat;
    public String shuffle;
    public int playTime;
    public int totalTime;
    public int discTime;
    public int trackNumber;
    public int totalTracks;
    public String artist;
    public String album;
    public String track;
    public String toc;

    /** The play state (playback) under the name the widget reads. */
    public final String getProgramService() {
        return playback;
    }

    // The name DeviceCommander uses.

    public final int getTrack() {
        return trackNumber;
    }

    public final void setTrack(int value) {
        this.trackNumber = value;
    }

    /** Equal when every field of the reply is the same (the inherited fields are not compared). */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CdPlayInfo)) {
            return false;
        }
        CdPlayInfo other = (CdPlayInfo) object;
        return (deviceStatus + playback + repeat + shuffle + playTime + "|" + totalTime + "|" + discTime + "|" + trackNumber
                + "|" + totalTracks + artist + album + track + toc).equals(other.deviceStatus + other.playback + other.repeat
                + other.shuffle + other.playTime + "|" + other.totalTime + "|" + other.discTime + "|" + other.trackNumber
                + "|" + other.totalTracks + other.artist + other.album + other.track + other.toc);
    }

    @Override
    public int hashCode() {
        return (playback + trackNumber + playTime).hashCode();
    }
}
