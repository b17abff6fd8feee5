package app.nowplaying

import android.view.View
import app.items.RoomItem
import app.reporting.LocationPrefs
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Job 2: the rooms drawer - a room's power button, compact cells, mute all, the all-rooms control, the long-press menu and a lost room. */
@RunWith(RobolectricTestRunner::class)
class RoomsDrawerTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun drawerControlsReachTheRooms() {
        val activity = NowPlayingSteps.started()
        val drawer = NowPlayingSteps.fragment<RoomsFragment>(activity, "RoomsFragment")
        val list = NowPlayingSteps.fragment<RoomListFragment>(activity, "RoomlistFragment")

        // the Living Room cell's power button turns the room on
        val grid = ShellSteps.rooms(activity)
        val row = grid.getChildAt(ShellSteps.roomNames(activity).indexOf("Living Room"))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btn_roomlist_power).visibility)
        NowPlayingSteps.tap(list, R.id.btn_roomlist_power, row)
        ShellSteps.waitUntil { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("power") == "on" }

        // compact cells are kept for the next start
        NowPlayingSteps.tap(drawer, R.id.btn_compact)
        assertFalse(list.isRegularMode())
        assertFalse(activity.getSharedPreferences("room_list_setting.dat", 0).getBoolean("key_room_list_height", true))

        // mute all reaches both devices
        NowPlayingSteps.tap(drawer, R.id.layout_all_mute_on)
        ShellSteps.waitUntil {
            listOf("127.0.0.1", "127.0.0.2").all { ShellSteps.standIn(it, "/v1/main/getStatus").getBoolean("mute") }
        }

        // the all-rooms control lists a row per room, with the room's volume
        NowPlayingSteps.tap(drawer, R.id.layout_all_rooms_control)
        val control = NowPlayingSteps.fragment<RoomsControlFragment>(activity, "AllRoomsControlFragment")
        assertEquals(3, control.roomList.childCount)
        val living = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as RoomItem }.first { it.name == "Living Room" }.room!!
        val livingRow = control.controlMap[living.device.controlUrl + "0"]!!
        assertEquals(living.zoneStatus!!.bandwidth, livingRow.volumeSeekbar.progress)
        // the row follows the room: muted above, then unmuted with the row's mute button
        ShellSteps.waitUntil { livingRow.muteButton.contentDescription.endsWith(activity.getString(R.string.text_on)) }
        livingRow.muteButton.performClick()
        ShellSteps.waitUntil { livingRow.muteButton.contentDescription.endsWith(activity.getString(R.string.text_off)) }

        // the long-press menu opens the room's settings
        val i = ShellSteps.roomNames(activity).indexOf("Living Room")
        grid.onItemLongClickListener!!.onItemLongClick(grid, grid.getChildAt(i), i, i.toLong())
        ShellSteps.idle()
        NowPlayingSteps.pick(activity, activity.getString(R.string.text_room_settings))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("RoomSettingFragment"))

        // a saved room no device answers for stays saved for its location; its not-found dialog deletes it
        list.originalList!!.add(RoomItem("Attic", "SPK-20", "uuid:gone", 0, LocationPrefs.getCurrentLocationId(activity), 0))
        repeat(2) { list.refreshAdapter(); list.updateRooms(true) }
        ShellSteps.idle()
        assertTrue("Attic" in ShellSteps.roomNames(activity))
        ShellSteps.tapRoom(activity, "Attic")
        NowPlayingSteps.confirm(activity, R.id.btn_alert_dialog_neutral)
        NowPlayingSteps.confirm(activity)
        ShellSteps.waitUntil { "Attic" !in ShellSteps.roomNames(activity) }
    }
}
