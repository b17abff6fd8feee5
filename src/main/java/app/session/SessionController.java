/*
 * Keeps a list of playback controllers, one per media path, and relays playback status and track
 * metadata to the service's registered callbacks and its notification. beginSession finds a
 * controller by its current path or creates one with an empty stopped queue. finishSession stops
 * one or all controllers and resumes the most recently updated one that is still playing, and
 * trimOldSessions pauses the least recently updated one when more than three play. The update
 * methods act only for the session whose id equals sessionId, and they broadcast while holding a
 * lock on the service's callback list.
 */
package app.session;

import app.http.CallbackListener;
import app.http.PlaybackController;
import app.http.PlaybackQueue;
import app.http.TrackInfo;
import app.model.LocalizedMap;
import app.reporting.LocationPrefs;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.RemoteException;

import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


public final class SessionController {
    /**
     * Status and metadata updates pass only when their id equals this value; while it is null
     * every update is ignored, since a non-null argument never equals null.
     */
    public Object sessionId;
    public final Object service;
    /**
     * Held as Object but used as a List of PlaybackController throughout; insertion order decides
     * which controller findSession returns first.
     */
    public final Object sessions;
    /**
     * The media server that serves the sessions' files; the server sets it to null once its accept
     * loop has ended.
     */
    public Object server;

    /**
     * Starts with an empty session list and leaves sessionId null, so update calls are ignored
     * until it is set.
     */
    public SessionController(final MediaHttpService service) {
        this.sessions = new ArrayList();
        this.service = service;
    }

    public SessionController(final Object sessionId, final Object service, final Object sessions, final int n) {
        this.sessionId = sessionId;
        this.service = service;
        this.sessions = sessions;
    }

    public SessionController(final LocalizedMap sessions, final String sessionId, final String service) {
        this.sessions = sessions;
        this.sessionId = sessionId;
        this.service = service;
    }

    public final void setServer(final Object server) {
        this.server = server;
    }

    /**
     * Reuses the controller whose current path equals s, or otherwise creates and registers a new
     * one; either way open(s) is called on the chosen controller.
     */
    public final void beginSession(final String s) {
        if (this.findSession(s) == null) {
            this.createSession().open(s);
            return;
        }
        this.findSession(s).open(s);
    }

    /**
     * Linear scan in list order that returns the first controller whose currentPath equals s;
     * controllers with no path are skipped, and a null s never matches, so findSession(null)
     * returns null.
     */
    public final PlaybackController findSession(final String s) {
        final Iterator iterator = ((List)this.sessions).iterator();
        while (iterator.hasNext()) {
            final PlaybackController PlaybackController = (PlaybackController) iterator.next();
            if (PlaybackController.currentPath != null && PlaybackController.currentPath.equals(s)) {
                return PlaybackController;
            }
        }
        return null;
    }

    /**
     * Builds a controller with no playback thread and lastUpdate 0, plus an empty queue in state
     * OK_STOPPED with current, shuffle and pending indices at -1, then appends it to sessions.
     */
    public final PlaybackController createSession() {
        final MediaHttpService service = (MediaHttpService)this.service;
        final PlaybackController PlaybackController = new PlaybackController();
        PlaybackController.playbackThread = null;
        PlaybackController.lastUpdate = 0.0;
        PlaybackController.service = service;
        PlaybackController.bridge = this;
        final PlaybackQueue playlist = new PlaybackQueue();
        playlist.mode = 0;
        playlist.repeatMode = 0;
        playlist.status = "OK_STOPPED";
        playlist.currentIndex = -1;
        playlist.shufflePosition = -1;
        playlist.items = new ArrayList();
        playlist.shuffleOrder = new int[0];
        playlist.shuffleStarted = false;
        playlist.paused = false;
        playlist.pendingIndex = -1;
        PlaybackController.playlist = playlist;
        ((List)this.sessions).add(PlaybackController);
        return PlaybackController;
    }

    /**
     * With a null path every controller is stopped and true is returned regardless; with an
     * unknown path nothing happens and false is returned; otherwise the result is the matching
     * controller's stop() result.
     */
    public final boolean finishSession(final String s) {
        if (s == null) {
            final Iterator iterator = ((List)this.sessions).iterator();
            while (iterator.hasNext()) {
                ((PlaybackController)iterator.next()).stop();
            }
            return true;
        }
        if (this.findSession(s) == null) {
            return false;
        }
        final boolean stop = this.findSession(s).stop();
        // A replacement is sought only when some controller is still playing after the stop.
        if (this.hasActiveSession(null)) {
            // Switch to the most recently updated session that is still playing.
            String currentPath = null;
            // The strict comparison keeps the first of equally recent sessions; for example,
            // playing sessions updated at 5 and 9 pick the one at 9, which beginSession then
            // reopens. lastUpdate is read through findSession(currentPath), so it comes from the
            // first controller with that path.
            for (final PlaybackController PlaybackController : (List<PlaybackController>)this.sessions) {
                if (PlaybackController.isPlaying() && (currentPath == null || this.findSession(currentPath).lastUpdate < PlaybackController.lastUpdate)) {
                    currentPath = PlaybackController.currentPath;
                }
            }
            if (currentPath != null) {
                this.beginSession(currentPath);
            }
        }
        return stop;
    }

