package app.ui

import android.view.View
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupVolumeFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.NowPlayingSteps
import app.rooms.StandInRooms
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 3: the play queue of a USB track (a track's options, saving it as a playlist), linking a child room on the link screen, then the group volume rows. */
@RunWith(RobolectricTestRunner::class)
class LinkRoomsScreensTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun queueLinkAndGroupVolume() {
        val activity = NowPlayingSteps.poweredOn()
        // the second track of the first USB folder plays (as if picked in the browse list)
        for (call in listOf("main/setInput?input=usb", "netusb/getListInfo?list_id=main&input=usb&size=8&lang=en",
                "netusb/setListControl?list_id=main&type=select&index=0&zone=main", "netusb/setListControl?list_id=main&type=play&index=1&zone=main"))
            StandInRooms.elsewhere("127.0.0.1", call)
        val np = activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment
        ShellSteps.waitUntil { np.requireView().findViewById<View>(R.id.btn_queue).visibility == View.VISIBLE }

        NowPlayingSteps.tap(np, R.id.btn_queue)
        val queue = SettingsSteps.shown<PlayQueueDialogFragment>(activity, "PlayQueueFragment")
        ShellSteps.waitUntil { queue.queueItems.size == 3 }
        // a long press on a track offers its options: play now
        val rows = queue.sortableListView
        rows.onItemLongClickListener!!.onItemLongClick(rows, rows.getChildAt(0) ?: rows, 0, 0L)
        ShellSteps.idle()
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_play_now))
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "First Light" }
        // queue options: save as device playlist 2
        SettingsSteps.tap(queue, R.id.btn_option)
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_save_as_musiccast_playlist))
        NowPlayingSteps.pick(activity, "Playlist 2")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getMcPlaylist?bank=2&index=0").getJSONArray("track_info").length() == 3 }
        SettingsSteps.tapRow(queue.sortableListView, "Lanterns")
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/netusb/getPlayInfo").getString("track") == "Lanterns" }
        SettingsSteps.tap(queue, R.id.btn_back)

        NowPlayingSteps.tap(np, R.id.btn_link_nowplaying)
        val link = SettingsSteps.shown<GroupChildSelectFragment>(activity, "GroupChildSelectFragment")
        SettingsSteps.tapRow(link.listView!!, "Kitchen Speaker")
        SettingsSteps.tap(link, R.id.btn_ok)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.2", "/v1/dist/getDistributionInfo").getString("role") == "client" }

        // the group volume panel lists the linked rooms, each with its own volume
        ShellSteps.waitUntil { activity.deviceController.currentClient!!.isLinkedRoom }
        NowPlayingSteps.tap(np, R.id.btn_group_volume)
        val group = NowPlayingSteps.fragment<GroupVolumeFragment>(activity, "GroupVolumeFragment")
        ShellSteps.waitUntil { group.controlMap.size == 2 }
        assertEquals(setOf(40, 20), group.controlMap.values.map { it.volumeSeekbar.progress }.toSet())
        // one room's own bar: Kitchen Speaker lowered to 12 reaches that device only
        val kitchen = group.controlMap.entries.first { it.key.contains("127.0.0.2") }.value
        kitchen.volumeSeekbar.progress = 12
        kitchen.onProgressChanged(kitchen.volumeSeekbar, 12, true)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.2", "/v1/main/getStatus").getInt("volume") == 12 }
        assertEquals(40, ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume"))
    }
}
