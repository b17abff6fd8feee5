package app.nowplaying

import app.ui.AlarmSleepFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 3: the main tab - the room's power button, an input tile and the alarm button. */
@RunWith(RobolectricTestRunner::class)
class MainTabTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun powerAndInputTileSwitchTheRoom() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        // power button, then the Tuner tile
        NowPlayingSteps.playing(activity, "tuner")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("input") == "tuner" }

        NowPlayingSteps.tap(NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment"), R.id.btn_alarm)
        assertNotNull(NowPlayingSteps.fragment<AlarmSleepFragment>(activity, "AlarmSleepFragment"))
    }
}