    /**
     * A null s asks whether any controller is playing; when none is, the fall-through
     * findSession(null) yields null and the result is false. Otherwise it checks the controller
     * found for s.
     */
    public final boolean hasActiveSession(final String s) {
        if (s == null) {
            final Iterator iterator = ((List)this.sessions).iterator();
            while (iterator.hasNext()) {
                if (((PlaybackController)iterator.next()).isPlaying()) {
                    return true;
                }
            }
        }
        return this.findSession(s) != null && this.findSession(s).isPlaying();
    }

    /**
     * Counts playing controllers and, when there are four or more, pauses exactly one: the playing
     * controller with the smallest lastUpdate. With four playing at 1, 2, 3 and 4, only the one at
     * 1 is paused, leaving three; with five playing, a second call is needed.
     */
    public final void trimOldSessions() {
        int n = 0;
        final Iterator iterator = ((List)this.sessions).iterator();
        while (iterator.hasNext()) {
            if (((PlaybackController)iterator.next()).isPlaying()) {
                ++n;
            }
        }
        if (n > 3) {
            // Pause the playing session with the oldest update.
            String currentPath = null;
            for (final PlaybackController PlaybackController : (List<PlaybackController>)this.sessions) {
                // The strict comparison keeps the first of equally old sessions.
                if (PlaybackController.isPlaying() && (currentPath == null || this.findSession(currentPath).lastUpdate > PlaybackController.lastUpdate)) {
                    currentPath = PlaybackController.currentPath;
                }
            }
            if (currentPath != null && this.findSession(currentPath) != null) {
                this.findSession(currentPath).pause();
            }
        }
    }

    /**
     * s is the session id and s2 the new status string; updates for any other id, or a null id,
     * return before anything is broadcast.
     */
    public final void updatePlayBackStatus(final String s, final String s2) {
        if (s == null || !s.equals(this.sessionId)) {
            return;
        }
        final MediaHttpService service = (MediaHttpService)this.service;
        // beginBroadcast and finishBroadcast must be paired, and the lock keeps concurrent updates
        // from starting overlapping broadcasts on the same callback list.
        synchronized (service.callbacks) {
            try {
                for (int i = service.callbacks.beginBroadcast(), j = 0; j < i; ++j) {
                    // A RemoteException from one listener is swallowed so the remaining listeners
                    // still receive the status.
                    try {
                        ((CallbackListener)service.callbacks.getBroadcastItem(j)).onStatus(s2);
                    }
                    catch (RemoteException ex) {}
                }
                service.callbacks.finishBroadcast();
            }
            catch (Exception ex2) {}
        }
        // The rest runs only when the status changed, so repeating the same status neither
        // rebuilds the notification nor restarts the local player.
        if (s2 != null && !s2.equals(service.playState)) {
            service.playState = s2;
            if (service.isActive) {
                service.showNotification(service.title, service.artist, s2, false);
                if ("OK_PLAYING".equals(s2)) {
                    // Loop a silent asset on the local player while the remote state is playing.
                    try {
                        if (service.mediaPlayer != null) {
                            // reset() returns the player to its idle state, which setDataSource
                            // requires on a player that was used before.
                            service.mediaPlayer.reset();
                            final AssetFileDescriptor fd = service.getAssets().openFd("silent.wav");
                            // 3 is AudioManager.STREAM_MUSIC.
                            service.mediaPlayer.setAudioStreamType(3);
                            service.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            service.mediaPlayer.setLooping(true);
                            service.mediaPlayer.prepare();
                            service.mediaPlayer.start();
                        }
                    }
                    catch (Exception ex3) {
                        LocationPrefs.checkLogMessage("updatePlayBackStatus mediaPlayer " + ex3);
                    }
                }
            }
            // This runs even when the service is not active, so any status other than OK_PLAYING
            // stops the looping player.
            if (!"OK_PLAYING".equals(s2) && service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                service.mediaPlayer.stop();
            }
        }
    }

    /**
     * Same id check and broadcast as updatePlayBackStatus, sending s2 to onNowPlaying; the
     * notification is refreshed only when the service is active and track info is given.
     */
    public final void updateMetadata(final String s, final String s2, final TrackInfo TrackInfo) {
        if (s == null || !s.equals(this.sessionId)) {
            return;
        }
        final MediaHttpService service = (MediaHttpService)this.service;
        synchronized (service.callbacks) {
            try {
                for (int i = service.callbacks.beginBroadcast(), j = 0; j < i; ++j) {
                    try {
                        ((CallbackListener)service.callbacks.getBroadcastItem(j)).onNowPlaying(s2);
                    }
                    catch (RemoteException ex) {}
                }
                service.callbacks.finishBroadcast();
            }
            catch (Exception ex2) {}
        }
        if (service.isActive && TrackInfo != null) {
            // The notification title comes from the track's album field and the artist line from
            // its path field, while the current playState is kept.
            service.title = TrackInfo.album;
            service.artist = TrackInfo.path;
            service.showNotification(service.title, service.artist, service.playState, true);
        }
    }
}
