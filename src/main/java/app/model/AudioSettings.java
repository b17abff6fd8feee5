package app.model;

/**
 * Reply of netusb/getPlayInfo.
 */
public class AudioSettings extends ProgramBase {
    public String playback;
    public String repeat;
    public String shuffle;
    public int playTime;
    public int totalTime;
    public int totalTracks;
    public String input;
    public String playQueueType;
    public String artist;
    public String album;
    public String track;
    public String albumartUrl;
    public int albumartId;
    public String usbDeviceType;
    public String ipodMode;
    public int attribute;
    public boolean autoStopped;
    public int seekBackwardStep;
    public int seekForwardStep;

    // The names the now playing screen reads.
    public final String getAlbumArtUrl() {
        return albumartUrl;
    }

    public final int getAlbumArtId() {
        return albumartId;
    }

    public final int getSkipForwardSeconds() {
        return seekForwardStep;
    }

    public final int getSkipBackwardSeconds() {
        return seekBackwardStep;
    }

    /** The names the widget and the playback notification read (playback, track, input). */
    public final String getState() {
        return playback;
    }

    public final String getTitle() {
        return track;
    }

    /** The album art's tag for ImageLoader: the input it plays from, as the other screens pass. */
    public final String getAlbumArtTag() {
        return input;
    }

    public final boolean hasFlag(int mask) {
        return (mask & this.attribute) > 0;
    }

    /** The attribute has the flag (the name the widget's playback popup uses). */
    public final boolean isSupported(int mask) {
        return hasFlag(mask);
    }

    // The names the demo (DemoRoomController) uses.

    public final int getVolume() {
        return playTime;
    }

    public final void setVolume(int value) {
        this.playTime = value;
    }

    public final String getPlaybackState() {
        return playback;
    }

    public final void setPlaybackState(String value) {
        this.playback = value;
    }

    public final int getIndex() {
        return totalTime;
    }

    public final void setIndex(int value) {
        this.totalTime = value;
    }

    public final int getFlags() {
        return attribute;
    }

    public final void setFlags(int value) {
        this.attribute = value;
    }

    // The names RoomInfo uses.

    public final String getOwner() {
        return playQueueType;
    }

    /** Equal when every field of the reply is the same (the inherited fields are not compared). */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AudioSettings)) {
            return false;
        }
        AudioSettings other = (AudioSettings) object;
        return (playback + repeat + shuffle + playTime + "|" + totalTime + "|" + totalTracks + input + playQueueType + artist
                + album + track + albumartUrl + albumartId + usbDeviceType + ipodMode + attribute + autoStopped
                + seekBackwardStep + "|" + seekForwardStep).equals(other.playback + other.repeat + other.shuffle + other.playTime
                + "|" + other.totalTime + "|" + other.totalTracks + other.input + other.playQueueType + other.artist + other.album
                + other.track + other.albumartUrl + other.albumartId + other.usbDeviceType + other.ipodMode + other.attribute
                + other.autoStopped + other.seekBackwardStep + "|" + other.seekForwardStep);
    }

    @Override
    public int hashCode() {
        return (playback + track + playTime).hashCode();
    }
}
