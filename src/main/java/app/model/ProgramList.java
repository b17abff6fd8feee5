/*
 * Named list with a selection starting at -1. getCount reports the current size of items, so it
 * changes as the list is edited.
 */
package app.model;

import java.util.ArrayList;

public final class ProgramList extends ProgramBase {
    public String name;

    public int kind;

    public int selected = -1;

    public int index;

    public final ArrayList items = new ArrayList();

    // The names RoomInfo uses.

    public final int getCount() {
        return items.size();
    }
}
