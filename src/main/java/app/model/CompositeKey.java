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
            // Each field is compared on its own; label may be null.
            return major == another.major && minor == another.minor && flag == another.flag
                    && java.util.Objects.equals(label, another.label);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(major, minor, flag, label);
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
