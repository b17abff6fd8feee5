/*
 * Interpolates a circular reveal's center and radius linearly between two RevealInfo values for
 * property animators, writing each result into one reused RevealInfo.
 */
package app.circularreveal;

import android.animation.TypeEvaluator;

/**
 * Evaluates {@link RevealInfo} transition between start and end values.
 */
public final class CircularRevealEvaluator implements TypeEvaluator<RevealInfo> {

    public static final CircularRevealEvaluator INSTANCE = new CircularRevealEvaluator();

    /**
     * Every evaluate call overwrites and returns this object, so a caller must read it before the
     * next call.
     */
    public final RevealInfo revealInfo = new RevealInfo();

    @Override
    public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
        float centerX = startValue.centerX;
        float inverse = 1.0f - fraction;
        float centerY = startValue.centerY;
        float radius = startValue.radius;
        revealInfo.centerX = endValue.centerX * fraction + centerX * inverse;
        revealInfo.centerY = endValue.centerY * fraction + centerY * inverse;
        // Example: fraction 0.25, start radius 0 and end radius 100 give 0.25 × 100 + 0.75 × 0 =
        // 25.
        revealInfo.radius = fraction * endValue.radius + inverse * radius;
        return revealInfo;
    }
}
