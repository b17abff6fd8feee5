package app.http;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The listener the local media service reports to (descriptor
 * "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.ICallbackListener").
 * CallbackListenerStub receives the calls, CallbackListenerProxy sends them across processes.
 */
public interface CallbackListener extends IInterface {
    String DESCRIPTOR = "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.ICallbackListener";

    int TRANSACTION_ON_STATUS = 1;
    int TRANSACTION_ON_NOW_PLAYING = 2;
    int TRANSACTION_ON_FINISHED = 3;
    int TRANSACTION_ON_REFRESH = 4;
    int TRANSACTION_ON_SERVICE_STOPPED = 5;

    /** The current session's playback status changed. */
    void onStatus(String status) throws RemoteException;

    /** The current session plays another item (its media id). */
    void onNowPlaying(String mediaId) throws RemoteException;

    /** The current session stopped after an error. */
    void onFinished() throws RemoteException;

    /** The whole state should be read again. */
    void onRefresh() throws RemoteException;

    /** The service is stopping. */
    void onServiceStopped() throws RemoteException;
}
