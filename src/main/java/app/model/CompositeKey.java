package app.model;

public final class CompositeKey {
    public int major;

    public int minor;

    public boolean flag;
    public String label;

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof CompositeKey) {
            CompositeKey another = (CompositeKey) other;
            // The leading "" makes + concatenate from the start; without it major + minor would be
            // added as ints.
            String a = "" + major + minor + flag + label;
            String b = "" + another.major + another.minor + another.flag + another.label;
            return a.equals(b);
        }
        return false;
    }

    /** The value (the demo's name for minor). */
    public final int getY() {
        return minor;
    }

    public final void setY(int value) {
        this.minor = value;
    }

    // The name DeviceCommander uses (the frequency).

    public final int getFreq() {
        return minor;
    }

    public final void setFreq(int value) {
        this.minor = value;
    }
}
