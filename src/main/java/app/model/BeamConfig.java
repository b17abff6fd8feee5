/*
 * Holds one SpeakerParams per channel plus the common part. The getters and setters below only
 * alias fields, so each pair reads and writes the same field as the public one does.
 */
package app.model;

/**
 * The speaker_settings part of the features: type and the channels that have settings.
 */
public class BeamConfig {
    public String type;
    public SpeakerParams common;
    public SpeakerParams frontL;
    public SpeakerParams frontR;
    public SpeakerParams center;
    public SpeakerParams surrL;
    public SpeakerParams surrR;
    public SpeakerParams heightL;
    public SpeakerParams heightR;
    public SpeakerParams swfr;

    // The names the demo (DemoRoomController) uses.

    public final SpeakerParams getSizeParams() {
        return common;
    }

    public final void setSizeParams(SpeakerParams params) {
        this.common = params;
    }

    public final SpeakerParams getFrontLevels() {
        return frontL;
    }

    public final void setFrontLevels(SpeakerParams params) {
        this.frontL = params;
    }

    public final SpeakerParams getCenterLevels() {
        return center;
    }

    public final void setCenterLevels(SpeakerParams params) {
        this.center = params;
    }

    /**
     * Only surrL has accessors here; frontR, surrR, heightL, heightR and swfr are reached through
     * their fields alone.
     */
    public final SpeakerParams getSurroundLevels() {
        return surrL;
    }

    public final void setSurroundLevels(SpeakerParams params) {
        this.surrL = params;
    }
}
