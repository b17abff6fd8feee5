package app.rooms;

import app.model.RoomInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Links rooms to a host room, after the rooms that were just powered on had time to wake up:
 * dist/setServerInfo to the host with the prepared message, dist/setClientInfo to each client on
 * another device (another zone of the host's own device follows it through the main_sync input).
 * The caller starts the distribution afterwards (DistributionManager.startDistribution).
 */
public final class JoinGroupTask implements Runnable {
    public final DistributionManager manager;
    public final String hostUrl;
    public final int zoneIndex;
    public final String message;
    public final RoomInfo[] clients;
    public final String groupId;

    public JoinGroupTask(DistributionManager manager, String hostUrl, int zoneIndex, String message, RoomInfo[] clients, String groupId) {
        this.manager = manager;
        this.hostUrl = hostUrl;
        this.zoneIndex = zoneIndex;
        this.message = message;
        this.clients = clients;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        RoomInfo host = manager.getRoomByKey(zoneIndex, hostUrl);
        if (host == null || host.device == null) {
            return;
        }
        manager.putRequest(hostUrl, 32770, zoneIndex, message);
        try {
            for (RoomInfo client : clients) {
                if (client == null || client.device == null) {
                    continue;
                }
                if (Objects.equals(client.device.getControlUrl(), hostUrl)) {
                    if (client.zoneIndex != zoneIndex) {
                        manager.putRequest(hostUrl, 8198, client.zoneIndex, "main_sync");
                    }
                    continue;
                }
                JSONObject request = new JSONObject();
                request.put("group_id", groupId);
                JSONArray zones = new JSONArray();
                zones.put(client.getCurrentZoneId());
                request.put("zone", zones);
                request.put("server_ip_address", host.device.ipAddress);
                manager.putRequest(client.device.getControlUrl(), 32771, client.zoneIndex, request.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
