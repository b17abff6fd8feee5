package app.rooms

import app.parser.ResponseParser
import java.net.DatagramSocket
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class DeviceEventsTest {
    @get:Rule val standIns = StandIns()

    private val commander = DeviceCommander(RuntimeEnvironment.getApplication())

    /** Job 4: a change made elsewhere (a remote, another phone) reaches the room by the device's event datagram (parseEvent, StatusUpdateTask). */
    @Test
    fun aChangeMadeOnTheDeviceReachesTheRoomByItsEvent() {
        val heard = StandInRooms.Heard()
        val room = StandInRooms.connect(commander, "127.0.0.1", heard = heard)
        // the app's requests carry its event port (X-AppPort) once its event socket is open
        StandInRooms.waitFor { commander.clientManager.appPort > 0 }
        commander.setVolume(20)
        StandInRooms.waitFor { commander.volumeReady }
        heard.notices.clear()
        StandInRooms.elsewhere("127.0.0.1", "main/setInput?input=cd")
        StandInRooms.elsewhere("127.0.0.1", "main/setVolume?volume=12")
        // the new input's play info is read at once (no zone played the CD before); the volume-only event is announced
        StandInRooms.waitFor {
            room.zoneStatus!!.input == "cd" && room.zoneStatus!!.bandwidth == 12 && room.cdPlayInfo != null && heard.notices.contains("update 0 8196")
        }
    }

    /** A volume-only event of zone4 leaves its mute and sound flags unset, as for the other zones, so they are not applied. */
    @Test
    fun aVolumeOnlyZone4EventSetsNoFlags() {
        val zone4 = ResponseParser.parseEvent("{\"zone4\":{\"volume\":30}}").zones["zone4"]!!
        listOf(zone4.mute, zone4.pureDirect, zone4.direct, zone4.enhancer).forEach { assertNull(it) }
    }

    /** DistributionManager.syncRoomStates: with the event socket closed, the poll of the other rooms still reads the change. */
    @Test
    fun withoutEventsThePollReadsTheChange() {
        val other = StandInRooms.connect(commander, "127.0.0.2")
        StandInRooms.connect(commander, "127.0.0.1")
        val events = commander.clientManager.discovery!!.udpListener!!
        events.stopped = true
        (events.socket as DatagramSocket).close()
        StandInRooms.elsewhere("127.0.0.2", "main/setVolume?volume=7")
        StandInRooms.waitFor(30) { other.zoneStatus!!.bandwidth == 7 }
    }
}
