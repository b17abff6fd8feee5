/*
 * Holds bitmaps in one shared LRU cache and records each key put into it in a parallel list. Every
 * call locks on the cache object, so the cache and the key list change together.
 */
package app.artwork;

import android.graphics.Bitmap;

import java.util.ArrayList;

public abstract class BitmapCache2 extends BitmapCache {
    public static final BitmapLruCache cache;
    public static final ArrayList keys2;

    static {
        // Half of the maximum heap, in kilobytes
        cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024) / 2, 1);
        keys2 = new ArrayList();
    }

    public static void clear() {
        synchronized (cache) {
            cache.evictAll();
            keys2.clear();
        }
    }

    /**
     * A null bitmap is ignored. A key put twice appears twice in keys2. If the cache throws, both
     * the cache and the list are emptied so they stay in step.
     */
    public static void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (cache) {
                try {
                    cache.put(key, bitmap);
                    keys2.add(key);
                } catch (Exception e) {
                    clear();
                }
            }
        }
    }

    public static Bitmap get(String key) {
        Bitmap bitmap;
        synchronized (cache) {
            bitmap = (Bitmap) cache.get(key);
        }
        return bitmap;
    }
}
