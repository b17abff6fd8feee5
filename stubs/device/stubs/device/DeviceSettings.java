/*
 * Stands in for the device functions the app's room settings screens use, beside Device's own
 * API: the sound bar's speaker (beam) settings (target angle, listening position, per-channel
 * beam angle, level and test tone), streaming-service use, the streaming-service accounts (sign in
 * and out, switch), the Bluetooth transmitter's speaker list and the reboot requests. Every reply
 * is built from the device's state, which starts from the data file (devices.json keys "speaker",
 * "streaming_services", "service_accounts", "bluetooth_devices"); a device whose data lacks a key
 * leaves those requests to Device.
 */
package stubs.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the room-settings requests of the system and netusb groups from the speaker,
 * streaming-service, account and Bluetooth data the constructor reads from the device's data.
 * command holds the device's lock for the whole request: system handles reboots, the DFS option
 * and Bluetooth, and passes any other command to the speaker commands, while netusb handles
 * services and accounts. A null reply, for an unknown command or for data absent from the file,
 * leaves the request to Device. Setters check values against ranges in device.features, change the
 * stored state and raise a change event.
 */
final class DeviceSettings {
    private final Device device;
    /** getSpeakerSettings: common (attribute, target_angle, ysp_position) and one block per channel. */
    private final Map<String, Object> speaker;
    /** getStreamingServiceSettings: input, confirmed, use_service per service. */
    private final List<Object> services;
    /** getAccountStatus: id, registered, login_status, username, type, trial_time_left per service. */
    private final List<Object> accounts;
    /** The Bluetooth speakers the transmitter found: name, address, type; "connected" marks the one in use. */
    private final List<Object> bluetooth;
    /** Reboot requests received ("system" / "network"), for the log. */
    final List<String> reboots = new ArrayList<>();

    DeviceSettings(Device device, Map<String, Object> data) {
        this.device = device;
        this.speaker = Json.map(Json.copy(data.get("speaker")));
        this.services = Json.list(Json.copy(data.get("streaming_services")));
        this.accounts = Json.list(Json.copy(data.get("service_accounts")));
        this.bluetooth = Json.list(Json.copy(data.get("bluetooth_devices")));
    }

    /** The reply to group/cmd, or null when the request is not one of these (Device answers it). */
    Map<String, Object> command(String group, String cmd, Map<String, String> q, Map<String, Object> body) {
        synchronized (device) {
            if (group.equals("system")) {
                return system(cmd, q);
            }
            if (group.equals("netusb")) {
                return netusb(cmd, q, body);
            }
            return null;
        }
    }

