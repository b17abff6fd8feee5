/*
 * Describes one artwork load and also serves as the coroutine scope that load is launched in, with
 * the Default dispatcher as its context. cacheKey gives the identity the queue uses to drop
 * duplicates, and applyLogoFilter post-processes a bitmap for one particular station id.
 */
package app.art;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.rooms.Checks;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.CoroutineContext;

public final class ArtworkRequest implements CoroutineScope {
    public final String cacheName;
    public int sizeLimit;
    public ProgressListener listener;
    public String stationId;
    public boolean filtered;
    public final int requestId;

    public ArtworkRequest(int requestId, String cacheName) {
        this.requestId = requestId;
        this.cacheName = cacheName;
        this.sizeLimit = 400;
    }

    /**
     * For example, cacheName "art" and requestId 7 give "art7". A non-null listener's string form
     * is appended, so equal names and ids with different listeners get different keys.
     */
    public final String cacheKey() {
        String key = this.cacheName + this.requestId;
        if (this.listener != null) {
            key = app.util.StringUtils.builder(key).append(this.listener).toString();
        }
        return key;
    }

    /**
     * Any other station id, a null id or a null bitmap returns the argument unchanged, which may
     * be null.
     */
    public final Bitmap applyLogoFilter(Bitmap bitmap) {
        String stationId = this.stationId;
        if (stationId != null && Checks.isEqual("radiko", stationId) && bitmap != null) {
            // Draw the logo on a white background
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(mutableBitmap);
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // -1 is the ARGB int with every bit set. Filling the copy first makes the transparent
            // parts of the source opaque once the source is drawn on top.
            canvas.drawColor(-1);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            return mutableBitmap;
        }
        return bitmap;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
