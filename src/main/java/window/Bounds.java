/*
 * Copies a Rect's four edges into final int fields, so later changes to the Rect don't affect this
 * object, and two bounds compare and hash by value.
 */
package window;

import android.graphics.Rect;

/**
 * Window bounds as four edges.
 */
public final class Bounds {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Bounds(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Bounds)) return false;
        Bounds b = (Bounds) other;
        return left == b.left && top == b.top && right == b.right && bottom == b.bottom;
    }

    @Override
    public int hashCode() {
        // Example: edges 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810. Large edges overflow and
        // wrap, which equality does not depend on.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
