/*
 * Returns a track's artwork as a Bitmap or null. On API 29 and later the request tag is treated as
 * a content URI and loaded as a sized thumbnail. Below that the tag is used as an album _id, and
 * that album's album_art path is decoded. ArtworkLoader.loadBitmap calls invokeSuspend directly.
 */
package app.albumart;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.rooms.Checks;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.IOException;

/**
 * Loads track artwork: from the tag's URI on API 29 and later, else from the album with the tag's id.
 */
public final class TrackArtLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrackArtRequest request;
    public final ArtworkLoader loader;

    public TrackArtLoader(TrackArtRequest request, ArtworkLoader loader, Continuation continuation) {
        super(2, continuation);
        this.request = request;
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        if (Build.VERSION.SDK_INT >= 29) {
            String artworkUri = this.request.tag;
            // A view with no tag skips the lookup and gives null.
            if(artworkUri != null) {
                Size size = new Size(this.request.width, this.request.height);
                try {
                    return this.loader.context.getContentResolver().loadThumbnail(Uri.parse(artworkUri), size, null);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        else {
            // String concatenation turns a null tag into the text "null" instead of throwing here.
            Cursor cursor = this.loader.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"}, "_id=?", new String[]{"" + this.request.tag}, null);
            try {
                Checks.checkNotNull(cursor);
                if (cursor.moveToFirst()) {
                    String artworkUri = null;
                    int index = cursor.getColumnIndex("album_art");
                    if (index >= 0) {
                        artworkUri = cursor.getString(index);
                    }
                    if(artworkUri != null) {
                        // The bitmap is decoded before the finally block runs, so the cursor is
                        // still open at that point but is no longer read.
                        return ArtworkLoader.decodeSampledBitmap(this.loader, artworkUri);
                    }
                }
            }
            finally {
                // The finally block closes the cursor on every exit, including the early return of
                // a decoded bitmap.
                Checks.checkNotNull(cursor);
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TrackArtLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TrackArtLoader(this.request, this.loader, continuation);
    }
}
