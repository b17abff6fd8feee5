package app.model;

public final class SimpleKey extends ProgramBase {
    public String primary = null;

    public String secondary = null;

    public boolean exact = false;

    public boolean partial = false;

    public boolean strict = false;

    public boolean loose = false;

    public String tag = null;

    /**
     * Equal when primary, secondary, the four match flags and tag render to the same string.
     * Inherited fields are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SimpleKey) {
            SimpleKey another = (SimpleKey) other;
            String a = primary + secondary
                    + exact + partial + strict + loose + tag;
            String b = another.primary
                    + another.secondary + another.exact + another.partial + another.strict + another.loose + another.tag;
            return a.equals(b);
        }
        return false;
    }
}
