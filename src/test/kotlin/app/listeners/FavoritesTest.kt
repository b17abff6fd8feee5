package app.listeners

import android.view.View
import app.nowplaying.NowPlayingSteps
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 3: favourites - the device's preset list shown under Favorites, a preset recalled on the device. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun presetFromTheListPlaysOnTheDevice() {
        val activity = NowPlayingSteps.poweredOn()
        NowPlayingSteps.tap(NowPlayingSteps.fragment(activity, "SourceFragment"), R.id.btn_musiccast_favorite)
        // Re-read on every wait: null until a preset list fragment with a list view exists, which
        // the first waitUntil relies on.
        val presets = { activity.supportFragmentManager.fragments.filterIsInstance<PresetListFragment>().firstOrNull { it.listView != null } }
        ShellSteps.waitUntil { presets()?.presets?.any { it.value == "Night Jazz" } == true }
        val list = presets()!!
        val i = list.presets!!.indexOfFirst { it.value == "Night Jazz" }
        list.listView!!.performItemClick(list.listView!!.getChildAt(i) ?: View(activity), i, i.toLong())
        ShellSteps.idle()
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "Night Jazz" }
        ShellSteps.waitUntil { activity.deviceController.currentClient?.netUsbPlayInfo?.track == "Night Jazz" }
    }
}
