/*
 * Chooses between grouping and powering on by whether clientRoomInfos is non-empty, and drives the
 * device through the manager's roomController. It then passes every original value, unchanged, to
 * a GalreRixTask posted on the main looper. The delay is 4000 ms by default, 2000 ms when
 * firstValue and playIndex are both -1, and 0 when no group was joined or the zone was already on.
 */
package app.rooms;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ChannelSettings;
import app.model.RoomInfo;

/**
 * Powers on or groups the target room, then posts a GalreRixTask with the same values on the
 * main thread. The delay depends on what was done.
 */
public final class RoomUpdateTask implements Runnable {
    public final List clientRoomInfos;
    public final List clients;
    public final GalreRixManager owner;
    public final String groupId;
    public final int zoneIndex;
    public final int firstValue;
    public final int playIndex;
    public final int secondValue;
    public final int thirdValue;
    public final int fourthValue;
    public final int fifthValue;
    public final String playUrl;
    public final RoomInfo room;
    public final int volume;

    public RoomUpdateTask(ArrayList arrayList, ArrayList arrayList2, GalreRixManager galreRixManager, String str, int i, RoomInfo roomInfo, int i2, int i3, int i4, int i5, int i6, int i7, String str2, int i8) {
        this.clientRoomInfos = arrayList;
        this.clients = arrayList2;
        this.owner = galreRixManager;
        this.groupId = str;
        this.zoneIndex = i;
        this.room = roomInfo;
        this.firstValue = i2;
        this.playIndex = i3;
        this.secondValue = i4;
        this.thirdValue = i5;
        this.fourthValue = i6;
        this.fifthValue = i7;
        this.playUrl = str2;
        this.volume = i8;
    }

    public final void run() {
        GalreRixManager owner;
        String groupId;
        int zoneIndex;
        boolean joined;
        boolean hasMaster;
        int firstValue;
        int playIndex;
        int secondValue;
        int thirdValue;
        int fourthValue;
        int fifthValue;
        String value;
        RoomInfo totalRoom;
        int totalRoomVolume;
        List clientsSource;
        boolean isOnState;
        ChannelSettings syncSource;
        String syncSourceName;
        owner = this.owner;
        groupId = this.groupId;
        zoneIndex = this.zoneIndex;
        firstValue = this.firstValue;
        playIndex = this.playIndex;
        secondValue = this.secondValue;
        thirdValue = this.thirdValue;
        fourthValue = this.fourthValue;
        fifthValue = this.fifthValue;
        value = this.playUrl;
        totalRoom = this.room;
        totalRoomVolume = this.volume;
        clientsSource = this.clientRoomInfos;
        List clients = this.clients;
        Checks.requireParam(clientsSource, "$clientRoomInfos");
        Checks.requireParam(clients, "$clients");
        Checks.requireParam(owner, "this$0");
        joined = false;
        hasMaster = false;
        isOnState = false;
        // This default delay is kept when a group was joined or power was switched on and
        // firstValue or playIndex is set.
        int delay = 4000;


        if (clientsSource.size() > 0) {

            // Collects the non-null rooms from the client entries and notes whether any of them is
            // a master speaker. Entries with a null room are skipped in both checks.
            ArrayList rooms = new ArrayList();
            for (ClientEntry client : (List<ClientEntry>) clientsSource) {
                RoomInfo clientInfo = client.room;
                if (clientInfo != null) {
                    rooms.add(clientInfo);
                }
                RoomInfo room = client.room;
                if (room != null && room.isMasterSpeaker()) {
                    hasMaster = true;
                }
            }
            // A join is tried only when the separate clients list is non-empty. Otherwise joined
            // stays false and the delay becomes 0.
            if (!clients.isEmpty()) {
                DeviceCommander manager = owner.roomController;
                Checks.requireNonNull(manager);
                DeviceCommander controller = manager;
                RoomInfo[] rooms_2 = (RoomInfo[]) rooms.toArray(new RoomInfo[0]);
                joined = controller.joinGroup(groupId, zoneIndex, null, Arrays.copyOf(rooms_2, rooms_2.length));
            }
            DeviceCommander manager = owner.roomController;
            Checks.requireNonNull(manager);
            DeviceCommander controller = manager;
            // Distribution starts whether or not the join succeeded, and receives the join result
            // and the master flag.
            controller.clientManager.startDistribution(groupId, zoneIndex, joined, hasMaster);
            // Example: a successful join with firstValue -1 and playIndex -1 gives 2000 ms, and a
            // successful join with firstValue 5 keeps 4000 ms. A failed or skipped join gives 0.
            if (joined) {
                if (firstValue == -1 && playIndex == -1) {
                    delay = 2000;
                }
            } else {
                delay = 0;
            }
        } else {
            syncSource = totalRoom.syncSource;
            syncSourceName = syncSource != null ? syncSource.name : null;
            // A sync source named "on" counts as already powered, so no power command is sent and
            // the follow-up runs at once. A null sync source counts as off.
            if (Checks.sameValue("on", syncSourceName)) {
                isOnState = true;
            }
            if (isOnState) {
                delay = 0;
            } else {
                DeviceCommander manager = owner.roomController;
                Checks.requireNonNull(manager);
                DeviceCommander controller = manager;
                // After powering on, the same rule applies: 2000 ms when firstValue and playIndex
                // are both -1, otherwise 4000 ms.
                controller.setPowerState(zoneIndex, groupId, "on", false);
                if (firstValue == -1 && playIndex == -1) {
                    delay = 2000;
                }
            }
        }


        // Schedule GalreRixTask after computed delay
        new Handler(Looper.getMainLooper()).postDelayed(new GalreRixTask(firstValue, owner, groupId, zoneIndex, secondValue, thirdValue, fourthValue, fifthValue, playIndex, value, totalRoom, totalRoomVolume, clientsSource), delay);
    }
}
