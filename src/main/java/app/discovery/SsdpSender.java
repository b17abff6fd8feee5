package app.discovery;

import app.util.StringUtils;

import app.rooms.Checks;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.Charset;

public final class SsdpSender {
    /**
     * Public and not assigned in this class; sendSearch reads it once into a local before both
     * sends.
     */
    public MulticastSocket socket;
    public InetAddress address;

    public final void sendSearch(String target) {
        MulticastSocket sock = this.socket;
        // Targets containing MediaRenderer get a shorter header set without Content-Length. Both
        // templates end in the ST prefix, so target "MediaServer" gives "ST:
        // urn:schemas-upnp-org:device:MediaServer:1" followed by a blank line.
        String msg = StringUtils.concat(Checks.contains(target, "MediaRenderer")
                ? "M-SEARCH * HTTP/1.1\r\n"
                + "MX: 1\r\n"
                + "HOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "ST: urn:schemas-upnp-org:device:"
                : "M-SEARCH * HTTP/1.1\r\n"
                + "Host: 239.255.255.250:1900\r\n"
                + "Content-Length: 0\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\n"
                + "ST: urn:schemas-upnp-org:device:",
                target,
                ":1\r\n\r\n");

        byte[] buffer;
        try {
            // lets the UnsupportedEncodingException handler below compile
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            Charset charset = Charset.forName("UTF-8");
            Checks.checkNotNullExpressionValue(charset, "forName(charsetName)");
            byte[] bytes = msg.getBytes(charset);
            Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            buffer = bytes;
        } catch (UnsupportedEncodingException e) {
            buffer = new byte[1024];
        }

        try {
            InetAddress bcastAddress = InetAddress.getByName("255.255.255.255");
            // Broadcast copy, fixed at port 1900 whatever the system properties below say.
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length, bcastAddress, 1900);
            if (sock != null) {
                sock.send(dp);
            }
        } catch (IOException e) {
        }

        try {
            // The SSDP target: system properties app.ssdp.host / app.ssdp.port (default the SSDP
            // multicast group 239.255.255.250:1900) let a stand-in device be searched elsewhere.
            InetAddress bcastAddress2 = InetAddress.getByName(System.getProperty("app.ssdp.host", "239.255.255.250"));
            // Integer.getInteger returns 1900 when the property is missing or is not a valid
            // integer.
            DatagramPacket dp2 = new DatagramPacket(buffer, buffer.length, bcastAddress2, Integer.getInteger("app.ssdp.port", 1900));
            if (sock != null) {
                sock.send(dp2);
            }
        } catch (IOException e) {
        }
    }
}
