package com.dalratix.av.musiccastcontroller.activity

import android.view.View
import android.view.WindowManager
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Shell job 5: home while a room plays starts the playback notification and tells the widgets; back in the app the screen stays on and the room on screen shows its state. */
@RunWith(RobolectricTestRunner::class)
class PauseResumeTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun homeWhilePlayingShowsTheNotificationAndOpenKeepsTheScreenOn() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val activity = ShellSteps.started()
        activity.getSharedPreferences("option.dat", 0).edit().putBoolean("screen_on", true).commit()
        ShellSteps.tapRoom(activity, "Living Room")
        activity.findViewById<View>(R.id.btn_power).performClick()
        ShellSteps.waitUntil { activity.deviceController.currentClient?.zoneStatus?.power == "on" && activity.showNotificationOnPause }

        ShellSteps.controller.pause().stop()
        val notification = app.allStartedServices.last { it.action == "com.dalratix.av.musiccast.LAUNCH_NOTIFICATION" }
        assertEquals(activity.currentDevice, notification.getSerializableExtra("device_description_info"))
        assertTrue(app.broadcastIntents.any { it.action == "com.dalratix.av.musiccastcontroller.widget.ACTION_APP_PAUSED" })

        // meanwhile a station starts on the room from elsewhere (the app, in the background, hears no event of it)
        ShellSteps.standIn("127.0.0.1", "/v1/netusb/recallPreset?zone=main&num=1")
        ShellSteps.controller.restart().resume()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_RESUMED", app.broadcastIntents.last().action)
        // back in the app, the room on screen is read again
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Harbour FM" }
    }
}
