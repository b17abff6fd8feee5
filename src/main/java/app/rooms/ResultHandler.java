package app.rooms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives every result a NetworkProc sends back and hands it to its owner on the main thread.
 * A message carries the request id in what (the command code, with 0x2000000 for a get whose
 * reply is parsed and 0x1000000 for a set whose reply only gives response_code), the zone in arg1,
 * the status in arg2 (0, an HTTP status, or a negative NetworkProc error) and the parsed reply in
 * obj; its data holds key_rootpath (the device's control URL) and key_leafvalue (the value sent).
 */
public final class ResultHandler extends Handler {
    /** Bit of the request id that marks a set command. */
    public static final int FLAG_SET = 0x1000000;
    /** Bit of the request id that marks a get command. */
    public static final int FLAG_GET = 0x2000000;

    /** An owner of a NetworkProc that handles its results. */
    public interface Receiver {
        void onResult(Message msg);
    }

    public final Receiver owner;

    public ResultHandler(Object owner) {
        this(Looper.getMainLooper(), owner);
    }

    public ResultHandler(Looper looper, Object owner) {
        super(looper);
        this.owner = (Receiver) owner;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.onResult(msg);
    }

    /** The command code of a request id, without the get and set bits. */
    public static int commandOf(Message msg) {
        return msg.what & ~(FLAG_SET | FLAG_GET);
    }

    public static boolean isSet(Message msg) {
        return (msg.what & FLAG_SET) != 0;
    }
}
