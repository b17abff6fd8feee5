package app.rooms

import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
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

    /** Someone else (a remote, another phone) changes the device: a plain request to it, not made by the app. */
    private fun elsewhere(ip: String, call: String) {
        val c = URL("http://$ip" + System.getProperty("stubs.vendor.apiRoot") + "/v1/" + call).openConnection() as HttpURLConnection
        assertEquals(200, c.responseCode)
        c.disconnect()
    }

    /** Job 4: the device's event datagram (parseEvent, StatusUpdateTask) brings a change made elsewhere into the room. */
    @Test
    fun aChangeMadeOnTheDeviceReachesTheRoomByItsEvent() {
        val room = StandInRooms.connect(commander, "127.0.0.1")
        elsewhere("127.0.0.1", "main/setInput?input=tuner")
        elsewhere("127.0.0.1", "main/setVolume?volume=12")
        StandInRooms.waitFor { room.zoneStatus!!.input == "tuner" && room.zoneStatus!!.bandwidth == 12 && room.tunerPlayInfo != null }
    }

    /** DistributionManager.syncRoomStates: with the event socket closed, the poll of the other rooms still reads the change. */
    @Test
    fun withoutEventsThePollReadsTheChange() {
        val other = StandInRooms.connect(commander, "127.0.0.2")
        StandInRooms.connect(commander, "127.0.0.1")
        val events = commander.clientManager.discovery!!.udpListener!!
        events.stopped = true
        (events.socket as DatagramSocket).close()
        elsewhere("127.0.0.2", "main/setVolume?volume=7")
        StandInRooms.waitFor(15) { other.zoneStatus!!.bandwidth == 7 }
    }
}
