/*
 * Turns an ArtworkTarget's tag into a Bitmap or null. On API 29 and later the tag is parsed as a
 * URI and loaded as a sized thumbnail. Below that it is decoded as a file path through
 * ArtworkLoader.decodeSampledBitmap. ArtworkLoader.loadBitmap runs it on the calling thread
 * through invokeSuspend.
 */
package app.albumart;

import android.net.Uri;
import android.os.Build;
import android.util.Size;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.rooms.Checks;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.IOException;

public final class UriArtworkLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArtworkTarget request;
    public final ArtworkLoader loader;

    public UriArtworkLoader(ArtworkTarget request, ArtworkLoader loader, Continuation continuation) {
        super(2, continuation);
        this.request = request;
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        String artworkUri = this.request.tag;
        // A missing tag returns null before any platform call, on every API level.
        if (artworkUri == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            Size size = new Size(request.width, request.height);
            try {
                return loader.context.getContentResolver().loadThumbnail(Uri.parse(request.tag), size, null);
            } catch (IOException e) {
                return null;
            }
        } else {
            // Below API 29 the tag has to be a readable file path, because
            // BitmapFactory.decodeFile reads it directly.
            return ArtworkLoader.decodeSampledBitmap(loader, artworkUri);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UriArtworkLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UriArtworkLoader(request, loader, continuation);
    }
}
