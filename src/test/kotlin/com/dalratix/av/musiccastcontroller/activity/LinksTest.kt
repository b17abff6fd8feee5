/*
 * Drives the running MainActivity with two incoming VIEW intents: a link in the app's own scheme
 * that carries an error code, which must end in an alert, and a file URI for a settings backup,
 * which must restore the saved option. Both go through ShellSteps.controller.newIntent and then
 * ShellSteps.idle, so they reach the same activity that ShellSteps.started() built.
 */
package com.dalratix.av.musiccastcontroller.activity

import android.content.Intent
import android.net.Uri
import app.rooms.BackupSettingsJob
import app.rooms.ShareImporter
import app.search.AlertDialogFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Shell job 4: links into the app (its scheme) and a settings file shared from the app, opened with it. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun aSignInReturnAndASharedSettingsFileOpenInTheApp() {
        val activity = ShellSteps.started()
        ShellSteps.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("musiccast://ccssetup?error_code=2003")))
        ShellSteps.idle()
        val alert = activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last()
        // Only the message's ending is checked, so the wording before the bracketed code can
        // change freely.
        assertTrue(alert.messageView!!.text.endsWith("(-42003)"))

        val options = activity.getSharedPreferences("option.dat", 0)
        // The backup is written while screen_on is true and the flag is cleared afterwards, so the
        // final assertion passes only if opening the shared file brings the saved true back.
        options.edit().putBoolean("screen_on", true).commit()
        BackupSettingsJob(ShareImporter(activity)).i(null)
        options.edit().putBoolean("screen_on", false).commit()
        // single() fails unless the backup job left exactly one file in the cache folder.
        val shared = File(activity.cacheDir, "MusicCast").listFiles()!!.single()
        ShellSteps.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(shared)))
        ShellSteps.idle()
        assertEquals(true, options.getBoolean("screen_on", false))
    }
}
