package app.model;

/**
 * Reply of system/getFuncStatus.
 */
public class SpeakerAbState extends ProgramBase {
    public boolean autoPowerStandby;
    public boolean irSensor;
    public boolean speakerA;
    public boolean speakerB;
    public boolean headphone;
    public int dimmer;
    public boolean zoneBVolumeSync;
    public boolean autoPlay;
    public int turnTableRotationTime;
    public boolean partyMode;
    public int videoPreset;

    // The names the demo (DemoRoomController) uses for the two speaker sets.

    public final boolean getAOn() {
        return speakerA;
    }

    public final void setAOn(boolean on) {
        this.speakerA = on;
    }

    public final boolean getBOn() {
        return speakerB;
    }

    public final void setBOn(boolean on) {
        this.speakerB = on;
    }

    /**
     * Both speaker sets A and B are on; the receiver offers no sound field programs then, so the
     * sound field editor closes.
     */
    public final boolean isAbEnabled() {
        return speakerA && speakerB;
    }

    // More names the demo uses.

    public final boolean getEnabled() {
        return autoPowerStandby;
    }

    public final void setEnabled(boolean value) {
        this.autoPowerStandby = value;
    }

    public final int getLevel() {
        return dimmer;
    }

    public final void setLevel(int value) {
        this.dimmer = value;
    }

    /** Equal when every field of the reply is the same (the inherited fields are not compared). */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SpeakerAbState)) {
            return false;
        }
        SpeakerAbState other = (SpeakerAbState) object;
        return autoPowerStandby == other.autoPowerStandby && irSensor == other.irSensor && speakerA == other.speakerA
                && speakerB == other.speakerB && headphone == other.headphone && dimmer == other.dimmer
                && zoneBVolumeSync == other.zoneBVolumeSync && autoPlay == other.autoPlay
                && turnTableRotationTime == other.turnTableRotationTime && partyMode == other.partyMode
                && videoPreset == other.videoPreset;
    }

    @Override
    public int hashCode() {
        return dimmer + 31 * videoPreset;
    }
}
