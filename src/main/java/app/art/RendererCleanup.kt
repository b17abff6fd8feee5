/*
 * Finishes one artwork request off the main thread. If the request's cacheName URL is not yet in
 * BitmapCache, it downloads that URL over HTTP, decodes and scales the image to sizeLimit, runs
 * applyLogoFilter and stores the result under the same URL. The request counts as done (filtered)
 * whenever the cache holds that URL afterwards, which also covers images that were already cached.
 * The listener is told only in that case. In every case the request then leaves
 * ImageQueue.inFlightRequests and the next queued request is dispatched.
 */
package app.art

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.artwork.BitmapCache
import app.reporting.LocationPrefs
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ArtworkRequest.renderCleanup() {
    val item = this
    // Only the network, decode and cache work runs on the IO dispatcher; the listener call and
    // queue bookkeeping below run after it returns, in the caller's context.
    withContext(Dispatchers.IO) {
        val item_cacheName = item.cacheName
        val cUrl = item.cacheName

        // Download the artwork from network if it is not cached yet
        if (item_cacheName != null && BitmapCache.get(item_cacheName) == null) {
            LocationPrefs.checkMessage("GetAlbumArt pos=${item.requestId}, $cUrl")

            var instreambuilder: InputStream? = null
            try {
                var bm: Bitmap?
                val url = java.net.URL(item_cacheName)
                item_cacheName.startsWith("https")
                val connection = url.openConnection() as java.net.HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 30 * 1000
                connection.readTimeout = 30 * 1000
                connection.addRequestProperty("User-Agent", "MusicCast")
                connection.addRequestProperty("Connection", "Close")

                connection.connect()

                // Read data
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    instreambuilder = connection.inputStream
                }

                bm = BitmapFactory.decodeStream(instreambuilder)

                // Scale artwork to fit the size limit
                if (bm != null) {
                    // The longer side gets sizeLimit and the shorter side keeps the aspect ratio,
                    // e.g. limit 300 with an 800x400 image gives 300x150, 400x800 gives 150x300,
                    // and a square image stays 300x300.
                    var width = item.sizeLimit
                    var height = item.sizeLimit

                    if (bm.height < bm.width) {
                        height = (height * (bm.height.toDouble() / bm.width)).toInt()
                    } else {
                        width = (width * (bm.width.toDouble() / bm.height)).toInt()
                    }

                    // If scaling throws, bm keeps the full-size decoded bitmap, and that bitmap is
                    // filtered and cached instead.
                    try {
                        bm = Bitmap.createScaledBitmap(bm, width, height, true)
                    } catch (be: OutOfMemoryError) {
                        // OOM
                    } catch (e: Exception) {
                        // Error
                    }

                    bm = item.applyLogoFilter(bm)
                    BitmapCache.put(item_cacheName, bm)
                    item.filtered = true
                }

                connection.disconnect()
            } catch (e: Exception) {
                // Ignore
            } catch (e: OutOfMemoryError) {
                // OOM
                System.gc()
            } finally {
                try {
                    instreambuilder?.close()
                } catch (e: IOException) {
                }
            }
        }

        // Mark as done when the artwork is in the cache
        if (BitmapCache.get(cUrl) != null) {
            item.filtered = true
        }
    }

    if (item.filtered) {
        item.listener?.onProgress(item.requestId)
    }

    // Remove from inFlightRequests and dispatch the next request
    synchronized(ImageQueue.pendingRequests) {
        val it = ImageQueue.inFlightRequests.iterator()
        while (it.hasNext()) {
            val inflightRequest = it.next() as ArtworkRequest
            // Every in-flight entry with the same cacheKey is removed, not only this object, so
            // duplicate requests for one image are cleared together.
            if (inflightRequest.cacheKey() == item.cacheKey()) {
                it.remove()
            }
        }

        // dispatchNext runs while the pendingRequests lock is still held, so removal and the next
        // dispatch happen as one step for other threads using that lock.
        ImageQueue.dispatchNext()
    }
}
