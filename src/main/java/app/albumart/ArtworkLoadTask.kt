/*
 * Loads one artwork bitmap and shows it in the request's view only if the view still carries the
 * request's tag. On API 29 and later the target size comes from a dimension resource, replaced by
 * the view's own size once both sides are positive. Decoding runs on Dispatchers.Default, and the
 * shared request queue is updated in finally.
 */
package app.albumart

import android.graphics.Bitmap
import android.os.Build
import app.artwork.BitmapCache
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ArtworkLoadTask(private val request: ArtworkTarget) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.loader.apply {
                request.width = context.resources.getDimension(R.dimen.general_160).toInt()
                request.height = context.resources.getDimension(R.dimen.general_160).toInt()
            }

            request.viewRef?.get()?.let { view ->
                if (view.width > 0 && view.height > 0) {
                    request.width = view.width
                    request.height = view.height
                }
            }
        }

        try {
            val bitmap: Bitmap? = withContext(Dispatchers.Default) { request.loader.loadBitmap(request) }
            request.viewRef?.get()?.let { view ->
                if (view.tag != null && view.tag.toString() == request.tag) {
                    if (bitmap != null) {
                        // キャッシュに登録し、キャッシュから取り出した画像を表示する
                        BitmapCache.put(request.tag, bitmap)
                        view.setImageBitmap(BitmapCache.get(view.tag.toString()))
                    } else view.setImageResource(R.drawable.img_albumart_alpha)
                }
            }
        } finally {
            // Runs after success, failure or cancellation; requestQueue must be non-null here or
            // the call throws.
            ArtworkLoader.requestQueue!!.run {
                count--
                release()
            }
        }
    }
}
