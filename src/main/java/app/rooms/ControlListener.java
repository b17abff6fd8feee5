/*
 * Callbacks for a controlled device: connect and disconnect, errors by int code, power on or off,
 * and a state update carrying a TrackEntry.
 */
package app.rooms;

import app.model.TrackEntry;

public interface ControlListener {

    void onConnect();

    void onDisconnect();

    void onError(int i);

    void onPowerChanged(boolean powered);

    void onStateUpdate(TrackEntry trackEntry);
}
