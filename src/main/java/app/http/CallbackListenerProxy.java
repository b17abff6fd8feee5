/*
 * Client side of CallbackListener: every callback goes through call, which packs the descriptor
 * and an optional string into a parcel and sends it over the remote binder, waiting for the reply.
 */
package app.http;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of CallbackListener for a listener in another process: each call is one
 * transaction on remote.
 */
public final class CallbackListenerProxy implements CallbackListener {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * hasValue chooses between the two shapes: the status and media-id calls write one string
     * after the token, and the three no-argument calls write nothing, matching what the stub
     * reads.
     */
    private void call(int code, String value, boolean hasValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (hasValue) {
                data.writeString(value);
            }
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the receiving side wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onStatus(String status) throws RemoteException {
        call(TRANSACTION_ON_STATUS, status, true);
    }

    @Override
    public void onNowPlaying(String mediaId) throws RemoteException {
        call(TRANSACTION_ON_NOW_PLAYING, mediaId, true);
    }

    @Override
    public void onFinished() throws RemoteException {
        call(TRANSACTION_ON_FINISHED, null, false);
    }

    @Override
    public void onRefresh() throws RemoteException {
        call(TRANSACTION_ON_REFRESH, null, false);
    }

    @Override
    public void onServiceStopped() throws RemoteException {
        call(TRANSACTION_ON_SERVICE_STOPPED, null, false);
    }
}
