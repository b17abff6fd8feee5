/*
 * Process-wide bitmap memory cache: a static BitmapLruCache plus a list of the keys put into it,
 * both guarded by the cache object's monitor. put ignores null bitmaps. If storing throws, put
 * empties both the cache and the key list.
 */
package app.artwork;

import android.graphics.Bitmap;

import java.util.ArrayList;

public abstract class BitmapCache {
    public static final BitmapLruCache memoryCache;
    public static final ArrayList keys;

    static {
        // Half of the maximum heap, counted in kilobytes.
        memoryCache = new BitmapLruCache(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 2, 0);
        keys = new ArrayList();
    }

    public static void clear() {
        BitmapLruCache bitmapLruCache = memoryCache;
        synchronized (bitmapLruCache) {
            bitmapLruCache.evictAll();
            keys.clear();
        }
    }

    public static Bitmap get(String key) {
        BitmapLruCache bitmapLruCache = memoryCache;
        synchronized (bitmapLruCache) {
            return (Bitmap) bitmapLruCache.get(key);
        }
    }

    public static void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            BitmapLruCache bitmapLruCache = memoryCache;
            synchronized (bitmapLruCache) {
                try {
                    bitmapLruCache.put(key, bitmap);
                    // A key is appended on each successful put, so putting the same key twice
                    // lists it twice.
                    keys.add(key);
                } catch (Exception e) {
                    // clear() locks the same monitor again, which Java allows because monitors are
                    // reentrant.
                    clear();
                }
            }
        }
    }
}
