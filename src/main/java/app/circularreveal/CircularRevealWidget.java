package app.circularreveal;

import android.graphics.drawable.Drawable;

/**
 * The reveal circle and scrim color are animated through CircularRevealProperty and
 * CircularRevealScrimProperty.
 */
public interface CircularRevealWidget extends CircularRevealRenderer {

    // Getter and setter for the circular reveal scrim color
    public int getScrimColor();
    public void setScrimColor(int color);

    public void buildRevealCache();

    public void destroyRevealCache();

    /**
     * Sets the overlay drawable for this reveal widget.
     */
    public void setOverlayDrawable(Drawable drawable);

    /**
     * Returns the info revealing this view.
     */
    public RevealInfo getRevealInfo();

    /**
     * Sets the info revealing this view.
     */
    public void setRevealInfo(RevealInfo revealInfo);
}
