/*
 * LruCache of bitmaps measured in kilobytes, so the maxSize passed in must be in kilobytes too, as
 * BitmapCache does.
 */
package app.artwork;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public final int kind;

    public BitmapLruCache(int maxSize, int i) {
        super(maxSize);
        this.kind = i;
    }

    // Entry size in kilobytes.
    @Override
    public final int sizeOf(String key, Bitmap value) {
        switch (this.kind) {
            case 0:
                // For example, a 1000 px wide ARGB_8888 bitmap has 4000 row bytes; with 500 rows
                // that is 2,000,000 bytes, or 1953 KB. Integer division rounds down, so a bitmap
                // under 1024 bytes counts as 0.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            default:
                return (value.getRowBytes() * value.getHeight()) / 1024;
        }
    }
}
