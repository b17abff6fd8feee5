package app.model;

/**
 * The settings of one speaker channel: a attribute, b level, c horizontal angle, d vertical angle, e test tone, f distance.
 */
public class BeamLevel {
    public final Object owner;
    public int a;
    public int b;
    public int c;
    public int d;
    public boolean e;
    public int f;

    public BeamLevel(Object owner, int attribute, int level, boolean testTone, int hAngle, int vAngle) {
        this.owner = owner;
        this.a = attribute;
        this.b = level;
        this.e = testTone;
        this.c = hAngle;
        this.d = vAngle;
    }

    public final boolean hasFlag(int mask) {
        return (mask & this.a) > 0;
    }

    // The names the demo (DemoRoomController) uses.

    public final int getLevel() {
        return b;
    }

    public final void setLevel(int value) {
        this.b = value;
    }
}
