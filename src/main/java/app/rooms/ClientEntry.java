package app.rooms;

import app.model.RoomInfo;

/**
 * One room of a routine: the live room (null while it is not found), its device UDN, its zone and
 * the volume the routine sets.
 */
public final class ClientEntry {
    public RoomInfo room;
    public final String uuid;
    public final int zone;
    public final int volume;

    public ClientEntry(RoomInfo room, String uuid, int zone, int volume) {
        this.room = room;
        this.uuid = uuid;
        this.zone = zone;
        this.volume = volume;
    }

    /** The live room, as room. */
    public final RoomInfo getClient() {
        return room;
    }
}
