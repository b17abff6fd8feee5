/*
 * Wraps one HashMap that is null until set. getEntries and setEntries read and replace that same
 * field.
 */
package app.model;

import java.util.HashMap;

public final class MapHolder extends ProgramBase {
    public HashMap map;

    // The names RoomInfo uses.

    public final HashMap getEntries() {
        return map;
    }

    public final void setEntries(HashMap value) {
        this.map = value;
    }
}
