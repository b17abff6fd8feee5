package app.albumart;

import android.widget.ImageView;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Artwork request bound to an image view; the view's tag holds the genre or playlist id.
 */
public final class PlaylistArtRequest implements CoroutineScope {
    public final ArtworkLoader loader;
    public int height;
    public int width;
    public final ImageView view;
    /**
     * Genre or playlist id as text, or null when the view had no tag.
     */
    public String tag;

    /**
     * Captures the tag once at construction, so later tag changes on the view are not seen.
     */
    public PlaylistArtRequest(ArtworkLoader loader, ImageView imageView) {
        this.loader = loader;
        this.view = imageView;
        if (this.view.getTag() != null) {
            this.tag = imageView.getTag().toString();
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Cursor queries and decoding run on the IO dispatcher.
        return Dispatchers.getIO();
    }
}
