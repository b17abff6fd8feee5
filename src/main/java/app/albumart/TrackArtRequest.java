/*
 * Carries one track-artwork lookup, built by ArtworkLoader.load for each view: the loader, the
 * view, and its tag read once as a string (null if the view has no tag). width and height stay 0
 * until set and give the thumbnail size; coroutine work runs on the IO dispatcher.
 */
package app.albumart;

import android.widget.ImageView;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Artwork request bound to an image view; the view's tag identifies the track artwork.
 */
public final class TrackArtRequest implements CoroutineScope {

    public final ArtworkLoader loader;
    public int height;
    public int width;
    public final ImageView view;
    public String tag;

    public TrackArtRequest(ArtworkLoader loader, ImageView imageView) {
        this.loader = loader;
        this.view = imageView;
        if(imageView.getTag() != null) {
            this.tag = imageView.getTag().toString();
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getIO();
    }
}
