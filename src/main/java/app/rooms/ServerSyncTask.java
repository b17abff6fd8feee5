/*
 * Makes one room the distribution server and points each client room at it. The server receives
 * request 32770 on the given channel, carrying the IP address. Each client is then addressed by
 * its own control URL and zone. All requests go out through DistributionManager.putRequest in
 * array order.
 */
package app.rooms;

import android.os.Handler;

import app.model.RoomInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerSyncTask implements Runnable {
    public final DistributionManager owner;
    public final String serverControlUrl;
    public final int channel;
    public final RoomInfo[] clients;
    public final String ipAddress;
    public final String groupId;

    public ServerSyncTask(DistributionManager distributionManager, String str, int i, String str2, RoomInfo[] roomInfoArr, String str3) {
        this.owner = distributionManager;
        this.serverControlUrl = str;
        this.channel = i;
        this.ipAddress = str2;
        this.clients = roomInfoArr;
        this.groupId = str3;
    }

    public final void run() {
        String str = this.serverControlUrl;
        DistributionManager owner = this.owner;
        int i = this.channel;
        String str2 = this.ipAddress;
        RoomInfo[] roomInfoArr = this.clients;
        String str3 = this.groupId;
        Checks.requireParam(owner, "this$0");
        Checks.requireParam(str, "$serverControlUrl");
        Checks.requireParam(roomInfoArr, "$clients");
        // Cancels pending sync work and marks distribution busy. It then replaces anything queued
        // on volumeHandler with scanTask (clears the busy flag), due in 10000 ms.
        owner.syncHandler.removeCallbacksAndMessages(null);
        owner.distributionBusy = true;
        Handler volumeHandler = owner.volumeHandler;
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.postDelayed(owner.scanTask, 10000);
        owner.putRequest(str, 32770, i, str2);
        // A client that shares the server's control URL receives request 8198 with "main_sync" on
        // its own zone, instead of the join body.
        for (RoomInfo roomInfo : roomInfoArr) {
            if (Checks.sameValue(roomInfo.device.getControlUrl(), str)) {
                owner.putRequest(roomInfo.device.getControlUrl(), 8198, roomInfo.zoneIndex, "main_sync");
            } else {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("group_id", str3);
                    JSONArray zones = new JSONArray();
                    int zoneIndex = roomInfo.zoneIndex;
                    // Zone indices 0 to 3 map to main, zone2, zone3 and zone4, and any other index
                    // falls back to main. Example: zoneIndex 2 sends zone ["zone3"].
                    String zoneKey = zoneIndex != 0 ? zoneIndex != 1 ? zoneIndex != 2 ? zoneIndex != 3 ? "main" : "zone4" : "zone3" : "zone2" : "main";
                    zones.put(zoneKey);
                    jSONObject.put("zone", zones);
                    // server_ip_address is added only when the manager finds a room for this
                    // channel and server URL. Otherwise the body carries only group_id and zone.
                    if (owner.getRoomByKey(i, str) != null) {
                        RoomInfo server = owner.getRoomByKey(i, str);
                        Checks.requireNonNull(server);
                        RoomInfo serverRoom = server;
                        jSONObject.put("server_ip_address", serverRoom.device.ipAddress);
                    }
                    owner.putRequest(roomInfo.device.getControlUrl(), 32771, roomInfo.zoneIndex, jSONObject.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }
}
