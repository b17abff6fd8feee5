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
}
