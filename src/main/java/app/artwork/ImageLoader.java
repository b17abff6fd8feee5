/*
 * Coroutine scope that loads one image for an ImageView and/or a CrossFadeImageView under a cache
 * key. loadImage tags each non-null view with the key, signals onLoading, then launches an
 * ArtworkUpdateTask. AlbumArtFetcher reads this loader's PayloadCipher, context and key, and
 * leaves its decoded image in bitmap. loadingKeys is static and shared by every loader.
 */
package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.parser.PayloadCipher;

import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ImageLoader implements CoroutineScope {
    public static final ArrayList loadingKeys = new ArrayList();
    public Bitmap bitmap;
    public final ImageCallback callback;
    public final String cacheKey;
    public final Context context;
    public final ImageView imageView;
    public final PayloadCipher imageState;
    public final CrossFadeImageView crossFadeView;
    public int pendingId = -1;
    public final String tag;

    public ImageLoader(Context mContext, ImageView imageView, CrossFadeImageView crossFadeImageView, String str, String str2, ImageCallback imageCallback) {
        this.context = mContext;
        this.imageView = imageView;
        this.crossFadeView = crossFadeImageView;
        this.cacheKey = str;
        this.tag = str2;
        this.callback = imageCallback;
        this.imageState = new PayloadCipher();
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }

    public final void loadImage(String str) {
        View view = this.imageView;
        if (view != null) {
            view.setTag(this.cacheKey);
        }
        CrossFadeImageView crossFadeImageView = this.crossFadeView;
        if (crossFadeImageView != null) {
            crossFadeImageView.setTag(this.cacheKey);
        }
        ImageCallback imageCallback = this.callback;
        if (imageCallback != null) {
            imageCallback.onLoading();
        }
        // Dispatchers.getMain is passed explicitly, so this coroutine starts on the main thread
        // instead of the scope's default dispatcher.
        BuildersKt.launch(this, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> new ArtworkUpdateTask(this, str).execute(continuation));
    }
}
