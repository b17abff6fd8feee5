/*
 * Plays an AnimationDrawable frame by frame with an ObjectAnimator that animates its
 * "currentIndex" property. The constructor fills a FrameInterpolator with each frame's duration,
 * and the animator's duration is set to their sum. start, stop (as cancel) and reverse pass
 * straight to that animator. isRunning reports the reversible flag given at construction.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

import com.google.android.gms.internal.measurement.Transition;

import animation.AnimatorUtils;

public final class FrameDrawableAnimator extends Transition {
    public final ObjectAnimator animator;
    public final boolean reversed;

    public FrameDrawableAnimator(AnimationDrawable animationDrawable, boolean backwards, boolean reversible) {
        int frameCount = animationDrawable.getNumberOfFrames();
        // Backwards playback runs the index from the last frame down to 0: with 4 frames,
        // backwards animates 3 to 0 and forwards animates 0 to 3.
        int fromFrame = backwards ? frameCount - 1 : 0;
        int toFrame = backwards ? 0 : frameCount - 1;
        FrameInterpolator frameInterpolator = new FrameInterpolator();
        int intervalCount = animationDrawable.getNumberOfFrames();
        frameInterpolator.frameCount = intervalCount;
        int[] durations = frameInterpolator.durations;
        // The interpolator's durations array is reused when it already holds at least
        // intervalCount entries, and otherwise a new one is allocated.
        if (durations == null || durations.length < intervalCount) {
            frameInterpolator.durations = new int[intervalCount];
        }
        int[] frameDurations = frameInterpolator.durations;
        int totalDuration = 0;
        // Worked case: frames of 100, 200 and 300 ms played backwards give durations 300, 200, 100
        // and a totalDuration of 600.
        for (int frame = 0; frame < intervalCount; frame++) {
            // When running backwards, frame durations are read from the last frame down
            frameDurations[frame] = animationDrawable.getDuration(backwards ? intervalCount - frame - 1 : frame);
            totalDuration += frameDurations[frame];
        }
        frameInterpolator.totalDuration = totalDuration;
        ObjectAnimator animator = ObjectAnimator.ofInt(animationDrawable, "currentIndex", fromFrame, toFrame);
        AnimatorUtils.apply(animator, true);
        // The animator runs for exactly the summed frame time that was stored in the interpolator
        // as totalDuration.
        animator.setDuration(frameInterpolator.totalDuration);
        animator.setInterpolator(frameInterpolator);
        this.reversed = reversible;
        this.animator = animator;
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final boolean isRunning() {
        return this.reversed;
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final void reverse() {
        this.animator.reverse();
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final void start() {
        this.animator.start();
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final void stop() {
        this.animator.cancel();
    }
}
