/*
 * Handles the OK button of three text-input dialogs, with kind fixed by whichever constructor was
 * used. Kind 0 sends a playlist bank name, kind 1 sends text for a source entry, and kind 2 sends
 * a room setting string. For kinds 0 and 1, target is an EditText read only at click time and
 * source is the fragment. For kind 2, target is the RoomSettingsFragment and source is a ready
 * String. Each kind ends by dismissing the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.discovery.DeviceInfo;
import app.nowplaying.SourceFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.ui.RoomSettingsFragment;
import app.ui.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Zero-based index of the edited item. Kind 0 sends it plus one, while kinds 1 and 2 send it
     * unchanged.
     */
    public final int position;
    public final Object target;
    public final int kind;
    public final Object source;

    public InputDialogClickListener(EditText target, PlaylistFragment source, int position) {
        this.kind = 0;
        this.target = target;
        this.source = source;
        this.position = position;
    }

    public InputDialogClickListener(SourceFragment source, int position, EditText target) {
        this.kind = 1;
        this.source = source;
        this.position = position;
        this.target = target;
    }

    public InputDialogClickListener(RoomSettingsFragment target, int position, String source) {
        this.kind = 2;
        this.target = target;
        this.position = position;
        this.source = source;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int rootLevel;
        int index = this.position;
        Object sourceObject = this.source;
        Object targetObject = this.target;
        switch (kind) {
            case 0:
                rootLevel = PlaylistFragment.ROOT_LEVEL;
                EditText editText = (EditText) targetObject;
                PlaylistFragment playlistFragment = (PlaylistFragment) sourceObject;
                Checks.checkNotNullParameter(editText, "$edit");
                Checks.checkNotNullParameter(playlistFragment, "this$0");
                String name = editText.getText().toString();
                DeviceCommander deviceCommander = playlistFragment.getDeviceController();
                String controlUrl = playlistFragment.controlUrl;
                int zoneNum = playlistFragment.zoneNum;
                DistributionManager distributionManager = deviceCommander.distributionManager;
                JSONObject object = new JSONObject();
                // The bank is 1-based, so position 2 yields a payload like {"bank":3,"name":...}.
                int bank = index + 1;
                try {
                    object.put("bank", Integer.valueOf(bank));
                    Checks.checkNotNull(name);
                    // The name is trimmed to at most 128 bytes before sending.
                    // If a JSONException occurs, nothing is sent, but the dialog still closes.
                    object.put("name", UiHelper.trimStringToMaxBytes(128, name));
                    distributionManager.send(controlUrl, 20523, zoneNum, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                return;
            case 1:
                SourceFragment sourceFragment = (SourceFragment) sourceObject;
                EditText editText2 = (EditText) targetObject;
                Checks.checkNotNullParameter(sourceFragment, "this$0");
                Checks.checkNotNullParameter(editText2, "$edit");
                DeviceCommander deviceController = sourceFragment.getDeviceController();
                DeviceInfo playbackHandle = sourceFragment.getPlaybackHandle();
                // A playback handle is required, since its control URL is the destination.
                Checks.checkNotNull(playbackHandle);
                String address = playbackHandle.getControlUrl();
                int sourceZone = sourceFragment.getZoneNum();
                String text = editText2.getText().toString();
                DistributionManager distributionManager2 = deviceController.distributionManager;
                JSONObject object2 = new JSONObject();
                try {
                    // Here num is the raw zero-based position, unlike bank above, so the payload
                    // reads for example {"num":0,"text":"..."}.
                    object2.put("num", Integer.valueOf(index));
                    object2.put("text", text);
                    distributionManager2.send(address, 8210, sourceZone, object2.toString());
                } catch (JSONException e) {}

                // Dismissed whether or not the send ran, because a JSONException is swallowed
                // without logging.
                dialog.dismiss();
                return;
            // Kind 2: target is the settings fragment and source is the value string.
            default:
                RoomSettingsFragment roomSettingsFragment = (RoomSettingsFragment) targetObject;
                String str = (String) sourceObject;
                Checks.checkNotNullParameter(roomSettingsFragment, "this$0");
                // The zone is refreshed before the text command goes out, and index is passed to
                // sendTextCommand unshifted.
                roomSettingsFragment.refreshZone(roomSettingsFragment.zoneNumber);
                DeviceCommander deviceCommander2 = roomSettingsFragment.deviceManager;
                Checks.checkNotNull(deviceCommander2);
                deviceCommander2.sendTextCommand(roomSettingsFragment.controlUrl, index, roomSettingsFragment.zoneNumber, str);

                dialog.dismiss();
                return;
        }
    }
}
