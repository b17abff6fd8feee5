package app.nowplaying

import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 4: now playing - the tuner's station on the full player, tuning, the option menu storing it as a favorite, and mute. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun tunerStationIsTunedAndStoredAsFavorite() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        NowPlayingSteps.playing(activity, "tuner")
        val nowPlaying = NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment")
        val freq = nowPlaying.requireView().findViewById<TextView>(R.id.textview_tunerinfo_freq)
        ShellSteps.waitUntil { freq.text.toString() == "89.10" }

        // the AM button changes the band on the device, and the player follows
        NowPlayingSteps.tap(nowPlaying, R.id.btn_am)
        ShellSteps.waitUntil { freq.text.toString() == "999" }

        // option menu: add to favorites, preset 2
        NowPlayingSteps.tap(nowPlaying, R.id.btn_more_option)
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_add_to_favorites))
        ShellSteps.waitUntil { runCatching { NowPlayingSteps.pick(activity, "2. 101.50 MHz") }.isSuccess }
        ShellSteps.waitUntil {
            val preset = ShellSteps.standIn("127.0.0.1", "/v1/tuner/getPresetInfo?band=common").getJSONArray("preset_info").getJSONObject(1)
            preset.getString("band") == "am" && preset.getString("text") == "999 kHz"
        }

        // the player's mute button reaches the device
        NowPlayingSteps.tap(nowPlaying, R.id.btn_mute)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getBoolean("mute") }
        // and the button follows the device's new state
        ShellSteps.waitUntil { nowPlaying.requireView().findViewById<android.view.View>(R.id.btn_mute).contentDescription == "Mute On" }
    }
}
