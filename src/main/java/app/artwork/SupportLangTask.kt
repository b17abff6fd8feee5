/*
 * Fills settings.session from the cached language JSON, or from "en" defaults when no cache
 * exists, before AwsSupportLangFetcher runs on the IO dispatcher. If the fetch returns a result
 * and a repo is present, the AlexaSetupFragment found by that tag refreshes its description.
 */
package app.artwork

import app.model.SessionInfo
import app.parser.ResponseParser
import app.ui.AlexaSetupFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SupportLangTask(private val owner: SupportLangScope, private val key: String) {

    suspend fun execute() {
        val cachedJson = owner.context.getSharedPreferences("aws_support_lang.dat", 0)
            .getString("aws_support_lang_json", null)

        val s = owner.settings

        // If cached JSON exists but fails to parse, session is left as it was; the "en" defaults
        // are used only when nothing is cached.
        if (cachedJson != null) {
            val parsedFromCache = ResponseParser.parseVoiceAssistantLanguages(cachedJson)
            if (parsedFromCache != null) {
                s.session = parsedFromCache
            }
        } else {
            val defaultSession = SessionInfo()
            defaultSession.googleSmarthomeActionLanguages.add("en")
            defaultSession.alexaCustomSkillLanguages.add("en")
            defaultSession.alexaSmarthomeSkillLanguages.add("en")
            s.session = defaultSession
        }

        val result = withContext(Dispatchers.IO, app.artwork.AwsSupportLangFetcher(owner, key, null) as suspend CoroutineScope.() -> SessionInfo?)

        val currentRepo = owner.repo
        // A null result leaves the fragment untouched.
        if (currentRepo != null && result != null) {
            val model = currentRepo.activity
            val f = model.supportFragmentManager
            val setupFragment = f.findFragmentByTag("AlexaSetupFragment") as AlexaSetupFragment?
            if (setupFragment != null) {
                setupFragment.updateDescription()
            }
        }
    }
}
