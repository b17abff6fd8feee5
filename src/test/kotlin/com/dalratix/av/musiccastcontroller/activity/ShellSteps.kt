package com.dalratix.av.musiccastcontroller.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import android.widget.GridView
import app.items.RoomItem
import com.dalratix.av.musiccastcontroller.R
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The shell tests' way into the running app: a later start (agreement given, the stand-ins' location chosen). */
object ShellSteps {
    fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The running activity's lifecycle (home, open, new intents). */
    lateinit var controller: ActivityController<MainActivity>

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity started for the first time: the user agrees; the splash offers its buttons. */
    fun agreed(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        val agreement = activity.supportFragmentManager.findFragmentByTag("UserAgreementFragment") as DialogFragment
        agreement.dialog!!.findViewById<View>(R.id.checkbox_user_agreement_pp).performClick()
        agreement.dialog!!.findViewById<View>(R.id.btn_agree).performClick()
        idle() // the agreement is gone before the user reaches the button (shown early when the device answers first)
        waitUntil { activity.connectToExistingButton?.visibility == View.VISIBLE }
        return activity
    }

    /** MainActivity started for the first time: the user agrees, joins the found system; the picker lists its rooms. */
    fun started(): MainActivity {
        val activity = agreed()
        activity.connectToExistingButton!!.performClick()
        waitUntil { activity.alertDialog?.dialog != null }
        activity.alertDialog!!.dialog!!.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
        waitUntil { activity.isSplashHidden() && roomNames(activity).size == 3 }
        return activity
    }

    fun rooms(activity: MainActivity): GridView = activity.supportFragmentManager.findFragmentByTag("RoomlistFragment")!!
        .requireView().findViewById(R.id.gridView1)

    fun roomNames(activity: MainActivity): List<String?> = rooms(activity).adapter?.let { a -> (0 until a.count).map { (a.getItem(it) as RoomItem).name } } ?: emptyList()

    /** The user taps the room [name] in the room picker. */
    fun tapRoom(activity: MainActivity, name: String) {
        val grid = rooms(activity)
        val i = roomNames(activity).indexOf(name)
        grid.performItemClick(grid.getChildAt(i), i, grid.adapter.getItemId(i))
        idle()
    }

    /** A finger on [v] where it shows (what lies over it there takes the touch), lifted after [holdMs]. */
    fun touch(v: View, holdMs: Long = 0) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (action == MotionEvent.ACTION_DOWN) holdMs else 0))
        }
        idle()
    }

    /** A hardware key pressed and let go. */
    fun press(activity: MainActivity, keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle()
    }

    /** What the stand-in device at [ip] answers for [path] under its API root (e.g. "/v1/main/getStatus"). */
    fun standIn(ip: String, path: String): JSONObject =
        JSONObject(URL("http://" + ip + System.getProperty("stubs.vendor.apiRoot") + path).readText())
}
