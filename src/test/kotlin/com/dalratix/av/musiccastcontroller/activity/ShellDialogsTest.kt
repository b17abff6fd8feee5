/*
 * Starts the app with a stored launch count so that the registration prompt follows the splash,
 * then walks the same activity through the review request, the firmware dialog and a denied
 * permission. Each dialog is read from the fragment manager after the main looper is idled.
 * lastAlert takes the most recently added AlertDialogFragment, so every dialog has to be on screen
 * before it is read, and an earlier alert would be picked if a step showed nothing.
 */
package com.dalratix.av.musiccastcontroller.activity

import android.Manifest
import android.content.pm.PackageManager
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import start.StandIns

/** Shell job 6: the registration prompt after the splash, then the in-app review request, the firmware check of a room, a denied permission. */
@RunWith(RobolectricTestRunner::class)
class ShellDialogsTest {
    @get:Rule val standIns = StandIns()

    private fun MainActivity.lastAlert() = supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last()

    @Test
    fun registrationPromptFirmwareCheckAndPermissionDialogs() {
        // The count is written before ShellSteps.started() builds the activity, so it is already
        // in place when start-up decides whether to prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_registration_rev2", 0).edit().putInt("launch_count", 1).commit()
        val activity = ShellSteps.started()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("UserRegistrationGlobalFragment"))
        // registration declined for good, five launches over three weeks: the Play review flow is asked for (no Play Store here)
        activity.getSharedPreferences("user_registration_rev2", 0).edit().putBoolean("registration_never", true).commit()
        // A period start of 1 ms after the epoch lies far in the past, so any minimum time span
        // since the first launch is met.
        activity.getSharedPreferences("in_app_review.dat", 0).edit().putInt("launch_count", 5).putLong("launch_period_start_time", 1L).commit()
        activity.showUserRegistrationIfPossible()
        // Robolectric has no Play Store, so the review request ends in a PlayCore log line, and
        // the test polls for that line.
        ShellSteps.waitUntil { ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("Play Store app is either not installed") } }

        ShellSteps.tapRoom(activity, "Living Room")
        activity.showFirmwareUpdateDialog(activity.currentDevice!!.controlUrl, false)
        ShellSteps.idle()
        assertEquals(activity.getString(R.string.text_new_firmware_none), activity.lastAlert().messageView!!.text)

        // The result is fed in directly, as if the user had refused the media permission for
        // request code 0.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_MEDIA_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        ShellSteps.idle()
        activity.lastAlert().dialog!!.findViewById<android.view.View>(R.id.btn_alert_dialog_positive).performClick()
        // The alert's positive button opens this app's own details page, whose data is the
        // package: URI.
        assertEquals("package:" + activity.packageName, shadowOf(activity).nextStartedActivity.data.toString())
    }
}
