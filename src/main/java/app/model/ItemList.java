/*
 * Reply carrying one final list of untyped items, which is filled in place.
 */
package app.model;

import java.util.ArrayList;

public final class ItemList extends ProgramBase {
    public final ArrayList items = new ArrayList();
}
