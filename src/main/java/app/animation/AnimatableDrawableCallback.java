/*
 * Wraps an Animatable drawable in the Transition start/stop contract and picks the cast from kind.
 * A kind of 0 drives it as a plain Animatable. Any other kind casts it to AnimatedDrawable.
 */
package app.animation;

import android.graphics.drawable.Animatable;

import animated.AnimatedDrawable;

import com.google.android.gms.internal.measurement.Transition;

public final class AnimatableDrawableCallback extends Transition {
    public final int kind;
    public final Animatable drawable;

    public AnimatableDrawableCallback(Animatable animatable, int kind) {
        this.kind = kind;
        this.drawable = animatable;
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final void start() {
        // Any kind other than 0 needs the stored drawable to really be an AnimatedDrawable, or the
        // cast throws ClassCastException on start or stop.
        switch (this.kind) {
            case 0:
                ((Animatable) this.drawable).start();
                return;
            default:
                ((AnimatedDrawable) this.drawable).start();
                return;
        }
    }

    @Override // com.google.android.gms.internal.measurement.Transition
    public final void stop() {
        switch (this.kind) {
            case 0:
                ((Animatable) this.drawable).stop();
                return;
            default:
                ((AnimatedDrawable) this.drawable).stop();
                return;
        }
    }
}
