/*
 * Coroutine scope on the default dispatcher carrying a TunerPresets owner; BitmapDownloader holds
 * one while downloading.
 */
package app.artwork;

import app.ui.TunerPresets;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ImageScope implements CoroutineScope {
    public final TunerPresets owner;

    public ImageScope(TunerPresets owner) {
        this.owner = owner;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}
