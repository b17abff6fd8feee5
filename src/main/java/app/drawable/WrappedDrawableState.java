/*
 * Constant state for WrappedDrawable: holds the inner ShapedDrawable and its visibility flag, and
 * creates copies that do not share the inner drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.shape.ShapedDrawable;

public final class WrappedDrawableState extends Drawable.ConstantState {

    public ShapedDrawable drawable;
    public boolean stateMatched;

    public WrappedDrawableState(WrappedDrawableState drawableState) {
        // Copies through the inner drawable's own constant state, giving the copy a separate inner
        // drawable.
        this.drawable = (ShapedDrawable) drawableState.drawable.constantState.newDrawable();
        this.stateMatched = drawableState.stateMatched;
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        return new WrappedDrawable(new WrappedDrawableState(this));
    }

    /**
     * Leaves drawable null; createState in WrappedDrawable fills it.
     */
    public WrappedDrawableState() {
    }
}
