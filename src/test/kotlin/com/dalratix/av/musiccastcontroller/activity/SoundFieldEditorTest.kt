package com.dalratix.av.musiccastcontroller.activity

import alrefen.AlreFenAdvancedFragment
import alrefen.AlreFenDialogFragment
import alrefen.PositionFragment
import alrefen.StandardFragment
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Shell job 8: the sound-field editor reads and writes the program's parameters over the device's XML control. */
@RunWith(RobolectricTestRunner::class)
class SoundFieldEditorTest {
    @get:Rule val standIns = StandIns()

    /** The stand-in's initial delay of the program Drama (the device's XML control). */
    private fun initialDelay(): String {
        // The XML endpoint sits beside the JSON one: the same API root with ExtendedControl
        // replaced by RemoteControl, plus /ctrl.
        val c = URL("http://127.0.0.1" + System.getProperty("stubs.vendor.apiRoot")!!.replace("ExtendedControl", "RemoteControl") + "/ctrl").openConnection()
        // With doOutput set, HttpURLConnection sends the XML body as a POST.
        c.doOutput = true
        c.getOutputStream().use { it.write("<X_AV cmd=\"GET\"><Main_Zone><Surround><Sound_Program_Param><MOVIE>GetParam</MOVIE></Sound_Program_Param></Surround></Main_Zone></X_AV>".toByteArray()) }
        // The lazy .*? stops at the first Init_Dly after <Drama>, so Drama's value is taken even
        // when other programs follow in the reply; the group allows a minus sign, and !! throws if
        // no value is found.
        return Regex("<Drama>.*?<Init_Dly><Val>(-?\\d+)<").find(c.getInputStream().reader().readText())!!.groupValues[1]
    }

    private fun program(name: String) = URL("http://127.0.0.1" + System.getProperty("stubs.vendor.apiRoot") + "/v1/main/setSoundProgram?program=" + name).readText()

    /** The Living Room on Drama with the sound-field editor open, its standard page showing Drama's 20 ms. */
    private fun editorOnDrama(): AlreFenDialogFragment {
        val activity = ShellSteps.started()
        ShellSteps.tapRoom(activity, "Living Room")
        program("drama")
        // The editor is opened only after the client has seen the program change, so it starts on
        // Drama's parameters.
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.region2 == "drama" }
        val editor = AlreFenDialogFragment()
        editor.arguments = bundleOf("key_control_url" to activity.currentDevice!!.controlUrl, "key_zone_num" to 0)
        editor.show(activity.supportFragmentManager, "AlreFenFragment")
        // The 20 ms text appears only once the parameters have been read and the standard page
        // drawn.
        ShellSteps.waitUntil { (editor.fragmentManager?.findFragmentById(R.id.container_alrefen) as? StandardFragment)?.view?.findViewById<TextView>(R.id.text_alrefen_simple_1r)?.text == "20 ms" }
        return editor
    }

    @Test
    fun dragResetAndPosition() {
        val editor = editorOnDrama()
        val shown = { editor.fragmentManager?.findFragmentById(R.id.container_alrefen) }

        editor.dialog!!.findViewById<View>(R.id.btn_alrefen_advanced).performClick()
        ShellSteps.waitUntil { shown() is AlreFenAdvancedFragment }
        val marker = shown()!!.requireView().findViewById<View>(R.id.dragImagelayout_first).findViewById<View>(R.id.img_dragimagelayout_ic_left)
        // Down at x 10, then move and up at x 300, drag the first row's left marker sideways; the
        // coordinates are relative to the marker view itself.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        // Any value other than 20 is enough here, because the exact delay depends on how far the
        // drag went.
        ShellSteps.waitUntil { initialDelay() != "20" }
        editor.dialog!!.findViewById<View>(R.id.btn_alrefen_reset).performClick()
        ShellSteps.idle()
        // Reset first asks for confirmation, and only the alert's positive button sends it.
        editor.fragmentManager!!.fragments.filterIsInstance<AlertDialogFragment>().last().dialog!!
            .findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
        ShellSteps.waitUntil { initialDelay() == "20" }

        // Changing the program on the device switches the editor to PositionFragment and hides the
        // tab row; an x value of 0 shows that the new page has been filled in.
        program("7ch_stereo")
        ShellSteps.waitUntil { (shown() as? PositionFragment)?.xValueText?.text == "0" }
        assertEquals(View.GONE, editor.dialog!!.findViewById<View>(R.id.layout_alrefen_tab).visibility)
    }

    @Test
    fun domeStepsEachSent() {
        val editor = editorOnDrama()
        val standard = { editor.fragmentManager?.findFragmentById(R.id.container_alrefen) as? StandardFragment }
        // Dome 65 then 70 of 100: ratios 0.3 then 0.4, one step apart; Drama's delay is 20 + 79 * ratio.
        standard()!!.onDomeDragged(65, 0.65f)
        // 20 + 79 × 0.3 = 43.7, which the device holds as 44.
        ShellSteps.waitUntil { initialDelay() == "44" }
        standard()!!.onDomeDragged(70, 0.7f)
        // 20 + 79 × 0.4 = 51.6, held as 52; reaching this after 44 shows the second step was sent
        // on its own.
        ShellSteps.waitUntil { initialDelay() == "52" }
    }
}
