/*
 * onLoading is called by ImageLoader.loadImage before a load starts; onLoaded receives a Bitmap.
 */
package app.artwork;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onLoaded(Bitmap bitmap);

    void onLoading();
}
