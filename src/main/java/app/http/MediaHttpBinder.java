/*
 * Receives inter-process calls for a local media service and turns each transaction code into a
 * playback action on one session. Sessions are looked up through the service's session controller
 * (currentTrack). A PlaybackController either has no renderer, in which case its own playlist is
 * edited directly, or holds a DlnaRendererController whose playQueue and command queue take the
 * request. openMedia attaches a renderer and takes the Wi-Fi lock, the wake lock and the action
 * receiver, which the session-finishing call (code 4) gives back once no session is active. Every
 * handled code writes writeNoException before its int, string or list reply.
 */
package app.http;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.reporting.LocationPrefs;
import app.session.SessionController;

import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import app.res.ContextColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder stub that serves the calls itself; attachInterface in the constructor lets callers in the
 * same process get this object from queryLocalInterface instead of a proxy.
 */
public final class MediaHttpBinder extends Binder implements MediaHttpService2 {
    /** Read by DmcController before it resolves the binder (no meaning of its own). */
    public static final int defaultMode = 0;

    /**
     * Shared service whose sessions, locks, notification fields and callback list every method
     * below reads and writes.
     */
    public final MediaHttpService service;

    public MediaHttpBinder(MediaHttpService service) {
        this.service = service;
        // Registers this object under the interface descriptor; the same descriptor is enforced
        // and reported in onTransact, so the three must stay equal.
        attachInterface(this, "com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes 1 through 16777215 must start with the caller's interface token; enforceInterface
        // throws SecurityException when it does not match, before any argument is read.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService");
        }
        // The descriptor query only returns the descriptor string and never reaches the switch.
        if (i == 1598968902) {
            parcel2.writeString("com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService");
            return true;
        }
        switch (i) {
            case 1: {
                // A null binder gives a null listener, which is passed on as is; a binder from
                // this process resolves to the CallbackListener itself, and any other is wrapped
                // in a new proxy holding the binder.
                IBinder binder = parcel.readStrongBinder();
                CallbackListener listener = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.ICallbackListener");
                    if (localInterface instanceof CallbackListener) {
                        listener = (CallbackListener) localInterface;
                    } else {
                        CallbackListenerProxy proxy = new CallbackListenerProxy();
                        proxy.remote = binder;
                        listener = proxy;
                    }
                }
                registerListener(listener);
                parcel2.writeNoException();
                return true;
            }
            case 2: {
                // Resolved exactly as in code 1 before unregisterListener gets it.
                IBinder binder = parcel.readStrongBinder();
                CallbackListener listener = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.ICallbackListener");
                    if (localInterface instanceof CallbackListener) {
                        listener = (CallbackListener) localInterface;
                    } else {
                        CallbackListenerProxy proxy = new CallbackListenerProxy();
                        proxy.remote = binder;
                        listener = proxy;
                    }
                }
                unregisterListener(listener);
                parcel2.writeNoException();
                return true;
            }
            case 3:
                // Arguments are read in the order the caller wrote them: three strings, a presence
                // int followed by a PendingIntent only when that int is nonzero, four ints, then a
                // final string; any change in order breaks every existing caller.
                boolean zOpenMedia = openMedia(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? (PendingIntent) PendingIntent.CREATOR.createFromParcel(parcel) : null, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zOpenMedia ? 1 : 0);
                return true;
            case 4:
                boolean zScanFolder = scanFolder(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zScanFolder ? 1 : 0);
                return true;
            case 5:
                boolean zUpdateFileList = updateFileList(parcel.readString(), parcel.readInt(), parcel.createStringArrayList());
                parcel2.writeNoException();
                parcel2.writeInt(zUpdateFileList ? 1 : 0);
                return true;
            case 6:
                boolean zIsFolder = isFolder(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zIsFolder ? 1 : 0);
                return true;
            case 7:
                boolean zPauseFile = pauseFile(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zPauseFile ? 1 : 0);
                return true;
            case 8:
                boolean zDeleteFile = deleteFile(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zDeleteFile ? 1 : 0);
                return true;
            case 9:
                boolean zRemoveFile = removeFile(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zRemoveFile ? 1 : 0);
                return true;
            case 10:
                boolean zSeekTo = seekTo(parcel.readString(), parcel.readLong());
                parcel2.writeNoException();
                parcel2.writeInt(zSeekTo ? 1 : 0);
                return true;
            case 11: {
                // The session id is read before the int although it is the method's second
                // parameter, because that is its position in the parcel; codes 14 and 16 follow
                // the same order.
                String sessionId = parcel.readString();
                boolean zCheckAccess = checkAccess(parcel.readInt(), sessionId);
                parcel2.writeNoException();
                parcel2.writeInt(zCheckAccess ? 1 : 0);
                return true;
            }
            case 12:
                // Any nonzero int counts as true.
                setShuffle(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            case 13:
                int fileCount = getFileCount(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(fileCount);
                return true;
            case 14: {
                String sessionId = parcel.readString();
                boolean zSelectItem = selectItem(parcel.readInt(), sessionId);
                parcel2.writeNoException();
                parcel2.writeInt(zSelectItem ? 1 : 0);
                return true;
            }
            case 15:
                int type = getType(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(type);
                return true;
            case 16: {
                String sessionId = parcel.readString();
                boolean zSetFlag = setFlag(parcel.readInt(), sessionId);
                parcel2.writeNoException();
                parcel2.writeInt(zSetFlag ? 1 : 0);
                return true;
            }
            case 17:
                boolean zIsPlayable = isPlayable(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(zIsPlayable ? 1 : 0);
                return true;
            case 18:
                String url = getUrl(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeString(url);
                return true;
            case 19:
                String metadata = getMetadata(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeString(metadata);
                return true;
            case 20:
                int index = getIndex(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(index);
                return true;
            case 21:
                ArrayList<String> arrayListListFiles = listFiles(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeStringList(arrayListListFiles);
                return true;
            case 22:
                clearCache(parcel.readString());
                parcel2.writeNoException();
                return true;
            default:
                // Codes not listed go to Binder's own handling.
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }

    /**
     * Attaches a new renderer to the session for serverFilePath, reusing that session's controller
     * or creating one. Returns false and changes nothing while the port is 0 or while that session
     * is already active; otherwise it stores the notification id, content intent, status and error
     * code on the service, takes both locks, registers the action receiver and returns true.
     */
    @Override
    public boolean openMedia(String absPath, String sessionId, String serverFilePath, PendingIntent intent, int iconResId, int requestCode, int modeFlag, int getFileCount, String receivedFile) {
        // The media server has not picked its port yet (it is not listening).
        if (this.service.port == 0) {
            String text = MediaHttpService.defaultText;
            return false;
        } else if (this.service.currentTrack.hasActiveSession(serverFilePath)) {
            String text = MediaHttpService.defaultText;
            return false;
        } else {
            // Set before the receiver is registered; the teardown in the session-finishing method
            // unregisters the receiver only while this flag is true.
            this.service.isActive = true;
            SessionController sessions = this.service.currentTrack;
            MediaHttpService serviceContext = this.service.serviceContext;
            PlaybackController controller = sessions.findSession(serverFilePath);
            if (controller == null) {
                controller = sessions.createSession();
            }

            // The controller is opened on the path before the renderer is built, since the
            // renderer receives the controller and its playlist.
            controller.open(serverFilePath);
            // A previous renderer on this controller is retired (its polls and worker end) before it is replaced.
            if (controller.playbackThread != null) {
                controller.playbackThread.shutdown();
                controller.playbackThread.release();
            }
            controller.playbackThread = new DlnaRendererController(absPath, sessionId, serviceContext, getFileCount, receivedFile, controller.playlist, controller);
            sessions.trimOldSessions();
            this.service.notificationId = iconResId;
            this.service.contentIntent = intent;
            this.service.status = requestCode;
            this.service.errorCode = modeFlag;
            // Static field, so the value is shared across all instances rather than kept per
            // binder.
            MediaHttpService.defaultText = receivedFile;

            // The isHeld checks mean repeated opens acquire each lock only when it is not already
            // held.
            if (!this.service.wifiLock.isHeld()) {
                this.service.wifiLock.acquire();
            }

            if (!this.service.wakeLock.isHeld()) {
                this.service.wakeLock.acquire();
            }

            ContextColors.registerReceiver(this.service, this.service.actionReceiver, this.service.actionFilter);
            return true;
        }
    }

    /**
     * Finishes the session with the given id and returns what finishSession reported; the stop
     * path passes null. When no session is left active it undoes what openMedia set up:
     * unregisters the receiver, releases whichever locks are held, removes the notification,
     * leaves the foreground and clears the notification id, status, error code and content intent.
     */
    @Override
    public boolean scanFolder(String sessionId) {
        boolean finished = this.service.currentTrack.finishSession(sessionId);
        if (!this.service.currentTrack.hasActiveSession(null)) {
            String text;
            // A failure to unregister is logged and not passed on, so the locks below are still
            // released.
            if (this.service.isActive) {
                try {
                    this.service.unregisterReceiver(this.service.actionReceiver);
                } catch (Exception e) {
                    text = "stopSoapAction " + e;
                    LocationPrefs.checkLogMessage(text);
                }
            }

            this.service.isActive = false;
            if (this.service.wifiLock.isHeld()) {
                this.service.wifiLock.release();
            }

            if (this.service.wakeLock.isHeld()) {
                this.service.wakeLock.release();
            }

            text = MediaHttpService.defaultText;
            // The notification is cancelled with the stored id before that id is reset to 0, after
            // which it could no longer be found.
            this.service.notificationManager.cancel(this.service.notificationId);
            this.service.stopForeground(true);
            this.service.notificationId = 0;
            this.service.status = 0;
            this.service.errorCode = 0;
            this.service.contentIntent = null;
        }

        return finished;
    }

    /**
     * Loads list from startIndex into the session's queue, creating the session through
     * beginSession when the id is unknown, so findSession below finds it. Without a renderer the
     * playlist is loaded and marked OK_PLAYING, the controller follows its current item, and false
     * is returned. With a renderer, true comes back only if the current item of the reloaded queue
     * loads.
     */
    @Override
    public boolean updateFileList(String sessionId, int startIndex, List list) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) == null) {
            sessions.beginSession(sessionId);
        }

        sessions.trimOldSessions();

        PlaybackController controller = sessions.findSession(sessionId);
        if (controller.playbackThread == null) {
            PlaybackQueue playlist = controller.playlist;
            playlist.load(startIndex, list);
            playlist.setStatus("OK_PLAYING");
            String item = playlist.getItem(playlist.getCurrentIndex());
            controller.updateSource(item, (String) null);
            controller.setStatus(playlist.status);
        } else {
            // The running play is stopped before the queue is replaced, so the reload starts from
            // a halted renderer.
            controller.playbackThread.requestStop();
            if (controller.playbackThread.playQueue != null) {
                controller.playbackThread.playQueue.load(startIndex, list);
            }

            // A null queue or a null current item skips loading and leaves the result false.
            String item = controller.playbackThread.playQueue != null ? controller.playbackThread.playQueue.getItem(controller.playbackThread.playQueue.getCurrentIndex()) : null;
            if (item != null && controller.playbackThread.tryLoadItem(item)) {
                controller.playbackThread.resetPlayback();
                rc = true;
            }
        }

        return rc;
    }


    /**
     * Starts or resumes playback of the session. Without a renderer the playlist is marked
     * OK_PLAYING at its current index and false is returned. With a renderer, true is returned
     * unless a needed reload fails; false for an unknown id.
     */
    @Override
    public boolean isFolder(String sessionId) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            sessions.trimOldSessions();

            PlaybackController controller = sessions.findSession(sessionId);
            DlnaRendererController renderer = controller.playbackThread;
            if (renderer == null) {
                PlaybackQueue playlist = controller.playlist;
                playlist.setStatus("OK_PLAYING");
                String item = playlist.getItem(playlist.currentIndex);
                controller.updateSource(item, (String) null);
                controller.setStatus(playlist.status);
            } else {
                PlaybackQueue queue = renderer.playQueue;
                // Stopped and failed queues must reload the current item before playing; for
                // example a queue in ERROR_CONNECT at index 2 reloads item 2 and then resets
                // playback. A paused queue, any other status or a null queue only gets
                // resetPlayback.
                if (queue != null && queue.status == "OK_STOPPED" || queue != null && queue.status == "ERROR_INTERNAL" || queue != null && queue.status == "ERROR_DMR" || queue != null && queue.status == "ERROR_CONNECT") {
                    String item = queue != null ? queue.getItem(queue.getCurrentIndex()) : null;
                    if (item == null || !controller.playbackThread.tryLoadItem(item)) {
                        return rc;
                    }
                    controller.playbackThread.resetPlayback();
                } else {
                    renderer.resetPlayback();
                }
                rc = true;
            }
        }

        return rc;
    }


    /**
     * Pauses the session. Without a renderer the playlist status becomes OK_PAUSED_PLAYBACK and
     * false is returned. With a renderer a command with action 3 is enqueued only while the queue
     * reports OK_PLAYING, yet true is returned whether or not a command was sent.
     */
    @Override
    public boolean pauseFile(String sessionId) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            PlaybackController controller = sessions.findSession(sessionId);
            DlnaRendererController renderer = controller.playbackThread;
            if (renderer == null) {
                PlaybackQueue playlist = controller.playlist;
                playlist.setStatus("OK_PAUSED_PLAYBACK");
                controller.setStatus(playlist.status);
            } else {
                PlaybackQueue queue = renderer.playQueue;
                if (queue != null && queue.status == "OK_PLAYING") {
                    rc = true;
                }

                if (rc) {
                    TrackInfo command = new TrackInfo();
                    command.action = 3;
                    renderer.enqueue(command);
                }

                rc = true;
            }
        }

        return rc;
    }


