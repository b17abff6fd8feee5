package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Counts the owning task as active, fetches its device description off the
 * main thread and hands the result (or null) back to the owner.
 */
internal class RefreshDevices(private val owner: XmlParseTask) {
    suspend operator fun invoke() {
        // Count this task as running when the scheduler started it (loader set).
        if (owner.loader != null) {
            val queue = TaskScheduler.taskQueue
            if (queue != null) {
                // activeCount is only changed under the queue's lock, so other updates to it must
                // lock the same queue.
                synchronized(queue) {
                    TaskScheduler.activeCount++
                }
            }
        }
        // The fetch runs on the IO dispatcher. onTaskComplete then runs in the caller's context,
        // even when the result is null.
        val info = withContext(Dispatchers.IO) {
            FetchDescription(owner)()
        }
        XmlParseTask.onTaskComplete(owner, info)
    }
}

/** Starts the task's fetch in its own scope; the main thread gets the result. */
fun launchRefresh(task: XmlParseTask) {
    task.launch(Dispatchers.Main) { RefreshDevices(task)() }
}
