package com.dalratix.av.musiccastcontroller.activity

import app.items.RoomItem
import app.reporting.LocationPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** The start (shell job 1; device jobs 1-2): the app launched on the home Wi-Fi with the stand-in devices answering. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule val standIns = StandIns()

    /** First start: the user agrees, the search finds both devices, the user joins their location; the picker lists a room per zone. */
    @Test
    fun firstStartListsTheRoomsOfTheFoundDevices() {
        val activity = ShellSteps.started()
        val rooms = ShellSteps.rooms(activity)
        val names = (0 until rooms.adapter.count).map { rooms.adapter.getItem(it) as RoomItem }
            .filter { it.room != null }.map { it.name }
        assertEquals(listOf("Kitchen", "Kitchen Speaker", "Living Room"), names.sorted())
    }

    /** A later start where no device answers: the splash stays and the not-found dialog tells why; help and demo. */
    @Test
    fun noAnswerShowsTheNotFoundDialog() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("user_agreement.dat", 0).edit().putBoolean("user_agreement_privacy_policy_2", true).commit()
        LocationPrefs.setCurrentLocation(app, "a0b0c0d0e0f000000000000000000001")
        System.setProperty("app.ssdp.port", "1901")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShellSteps.waitUntil { activity.mNotFoundDialog?.shown == true }
            assertTrue(activity.mNotFoundDialog!!.messageView!!.text.endsWith("(Code -201)"))
            assertTrue(!activity.isSplashHidden())
            // the splash's help link opens the help page; Demo lifts the splash over the demo rooms
            activity.debugModeText!!.performClick()
            assertEquals("https://manual.vendor.example/av/mc/help/", shadowOf(activity).nextStartedActivity.dataString)
            activity.demoModeButton!!.performClick()
            ShellSteps.waitUntil { activity.isSplashHidden() }
        } finally {
            System.clearProperty("app.ssdp.port")
        }
    }
}
