/*
 * Forwards each MediaHttpService2 call across a binder. Each method packs its arguments into a
 * Parcel after the interface token, sends it under its own transaction code (1 to 22), and unpacks
 * the reply. begin, transact and the read helpers form one pipeline: begin opens the request;
 * transact sends it, rethrows any exception the service wrote into the reply and recycles the
 * request; a reader then takes one value from the reply and recycles it. The shared helpers cover
 * calls that send only a session id, or a session id and an int. The other methods write their own
 * arguments.
 */
package app.http;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls the local media service through its binder (remote) when it is not in this process. Each
 * call writes its arguments in the order MediaHttpBinder.onTransact reads them.
 */
public final class MediaHttpServiceProxy implements MediaHttpService2 {
    /**
     * The binder every call is sent through; it must be set before the first call, since each
     * method dereferences it.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        // The token comes first so the receiving side can check that the request is for this
        // interface before it reads any arguments.
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** Sends the call and returns the reply, with the remote exception (if any) rethrown. */
    private Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a blocking two-way call, so the reply is filled before it is read.
            remote.transact(code, data, reply, 0);
            // readException throws any exception the service wrote at the head of the reply and
            // otherwise moves past that header, so the return value is what the caller reads next.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled here because no caller will receive it on failure; on success
            // the caller owns the reply and must recycle it.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled whether or not the call succeeded, so callers never
            // recycle data themselves.
            data.recycle();
        }
        return reply;
    }

    private boolean readBoolean(Parcel reply) {
        try {
            // Booleans travel as ints, and any non-zero value reads as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    private int readInt(Parcel reply) {
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private String readString(Parcel reply) {
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    private boolean callWithString(int code, String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        return readBoolean(transact(code, data));
    }

    private boolean callWithStringInt(int code, String sessionId, int value) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        data.writeInt(value);
        return readBoolean(transact(code, data));
    }

    private int intWithString(int code, String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        return readInt(transact(code, data));
    }

    private String stringWithString(int code, String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        return readString(transact(code, data));
    }

    @Override
    public void registerListener(CallbackListener listener) throws RemoteException {
        Parcel data = begin();
        // A null listener is sent as a null binder rather than failing here.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        // The reply carries no value, but transact still checks it for a remote exception before
        // it is recycled.
        transact(1, data).recycle();
    }

    @Override
    public void unregisterListener(CallbackListener listener) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        transact(2, data).recycle();
    }

    @Override
    public boolean openMedia(String absPath, String sessionId, String serverFilePath, PendingIntent intent, int iconResId, int requestCode, int modeFlag, int getFileCount, String receivedFile) throws RemoteException {
        Parcel data = begin();
        data.writeString(absPath);
        data.writeString(sessionId);
        data.writeString(serverFilePath);
        // A leading 1 or 0 tells the reader whether a PendingIntent follows, so a null intent
        // takes just one int in the request.
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeInt(iconResId);
        data.writeInt(requestCode);
        data.writeInt(modeFlag);
        data.writeInt(getFileCount);
        data.writeString(receivedFile);
        return readBoolean(transact(3, data));
    }

    @Override
    public boolean scanFolder(String sessionId) throws RemoteException {
        return callWithString(4, sessionId);
    }

    @Override
    public boolean updateFileList(String sessionId, int startIndex, List list) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        data.writeInt(startIndex);
        // The list is written with its length first, so startIndex and the strings arrive in this
        // order.
        data.writeStringList(list);
        return readBoolean(transact(5, data));
    }

    @Override
    public boolean isFolder(String sessionId) throws RemoteException {
        return callWithString(6, sessionId);
    }

    @Override
    public boolean pauseFile(String sessionId) throws RemoteException {
        return callWithString(7, sessionId);
    }

    @Override
    public boolean deleteFile(String sessionId) throws RemoteException {
        return callWithString(8, sessionId);
    }

    @Override
    public boolean removeFile(String sessionId) throws RemoteException {
        return callWithString(9, sessionId);
    }

    @Override
    public boolean seekTo(String sessionId, long positionMs) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        data.writeLong(positionMs);
        return readBoolean(transact(10, data));
    }

    @Override
    public boolean checkAccess(int trackNumber, String sessionId) throws RemoteException {
        // The helper writes the session id before the int, so trackNumber goes second on the wire
        // even though it is the first parameter.
        return callWithStringInt(11, sessionId, trackNumber);
    }

    @Override
    public void setShuffle(boolean visible) throws RemoteException {
        Parcel data = begin();
        data.writeInt(visible ? 1 : 0);
        transact(12, data).recycle();
    }

    @Override
    public int getFileCount(String sessionId) throws RemoteException {
        return intWithString(13, sessionId);
    }

    @Override
    public boolean selectItem(int mode, String sessionId) throws RemoteException {
        return callWithStringInt(14, sessionId, mode);
    }

    @Override
    public int getType(String sessionId) throws RemoteException {
        return intWithString(15, sessionId);
    }

    @Override
    public boolean setFlag(int mode, String sessionId) throws RemoteException {
        return callWithStringInt(16, sessionId, mode);
    }

    @Override
    public boolean isPlayable(String sessionId) throws RemoteException {
        return callWithString(17, sessionId);
    }

    @Override
    public String getUrl(String sessionId) throws RemoteException {
        return stringWithString(18, sessionId);
    }

    @Override
    public String getMetadata(String sessionId) throws RemoteException {
        return stringWithString(19, sessionId);
    }

    @Override
    public int getIndex(String sessionId) throws RemoteException {
        return intWithString(20, sessionId);
    }

    @Override
    public ArrayList<String> listFiles(String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        Parcel reply = transact(21, data);
        try {
            // createStringArrayList reads the list in the form writeStringList produces, and the
            // finally block recycles the reply even if reading throws.
            return reply.createStringArrayList();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void clearCache(String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        transact(22, data).recycle();
    }
}
