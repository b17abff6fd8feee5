/*
 * Loads a track's artwork on Dispatchers.Default, shows it if the view still holds the request's
 * tag, and caches it. On API 29 and later the requested size is taken from a dimension resource,
 * or from the view when it already has positive width and height.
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
 * アートワークファイル取得タスクの楽曲用
 */
class SongArtLoadTask(private val request: TrackArtRequest) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Below API 29 the request keeps its existing width and height.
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
                // On a null bitmap a fallback drawable is shown and nothing is cached.
                if (tag != null && tag.toString() == request.tag) {
                    if (bitmap != null) {
                        setImageBitmap(bitmap)
                        BitmapCache.put("song_albumart_" + tag, bitmap)
                    } else setImageResource(R.drawable.img_albumart_alpha)
                }
            }
        } finally {
            // Updates the shared queue on every exit path, including failure and cancellation.
            ArtworkLoader.requestQueue!!.run {
                count--
                release()
            }
        }
    }
}
