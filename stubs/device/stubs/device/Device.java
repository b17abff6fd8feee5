/*
 * Stands in for one audio device on the home network, as far as the app talks to it:
 *  - the UPnP description the app reads after discovery (DeviceDescriptionParser: the vendor
 *    device block with the API base and control URL and the API version, and the AVTransport
 *    service), on port 49154 (the port the app itself uses for mDNS-found hosts);
 *  - the JSON control API CommandClient builds (system, zones, tuner, network/USB, CD,
 *    distribution, clock, the device's cloud-connection part and the simple commands), on the
 *    device's own address at the API port (80: the app builds some URLs as "http://" + address),
 *    with the /secure/ variant whose bodies and replies use the app's PayloadCipher scheme;
 *  - the UDP event datagrams the app's parseEvent reads, sent to the X-AppPort of its requests
 *    whenever the state changes;
 *  - the AVTransport SOAP actions of the app's DLNA controller, fetching the media URL it is
 *    handed (the app's own local media server);
 *  - plain PNG images for the album art and icon paths it reports.
 * Every reply is built from the device's state; its capabilities, zones, inputs, presets and
 * lists come from the data file (devices.json).
 */
package stubs.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Device {
    // response_code values of the control API
    static final int OK = 0;
    /** The path or the function is not one this device has. */
    static final int UNSUPPORTED = 3;
    /** A parameter is missing, out of range or not in the device's list. */
    static final int BAD_VALUE = 4;
    /** The request does not fit the current state (e.g. no disc, nothing to play). */
    static final int BAD_STATE = 5;

    // Bits of the network/USB play info "attribute", as app/alexa/FeatureFlags.java has them
    static final int F_STOP = 1, F_PAUSE = 1 << 1, F_PLAY_PAUSE = 1 << 26, F_NEXT = 1 << 27,
            F_PREVIOUS = 1 << 4, F_SEEK = 1 << 9, F_REPEAT = 1 << 10, F_SHUFFLE = 1 << 11,
            F_MUSIC_PLAY = 1 << 17, F_DMR = 1 << 18;
    /** The playing track can be added to a device playlist (FeatureFlags.MC_PLAYLIST). */
    static final int F_MC_PLAYLIST = 1 << 25;
    // Attributes of the device's own browse list items (FeatureFlags.ATTR_*)
    static final int ATTR_CONTAINER = 1, ATTR_PLAYABLE = 1 << 1, ATTR_SELECTABLE = 1 << 2;

    static final String NO_GROUP = "00000000000000000000000000000000";

    final DeviceStandIn registry;
    final String address;
    final int apiPort;
    final int upnpPort;
    /** The vendor words of the protocol (API root, XML prefix, manufacturer) come from the app: the launcher
     *  reads them off the app's demo device and sets these properties (stubs.vendor.*). */
    static String apiRoot() { return System.getProperty("stubs.vendor.apiRoot", "/VendorExtendedControl"); }
    static String vendorPrefix() { return System.getProperty("stubs.vendor.prefix", "vendor"); }
    final Map<String, Object> data;
    final Map<String, Object> features;

    final Map<String, Map<String, Object>> zones = new LinkedHashMap<>();
    final Map<String, String> names = new LinkedHashMap<>();
    final Map<String, Long> tags = new LinkedHashMap<>();
    final Map<String, Object> sys;
    final Map<String, Object> network;
    final Map<String, Object> location;
    final Map<String, Object> net = new LinkedHashMap<>();
    final List<Object> netPresets;
    final List<Object> recent = new ArrayList<>();
    /** The device playlists (netusb mc_playlist): bank number -> the tracks added to it. */
    final Map<Long, List<Object>> mcPlaylists = new LinkedHashMap<>();
    final Map<String, Object> tuner;
    final List<Object> tunerPresets;
    final Map<String, Object> cd = new LinkedHashMap<>();
    final Map<String, Object> dist = new LinkedHashMap<>();
    /** The surround / stereo group (distribution mc_surround): id, role, status, slave_info, master_info. */
    final Map<String, Object> mcss = new LinkedHashMap<>();
    /** Per-channel speaker settings of the group this device plays in (channel -> level, distance, phase). */
    final Map<String, Map<String, Object>> mcChannels = new LinkedHashMap<>();
    boolean mcTestTone;
    final Map<String, Object> clock;
    final Map<String, Object> ccs = new LinkedHashMap<>();
    final Map<String, Object> analytics = Json.obj("confirmed", false, "send_permission", false);
    /** The older XML control of the sound-field parameters (null: the device has none). */
    final SoundField soundField;
    /** Speaker (beam) settings, streaming-service use and accounts, Bluetooth speakers, reboot (DeviceSettings). */
    final DeviceSettings settings;
    /** The player-piano link (system/getDisklavierSettings): enable, mode, input, pair.mac_address, disklavier.ip_address. */
    final Map<String, Object> disklavier;

    /** Browse position per list input: the indexes of the folders entered, outermost first. */
    final Map<String, List<Integer>> listPath = new LinkedHashMap<>();
    /** The input of the list last asked for with getListInfo: setListControl acts on that list. */
    String listInput;
    /** The list the playing track came from (its folder's items), for next/previous. */
    List<Object> playingFolder;
    int playingIndex = -1;

    // AVTransport (media renderer) state
    String dmrUri;
    String dmrState = "NO_MEDIA_PRESENT";
    String dmrStatus = "OK";
    String dmrAgent;
    long dmrFetchedBytes;
    int dmrFetchCode;

    /** Event receivers: client address -> X-AppPort; the last X-AppName seen per address. */
    final Map<String, Integer> subscribers = new LinkedHashMap<>();
    final Map<String, String> appNames = new LinkedHashMap<>();
    private final Map<String, Object> pendingEvent = new LinkedHashMap<>();
    private DatagramSocket eventSocket;
    private HttpServer apiServer;
    private HttpServer upnpServer;
    private int tokenCount;
    /** The token getCredentials handed out for the radio directory (RadioDirectory accepts it). */
    String radioToken;
    /** startInitialJoin was asked for (the setup wizard lets a new device join through this one). */
    boolean initialJoin;
    /** Set while a spare device waits in its access-point state (DeviceStandIn.plug): runs when the access point closes. */
    volatile Runnable accessPoint;

    Device(DeviceStandIn registry, Map<String, Object> common, Map<String, Object> data, int apiPort, int upnpPort) {
        this.registry = registry;
        this.data = data;
        this.address = Json.str(data, "address");
        this.apiPort = apiPort;
        this.upnpPort = upnpPort;
        this.features = Json.map(Json.copy(data.get("features")));
        for (Map.Entry<String, Object> e : Json.map(data, "zones").entrySet()) {
            Map<String, Object> status = Json.map(Json.copy(e.getValue()));
            zones.put(e.getKey(), status);
        }
        Map<String, Object> n = Json.map(data, "names");
        if (n != null) {
            for (Map.Entry<String, Object> e : n.entrySet()) {
                names.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        this.sys = copyMap(data, "system_state");
        this.network = copyMap(data, "network");
        this.location = copyMap(data, "location");
        Map<String, Object> netData = Json.map(data, "netusb");
        this.netPresets = copyList(netData, "presets");
        net.put("input", Json.str(netData, "input", "net_radio"));
        net.put("playback", "stop");
        net.put("repeat", "off");
        net.put("shuffle", "off");
        clearTrack();
        Map<String, Object> tunerData = Json.map(data, "tuner");
        this.tuner = copyMap(tunerData, "state");
        this.tunerPresets = copyList(tunerData, "presets");
        Map<String, Object> cdData = Json.map(data, "cd");
        cd.put("device_status", cdData != null && cdData.get("disc") != null ? "ready" : "no_disc");
        cd.put("playback", "stop");
        cd.put("repeat", "off");
        cd.put("shuffle", "off");
        cd.put("play_time", 0L);
        cd.put("track_number", 1L);
        this.clock = copyMap(data, "clock");
        this.settings = new DeviceSettings(this, data);
        this.disklavier = copyMap(data, "disklavier_settings");
        dist.put("group_id", NO_GROUP);
        dist.put("group_name", "");
        dist.put("role", "none");
        dist.put("status", "none");
        dist.put("server_zone", "main");
        dist.put("client_list", new ArrayList<Object>());
        leaveSurround();
        this.soundField = data.get("sound_field") != null ? new SoundField(this, Json.map(data, "sound_field")) : null;
        ccs.put("start", false);
        ccs.put("clientState", 0L);
        ccs.put("connection", "disconnected");
    }

    private static Map<String, Object> copyMap(Map<String, Object> m, String key) {
        Map<String, Object> v = Json.map(Json.copy(Json.map(m, key)));
        return v != null ? v : new LinkedHashMap<>();
    }

    private static List<Object> copyList(Map<String, Object> m, String key) {
        List<Object> v = Json.list(Json.copy(Json.list(m, key)));
        return v != null ? v : new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------
    // Start / stop

    void start() throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        eventSocket = new DatagramSocket(new InetSocketAddress(ip, 0));
        apiServer = HttpServer.create(new InetSocketAddress(ip, apiPort), 16);
        apiServer.createContext("/", this::handleApi);
        apiServer.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "device-api " + address)));
        apiServer.start();
        upnpServer = HttpServer.create(new InetSocketAddress(ip, upnpPort), 16);
        upnpServer.createContext("/", this::handleUpnp);
        upnpServer.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "device-upnp " + address)));
        upnpServer.start();
    }

    void stop() {
        if (apiServer != null) {
            apiServer.stop(0);
        }
        if (upnpServer != null) {
            upnpServer.stop(0);
        }
        if (eventSocket != null) {
            eventSocket.close();
        }
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    String udn() {
        return Json.str(data, "udn");
    }

    String descriptionUrl() {
        return "http://" + address + ":" + upnpPort + "/MediaRenderer/desc.xml";
    }

    String controlBase() {
        return "http://" + address + ":" + apiPort + apiRoot() + "/v1/";
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] rawBody = readAll(ex.getRequestBody());
            String client = ex.getRemoteAddress().getAddress().getHostAddress();
            noteClient(client, ex.getRequestHeaders().getFirst("X-AppPort"), ex.getRequestHeaders().getFirst("X-AppName"));
            if (path.startsWith("/art/")) {
                send(ex, 200, "image/png", Png.solid(path));
                return;
            }
            if (soundField != null && path.equals(SoundField.path()) && "POST".equals(ex.getRequestMethod())) {
                String reply = soundField.handle(new String(rawBody, StandardCharsets.UTF_8));
                log("POST " + path + " " + new String(rawBody, StandardCharsets.UTF_8) + " -> " + reply.replaceAll(".*RC=\"(\\d+)\".*", "RC $1"));
                send(ex, 200, "text/xml; charset=\"utf-8\"", reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/ctrl/mc_if.php")) {
                Map<String, Object> reply = simpleCommand(q.get("simple_command"));
                log("GET " + path + "?" + ex.getRequestURI().getRawQuery() + " -> " + reply.get("response_code"));
                sendJson(ex, false, reply);
                return;
            }
            if (path.startsWith("/goform/")) {
                // the streaming-account reset form: forget the account users of that service
                Map<String, Object> reply;
                synchronized (this) {
                    boolean reset = "resetUsers".equals(q.get("action"));
                    if (reset) {
                        sys.remove("spotify_users");
                    }
                    reply = Json.obj("status", reset ? 0L : 1L, "statusString", reset ? "users reset" : "unknown action",
                            "spotifyError", 0L);
                }
                sendJson(ex, false, reply);
                return;
            }
            boolean secure = false;
            String rest = null;
            if (path.startsWith(apiRoot() + "/secure/v1/")) {
                secure = true;
                rest = path.substring((apiRoot() + "/secure/v1/").length());
            } else if (path.startsWith(apiRoot() + "/v1/")) {
                rest = path.substring((apiRoot() + "/v1/").length());
            }
            if (rest == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String bodyText = null;
            if (rawBody.length > 0) {
                bodyText = secure ? SecurePayload.decrypt(rawBody) : new String(rawBody, StandardCharsets.UTF_8);
                if (bodyText == null) {
                    sendJson(ex, true, Json.obj("response_code", (long) BAD_VALUE));
                    return;
                }
            }
            Map<String, Object> reply;
            synchronized (this) {
                reply = dispatch(rest, q, bodyText, client);
            }
            log(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "")
                    + (bodyText != null ? " " + bodyText : "") + " -> " + reply.get("response_code"));
            sendJson(ex, secure, reply);
            flushEvents();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, boolean secure, Map<String, Object> reply) throws IOException {
        String text = Json.write(reply);
        byte[] body = secure ? SecurePayload.encrypt(text) : text.getBytes(StandardCharsets.UTF_8);
        send(ex, 200, secure ? "application/octet-stream" : "application/json", body);
    }

    private synchronized void noteClient(String client, String appPort, String appName) {
        if (appPort != null) {
            try {
                int port = Integer.parseInt(appPort.trim());
                if (port > 0) {
                    subscribers.put(client, port);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (appName != null) {
            appNames.put(client, appName);
        }
    }

    void log(String s) {
        registry.log("[" + address + "] " + s);
    }

    // ---------------------------------------------------------------------------------------
    // Events

    /** Records one changed field for the next event datagram. */
    void ev(String section, String key, Object value) {
        synchronized (pendingEvent) {
            Map<String, Object> s = Json.map(pendingEvent.get(section));
            if (s == null) {
                s = new LinkedHashMap<>();
                pendingEvent.put(section, s);
            }
            s.put(key, value);
        }
    }

    /** Sends the recorded changes, if any, to every event receiver. */
    void flushEvents() {
        String text;
        synchronized (pendingEvent) {
            if (pendingEvent.isEmpty()) {
                return;
            }
            Map<String, Object> event = new LinkedHashMap<>(pendingEvent);
            event.put("device_id", Json.str(data, "device_id", ""));
            pendingEvent.clear();
            text = Json.write(event);
        }
        Map<String, Integer> to;
        synchronized (this) {
            to = new LinkedHashMap<>(subscribers);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, Integer> e : to.entrySet()) {
            try {
                eventSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(e.getKey()), e.getValue()));
            } catch (IOException ex) {
                log("event to " + e.getKey() + ":" + e.getValue() + " failed: " + ex);
            }
        }
        log("event " + text);
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch of the JSON API

    static Map<String, Object> reply(int code) {
        return Json.obj("response_code", (long) code);
    }

    private Map<String, Object> dispatch(String rest, Map<String, String> q, String body, String client) {
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return reply(UNSUPPORTED);
        }
        String group = rest.substring(0, slash);
        String cmd = rest.substring(slash + 1);
        Map<String, Object> b = body != null ? Json.parseObject(body) : null;
        Map<String, Object> settingsReply = settings.command(group, cmd, q, b);
        if (settingsReply != null) {
            return settingsReply;
        }
        switch (group) {
            case "system":
                return system(cmd, q, b);
            case "tuner":
                return tunerCommand(cmd, q);
            case "netusb":
                return netusb(cmd, q, b);
            case "cd":
                return cdCommand(cmd, q);
            case "dist":
                return distCommand(cmd, q, b);
            case "clock":
                return clockCommand(cmd, q, b);
            case "ccs":
                return ccsCommand(cmd, b);
            default:
                if (zones.containsKey(group)) {
                    return zone(group, cmd, q, b);
                }
                return reply(UNSUPPORTED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Capability lookups in the features

    Map<String, Object> zoneFeatures(String zoneId) {
        List<Object> list = Json.list(features, "zone");
        if (list != null) {
            for (Object o : list) {
                if (zoneId.equals(Json.str(Json.map(o), "id"))) {
                    return Json.map(o);
                }
            }
        }
        return null;
    }

    static long[] range(Map<String, Object> section, String id) {
        List<Object> steps = Json.list(section, "range_step");
        if (steps != null) {
            for (Object o : steps) {
                Map<String, Object> r = Json.map(o);
                if (id.equals(Json.str(r, "id"))) {
                    return new long[]{Json.num(r, "min", 0), Json.num(r, "max", 0), Math.max(1, Json.num(r, "step", 1))};
                }
            }
        }
        return null;
    }

    static boolean inRange(long[] r, long v) {
        return r != null && v >= r[0] && v <= r[1] && (v - r[0]) % r[2] == 0;
    }

    static boolean listed(Map<String, Object> section, String listKey, String value) {
        List<Object> list = Json.list(section, listKey);
        return list != null && value != null && list.contains(value);
    }

    List<String> systemInputs() {
        List<String> ids = new ArrayList<>();
        List<Object> inputs = Json.list(Json.map(features, "system"), "input_list");
        if (inputs != null) {
            for (Object o : inputs) {
                ids.add(Json.str(Json.map(o), "id"));
            }
        }
        return ids;
    }

    /** The play info kind of an input: "netusb", "tuner", "cd" or "none". */
    String playInfoType(String input) {
        List<Object> inputs = Json.list(Json.map(features, "system"), "input_list");
        if (inputs != null) {
            for (Object o : inputs) {
                if (input != null && input.equals(Json.str(Json.map(o), "id"))) {
                    return Json.str(Json.map(o), "play_info_type", "none");
                }
            }
        }
        return "none";
    }

    static Long parseLong(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Boolean parseBool(String s) {
        if ("true".equals(s)) {
            return Boolean.TRUE;
        }
        if ("false".equals(s)) {
            return Boolean.FALSE;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Zones

    /**
     * Zone setters that set one status field from one query parameter: path, parameter, status
     * key, and how the value is checked ("bool", "range:<id>" against the zone's range_step, or
     * "list:<key>" against a list of the zone's features).
     */
    private static final String[][] ZONE_SETTERS = {
            {"setSoundProgram", "program", "sound_program", "list:sound_program_list"},
            {"setPureDirect", "enable", "pure_direct", "bool"},
            {"setEnhancer", "enable", "enhancer", "bool"},
            {"setBalance", "value", "balance", "range:balance"},
            {"setDialogueLevel", "value", "dialogue_level", "range:dialogue_level"},
            {"setDialogueLift", "value", "dialogue_lift", "range:dialogue_lift"},
            {"setClearVoice", "enable", "clear_voice", "bool"},
            {"setDirect", "enable", "direct", "bool"},
            {"setSubwooferVolume", "volume", "subwoofer_volume", "range:subwoofer_volume"},
            {"setBassExtension", "enable", "bass_extension", "bool"},
            {"set3dSurround", "enable", "surround_3d", "bool"},
            {"setSurroundAI", "enable", "surround_ai", "bool"},
            {"setSurroundDecoderType", "type", "surr_decoder_type", "list:surr_decoder_type_list"},
            {"setExtraBass", "enable", "extra_bass", "bool"},
            {"setAdaptiveDrc", "enable", "adaptive_drc", "bool"},
            {"setDtsDialogueControl", "num", "dts_dialogue_control", "range:dts_dialogue_control"},
            {"setLinkControl", "control", "link_control", "list:link_control_list"},
            {"setLinkAudioDelay", "delay", "link_audio_delay", "list:link_audio_delay_list"},
            {"setLinkAudioQuality", "mode", "link_audio_quality", "list:link_audio_quality_list"},
            {"setContentsDisplay", "enable", "contents_display", "bool"},
    };

    /** Status keys the app's event parser reads directly; other changes send status_updated. */
    private static final List<String> ZONE_EVENT_KEYS = List.of("power", "input", "volume", "mute", "sound_program",
            "pure_direct", "direct", "enhancer");

    void setZone(String zoneId, String key, Object value) {
        Map<String, Object> status = zones.get(zoneId);
        Object old = status.get(key);
        status.put(key, value);
        if (old == null ? value != null : !old.equals(value)) {
            if (ZONE_EVENT_KEYS.contains(key)) {
                ev(zoneId, key, value);
            } else {
                ev(zoneId, "status_updated", true);
            }
        }
    }

    private Map<String, Object> zone(String zoneId, String cmd, Map<String, String> q, Map<String, Object> body) {
        Map<String, Object> status = zones.get(zoneId);
        Map<String, Object> zf = zoneFeatures(zoneId);
        switch (cmd) {
            case "getStatus": {
                Map<String, Object> r = reply(OK);
                r.putAll(status);
                if ("main".equals(zoneId) && sys.containsKey("party_mode")) {
                    r.put("party_enable", sys.get("party_mode"));
                }
                long[] vol = range(zf, "volume");
                if (vol != null) {
                    r.put("max_volume", vol[1]);
                }
                return r;
            }
            case "setPower": {
                String p = q.get("power");
                if ("toggle".equals(p)) {
                    p = "on".equals(status.get("power")) ? "standby" : "on";
                }
                if (!"on".equals(p) && !"standby".equals(p)) {
                    return reply(BAD_VALUE);
                }
                setZone(zoneId, "power", p);
                if ("standby".equals(p)) {
                    setZone(zoneId, "sleep", 0L);
                }
                return reply(OK);
            }
            case "setSleep": {
                Long v = parseLong(q.get("sleep"));
                if (v == null || !(v == 0 || v == 30 || v == 60 || v == 90 || v == 120)) {
                    return reply(BAD_VALUE);
                }
                setZone(zoneId, "sleep", v);
                return reply(OK);
            }
            case "setVolume": {
                long[] r = range(zf, "volume");
                if (r == null) {
                    return reply(UNSUPPORTED);
                }
                long cur = Json.num(status, "volume", 0);
                String v = q.get("volume");
                long next;
                if ("up".equals(v) || "down".equals(v)) {
                    Long step = parseLong(q.get("step"));
                    long s = step != null ? step : r[2];
                    next = Math.max(r[0], Math.min(r[1], cur + ("up".equals(v) ? s : -s)));
                } else {
                    Long n = parseLong(v);
                    if (n == null || !inRange(r, n)) {
                        return reply(BAD_VALUE);
                    }
                    next = n;
                }
                setZone(zoneId, "volume", next);
                return reply(OK);
            }
            case "setMute": {
                Boolean m = parseBool(q.get("enable"));
                if (m == null) {
                    return reply(BAD_VALUE);
                }
                setZone(zoneId, "mute", m);
                return reply(OK);
            }
            case "setInput":
            case "prepareInputChange": {
                String input = q.get("input");
                if (!listed(zf, "input_list", input)) {
                    return reply(BAD_VALUE);
                }
                if (cmd.equals("setInput")) {
                    selectInput(zoneId, input);
                }
                return reply(OK);
            }
            case "getSoundProgramList": {
                Map<String, Object> r = reply(OK);
                List<Object> list = Json.list(zf, "sound_program_list");
                r.put("sound_program_list", list != null ? list : new ArrayList<>());
                return r;
            }
            case "getSignalInfo":
                return signalInfo(zoneId);
            case "setToneControl": {
                if (!listed(zf, "func_list", "tone_control")) {
                    return reply(UNSUPPORTED);
                }
                Map<String, Object> tone = Json.map(Json.copy(status.get("tone_control")));
                if (tone == null) {
                    tone = new LinkedHashMap<>();
                }
                if (q.containsKey("mode")) {
                    if (!listed(zf, "tone_control_mode_list", q.get("mode"))) {
                        return reply(BAD_VALUE);
                    }
                    tone.put("mode", q.get("mode"));
                }
                for (String k : new String[]{"bass", "treble"}) {
                    if (q.containsKey(k)) {
                        Long v = parseLong(q.get(k));
                        long[] r = range(zf, "tone_control");
                        if (v == null || !inRange(r, v)) {
                            return reply(BAD_VALUE);
                        }
                        tone.put(k, v);
                    }
                }
                setZone(zoneId, "tone_control", tone);
                return reply(OK);
            }
            case "setEqualizer": {
                if (!listed(zf, "func_list", "equalizer")) {
                    return reply(UNSUPPORTED);
                }
                Map<String, Object> eq = Json.map(Json.copy(status.get("equalizer")));
                if (eq == null) {
                    eq = new LinkedHashMap<>();
                }
                if (q.containsKey("mode")) {
                    if (!listed(zf, "equalizer_mode_list", q.get("mode"))) {
                        return reply(BAD_VALUE);
                    }
                    eq.put("mode", q.get("mode"));
                }
                for (String k : new String[]{"low", "mid", "high"}) {
                    if (q.containsKey(k)) {
                        Long v = parseLong(q.get(k));
                        if (v == null || !inRange(range(zf, "equalizer"), v)) {
                            return reply(BAD_VALUE);
                        }
                        eq.put(k, v);
                    }
                }
                setZone(zoneId, "equalizer", eq);
                return reply(OK);
            }
            case "controlCursor":
                return reply(listed(zf, "cursor_list", q.get("cursor")) ? OK : BAD_VALUE);
            case "controlMenu":
                return reply(listed(zf, "menu_list", q.get("menu")) ? OK : BAD_VALUE);
            case "getSceneInfo": {
                Map<String, Object> r = reply(OK);
                List<Object> scenes = new ArrayList<>();
                long n = Json.num(zf, "scene_num", 0);
                for (long i = 1; i <= n; i++) {
                    scenes.add(Json.obj("num", i, "text", names.getOrDefault(zoneId + ".scene" + i, "Scene " + i),
                            "tag", tags.getOrDefault(zoneId + ".scene" + i, 0L), "default_tag", 0L));
                }
                r.put("scene_list", scenes);
                return r;
            }
            case "recallScene": {
                Long n = parseLong(q.get("num"));
                if (n == null || n < 1 || n > Json.num(zf, "scene_num", 0)) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> scene = Json.map(Json.map(Json.map(data, "scenes"), zoneId), String.valueOf(n));
                if (scene != null) {
                    if (scene.get("input") != null) {
                        selectInput(zoneId, Json.str(scene, "input"));
                    }
                    if (scene.get("volume") != null) {
                        setZone(zoneId, "volume", Json.num(scene, "volume", 0));
                    }
                }
                setZone(zoneId, "power", "on");
                return reply(OK);
            }
            case "setSceneInfo": {
                Long n = body != null ? Json.num(body, "num", -1) : null;
                if (n == null || n < 1 || n > Json.num(zf, "scene_num", 0)) {
                    return reply(BAD_VALUE);
                }
                if (body.get("text") != null) {
                    names.put(zoneId + ".scene" + n, Json.str(body, "text"));
                }
                if (body.get("tag") != null) {
                    tags.put(zoneId + ".scene" + n, Json.num(body, "tag", 0));
                }
                ev("system", "name_text_updated", true);
                return reply(OK);
            }
            default:
                for (String[] s : ZONE_SETTERS) {
                    if (s[0].equals(cmd)) {
                        return zoneSetter(zoneId, zf, s, q.get(s[1]));
                    }
                }
                return reply(UNSUPPORTED);
        }
    }

    private Map<String, Object> zoneSetter(String zoneId, Map<String, Object> zf, String[] s, String raw) {
        String check = s[3];
        Object value;
        if (check.equals("bool")) {
            value = parseBool(raw);
        } else if (check.startsWith("range:")) {
            long[] r = range(zf, check.substring(6));
            if (r == null) {
                return reply(UNSUPPORTED);
            }
            Long v = parseLong(raw);
            value = v != null && inRange(r, v) ? v : null;
        } else {
            value = listed(zf, check.substring(5), raw) ? raw : null;
        }
        if (value == null) {
            return reply(BAD_VALUE);
        }
        setZone(zoneId, s[2], value);
        return reply(OK);
    }

    /** Switches a zone's input; the shared network/USB source follows a zone that picks one of its inputs. */
    void selectInput(String zoneId, String input) {
        setZone(zoneId, "power", "on");
        setZone(zoneId, "input", input);
        if ("netusb".equals(playInfoType(input)) && !input.equals(net.get("input"))) {
            net.put("input", input);
            stopNet();
            ev("netusb", "play_info_updated", true);
            ev("netusb", "list_info_updated", true);
        }
    }

    private Map<String, Object> signalInfo(String zoneId) {
        Map<String, Object> status = zones.get(zoneId);
        String input = Json.str(status, "input");
        String kind = playInfoType(input);
        boolean on = "on".equals(status.get("power"));
        boolean playing = ("netusb".equals(kind) && "play".equals(net.get("playback")))
                || ("cd".equals(kind) && "play".equals(cd.get("playback")))
                || "tuner".equals(kind);
        Map<String, Object> audio = Json.obj("error", on && playing ? 0L : 1L,
                "format", on && playing ? "PCM" : "", "fs", on && playing ? "44.1 kHz" : "", "bit", on && playing ? "16 bit" : "",
                "bitrate", 0L);
        Map<String, Object> r = reply(OK);
        r.put("audio", audio);
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // System

    private static final String[][] SYSTEM_SETTERS = {
            {"setAutoPowerStandby", "enable", "auto_power_standby", "bool"},
            {"setSpeakerA", "enable", "speaker_a", "bool"},
            {"setSpeakerB", "enable", "speaker_b", "bool"},
            {"setZoneBVolumeSync", "enable", "zone_b_volume_sync", "bool"},
            {"setAutoPlay", "enable", "auto_play", "bool"},
            {"setPartyMode", "enable", "party_mode", "bool"},
            {"setBluetoothStandby", "enable", "bluetooth_standby", "bool"},
            {"setBluetoothTxSetting", "enable", "bluetooth_tx_setting", "bool"},
            {"setDimmer", "value", "dimmer", "range:dimmer"},
            {"setVideoPreset", "num", "video_preset", "range:video_preset"},
            {"setNetworkStandby", "standby", "network_standby", "one:on,off,auto"},
            {"setSpeakerStyle", "style", "speaker_style", "text"},
            {"setBluetoothTxConnectivityType", "type", "bluetooth_tx_connectivity_type", "text"},
            {"setDfsOption", "enable", "dfs_option", "bool"},
            {"setExtend1Band", "band", "extend_1_band", "text"},
    };

    private Map<String, Object> system(String cmd, Map<String, String> q, Map<String, Object> body) {
        Map<String, Object> sf = Json.map(features, "system");
        switch (cmd) {
            case "getDeviceInfo": {
                Map<String, Object> r = reply(OK);
                for (String k : new String[]{"model_name", "destination", "device_id", "system_id", "system_version",
                        "api_version", "netmodule_generation", "netmodule_version", "netmodule_checksum", "serial_number",
                        "category_code", "operation_mode", "update_error_code"}) {
                    if (data.get(k) != null) {
                        r.put(k, data.get(k));
                    }
                }
                return r;
            }
            case "getFeatures": {
                Map<String, Object> r = reply(OK);
                Map<String, Object> f = Json.map(Json.copy(features));
                Json.map(f, "system").put("zone_num", (long) zones.size());
                r.putAll(f);
                return r;
            }
            case "getNetworkStatus": {
                Map<String, Object> r = reply(OK);
                r.putAll(network);
                r.put("ip_address", address);
                return r;
            }
            case "getApList": {
                // the access points the device sees around it (data file)
                Map<String, Object> r = reply(OK);
                List<Object> aps = Json.list(data, "ap_list");
                r.put("ap_list", aps != null ? aps : new ArrayList<>());
                return r;
            }
            case "getMusicCastTreeInfo": {
                // the device's place in the network tree: itself as the root, with no children
                Map<String, Object> r = reply(OK);
                Map<String, Object> mn = Json.map(network, "musiccast_network");
                r.put("mode", mn != null ? Json.str(mn, "device_type") : "root");
                r.put("own_mac_idx", 0L);
                r.put("hop_num", 0L);
                r.put("mac_address_list", new ArrayList<>(List.of(Json.obj("hop_num", 0L,
                        "mac_address", Json.str(Json.map(network, "mac_address"), "wired_lan"), "ap_status", "root",
                        "child_num", mn != null ? Json.num(mn, "child_num", 0) : 0L, "ip_address", address))));
                r.put("ap_list", new ArrayList<>());
                return r;
            }
            case "setWirelessLan": {
                String ssid = Json.str(body, "ssid");
                String type = Json.str(body, "type");
                if (ssid == null || ssid.isEmpty() || type == null) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> seen = null;
                List<Object> aps = Json.list(data, "ap_list");
                for (Object ap : aps != null ? aps : new ArrayList<>()) {
                    if (ssid.equals(Json.str(Json.map(ap), "ssid"))) {
                        seen = Json.map(ap);
                    }
                }
                network.put("connection", "wireless_lan");
                network.put("wireless_lan", Json.obj("enable", true, "ssid", ssid, "type", type,
                        "ch", seen != null ? Json.num(seen, "channel", 0) : 0L, "strength", seen != null ? Json.num(seen, "strength", 0) : 0L));
                if (accessPoint != null) {
                    registry.tookWifiSettings(this);
                }
                return reply(OK);
            }
            case "setNetworkName": {
                if (body == null || Json.str(body, "name", "").isEmpty()) {
                    return reply(BAD_VALUE);
                }
                network.put("network_name", Json.str(body, "name"));
                ev("system", "name_text_updated", true);
                return reply(OK);
            }
            case "getNameText": {
                Map<String, Object> r = reply(OK);
                String only = q.get("id");
                List<Object> zl = new ArrayList<>();
                for (String z : zones.keySet()) {
                    if (only == null || only.equals(z)) {
                        zl.add(Json.obj("id", z, "text", names.getOrDefault(z, z)));
                    }
                }
                List<Object> il = new ArrayList<>();
                for (String i : systemInputs()) {
                    if (only == null || only.equals(i)) {
                        il.add(Json.obj("id", i, "text", names.getOrDefault(i, i)));
                    }
                }
                List<Object> pl = new ArrayList<>();
                Map<String, Object> main = zoneFeatures("main");
                List<Object> programs = Json.list(main, "sound_program_list");
                if (programs != null) {
                    for (Object p : programs) {
                        if (only == null || only.equals(p)) {
                            pl.add(Json.obj("id", p, "text", names.getOrDefault(String.valueOf(p), String.valueOf(p))));
                        }
                    }
                }
                r.put("zone_list", zl);
                r.put("input_list", il);
                r.put("sound_program_list", pl);
                return r;
            }
            case "setNameText": {
                String id = Json.str(body, "id");
                String text = Json.str(body, "text");
                if (id == null || text == null || !(zones.containsKey(id) || systemInputs().contains(id))) {
                    return reply(BAD_VALUE);
                }
                names.put(id, text);
                ev("system", "name_text_updated", true);
                return reply(OK);
            }
            case "getFuncStatus":
            case "getNetworkStandby": {
                Map<String, Object> r = reply(OK);
                r.putAll(sys);
                return r;
            }
            case "getBluetoothInfo": {
                Map<String, Object> r = reply(OK);
                r.put("bluetooth_standby", Json.bool(sys, "bluetooth_standby", false));
                r.put("bluetooth_tx_setting", Json.bool(sys, "bluetooth_tx_setting", false));
                r.put("bluetooth_tx_connectivity_type", Json.num(sys, "bluetooth_tx_connectivity_type", 0));
                r.put("bluetooth_device", Json.obj("connected", false, "name", "", "type", "", "address", "", "scms_support", false));
                return r;
            }
            case "getBluetoothDeviceList":
            case "updateBluetoothDeviceList": {
                Map<String, Object> r = reply(OK);
                r.put("updating", false);
                r.put("device_list", new ArrayList<>());
                return r;
            }
            case "getLocationInfo": {
                Map<String, Object> r = reply(OK);
                r.putAll(location);
                return r;
            }
            case "setLocationName":
            case "setLocationId": {
                String key = cmd.equals("setLocationName") ? "name" : "id";
                if (body == null || body.get(key) == null) {
                    return reply(BAD_VALUE);
                }
                location.put(key, Json.str(body, key));
                ev("system", "location_info_updated", true);
                return reply(OK);
            }
            case "enableLocation": {
                Boolean on = parseBool(q.get("enable"));
                String z = q.get("zone");
                if (on == null || z == null || !zones.containsKey(z)) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> zl = Json.map(location, "zone_list");
                if (zl == null) {
                    zl = new LinkedHashMap<>();
                    location.put("zone_list", zl);
                }
                zl.put(z, on);
                ev("system", "location_info_updated", true);
                return reply(OK);
            }
            case "getTag": {
                Map<String, Object> r = reply(OK);
                List<Object> zl = new ArrayList<>();
                for (String z : zones.keySet()) {
                    zl.add(Json.obj("id", z, "tag", tags.getOrDefault(z, 0L), "default_tag", 0L));
                }
                List<Object> il = new ArrayList<>();
                for (String i : systemInputs()) {
                    il.add(Json.obj("id", i, "tag", tags.getOrDefault(i, 0L), "default_tag", 0L));
                }
                r.put("zone_list", zl);
                r.put("input_list", il);
                return r;
            }
            case "setTag": {
                String id = q.get("id");
                Long tag = parseLong(q.get("tag"));
                if (id == null || tag == null || !(zones.containsKey(id) || systemInputs().contains(id))) {
                    return reply(BAD_VALUE);
                }
                tags.put(id, tag);
                ev("system", "tag_updated", true);
                return reply(OK);
            }
            case "startInitialJoin": {
                // the device lets a new device in setup mode join its network (the setup wizard's
                // "press connect" step): a spare device plugged in meanwhile joins (DeviceStandIn.joined)
                initialJoin = true;
                return reply(OK);
            }
            case "isNewFirmwareAvailable": {
                Map<String, Object> r = reply(OK);
                r.put("available", false);
                r.put("downloading", false);
                return r;
            }
            case "getAnalyticsStatus": {
                Map<String, Object> r = reply(OK);
                r.putAll(analytics);
                return r;
            }
            case "setAnalyticsStatus":
            case "setAnalyticsConfirmed": {
                String key = cmd.equals("setAnalyticsStatus") ? "send_permission" : "confirmed";
                Boolean v = parseBool(q.get(key));
                if (v == null) {
                    return reply(BAD_VALUE);
                }
                analytics.put(key, v);
                return reply(OK);
            }
            case "sendIrCode":
                return reply(q.get("code") != null && !q.get("code").isEmpty() ? OK : BAD_VALUE);
            case "getDisklavierSettings": {
                if (!listed(sf, "func_list", "disklavier_settings")) {
                    return reply(UNSUPPORTED);
                }
                Map<String, Object> r = reply(OK);
                r.putAll(Json.map(Json.copy(disklavier)));
                return r;
            }
            case "setDisklavierSettings":
                return setDisklavier(sf, body);
            default:
                for (String[] s : SYSTEM_SETTERS) {
                    if (s[0].equals(cmd)) {
                        return systemSetter(sf, s, q.get(s[1]));
                    }
                }
                return reply(UNSUPPORTED);
        }
    }

    /** The link's new state: the fields the body names replace the kept ones; an empty MAC or address unsets it. */
    private Map<String, Object> setDisklavier(Map<String, Object> sf, Map<String, Object> body) {
        if (!listed(sf, "func_list", "disklavier_settings")) {
            return reply(UNSUPPORTED);
        }
        String mode = Json.str(body, "mode");
        String input = Json.str(body, "input");
        String mac = Json.str(Json.map(body, "pair"), "mac_address");
        String ip = Json.str(Json.map(body, "disklavier"), "ip_address");
        if (body == null || !(body.get("enable") instanceof Boolean)
                || (mode != null && !List.of("omni_primary", "omni_secondary", "output_primary", "output_secondary").contains(mode))
                || (input != null && !systemInputs().contains(input))) {
            return reply(BAD_VALUE);
        }
        disklavier.put("enable", body.get("enable"));
        if (mode != null) {
            disklavier.put("mode", mode);
        }
        if (input != null) {
            disklavier.put("input", input);
        }
        if (mac != null) {
            disklavier.put("pair", Json.obj("mac_address", mac.isEmpty() ? "000000000000" : mac));
        }
        if (ip != null) {
            disklavier.put("disklavier", Json.obj("ip_address", ip.isEmpty() ? "0.0.0.0" : ip));
        }
        ev("system", "disklavier_settings_updated", true);
        return reply(OK);
    }

    private Map<String, Object> systemSetter(Map<String, Object> sf, String[] s, String raw) {
        String check = s[3];
        Object value;
        if (check.equals("bool")) {
            value = parseBool(raw);
        } else if (check.startsWith("range:")) {
            long[] r = range(sf, check.substring(6));
            if (r == null) {
                return reply(UNSUPPORTED);
            }
            Long v = parseLong(raw);
            value = v != null && inRange(r, v) ? v : null;
        } else if (check.startsWith("one:")) {
            value = raw != null && List.of(check.substring(4).split(",")).contains(raw) ? raw : null;
        } else {
            value = raw != null && !raw.isEmpty() ? raw : null;
        }
        if (value == null) {
            return reply(BAD_VALUE);
        }
        Object old = sys.put(s[2], value);
        if (!value.equals(old)) {
            ev("system", s[2].startsWith("bluetooth") ? "bluetooth_info_updated" : "func_status_updated", true);
        }
        return reply(OK);
    }

    // ---------------------------------------------------------------------------------------
    // Simple commands (/ctrl/mc_if.php?simple_command=...)

    private Map<String, Object> simpleCommand(String command) {
        Map<String, Object> r;
        synchronized (this) {
            Map<String, String> q = new LinkedHashMap<>();
            if (command == null) {
                r = reply(BAD_VALUE);
            } else {
                switch (command) {
                    case "next_song": q.put("playback", "next"); r = netusb("setPlayback", q, null); break;
                    case "prev_song":
                    case "back_song": q.put("playback", "previous"); r = netusb("setPlayback", q, null); break;
                    case "play_pause": q.put("playback", "play_pause"); r = netusb("setPlayback", q, null); break;
                    case "stop": q.put("playback", "stop"); r = netusb("setPlayback", q, null); break;
                    case "volume_up_main":
                    case "volume_down_main":
                        q.put("volume", command.startsWith("volume_up") ? "up" : "down");
                        r = zone("main", "setVolume", q, null);
                        break;
                    default:
                        r = reply(BAD_VALUE);
                }
            }
        }
        flushEvents();
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // Network/USB source

    void clearTrack() {
        net.put("play_time", 0L);
        net.put("total_time", 0L);
        net.put("artist", "");
        net.put("album", "");
        net.put("track", "");
        net.put("albumart_url", "");
        net.put("albumart_id", 0L);
        net.put("attribute", 0L);
        playingFolder = null;
        playingIndex = -1;
    }

    void stopNet() {
        net.put("playback", "stop");
        net.put("play_time", 0L);
    }

    /** Starts a track of a browse list (input usb / server ...), remembering its folder for next/previous. */
    void playTrack(List<Object> folder, int index) {
        Map<String, Object> t = Json.map(folder.get(index));
        queueOwned = queueOwned && folder == playingFolder;
        playingFolder = folder;
        playingIndex = index;
        net.put("playback", "play");
        net.put("play_time", 0L);
        net.put("total_time", Json.num(t, "time", 0));
        net.put("artist", Json.str(t, "artist", ""));
        net.put("album", Json.str(t, "album", ""));
        net.put("track", Json.str(t, "text", ""));
        net.put("albumart_url", "/art/" + net.get("input") + "-" + Math.abs(Json.str(t, "album", "").hashCode()) + ".png");
        net.put("albumart_id", net.get("albumart_url").hashCode() & 0xffffL);
        net.put("attribute", (long) (F_STOP | F_PAUSE | F_PLAY_PAUSE | F_NEXT | F_PREVIOUS | F_SEEK | F_REPEAT | F_SHUFFLE | F_MC_PLAYLIST));
        addRecent(Json.str(t, "text", ""), (String) net.get("albumart_url"));
        ev("netusb", "play_info_updated", true);
    }

    /** Starts a station (or a preset / recent entry that names one). */
    void playStation(String input, String name, String url) {
        playingFolder = null;
        playingIndex = -1;
        net.put("input", input);
        net.put("playback", "play");
        net.put("play_time", 0L);
        net.put("total_time", 0L);
        net.put("artist", "");
        net.put("album", "");
        net.put("track", name);
        net.put("albumart_url", "/art/station-" + Math.abs(name.hashCode()) + ".png");
        net.put("albumart_id", net.get("albumart_url").hashCode() & 0xffffL);
        net.put("attribute", (long) (F_STOP | F_PLAY_PAUSE));
        net.put("station_url", url);
        addRecent(name, (String) net.get("albumart_url"));
        ev("netusb", "play_info_updated", true);
    }

    private void addRecent(String text, String art) {
        recent.removeIf(o -> text.equals(Json.str(Json.map(o), "text")) && String.valueOf(net.get("input")).equals(Json.str(Json.map(o), "input")));
        recent.add(0, Json.obj("input", net.get("input"), "text", text, "albumart_url", art, "play_count", 1L,
                "attribute", (long) ATTR_PLAYABLE, "station_url", net.get("station_url")));
        while (recent.size() > 40) {
            recent.remove(recent.size() - 1);
        }
        ev("netusb", "recent_info_updated", true);
    }

    /** The zone playing the network/USB source, to switch it to the source a preset names. */
    private String zoneOrMain(String z) {
        return z != null && zones.containsKey(z) ? z : "main";
    }

    private Map<String, Object> netusb(String cmd, Map<String, String> q, Map<String, Object> body) {
        Map<String, Object> nf = Json.map(features, "netusb");
        switch (cmd) {
            case "getPlayInfo": {
                Map<String, Object> r = reply(OK);
                for (Map.Entry<String, Object> e : net.entrySet()) {
                    if (!e.getKey().equals("station_url")) {
                        r.put(e.getKey(), e.getValue());
                    }
                }
                r.put("usb_device_type", "usb".equals(net.get("input")) ? "msc" : "unknown");
                r.put("total_tracks", playingFolder != null ? (long) playingFolder.size() : 0L);
                r.put("auto_stopped", false);
                return r;
            }
            case "setPlayback":
                return netPlayback(q.get("playback"));
            case "setPlayPosition": {
                Long p = parseLong(q.get("position"));
                long total = Json.num(net, "total_time", 0);
                if (p == null || p < 0 || total <= 0 || p > total) {
                    return reply(BAD_VALUE);
                }
                net.put("play_time", p);
                ev("netusb", "play_time", p);
                return reply(OK);
            }
            case "toggleRepeat": {
                String next = "off".equals(net.get("repeat")) ? "one" : "one".equals(net.get("repeat")) ? "all" : "off";
                net.put("repeat", next);
                ev("netusb", "play_info_updated", true);
                return reply(OK);
            }
            case "toggleShuffle": {
                net.put("shuffle", "off".equals(net.get("shuffle")) ? "on" : "off");
                ev("netusb", "play_info_updated", true);
                return reply(OK);
            }
            case "getPresetInfo": {
                Map<String, Object> r = reply(OK);
                List<Object> list = new ArrayList<>();
                for (Object o : netPresets) {
                    Map<String, Object> p = Json.map(o);
                    list.add(Json.obj("input", Json.str(p, "input", "unknown"), "text", Json.str(p, "text", ""),
                            "attribute", Json.num(p, "attribute", 0)));
                }
                r.put("preset_info", list);
                List<Object> fl = Json.list(nf, "preset_func_list");
                r.put("func_list", fl != null ? fl : new ArrayList<>());
                return r;
            }
            case "recallPreset": {
                Long n = parseLong(q.get("num"));
                if (n == null || n < 1 || n > netPresets.size()) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> p = Json.map(netPresets.get((int) (n - 1)));
                if (p == null || "unknown".equals(Json.str(p, "input", "unknown"))) {
                    return reply(BAD_STATE);
                }
                String z = zoneOrMain(q.get("zone"));
                selectInput(z, Json.str(p, "input"));
                playStation(Json.str(p, "input"), Json.str(p, "text", ""), Json.str(p, "url"));
                ev("netusb", "preset_control", Json.obj("type", "recall", "num", n, "result", "success"));
                return reply(OK);
            }
            case "storePreset": {
                Long n = parseLong(q.get("num"));
                long max = Json.num(Json.map(nf, "preset"), "num", netPresets.size());
                if (n == null || n < 1 || n > max) {
                    return reply(BAD_VALUE);
                }
                if ("stop".equals(net.get("playback")) || Json.str(net, "track", "").isEmpty()) {
                    return reply(BAD_STATE);
                }
                while (netPresets.size() < n) {
                    netPresets.add(Json.obj("input", "unknown", "text", "", "attribute", 0L));
                }
                netPresets.set((int) (n - 1), Json.obj("input", net.get("input"), "text", net.get("track"),
                        "attribute", 0L, "url", net.get("station_url")));
                ev("netusb", "preset_info_updated", true);
                ev("netusb", "preset_control", Json.obj("type", "store", "num", n, "result", "success"));
                return reply(OK);
            }
            case "clearPreset": {
                Long n = parseLong(q.get("num"));
                if (n == null || n < 1 || n > netPresets.size()) {
                    return reply(BAD_VALUE);
                }
                netPresets.set((int) (n - 1), Json.obj("input", "unknown", "text", "", "attribute", 0L));
                ev("netusb", "preset_info_updated", true);
                return reply(OK);
            }
            case "movePreset": {
                Long from = parseLong(q.get("from"));
                Long to = parseLong(q.get("to"));
                if (from == null || to == null || from < 1 || to < 1 || from > netPresets.size() || to > netPresets.size()) {
                    return reply(BAD_VALUE);
                }
                Object moved = netPresets.remove((int) (from - 1));
                netPresets.add((int) (to - 1), moved);
                ev("netusb", "preset_info_updated", true);
                return reply(OK);
            }
            case "getRecentInfo": {
                Map<String, Object> r = reply(OK);
                List<Object> list = new ArrayList<>();
                for (Object o : recent) {
                    Map<String, Object> e = Json.map(Json.copy(o));
                    e.remove("station_url");
                    list.add(e);
                }
                r.put("recent_info", list);
                return r;
            }
            case "recallRecentItem": {
                Long n = parseLong(q.get("num"));
                if (n == null || n < 1 || n > recent.size()) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> e = Json.map(recent.get((int) (n - 1)));
                selectInput(zoneOrMain(q.get("zone")), Json.str(e, "input"));
                playStation(Json.str(e, "input"), Json.str(e, "text", ""), Json.str(e, "station_url"));
                return reply(OK);
            }
            case "clearRecentInfo":
                recent.clear();
                ev("netusb", "recent_info_updated", true);
                return reply(OK);
            case "getListInfo":
                return listInfo(q);
            case "setListControl":
                return listControl(q);
            case "manageList":
                return manageList(q);
            case "setSearchString":
                return searchString(body);
            case "getCredentials": {
                // the token the radio directory is asked with (see RadioDirectory)
                Map<String, Object> r = reply(OK);
                if (radioToken == null) {
                    radioToken = Json.str(data, "device_id", "device") + "-" + (++tokenCount);
                }
                r.put("net_radio", Json.obj("token", radioToken));
                return r;
            }
            case "setYmapUri": {
                String uri = Json.str(body, "uri");
                if (uri == null) {
                    return reply(BAD_VALUE);
                }
                String stationId = uri.substring(uri.lastIndexOf('/') + 1);
                Map<String, Object> station = registry.radioStation(stationId);
                if (station == null) {
                    return reply(BAD_VALUE);
                }
                selectInput(zoneOrMain(Json.str(body, "zone")), "net_radio");
                playStation("net_radio", Json.str(station, "name", stationId), uri);
                return reply(OK);
            }
            case "getPlayQueue": {
                // the play queue: the tracks of the folder the playing track came from, 8 a page
                List<Object> queue = queue();
                Long from = parseLong(q.getOrDefault("index", "0"));
                if (from == null || from < 0) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> r = reply(OK);
                r.put("type", "user");
                r.put("max_line", (long) queue.size());
                r.put("index", from);
                r.put("playing_index", (long) playingIndex);
                List<Object> info = new ArrayList<>();
                for (int i = from.intValue(); i < Math.min(from.intValue() + 8, queue.size()); i++) {
                    info.add(Json.obj("input", net.get("input"), "text", Json.str(Json.map(queue.get(i)), "text", ""),
                            "thumbnail", "", "attribute", (long) QUEUE_TRACK));
                }
                r.put("track_info", info);
                return r;
            }
            case "managePlayQueue": {
                List<Object> queue = queue();
                Long i = parseLong(q.get("index"));
                if (i == null || i < 0 || i >= queue.size()) {
                    return reply(BAD_VALUE);
                }
                Long bank = parseLong(q.get("bank"));
                if ("play".equals(q.get("type")) || "play_now".equals(q.get("type"))) {
                    playTrack(queue, i.intValue());
                    ev("netusb", "play_queue", Json.obj("playing_index", i));
                } else if ("play_next".equals(q.get("type")) || "add_to_queue".equals(q.get("type"))) {
                    // the track once more: right after the playing one, or at the end
                    queue = ownQueue();
                    queue.add("play_next".equals(q.get("type")) ? playingIndex + 1 : queue.size(), queue.get(i.intValue()));
                    ev("netusb", "play_queue", Json.obj("updated", true));
                } else if ("add_to_mc_playlist".equals(q.get("type")) && isPlaylistBank(nf, bank)) {
                    mcPlaylists.computeIfAbsent(bank, b -> new ArrayList<>()).add(playlistRow(queue.get(i.intValue())));
                    ev("netusb", "mc_playlist", Json.obj("list_updated", new ArrayList<Object>(List.of(bank))));
                } else if ("remove".equals(q.get("type"))) {
                    queue = ownQueue();
                    queue.remove(i.intValue());
                    playingIndex = i == playingIndex ? -1 : i < playingIndex ? playingIndex - 1 : playingIndex;
                    ev("netusb", "play_queue", Json.obj("updated", true));
                } else {
                    return reply(BAD_VALUE);
                }
                return reply(OK);
            }
            case "movePlayQueueItem": {
                List<Object> queue = queue();
                Long from = parseLong(q.get("from"));
                Long to = parseLong(q.get("to"));
                if (from == null || to == null || from < 0 || to < 0 || from >= queue.size() || to >= queue.size()) {
                    return reply(BAD_VALUE);
                }
                queue = ownQueue();
                queue.add(to.intValue(), queue.remove(from.intValue()));
                if (from == playingIndex) {
                    playingIndex = to.intValue();
                } else if (to <= playingIndex && playingIndex < from) {
                    playingIndex++;
                } else if (from < playingIndex && playingIndex <= to) {
                    playingIndex--;
                }
                ev("netusb", "play_queue", Json.obj("updated", true));
                return reply(OK);
            }
            case "copyPlayQueue": {
                // the queue from "index" on becomes device playlist "bank"
                List<Object> queue = queue();
                Long from = parseLong(q.get("index"));
                Long bank = parseLong(q.get("bank"));
                if (from == null || from < 0 || from > queue.size() || !isPlaylistBank(nf, bank)) {
                    return reply(BAD_VALUE);
                }
                List<Object> list = new ArrayList<>();
                for (Object t : queue.subList(from.intValue(), queue.size())) {
                    list.add(playlistRow(t));
                }
                mcPlaylists.put(bank, list);
                ev("netusb", "mc_playlist", Json.obj("list_updated", new ArrayList<Object>(List.of(bank))));
                return reply(OK);
            }
            case "clearPlayQueue": {
                stopNet();
                clearTrack();
                ev("netusb", "play_info_updated", true);
                ev("netusb", "play_queue", Json.obj("updated", true));
                return reply(OK);
            }
            case "managePlay": {
                // add_to_mc_playlist: the playing track goes to the end of device playlist "bank"
                Long bank = parseLong(q.get("bank"));
                if (!"add_to_mc_playlist".equals(q.get("type")) || !isPlaylistBank(nf, bank)) {
                    return reply(BAD_VALUE);
                }
                if ((Json.num(net, "attribute", 0) & F_MC_PLAYLIST) == 0) {
                    return reply(BAD_STATE);
                }
                mcPlaylists.computeIfAbsent(bank, b -> new ArrayList<>()).add(Json.obj("input", net.get("input"), "text", net.get("track"),
                        "thumbnail", net.get("albumart_url"), "attribute", (long) ATTR_PLAYABLE));
                ev("netusb", "mc_playlist", Json.obj("list_updated", new ArrayList<Object>(List.of(bank))));
                return reply(OK);
            }
            case "getMcPlaylist": {
                // a device playlist's tracks, 8 a page
                Long bank = parseLong(q.get("bank"));
                Long from = parseLong(q.getOrDefault("index", "0"));
                if (!isPlaylistBank(nf, bank) || from == null || from < 0) {
                    return reply(BAD_VALUE);
                }
                List<Object> list = mcPlaylists.getOrDefault(bank, new ArrayList<>());
                Map<String, Object> r = reply(OK);
                r.put("bank", bank);
                r.put("max_line", (long) list.size());
                r.put("index", from);
                r.put("track_info", new ArrayList<>(list.subList(Math.min(from.intValue(), list.size()), Math.min(from.intValue() + 8, list.size()))));
                return r;
            }
            case "getMcPlaylistName": {
                Map<String, Object> r = reply(OK);
                List<Object> l = Json.list(nf, "mc_playlist_names");
                r.put("name_list", l != null ? l : new ArrayList<>());
                return r;
            }
            case "getAccountStatus": {
                Map<String, Object> r = reply(OK);
                r.put("service_list", new ArrayList<>());
                return r;
            }
            case "getPlayErrorInfo": {
                Map<String, Object> r = reply(OK);
                r.put("error_list", new ArrayList<>());
                return r;
            }
            default:
                return reply(UNSUPPORTED);
        }
    }

    private Map<String, Object> netPlayback(String playback) {
        if (playback == null) {
            return reply(BAD_VALUE);
        }
        if (dmrUri != null && "server".equals(net.get("input")) && (Json.num(net, "attribute", 0) & F_DMR) != 0) {
            // the renderer's track: the transport state follows the buttons too
            switch (playback) {
                case "stop": dmrState = "STOPPED"; break;
                case "pause": dmrState = "PAUSED_PLAYBACK"; break;
                case "play": dmrState = "PLAYING"; break;
                case "play_pause": dmrState = "PLAYING".equals(dmrState) ? "PAUSED_PLAYBACK" : "PLAYING"; break;
                default: break;
            }
        }
        String state = String.valueOf(net.get("playback"));
        switch (playback) {
            case "play":
                if (Json.str(net, "track", "").isEmpty()) {
                    return reply(BAD_STATE);
                }
                net.put("playback", "play");
                break;
            case "stop":
                stopNet();
                break;
            case "pause":
                if (!"play".equals(state)) {
                    return reply(BAD_STATE);
                }
                net.put("playback", "pause");
                break;
            case "play_pause":
                if (Json.str(net, "track", "").isEmpty()) {
                    return reply(BAD_STATE);
                }
                net.put("playback", "play".equals(state) ? "pause" : "play");
                break;
            case "next":
            case "previous":
                if (playingFolder == null) {
                    return reply(BAD_STATE);
                }
                int i = nextPlayable(playingIndex, "next".equals(playback) ? 1 : -1);
                if (i < 0) {
                    return reply(BAD_STATE);
                }
                playTrack(playingFolder, i);
                break;
            case "fast_reverse_start":
            case "fast_reverse_end":
            case "fast_forward_start":
            case "fast_forward_end":
                break;
            default:
                return reply(BAD_VALUE);
        }
        ev("netusb", "play_info_updated", true);
        return reply(OK);
    }

    /** A play-queue row's attribute as the app reads it: play, remove from the queue, and the track options
     *  play now, play next, add to the queue, add to a device playlist. */
    static final int QUEUE_TRACK = (1 << 25) | (1 << 26) | (1 << 16) | (1 << 17) | (1 << 18) | (1 << 14);

    /** A queue track as a row of a device playlist. */
    private Map<String, Object> playlistRow(Object track) {
        return Json.obj("input", net.get("input"), "text", Json.str(Json.map(track), "text", ""), "thumbnail", "", "attribute", (long) ATTR_PLAYABLE);
    }

    /** The play queue: the playing folder's tracks (its sub-folders left out, the playing index kept on its track). */
    private List<Object> queue() {
        if (playingFolder == null) {
            return new ArrayList<>();
        }
        List<Object> tracks = new ArrayList<>();
        int at = -1;
        for (int i = 0; i < playingFolder.size(); i++) {
            if (Json.list(Json.map(playingFolder.get(i)), "items") == null) {
                if (i == playingIndex) {
                    at = tracks.size();
                }
                tracks.add(playingFolder.get(i));
            }
        }
        if (tracks.size() != playingFolder.size()) {
            playingFolder = tracks;
            playingIndex = at;
            queueOwned = true;
        }
        return playingFolder;
    }

    /** The queue, made the device's own copy before a change (the browse list it came from stays as it is). */
    private List<Object> ownQueue() {
        if (!queueOwned) {
            playingFolder = new ArrayList<>(queue());
            queueOwned = true;
        }
        return playingFolder;
    }

    boolean queueOwned;

    private int nextPlayable(int from, int dir) {
        int n = playingFolder.size();
        for (int k = 1; k <= n; k++) {
            int i = from + dir * k;
            if (i < 0 || i >= n) {
                if (!"all".equals(net.get("repeat"))) {
                    return -1;
                }
                i = ((i % n) + n) % n;
            }
            if (Json.list(Json.map(playingFolder.get(i)), "items") == null) {
                return i;
            }
        }
        return -1;
    }

    /** The folder a browse list input is in now, from its root in the data file and the path entered. */
    private Map<String, Object> currentFolder(String input) {
        Map<String, Object> folder = Json.map(Json.map(Json.map(data, "netusb"), "lists"), input);
        if (folder == null) {
            return null;
        }
        for (int i : listPath.computeIfAbsent(input, k -> new ArrayList<>())) {
            folder = Json.map(Json.list(folder, "items").get(i));
            if (Json.bool(folder, "search", false)) {
                folder = searchResults.get(input);
            }
        }
        return folder;
    }

    private Map<String, Object> listInfo(Map<String, String> q) {
        String input = q.getOrDefault("input", String.valueOf(net.get("input")));
        Map<String, Object> folder = currentFolder(input);
        if (folder == null) {
            return reply(UNSUPPORTED);
        }
        listInput = input;
        boolean service = Json.bool(listRoot(input), "service", false);
        if (service && !settings.signedIn(input)) {
            return reply(ACCESS_ERROR);
        }
        List<Object> items = Json.list(folder, "items");
        if (items == null) {
            items = new ArrayList<>();
        }
        long index = parseLong(q.get("index")) != null ? parseLong(q.get("index")) : 0;
        long size = parseLong(q.get("size")) != null ? parseLong(q.get("size")) : 8;
        if (index < 0 || size < 1 || size > 8 || (index > 0 && index >= items.size())) {
            return reply(BAD_VALUE);
        }
        List<Object> page = new ArrayList<>();
        for (long i = index; i < Math.min(items.size(), index + size); i++) {
            Map<String, Object> it = Json.map(items.get((int) i));
            boolean container = Json.list(it, "items") != null;
            page.add(Json.obj("text", Json.str(it, "text", ""), "thumbnail", "",
                    "attribute", service ? serviceAttribute(input, it) : (long) (container ? ATTR_CONTAINER | ATTR_SELECTABLE : ATTR_PLAYABLE)));
        }
        Map<String, Object> r = reply(OK);
        r.put("input", input);
        r.put("menu_layer", (long) listPath.get(input).size());
        r.put("max_line", (long) items.size());
        r.put("index", index);
        r.put("playing_index", playingFolder == items ? (long) playingIndex : -1L);
        r.put("menu_name", Json.str(folder, "text", names.getOrDefault(input, input)));
        r.put("list_info", page);
        return r;
    }

    /** The input whose list the app browses: the last one listed, else the one playing. */
    private String shownListInput() {
        return listInput != null ? listInput : String.valueOf(net.get("input"));
    }

    private Map<String, Object> listControl(Map<String, String> q) {
        String input = shownListInput();
        Map<String, Object> folder = currentFolder(input);
        if (folder == null) {
            return reply(UNSUPPORTED);
        }
        List<Object> items = Json.list(folder, "items");
        String type = q.get("type");
        if ("return".equals(type)) {
            List<Integer> path = listPath.get(input);
            if (path.isEmpty()) {
                return reply(BAD_STATE);
            }
            path.remove(path.size() - 1);
            ev("netusb", "list_info_updated", true);
            return reply(OK);
        }
        Long index = parseLong(q.get("index"));
        if (index == null || items == null || index < 0 || index >= items.size()) {
            return reply(BAD_VALUE);
        }
        Map<String, Object> item = Json.map(items.get(index.intValue()));
        boolean container = Json.list(item, "items") != null;
        if (Json.bool(item, "search", false)) {
            return reply(BAD_VALUE);
        }
        int first = container ? firstTrack(Json.list(item, "items")) : -1;
        if ("play".equals(type) && first >= 0) {
            // play all: the folder's tracks from its first one
            selectInput(zoneOrMain(q.get("zone")), input);
            playTrack(Json.list(item, "items"), first);
            return reply(OK);
        }
        if ("select".equals(type) && container) {
            listPath.get(input).add(index.intValue());
            ev("netusb", "list_info_updated", true);
            return reply(OK);
        }
        if (("select".equals(type) || "play".equals(type)) && !container) {
            selectInput(zoneOrMain(q.get("zone")), input);
            playTrack(items, index.intValue());
            return reply(OK);
        }
        return reply(BAD_VALUE);
    }

    // ---------------------------------------------------------------------------------------
    // Streaming-service lists (a list root marked "service"): signed-in account, search, library, queue

    /** The reply while the service's account is not signed in. */
    static final int ACCESS_ERROR = 100;
    /** Attribute bits of a service list item as the app reads them (FeatureFlags). */
    static final long SVC_BROWSE = 1, SVC_PLAY = 1 << 1, SVC_ADD_TRACK = 1 << 2, SVC_REMOVE_TRACK = 1 << 10,
            SVC_PLAY_NOW = 1 << 16, SVC_PLAY_NEXT = 1 << 17, SVC_ADD_TO_QUEUE = 1 << 18, SVC_SEARCH = 1 << 23;
    /** Per input: the last search's results, the folder the search item leads to. */
    final Map<String, Map<String, Object>> searchResults = new LinkedHashMap<>();

    private Map<String, Object> listRoot(String input) {
        return Json.map(Json.map(Json.map(data, "netusb"), "lists"), input);
    }

    /** The index of a folder's first track, or -1. */
    private static int firstTrack(List<Object> items) {
        for (int i = 0; i < items.size(); i++) {
            if (Json.list(Json.map(items.get(i)), "items") == null && !Json.bool(Json.map(items.get(i)), "search", false)) {
                return i;
            }
        }
        return -1;
    }

    /** bank names one of the device playlists (1 to mc_playlist.num of the netusb features). */
    private static boolean isPlaylistBank(Map<String, Object> nf, Long bank) {
        return bank != null && bank >= 1 && bank <= Json.num(Json.map(nf, "mc_playlist"), "num", 0);
    }

    private long serviceAttribute(String input, Map<String, Object> it) {
        if (Json.bool(it, "search", false)) {
            return SVC_SEARCH;
        }
        List<Object> items = Json.list(it, "items");
        if (items != null) {
            return firstTrack(items) >= 0 ? SVC_BROWSE | SVC_PLAY : SVC_BROWSE;
        }
        return SVC_PLAY | (inLibrary(input, it) ? SVC_REMOVE_TRACK : SVC_ADD_TRACK) | SVC_PLAY_NOW | SVC_PLAY_NEXT | SVC_ADD_TO_QUEUE;
    }

    /** The service's library folder (the root's item marked "library"), or null. */
    private Map<String, Object> library(String input) {
        for (Object o : Json.list(listRoot(input), "items")) {
            if (Json.bool(Json.map(o), "library", false)) {
                return Json.map(o);
            }
        }
        return null;
    }

    private static boolean sameTrack(Map<String, Object> a, Map<String, Object> b) {
        return Json.str(a, "text", "").equals(Json.str(b, "text")) && Json.str(a, "artist", "").equals(Json.str(b, "artist"));
    }

    private boolean inLibrary(String input, Map<String, Object> track) {
        List<Object> lib = Json.list(library(input), "items");
        return lib != null && lib.stream().anyMatch(o -> sameTrack(Json.map(o), track));
    }

    /** manageList: a track menu entry of the list shown (add to / remove from the library, play now, play next, add to the queue). */
    private Map<String, Object> manageList(Map<String, String> q) {
        String input = shownListInput();
        Map<String, Object> folder = currentFolder(input);
        if (folder == null || !Json.bool(listRoot(input), "service", false)) {
            return reply(UNSUPPORTED);
        }
        if (!settings.signedIn(input)) {
            return reply(ACCESS_ERROR);
        }
        List<Object> items = Json.list(folder, "items");
        Long index = parseLong(q.get("index"));
        if (index == null || items == null || index < 0 || index >= items.size()) {
            return reply(BAD_VALUE);
        }
        Map<String, Object> item = Json.map(items.get(index.intValue()));
        if (Json.list(item, "items") != null || Json.bool(item, "search", false)) {
            return reply(BAD_VALUE);
        }
        List<Object> lib = Json.list(library(input), "items");
        String type = String.valueOf(q.get("type"));
        switch (type) {
            case "add_track":
                if (lib == null || inLibrary(input, item)) {
                    return reply(BAD_STATE);
                }
                lib.add(Json.copy(item));
                break;
            case "remove_track":
                if (lib == null || !lib.removeIf(o -> sameTrack(Json.map(o), item))) {
                    return reply(BAD_STATE);
                }
                break;
            case "play_now":
                selectInput(zoneOrMain(q.get("zone")), input);
                playTrack(items, index.intValue());
                return reply(OK);
            case "play_next":
            case "add_to_queue": {
                List<Object> queue = playingFolder != null ? ownQueue() : null;
                if (queue == null) {
                    playingFolder = queue = new ArrayList<>();
                    playingIndex = -1;
                    queueOwned = true;
                }
                queue.add(type.equals("play_next") ? playingIndex + 1 : queue.size(), item);
                ev("netusb", "play_queue", Json.obj("updated", true));
                return reply(OK);
            }
            default:
                return reply(BAD_VALUE);
        }
        ev("netusb", "list_info_updated", true);
        return reply(OK);
    }

    /** setSearchString {list_id, string, index}: the search item at index leads to the tracks of the service matching the text. */
    private Map<String, Object> searchString(Map<String, Object> body) {
        String input = shownListInput();
        List<Object> items = Json.list(currentFolder(input), "items");
        String text = Json.str(body, "string", "").trim();
        long index = Json.num(body, "index", -1);
        if (items == null || !Json.bool(listRoot(input), "service", false) || !"main".equals(Json.str(body, "list_id"))
                || text.isEmpty() || index < 0 || index >= items.size() || !Json.bool(Json.map(items.get((int) index)), "search", false)) {
            return reply(BAD_VALUE);
        }
        if (!settings.signedIn(input)) {
            return reply(ACCESS_ERROR);
        }
        List<Object> found = new ArrayList<>();
        collectTracks(listRoot(input), text.toLowerCase(java.util.Locale.ROOT), found);
        searchResults.put(input, Json.obj("text", text, "items", found));
        listPath.get(input).add((int) index);
        ev("netusb", "list_info_updated", true);
        return reply(OK);
    }

    /** The tracks under folder (the library left out) whose title, artist or album holds text. */
    private static void collectTracks(Map<String, Object> folder, String text, List<Object> found) {
        for (Object o : Json.list(folder, "items")) {
            Map<String, Object> it = Json.map(o);
            if (Json.list(it, "items") != null) {
                if (!Json.bool(it, "library", false)) {
                    collectTracks(it, text, found);
                }
            } else if (!Json.bool(it, "search", false) && (Json.str(it, "text", "") + "\n" + Json.str(it, "artist", "") + "\n"
                    + Json.str(it, "album", "")).toLowerCase(java.util.Locale.ROOT).contains(text)) {
                found.add(it);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tuner

    private Map<String, Object> tunerCommand(String cmd, Map<String, String> q) {
        Map<String, Object> tf = Json.map(features, "tuner");
        if (tf == null) {
            return reply(UNSUPPORTED);
        }
        String band = Json.str(tuner, "band", "fm");
        switch (cmd) {
            case "getPlayInfo": {
                Map<String, Object> r = reply(OK);
                r.put("band", band);
                r.put("auto_scan", false);
                r.put("auto_preset", false);
                for (String b : new String[]{"am", "fm"}) {
                    Map<String, Object> s = Json.map(tuner, b);
                    r.put(b, Json.obj("preset", Json.num(s, "preset", 0), "freq", Json.num(s, "freq", 0),
                            "tuned", band.equals(b), "audio_mode", "stereo"));
                }
                Map<String, Object> fm = Json.map(tuner, "fm");
                r.put("rds", Json.obj("program_type", "", "program_service", Json.str(fm, "name", ""),
                        "radio_text_a", "", "radio_text_b", ""));
                r.put("dab", Json.obj("preset", 0L, "id", 0L, "status", "not_ready", "freq", 0L, "category", "primary",
                        "audio_mode", "stereo", "bit_rate", 0L, "quality", 0L, "tune_aid", 0L, "off_air", false,
                        "dab_plus", false, "program_type", "", "ch_label", "", "service_label", "", "dls", "",
                        "ensemble_label", "", "initial_scan_progress", 0L, "total_station_num", 0L));
                r.put("hd_radio", Json.obj("tuned", false, "program", 0L, "category", "", "title", "", "artist", "",
                        "album", "", "program_list", new ArrayList<>()));
                return r;
            }
            case "getPresetInfo": {
                String want = q.getOrDefault("band", "common");
                Map<String, Object> r = reply(OK);
                List<Object> list = new ArrayList<>();
                for (Object o : tunerPresets) {
                    Map<String, Object> p = Json.map(o);
                    String pb = Json.str(p, "band", "unknown");
                    if (want.equals("common") || want.equals(pb)) {
                        list.add(Json.obj("band", pb, "number", Json.num(p, "number", 0), "hd_program", 0L,
                                "text", Json.str(p, "text", "")));
                    }
                }
                r.put("preset_info", list);
                List<Object> fl = Json.list(tf, "preset_func_list");
                r.put("func_list", fl != null ? fl : new ArrayList<>());
                return r;
            }
            case "setBand": {
                String b = q.get("band");
                if (!listed(tf, "func_list", b)) {
                    return reply(BAD_VALUE);
                }
                tuner.put("band", b);
                ev("tuner", "play_info_updated", true);
                return reply(OK);
            }
            case "setFreq": {
                String b = q.get("band");
                long[] r = range(tf, b == null ? "" : b);
                if (r == null) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> s = Json.map(tuner, b);
                long freq = Json.num(s, "freq", r[0]);
                String tuning = q.get("tuning");
                if ("direct".equals(tuning)) {
                    Long n = parseLong(q.get("num"));
                    if (n == null || !inRange(r, n)) {
                        return reply(BAD_VALUE);
                    }
                    freq = n;
                } else if ("up".equals(tuning) || "auto_up".equals(tuning) || "tp_up".equals(tuning)) {
                    freq = freq + r[2] > r[1] ? r[0] : freq + r[2];
                } else if ("down".equals(tuning) || "auto_down".equals(tuning) || "tp_down".equals(tuning)) {
                    freq = freq - r[2] < r[0] ? r[1] : freq - r[2];
                } else if (!"cancel".equals(tuning)) {
                    return reply(BAD_VALUE);
                }
                s.put("freq", freq);
                s.put("preset", 0L);
                tuner.put("band", b);
                ev("tuner", "play_info_updated", true);
                return reply(OK);
            }
            case "recallPreset": {
                Long n = parseLong(q.get("num"));
                String b = q.getOrDefault("band", "common");
                Map<String, Object> p = null;
                for (Object o : tunerPresets) {
                    Map<String, Object> e = Json.map(o);
                    if (n != null && Json.num(e, "number", -1) == n && (b.equals("common") || b.equals(Json.str(e, "band")))) {
                        p = e;
                    }
                }
                if (p == null || Json.num(p, "freq", 0) == 0) {
                    return reply(BAD_VALUE);
                }
                String pb = Json.str(p, "band");
                tuner.put("band", pb);
                Json.map(tuner, pb).put("freq", Json.num(p, "freq", 0));
                Json.map(tuner, pb).put("preset", n);
                String z = zoneOrMain(q.get("zone"));
                setZone(z, "power", "on");
                setZone(z, "input", "tuner");
                ev("tuner", "play_info_updated", true);
                return reply(OK);
            }
            case "storePreset": {
                Long n = parseLong(q.get("num"));
                long max = Json.num(Json.map(tf, "preset"), "num", 40);
                if (n == null || n < 1 || n > max) {
                    return reply(BAD_VALUE);
                }
                tunerPresets.removeIf(o -> Json.num(Json.map(o), "number", -1) == n);
                long freq = Json.num(Json.map(tuner, band), "freq", 0);
                tunerPresets.add(Json.obj("band", band, "number", n, "freq", freq,
                        "text", band.equals("fm") ? String.format("%.2f MHz", freq / 1000.0) : freq + " kHz"));
                tunerPresets.sort((a, c) -> Long.compare(Json.num(Json.map(a), "number", 0), Json.num(Json.map(c), "number", 0)));
                Json.map(tuner, band).put("preset", n);
                ev("tuner", "preset_info_updated", true);
                return reply(OK);
            }
            case "clearPreset": {
                Long n = parseLong(q.get("num"));
                if (n == null || !tunerPresets.removeIf(o -> Json.num(Json.map(o), "number", -1) == n)) {
                    return reply(BAD_VALUE);
                }
                ev("tuner", "preset_info_updated", true);
                return reply(OK);
            }
            default:
                return reply(UNSUPPORTED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // CD

    private List<Object> discTracks() {
        return Json.list(Json.map(Json.map(data, "cd"), "disc"), "tracks");
    }

    private Map<String, Object> cdCommand(String cmd, Map<String, String> q) {
        if (Json.map(features, "cd") == null) {
            return reply(UNSUPPORTED);
        }
        List<Object> tracks = discTracks();
        boolean ready = "ready".equals(cd.get("device_status"));
        switch (cmd) {
            case "getPlayInfo": {
                Map<String, Object> r = reply(OK);
                r.putAll(cd);
                Map<String, Object> disc = Json.map(Json.map(data, "cd"), "disc");
                if (ready && tracks != null) {
                    Map<String, Object> t = Json.map(tracks.get((int) Json.num(cd, "track_number", 1) - 1));
                    long disc_time = 0;
                    for (Object o : tracks) {
                        disc_time += Json.num(Json.map(o), "time", 0);
                    }
                    r.put("total_time", Json.num(t, "time", 0));
                    r.put("disc_time", disc_time);
                    r.put("total_tracks", (long) tracks.size());
                    r.put("artist", Json.str(t, "artist", ""));
                    r.put("album", Json.str(disc, "album", ""));
                    r.put("track", Json.str(t, "text", ""));
                    r.put("toc", Json.str(disc, "toc", ""));
                } else {
                    r.put("total_time", 0L);
                    r.put("disc_time", 0L);
                    r.put("total_tracks", 0L);
                    r.put("toc", "");
                }
                return r;
            }
            case "setPlayback": {
                String p = q.get("playback");
                if (p == null) {
                    return reply(BAD_VALUE);
                }
                if (!ready || tracks == null) {
                    return reply(BAD_STATE);
                }
                long n = Json.num(cd, "track_number", 1);
                switch (p) {
                    case "play": cd.put("playback", "play"); break;
                    case "stop": cd.put("playback", "stop"); cd.put("play_time", 0L); break;
                    case "pause": cd.put("playback", "pause"); break;
                    case "play_pause": cd.put("playback", "play".equals(cd.get("playback")) ? "pause" : "play"); break;
                    case "next":
                        cd.put("track_number", n >= tracks.size() ? 1L : n + 1);
                        cd.put("play_time", 0L);
                        break;
                    case "previous":
                        cd.put("track_number", n <= 1 ? (long) tracks.size() : n - 1);
                        cd.put("play_time", 0L);
                        break;
                    default:
                        if (p.startsWith("track_select")) {
                            Long t = parseLong(q.get("num"));
                            if (t == null || t < 1 || t > tracks.size()) {
                                return reply(BAD_VALUE);
                            }
                            cd.put("track_number", t);
                            cd.put("play_time", 0L);
                            cd.put("playback", "play");
                            break;
                        }
                        if (!p.startsWith("fast_")) {
                            return reply(BAD_VALUE);
                        }
                }
                ev("cd", "play_info_updated", true);
                return reply(OK);
            }
            case "toggleTray": {
                boolean hasDisc = Json.map(Json.map(data, "cd"), "disc") != null;
                String s = String.valueOf(cd.get("device_status"));
                cd.put("device_status", "open".equals(s) ? (hasDisc ? "ready" : "no_disc") : "open");
                cd.put("playback", "stop");
                cd.put("play_time", 0L);
                cd.put("track_number", 1L);
                ev("cd", "device_status", cd.get("device_status"));
                ev("cd", "play_info_updated", true);
                return reply(OK);
            }
            case "toggleRepeat":
                cd.put("repeat", "off".equals(cd.get("repeat")) ? "one" : "one".equals(cd.get("repeat")) ? "all" : "off");
                ev("cd", "play_info_updated", true);
                return reply(OK);
            case "toggleShuffle":
                cd.put("shuffle", "off".equals(cd.get("shuffle")) ? "on" : "off");
                ev("cd", "play_info_updated", true);
                return reply(OK);
            default:
                return reply(UNSUPPORTED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Distribution (linking rooms of several devices)

    @SuppressWarnings("unchecked")
    private Map<String, Object> distCommand(String cmd, Map<String, String> q, Map<String, Object> body) {
        switch (cmd) {
            case "getDistributionInfo": {
                Map<String, Object> r = reply(OK);
                r.putAll(Json.map(Json.copy(dist)));
                List<Object> clients = new ArrayList<>();
                for (Object ip : Json.list(dist, "client_list")) {
                    clients.add(Json.obj("ip_address", ip, "data_type", "base"));
                }
                r.put("client_list", clients);
                r.remove("server_ip_address");
                r.remove("client_zones");
                r.put("build_disable", new ArrayList<>());
                r.put("audio_dropout", false);
                r.put("disklavier_enable", Json.bool(disklavier, "enable", false));
                if (mcSurroundFeatures() != null) {
                    r.put("mc_surround", Json.copy(mcss));
                }
                return r;
            }
            case "setServerInfo": {
                if (body == null) {
                    return reply(BAD_VALUE);
                }
                String gid = Json.str(body, "group_id", "");
                if (gid.isEmpty() || gid.equals(NO_GROUP)) {
                    List<Object> old = new ArrayList<>(Json.list(dist, "client_list"));
                    leaveGroup();
                    for (Object ip : old) {
                        registry.later(String.valueOf(ip), d -> d.serverGone(address));
                    }
                } else {
                    String type = Json.str(body, "type", "add");
                    List<Object> ips = Json.list(body, "client_list");
                    dist.put("group_id", gid);
                    dist.put("role", "server");
                    if (body.get("zone") != null) {
                        dist.put("server_zone", Json.str(body, "zone"));
                    }
                    List<Object> list = Json.list(dist, "client_list");
                    if (ips != null) {
                        for (Object ip : ips) {
                            if ("remove".equals(type)) {
                                list.remove(ip);
                                registry.later(String.valueOf(ip), d -> d.serverGone(address));
                            } else if (!list.contains(ip)) {
                                list.add(ip);
                            }
                        }
                    }
                }
                ev("dist", "dist_info_updated", true);
                return reply(OK);
            }
            case "setClientInfo": {
                if (body == null) {
                    return reply(BAD_VALUE);
                }
                String gid = Json.str(body, "group_id", "");
                if (gid.isEmpty() || gid.equals(NO_GROUP)) {
                    leaveGroup();
                } else {
                    dist.put("group_id", gid);
                    dist.put("role", "client");
                    dist.put("status", "build_pending");
                    dist.put("server_ip_address", Json.str(body, "server_ip_address", ""));
                    dist.put("client_list", new ArrayList<Object>());
                    List<Object> zl = Json.list(body, "zone");
                    dist.put("client_zones", zl != null ? zl : List.of("main"));
                    // a server that already distributes to this device takes it in at once
                    String server = Json.str(body, "server_ip_address", "");
                    registry.later(server, d -> d.clientJoined(address, gid));
                }
                ev("dist", "dist_info_updated", true);
                return reply(OK);
            }
            case "startDistribution": {
                if (!"server".equals(dist.get("role"))) {
                    return reply(BAD_STATE);
                }
                dist.put("status", "working");
                String gid = Json.str(dist, "group_id");
                String serverZone = Json.str(dist, "server_zone", "main");
                String serverInput = Json.str(zones.get(zoneOrMain(serverZone)), "input");
                for (Object ip : Json.list(dist, "client_list")) {
                    registry.later(String.valueOf(ip), d -> d.serverStarted(address, gid, serverInput));
                }
                ev("dist", "dist_info_updated", true);
                return reply(OK);
            }
            case "stopDistribution": {
                if (!"server".equals(dist.get("role"))) {
                    return reply(BAD_STATE);
                }
                dist.put("status", "none");
                ev("dist", "dist_info_updated", true);
                return reply(OK);
            }
            case "setGroupName": {
                String name = Json.str(body, "name");
                if (name == null) {
                    return reply(BAD_VALUE);
                }
                dist.put("group_name", name);
                ev("dist", "dist_info_updated", true);
                return reply(OK);
            }
            case "setClientVolume": {
                // a client's share of a group volume step, in 1/10000 of its own volume range
                Long v = parseLong(q.get("volume"));
                if (v == null || !"client".equals(dist.get("role"))) {
                    return reply(v == null ? BAD_VALUE : BAD_STATE);
                }
                changeVolumeBy(v);
                return reply(OK);
            }
            default:
                return surroundCommand(cmd, q, body);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Surround and stereo groups (mc_surround): the master holds the group, each slave its role

    Map<String, Object> mcSurroundFeatures() {
        return Json.map(Json.map(features, "distribution"), "mc_surround");
    }

    private Map<String, Object> surroundCommand(String cmd, Map<String, String> q, Map<String, Object> body) {
        if (mcSurroundFeatures() == null) {
            return reply(UNSUPPORTED);
        }
        switch (cmd) {
            case "setMcSurround": {
                // {role, id, slave_info: [{role, ip_address}]} sent to the master
                String role = Json.str(body, "role");
                List<Object> slaves = Json.list(body, "slave_info");
                if (role == null || !role.startsWith("master_") || slaves == null || slaves.isEmpty()) {
                    return reply(BAD_VALUE);
                }
                if (!"none".equals(mcss.get("role"))) {
                    return reply(BAD_STATE);
                }
                long id = Json.num(body, "id", 0);
                mcss.put("id", id);
                mcss.put("role", role);
                mcss.put("status", "building");
                List<Object> info = new ArrayList<>();
                for (Object o : slaves) {
                    Map<String, Object> sl = Json.map(o);
                    info.add(Json.obj("role", Json.str(sl, "role"), "status", "build_pending",
                            "ip_address", Json.str(sl, "ip_address"), "mac_address", ""));
                }
                mcss.put("slave_info", info);
                ev("dist", "dist_info_updated", true);
                for (Object o : info) {
                    Map<String, Object> sl = Json.map(o);
                    String ip = Json.str(sl, "ip_address");
                    String slaveRole = Json.str(sl, "role");
                    registry.later(ip, d -> {
                        boolean joined = d.joinSurround(address, id, slaveRole);
                        registry.later(address, m -> m.slaveAnswered(id, ip, joined));
                    });
                }
                return reply(OK);
            }
            case "resetMcSurround": {
                // the master releases its group (and each slave); a slave leaves it alone
                String role = Json.str(mcss, "role");
                if ("none".equals(role)) {
                    return reply(OK);
                }
                if (role.startsWith("master_")) {
                    mcss.put("status", "deleting");
                    ev("dist", "dist_info_updated", true);
                    for (Object o : Json.list(mcss, "slave_info")) {
                        registry.later(Json.str(Json.map(o), "ip_address"), d -> d.leaveSurroundOf(address));
                    }
                    registry.later(address, m -> {
                        m.leaveSurround();
                        m.ev("dist", "dist_info_updated", true);
                        m.ev("dist", "mc_surround", Json.obj("control", Json.obj("type", "release", "result", "success", "error_code", 0L)));
                    });
                } else {
                    String master = Json.str(Json.map(mcss, "master_info"), "ip_address");
                    leaveSurround();
                    ev("dist", "dist_info_updated", true);
                    if (master != null) {
                        registry.later(master, m -> m.slaveLeft(address));
                    }
                }
                return reply(OK);
            }
            case "confirmMcSurround": {
                // the speaker test: type=start with the role to sound (and duration), or type=stop
                String type = q.get("type");
                if ("stop".equals(type)) {
                    return reply(OK);
                }
                if (!"start".equals(type) || q.get("role") == null) {
                    return reply(BAD_VALUE);
                }
                log("speaker test: " + q.get("role") + " for " + q.get("duration") + " s");
                return reply(OK);
            }
            case "getMcSpeakerSettings": {
                Map<String, Object> r = reply(OK);
                String channel = q.get("channel");
                if (channel == null || "common".equals(channel) || "all".equals(channel)) {
                    r.put("common", Json.obj("attribute", channelAttribute("common"), "test_tone", mcTestTone));
                }
                for (Map.Entry<String, Map<String, Object>> e : mcChannels.entrySet()) {
                    if (channel == null || "all".equals(channel) || channel.equals(e.getKey())) {
                        Map<String, Object> c = Json.map(Json.copy(e.getValue()));
                        c.put("attribute", channelAttribute(e.getKey()));
                        r.put(e.getKey(), c);
                    }
                }
                return r;
            }
            case "setMcChannelSettings": {
                Map<String, Object> c = mcChannels.get(q.get("channel"));
                if (c == null) {
                    return reply(BAD_VALUE);
                }
                Map<String, Object> caps = Json.map(Json.map(mcSurroundFeatures(), "mc_speaker_settings"), q.get("channel"));
                long[] levels = range(caps, "level");
                long[] distances = range(caps, "distance");
                Long level = parseLong(q.get("level"));
                Long distance = parseLong(q.get("distance"));
                String phase = q.get("phase");
                if ((q.get("level") != null && !inRange(levels, level == null ? Long.MIN_VALUE : level))
                        || (q.get("distance") != null && !inRange(distances, distance == null ? Long.MIN_VALUE : distance))
                        || (phase != null && !phase.equals("normal") && !phase.equals("reverse"))) {
                    return reply(BAD_VALUE);
                }
                if (level != null) {
                    c.put("level", level);
                }
                if (distance != null) {
                    c.put("distance", distance);
                }
                if (phase != null) {
                    c.put("phase", phase);
                }
                ev("dist", "mc_surround", Json.obj("mc_speaker_settings_updated", true));
                return reply(OK);
            }
            case "setMcSpeakerTestTone": {
                String enable = q.get("enable");
                if (!"true".equals(enable) && !"false".equals(enable)) {
                    return reply(BAD_VALUE);
                }
                if (mcChannels.isEmpty()) {
                    return reply(BAD_STATE);
                }
                mcTestTone = Boolean.parseBoolean(enable);
                ev("dist", "mc_surround", Json.obj("mc_speaker_settings_updated", true));
                return reply(OK);
            }
            case "getMcssErrorInfo": {
                return Json.obj("response_code", (long) OK, "error_info_num", 0L, "error_info", new ArrayList<Object>());
            }
            default:
                return reply(UNSUPPORTED);
        }
    }

    private long channelAttribute(String channel) {
        return Json.num(Json.map(Json.map(mcSurroundFeatures(), "mc_speaker_settings"), channel), "attribute", 0);
    }

    /** The speaker channels a group of this role plays, the master's own first. */
    private static String ownChannel(String role) {
        switch (role) {
            case "master_stereopair_l": return "front_l";
            case "master_stereopair_r": return "front_r";
            case "slave_stereopair_l": return "front_l";
            case "slave_stereopair_r": return "front_r";
            case "slave_surround_lr": return "surr";
            case "slave_surround_l": return "surr_l";
            case "slave_surround_r": return "surr_r";
            case "slave_subwoofer": return "swfr";
            default: return "front";
        }
    }

    private void addChannel(String channel) {
        mcChannels.putIfAbsent(channel, Json.obj("level", 0L, "distance", 300L, "phase", "normal"));
    }

    /** Asked by a master: this device takes the slave role if it can and is free. */
    boolean joinSurround(String masterIp, long id, String role) {
        Map<String, Object> slaveRole = Json.map(mcSurroundFeatures(), "slave_role");
        boolean able = slaveRole != null && ("slave_subwoofer".equals(role) ? Json.bool(slaveRole, "subwoofer_pair", false)
                : "slave_surround_lr".equals(role) ? Json.bool(slaveRole, "surround_pair_lr", false)
                : role.startsWith("slave_surround_") ? Json.bool(slaveRole, "surround_pair_l_or_r", false)
                : role.startsWith("slave_stereopair_"));
        if (!able || !"none".equals(mcss.get("role")) || !"none".equals(dist.get("role"))) {
            return false;
        }
        mcss.put("id", id);
        mcss.put("role", role);
        mcss.put("status", "working");
        mcss.put("slave_info", new ArrayList<Object>());
        mcss.put("master_info", Json.obj("role", "master", "ip_address", masterIp, "mac_address", ""));
        mcChannels.clear();
        addChannel(ownChannel(role));
        for (String z : zones.keySet()) {
            setZone(z, "input", "mc_link");
            break;
        }
        ev("dist", "dist_info_updated", true);
        return true;
    }

    /** A slave answered the master's build: once all have, the group works (or the build failed and is undone). */
    void slaveAnswered(long id, String ip, boolean joined) {
        if (Json.num(mcss, "id", -1) != id || !"building".equals(mcss.get("status"))) {
            return;
        }
        boolean pending = false;
        boolean failed = !joined;
        for (Object o : Json.list(mcss, "slave_info")) {
            Map<String, Object> sl = Json.map(o);
            if (ip.equals(sl.get("ip_address"))) {
                sl.put("status", joined ? "working" : "error");
            }
            pending |= "build_pending".equals(sl.get("status"));
            failed |= "error".equals(sl.get("status"));
        }
        if (pending) {
            return;
        }
        if (failed) {
            for (Object o : Json.list(mcss, "slave_info")) {
                registry.later(Json.str(Json.map(o), "ip_address"), d -> d.leaveSurroundOf(address));
            }
            leaveSurround();
            ev("dist", "mc_surround", Json.obj("control", Json.obj("type", "build", "result", "error", "error_code", 1L)));
        } else {
            mcss.put("status", "working");
            mcChannels.clear();
            addChannel(ownChannel(Json.str(mcss, "role")));
            for (Object o : Json.list(mcss, "slave_info")) {
                addChannel(ownChannel(Json.str(Json.map(o), "role")));
            }
            if (channelAttribute("swfr") != 0) {
                // the master's own subwoofer output
                addChannel("swfr");
            }
            ev("dist", "mc_surround", Json.obj("control", Json.obj("type", "build", "result", "success", "error_code", 0L)));
        }
        ev("dist", "dist_info_updated", true);
    }

    /** The master of this slave released the group. */
    void leaveSurroundOf(String masterIp) {
        if (masterIp.equals(Json.str(Json.map(mcss, "master_info"), "ip_address"))) {
            leaveSurround();
            ev("dist", "dist_info_updated", true);
        }
    }

    /** A slave reset itself: the master's group goes on without it (its entry is marked lost). */
    void slaveLeft(String slaveIp) {
        for (Object o : Json.list(mcss, "slave_info")) {
            Map<String, Object> sl = Json.map(o);
            if (slaveIp.equals(sl.get("ip_address"))) {
                sl.put("status", "lost");
                ev("dist", "dist_info_updated", true);
            }
        }
    }

    void leaveSurround() {
        mcss.clear();
        mcss.put("id", 0L);
        mcss.put("role", "none");
        mcss.put("status", "none");
        mcss.put("slave_info", new ArrayList<Object>());
        mcss.put("build_disable", new ArrayList<Object>());
        mcChannels.clear();
        mcTestTone = false;
    }

    private void leaveGroup() {
        dist.put("group_id", NO_GROUP);
        dist.put("role", "none");
        dist.put("status", "none");
        dist.put("group_name", "");
        dist.put("client_list", new ArrayList<Object>());
        dist.remove("server_ip_address");
        dist.remove("client_zones");
    }

    /** A server this device is a client of started distributing: its client zones play the link input. */
    void serverStarted(String serverIp, String groupId, String serverInput) {
        if (!"client".equals(dist.get("role")) || !groupId.equals(dist.get("group_id"))) {
            return;
        }
        dist.put("status", "working");
        for (Object z : Json.list(dist, "client_zones")) {
            String zone = String.valueOf(z);
            if (zones.containsKey(zone)) {
                setZone(zone, "power", "on");
                setZone(zone, "input", "mc_link");
            }
        }
        ev("dist", "dist_info_updated", true);
        log("linked to " + serverIp + " (" + serverInput + ")");
    }

    /** A device became a client of this server's group: it starts playing at once if the group is distributing. */
    void clientJoined(String clientIp, String groupId) {
        if (!"server".equals(dist.get("role")) || !"working".equals(dist.get("status")) || !groupId.equals(dist.get("group_id"))
                || !Json.list(dist, "client_list").contains(clientIp)) {
            return;
        }
        String serverInput = Json.str(zones.get(zoneOrMain(Json.str(dist, "server_zone", "main"))), "input");
        registry.later(clientIp, d -> d.serverStarted(address, groupId, serverInput));
    }

    /** The server this device was a client of left the group or dropped this device. */
    void serverGone(String serverIp) {
        if (!"client".equals(dist.get("role")) || !serverIp.equals(dist.get("server_ip_address"))) {
            return;
        }
        leaveGroup();
        ev("dist", "dist_info_updated", true);
    }

    /** The part of a client's relative volume changes below one step, kept per zone for the next change. */
    private final Map<String, Double> volumeRest = new LinkedHashMap<>();

    void changeVolumeBy(long tenThousandths) {
        for (String z : zones.keySet()) {
            if ("mc_link".equals(zones.get(z).get("input"))) {
                long[] r = range(zoneFeatures(z), "volume");
                if (r == null) {
                    continue;
                }
                long cur = Json.num(zones.get(z), "volume", 0);
                double exact = (r[1] - r[0]) * tenThousandths / 10000.0 + volumeRest.getOrDefault(z, 0.0);
                volumeRest.put(z, exact - Math.round(exact));
                long next = Math.max(r[0], Math.min(r[1], cur + Math.round(exact)));
                setZone(z, "volume", next);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Clock and alarm

    private Map<String, Object> clockCommand(String cmd, Map<String, String> q, Map<String, Object> body) {
        Map<String, Object> cf = Json.map(features, "clock");
        if (cf == null) {
            return reply(UNSUPPORTED);
        }
        switch (cmd) {
            case "getSettings": {
                Map<String, Object> r = reply(OK);
                r.putAll(Json.map(Json.copy(clock)));
                return r;
            }
            case "setAutoSync": {
                Boolean v = parseBool(q.get("enable"));
                if (v == null) {
                    return reply(BAD_VALUE);
                }
                clock.put("auto_sync", v);
                ev("clock", "settings_updated", true);
                return reply(OK);
            }
            case "setDateAndTime": {
                String dt = q.get("date_time");
                if (dt == null || !dt.matches("\\d{12}")) {
                    return reply(BAD_VALUE);
                }
                clock.put("date_time", dt);
                return reply(OK);
            }
            case "setClockFormat": {
                String f = q.get("format");
                if (!"12h".equals(f) && !"24h".equals(f)) {
                    return reply(BAD_VALUE);
                }
                clock.put("format", f);
                ev("clock", "settings_updated", true);
                return reply(OK);
            }
            case "setAlarmSettings":
            case "setMultiAlarm": {
                if (body == null) {
                    return reply(BAD_VALUE);
                }
                String section = cmd.equals("setAlarmSettings") ? "alarm" : "multi_alarm";
                Map<String, Object> alarm = Json.map(clock, section);
                if (alarm == null) {
                    alarm = new LinkedHashMap<>();
                    clock.put(section, alarm);
                }
                long[] vr = range(cf, "alarm_volume");
                if (body.get("volume") != null && vr != null && !inRange(vr, Json.num(body, "volume", -1))) {
                    return reply(BAD_VALUE);
                }
                for (Map.Entry<String, Object> e : body.entrySet()) {
                    if (!e.getKey().equals("detail")) {
                        alarm.put(e.getKey(), e.getValue());
                    }
                }
                Map<String, Object> detail = Json.map(body, "detail");
                // the alarm of the detail keeps the fields it is not sent
                if (detail != null) {
                    Map<String, Object> d = new LinkedHashMap<>(detail);
                    if (section.equals("alarm")) {
                        String day = Json.str(d, "day");
                        if (day == null) {
                            return reply(BAD_VALUE);
                        }
                        d.remove("day");
                        alarm.putIfAbsent(day, new LinkedHashMap<>());
                        Json.map(alarm, day).putAll(d);
                    } else {
                        long n = Json.num(d, "number", 0);
                        List<Object> settings = Json.list(alarm, "settings");
                        if (settings == null) {
                            settings = new ArrayList<>();
                            alarm.put("settings", settings);
                        }
                        long max = Json.num(cf, "multi_alarm_num", 0);
                        if (n < 1 || n > max) {
                            return reply(BAD_VALUE);
                        }
                        while (settings.size() < n) {
                            settings.add(Json.obj("number", (long) settings.size() + 1, "enable", false));
                        }
                        Json.map(settings.get((int) n - 1)).putAll(d);
                    }
                }
                ev("clock", "settings_updated", true);
                return reply(OK);
            }
            case "stopAlarm":
                clock.put("ringing", false);
                ev("clock", "status_updated", true);
                return reply(OK);
            case "getStatus": {
                Map<String, Object> r = reply(OK);
                r.put("alarm", Json.obj("ringing", Json.bool(clock, "ringing", false), "snooze_available", false));
                return r;
            }
            default:
                return reply(UNSUPPORTED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The device's cloud connection (voice assistant), only as far as the app sets and reads it

    private Map<String, Object> ccsCommand(String cmd, Map<String, Object> body) {
        Map<String, Object> cf = Json.map(features, "ccs");
        if (cf == null || !Json.bool(cf, "supported", false)) {
            return reply(UNSUPPORTED);
        }
        switch (cmd) {
            case "startCcs":
                ccs.put("start", true);
                ccs.put("clientState", 1L);
                ccs.put("connection", ccs.get("uid") != null ? "connected" : "disconnected");
                return reply(OK);
            case "stopCcs":
                ccs.put("start", false);
                ccs.put("clientState", 0L);
                ccs.put("connection", "disconnected");
                return reply(OK);
            case "getStatus": {
                Map<String, Object> r = reply(OK);
                r.put("response", Json.copy(ccs));
                return r;
            }
            case "executeCommand":
            case "devices": {
                if (body == null) {
                    return reply(BAD_VALUE);
                }
                for (String k : new String[]{"id", "uid", "root_topic", "version"}) {
                    if (body.get(k) != null) {
                        ccs.put(k, Json.str(body, k));
                    }
                }
                if (Boolean.TRUE.equals(ccs.get("start")) && ccs.get("uid") != null) {
                    ccs.put("connection", "connected");
                }
                return reply(OK);
            }
            default:
                return reply(UNSUPPORTED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Once a second: play time of the playing sources

    void tick() {
        synchronized (this) {
            if ("play".equals(net.get("playback"))) {
                long t = Json.num(net, "play_time", 0) + 1;
                long total = Json.num(net, "total_time", 0);
                net.put("play_time", t);
                ev("netusb", "play_time", t);
                if (total > 0 && t >= total) {
                    if ((Json.num(net, "attribute", 0) & F_DMR) != 0) {
                        dmrState = "STOPPED";
                        stopNet();
                        ev("netusb", "play_info_updated", true);
                    } else if (playingFolder != null && "one".equals(net.get("repeat"))) {
                        playTrack(playingFolder, playingIndex);
                    } else if (playingFolder != null && nextPlayable(playingIndex, 1) >= 0) {
                        playTrack(playingFolder, nextPlayable(playingIndex, 1));
                    } else {
                        stopNet();
                        ev("netusb", "play_info_updated", true);
                    }
                }
            }
            List<Object> tracks = discTracks();
            if ("play".equals(cd.get("playback")) && tracks != null) {
                long t = Json.num(cd, "play_time", 0) + 1;
                long n = Json.num(cd, "track_number", 1);
                cd.put("play_time", t);
                ev("cd", "play_time", t);
                if (t >= Json.num(Json.map(tracks.get((int) n - 1)), "time", 0)) {
                    cd.put("play_time", 0L);
                    if ("one".equals(cd.get("repeat"))) {
                        cd.put("track_number", n);
                    } else if (n < tracks.size()) {
                        cd.put("track_number", n + 1);
                    } else if ("all".equals(cd.get("repeat"))) {
                        cd.put("track_number", 1L);
                    } else {
                        cd.put("playback", "stop");
                        cd.put("track_number", 1L);
                    }
                    ev("cd", "play_info_updated", true);
                }
            }
        }
        flushEvents();
    }

    // ---------------------------------------------------------------------------------------
    // UPnP: description, AVTransport, icons

    private void handleUpnp(HttpExchange ex) throws IOException {
        // Only the description, AVTransport control, art and icon paths are served here. The
        // SCPDURL and eventSubURL that description() advertises get 404, where a UPnP device
        // serves its service description and takes event subscriptions on the event URL.
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/MediaRenderer/desc.xml")) {
                send(ex, 200, "text/xml; charset=\"utf-8\"", description().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/AVTransport/ctrl") && "POST".equals(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String client = ex.getRemoteAddress().getAddress().getHostAddress();
                String agent = ex.getRequestHeaders().getFirst("User-Agent");
                String[] result = avTransport(ex.getRequestHeaders().getFirst("SOAPACTION"), body, client, agent);
                send(ex, Integer.parseInt(result[0]), "text/xml; charset=\"utf-8\"", result[1].getBytes(StandardCharsets.UTF_8));
                flushEvents();
            } else if (path.startsWith("/art/") || path.startsWith("/icons/")) {
                send(ex, 200, "image/png", Png.solid(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The device description: the parts DeviceDescriptionParser reads. */
    String description() {
        // A UPnP MediaRenderer:1 device must offer the RenderingControl and ConnectionManager
        // services; this description lists the AVTransport service alone.
        String v = vendorPrefix();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:" + v + "=\"urn:stand-in:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "<device>\n"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
                + "<friendlyName>" + xml(Json.str(network, "network_name", Json.str(data, "friendly_name"))) + "</friendlyName>\n"
                + "<manufacturer>" + xml(System.getProperty("stubs.vendor.manufacturer", "VENDOR")) + "</manufacturer>\n"
                + "<modelDescription>" + xml(Json.str(data, "model_description")) + "</modelDescription>\n"
                + "<modelName>" + xml(Json.str(data, "model_name")) + "</modelName>\n"
                + "<modelNumber>" + xml(Json.str(data, "model_number")) + "</modelNumber>\n"
                + "<UDN>" + xml(udn()) + "</UDN>\n"
                + "<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height><depth>24</depth>"
                + "<url>/icons/48.png</url></icon><icon><mimetype>image/png</mimetype><width>120</width><height>120</height>"
                + "<depth>24</depth><url>/icons/120.png</url></icon></iconList>\n"
                + "<serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<SCPDURL>/AVTransport/desc.xml</SCPDURL>"
                + "<controlURL>/AVTransport/ctrl</controlURL>"
                + "<eventSubURL>/AVTransport/event</eventSubURL>"
                + "</service></serviceList>\n"
                + "<" + v + ":X_device>"
                + "<" + v + ":X_URLBase>http://" + address + ":" + apiPort + "/</" + v + ":X_URLBase>"
                + (soundField != null ? "<" + v + ":X_controlURL>" + SoundField.path() + "</" + v + ":X_controlURL>" : "")
                + "<" + v + ":X_yxcControlURL>" + apiRoot() + "/v1/</" + v + ":X_yxcControlURL>"
                + "<" + v + ":X_yxcVersion>" + xml(Json.str(data, "api_version_code", "1")) + "</" + v + ":X_yxcVersion>"
                + "</" + v + ":X_device>\n"
                + "</device>\n"
                + "</root>\n";
    }

    private static Element child(Node parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (name.equals(localName) || name.endsWith(":" + localName)) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Node parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent();
    }

    static Document parseXml(String text, boolean namespaces) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(namespaces);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String soap(String action, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + inner + "</u:" + action
                + "Response></s:Body></s:Envelope>";
    }

    private static String[] fault(int code, String description) {
        return new String[]{"500", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + description + "</errorDescription>"
                + "</UPnPError></detail></s:Fault></s:Body></s:Envelope>"};
    }

    static long hms(String s) {
        if (s == null) {
            return 0;
        }
        String[] p = s.trim().split(":");
        if (p.length != 3) {
            return 0;
        }
        try {
            return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + (long) Double.parseDouble(p[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One AVTransport action: {HTTP status, SOAP reply}. */
    private String[] avTransport(String soapAction, String body, String client, String agent) {
        Element action;
        try {
            Document doc = parseXml(body, true);
            action = firstElement(child(doc.getDocumentElement(), "Body"));
        } catch (Exception e) {
            return fault(402, "Invalid Args");
        }
        if (action == null) {
            return fault(401, "Invalid Action");
        }
        String name = action.getLocalName();
        log("AVTransport " + name + (soapAction != null ? " (" + soapAction + ")" : ""));
        // No action reads its InstanceID argument, nor does Play read its Speed. An AVTransport
        // renderer answers 718 for an unknown instance and 717 for an unsupported speed, and
        // neither ever happens here.
        synchronized (this) {
            switch (name) {
                case "SetAVTransportURI": {
                    String uri = text(action, "CurrentURI");
                    if (uri == null || uri.trim().isEmpty()) {
                        return fault(402, "Invalid Args");
                    }
                    dmrUri = uri.trim();
                    dmrState = "STOPPED";
                    dmrStatus = "OK";
                    dmrAgent = agent;
                    Map<String, Object> meta = didl(text(action, "CurrentURIMetaData"));
                    boolean fromApp = agent != null && agent.equals(appNames.get(client));
                    for (String z : zones.keySet()) {
                        if ("main".equals(z)) {
                            setZone(z, "power", "on");
                            setZone(z, "input", "server");
                        }
                    }
                    net.put("input", "server");
                    stopNet();
                    playingFolder = null;
                    playingIndex = -1;
                    net.put("track", Json.str(meta, "title", dmrUri));
                    net.put("artist", Json.str(meta, "artist", ""));
                    net.put("album", Json.str(meta, "album", ""));
                    net.put("total_time", Json.num(meta, "duration", 0));
                    net.put("albumart_url", "");
                    net.put("attribute", (long) (F_STOP | F_PAUSE | F_PLAY_PAUSE | F_SEEK | F_DMR | (fromApp ? F_MUSIC_PLAY : 0)));
                    ev("netusb", "play_info_updated", true);
                    return new String[]{"200", soap(name, "")};
                }
                case "Play": {
                    if (dmrUri == null) {
                        return fault(701, "Transition not available");
                    }
                    boolean resume = "PAUSED_PLAYBACK".equals(dmrState);
                    dmrState = "PLAYING";
                    net.put("playback", "play");
                    ev("netusb", "play_info_updated", true);
                    if (!resume) {
                        fetchMedia(dmrUri);
                    }
                    return new String[]{"200", soap(name, "")};
                }
                case "Pause":
                    if (!"PLAYING".equals(dmrState)) {
                        return fault(701, "Transition not available");
                    }
                    dmrState = "PAUSED_PLAYBACK";
                    net.put("playback", "pause");
                    ev("netusb", "play_info_updated", true);
                    return new String[]{"200", soap(name, "")};
                case "Stop":
                    if (dmrUri == null) {
                        // nothing loaded: already stopped
                        return new String[]{"200", soap(name, "")};
                    }
                    dmrState = "STOPPED";
                    stopNet();
                    ev("netusb", "play_info_updated", true);
                    return new String[]{"200", soap(name, "")};
                case "Seek": {
                    long target = hms(text(action, "Target"));
                    long total = Json.num(net, "total_time", 0);
                    // Every unit but REL_TIME is refused with 711, whereas the AVTransport
                    // standard keeps 711 for a bad target and answers an unsupported seek mode
                    // with 710.
                    if (dmrUri == null || !"REL_TIME".equals(text(action, "Unit")) || (total > 0 && target > total)) {
                        return fault(711, "Illegal seek target");
                    }
                    net.put("play_time", target);
                    ev("netusb", "play_time", target);
                    return new String[]{"200", soap(name, "")};
                }
                case "GetTransportInfo":
                    return new String[]{"200", soap(name, "<CurrentTransportState>" + dmrState + "</CurrentTransportState>"
                            + "<CurrentTransportStatus>" + dmrStatus + "</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>")};
                case "GetPositionInfo": {
                    long t = Json.num(net, "play_time", 0);
                    long total = Json.num(net, "total_time", 0);
                    String rel = String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
                    // The reply leaves out the TrackMetaData, RelCount and AbsCount arguments that
                    // the standard's GetPositionInfo returns.
                    return new String[]{"200", soap(name, "<Track>1</Track><TrackDuration>"
                            + String.format("%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
                            + "</TrackDuration><TrackURI>" + xml(dmrUri) + "</TrackURI><RelTime>" + rel + "</RelTime><AbsTime>" + rel + "</AbsTime>")};
                }
                default:
                    // Besides the actions above, a UPnP AVTransport renderer must answer
                    // GetMediaInfo, GetDeviceCapabilities, GetTransportSettings, Next and
                    // Previous; here they get fault 401.
                    return fault(401, "Invalid Action");
            }
        }
    }

    /** Title, artist, album and duration (seconds) of a DIDL-Lite item. */
    static Map<String, Object> didl(String metadata) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (metadata == null || metadata.trim().isEmpty()) {
            return m;
        }
        try {
            Document doc = parseXml(metadata.trim(), true);
            Element item = child(doc.getDocumentElement(), "item");
            if (item == null) {
                return m;
            }
            if (text(item, "title") != null) {
                m.put("title", text(item, "title"));
            }
            if (text(item, "artist") != null) {
                m.put("artist", text(item, "artist"));
            }
            if (text(item, "album") != null) {
                m.put("album", text(item, "album"));
            }
            Element res = child(item, "res");
            if (res != null && res.hasAttribute("duration")) {
                m.put("duration", hms(res.getAttribute("duration")));
            }
        } catch (Exception e) {
            m.put("error", String.valueOf(e));
        }
        return m;
    }

    /** Fetches the media the renderer was handed, as a renderer would, and records how it went. */
    private void fetchMedia(String uri) {
        dmrFetchedBytes = 0;
        dmrFetchCode = 0;
        // Unlike a renderer, nothing here decodes or plays the body: its bytes are only counted
        // into dmrFetchedBytes, and play time advances in tick, not with the bytes received.
        Thread t = daemon(() -> {
            long count = 0;
            int code = -1;
            // from the device's own address, as the device on the network would (the phone's media server
            // serves the renderer's host only), a moment after it answered Play, as a renderer starts buffering
            try (java.net.Socket socket = new java.net.Socket()) {
                Thread.sleep(1000);
                URL url = new URL(uri);
                socket.bind(new InetSocketAddress(address, 0));
                socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 5000);
                socket.setSoTimeout(15000);
                OutputStream out = socket.getOutputStream();
                out.write(("GET " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getAuthority()
                        + "\r\nUser-Agent: stand-in renderer\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
                StringBuilder head = new StringBuilder();
                int b = 0;
                while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
                    head.append((char) b);
                }
                String[] status = head.toString().split(" ", 3);
                code = status.length > 1 ? Integer.parseInt(status[1].trim()) : -1;
                java.util.regex.Matcher length = java.util.regex.Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(head);
                long expected = length.find() ? Long.parseLong(length.group(1)) : Long.MAX_VALUE;
                if ((code == 200 || code == 206) && b >= 0) {
                    // the body as far as its Content-Length (the server holds the connection until the renderer closes it)
                    byte[] buf = new byte[16384];
                    int n;
                    while (count < expected && (n = in.read(buf, 0, (int) Math.min(buf.length, expected - count))) > 0) {
                        count += n;
                    }
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                log("media fetch " + uri + " failed: " + e);
            }
            synchronized (Device.this) {
                dmrFetchedBytes = count;
                dmrFetchCode = code;
                if (uri.equals(dmrUri) && (code != 200 && code != 206)) {
                    dmrStatus = "ERROR_OCCURRED";
                    dmrState = "STOPPED";
                    stopNet();
                    ev("netusb", "play_info_updated", true);
                }
            }
            log("media fetch " + uri + " -> HTTP " + code + ", " + count + " bytes");
            flushEvents();
        }, "device-media " + address);
        t.start();
    }
}
