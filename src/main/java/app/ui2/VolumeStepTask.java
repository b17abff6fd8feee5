/*
 * Moves a volume seek bar one unit per run and reposts itself on the bar's repeatHandler, giving
 * an auto-repeat. Direction 0 steps down until progress is 0; any other value steps up toward the
 * maximum and the touch point. Each step is reported to delegateListener with fromUser true.
 */
package app.ui2;

import android.os.Handler;
import android.widget.SeekBar;

import com.dalratix.av.musiccastcontroller.views.VolumeSeekbar;

import app.rooms.Checks;

public final class VolumeStepTask implements Runnable {
    public final int direction;

    public final VolumeSeekbar volumeSeekBar;

    public VolumeStepTask(VolumeSeekbar volumeSeekBar, int direction) {
        this.direction = direction;
        this.volumeSeekBar = volumeSeekBar;
    }

    @Override
    public final void run() {
        int reps = 1;
        VolumeSeekbar seekbar;
        switch (this.direction) {
            case 0:
                seekbar = this.volumeSeekBar;
                if (seekbar.getProgress() > 0) {
                    int nextProgress = seekbar.getProgress() - 1;
                    seekbar.setProgress(nextProgress);

                    SeekBar.OnSeekBarChangeListener delegateListener = seekbar.delegateListener;
                    Checks.checkNotNull(delegateListener);

                    delegateListener.onProgressChanged((SeekBar) seekbar, nextProgress, true);

                    long delay = 16;
                    if (seekbar.getProgress() > 0) {
                        // Small ranges step more slowly
                        if ((float) seekbar.getMax() < 194.0F) {
                            // With max 97 the delay is (194/97 + 0.5) × 16 = 40 ms; any max of 194
                            // or more keeps the 16 ms base.
                            delay = (long) ((194.0F / (float) seekbar.getMax() + (float) 0.5) * (float) 16);
                        }

                        // Downward steps repost at this fixed delay until progress reaches 0,
                        // unlike the growing delay of the upward branch.
                        seekbar.repeatHandler.postDelayed((Runnable) this, delay);
                    }
                }
                break;

            default:
                seekbar = this.volumeSeekBar;
                if (seekbar.getProgress() < seekbar.getMax()) {
                    int nextProgress = seekbar.getProgress() + 1;
                    seekbar.setProgress(nextProgress);

                    SeekBar.OnSeekBarChangeListener delegateListener = seekbar.delegateListener;
                    Checks.checkNotNull(delegateListener);

                    delegateListener.onProgressChanged((SeekBar) seekbar, nextProgress, true);

                    // reps is a tenth of the max, at least 1: max 100 gives 10, max 5 gives 0 and
                    // so 1.
                    int reps1 = seekbar.getMax() / 10;
                    if (reps1 == 0) {
                        reps = 1;
                    } else {
                        reps = reps1;
                    }

                    // Stops short of the touch point: with reps 10 and touchProgress 60, reposting
                    // ends once progress reaches 50.
                    if (seekbar.getProgress() < seekbar.getMax() && seekbar.touchProgress > seekbar.getProgress() + reps) {
                        double baseDelay = ((float) 16);
                        if ((float) seekbar.getMax() < 194.0F) {
                            baseDelay = ((float) baseDelay * (194.0F / (float) seekbar.getMax() + (float) 0.5));
                        }

                        // Delay grows quadratically as progress nears the maximum
                        Handler handler = seekbar.repeatHandler;
                        float progress = seekbar.getProgress();
                        float max = seekbar.getMax();
                        // delay = base × (1 + (progress/max)²): with max 200 (base 16) and
                        // progress 100 this is 16 × 1.25 = 20 ms.
                        handler.postDelayed((Runnable) this, (long) (Math.pow(progress / max, 2.0) * baseDelay + baseDelay));
                    }
                }
                break;
        }

    }
}
