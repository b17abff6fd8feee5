package app.rooms

import app.model.AlarmEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class DeviceCommandsTest {
    @get:Rule val standIns = StandIns()

    private val commander = DeviceCommander(RuntimeEnvironment.getApplication())

    /** Job 3: each command goes out as the API call CommandClient builds; the device's answer comes back into the room. */
    @Test
    fun commandsChangeTheDeviceAndTheRoomFollows() {
        val room = StandInRooms.connect(commander, "127.0.0.1")
        val url = room.device.controlUrl
        val status = { room.zoneStatus!! }
        fun step(send: () -> Unit, done: () -> Boolean) { send(); StandInRooms.waitFor(done = done) }
        step({ commander.setPowerState(0, url, "on", false) }) { status().power == "on" }
        step({ commander.sendRequest(url, 8198, 0, "tuner") }) { status().input == "tuner" }
        step({ commander.setTunerFrequency(16389, 90000) }) { room.tunerPlayInfo?.fm?.freq == 90000 }
        commander.setVolumeForDevice(0, 55, url)
        step({ commander.sendRequest(url, 8197, 0, true) }) { status().mute && status().bandwidth == 55 }
        step({ commander.setTone(0, 3, url, "treble") }) { status().treble == 3 }
        step({ commander.sendRequest(url, 8198, 0, "net_radio"); commander.sendRequest(url, 20489, 0, 1) }) {
            room.netUsbPlayInfo?.playback == "play" && room.netUsbPlayInfo?.track == "Harbour FM"
        }
        step({ commander.sendRequest(url, 8198, 0, "cd"); commander.sendRequest(url, 24578, 0, "play") }) { room.cdPlayInfo?.playback == "play" }
        step({ commander.setTextInfo(0, url, "Den"); commander.setTag(0, 5, url, "main") }) {
            room.translations?.getZoneName(0) == "Den" && room.inputMap?.getZoneValue(0) == 5
        }
        val alarm = AlarmEntry().apply { enable = true; time = "0630"; beep = false; playbackType = "resume"; resumeInput = "tuner" }
        step({ commander.setAlarm(url, 0, true, 30, "oneday", false, "oneday", alarm) }) { room.presets?.muted == true && room.presets?.track?.time == "0630" }
    }

    /** PutResponseHandler: a value the device refuses (response_code != 0) is reported to the listener, the room keeps its state; a get with no answer is retried. */
    @Test
    fun aRefusedValueReachesTheListenerWithTheDevicesCode() {
        val heard = StandInRooms.Heard()
        val room = StandInRooms.connect(commander, "127.0.0.1", heard = heard)
        commander.sendRequest(room.device.controlUrl, 8198, 0, "no_such_input")
        StandInRooms.waitFor { heard.notices.contains("error 8198 4") }
        assertEquals("net_radio", room.zoneStatus!!.input)
        // a get the device no longer answers (switched off) goes to its retry rule: resent thrice, then reported as done
        stubs.device.DeviceStandIn.switchDevice("127.0.0.1", false)
        commander.sendCommand(4125, 0, room.device.controlUrl)
        StandInRooms.waitFor { heard.notices.contains("update 0 4125") }
        stubs.device.DeviceStandIn.switchDevice("127.0.0.1", true)
    }

    /** NetworkRequestTask/PayloadCipher: the network status comes from the secure path, encrypted, and is read into the room. */
    @Test
    fun theSecureNetworkStatusIsDecryptedIntoTheRoom() {
        val room = StandInRooms.connect(commander, "127.0.0.2")
        StandInRooms.waitFor { room.roomConfig != null }
        assertEquals("127.0.0.2", room.roomConfig!!.ipAddress)
        assertTrue(room.roomConfig!!.networkName!!.isNotEmpty())
    }
}
