package app.model;

/**
 * The zone state a room may be given through RoomInfo.setZoneState; nothing reads its content yet.
 */
public final class ZoneState {
}
