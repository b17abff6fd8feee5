/*
 * Starts the stand-ins for the home network and the outside services the app talks to:
 *  - the SSDP responder (stands in for the devices' answer to the app's M-SEARCH for a media
 *    renderer: a unicast reply per device, from the device's own address, with the LOCATION of its
 *    description and the X-ModelName header SsdpResponse needs);
 *  - the devices of devices.json (see Device), each on its own loopback address; a spare device
 *    plugged in while a device lets new ones join (startInitialJoin) announces itself to the setup
 *    wizard's multicast port, as a new device does once it has joined; one plugged in for a phone
 *    that joins its own access point answers the setup calls there, and once it has taken the
 *    Wi-Fi settings closes it, joins the home network and announces itself;
 *  - the outside servers (see RadioDirectory and CloudServers) on the address the hosts file maps
 *    their host names to.
 * In-process: DeviceStandIn.start(folder, ssdpHost, ssdpPort) (or start(folder)); on its own:
 *   java -cp <classes> stubs.device.DeviceStandIn [folder] [--ssdp host:port] [--api-port n]
 *        [--upnp-port n] [--no-outside] [--quiet]
 */
package stubs.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class DeviceStandIn {
    /** The SSDP port the app's M-SEARCH goes to. */
    public static final int SSDP_PORT = 1900;
    /** The port of the devices' JSON API (the app also builds "http://" + address + path URLs). */
    public static final int API_PORT = 80;
    /** The port of the devices' UPnP description and AVTransport control. */
    public static final int UPNP_PORT = 49154;

    final Path folder;
    final Map<String, Object> data;
    final List<Device> devices = new java.util.concurrent.CopyOnWriteArrayList<>();
    final boolean quiet;
    private final ExecutorService crossDevice = Executors.newSingleThreadExecutor(r -> Device.daemon(r, "device-link"));
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> Device.daemon(r, "device-tick"));
    private DatagramSocket ssdpSocket;
    private final Map<String, DatagramSocket> replySockets = new java.util.concurrent.ConcurrentHashMap<>();
    private int apiPort, upnpPort;
    private RadioDirectory radio;
    private CloudServers cloud;
    /** The addresses of the devices the user switched off (see switchDevice). */
    private final java.util.Set<String> off = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private DeviceStandIn(Path folder, boolean quiet) throws IOException {
        this.folder = folder;
        this.quiet = quiet;
        this.data = Json.parseObject(new String(Files.readAllBytes(folder.resolve("devices.json")), StandardCharsets.UTF_8));
        if (data == null) {
            throw new IOException("devices.json is not a JSON object");
        }
    }

    /** Starts everything with the default ports, the SSDP responder on 127.0.0.1:1900. */
    public static DeviceStandIn start(String folder) throws IOException {
        return start(folder, "127.0.0.1", SSDP_PORT);
    }

    /**
     * Starts the SSDP responder on ssdpHost:ssdpPort ("0.0.0.0" also joins the SSDP multicast
     * group), the devices (API port 80, UPnP port 49154 on each device's address) and the outside
     * servers (ports 80 and 443 on the address the hosts file gives them).
     */
    public static DeviceStandIn start(String folder, String ssdpHost, int ssdpPort) throws IOException {
        return start(folder, ssdpHost, ssdpPort, API_PORT, UPNP_PORT, true, Boolean.getBoolean("stubs.quiet"));
    }

    public static DeviceStandIn start(String folder, String ssdpHost, int ssdpPort, int apiPort, int upnpPort,
                                      boolean outside, boolean quiet) throws IOException {
        DeviceStandIn s = new DeviceStandIn(Paths.get(folder), quiet);
        try {
            s.startAll(ssdpHost, ssdpPort, apiPort, upnpPort, outside);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        System.getProperties().put(RUNNING, s);
        return s;
    }

    /** Where the running stand-ins are found by plug (a system-properties entry: the caller may sit in another class loader). */
    static final String RUNNING = "stubs.device.running";

    /**
     * The user plugs in a spare device of devices.json ("spare_devices": the entry of the device it is "like", with
     * its own address, names and ids over it): it starts and answers the app's next SSDP search.
     */
    public static void plug(String address) throws ReflectiveOperationException {
        plug(address, null);
    }

    /**
     * plug for a phone whose setup wizard waits for a new device's own network: unless a device lets new ones join,
     * the spare device starts in its access-point state (true: the phone may join it, the device's address is that
     * network's gateway); accessPointClosed runs when it has taken the Wi-Fi settings and closes its access point.
     */
    public static boolean plug(String address, Runnable accessPointClosed) throws ReflectiveOperationException {
        return (Boolean) onRunning("plugSpare", new Class<?>[] {String.class, Runnable.class}, address, accessPointClosed);
    }

    /** Calls the running stand-ins' method by name (through reflection: they may sit in another class loader). */
    private static Object onRunning(String method, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Object running = System.getProperties().get(RUNNING);
        if (running == null) {
            throw new IllegalStateException("the stand-ins are not running");
        }
        return running.getClass().getMethod(method, types).invoke(running, args);
    }

    public boolean plugSpare(String address, Runnable accessPointClosed) throws IOException {
        List<Object> spares = Json.list(data, "spare_devices");
        for (Object o : spares == null ? List.of() : spares) {
            if (address.equals(Json.str(Json.map(o), "address")) && device(address) == null) {
                for (Object like : Json.list(data, "devices")) {
                    if (Json.str(Json.map(like), "address").equals(Json.str(Json.map(o), "like"))) {
                        boolean joining = devices.stream().anyMatch(d -> d.initialJoin);
                        startDevice(merge(Json.map(Json.copy(like)), Json.map(o)));
                        if (joining) {
                            joined(device(address));
                        } else if (accessPointClosed != null) {
                            device(address).accessPoint = accessPointClosed;
                            log("device " + address + " opened its access point (gateway " + address + ")");
                        }
                        return !joining && accessPointClosed != null;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no spare device at " + address + " (or it is plugged in already)");
    }

    /**
     * A device in its access-point state took the Wi-Fi settings (system/setWirelessLan): its access point closes (the
     * phone on it goes back to its own network), then it joins the home network and announces itself.
     */
    void tookWifiSettings(Device d) {
        Runnable closed = d.accessPoint;
        ticker.schedule(closed, 2, TimeUnit.SECONDS);
        ticker.schedule(() -> {
            d.accessPoint = null;
            joined(d);
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * A new device joined the network through a device in initial join (startInitialJoin, the setup
     * wizard's connect step) or with the Wi-Fi settings it was given in its access-point state: the
     * join ends, and the new device announces itself from its own address
     * to the wizard's multicast port (in a network namespace lo needs multicast and a route to the group).
     */
    private void joined(Device d) {
        devices.forEach(o -> o.initialJoin = false);
        byte[] b = Json.write(Json.obj("location", d.descriptionUrl())).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(d.address), 0))) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("239.255.255.250"), 51100));
            log("device " + d.address + " joined and announced itself");
        } catch (IOException e) {
            log("device " + d.address + " joined, announcement not sent: " + e.getMessage());
        }
    }

    /** The user switches a device off (it answers neither SSDP nor HTTP, as one unplugged) or on again. */
    public static void switchDevice(String address, boolean on) throws ReflectiveOperationException {
        onRunning("switchOnOff", new Class<?>[] {String.class, boolean.class}, address, on);
    }

    public synchronized void switchOnOff(String address, boolean on) throws IOException {
        Device d = device(address);
        if (d == null || off.contains(address) != on) {
            throw new IllegalArgumentException(d == null ? "no device at " + address : "the device at " + address + " is " + (on ? "on" : "off") + " already");
        }
        if (on) {
            d.start();
            off.remove(address);
        } else {
            off.add(address);
            d.stop();
        }
        log("device " + address + " switched " + (on ? "on" : "off"));
    }

    /** base with over's values over it, maps merged key by key. */
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
        for (Map.Entry<String, Object> e : over.entrySet()) {
            Object b = base.get(e.getKey());
            base.put(e.getKey(), b instanceof Map && e.getValue() instanceof Map ? merge(Json.map(b), Json.map(e.getValue())) : e.getValue());
        }
        return base;
    }

    private void startAll(String ssdpHost, int ssdpPort, int apiPort, int upnpPort, boolean outside) throws IOException {
        this.apiPort = apiPort;
        this.upnpPort = upnpPort;
        for (Object o : Json.list(data, "devices")) {
            startDevice(Json.map(o));
        }
        startSsdp(ssdpHost, ssdpPort);
        ticker.scheduleAtFixedRate(() -> {
            for (Device d : devices) {
                if (off.contains(d.address)) {
                    continue;
                }
                try {
                    d.tick();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        if (outside) {
            Map<String, String> hosts = readHosts(folder.resolve("hosts"));
            radio = new RadioDirectory(this);
            radio.start(hosts);
            cloud = new CloudServers(this);
            cloud.start(hosts);
        }
    }

    private void startDevice(Map<String, Object> entry) throws IOException {
        Device d = new Device(this, data, entry, apiPort, upnpPort);
        d.start();
        replySockets.put(d.address, new DatagramSocket(new InetSocketAddress(InetAddress.getByName(d.address), 0)));
        devices.add(d);
        log("device " + d.address + " '" + Json.str(entry, "friendly_name") + "': " + d.descriptionUrl()
                + ", API " + d.controlBase());
    }

    public void stop() {
        System.getProperties().remove(RUNNING, this);
        ticker.shutdownNow();
        crossDevice.shutdownNow();
        if (ssdpSocket != null) {
            ssdpSocket.close();
        }
        for (DatagramSocket s : replySockets.values()) {
            s.close();
        }
        for (Device d : devices) {
            d.stop();
        }
        if (radio != null) {
            radio.stop();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** The device at an address, or null. */
    public Device device(String address) {
        for (Device d : devices) {
            if (d.address.equals(address)) {
                return d;
            }
        }
        return null;
    }

    /** Runs a change on the device at an address after the current request, then sends its events. */
    void later(String address, Consumer<Device> change) {
        crossDevice.submit(() -> {
            Device d = device(address);
            if (d == null) {
                log("no device at " + address);
                return;
            }
            synchronized (d) {
                change.accept(d);
            }
            d.flushEvents();
        });
    }

    void log(String s) {
        if (!quiet) {
            System.out.println("[stand-in] " + s);
        }
    }

    /** A station of the radio directory's data by its id, or null. */
    Map<String, Object> radioStation(String id) {
        return findStation(Json.map(data, "radio"), id);
    }

    static Map<String, Object> findStation(Map<String, Object> dir, String id) {
        List<Object> items = Json.list(dir, "items");
        if (items == null) {
            return null;
        }
        for (Object o : items) {
            Map<String, Object> it = Json.map(o);
            if (id.equals(Json.str(it, "id")) && it.get("items") == null) {
                return it;
            }
            Map<String, Object> found = findStation(it, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The hosts file: host name -> address (the addresses of "#"-comment lines are skipped). */
    static Map<String, String> readHosts(Path file) throws IOException {
        Map<String, String> hosts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String l = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (l.isEmpty()) {
                continue;
            }
            String[] parts = l.split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                hosts.put(parts[i].toLowerCase(Locale.ROOT), parts[0]);
            }
        }
        return hosts;
    }

    // ---------------------------------------------------------------------------------------
    // SSDP

    private void startSsdp(String host, int port) throws IOException {
        if ("0.0.0.0".equals(host)) {
            MulticastSocket m = new MulticastSocket(port);
            try {
                m.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), port), null);
            } catch (IOException e) {
                log("SSDP: no multicast group (" + e.getMessage() + "), unicast only");
            }
            ssdpSocket = m;
        } else {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getByName(host), port));
            ssdpSocket = s;
        }
        log("SSDP responder on " + host + ":" + port);
        Thread t = Device.daemon(this::ssdpLoop, "ssdp");
        t.start();
    }

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (!ssdpSocket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdpSocket.receive(p);
            } catch (IOException e) {
                return;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (!text.startsWith("M-SEARCH")) {
                continue;
            }
            String st = header(text, "ST");
            if (st == null || !(st.contains("MediaRenderer") || st.equals("ssdp:all") || st.equals("upnp:rootdevice"))) {
                continue;
            }
            log("M-SEARCH from " + p.getAddress().getHostAddress() + ":" + p.getPort() + " ST " + st);
            for (Device d : devices) {
                if (off.contains(d.address) || d.accessPoint != null) {
                    continue;
                }
                String reply = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + d.descriptionUrl() + "\r\n"
                        + "SERVER: Linux UPnP/1.0 stand-in/1.0\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                        + "USN: " + d.udn() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                        + "X-ModelName: " + Json.str(d.data, "model_name") + ":" + Json.str(d.data, "model_number")
                        + ":" + Json.str(d.data, "firmware") + "\r\n"
                        + "\r\n";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                try {
                    replySockets.get(d.address).send(new DatagramPacket(bytes, bytes.length, p.getSocketAddress()));
                } catch (IOException e) {
                    log("SSDP reply from " + d.address + " failed: " + e);
                }
            }
        }
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        String folder = "stubs/device";
        String ssdpHost = "127.0.0.1";
        int ssdpPort = SSDP_PORT;
        int apiPort = API_PORT;
        int upnpPort = UPNP_PORT;
        boolean outside = true;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--ssdp": {
                    String[] hp = args[++i].split(":");
                    ssdpHost = hp[0];
                    if (hp.length > 1) {
                        ssdpPort = Integer.parseInt(hp[1]);
                    }
                    break;
                }
                case "--api-port":
                    apiPort = Integer.parseInt(args[++i]);
                    break;
                case "--upnp-port":
                    upnpPort = Integer.parseInt(args[++i]);
                    break;
                case "--no-outside":
                    outside = false;
                    break;
                case "--quiet":
                    quiet = true;
                    break;
                default:
                    folder = args[i];
            }
        }
        DeviceStandIn s = start(folder, ssdpHost, ssdpPort, apiPort, upnpPort, outside, quiet);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[stand-in] running; Ctrl-C stops");
        Thread.currentThread().join();
    }
}
