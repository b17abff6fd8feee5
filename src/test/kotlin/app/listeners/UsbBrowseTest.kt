package app.listeners

import android.view.View
import app.browse.BrowseItem
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 1: browsing the device's USB lists - a folder opens, a track in it plays on the device. */
@RunWith(RobolectricTestRunner::class)
class UsbBrowseTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun folderOpensAndTrackPlaysOnTheDevice() {
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "usb")
        val browse = NowPlayingSteps.fragment<BrowseFragment>(activity, "YxcBrowseFragment")
        // A lambda rather than a value, so each read fetches browse.gridView afresh.
        val grid = { browse.gridView }
        val rows = { (0 until grid().adapter.count).map { (grid().adapter.getItem(it) as BrowseItem).content.name } }
        val tapRow = { name: String ->
            val i = rows().indexOf(name)
            grid().performItemClick(grid().getChildAt(i) ?: View(activity), i, i.toLong())
            ShellSteps.idle()
        }
        ShellSteps.waitUntil { "Quiet Evenings" in rows() }
        tapRow("Quiet Evenings")
        ShellSteps.waitUntil { "Low Tide" in rows() }
        tapRow("Low Tide")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "Low Tide" }
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Low Tide" }
    }
}
