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
import start.StandIns

/** Shell job 6: the registration prompt after the splash, the firmware check of a room, a denied permission. */
@RunWith(RobolectricTestRunner::class)
class ShellDialogsTest {
    @get:Rule val standIns = StandIns()

    private fun MainActivity.lastAlert() = supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last()

    @Test
    fun registrationPromptFirmwareCheckAndPermissionDialogs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_registration_rev2", 0).edit().putInt("launch_count", 1).commit()
        val activity = ShellSteps.started()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("UserRegistrationGlobalFragment"))

        ShellSteps.tapRoom(activity, "Living Room")
        activity.showFirmwareUpdateDialog(activity.currentDevice!!.controlUrl, false)
        ShellSteps.idle()
        assertEquals(activity.getString(R.string.text_new_firmware_none), activity.lastAlert().messageView!!.text)

        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_MEDIA_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        ShellSteps.idle()
        activity.lastAlert().dialog!!.findViewById<android.view.View>(R.id.btn_alert_dialog_positive).performClick()
        assertEquals("package:" + activity.packageName, shadowOf(activity).nextStartedActivity.data.toString())
    }
}
