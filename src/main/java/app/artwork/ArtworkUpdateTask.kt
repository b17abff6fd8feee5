/*
 * Runs after ImageLoader's fetch: AlbumArtFetcher runs on the IO dispatcher and returns a status
 * code, and then the resulting bitmap is resized, given a backing colour for some tags, cached and
 * shown. The task works on its owner's fields (bitmap, tag, views, cacheKey, pendingId, callback).
 * It finishes by taking cacheKey out of ImageLoader.loadingKeys.
 */
package app.artwork

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import app.bundle.CrashlyticsSettings
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ArtworkUpdateTask objects will fetch the bitmap and apply it to the pertinent views
 */
class ArtworkUpdateTask(private val owner: ImageLoader, private val artKey: String) {

    suspend fun execute() {
        // A non-zero reply means failure and brings in the placeholder further down, even when a
        // bitmap is set.
        val reply = withContext(Dispatchers.IO, app.artwork.AlbumArtFetcher(owner, artKey, null) as suspend CoroutineScope.() -> Int)
        if (owner.bitmap != null) {
            try {
                // Images over 2560×1440 pixels are scaled so the longer side is 1920, keeping the
                // aspect ratio. For example, 4000×3000 becomes 1920×1440. If the scaling fails,
                // the full-size bitmap is kept.
                if (owner.bitmap!!.width * owner.bitmap!!.height > 3686400) { // 2560 * 1440
                    var width = 1920
                    var height = 1920
                    if (owner.bitmap!!.width < owner.bitmap!!.height) {
                        width = owner.bitmap!!.width * height / owner.bitmap!!.height
                    } else {
                        height = owner.bitmap!!.height * width / owner.bitmap!!.width
                    }
                    owner.bitmap = Bitmap.createScaledBitmap(owner.bitmap!!, width, height, true)
                }
            } catch (e: Exception) {
            } catch (e: OutOfMemoryError) {
            }

        }
        when (owner.tag) {
            "radiko", "siriusxm" -> if (owner.bitmap != null) {
                // A solid colour, chosen by tag, is drawn first and the art on top of it, so
                // transparent areas of the art show that colour.
                val coloredBitmap = owner.bitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                val defaultPaint = Paint()
                val canvas = Canvas(coloredBitmap)
                canvas.clipRect(0, 0, owner.bitmap!!.width, owner.bitmap!!.height)
                if ("radiko" == owner.tag) {
                    canvas.drawColor(-0x1)
                } else {
                    canvas.drawColor(-0x1000000) //siriusxm
                }
                canvas.drawBitmap(owner.bitmap!!, 0f, 0f, defaultPaint)

                owner.bitmap = coloredBitmap
            }
        }

        val callback = owner.callback
        val imageView = owner.imageView
        val crossFadeView = owner.crossFadeView
        val cacheKey = owner.cacheKey
        if (imageView != null || crossFadeView != null) {
            // Results go to the views only while one of them is still tagged with this cacheKey;
            // otherwise nothing is shown and the callback is not called.
            if ((imageView?.tag == null || imageView.tag != cacheKey) && (crossFadeView?.tag == null || crossFadeView.tag != cacheKey)) {

            } else {
                if (reply != 0 || owner.bitmap == null) {
                    val drawable = if ("pandora" != owner.tag) {
                        if (owner.pendingId > 0) {
                            owner.context.resources.getDrawable(owner.pendingId)
                        } else {
                            owner.context.resources.getDrawable(CrashlyticsSettings.randomAlbumArtResource())
                        }
                    } else {
                        owner.context.resources.getDrawable(R.drawable.img_noalbumart_for_pandora)
                    }
                    owner.bitmap = (drawable as BitmapDrawable).bitmap
                } else {
                    // Cache the loaded album art
                    BitmapCache.put(cacheKey!!, owner.bitmap!!)
                }

                if (imageView != null) {
                    imageView.setImageBitmap(owner.bitmap)
                }
                if (crossFadeView != null) {
                    val bitmap = owner.bitmap
                    crossFadeView.setImageBitmap(bitmap)
                }

                if (callback != null) {
                    callback.onLoaded(owner.bitmap)
                }
            }
        } else {
            if (callback != null) {
                callback.onLoaded(owner.bitmap)
            }
        }

        // The key is removed from loadingKeys whether the result was shown, skipped or replaced by
        // a placeholder.
        if (ImageLoader.loadingKeys.contains(cacheKey)) {
            ImageLoader.loadingKeys.remove(cacheKey)
        }
    }
}
