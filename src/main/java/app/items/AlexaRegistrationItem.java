package app.items;

import app.model.RoomInfo;

/**
 * One room in the voice-service registration list: the room and its registration state.
 */
public final class AlexaRegistrationItem {
    public RoomInfo device;
    public int state;
    public boolean enabled;
}
