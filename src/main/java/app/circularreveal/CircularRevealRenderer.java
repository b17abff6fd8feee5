package app.circularreveal;

import android.graphics.Canvas;

/**
 * Views implementing this interface render themselves for circular revealing.
 */
public interface CircularRevealRenderer {

    /**
     * isRevealed relies on this; a view that is not opaque never counts as revealed.
     */
    public boolean isOpaque();

    public void draw(Canvas canvas);
}
