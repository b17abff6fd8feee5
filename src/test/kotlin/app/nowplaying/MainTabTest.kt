package app.nowplaying

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import app.search.AlertDialogFragment
import app.ui.AlarmSleepFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StandIns

/** Job 3: the main tab - the room's power button, an input tile, a scene and the alarm button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class MainTabTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun powerAndInputTileSwitchTheRoom() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        // power button, then the Tuner tile
        NowPlayingSteps.playing(activity, "tuner")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("input") == "tuner" }

        // the user closes the full player, scrolls the tab as far as it goes and taps scene 3 (the mini player lies over the
        // tab's bottom), named as the device names it: the room follows the scene
        NowPlayingSteps.tap(NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment"), R.id.btn_nowplaying_close)
        ShellSteps.waitUntil { activity.findViewById<View>(R.id.layout_miniplayer).isShown }
        val rows = NowPlayingSteps.fragment<SourceFragment>(activity, "SourceFragment").binding.layoutScene
        ShellSteps.waitUntil { rows.getChildAt(2)?.findViewById<TextView>(R.id.text_name_scene_row)?.text?.toString() == "Scene 3" }
        val scene = rows.getChildAt(2)
        scene.requestRectangleOnScreen(Rect(0, 0, scene.width, scene.height * 4), true)
        ShellSteps.idle()
        ShellSteps.touch(scene)
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.input == "cd" }

        NowPlayingSteps.tap(NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment"), R.id.btn_alarm)
        assertNotNull(NowPlayingSteps.fragment<AlarmSleepFragment>(activity, "AlarmSleepFragment"))

        // the Kitchen Speaker keeps no network in standby: its power button asks first, Ok puts it in standby
        ShellSteps.tapRoom(activity, "Kitchen Speaker")
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        NowPlayingSteps.tap(NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment"), R.id.btn_power)
        val ask = { activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>()
            .firstOrNull { it.messageView?.text == activity.getString(R.string.text_power_off_with_network_standby_off) } }
        ShellSteps.waitUntil { ask() != null }
        ask()!!.dialog!!.findViewById<View>(R.id.btn_alert_dialog_positive).performClick()
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.2", "/v1/main/getStatus").getString("power") == "standby" }
    }
}
