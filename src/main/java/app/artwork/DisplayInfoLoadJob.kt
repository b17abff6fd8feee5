package app.artwork

import app.model.DisplayInfo
import app.parser.ResponseParser
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the display information: the bundled "default.json" asset is parsed
 * first and compared with the copy stored in shared preferences. The asset
 * wins when nothing is stored or when its version is newer; it is then stored,
 * flagged as unchecked and reported to the callback. Otherwise the stored copy
 * is used. Afterwards the display information is fetched on the IO dispatcher
 * and reported to the callback together with a success flag.
 *
 * @param downloader the downloader holding the context, the state and the callback.
 * @param source the value handed to the fetch.
 */
internal suspend fun loadDisplayInfo(downloader: WhatsNewDownloader, source: String) {
    val ctx = downloader.context
    var assetText: String? = null
    // Any failure opening, reading or parsing the asset yields null. If reading fails, assetText
    // also stays null.
    var assetInfo: DisplayInfo? = try {
        val inputStream = ctx.resources.assets.open("default.json")
        val br = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val sb = StringBuilder()
        while (true) {
            // readLine strips line breaks, so the lines are joined with no separators.
            val line = br.readLine() ?: break
            sb.append(line)
        }
        br.close()
        assetText = sb.toString()
        ResponseParser.parseWhatsNewUpdate(assetText)
    } catch (unused: Exception) {
        null
    }

    val prefs = ctx.getSharedPreferences("display.json", 0)
    val cached = prefs.getString("display", null)
    var prefsInfo: DisplayInfo? = null
    val api = downloader.api
    val eventSink = downloader.prefs
    // With nothing stored, the asset result is stored and reported as success even if it is null.
    if (cached == null) {
        eventSink.eventSink = assetInfo
        val edit = prefs.edit()
        edit.putString("display", assetText)
        edit.putBoolean("update_unchecked", true)
        // commit writes synchronously, so the text and the flag are on disk before the callback
        // runs.
        edit.commit()
        api?.onResult(true, assetInfo)
    } else {
        prefsInfo = ResponseParser.parseWhatsNewUpdate(cached)
        // Only a strictly newer asset replaces the stored copy; for example, asset version 5
        // replaces stored version 4, but 4 does not. If either side fails to parse, the stored
        // parse result is kept.
        if (assetInfo != null && prefsInfo != null && assetInfo.version > prefsInfo.version) {
            eventSink.eventSink = assetInfo
            val edit = prefs.edit()
            edit.putString("display", assetText)
            edit.putBoolean("update_unchecked", true)
            edit.commit()
            api?.onResult(true, assetInfo)
        } else {
            eventSink.eventSink = prefsInfo
        }
    }

    val downloaded = withContext(Dispatchers.IO) {
        (DisplayLoader(downloader, source, null) as suspend CoroutineScope.() -> DisplayInfo?).invoke(this)
    }
    val resultApi = downloader.api
    // The callback is read again after the fetch. A null download is reported as false with null.
    if (downloaded != null) {
        resultApi?.onResult(true, downloaded)
    } else {
        resultApi?.onResult(false, downloaded)
    }
}
