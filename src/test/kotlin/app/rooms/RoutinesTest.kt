/*
 * Builds a routine from a room set to power on, the tuner and volume 30, and saves it. The room is
 * then moved to net radio at volume 50. A second GalreRixManager reads the saved routines back and
 * applies the first one. The result is checked on the device itself.
 */
package app.rooms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class RoutinesTest {
    @get:Rule val standIns = StandIns()

    /** Job 7: a routine built from the room's state (the create-routine dialog's steps), saved, and applied after the room changed. */
    @Test
    fun aSavedRoutineBringsTheRoomBack() {
        val app = RuntimeEnvironment.getApplication()
        val commander = DeviceCommander(app)
        val room = StandInRooms.connect(commander, "127.0.0.1")
        val url = room.device.controlUrl
        commander.setPowerState(0, url, "on", false)
        commander.sendRequest(url, 8198, 0, "tuner")
        commander.setVolumeForDevice(0, 30, url)
        StandInRooms.waitFor { room.zoneStatus!!.power == "on" && room.zoneStatus!!.input == "tuner" && room.zoneStatus!!.bandwidth == 30 }

        // Both managers get the same commander as roomController.
        val manager = GalreRixManager(app).apply { roomController = commander }
        val routines = manager.getRoutines()
        // When getRoutines returns null, the ?. call adds nothing and null is passed to
        // saveRoutines.
        routines?.add(manager.buildRoutine(room))
        manager.saveRoutines(routines)

        commander.sendRequest(url, 8198, 0, "net_radio")
        commander.setVolumeForDevice(0, 50, url)
        StandInRooms.waitFor { room.zoneStatus!!.input == "net_radio" && room.zoneStatus!!.bandwidth == 50 }

        // A fresh manager shows that the one routine comes from storage, not from the first
        // manager's memory.
        val later = GalreRixManager(app).apply { roomController = commander }
        assertEquals(1, later.getRoutines()!!.size)
        assertTrue(later.applyRoutine(0))
        StandInRooms.waitFor {
            // The device is read directly, not the room, so the routine must have reached the
            // device.
            StandInRooms.elsewhere("127.0.0.1", "main/getStatus").let { it.getString("input") == "tuner" && it.getInt("volume") == 30 }
        }
    }
}
