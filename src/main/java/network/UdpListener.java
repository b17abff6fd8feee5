package network;

/**
 * State of the UDP event receiver. The "Event Thread" (androidx.activity.b_2 kind 13) opens a
 * DatagramSocket on a free port into socket, hands the port to the listener (the rooms manager's
 * RoomVolumeController, which sends it to every device as X-AppPort) and receives the devices'
 * event datagrams until stopped is set. timeout is the socket's receive timeout in ms (0 blocks).
 */
public final class UdpListener {
    public final Object listener;
    public Object socket;
    public int timeout;
    public volatile boolean stopped;

    public UdpListener(Object listener) {
        this.listener = listener;
    }
}
