/*
 * Plain holder of the speaker settings reply: the common values sit in fields, and each channel is
 * a BeamLevel that stays null unless something sets it. The accessors below are aliases only, some
 * under two names. getLeftLevel and getFrontLeft both read frontL, and getRightLevel and
 * getFrontRight both read frontR, so a write through either name is seen by the other.
 */
package app.model;

/**
 * Reply of system/getSpeakerSettings: the common part and one BeamLevel per channel the device reports.
 */
public class BeamParams extends ProgramBase {
    public int attribute;
    public int targetAngle;
    public BeamValues yspPosition;
    public boolean subwooferEnabled;
    public int subwooferCrossover;
    public boolean equalizer;
    public String frontSpeakerSize;
    public BeamLevel frontL;
    public BeamLevel frontR;
    public BeamLevel center;
    public BeamLevel surroundL;
    public BeamLevel surroundR;
    public BeamLevel frontPresenceL;
    public BeamLevel frontPresenceR;
    public BeamLevel heightL;
    public BeamLevel heightR;
    public BeamLevel swfr;
    public BeamLevel swfr1;
    public BeamLevel swfr2;

    /**
     * True when mask and attribute share a set bit. For example, mask 4 with attribute 6 gives 4,
     * so true; with attribute 3 it gives 0, so false.
     */
    public final boolean hasFlag(int mask) {
        return (mask & this.attribute) > 0;
    }

    // The names the demo (DemoRoomController) uses.

    public final int getFlags() {
        return attribute;
    }

    public final void setFlags(int value) {
        this.attribute = value;
    }

    /**
     * Mapping of the generic names: Enabled is subwooferEnabled, Limit is subwooferCrossover,
     * Active is equalizer and Mode is frontSpeakerSize.
     */
    public final boolean getEnabled() {
        return subwooferEnabled;
    }

    public final void setEnabled(boolean value) {
        this.subwooferEnabled = value;
    }

    public final int getLimit() {
        return subwooferCrossover;
    }

    public final void setLimit(int value) {
        this.subwooferCrossover = value;
    }

    public final boolean getActive() {
        return equalizer;
    }

    public final void setActive(boolean value) {
        this.equalizer = value;
    }

    public final String getMode() {
        return frontSpeakerSize;
    }

    public final void setMode(String value) {
        this.frontSpeakerSize = value;
    }

    public final BeamLevel getLeftLevel() {
        return frontL;
    }

    public final void setLeftLevel(BeamLevel value) {
        this.frontL = value;
    }

    public final BeamLevel getRightLevel() {
        return frontR;
    }

    public final void setRightLevel(BeamLevel value) {
        this.frontR = value;
    }

    public final BeamLevel getCenterLevel() {
        return center;
    }

    public final void setCenterLevel(BeamLevel value) {
        this.center = value;
    }

    // The names DeviceCommander uses.

    public final BeamLevel getSubwoofer() {
        return swfr;
    }

    public final void setSubwoofer(BeamLevel value) {
        this.swfr = value;
    }

    public final BeamLevel getSubwoofer1() {
        return swfr1;
    }

    public final void setSubwoofer1(BeamLevel value) {
        this.swfr1 = value;
    }

    public final BeamLevel getSubwoofer2() {
        return swfr2;
    }

    public final void setSubwoofer2(BeamLevel value) {
        this.swfr2 = value;
    }

    /**
     * Same field as getLeftLevel, so both names return the same BeamLevel.
     */
    public final BeamLevel getFrontLeft() {
        return frontL;
    }

    public final void setFrontLeft(BeamLevel value) {
        this.frontL = value;
    }

    public final BeamLevel getFrontRight() {
        return frontR;
    }

    public final void setFrontRight(BeamLevel value) {
        this.frontR = value;
    }

    /**
     * The presence channels have only these names; surroundL/R, heightL/R, targetAngle and
     * yspPosition have no accessors.
     */
    public final BeamLevel getFrontPresenceLeft() {
        return frontPresenceL;
    }

    public final void setFrontPresenceLeft(BeamLevel value) {
        this.frontPresenceL = value;
    }

    public final BeamLevel getFrontPresenceRight() {
        return frontPresenceR;
    }

    public final void setFrontPresenceRight(BeamLevel value) {
        this.frontPresenceR = value;
    }
}
