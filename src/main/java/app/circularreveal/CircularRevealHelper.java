/*
 * Holds the reveal state, scrim paint and optional overlay drawable for a view that implements
 * CircularRevealRenderer, and draws the scrim and overlay on top of that renderer's own drawing. A
 * reveal that covers the whole view is stored with radius Float.MAX_VALUE. setRevealInfo writes
 * that marker, and getRevealInfo turns it back into a real radius from the view's current size.
 * The setters invalidate the host view so the next draw pass shows the change.
 */
package app.circularreveal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import geometry.RevealGeometry;

public final class CircularRevealHelper {


    /**
     * Null when no reveal is set; otherwise a private copy of what setRevealInfo received.
     */
    public RevealInfo revealInfo;

    public final CircularRevealRenderer view;
    public final View hostView;


    /**
     * Starts transparent, so draw skips the scrim rectangle until setScrimColor gives it a
     * non-zero alpha.
     */
    public final Paint scrimPaint;

    public Drawable overlayDrawable;


    public CircularRevealHelper(CircularRevealRenderer circularRevealRenderer) {
        this.view = circularRevealRenderer;
        // The renderer must also be a View, or this cast throws ClassCastException.
        this.hostView = (View) circularRevealRenderer;

        // Clears the will-not-draw flag so the view's drawing runs even if it draws nothing else.
        hostView.setWillNotDraw(false);

        new Path();
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        scrimPaint.setColor(Color.TRANSPARENT);
    }



    public void setScrimColor(int color) {
        scrimPaint.setColor(color);
        hostView.invalidate();
    }



    public void draw(Canvas canvas) {
        boolean shouldDrawRevealPaint = revealInfo != null && revealInfo.radius != Float.MAX_VALUE;

        // Draws the renderer's content first so the scrim and overlay land on top of it.
        view.draw(canvas);

        // Draw the scrim color over the whole view.
        if (shouldDrawRevealPaint
                ? Color.alpha(scrimPaint.getColor()) != 0
                : Color.alpha(scrimPaint.getColor()) != 0) {
            canvas.drawRect(0, 0, hostView.getWidth(), hostView.getHeight(), scrimPaint);
        }

        // Draw the optional overlay drawable.
        if (overlayDrawable != null && revealInfo != null) {
            Rect bounds = overlayDrawable.getBounds();
            // Centers the drawable's bounds on the reveal center: a center of (200, 300) with 48 ×
            // 48 bounds translates by (176, 276).
            float centerX = revealInfo.centerX - bounds.width() / 2f;
            float centerY = revealInfo.centerY - bounds.height() / 2f;

            canvas.translate(centerX, centerY);

            overlayDrawable.draw(canvas);
            // Undoes the translation so later drawing on this canvas uses the original origin.
            canvas.translate(-centerX, -centerY);
        }

    }

    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
        hostView.invalidate();
    }

    /**
     * Returns the info revealing this view, or {@code null} if no reveal is defined on it.
     */
    public RevealInfo getRevealInfo() {
        if (revealInfo == null) {
            return null;
        }
        // Returns a copy, so callers can change it without altering the stored state.
        RevealInfo revealInfo = new RevealInfo(this.revealInfo);
        if (revealInfo.radius == Float.MAX_VALUE) {
            // Replaces the full-coverage marker with the radius computed from the current width
            // and height, so the value still fits the view after a resize.
            revealInfo.radius =
                    RevealGeometry.computeMaxRadius(
                            revealInfo.centerX,
                            revealInfo.centerY,
                            hostView.getWidth(),
                            hostView.getHeight());
        }
        return revealInfo;
    }

    /**
     * Sets the info revealing this view.
     */
    public void setRevealInfo(RevealInfo revealInfo) {
        if (revealInfo == null) {
            this.revealInfo = null;
        } else {
            // The first reveal gets its own copy; later calls overwrite the stored object field by
            // field.
            if (this.revealInfo == null) {
                this.revealInfo = new RevealInfo(revealInfo);
            } else {
                float centerX = revealInfo.centerX;
                float centerY = revealInfo.centerY;
                float radius = revealInfo.radius;
                this.revealInfo.centerX = centerX;
                this.revealInfo.centerY = centerY;
                this.revealInfo.radius = radius;
            }
            // A radius that covers the whole view is stored as Float.MAX_VALUE.
            if (revealInfo.radius + 0.0001f
                    >= RevealGeometry.computeMaxRadius(
                            revealInfo.centerX,
                            revealInfo.centerY,
                            hostView.getWidth(),
                            hostView.getHeight())) {
                this.revealInfo.radius = Float.MAX_VALUE;
            }
        }
        hostView.invalidate();
    }

    /**
     * Returns {@code true} if the view is opaque and no reveal circle limits it;
     * otherwise returns {@code false}.
     */
    public boolean isRevealed() {
        return view.isOpaque() && (revealInfo == null || revealInfo.radius == Float.MAX_VALUE);
    }
}
