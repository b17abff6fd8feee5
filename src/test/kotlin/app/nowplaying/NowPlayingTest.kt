package app.nowplaying

import android.view.View
import android.widget.TextView
import app.browse.BrowseItem
import app.listeners.BrowseFragment
import app.model.CountedList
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

    /** The playing USB track's time follows the device; the track is added to a device playlist: option menu > Add to playlist > the playlist picker. */
    @Test
    fun playingTrackIsAddedToADevicePlaylist() {
        val activity = NowPlayingSteps.poweredOn()
        // no poll re-reads the play info here: only the device's play_time events move the time
        activity.deviceController.disablePolling()
        NowPlayingSteps.tapInput(activity, "usb")
        val grid = { NowPlayingSteps.fragment<BrowseFragment>(activity, "YxcBrowseFragment").gridView }
        for (row in listOf("Quiet Evenings", "Low Tide")) {
            ShellSteps.waitUntil { (0 until grid().adapter.count).any { (grid().adapter.getItem(it) as BrowseItem).content.name == row } }
            val i = (0 until grid().adapter.count).first { (grid().adapter.getItem(it) as BrowseItem).content.name == row }
            grid().performItemClick(grid().getChildAt(i) ?: View(activity), i, i.toLong())
            ShellSteps.idle()
        }
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Low Tide" }

        val nowPlaying = NowPlayingSteps.fragment<NowPlayingFragment>(activity, "NowPlayingFragment")
        ShellSteps.waitUntil { nowPlaying.seekBar!!.progress >= 3 && nowPlaying.requireView().findViewById<TextView>(R.id.text_current_time).text != "00:00" }
        NowPlayingSteps.tap(nowPlaying, R.id.btn_more_option)
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_add_to_musiccast_playlist))
        NowPlayingSteps.pick(activity, "Playlist 2")
        ShellSteps.waitUntil {
            val list = ShellSteps.standIn("127.0.0.1", "/v1/netusb/getMcPlaylist?bank=2&index=0").getJSONArray("track_info")
            list.length() == 1 && list.getJSONObject(0).getString("text") == "Low Tide"
        }
        // the device's playlist event makes the app read the playlist again
        ShellSteps.waitUntil { (activity.deviceController.currentClient!!.cache.map?.get(2) as CountedList?)?.items?.size == 1 }
    }
}
