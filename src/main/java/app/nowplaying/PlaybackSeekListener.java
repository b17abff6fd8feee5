/*
 * Links the now-playing seek bar to playback. While the user drags, it shows the chosen time and
 * marks the fragment expanded, cancelling its pending handler tasks. On release, it sends the new
 * position either to the media renderer through the DmcController or to the device through
 * sendPut, then schedules a delayed task two seconds later. seekAllowed, updated by non-user
 * progress changes, decides whether a release sends anything.
 */
package app.nowplaying;

import android.os.RemoteException;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dmc.DmcController;
import app.rooms.Checks;
import app.ui.util.UiHelper;
import app.util.StringUtils;

public final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final NowPlayingFragment fragment;
    /**
     * Turned false when a renderer-driven update lands within 3 of the maximum; a release then
     * sends no seek.
     */
    public boolean seekAllowed = true;

    public PlaybackSeekListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Checks.checkNotNullParameter(seekBar, "seekBar");
        boolean allowed = true;
        if (fromUser) {
            TextView timeText = fragment.currentTimeText;
            Checks.checkNotNull(timeText);
            timeText.setText(UiHelper.formatDuration(progress));
            if (!fragment.isExpanded) {
                // Pending handler tasks are cancelled only on the first user change, because
                // isExpanded guards any repeat.
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.isExpanded = true;
            }
        } else {
            // For renderer playback, progress of zero or below leaves the flag untouched, and any
            // other progress sets it, false near the end; for other playback, the flag is always
            // set true.
            if (fragment.getDmcServiceConnection().isCurrentDeviceListed()) {
                if (progress <= 0) {
                    return;
                }
                if (seekBar.getMax() - progress < 3) {
                    allowed = false;
                }
            }
            this.seekAllowed = allowed;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Checks.checkNotNullParameter(seekBar, "seekBar");
        fragment.handler.removeCallbacksAndMessages(null);
        fragment.isExpanded = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        boolean allowed;
        boolean clamped;
        Checks.checkNotNullParameter(seekBar, "seekBar");
        int progress = seekBar.getProgress();
        // Keep a margin of 3 before the end when seeking on a media renderer
        if (this.fragment.getDmcServiceConnection().isCurrentDeviceListed() && seekBar.getMax() - progress < 3) {
            // For example, a maximum of 300 and a release at 299 give 299 - (3 - 1) = 297, which
            // is 3 before the end. A release at 0 with a maximum of 2 gives -1, which is clamped
            // to 0.
            progress -= 3 - (seekBar.getMax() - progress);
            if (progress < 0) {
                progress = 0;
            }
            clamped = true;
        } else {
            clamped = false;
        }
        StringUtils.concat("seek ", progress);
        if (this.seekAllowed) {
            if (fragment.getDmcServiceConnection().isCurrentDeviceListed()) {
                DmcController dmc = fragment.getDmcServiceConnection();
                if (dmc.isCurrentDeviceListed() && dmc.service != null) {
                    try {
                        // If the renderer reports that it cannot play, a notification is shown but
                        // the seek below is still attempted.
                        if (dmc.isCurrentDeviceListed() && !dmc.service.isPlayable(dmc.deviceId)) {
                            dmc.showUnableToPlayNotification();
                        }
                        // A playing renderer is seeked directly, and a paused one is toggled first
                        // and then seeked; any other status sends nothing.
                        if ("OK_PLAYING".equals(dmc.playStatus)) {
                            dmc.service.checkAccess(progress, dmc.deviceId);
                        } else if ("OK_PAUSED_PLAYBACK".equals(dmc.playStatus)) {
                            dmc.togglePlayback();
                            dmc.service.checkAccess(progress, dmc.deviceId);
                        }
                    }
                    catch (Exception remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            } else {
                fragment.getDeviceController().sendPut(20484, progress);
            }
        }
        // A clamped seek leaves seekAllowed false until a later progress update sets it again.
        if (clamped) {
            allowed = false;
        } else {
            allowed = this.seekAllowed;
        }
        this.seekAllowed = allowed;
        this.fragment.handler.removeCallbacksAndMessages(null);
        // The delayed task is cancelled and reposted on every release, so it runs two seconds
        // after the latest one.
        this.fragment.handler.postDelayed(new androidx.activity.b_2(27, fragment), 2000L);
    }

}
