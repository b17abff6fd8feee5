/*
 * Opens each app-level screen from the settings tab in turn and checks what it shows, closing each
 * one before tapping the next. SettingsSteps.shown waits until each dialog is up before anything
 * is read from it.
 */
package app.ui

import android.widget.ListView
import android.widget.TextView
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 4: the settings tab's app-level screens - diagnostics from the devices, licences, tips and the news. */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun appScreensShowTheirContent() {
        val activity = NowPlayingSteps.started()
        // Looks up the settings tab fragment by its tag on the started activity.
        val tab = NowPlayingSteps.fragment<GlobalSettingFragment>(activity, "GlobalSettingFragment")

        NowPlayingSteps.tap(tab, R.id.btn_global_diagnostics)
        val diagnostics = SettingsSteps.shown<DiagnosticsDialog>(activity, "DiagnosticsFragment")
        val report = diagnostics.dialog!!.findViewById<TextView>(R.id.text_diagnostics)
        // The report fills in as each device answers, so the test waits until both room names
        // appear rather than reading it once.
        ShellSteps.waitUntil { report.text.contains("Living Room") && report.text.contains("Kitchen Speaker") }
        diagnostics.dismiss()

        NowPlayingSteps.tap(tab, R.id.btn_global_license)
        val licences = SettingsSteps.shown<LicenseDialogFragment>(activity, "LicenseFragment")
        // Only the Lottie licence text view is checked, for the Apache License wording.
        assertTrue(licences.dialog!!.findViewById<TextView>(R.id.text_lottie_license).text.contains("Apache License"))
        licences.dismiss()

        NowPlayingSteps.tap(tab, R.id.btn_global_tips)
        val tips = SettingsSteps.shown<TipsListFragment>(activity, "TipsListFragment")
        // The tips list must offer exactly three entries.
        assertEquals(3, tips.dialog!!.findViewById<ListView>(R.id.listView).adapter.count)
        tips.dismiss()

        NowPlayingSteps.tap(tab, R.id.btn_global_release_notes)
        val news = SettingsSteps.shown<ReleaseNotesFragment>(activity, "ReleaseNotesFragment")
        // tapRow waits until a row showing this label exists, so this line checks that the news
        // loaded and also opens that entry.
        SettingsSteps.tapRow(news.dialog!!.findViewById<ListView>(R.id.listView1), "Stand-in news")
    }
}
