package app.rooms

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and passes the resulting message to the host's handler.
 */
suspend fun dispatchResponse(request: TunerScope) {
    val message = withContext(Dispatchers.IO) { performRequest(request) }
    // Runs back in the caller's context after the IO work returns, not on the IO dispatcher.
    request.host.handler.handleMessage(message)  // Use handler from host
}
