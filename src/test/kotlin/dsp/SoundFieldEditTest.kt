package dsp

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import alrefen.AlreFenDialogFragment
import app.nowplaying.NowPlayingSteps
import app.rooms.StandInRooms
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import com.dalratix.av.musiccastcontroller.views.VolumeSeekbar
import com.dalratix.av.musiccastcontroller.views.dspadjustview.PinchiView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 2: the custom views: the volume bar tapped right of its thumb steps the volume up; the sound-field editor's space view dragged sends the program's DSP parameters to the device. */
@RunWith(RobolectricTestRunner::class)
class SoundFieldEditTest {
    @get:Rule val standIns = StandIns()

    /** The stand-in's value of [param] for the program Drama, asked through the device's XML control. */
    private fun drama(param: String): Int {
        // The XML root is the vendor prefix property upper-cased plus _AV, so a prefix abc gives
        // ABC_AV; a missing property throws here.
        val root = System.getProperty("stubs.vendor.prefix")!!.uppercase() + "_AV"
        val c = URL("http://127.0.0.1" + System.getProperty("stubs.vendor.apiRoot")!!.replace("ExtendedControl", "RemoteControl") + "/ctrl")
            .openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("<$root cmd=\"GET\"><Main_Zone><Surround><Sound_Program_Param><MOVIE>GetParam</MOVIE></Sound_Program_Param></Surround></Main_Zone></$root>".toByteArray()) }
        val xml = c.inputStream.readBytes().toString(Charsets.UTF_8)
        // Cutting the reply at <Drama> makes the regex take the first match after it, which is
        // Drama's own value if Drama holds that tag; no match throws.
        return Regex("<$param><Val>(-?\\d+)</Val>").find(xml.substringAfter("<Drama>"))!!.groupValues[1].toInt()
    }

    /**
     * The events of one gesture must share a down time, so the drag passes its own.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float, down: Long = SystemClock.uptimeMillis()) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun volumeTapAndSpaceDragReachTheDevice() {
        StandInRooms.elsewhere("127.0.0.1", "main/setPower?power=on")
        StandInRooms.elsewhere("127.0.0.1", "main/setSoundProgram?program=drama")
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.soundProgram == "drama" }
        // the full player opened from the mini player, its volume bar tapped near the right end
        activity.findViewById<View>(R.id.view_minibar_text_mask).performClick()
        val volume = activity.findViewById<VolumeSeekbar>(R.id.bar_volume_ctrl_view)
        // The tap point comes from the bar's width, so the bar must be laid out as well as showing
        // 40.
        ShellSteps.waitUntil { volume.progress == 40 && volume.width > 0 }
        touch(volume, MotionEvent.ACTION_DOWN, volume.width * 0.9f, volume.height / 2f)
        ShellSteps.idle()
        touch(volume, MotionEvent.ACTION_UP, volume.width * 0.9f, volume.height / 2f)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume") == 41 }
        val editor = AlreFenDialogFragment()
        editor.arguments = Bundle().apply { putString("key_control_url", activity.deviceController.currentClient!!.deviceInfo.controlUrl); putInt("key_zone_num", 0) }
        editor.show(activity.supportFragmentManager, "AlreFenFragment")
        ShellSteps.idle()
        // The drag waits until Room_Size's range is loaded into the dialog's parameter set.
        ShellSteps.waitUntil { editor.dspManager.paramSet?.getParam("Room_Size")?.minValue != null }
        val space = editor.dialog!!.findViewById<PinchiView>(R.id.pinchiView_dome)
        // one finger drags the space view up: the room grows
        val down = SystemClock.uptimeMillis()
        // y falls from 200 to 100 at x 50, giving an upward drag of 100 pixels as one gesture.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            touch(space, action, 50f, y, down)
        }
        ShellSteps.waitUntil { drama("Room_Size") > 10 }
    }
}
