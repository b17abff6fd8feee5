/*
 * Holds the audio signal fields of a zone getSignalInfo reply; the demo accessors reuse them under
 * other names: level is bitrate, station is format and band is fs, and each setter writes the
 * field its getter reads.
 */
package app.model;

/**
 * Reply of zone getSignalInfo: the audio signal.
 */
public class SignalInfo extends ProgramBase {
    public int error;
    public String format;
    public String fs;
    public String bit;
    public int bitrate;

    // The names the demo (DemoRoomController) uses.

    public final int getLevel() {
        return bitrate;
    }

    public final void setLevel(int value) {
        this.bitrate = value;
    }

    public final String getStation() {
        return format;
    }

    public final void setStation(String value) {
        this.format = value;
    }

    public final String getBand() {
        return fs;
    }

    public final void setBand(String value) {
        this.fs = value;
    }
}
