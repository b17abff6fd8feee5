package app.model;

/**
 * The settings of one speaker in a surround setup (dist/getMcSpeakerSettings): attribute flags, level, distance and phase.
 */
public class ZoneSlot {
    public final int attribute;
    public int level;
    public int distance;
    public String phase;

    public ZoneSlot(int attribute, int level, int distance, String phase) {
        this.attribute = attribute;
        this.level = level;
        this.distance = distance;
        this.phase = phase;
    }

    public final boolean supports(int flag) {
        return (flag & this.attribute) > 0;
    }
}
