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

    // The names the alarm settings dialog (AlarmSettingsDialog) uses.

    /** The resume input (resume.input). */
    public final String getPlaybackInput() {
        return resumeInput;
    }

    public final void setPlaybackInput(String value) {
        this.resumeInput = value;
    }

    /** The preset number (preset.num). */
    public final int getPresetNumber() {
        return presetNum;
    }

    public final void setPresetNumber(int value) {
        this.presetNum = value;
    }

    /** The netusb preset's text (preset.netusb_info.text). */
    public final String getNetusbLabel() {
        return netusbText;
    }

    /** The tuner preset's band (preset.tuner_info.band). */
    public final String getBand() {
        return tunerBand;
    }

    /** The tuner preset's number (preset.tuner_info.number), the frequency of the band. */
    public final int getFrequency() {
        return tunerNumber;
    }

    /** True when the day bit (FeatureFlags.SUN ... SAT) is set in this alarm's day_of_week. */
    public final boolean hasDay(int day) {
        return isDaySet(dayOfWeek, day);
    }

    /** True when the day bit (FeatureFlags.SUN ... SAT) is set in the day_of_week bit set. */
    public static boolean isDaySet(int dayOfWeek, int day) {
        return (dayOfWeek & day) != 0;
    }
}
