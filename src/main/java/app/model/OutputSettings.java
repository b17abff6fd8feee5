package app.model;

/**
 * Reply of the speaker calibration status read.
 */
public class OutputSettings extends ProgramBase {
    public String ypaoStatus;
    public boolean ypaoSetting;
    public String ypaoSpeakerUnit;
    public boolean ypaoVolume;
    public int disableFlags;

    // The names the demo (DemoRoomController) uses.

    /** The speaker unit: "a", "b", "a+b" or "off". */
    public final String getOutput() {
        return ypaoSpeakerUnit;
    }

    public final void setOutput(String output) {
        this.ypaoSpeakerUnit = output;
    }

    // More names the demo uses.

    public final String getState() {
        return ypaoStatus;
    }

    public final void setState(String value) {
        this.ypaoStatus = value;
    }

    public final boolean getEnabled() {
        return ypaoSetting;
    }

    public final void setEnabled(boolean value) {
        this.ypaoSetting = value;
    }

    public final boolean getActive() {
        return ypaoVolume;
    }

    public final void setActive(boolean value) {
        this.ypaoVolume = value;
    }

    public final int getLevel() {
        return disableFlags;
    }

    public final void setLevel(int value) {
        this.disableFlags = value;
    }
}
