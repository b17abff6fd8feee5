/*
 * Drives the shell with hardware keys. A volume-up press must raise the device's volume by one,
 * and back then works outward step by step. Power is turned on and confirmed before the volume is
 * read, so the expected value is relative to whatever the device reported.
 */
package com.dalratix.av.musiccastcontroller.activity

import android.view.KeyEvent
import android.view.View
import app.nowplaying.NowPlayingFragment
import com.dalratix.av.musiccastcontroller.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Shell job 3: the hardware volume key turns the room up on the device; back closes the full player, leaves the open tab, then the app. */
@RunWith(RobolectricTestRunner::class)
class KeysTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun volumeUpReachesTheDeviceAndBackWalksOut() {
        val activity = ShellSteps.started()
        ShellSteps.tapRoom(activity, "Living Room")
        activity.findViewById<View>(R.id.btn_power).performClick()
        ShellSteps.waitUntil { activity.deviceController.currentClient?.zoneStatus?.power == "on" }
        // The starting volume is read first, so the check stays relative: a device at 40 must then
        // report 41.
        val before = ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume")
        ShellSteps.press(activity, KeyEvent.KEYCODE_VOLUME_UP)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume") == before + 1 }

        // back with the full player open only collapses it
        val nowPlaying = activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment
        // Tapping the handle expands the full player, and the wait confirms it before back is
        // pressed.
        activity.findViewById<View>(R.id.handle).performClick()
        ShellSteps.waitUntil { nowPlaying.isBottomSheetExpanded }
        ShellSteps.press(activity, KeyEvent.KEYCODE_BACK)
        // Back must only collapse the player, so the activity must also not be finishing.
        ShellSteps.waitUntil { !nowPlaying.isBottomSheetExpanded && !activity.isFinishing }

        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        tabs.selectedItemId = R.id.navigation_settings
        ShellSteps.press(activity, KeyEvent.KEYCODE_BACK)
        // From the settings tab, back returns to the main tab and keeps the app open.
        assertEquals(R.id.navigation_main, tabs.selectedItemId)
        assertFalse(activity.isFinishing)
        ShellSteps.press(activity, KeyEvent.KEYCODE_BACK)
        // Back from the main tab finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
