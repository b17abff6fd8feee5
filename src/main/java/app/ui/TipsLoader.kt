package app.ui

import android.content.Context
import app.model.ListBox
import app.parser.ResponseParser
import java.io.File

/**
 * Reads the tips document: the copy last saved in the cache directory when there is one,
 * otherwise the one shipped in the assets. Gives null when neither can be read.
 */
class TipsLoader(private val context: Context) {

    fun loadTips(): ListBox? {
        val text = try {
            val cached = File(context.cacheDir, TIPS_FILE)
            if (cached.exists()) {
                cached.readText()
            } else {
                context.assets.open(TIPS_FILE).bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            return null
        }
        return ResponseParser.parseTips(text)
    }

    companion object {
        const val TIPS_FILE = "tips.json"
    }
}
