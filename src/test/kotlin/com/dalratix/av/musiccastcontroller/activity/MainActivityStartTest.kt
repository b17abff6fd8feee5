package com.dalratix.av.musiccastcontroller.activity

import android.os.Looper
import android.view.View
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import app.items.RoomItem
import app.reporting.LocationPrefs
import com.dalratix.av.musiccastcontroller.R
import java.time.Duration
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

    private fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** First start: the user agrees, the search finds both devices, the user joins their location; the picker lists a room per zone. */
    @Test
    fun firstStartListsTheRoomsOfTheFoundDevices() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val agreement = activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as DialogFragment
        agreement.dialog!!.findViewById<View>(R.id.checkbox_user_agreement_pp).performClick()
        agreement.dialog!!.findViewById<View>(R.id.btn_agree).performClick()

        waitUntil { activity.connectToExistingButton?.visibility == View.VISIBLE }
        activity.connectToExistingButton!!.performClick()
        waitUntil { activity.alertDialog?.dialog != null }
        activity.alertDialog!!.dialog!!.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()

        val rooms = activity.supportFragmentManager.findFragmentByTag("RoomlistFragment")!!.requireView()
            .findViewById<GridView>(R.id.gridView1)
        waitUntil { activity.isSplashHidden() && rooms.adapter.count == 3 }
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
            waitUntil { activity.mNotFoundDialog?.shown == true }
            assertTrue(activity.mNotFoundDialog!!.messageView!!.text.endsWith("(Code -201)"))
            assertTrue(!activity.isSplashHidden())
            // the splash's help link opens the help page; Demo lifts the splash over the demo rooms
            activity.debugModeText!!.performClick()
            assertEquals("https://manual.vendor.example/av/mc/help/", shadowOf(activity).nextStartedActivity.dataString)
            activity.demoModeButton!!.performClick()
            waitUntil { activity.isSplashHidden() }
        } finally {
            System.clearProperty("app.ssdp.port")
        }
    }
}
