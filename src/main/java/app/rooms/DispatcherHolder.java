package app.rooms;

import app.volume.VolumeChangeListener;

public final class DispatcherHolder {
    
    /**
     * Fixed at construction; the listener is kept under the b8.a_2 type.
     */
    public final b8.a_2 dispatcher;

    public DispatcherHolder(VolumeChangeListener dispatcher) {
        this.dispatcher = dispatcher;
    }
}
