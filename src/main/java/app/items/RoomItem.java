package app.items;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.RoomInfo;
import app.rooms.Checks;

/**
 * One row of a room list: a saved room (its name, model name, device UDN, zone, location and
 * icon, as stored in the room list) and, once found on the network, the live room.
 */
public final class RoomItem implements Checks.WidgetItem {
    public String name;
    /** Model name of the device. */
    public String type;
    public String udn;
    /** Zone index of the room on its device. */
    public int version;
    public String locationID;
    /** Icon (picture) of the room. */
    public int channel;
    /** The live room, or null while it is not found. */
    public RoomInfo room;
    /** Whether the row is checked (in the lists that pick rooms). */
    public boolean selected;

    public RoomItem(String name, String type, String udn, int version, String locationID, int channel) {
        this.name = name;
        this.type = type;
        this.udn = udn;
        this.version = version;
        this.locationID = locationID;
        this.channel = channel;
    }

    /** A row for a live room. */
    public RoomItem(RoomInfo room) {
        this.room = room;
        if (room != null) {
            this.name = room.getRoomLabel(false);
            this.version = room.zoneIndex;
            if (room.device != null) {
                this.udn = room.device.getUdn();
                this.type = room.device.getDisplayModelName();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // The names the screens read these values under

    /** The room's key: its device UDN followed by its zone index, for example "uuid:a0". */
    public String getKey() {
        return udn + version;
    }

    public String getRoomKey() {
        return getKey();
    }

    public String getId() {
        return getKey();
    }

    /** Start of the keys of the room's images: the key, to which an input id is appended. */
    public String getIconBase() {
        return getKey();
    }

    public String getIconPath() {
        return getKey();
    }

    public String getImageKey() {
        return getKey();
    }

    public String getImageBase() {
        return getKey();
    }

    /** The room's icon (its picture number). */
    public int getDefaultIcon() {
        return channel;
    }

    public int getImageId() {
        return channel;
    }

    public int getDefaultImage() {
        return channel;
    }

    public String getLabel() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getWarning() {
        return name;
    }

    public String getGroupName() {
        return udn;
    }

    public int getIndex() {
        return version;
    }

    public int getZoneIndex() {
        return version;
    }

    public String getLocationId() {
        return locationID;
    }

    /** UDN of the live room's device, or null while the room is not found. */
    public String getGroupId() {
        return room == null || room.device == null ? null : room.device.getUdn();
    }

    public RoomInfo getDevice() {
        return room;
    }

    public void setDevice(RoomInfo value) {
        room = value;
    }

    public RoomInfo getClient() {
        return room;
    }

    public void setClient(RoomInfo value) {
        room = value;
    }

    public RoomInfo getRoomInfo() {
        return room;
    }

    /** The room's entry of the saved widget list (see Checks.saveWidgetList and WidgetService). */
    @Override
    public JSONObject toWidgetJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("roomname", name);
        obj.put("model_name", type);
        obj.put("udn", udn);
        obj.put("zone", version);
        obj.put("location", locationID);
        obj.put("tag", channel);
        return obj;
    }
}
