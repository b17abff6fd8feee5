/*
 * Checks the URL building in CommandClient, the main-status parser's handling of a malformed
 * reply, and the tag values the demo device records through DeviceCommander. The first two tests
 * work on plain strings; the third sets up a demo device and polls until its input map exists.
 */
package app.util

import app.alexa.CommandClient
import app.discovery.DeviceInfo
import app.parser.ResponseParser
import app.rooms.DeviceCommander
import app.rooms.StandInRooms
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The query and string building the command client, the parsers and the demo rely on. */
@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {
    private val base = "http://127.0.0.1/api/v1/"

    @Test
    fun commandPathsCarryTheirQuery() {
        val client = CommandClient()
        // The helper compares the full URL string. Its !! fails the test if createGetConnection
        // returns null for a code.
        fun url(code: Int, zone: String?, value: String?) = client.createGetConnection(code, base, zone, value)!!.url.toString()
        assertEquals(base + "main/setVolume?volume=25", url(0x2004, "main", "25"))
        assertEquals(base + "netusb/recallPreset?zone=main&num=3", url(0x5009, "main", "3"))
        assertEquals(base + "tuner/recallPreset?zone=main&band=common&num=3", url(0x400F, "main", "3"))
        // values are sent as given: the caller encodes what needs it, once
        assertEquals("http://127.0.0.1/examplepim/myaccount/api/getResetPassword.html?email=a%2Bb%40c.de", url(0x20003, null, "a+b@c.de"))
    }

    @Test
    fun parserMendsTheMissingCommaBeforeAuro3d() {
        // The reply has no comma before "auro_3d"; parsing must still succeed and report response
        // code 0.
        val reply = """{"response_code":0,"power":"on","equalizer":{"mode":"manual"}"auro_3d":{"listening_mode":"auro_3d"}}"""
        assertEquals(0, ResponseParser.parseMainStatus(reply).responseCode)
    }

    @Test
    fun demoReadsTheTagQueryTheCommanderBuilds() {
        val commander = DeviceCommander(RuntimeEnvironment.getApplication())
        val demo = DeviceInfo().apply { setDemoModel(0) }
        commander.updateDevice(demo)
        commander.clientManager.requestInfo(4128, 0, demo.controlUrl, null)
        // requestInfo answers asynchronously, so the test polls until the room's input map exists
        // before taking a reference to it.
        StandInRooms.waitFor { commander.clientManager.getRoomByKey(0, demo.controlUrl)?.inputMap != null }
        val tags = commander.clientManager.getRoomByKey(0, demo.controlUrl)!!.inputMap!!

        // setTag must write into the same input map object fetched above, because the assertions
        // read through that held reference.
        commander.setTag(0, 12, demo.controlUrl, "main")
        commander.setTag(0, 7, demo.controlUrl, "hdmi1")
        assertEquals(12, tags.getZoneValue(0))
        assertEquals(7, tags.getValueFor("hdmi1"))
    }
}
