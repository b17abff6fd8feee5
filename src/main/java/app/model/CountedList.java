/*
 * Reply holding a list of items and a count that is set separately, not derived from the list.
 */
package app.model;

import java.util.ArrayList;

public final class CountedList extends ProgramBase {
    public final ArrayList items = new ArrayList();

    public int count;
}
