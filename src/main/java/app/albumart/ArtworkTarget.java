/*
 * Carries a lookup whose view tag, read once as a string, is an artwork URI or path. The view is
 * held weakly, so a pending request does not keep it alive, and viewRef.get() may then return
 * null.
 */
package app.albumart;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Artwork request bound to an image view; the view's tag holds the artwork URI.
 */
public final class ArtworkTarget implements CoroutineScope {

    public final ArtworkLoader loader;
    public int height;
    public int width;
    public final WeakReference<ImageView> viewRef;
    public String tag;

    public ArtworkTarget(ArtworkLoader loader, ImageView imageView) {
        this.loader = loader;
        this.viewRef = new WeakReference<>(imageView);
        if (imageView.getTag() != null) {
            this.tag = imageView.getTag().toString();
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getIO();
    }
}
