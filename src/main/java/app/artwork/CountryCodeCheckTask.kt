/*
 * Loads the cached country code into settings.errorText, then runs AwsCountryFetcher on the IO
 * dispatcher. On success, with a repo present, it stores errorText as "analytics_country" in
 * "option.dat".
 */
package app.artwork

import app.reporting.LocationPrefs.checkMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CountryCodeCheckTask(private val owner: AwsCountryScope, private val key: String) {

    suspend fun execute() {
        val cachedCountry = owner.context.getSharedPreferences("aws_support_lang.dat", 0)
            .getString("aws_country_code", null)
        // The cached value is set before the fetch, so errorText already holds the last known code
        // while the fetch runs.
        owner.settings.errorText = cachedCountry

        val result = withContext(Dispatchers.IO, app.artwork.AwsCountryFetcher(owner, key, null) as suspend CoroutineScope.() -> Boolean)
        if (result) {
            val model = owner.repo
            if (model != null) {
                checkMessage("AwsCountryCodeChecker : " + owner.settings.errorText)

                val activity = model.activity
                val editor = activity.getSharedPreferences("option.dat", 0).edit()
                editor.putString("analytics_country", owner.settings.errorText)
                // commit writes synchronously, so the value is on disk before execute returns.
                editor.commit()
            }
        }
    }
}
