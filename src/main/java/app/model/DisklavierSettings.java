package app.model;

/**
 * Reply of the player-piano settings read (system/get...Settings).
 */
public class DisklavierSettings extends ProgramBase {
    public boolean enable;
    public String mode;
    public String input;
    public String pairMacAddress;
    public String disklavierIpAddress;

    // The names RoomInfo uses.

    public final boolean getEnabled() {
        return enable;
    }

    public final String getTarget() {
        return disklavierIpAddress;
    }

    /** The input the piano plays through, as the link step (androidx.activity.b_2 case 16) reads it. */
    public final String getSyncId() {
        return input;
    }
}
