package app.rooms

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and passes the resulting message to the host's handler.
 */
suspend fun dispatchResponse(request: TunerScope) {
    val message = withContext(Dispatchers.IO) { performRequest(request) }
    // Runs back in the caller's context after the IO work returns, not on the IO dispatcher.
    request.host.dialog.handleMessage(message)  // Use handler from host
}

/** Starts the request on the main thread; its reply reaches the host's handler there. */
fun launchRequest(request: TunerScope) {
    CoroutineScope(Dispatchers.Main).launch { dispatchResponse(request) }
}
