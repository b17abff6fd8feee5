package app.artwork

import app.devices.DeviceConfigLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the model list loaded for the scope's context in the scope, then runs
 * the connect-model fetch on the IO dispatcher.
 *
 * @param context the connect-model scope receiving the model list.
 */
internal suspend fun setupModels(context: ConnectModelScope) {
    val cached = DeviceConfigLoader.loadModelList(context.context)
    // The list is stored before the fetch starts, so it is already in the scope when the fetch
    // runs.
    context.cachedTable = cached
    withContext(Dispatchers.IO) {
        (ConnectModelFetcher(context, null) as suspend CoroutineScope.() -> Any?).invoke(this)
    }
}
