/*
 * Loads media artwork on Dispatchers.Default, shows it in the request's view if the view's tag
 * still matches, and caches it under a media-specific key. On API 29 and later the size sent to
 * the loader starts from a dimension resource and switches to the view's measured size once both
 * sides are positive.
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
 * アートワークファイル取得タスクのメディア用
 */
class MediaArtLoadTask(private val request: PlaylistArtRequest) : suspend (CoroutineScope) -> Unit {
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
                // A tag mismatch means the view now shows another item, so the result is dropped
                // and not cached.
                if (tag != null && tag.toString() == request.tag) {
                    if (bitmap != null) {
                        setImageBitmap(bitmap)
                        BitmapCache.put("firstchild_media_albumart_" + tag, bitmap)
                    } else setImageResource(R.drawable.img_albumart_alpha)
                }
            }
        } finally {
            // requestQueue must be non-null; count is decremented after every outcome.
            ArtworkLoader.requestQueue!!.run {
                count--
                release()
            }
        }
    }
}
