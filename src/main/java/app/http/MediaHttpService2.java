package app.http;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder interface of the local media service (descriptor
 * "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService").
 * MediaHttpBinder serves it in the service and MediaHttpServiceProxy calls it across processes;
 * the transaction code of each method is given beside it. sessionId is the key of the room's
 * session.
 */
public interface MediaHttpService2 extends IInterface {
    String DESCRIPTOR = "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService";

    /** 1 */
    void registerListener(CallbackListener listener) throws RemoteException;

    /** 2 */
    void unregisterListener(CallbackListener listener) throws RemoteException;

    /** 3: opens a session that plays on the renderer whose AVTransport control URL is absPath. */
    boolean openMedia(String absPath, String sessionId, String serverFilePath, PendingIntent intent, int iconResId, int requestCode, int modeFlag, int getFileCount, String receivedFile) throws RemoteException;

    /** 4: finishes the session (null: all). */
    boolean scanFolder(String sessionId) throws RemoteException;

    /** 5: loads a play queue starting at startIndex. */
    boolean updateFileList(String sessionId, int startIndex, List list) throws RemoteException;

    /** 6: play / resume. */
    boolean isFolder(String sessionId) throws RemoteException;

    /** 7: pause. */
    boolean pauseFile(String sessionId) throws RemoteException;

    /** 8: pause the session (null: all). */
    boolean deleteFile(String sessionId) throws RemoteException;

    /** 9: next item. */
    boolean removeFile(String sessionId) throws RemoteException;

    /** 10: previous item, or restart the current one after positionMs of play. */
    boolean seekTo(String sessionId, long positionMs) throws RemoteException;

    /** 11: seek to trackNumber seconds. */
    boolean checkAccess(int trackNumber, String sessionId) throws RemoteException;

    /** 12: shows or hides the playback notification. */
    void setShuffle(boolean visible) throws RemoteException;

    /** 13: the repeat mode (0 off, 1 one, 2 all; -1 none). */
    int getFileCount(String sessionId) throws RemoteException;

    /** 14: sets the repeat mode. */
    boolean selectItem(int mode, String sessionId) throws RemoteException;

    /** 15: the shuffle mode (0 off, 1 on; -1 none). */
    int getType(String sessionId) throws RemoteException;

    /** 16: sets the shuffle mode. */
    boolean setFlag(int mode, String sessionId) throws RemoteException;

    /** 17: whether the session is playing. */
    boolean isPlayable(String sessionId) throws RemoteException;

    /** 18: the media id of the current item. */
    String getUrl(String sessionId) throws RemoteException;

    /** 19: the playback status ("OK_PLAYING", "OK_STOPPED", "ERROR_DMR" ...). */
    String getMetadata(String sessionId) throws RemoteException;

    /** 20: the index of the current item. */
    int getIndex(String sessionId) throws RemoteException;

    /** 21: the play queue (media ids). */
    ArrayList<String> listFiles(String sessionId) throws RemoteException;

    /** 22: makes the session the current one. */
    void clearCache(String sessionId) throws RemoteException;

    /** MainActivity's name for 22: the selected room's session becomes the current one. */
    default void setPlaybackId(String sessionId) throws RemoteException {
        clearCache(sessionId);
    }

    /**
     * QueueFragment's name for 8: the room's session is paused before its input is switched to
     * the app's media server.
     */
    default boolean prepareDevice(String sessionId) throws RemoteException {
        return deleteFile(sessionId);
    }
}
