package app.model;

import java.util.List;

/**
 * items may be null until assigned.
 */
public final class TagList {
    public String tag;
    public List items;

    // The names RoomInfo uses.

    public final String getKey() {
        return tag;
    }
}
