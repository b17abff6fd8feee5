package app.http;

import android.os.RemoteException;

import app.session.SessionController;

import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

/**
 * One session of the local media service: the play queue of one room (currentPath is the
 * session id) and the renderer worker that plays it on the room's device (playbackThread, null
 * until openMedia). The session registry (bridge) passes status and now-playing changes of the
 * current session on to the listeners and the notification.
 */
public final class PlaybackController {
    public String currentPath;
    public DlnaRendererController playbackThread;
    /** When the session last played or was touched (ms); the oldest playing one is paused first. */
    public double lastUpdate;
    public MediaHttpService service;
    public SessionController bridge;
    public PlaybackQueue playlist;

    /** Makes this the current session and reports its state to the listeners. */
    public final void open(String path) {
        this.currentPath = path;
        this.lastUpdate = System.currentTimeMillis();
        this.bridge.sessionId = path;
        String uri = getCurrentUri();
        TrackInfo info = uri != null ? DlnaRendererController.queryTrackInfo(this.service, uri) : null;
        this.bridge.updateMetadata(path, uri, info);
        this.bridge.updatePlayBackStatus(path, getStatus());
    }

    /** The playback status of the session ("OK_STOPPED" ...). */
    public final String getStatus() {
        DlnaRendererController renderer = this.playbackThread;
        if (renderer != null && renderer.playQueue != null) {
            return renderer.playQueue.status;
        }
        return this.playlist.status;
    }

    /** The media id of the current item, or null. */
    public final String getCurrentUri() {
        DlnaRendererController renderer = this.playbackThread;
        if (renderer != null) {
            return renderer.getCurrentUri();
        }
        return this.playlist.getItem(this.playlist.currentIndex);
    }

    public final boolean isPlaying() {
        String status = getStatus();
        return "OK_PLAYING".equals(status) || "OK_TRANSITIONING".equals(status);
    }

    /**
     * Pauses playback. Returns true when a pause was sent to the renderer.
     */
    public final boolean pause() {
        DlnaRendererController renderer = this.playbackThread;
        if (renderer == null) {
            if (isPlaying()) {
                this.playlist.setStatus("OK_PAUSED_PLAYBACK");
                setStatus(this.playlist.status);
            }
            return false;
        }
        if (renderer.playQueue == null || !"OK_PLAYING".equals(renderer.playQueue.status)) {
            return false;
        }
        TrackInfo command = new TrackInfo();
        command.action = 3;
        renderer.enqueue(command);
        return true;
    }

    /**
     * Stops playback and ends the renderer worker (once the stop has been sent). Returns whether
     * the session had anything to stop.
     */
    public final boolean stop() {
        boolean playing = isPlaying();
        DlnaRendererController renderer = this.playbackThread;
        if (renderer != null) {
            renderer.requestStop();
            renderer.shutdown();
            renderer.release();
            this.playbackThread = null;
        }
        this.playlist.setStatus("OK_STOPPED");
        setStatus("OK_STOPPED");
        return renderer != null || playing;
    }

    /** A new current item (uri is its media id); info is its MediaStore details, if known. */
    public final void updateSource(String uri, TrackInfo info) {
        this.lastUpdate = System.currentTimeMillis();
        this.bridge.updateMetadata(this.currentPath, uri, info);
    }

    public final void updateSource(String uri, String unused) {
        updateSource(uri, (TrackInfo) null);
    }

    /** A new playback status of the session. */
    public final void setStatus(String status) {
        if ("OK_PLAYING".equals(status)) {
            this.lastUpdate = System.currentTimeMillis();
        }
        this.bridge.updatePlayBackStatus(this.currentPath, status);
    }

    /** The renderer gave up after an error: the listeners of the current session are told. */
    public final void notifyStopped() {
        if (this.currentPath == null || !this.currentPath.equals(this.bridge.sessionId)) {
            return;
        }
        synchronized (this.service.callbacks) {
            try {
                int count = this.service.callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        ((CallbackListener) this.service.callbacks.getBroadcastItem(i)).onFinished();
                    } catch (RemoteException e) {
                    }
                }
                this.service.callbacks.finishBroadcast();
            } catch (Exception e) {
            }
        }
    }

    /** Shuffle or repeat changed: the session counts as just used. */
    public final void savePlayState() {
        this.lastUpdate = System.currentTimeMillis();
    }
}
