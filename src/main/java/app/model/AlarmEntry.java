package app.model;

/**
 * One alarm setting (clock/getSettings, oneday, a weekday or a multi_alarm entry).
 */
public class AlarmEntry {
    public boolean enable;
    public String time;
    public boolean beep;
    public String playbackType;
    public String resumeInput;
    public String presetType;
    public int presetNum;
    public String netusbInput;
    public String netusbText;
    public String tunerBand;
    public int tunerNumber;
    public Boolean snooze;
    public int dayOfWeek;
    public int volume;
    /** The fade-in time the demo alarms carry. */
    public int fadeTime;

    // The names the demo (DemoRoomController) uses.

    public final boolean getEnabled() {
        return enable;
    }

    public final void setEnabled(boolean value) {
        this.enable = value;
    }

    public final boolean getActive() {
        return beep;
    }

    public final void setActive(boolean value) {
        this.beep = value;
    }

    public final String getMode() {
        return playbackType;
    }

    public final void setMode(String value) {
        this.playbackType = value;
    }

    public final String getSource() {
        return resumeInput;
    }

    public final void setSource(String value) {
        this.resumeInput = value;
    }
}
