package app.rooms

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class LinkRoomsTest {
    @get:Rule val standIns = StandIns()

    /** Job 5: the link screen's calls (joinGroup + startDistribution, group volume, resetGroup) as the two devices report them. */
    @Test
    fun linkNameGroupVolumeAndUnlink() {
        val commander = DeviceCommander(RuntimeEnvironment.getApplication())
        val kitchen = StandInRooms.connect(commander, "127.0.0.2")
        val living = StandInRooms.connect(commander, "127.0.0.1")
        val url = living.device.controlUrl

        // The value joinGroup returns is passed on to startDistribution unchanged.
        val delayed = commander.joinGroup(url, 0, null, kitchen)
        commander.clientManager.startDistribution(url, 0, delayed, false)
        StandInRooms.waitFor(30) {
            living.isLinkedRoom() && kitchen.status?.role == "client" && kitchen.status?.status == "working" &&
                kitchen.zoneStatus?.input == "mc_link" && living.status?.groupName == living.getRoomLabel(true)
        }
        assertEquals(living.status!!.groupId, kitchen.status!!.groupId)

        commander.adjustGroupVolume(60)
        // the client follows by the same share of its own range: 20 + (60 - 40) / 161 * 60 = 27
        StandInRooms.waitFor {
            StandInRooms.elsewhere("127.0.0.1", "main/getStatus").getInt("volume") == 60 &&
                StandInRooms.elsewhere("127.0.0.2", "main/getStatus").getInt("volume") == 27
        }

        commander.resetGroup(0, url)
        // Unlinked means the client's role is back to none and the host's group name is empty.
        StandInRooms.waitFor { !living.isLinkedRoom() && kitchen.status?.role == "none" && living.status?.groupName == "" }
    }
}
