/*
 * Produces artwork bitmaps for image views in media lists. The first loader constructed creates
 * the static request queue, becoming its owner, and the static bitmap cache; later loaders share
 * both. load wraps a view in a TrackArtRequest and passes it to the queue. The loadBitmap
 * overloads run the matching loader class for each request kind, and decodeSampledBitmap is their
 * shared file-decoding step.
 */
package app.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.rooms.Checks;
import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

public final class ArtworkLoader {

    public final Context context;
    public final int listType;
    public static ArtworkRequestQueue requestQueue;
    public static HashMap bitmapCache;

    public ArtworkLoader(Context activity, int listType) {
        this.context = activity;
        this.listType = listType;
        // Later loaders reuse this queue and its first owner, even when they have another context
        // or list type.
        if (requestQueue == null) {
            requestQueue = new ArtworkRequestQueue();
            requestQueue.owner = this;
            if (requestQueue.pending == null) {
                requestQueue.pending = new ArrayList();
            }
        }

        if (bitmapCache == null) {
            bitmapCache = new HashMap();
        }
    }

    /**
     * Decodes the image file at the given path, downsampled to the list's thumbnail size.
     */
    public static final Bitmap decodeSampledBitmap(ArtworkLoader loader, String artworkUri) {
        // Determine the desired thumbnail size based on the list type
        int maxSize = 0;
        int listType = ListTypes.ordinal(loader.listType);
        // Ordinals 1 and 6 get general_64 and all others get general_40; getDimension returns
        // pixels and the cast drops any fraction.
        if (listType == 1 || listType == 6) {
            maxSize = (int) loader.context.getResources().getDimension(R.dimen.general_64);
        }
        else {
            maxSize = (int) loader.context.getResources().getDimension(R.dimen.general_40);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(artworkUri, options);

        options.inJustDecodeBounds = false;
        int scaleFactor = 1;
        if (options.outHeight > maxSize || options.outWidth > maxSize) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;

            // Doubles the sample size while both halved sides exceed maxSize, which keeps the
            // result above maxSize. Example: a 1000x800 image with maxSize 64 has halves 500 and
            // 400. The scale goes 2, 4, 8 and stops because 400/8=50, so the image decodes at
            // about 125x100.
            while (halfHeight / scaleFactor > maxSize && halfWidth / scaleFactor > maxSize) {
                scaleFactor = scaleFactor * 2;
            }
        }
        options.inSampleSize = scaleFactor;

        options.inMutable = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(artworkUri, options);
    }

    public final void load(ImageView imageView) {
        TrackArtRequest request = new TrackArtRequest(this, imageView);
        ArtworkRequestQueue ackResponse = requestQueue;
        Checks.checkNotNull(ackResponse);
        ackResponse.enqueue(request);
    }

    /**
     * Loads the artwork a request names, on the calling (background) thread; null when there is
     * none. Each kind of request has its own lookup.
     */
    public final Bitmap loadBitmap(TrackArtRequest request) {
        // invokeSuspend runs with a null continuation, so the lookup finishes on the calling
        // thread and its result is cast to Bitmap.
        return (Bitmap) new TrackArtLoader(request, this, null).invokeSuspend(Unit.INSTANCE);
    }

    public final Bitmap loadBitmap(AlbumArtRequest request) {
        return (Bitmap) new AlbumArtLoader(this, request, null).invokeSuspend(Unit.INSTANCE);
    }

    public final Bitmap loadBitmap(PlaylistArtRequest request) {
        return (Bitmap) new PlaylistArtLoader(this, request, null).invokeSuspend(Unit.INSTANCE);
    }

    public final Bitmap loadBitmap(ArtworkTarget request) {
        return (Bitmap) new UriArtworkLoader(request, this, null).invokeSuspend(Unit.INSTANCE);
    }
}
