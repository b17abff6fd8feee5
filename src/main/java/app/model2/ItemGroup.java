/*
 * Holds a titled list of items together with its OptionSet and a DynamiteThread, all in final
 * fields. The constructor stores each reference as given, so changes made later through the
 * caller's list show up in items.
 */
package app.model2;

import java.util.Collections;
import java.util.List;

import common.MainBinding;

public final class ItemGroup {

    public static final int NONE = 0;

    static {
        Collections.unmodifiableList((List) new MainBinding(9).list);
    }

    public final List items;

    public final DynamiteThread logger;

    public final OptionSet options;

    public final String title;

    public ItemGroup(DynamiteThread logger, List items, OptionSet options, String title) {
        this.logger = logger;
        this.items = items;
        this.options = options;
        this.title = title;
    }
}
