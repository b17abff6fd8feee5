/*
 * Loads album artwork on Dispatchers.Default, shows it if the view's tag still matches the
 * request, and caches it. On API 29 and later the target size starts from a dimension resource and
 * becomes the view's laid-out size when both sides are positive.
 */
package app.albumart

import android.graphics.Bitmap
import android.os.Build
import app.artwork.BitmapCache
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * アートワークファイル取得タスクのアルバム用
 */
class FirstChildArtLoadTask(private val request: AlbumArtRequest) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.loader.apply {
                request.width = context.resources.getDimension(R.dimen.general_160).toInt()
                request.height = context.resources.getDimension(R.dimen.general_160).toInt()
            }
            request.view.let { view ->
                if (view.width > 0 && view.height > 0) {
                    request.width = view.width
                    request.height = view.height
                }
            }
        }
        try {
            val bitmap: Bitmap? = withContext(Dispatchers.Default) { request.loader.loadBitmap(request) }
            request.view.apply {
                if (tag != null && tag.toString() == request.tag) {
                    if (bitmap != null) {
                        setImageBitmap(bitmap)
                        // The view tag equals request.tag here, so tag 42 is cached as
                        // firstchild_album_albumart_42.
                        BitmapCache.put("firstchild_album_albumart_" + tag, bitmap)
                    } else setImageResource(R.drawable.img_albumart_alpha)
                }
            }
        } finally {
            // Runs on every exit path, so the queue count drops even when loading throws.
            ArtworkLoader.requestQueue!!.run {
                count--
                release()
            }
        }
    }
}