    /**
     * Calls pause() on one session, or on every session when sessionId is null, as the stop path
     * passes. For one id the result is that controller's pause() result, and false for an unknown
     * id; the null case returns true and ignores each pause() result.
     */
    @Override
    public boolean deleteFile(String sessionId) {
        boolean rc;

        SessionController sessions = this.service.currentTrack;
        if (sessionId == null) {
            for (PlaybackController controller : (List<PlaybackController>) sessions.sessions) {
                controller.pause();
            }

            rc = true;
        } else {
            rc = sessions.findSession(sessionId) != null ? sessions.findSession(sessionId).pause() : false;
        }

        return rc;
    }


    /**
     * Skips forward. Without a renderer the playlist moves to its next item and plays it, still
     * returning false, and does nothing at the end of the list. With a renderer the first URI
     * comes from queue.next(), a stop is requested once, and further URIs come from
     * renderer.nextUri() until one loads; true only when an item loads and playback resets.
     */
    @Override
    public boolean removeFile(String sessionId) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            sessions.trimOldSessions();

            PlaybackController controller = sessions.findSession(sessionId);
            DlnaRendererController renderer = controller.playbackThread;
            if (renderer == null) {
                PlaybackQueue playlist = controller.playlist;
                String next = playlist.next();
                if (next != null) {
                    controller.updateSource(next, (String) null);
                    playlist.setStatus("OK_PLAYING");
                    controller.setStatus(playlist.status);
                }
            } else {
                boolean stopped = false;
                int attempts = 0;
                String uri;
                do {
                    if (!stopped) {
                        PlaybackQueue queue = renderer.playQueue;
                        // A null queue or no next item ends with false before the renderer is
                        // stopped.
                        uri = queue == null ? null : queue.next();
                        if (uri == null) {
                            return rc;
                        }

                        renderer.requestStop();
                        stopped = true;
                    } else {
                        uri = renderer.nextUri();
                        // The post-increment compares the old count: with 3 items the check passes
                        // while attempts reads 0 to 3, so at most four further URIs are loaded
                        // before the method gives up with false.
                        if (uri == null || attempts++ > renderer.playQueue.items.size()) {
                            return rc;
                        }
                    }
                } while (!renderer.tryLoadItem(uri));

                renderer.resetPlayback();
                rc = true;
            }
        }

        return rc;
    }


    /**
     * Goes back one item or restarts the current one; positionMs only chooses between the two.
     * Without a renderer the playlist steps to its previous item and plays it, returning false,
     * and does nothing when there is none. With a renderer, true only when an item loads and
     * playback resets.
     */
    @Override
    public boolean seekTo(String sessionId, long positionMs) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            sessions.trimOldSessions();

            PlaybackController controller = sessions.findSession(sessionId);
            DlnaRendererController renderer = controller.playbackThread;
            if (renderer == null) {
                PlaybackQueue playlist = controller.playlist;
                String previous = playlist.previous();
                if (previous != null) {
                    controller.updateSource(previous, (String) null);
                    playlist.setStatus("OK_PLAYING");
                    controller.setStatus(playlist.status);
                }
            } else {
                PlaybackQueue queue = renderer.playQueue;
                // Within the first second, or when neither playing nor paused, go back to the previous item;
                // otherwise restart the current one
                if ((queue == null || queue.status != "OK_PLAYING") && (queue == null || queue.status != "OK_PAUSED_PLAYBACK") || positionMs < 1000L) {
                    // Each pass calls previous() again, so items that fail to load are skipped
                    // backwards, bounded the same way as the forward skip against
                    // queue.items.size(). The stop is requested once, after the first previous
                    // item is found, so nothing stops when there is none.
                    boolean stopped = false;
                    int attempts = 0;
                    String uri;
                    do {
                        uri = queue == null ? null : queue.previous();
                        if (uri == null || attempts++ > queue.items.size()) {
                            return rc;
                        }

                        if (!stopped) {
                            renderer.requestStop();
                            stopped = true;
                        }
                    } while (!renderer.tryLoadItem(uri));
                } else {
                    // Restart path: the current URI is stopped and loaded again; a null URI
                    // returns false without stopping anything.
                    String uri = renderer.getCurrentUri();
                    if (uri == null) {
                        return rc;
                    }

                    renderer.requestStop();
                    if (!renderer.tryLoadItem(uri)) {
                        return rc;
                    }
                }

                renderer.resetPlayback();
                rc = true;
            }
        }

        return rc;
    }


    /**
     * Enqueues a command with action 6 and trackNumber on the session's renderer. Returns true
     * only when the session exists and has a renderer; otherwise nothing is sent.
     */
    @Override
    public boolean checkAccess(int trackNumber, String sessionId) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            DlnaRendererController renderer = sessions.findSession(sessionId).playbackThread;
            if (renderer != null) {
                TrackInfo command = new TrackInfo();
                command.action = 6;
                command.trackNumber = trackNumber;
                renderer.enqueue(command);
                rc = true;
            }
        }

        return rc;
    }

    /**
     * Sets the queue mode. Without a renderer any value goes to the playlist and false is
     * returned; with a renderer only 0 and 1 are applied and return true, even when the queue is
     * null, and other values change nothing. The play state is saved for any known session either
     * way.
     */
    @Override
    public boolean setFlag(int mode, String sessionId) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            PlaybackController controller = sessions.findSession(sessionId);
            DlnaRendererController renderer = controller.playbackThread;
            if (renderer == null) {
                controller.playlist.setMode(mode);
            } else if (mode != 0) {
                if (mode == 1) {
                    if (renderer.playQueue != null) {
                        renderer.playQueue.setMode(1);
                    }

                    rc = true;
                }
            } else {
                if (renderer.playQueue != null) {
                    renderer.playQueue.setMode(0);
                }

                rc = true;
            }

            controller.savePlayState();
        }

        return rc;
    }

    /**
     * Only starts a session for the id through beginSession, the same call updateFileList makes
     * for unknown ids.
     */
    @Override
    public void clearCache(String sessionId) {
        this.service.currentTrack.beginSession(sessionId);
    }


    /**
     * Shows or hides the playback notification and stores the flag either way. true rebuilds it
     * from the service's stored title, artist and play state and enters the foreground, but only
     * while isActive is set; false cancels it and leaves the foreground.
     */
    @Override
    public void setShuffle(boolean mute) {
        this.service.notificationVisible = mute;
        if (mute) {
            if (this.service.isActive) {
                this.service.showNotification(this.service.title, this.service.artist, this.service.playState, false);
                this.service.startForeground(this.service.notificationId, this.service.notification);
            }
        } else {
            this.service.notificationManager.cancel(this.service.notificationId);
            this.service.stopForeground(true);
        }
    }

    /**
     * Codes 1 and 2 resolve the binder into a local object or proxy before these two run.
     */
    @Override
    public void registerListener(CallbackListener listener) {
        this.service.callbacks.register(listener);
    }

    @Override
    public void unregisterListener(CallbackListener listener) {
        this.service.callbacks.unregister(listener);
    }

    /**
     * The same active-session test openMedia uses to refuse a second open of a path.
     */
    @Override
    public boolean isPlayable(String sessionId) {
        return this.service.currentTrack.hasActiveSession(sessionId);
    }


    /**
     * Returns the session's mode, or -1 for an unknown id. With a renderer only 0 and 1 pass
     * through; a null queue or any other value gives -1. Without one the playlist mode is returned
     * unfiltered.
     */
    @Override
    public int getType(String sessionId) {
        int rc = -1;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            PlaybackController controller = sessions.findSession(sessionId);
            if (controller.playbackThread == null) {
                rc = controller.playlist.mode;
            } else {
                int mode;
                if (controller.playbackThread.playQueue == null) {
                    mode = -1;
                } else {
                    mode = controller.playbackThread.playQueue.mode;
                }

                switch (mode) {
                    case 0:
                        rc = 0;
                        break;
                    case 1:
                        rc = 1;
                }
            }
        }

        return rc;
    }


    /**
     * Returns the repeat mode by the same pattern: -1 for an unknown id, a null queue or a
     * renderer value other than 0, 1 or 2, while the playlist value without a renderer is returned
     * as is.
     */
    @Override
    public int getFileCount(String sessionId) {
        int rc = -1;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(sessionId) != null) {
            PlaybackController controller = sessions.findSession(sessionId);
            if (controller.playbackThread == null) {
                rc = controller.playlist.repeatMode;
            } else {
                int repeatMode;
                if (controller.playbackThread.playQueue == null) {
                    repeatMode = -1;
                } else {
                    repeatMode = controller.playbackThread.playQueue.repeatMode;
                }

                switch (repeatMode) {
                    case 0:
                        rc = 0;
                        break;
                    case 1:
                        rc = 1;
                        break;
                    case 2:
                        rc = 2;
                }
            }
        }

        return rc;
    }

    /**
     * Sets the repeat mode of the session named by file and clears paused and pendingIndex.
     * Without a renderer any mode is stored and false returned; with one only 0, 1 and 2 are
     * applied and return true, even when the queue is null. State is saved for any known session.
     */
    @Override
    public boolean selectItem(int mode, String file) {
        boolean rc = false;

        SessionController sessions = this.service.currentTrack;
        if (sessions.findSession(file) != null) {
            PlaybackController controller = sessions.findSession(file);
            PlaybackQueue queue;
            if (controller.playbackThread == null) {
                queue = controller.playlist;
                queue.repeatMode = mode;
                queue.paused = false;
                queue.pendingIndex = -1;
            } else {
                switch (mode) {
                    case 0:
                        queue = controller.playbackThread.playQueue;
                        if (queue != null) {
                            queue.repeatMode = 0;
                            queue.paused = false;
                            queue.pendingIndex = -1;
                        }

                        rc = true;
                        break;
                    case 1:
                        queue = controller.playbackThread.playQueue;
                        if (queue != null) {
                            queue.repeatMode = 1;
                            queue.paused = false;
                            queue.pendingIndex = -1;
                        }

                        rc = true;
                        break;
                    case 2:
                        queue = controller.playbackThread.playQueue;
                        if (queue != null) {
                            queue.repeatMode = 2;
                            queue.paused = false;
                            queue.pendingIndex = -1;
                        }

                        rc = true;
                }
            }

            controller.savePlayState();
        }

        return rc;
    }

    /**
     * Returns -1 for an unknown id, 0 when the renderer has no queue, and otherwise the current
     * index of the playlist or renderer queue.
     */
    @Override
    public int getIndex(String sessionId) {
        int rc;
        if (this.service.currentTrack.findSession(sessionId) == null) {
            rc = -1;
        } else {
            PlaybackController session = this.service.currentTrack.findSession(sessionId);
            if (session.playbackThread == null) {
                rc = session.playlist.getCurrentIndex();
            } else {
                rc = session.playbackThread.playQueue == null ? 0 : session.playbackThread.playQueue.getCurrentIndex();
            }
        }

        return rc;
    }

    /**
     * Returns a status string such as OK_PLAYING from the playlist or the renderer's queue, or
     * null for an unknown id.
     */
    @Override
    public String getMetadata(String sessionId) {
        String metadata;
        if (this.service.currentTrack.findSession(sessionId) == null) {
            metadata = null;
        } else {
            PlaybackController session = this.service.currentTrack.findSession(sessionId);
            metadata = session.playbackThread == null ? session.playlist.status : session.playbackThread.playQueue.status;
        }

        return metadata;
    }

    /**
     * Returns the current item of the playlist, or the renderer's current URI when one is
     * attached; null for an unknown id.
     */
    @Override
    public String getUrl(String sessionId) {
        SessionController sessions = this.service.currentTrack;
        String url;
        if (sessions.findSession(sessionId) == null) {
            url = null;
        } else {
            PlaybackController controller = sessions.findSession(sessionId);
            if (controller.playbackThread == null) {
                PlaybackQueue playlist = controller.playlist;
                url = playlist.getItem(playlist.currentIndex);
            } else {
                url = controller.playbackThread.getCurrentUri();
            }
        }

        return url;
    }

    /**
     * Returns the controller's playlist items list itself, without copying, and not the renderer's
     * queue even when a renderer is attached; null for an unknown id.
     */
    @Override
    public ArrayList<String> listFiles(String sessionId) {
        ArrayList files;
        if (this.service.currentTrack.findSession(sessionId) == null) {
            files = null;
        } else {
            files = this.service.currentTrack.findSession(sessionId).playlist.items;
        }

        return files;
    }
}
