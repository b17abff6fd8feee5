/*
 * Location or zone key read through several accessor names. getLocationId and getId both return
 * primary, and getLocationName and getName both return secondary. The four zone getters return
 * exact, partial, strict and loose, in that order.
 */
package app.model;

public final class SimpleKey extends ProgramBase {
    public String primary = null;

    public String secondary = null;

    public boolean exact = false;

    public boolean partial = false;

    public boolean strict = false;

    public boolean loose = false;

    public String tag = null;

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SimpleKey) {
            SimpleKey another = (SimpleKey) other;
            // Joins the seven fields into one string per side and compares the two strings. Null
            // strings render as the text null. The inherited responseCode, region and label are
            // left out, so keys differing only there are equal.
            String a = primary + secondary
                    + exact + partial + strict + loose + tag;
            String b = another.primary
                    + another.secondary + another.exact + another.partial + another.strict + another.loose + another.tag;
            return a.equals(b);
        }
        return false;
    }

    /** Location id (primary) and name (secondary), as the location reply's callers name them. */
    public final String getLocationId() {
        return primary;
    }

    public final String getLocationName() {
        return secondary;
    }

    // The names RoomInfo uses.

    public final String getRole() {
        return tag;
    }

    public final boolean getMainZoneEnabled() {
        return exact;
    }

    public final boolean getZone2Enabled() {
        return partial;
    }

    public final boolean getZone3Enabled() {
        return strict;
    }

    public final boolean getZone4Enabled() {
        return loose;
    }

    /** The location id (primary) and name (secondary), as MainActivity's location choice reads them. */
    public final String getId() {
        return primary;
    }

    public final String getName() {
        return secondary;
    }
}
