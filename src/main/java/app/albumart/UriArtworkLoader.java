package app.albumart;

import android.net.Uri;
import android.os.Build;
import android.util.Size;

import androidx.appcompat.widget.x0_2;

import app.context.ContextHolder;
import app.coroutines.CoroutineScope;
import app.core.Unit;
import app.functions.ContinuationFunction;
import app.rooms.Checks;
import app.suspend.SuspendLambda;

import java.io.IOException;

/**
 * Coroutine body that loads artwork from the request's tag. It yields null when the tag is null or
 * when reading fails.
 */
public final class UriArtworkLoader extends SuspendLambda implements ContinuationFunction {
    public final ArtworkTarget request;
    public final ArtworkLoader loader;

    public UriArtworkLoader(ArtworkTarget request, ArtworkLoader loader, ContextHolder continuation) {
        super(2, continuation);
        this.request = request;
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        String artworkUri = this.request.tag;
        if (artworkUri == null) {
            return null;
        }

        // On API 29 and later, the tag is parsed as a URI and passed with the requested size. An
        // IOException there yields null.
        if (Build.VERSION.SDK_INT >= 29) {
            Size size = new Size(request.width, request.height);
            try {
                return x0_2.c(loader.context.getContentResolver(), Uri.parse(request.tag), size);
            } catch (IOException e) {
                return null;
            }
        } else {
            // Below API 29, the tag is used directly as a file path to decode.
            return ArtworkLoader.decodeSampledBitmap(loader, artworkUri);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it at once, with Unit
        // as the resumed value.
        return ((UriArtworkLoader) create((CoroutineScope) obj, (ContextHolder) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final ContextHolder create(Object obj, ContextHolder continuation) {
        // The scope argument is ignored; the new instance shares this request and loader.
        return new UriArtworkLoader(request, loader, continuation);
    }
}
