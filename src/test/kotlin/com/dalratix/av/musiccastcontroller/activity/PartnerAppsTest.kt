/*
 * Opens the room settings dialog for the Living Room's device and presses its launch and web
 * buttons, reading each resulting start from the activity's shadow. The launch button is pressed
 * twice: first while the partner package is unknown to the package manager, when a store page is
 * started, and then after a launcher activity is registered for it, when that activity starts with
 * the device's UDN as an extra. The order of reads matters because each nextStartedActivity call
 * takes one recorded start off the queue.
 */
package com.dalratix.av.musiccastcontroller.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import app.nowplaying.NowPlayingSteps
import app.ui.RoomSettingsFragment
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Shell job 9: a room's partner app opened (its store page while it is missing) and the device's web page in a custom tab. */
@RunWith(RobolectricTestRunner::class)
class PartnerAppsTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun partnerAppStorePageAndWebPage() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        val device = activity.deviceController.currentRoom!!.device
        val settings = RoomSettingsFragment()
        // The dialog is built and shown directly rather than from a menu, so it needs the control
        // URL and zone 0 as arguments.
        settings.arguments = Bundle().apply { putString("key_control_url", device.controlUrl); putInt("key_zone_num", 0) }
        settings.show(activity.supportFragmentManager, "RoomSettingFragment")
        ShellSteps.idle()
        // The buttons are searched in the dialog window's decor view, because a DialogFragment's
        // content lives in its own window and not in the activity's.
        val screen = settings.requireDialog().window!!.decorView
        val started = shadowOf(activity)

        screen.findViewById<View>(R.id.btn_launch_app).performClick()
        assertEquals("market://details?id=com.dalratix.av.avcontroller", started.nextStartedActivity.dataString)

        val partner = ComponentName("com.dalratix.av.avcontroller", "com.dalratix.av.avcontroller.Main")
        // Both the activity and a MAIN/LAUNCHER filter are registered, so the package manager can
        // now resolve a launcher intent for that package.
        shadowOf(activity.packageManager).addActivityIfNotPresent(partner)
        shadowOf(activity.packageManager).addIntentFilterForActivity(partner, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        screen.findViewById<View>(R.id.btn_launch_app).performClick()
        val launched = started.nextStartedActivity
        assertEquals(partner, launched.component)
        assertEquals(device.getUdn(), launched.getStringExtra("com.dalratix.av.musiccastcontroller.udn"))

        screen.findViewById<View>(R.id.btn_web_control).performClick()
        val page = started.nextStartedActivity
        assertEquals("http://" + device.ipAddress, page.dataString)
        // EXTRA_TITLE_VISIBILITY 1 is CustomTabsIntent.SHOW_PAGE_TITLE; the default of 0 passed
        // here would mean the title is hidden.
        assertEquals(1, page.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY, 0))
    }
}
