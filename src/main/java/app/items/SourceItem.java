package app.items;

import app.model.RoomInfo;

/**
 * One input in a source grid or list: its icon, its label and its input key (param) on a room.
 * The key is also read as sourceId and inputId, and the room as device and client.
 */
public final class SourceItem {
    public final int iconRes;
    public final String label;
    public final String param;
    public final RoomInfo roomInfo;
    public boolean selected;
    public boolean isDimmed;

    public SourceItem(int iconRes, String label, String param, RoomInfo roomInfo) {
        this.iconRes = iconRes;
        this.label = label;
        this.param = param;
        this.roomInfo = roomInfo;
    }

    public String getSourceId() {
        return param;
    }

    public String getInputId() {
        return param;
    }

    public RoomInfo getDevice() {
        return roomInfo;
    }

    public RoomInfo getClient() {
        return roomInfo;
    }

    public RoomInfo getRoom() {
        return roomInfo;
    }
}
