/*
 * Applies queued settings to a target zone and its client rooms once RoomUpdateTask has posted it
 * on the main looper. It sends a single playback or setting command, then sets the volume for the
 * target and for each client room, and finally signals completion through the manager's callback.
 * All device traffic goes through the manager's roomController. The value fields use -1 to mean
 * unset.
 */
package app.rooms;

import android.app.Dialog;

import java.util.List;

import app.alexa.FeatureFlags;
import app.model.ChannelSettings;
import app.model.RoomInfo;
import app.nowplaying.RoutineFragment;
import app.widget.WidgetService;

public final class GalreRixTask implements Runnable {
    public final int firstValue;
    public final GalreRixManager owner;
    public final String groupId;
    public final int zoneIndex;
    public final int secondValue;
    public final int thirdValue;
    public final int fourthValue;
    public final int fifthValue;
    public final int playIndex;
    public final String playUrl;
    public final RoomInfo room;
    public final int volume;
    /**
     * Holds ClientEntry elements. run iterates the list under that cast and reads each entry's
     * room and volume.
     */
    public final List clientRoomInfos;

    public GalreRixTask(int firstValue, GalreRixManager galreRixManager, String groupId, int zoneIndex, int secondValue, int thirdValue, int fourthValue, int fifthValue, int playIndex, String playUrl, RoomInfo room, int volume, List clientRoomInfos) {
        this.firstValue = firstValue;
        this.owner = galreRixManager;
        this.groupId = groupId;
        this.zoneIndex = zoneIndex;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.playIndex = playIndex;
        this.playUrl = playUrl;
        this.room = room;
        this.volume = volume;
        this.clientRoomInfos = clientRoomInfos;
    }

    public final void run() {
        DeviceCommander manager;
        int zoneIndex;
        ChannelSettings syncSource;
        androidx.appcompat.app.i_2 callback;
        GalreRixManager manager_2 = this.owner;
        String groupId = this.groupId;
        int zoneIndex_1 = this.zoneIndex;
        String playUrl = this.playUrl;
        int playIndex = this.playIndex;
        Checks.requireParam(manager_2, "this$0");
        Checks.requireParam(this.clientRoomInfos, "$clientRoomInfos");
        // Only one command is sent, and the first value that is not -1 wins. Example: firstValue
        // -1 and secondValue 3 send request 16399 with 3, and thirdValue onward are ignored even
        // if they are set.
        if (this.firstValue != -1) {
            manager = manager_2.roomController;
            Checks.requireNonNull(manager);
            manager.sendRequest(groupId, 20489, zoneIndex_1, this.firstValue);
        } else {
            if (this.secondValue != -1) {
                manager = manager_2.roomController;
                Checks.requireNonNull(manager);
                manager.sendRequest(groupId, 16399, zoneIndex_1, this.secondValue);
            } else {
                int thirdValue1 = this.thirdValue;
                if (thirdValue1 != -1) {
                    manager = manager_2.roomController;
                    Checks.requireNonNull(manager);
                    manager.sendRequest(groupId, 16390, zoneIndex_1, thirdValue1);
                } else {
                    int fourthValue1 = this.fourthValue;
                    if (fourthValue1 != -1) {
                        manager = manager_2.roomController;
                        Checks.requireNonNull(manager);
                        manager.sendRequest(groupId, 16391, zoneIndex_1, fourthValue1);
                    } else {
                        int fifthValue1 = this.fifthValue;
                        if (fifthValue1 != -1) {
                            manager = manager_2.roomController;
                            Checks.requireNonNull(manager);
                            manager.sendRequest(groupId, 16392, zoneIndex_1, fifthValue1);
                        } else {
                            if (playIndex != -1) {
                                manager = manager_2.roomController;
                                Checks.requireNonNull(manager);
                                // When all five values are unset, a playIndex other than -1 plays
                                // that playlist item. Otherwise playUrl is sent as request 8198.
                                manager.sendPlaylistItem(groupId, zoneIndex_1, 0, "play", playIndex, 0);
                            } else {
                                manager = manager_2.roomController;
                                Checks.requireNonNull(manager);
                                manager.sendRequest(groupId, 8198, zoneIndex_1, playUrl);
                            }
                        }
                    }
                }
            }
        }


        // The target's volume is set only when its zone has the volume feature and its sync source
        // lacks VOLUME_FLAG. Once the feature is present, syncSource must be non-null. The target
        // is addressed by groupId, but client rooms below are addressed by their control URL.
        if (room.hasZoneFeature("volume")) {
            ChannelSettings syncSource_1 = room.syncSource;
            Checks.requireNonNull(syncSource_1);
            if (!syncSource_1.hasFlag(FeatureFlags.VOLUME_FLAG)) {
                manager = manager_2.roomController;
                Checks.requireNonNull(manager);
                manager.setVolumeForDevice(zoneIndex_1, this.volume, groupId);
            }
        }

        // Process. Set client device room settings
        for (ClientEntry cri : (List<ClientEntry>) this.clientRoomInfos) {

            // Each entry's room must be non-null. Its device control URL names the speaker whose
            // volume is set, using the entry's own volume.
            RoomInfo clientRoom = cri.room;
            Checks.requireNonNull(clientRoom);
            String deviceId = clientRoom.device.getControlUrl();

            RoomInfo ridisRoom = cri.room;
            // GET ZONE !!!
            zoneIndex = ridisRoom.zoneIndex;

            // Same rule as for the target: a client whose zone has the volume feature but whose
            // sync source carries VOLUME_FLAG keeps its current volume.
            if (ridisRoom.hasZoneFeature("volume")) {
                syncSource = ridisRoom.syncSource;
                Checks.requireNonNull(syncSource);
                if (!syncSource.hasFlag(FeatureFlags.VOLUME_FLAG)) {
                    // SET VOLUME !!!
                    DeviceCommander manager_4 = manager_2.roomController;
                    Checks.requireNonNull(manager_4);
                    manager_4.setVolumeForDevice(zoneIndex, cri.volume, deviceId);
                }

            }
        }
        // Completion signal. The callback is cast to i_2 and switched on its l field, and m is
        // cast to the receiver. Branch 0 dismisses the RoutineFragment's progress dialog if it is
        // showing. Any other value clears the WidgetService's presetLoading flag and refreshes its
        // views for the room preset key.
        callback = manager_2.callback;
        if (callback != null) {
            androidx.appcompat.app.i_2 dispatcher = (androidx.appcompat.app.i_2) callback;
            int kind = dispatcher.l;
            Object obj = dispatcher.m;
            switch (kind) {
                case 0: {
                    RoutineFragment routineFragment = (RoutineFragment) obj;
                    Dialog dialog = routineFragment.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        Dialog dialog2 = routineFragment.progressDialog;
                        Checks.requireNonNull(dialog2);
                        dialog2.dismiss();
                    }
                    break;
                }
                default: {
                    WidgetService widget = (WidgetService) obj;
                    widget.presetLoading = false;
                    widget.updateViews("uuid_for_room_preset");
                    break;
                }
            }

        }
    }
}
