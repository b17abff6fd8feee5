/*
 * Runs ImageDownloadTask on the IO dispatcher, stores its bitmap (possibly null) in coverArt, then
 * notifies the listener, which therefore sees the new value.
 */
package app.ixdavan

import app.model.RoomInfo
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloads the cover image and refreshes the listener.
suspend fun IxdavanLookup.fetchCoverArt(coverUrl: String?) {
    coverArt = withContext(Dispatchers.IO) {
        (ImageDownloadTask(coverUrl, null) as suspend CoroutineScope.() -> Bitmap?).invoke(this)
    }

    (listener as RoomInfo).onIxdavanError()
}
