package app.rooms;

import app.volume.VolumeChangeListener;

public final class DispatcherHolder {
    
    /**
     * Fixed at construction; told each time the user changes the room's volume.
     */
    public final VolumeChangeListener dispatcher;

    public DispatcherHolder(VolumeChangeListener dispatcher) {
        this.dispatcher = dispatcher;
    }
}
