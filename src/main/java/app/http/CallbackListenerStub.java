/*
 * Receiving side of CallbackListener: onTransact maps each transaction code to its method, reads
 * the arguments in the order the proxy writes them, and writes a no-exception header so the
 * caller's readException returns normally.
 */
package app.http;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of CallbackListener: decodes the transactions and calls the methods. A subclass
 * attaches itself with attachInterface(this, CallbackListener.DESCRIPTOR).
 */
public abstract class CallbackListenerStub extends Binder implements CallbackListener {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * An empty default, so a subclass need not handle the service stopping.
     */
    @Override
    public void onServiceStopped() throws RemoteException {
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The interface query carries no token to check and only answers with the descriptor.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case TRANSACTION_ON_STATUS:
                // The call is refused if the parcel's leading token isn't this descriptor, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                onStatus(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_ON_NOW_PLAYING:
                data.enforceInterface(DESCRIPTOR);
                onNowPlaying(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_ON_FINISHED:
                data.enforceInterface(DESCRIPTOR);
                onFinished();
                reply.writeNoException();
                return true;
            case TRANSACTION_ON_REFRESH:
                data.enforceInterface(DESCRIPTOR);
                onRefresh();
                reply.writeNoException();
                return true;
            case TRANSACTION_ON_SERVICE_STOPPED:
                data.enforceInterface(DESCRIPTOR);
                onServiceStopped();
                reply.writeNoException();
                return true;
            default:
                // Codes other than 1 to 5 and the interface query are left to Binder's own
                // handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
