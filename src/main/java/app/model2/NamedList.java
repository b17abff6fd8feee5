/*
 * Pairs a title with a list of items. Both references are stored as given, so items reflects later
 * changes made through the caller's list.
 */
package app.model2;

import com.google.android.gms.internal.measurement.j3_2;

import java.util.Collections;
import java.util.List;

public final class NamedList {

    public static final int ZERO;

    static {
        ZERO = 0;
        Collections.unmodifiableList((List) new j3_2(20).n);
    }

    public final String title;

    public final List items;

    public NamedList(String title, List items) {
        this.title = title;
        this.items = items;
    }
}
