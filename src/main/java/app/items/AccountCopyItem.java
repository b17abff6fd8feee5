package app.items;

import app.model.RoomInfo;

/**
 * One room in the account copy list: the room and its copy state (0 waiting, 1 copying, others
 * done or failed, as the dialog sets them).
 */
public final class AccountCopyItem {
    public RoomInfo room;
    public int state;
    public boolean checked;

    public RoomInfo getDevice() {
        return room;
    }
}
