/*
 * Pins two parsing rules of discovery without Android. The first is how SsdpResponse reads a raw
 * datagram: the device type from ST, the model fields from X-ModelName, the uuid from USN, and the
 * address from the sender. The second is how XmlParseTask fills a DeviceInfo from a description
 * document. Its vendor fields count only when they are nested in the vendor's X_device element.
 */
package app.discovery

import app.tasks.XmlParseTask
import java.net.DatagramPacket
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.StartApp

/** The rules discovery rests on: which SSDP replies count as renderers, and what the description's vendor block gives. */
class DiscoveryRulesTest {
    /**
     * Wraps the text as a datagram from port 1900 of the given address. The length is taken as
     * text.length, which equals the byte count only for ASCII text.
     */
    private fun reply(text: String, from: String = "192.168.1.20") =
        SsdpResponse(DatagramPacket(text.toByteArray(), text.length, InetAddress.getByName(from), 1900))

    @Test
    fun ssdpRepliesAreAcceptedOnlyAsRenderersWithTheirModel() {
        val r = reply("HTTP/1.1 200 OK\r\nLOCATION: http://192.168.1.20:49154/MediaRenderer/desc.xml\r\n" +
            "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nUSN: uuid:1234-abcd::urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
            "X-ModelName: AVR-1 : A1 : 1.20\r\n\r\n")
        // The type is the part of ST between "device:" and the version ":1".
        assertEquals("MediaRenderer", r.deviceType)
        assertTrue(r.hasModelName)
        // X-ModelName splits at " : " into model name, model number and firmware, in that order.
        assertEquals(listOf("AVR-1", "A1", "1.20"), listOf(r.modelName, r.modelNumber, r.firmware))
        // The uuid is the USN text between "uuid:" and "::".
        assertEquals("1234-abcd", r.uuid)
        assertEquals("http://192.168.1.20:49154/MediaRenderer/desc.xml", r.location)
        // The address comes from the packet's sender, here the default of reply, and not from
        // LOCATION.
        assertEquals("192.168.1.20", r.ipAddress)

        // the app's own searches seen again: the renderer one has no model (discovery skips it), the server one is no server
        val search = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nST: urn:schemas-upnp-org:device:"
        val echo = reply(search + "MediaRenderer:1\r\n\r\n")
        assertFalse(echo.hasModelName || echo.isYamahaRemote)
        // A reply whose ST names a MediaServer yields no device type at all.
        assertNull(reply(search + "MediaServer:1\r\n\r\n").deviceType)
        // A root-device ST without a device URN also yields no type.
        assertNull(reply("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\n\r\n").deviceType)
    }

    @Test
    fun descriptionVendorFieldsCountOnlyInsideTheVendorBlock() {
        // Must run before the two reads below, because those system properties are what it sets.
        StartApp.vendorWords()
        val v = System.getProperty("stubs.vendor.prefix")
        val maker = System.getProperty("stubs.vendor.manufacturer")
        // Builds a description that declares the vendor prefix and puts the given vendor text just
        // before serviceList, so the two cases differ only in that text.
        fun describe(vendor: String): DeviceInfo {
            val xml = "<?xml version=\"1.0\"?><root xmlns:$v=\"urn:vendor\"><device><friendlyName>Den</friendlyName>" +
                "<manufacturer>$maker</manufacturer><modelDescription>AV RECEIVER</modelDescription><UDN>uuid:1234-abcd</UDN>" +
                vendor + "<serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>" +
                "<controlURL>/AVTransport/ctrl</controlURL></service></serviceList></device></root>"
            val device = DeviceInfo()
            device.setBaseUrl("http://192.168.1.20:49154/MediaRenderer/desc.xml")
            XmlParseTask.parseXml(XmlParseTask(0, "192.168.1.2", device.baseUrl, null, 0), xml.byteInputStream(), device)
            return device
        }
        val fields = "<$v:X_URLBase>http://192.168.1.20:80/</$v:X_URLBase><$v:X_yxcControlURL>/Api/v1/</$v:X_yxcControlURL>" +
            "<$v:X_yxcVersion>1</$v:X_yxcVersion>"
        val found = describe("<$v:X_device>$fields</$v:X_device>")
        assertTrue(found.hasYxcVersion())
        assertEquals("http://192.168.1.20:80/Api/v1/", found.controlUrl)
        assertEquals("Den", found.getFriendlyName())
        assertEquals("http://192.168.1.20:49154/AVTransport/ctrl", found.avTransportControlUrl)

        // The same three fields placed straight under device are ignored, so neither the version
        // nor the URL base is set.
        val outside = describe(fields)
        assertFalse(outside.hasYxcVersion())
        assertNull(outside.urlBase)
    }
}
