package app.artwork

import app.parser.ResponseParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies the model table cached in shared preferences, if any, then fetches
 * the model table on the IO dispatcher. Afterwards the dialog, if any, is
 * refreshed.
 *
 * @param context the model table loading scope holding the config.
 * @param source the value handed to the fetch.
 */
internal suspend fun loadModelTable(context: ModelTableParams, source: String) {
    // The cached table is applied before the download. A missing or unparseable cached value
    // leaves the current modelTable unchanged.
    run {
        val cachedString = context.context.getSharedPreferences("mcss_model_table.json", 0)
            .getString("mcss_model_table", null)
        if (cachedString != null) {
            val table = ResponseParser.parseMcssModelTable(cachedString)
            if (table != null) {
                context.device.playState = table
            }
        }
        Unit
    }
    withContext(Dispatchers.IO) {
        (ModelTableDownloader(context, source, null) as suspend CoroutineScope.() -> Any?).invoke(this)
    }
    // This runs only after the download returns, on the caller's dispatcher.
    val dialog = context.config
    if (dialog != null) {
        dialog.refresh()
    }
}
