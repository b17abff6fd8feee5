/*
 * Stores the device a user picks in the LaunchEditFragment device chooser. The first selected
 * index looks up both the uuid and the display name in the parallel lists, and the uuid is trimmed
 * of blanks at both ends. Both values are saved in "launch_edit.dat" under keys suffixed with
 * $key. The list adapter is then refreshed, and the now-playing screen reloads its app link when
 * the edited zone is the one currently being controlled.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.model.RoomInfo;
import app.nowplaying.NowPlayingFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.settings.Helpers;

public final class DeviceSelectListener implements DialogInterface.OnClickListener {
    public final ArrayList $device_names;
    public final String $key;
    public final ArrayList $selection;
    public final ArrayList $uuids;
    public final LaunchEditFragment owner;

    public DeviceSelectListener(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, LaunchEditFragment launchEditFragment, String str) {
        this.$uuids = arrayList;
        this.$selection = arrayList2;
        this.$device_names = arrayList3;
        this.owner = launchEditFragment;
        this.$key = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultZone = LaunchEditFragment.DEFAULT_ZONE;
        ArrayList uuids = this.$uuids;
        Checks.checkParameterIsNotNull(uuids, "$uuids");
        ArrayList selection = this.$selection;
        Checks.checkParameterIsNotNull(selection, "$selection");
        ArrayList deviceNames = this.$device_names;
        Checks.checkParameterIsNotNull(deviceNames, "$device_names");
        LaunchEditFragment launchEditFragment = this.owner;
        Checks.checkParameterIsNotNull(launchEditFragment, "this$0");
        String key = this.$key;
        Checks.checkParameterIsNotNull(key, "$key");
        // Only the first entry of $selection counts. It indexes $uuids and $device_names alike, so
        // the two lists must line up and $selection must not be empty.
        String uuid = (String) uuids.get(((Number) selection.get(0)).intValue());
        // Strip characters up to ' ' from both ends of the uuid
        int end = uuid.length() - 1;
        int start = 0;
        int fromEnd = 0;
        // The scan has two phases: start moves forward over chars with code 32 or lower until it
        // finds a non-blank char, then end moves back the same way. Example: "  abc " (length 6)
        // stops with start = 2 and end = 4. An all-blank uuid ends with start past end, and an
        // empty one skips the loop entirely.
        while (start <= end) {
            int blank;
            if (Checks.compare(uuid.charAt(fromEnd == 0 ? start : end), 32) <= 0) {
                blank = 1;
            } else {
                blank = 0;
            }
            if (fromEnd == 0) {
                if (blank == 0) {
                    fromEnd = 1;
                    continue;
                }
                start++;
                continue;
            }
            if (blank == 0) {
                break;
            }
            end--;
        }
        String trimmedUuid = Helpers.substringRange(end, 1, uuid, start);
        String deviceName = (String) deviceNames.get(((Number) selection.get(0)).intValue());
        SharedPreferences.Editor edit = launchEditFragment.requireActivity().getSharedPreferences("launch_edit.dat", 0).edit();
        // Example: with $key "1" the keys are "launch_edit_uuid1" and "launch_edit_device_name1",
        // so each slot keeps its own device.
        edit.putString("launch_edit_uuid".concat(key), trimmedUuid);
        edit.putString("launch_edit_device_name".concat(key), deviceName);
        edit.commit();
        BaseAdapter baseAdapter = launchEditFragment.adapter;
        Checks.checkNotNull(baseAdapter);
        baseAdapter.notifyDataSetChanged();
        DeviceCommander deviceController = launchEditFragment.deviceManager;
        Checks.checkNotNull(deviceController);
        // The now-playing fragment is refreshed only when a client is connected and its room
        // matches currentZone in both device id and zone index. Otherwise only the preferences and
        // the list change.
        if (deviceController.getCurrentClient() != null) {
            String deviceId = Helpers.requireRoomInfoFromService(launchEditFragment.deviceManager).deviceInfo.getDeviceId();
            RoomInfo roomInfo = launchEditFragment.currentZone;
            Checks.checkNotNull(roomInfo);
            if (Checks.areEqual(deviceId, roomInfo.deviceInfo.getDeviceId())) {
                int zoneIndex = Helpers.requireRoomInfoFromService(launchEditFragment.deviceManager).zoneIndex;
                RoomInfo currentZone = launchEditFragment.currentZone;
                Checks.checkNotNull(currentZone);
                if (zoneIndex == currentZone.zoneIndex) {
                    NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) launchEditFragment.getParentFragmentManager().findFragmentByTag("NowPlayingFragment");
                    if (nowPlayingFragment != null) {
                        nowPlayingFragment.refreshAppLink();
                    }
                }
            }
        }
        dialogInterface.dismiss();
    }
}
