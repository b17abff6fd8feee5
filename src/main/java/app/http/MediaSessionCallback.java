/*
 * Maps media-session transport controls onto the binder's methods for the service's current
 * session, so system and hardware controls take the same paths as remote callers. Play and pause
 * both toggle on the service's playState, next skips forward, previous steps back, and stop pauses
 * every session, runs the session-finishing teardown with a null id, hides the notification,
 * notifies callbacks and stops the service. RemoteException is caught and dropped in every
 * handler.
 */
package app.http;

import android.os.RemoteException;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final MediaHttpService service;

    public MediaSessionCallback(MediaHttpService service) {
        this.service = service;
    }

    /**
     * Toggles: pauses while "OK_PLAYING", otherwise plays/resumes. onPlay does the same.
     */
    @Override
    public void onPause() {
        MediaHttpService service = this.service;

        try {
            if ("OK_PLAYING".equals(service.playState)) {
                service.binder.pauseFile((String) service.currentTrack.sessionId);
            } else {
                service.binder.isFolder((String) service.currentTrack.sessionId);
            }
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onPlay() {
        MediaHttpService service = this.service;

        try {
            if ("OK_PLAYING".equals(service.playState)) {
                service.binder.pauseFile((String) service.currentTrack.sessionId);
            } else {
                service.binder.isFolder((String) service.currentTrack.sessionId);
            }
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onSkipToNext() {
        try {
            MediaHttpService service = this.service;
            service.binder.removeFile((String) service.currentTrack.sessionId);
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onSkipToPrevious() {
        try {
            MediaHttpService service = this.service;
            // Position 0 is below the one-second threshold, so this always steps to the previous
            // item instead of restarting the current one.
            service.binder.seekTo((String) service.currentTrack.sessionId, 0L);
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onStop() {
        MediaHttpService service = this.service;

        try {
            // Order matters: all sessions are paused, then the teardown releases the locks and
            // receiver, and the notification is removed before callbacks are notified and the
            // service stops.
            service.binder.deleteFile((String) null);
            service.binder.scanFolder((String) null);
            service.binder.setShuffle(false);
            service.notifyCallbacks();
            service.stopSelf();
        } catch (RemoteException e) {
        }

    }

    /**
     * Only "custom_action_stop" is handled, by running the same stop sequence as onStop.
     */
    @Override
    public void onCustomAction(String action, Bundle extras) {
        if ("custom_action_stop".equals(action)) {
            this.onStop();
        }

    }
}
