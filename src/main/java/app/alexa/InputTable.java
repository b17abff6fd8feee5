package app.alexa;

import java.util.ArrayList;

/**
 * The input icons a user can pick for an input: their index numbers (1 to 45, the keys of
 * DeviceState's index-keyed input icons), in table order.
 */
public final class InputTable {
    public static final ArrayList inputIds = DeviceState.roomIndexList;

    private InputTable() {
    }

    /**
     * Position of the icon index id in the table, or -1 when the table has no such icon.
     */
    public static int indexOf(int id) {
        return inputIds.indexOf(id);
    }
}
