/*
 * Ends a repeating volume change: clears the bar's repeatHandler queue, tells delegateListener
 * that touch tracking stopped, and sets trackingStopped. Every kind value takes the same steps.
 */
package app.ui2;

import android.widget.SeekBar;

import com.dalratix.av.musiccastcontroller.views.VolumeSeekbar;

import app.rooms.Checks;

public final class VolumeStopTask implements Runnable {
    public final int kind;

    public final VolumeSeekbar volumeSeekBar;

    public VolumeStopTask(VolumeSeekbar volumeSeekBar, int kind) {
        this.kind = kind;
        this.volumeSeekBar = volumeSeekBar;
    }

    @Override
    public final void run() {
        int zeroProgress;
        switch (this.kind) {
            case 0:
                zeroProgress = VolumeSeekbar.ZERO_PROGRESS;
                VolumeSeekbar seekbar = this.volumeSeekBar;
                Checks.checkNotNullParameter(seekbar, "this$0");

                // A null token removes every pending callback and message, so no queued step task
                // runs after the stop is reported below.
                seekbar.repeatHandler.removeCallbacksAndMessages((Object) null);
                SeekBar.OnSeekBarChangeListener delegateListener = seekbar.delegateListener;
                Checks.checkNotNull(delegateListener);

                delegateListener.onStopTrackingTouch((SeekBar) seekbar);
                // The flag is set after the listener call, so during onStopTrackingTouch it still
                // holds its earlier value.
                seekbar.trackingStopped = true;
                break;

            default:
                zeroProgress = VolumeSeekbar.ZERO_PROGRESS;
                VolumeSeekbar defaultSeekbar = this.volumeSeekBar;
                Checks.checkNotNullParameter(defaultSeekbar, "this$0");

                defaultSeekbar.repeatHandler.removeCallbacksAndMessages((Object) null);
                SeekBar.OnSeekBarChangeListener defaultListener = defaultSeekbar.delegateListener;
                Checks.checkNotNull(defaultListener);

                defaultListener.onStopTrackingTouch((SeekBar) defaultSeekbar);
                defaultSeekbar.trackingStopped = true;
        }

    }
}
