package app.alexa

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Handles the first queued item on the IO dispatcher, then removes it and
 * schedules the next one on the main thread.
 */
internal fun NetworkProc.launchQueueDrain() {
    launch(Dispatchers.Main) {
        // The mutex is held across the IO send, so only one item is in flight at a time.
        mutex.withLock {
            if (cmdQueue.size <= 0) {
                ready = true
                return@launch
            }
            // While paused and not forced, nothing is sent and the queue is kept.
            if (!released || keepRunning) {
                if (ready) {
                    ready = false
                    val item = cmdQueue.first()
                    withContext(Dispatchers.IO) { send(item) }
                    // The item is removed only after send returns. The recursive launch waits on
                    // the mutex until this block releases it.
                    cmdQueue.removeFirst()
                    ready = true
                    launchQueueDrain()
                }
            }
        }
    }
}
