package app.albumart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The queue of local artwork requests shared by every ArtworkLoader (ArtworkLoader.requestQueue).
 * Requests come from the list adapters on the main thread; at most MAX_RUNNING load tasks run at
 * once, the newest request first, and each task gives its slot back (count--, release()) when it
 * ends.
 */
class ArtworkRequestQueue {
    /** The loader that created the queue. */
    @JvmField
    var owner: ArtworkLoader? = null
    @JvmField
    var pending: ArrayList<CoroutineScope>? = null
    /** Load tasks currently running. */
    @JvmField
    var count = 0

    fun enqueue(request: CoroutineScope) {
        add(request)
    }

    fun add(request: CoroutineScope) {
        pending!!.add(request)
        release()
    }

    /**
     * Starts waiting requests while fewer than MAX_RUNNING tasks run.
     */
    fun release() {
        val waiting = pending ?: return
        while (count < MAX_RUNNING && waiting.isNotEmpty()) {
            val request = waiting.removeAt(waiting.size - 1)
            count++
            when (request) {
                is TrackArtRequest -> request.launch(Dispatchers.Main, block = SongArtLoadTask(request))
                is AlbumArtRequest -> request.launch(Dispatchers.Main, block = FirstChildArtLoadTask(request))
                is PlaylistArtRequest -> request.launch(Dispatchers.Main, block = MediaArtLoadTask(request))
                is ArtworkTarget -> request.launch(Dispatchers.Main, block = ArtworkLoadTask(request))
                else -> count--
            }
        }
    }

    companion object {
        const val MAX_RUNNING = 4
    }
}
