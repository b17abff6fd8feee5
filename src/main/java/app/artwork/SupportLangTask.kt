package app.artwork

import app.model.SessionInfo
import app.device.ConnectionUtils
import app.parser.ResponseParser
import app.ui.AlexaSetupFragment
import coroutines.Dispatchers

class SupportLangTask(private val owner: SupportLangScope, private val key: String) {

    suspend fun execute() {
        val cachedJson = owner.context.getSharedPreferences("aws_support_lang.dat", 0)
            .getString("aws_support_lang_json", null)

        val s = owner.settings

        // A cached list that fails to parse leaves session unchanged. With no cache at all,
        // session defaults to English only.
        if (cachedJson != null) {
            val parsedFromCache = ResponseParser.parseVoiceAssistantLanguages(cachedJson)
            if (parsedFromCache != null) {
                s.session = parsedFromCache
            }
        } else {
            val defaultSession = SessionInfo()
            defaultSession.languages.add("en")
            s.session = defaultSession
        }

        val result = ConnectionUtils.withContext(Dispatchers.IO, app.artwork.AwsSupportLangFetcher(key)) as SessionInfo?

        val currentRepo = owner.repo
        // The setup fragment is refreshed only when a repo exists and the fetch returned data. It
        // is found by its tag, and it is skipped if absent.
        if (currentRepo != null && result != null) {
            val model = currentRepo.activity
            val f = model.B.g()
            val setupFragment = f.D("AlexaSetupFragment") as AlexaSetupFragment?
            if (setupFragment != null) {
                setupFragment.updateDescription()
            }
        }
    }
}
