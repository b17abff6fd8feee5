package app.artwork

import android.view.View
import app.browse.BrowseItem
import app.listeners.BrowseFragment
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 5: album art - the now-playing art of a USB track comes from the device's albumart_url. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingArtTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun playingTrackShowsTheDevicesAlbumArt() {
        val activity = NowPlayingSteps.roomOnScreen("Living Room")
        NowPlayingSteps.tap(NowPlayingSteps.fragment<MainFragment>(activity, "MainFragment"), R.id.btn_power)
        ShellSteps.waitUntil { activity.deviceController.zoneStatus?.power == "on" }
        NowPlayingSteps.tapInput(activity, "usb")
        val grid = NowPlayingSteps.fragment<BrowseFragment>(activity, "YxcBrowseFragment").gridView
        val tapRow = { name: String ->
            ShellSteps.waitUntil { (0 until grid.adapter.count).any { (grid.adapter.getItem(it) as BrowseItem).content.name == name } }
            val i = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as BrowseItem).content.name == name }
            grid.performItemClick(grid.getChildAt(i) ?: View(activity), i, i.toLong())
            ShellSteps.idle()
        }
        tapRow("Quiet Evenings")
        tapRow("Low Tide")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "Low Tide" }
        val art = "http://127.0.0.1" + ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("albumart_url")
        ShellSteps.waitUntil { BitmapCache.get(art + "for_nowplaying") != null }
    }
}
