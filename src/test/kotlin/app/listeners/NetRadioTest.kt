package app.listeners

import android.view.View
import app.browse.ListEntry2
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 2: internet radio - the directory from the outside host, a genre opened, a station played on the device. */
@RunWith(RobolectricTestRunner::class)
class NetRadioTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun stationFromTheDirectoryPlaysOnTheDevice() {
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tapInput(activity, "net_radio")
        val radio = NowPlayingSteps.fragment<NetRadioFragment>(activity, "NetRadioFragment")
        // Rows with no item map to null, so they never match a name.
        val rows = { (0 until radio.listView.adapter.count).map { (radio.listView.adapter.getItem(it) as ListEntry2).item?.let { s -> s.url ?: s.region } } }
        val tapRow = { name: String ->
            val i = rows().indexOf(name)
            radio.listView.performItemClick(radio.listView.getChildAt(i) ?: View(activity), i, i.toLong())
            ShellSteps.idle()
        }
        ShellSteps.waitUntil { "Jazz" in rows() }
        tapRow("Jazz")
        ShellSteps.waitUntil { "Night Jazz" in rows() }
        tapRow("Night Jazz")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("input") == "net_radio" }
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Night Jazz" }
    }
}
