/*
 * Groups a name list, a name map and lists of ids, groups and extras. getSourceIds returns extras
 * and getInputList returns groups as the live lists, not copies, so callers see and change the
 * stored contents.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryStore extends ProgramBase {
    public final ArrayList names = new ArrayList();
    public final HashMap byName = new HashMap();
    public final ArrayList ids = new ArrayList();
    public final ArrayList groups = new ArrayList();
    public final ArrayList extras = new ArrayList();

    /** alarm_preset_list (netusb, tuner_common / am, fm, dab, cd ...). */
    public final ArrayList getSourceIds() {
        return extras;
    }

    /** alarm_input_list. */
    public final ArrayList getInputList() {
        return groups;
    }
}
