/*
 * Wraps window bounds in a Bounds delegate and defines equality, hashing and text output entirely
 * through that delegate.
 */
package window2;

import android.graphics.Rect;

import app.rooms.Checks;

import window.Bounds;

public final class WindowMetrics {

    public final Bounds delegate;

    public WindowMetrics(Rect bounds) {
        this.delegate = new Bounds(bounds);
    }

    public final Rect getBounds() {
        Bounds bounds = this.delegate;
        bounds.getClass();
        // A new Rect is built on every call, so changing the returned Rect leaves the stored
        // bounds untouched.
        return new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // The classes must match exactly, so an instance of any other class never compares equal
        // to this one.
        if (obj == null || !Checks.areEqual(WindowMetrics.class, obj.getClass())) return false;
        WindowMetrics windowMetricsOther = (WindowMetrics) obj;
        return Checks.areEqual(this.delegate, windowMetricsOther.delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return "WindowMetrics { bounds: " + getBounds() + " }";
    }
}
