package com.dalratix.av.musiccastcontroller.activity

import android.content.pm.ShortcutManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Shell job 2: the user picks a room; the app publishes its launcher shortcuts, and a shortcut brings that room back. */
@RunWith(RobolectricTestRunner::class)
class RoomSelectTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun aPickedRoomsShortcutOpensThatRoomAgain() {
        val activity = ShellSteps.started()
        ShellSteps.tapRoom(activity, "Kitchen")
        val shortcuts = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(listOf("shortcut_room", "shortcut_nowplaying", "shortcut_favorites"), shortcuts.map { it.id })
        assertEquals("Kitchen", shortcuts[0].shortLabel)

        ShellSteps.tapRoom(activity, "Living Room")
        assertEquals(0, activity.selectedIndex)
        // home, then the room shortcut on the launcher
        ShellSteps.controller.pause().stop()
        ShellSteps.controller.newIntent(shortcuts[0].intent).restart().resume()
        ShellSteps.waitUntil { activity.selectedIndex == 1 }
        assertEquals("Kitchen", activity.deviceController.currentClient!!.getRoomLabel(false))
    }
}