    private Map<String, Object> system(String cmd, Map<String, String> q) {
        switch (cmd) {
            case "requestSystemReboot":
            case "requestNetworkReboot": {
                String what = cmd.equals("requestSystemReboot") ? "system_reboot" : "network_reboot";
                if (!Device.listed(Json.map(device.features, "system"), "func_list", what)) {
                    return Device.reply(Device.UNSUPPORTED);
                }
                // A reboot request is only recorded and logged, and the device keeps running with
                // its state untouched, unlike a real device, which restarts.
                reboots.add(what);
                device.log("reboot requested: " + what);
                return Device.reply(Device.OK);
            }
            case "setDfsOption": {
                // the DFS option is part of the network status (musiccast_network.dfs.option)
                Map<String, Object> mc = Json.map(device.network, "musiccast_network");
                Map<String, Object> dfs = Json.map(mc, "dfs");
                if (dfs == null) {
                    return null;
                }
                Boolean v = Device.parseBool(q.get("enable"));
                if (v == null || !Device.listed(Json.map(device.features, "system"), "func_list", "dfs_option")) {
                    return Device.reply(v == null ? Device.BAD_VALUE : Device.UNSUPPORTED);
                }
                dfs.put("option", v);
                return Device.reply(Device.OK);
            }
            case "getBluetoothInfo": {
                if (bluetooth == null) {
                    return null;
                }
                Map<String, Object> r = Device.reply(Device.OK);
                r.put("bluetooth_standby", Json.bool(device.sys, "bluetooth_standby", false));
                r.put("bluetooth_tx_setting", Json.bool(device.sys, "bluetooth_tx_setting", false));
                r.put("bluetooth_tx_connectivity_type", Json.num(device.sys, "bluetooth_tx_connectivity_type", 0));
                Map<String, Object> in = connectedSpeaker();
                r.put("bluetooth_device", Json.obj("connected", in != null, "name", in != null ? Json.str(in, "name") : "",
                        "type", in != null ? Json.str(in, "type", "") : "", "address", in != null ? Json.str(in, "address") : "",
                        "scms_support", false));
                return r;
            }
            case "getBluetoothDeviceList":
            case "updateBluetoothDeviceList": {
                if (bluetooth == null) {
                    return null;
                }
                Map<String, Object> r = Device.reply(Device.OK);
                List<Object> list = new ArrayList<>();
                for (Object o : bluetooth) {
                    Map<String, Object> d = Json.map(o);
                    list.add(Json.obj("name", Json.str(d, "name"), "address", Json.str(d, "address"),
                            "type", Json.str(d, "type", ""), "deletable", true));
                }
                // No scan runs, so updating is always false and updateBluetoothDeviceList returns
                // the same list as getBluetoothDeviceList: the data file's speakers, minus any
                // deleted ones.
                r.put("updating", false);
                r.put("device_list", list);
                return r;
            }
            case "connectBluetoothDevice":
            case "deleteBluetoothDeviceHistory": {
                if (bluetooth == null) {
                    return null;
                }
                Map<String, Object> d = speakerAt(q.get("address"));
                if (d == null) {
                    return Device.reply(Device.BAD_VALUE);
                }
                if (cmd.equals("connectBluetoothDevice")) {
                    if (!Json.bool(device.sys, "bluetooth_tx_setting", false)) {
                        return Device.reply(Device.BAD_STATE);
                    }
                    for (Object o : bluetooth) {
                        Json.map(o).put("connected", o == d);
                    }
                } else {
                    bluetooth.remove(d);
                    device.ev("system", "bluetooth_device_list_updated", true);
                }
                device.ev("system", "bluetooth_info_updated", true);
                return Device.reply(Device.OK);
            }
            case "disconnectBluetoothDevice": {
                if (bluetooth == null) {
                    return null;
                }
                for (Object o : bluetooth) {
                    Json.map(o).put("connected", false);
                }
                device.ev("system", "bluetooth_info_updated", true);
                return Device.reply(Device.OK);
            }
            default:
                return speaker(cmd, q);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Speaker (beam) settings

    private Map<String, Object> speaker(String cmd, Map<String, String> q) {
        if (speaker == null) {
            return null;
        }
        Map<String, Object> config = Json.map(Json.map(device.features, "system"), "speaker_settings");
        Map<String, Object> common = Json.map(speaker, "common");
        switch (cmd) {
            case "getSpeakerSettings": {
                Map<String, Object> r = Device.reply(Device.OK);
                r.putAll(Json.map(Json.copy(speaker)));
                return r;
            }
            case "setTargetAngle": {
                Long angle = Device.parseLong(q.get("angle"));
                if (angle == null || !Device.inRange(Device.range(Json.map(config, "common"), "target_angle"), angle)) {
                    return Device.reply(Device.BAD_VALUE);
                }
                common.put("target_angle", angle);
                device.ev("system", "speaker_settings_updated", true);
                return Device.reply(Device.OK);
            }
            case "setYspPosition": {
                // a preset position (left, center, right) or "manual" with width, length and position
                String mode = q.get("mode");
                Map<String, Object> pos = Json.map(common, "ysp_position");
                if (!List.of("left", "center", "right", "manual").contains(mode)) {
                    return Device.reply(Device.BAD_VALUE);
                }
                Map<String, Object> next = new LinkedHashMap<>(pos);
                next.put("mode", mode);
                for (String key : new String[]{"width", "length", "position", "distance"}) {
                    if (q.get(key) != null) {
                        Long v = Device.parseLong(q.get(key));
                        if (v == null || !Device.inRange(Device.range(Json.map(config, "common"), "ysp_pos_" + key), v)) {
                            return Device.reply(Device.BAD_VALUE);
                        }
                        next.put(key, v);
                    }
                }
                common.put("ysp_position", next);
                device.ev("system", "speaker_settings_updated", true);
                return Device.reply(Device.OK);
            }
            case "setChannelSettings": {
                String channel = q.get("channel");
                Map<String, Object> state = channel != null ? Json.map(speaker, channel) : null;
                Map<String, Object> ranges = channel != null ? Json.map(config, channel) : null;
                if (state == null || ranges == null) {
                    return Device.reply(Device.BAD_VALUE);
                }
                Map<String, Object> next = new LinkedHashMap<>(state);
                for (String key : new String[]{"level", "h_angle", "v_angle"}) {
                    if (q.get(key) != null) {
                        Long v = Device.parseLong(q.get(key));
                        if (v == null || !Device.inRange(Device.range(ranges, key), v)) {
                            return Device.reply(Device.BAD_VALUE);
                        }
                        next.put(key, v);
                    }
                }
                if (q.get("test_tone") != null) {
                    Boolean tone = Device.parseBool(q.get("test_tone"));
                    if (tone == null) {
                        return Device.reply(Device.BAD_VALUE);
                    }
                    // one channel plays the test tone at a time: on or off, any tone playing stops
                    for (Object o : speaker.values()) {
                        Map<String, Object> ch = Json.map(o);
                        if (ch != null && ch.containsKey("test_tone")) {
                            ch.put("test_tone", false);
                        }
                    }
                    next.put("test_tone", tone);
                }
                speaker.put(channel, next);
                device.ev("system", "speaker_settings_updated", true);
                return Device.reply(Device.OK);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Streaming services and their accounts

    private Map<String, Object> netusb(String cmd, Map<String, String> q, Map<String, Object> body) {
        switch (cmd) {
            case "getStreamingServiceSettings": {
                if (services == null) {
                    return null;
                }
                Map<String, Object> r = Device.reply(Device.OK);
                r.put("services", Json.copy(services));
                return r;
            }
            case "setStreamingServiceOption":
            case "setStreamingServiceConfirmed": {
                if (services == null) {
                    return null;
                }
                String key = cmd.equals("setStreamingServiceOption") ? "use_service" : "confirmed";
                Boolean v = Device.parseBool(q.get(key));
                if (v == null) {
                    return Device.reply(Device.BAD_VALUE);
                }
                for (Object o : services) {
                    Json.map(o).put(key, v);
                }
                device.ev("netusb", "account_updated", true);
                return Device.reply(Device.OK);
            }
            case "getAccountStatus": {
                if (accounts == null) {
                    return null;
                }
                Map<String, Object> r = Device.reply(Device.OK);
                r.put("service_list", Json.copy(accounts));
                return r;
            }
            case "registerAccount": {
                // {input, username, password}: the service signs the account in
                if (accounts == null) {
                    return null;
                }
                Map<String, Object> a = account(Json.str(body, "input"));
                String user = Json.str(body, "username", "");
                String password = Json.str(body, "password", "");
                // Any non-empty username and password sign the account in, since no credential
                // check is made, unlike a real streaming service.
                if (a == null || user.isEmpty() || password.isEmpty()) {
                    return Device.reply(Device.BAD_VALUE);
                }
                a.put("registered", true);
                a.put("login_status", "logged_in");
                a.put("username", user);
                device.ev("netusb", "account_updated", true);
                return Device.reply(Device.OK);
            }
            case "removeAccount":
            case "switchAccount": {
                // ?input=&index=: sign the account out, or sign the stored one back in
                if (accounts == null) {
                    return null;
                }
                Map<String, Object> a = account(q.get("input"));
                // index is only checked to be a number and selects nothing, because each service
                // holds a single stored account.
                if (a == null || Device.parseLong(q.get("index")) == null) {
                    return Device.reply(Device.BAD_VALUE);
                }
                if (cmd.equals("removeAccount")) {
                    a.put("registered", false);
                    a.put("login_status", "logged_out");
                    a.put("username", "");
                } else {
                    if (!Json.bool(a, "registered", false)) {
                        return Device.reply(Device.BAD_STATE);
                    }
                    a.put("login_status", "logged_in");
                }
                device.ev("netusb", "account_updated", true);
                return Device.reply(Device.OK);
            }
            case "getServiceInfo": {
                if (accounts == null || !"account_list".equals(q.get("type"))) {
                    return null;
                }
                Map<String, Object> a = account(q.get("input"));
                if (a == null) {
                    return Device.reply(Device.BAD_VALUE);
                }
                Map<String, Object> r = Device.reply(Device.OK);
                List<Object> list = new ArrayList<>();
                if (Json.bool(a, "registered", false)) {
                    list.add(Json.obj("index", 0L, "username", Json.str(a, "username"), "selected", "logged_in".equals(a.get("login_status"))));
                }
                r.put("input", q.get("input"));
                r.put("account_list", list);
                return r;
            }
            default:
                return null;
        }
    }

    /** Whether a service's lists may be browsed: its account is signed in (a service without one needs none). */
    boolean signedIn(String input) {
        Map<String, Object> a = accounts != null ? account(input) : null;
        return a == null || "logged_in".equals(a.get("login_status"));
    }

    private Map<String, Object> account(String id) {
        for (Object o : accounts) {
            if (id != null && id.equals(Json.str(Json.map(o), "id"))) {
                return Json.map(o);
            }
        }
        return null;
    }

    private Map<String, Object> speakerAt(String address) {
        for (Object o : bluetooth) {
            if (address != null && address.equals(Json.str(Json.map(o), "address"))) {
                return Json.map(o);
            }
        }
        return null;
    }

    private Map<String, Object> connectedSpeaker() {
        for (Object o : bluetooth) {
            if (Json.bool(Json.map(o), "connected", false)) {
                return Json.map(o);
            }
        }
        return null;
    }
}
