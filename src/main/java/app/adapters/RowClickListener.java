/*
 * Handles taps on row controls for four adapter types. The kind number decides how the stored
 * adapter and extra object are cast. Kind 0 flips an alarm's enabled state on the device, kind 1
 * opens a song or playlist menu, kind 2 opens a preset's options dialog, and any other kind opens
 * a browse item's options and logs the tap. The two constructors differ only in argument order.
 */
package app.adapters;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.analytics2.AnalyticsHelper;
import app.base.ManagedFragment;
import app.listeners.BrowseFragment;
import app.listeners.PlaylistFragment;
import app.listeners.PresetListFragment2;
import app.model.AlarmEntry;
import app.model.ListenerState;
import app.model.CachedEntry;
import app.model.Flags;
import app.model.ProgramSpec;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DistributionManager;
import app.rooms.DeviceCommander;
import app.rooms.NetworkCallback;
import app.ui.AlarmSettingsDialogFragment;
import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Zero-based row index, used as the position in every branch.
     */
    public final int _id;
    public final ArrayAdapter created;
    /**
     * Kind-specific extra: a holder reference for kind 0, row flags for 1, the title view for 2,
     * or the browse item otherwise.
     */
    public final Object name;

    public RowClickListener(ArrayAdapter created, int _id, Object name, int kind) {
        this.kind = kind;
        this.created = created;
        this._id = _id;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.name;
        int position = this._id;
        ArrayAdapter adapter = this.created;
        String text;
        switch (kind) {
            case 0:
                final ListItemAdapter itemAdapter = (ListItemAdapter) adapter;
                // The holder is read through the Ref at click time, so the switch state used is
                // the one currently shown.
                final Ref.ObjectRef holder = (Ref.ObjectRef) obj;
                Checks.checkNotNullParameter(itemAdapter, "this$0");
                Checks.checkNotNullParameter(holder, "$holder");
                AlarmSettingsDialogFragment listener = (AlarmSettingsDialogFragment) itemAdapter.selected;
                if (listener != null) {
                    // The new enabled value is the opposite of the switch's checked state when
                    // tapped.
                    final boolean actionType = !((SwitchRowHolder) holder.element).switchControl.isChecked();
                    final ManagedFragment fragment = (AlarmSettingsDialogFragment) listener;
                    DeviceCommander deviceController = fragment.deviceManager;
                    Checks.checkNotNull(deviceController);
                    final String controlUrl = fragment.controlUrl;
                    final int zoneNumber = fragment.zoneNumber;
                    // Alarms are sent numbered from 1, so row 0 goes out as number 1.
                    final int number = position + 1;
                    DistributionManager clientManager = deviceController.clientManager;
                    // Calling getClass() on a null manager throws a NullPointerException before
                    // any request is built.
                    clientManager.getClass();
                    JSONObject request = new JSONObject();
                    try {
                        JSONObject detail = new JSONObject();
                        detail.put("number", number);
                        detail.put("enable", actionType);
                        request.put("detail", detail);
                        deviceController.sendRequest(controlUrl, 40966, zoneNumber, request.toString());
                    } catch (JSONException e) {
                    }
                    if (clientManager.getRoomByKey(zoneNumber, controlUrl) != null) {
                        RoomInfo room = clientManager.getRoomByKey(zoneNumber, controlUrl);
                        Checks.checkNotNull(room);
                        // The cached alarm entry is changed and the update listener told, with
                        // 40961 as the result code, only for a room whose device has a demo
                        // address.
                        if (room.device.isDemoIpAddress()) {
                            RoomInfo room2 = clientManager.getRoomByKey(zoneNumber, controlUrl);
                            Checks.checkNotNull(room2);
                            ListenerState presets = room2.presets;
                            if (presets != null) {
                                ((AlarmEntry) presets.queue.get(position)).enable = actionType;
                                NetworkCallback presetCallback = clientManager.listener;
                                if (presetCallback != null) {
                                    presetCallback.onUpdateResult(zoneNumber, 40961, controlUrl);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 1:
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                Flags flags = (Flags) obj;
                int defaultMode = PlaylistAdapter.DEFAULT_MODE;
                Checks.checkNotNullParameter(playlistAdapter, "this$0");
                Checks.checkNotNullParameter(flags, "$status");
                PlaylistListener handler = playlistAdapter.listener;
                if (handler != null) {
                    Checks.checkNotNullExpressionValue(view, "v");
                    PlaylistFragment playlistFragment = (PlaylistFragment) handler;
                    // A row whose flags carry a name gets the song menu; a row without one gets
                    // the playlist menu.
                    if (flags.name != null) {
                        playlistFragment.showSongMenu(position);
                        return;
                    } else {
                        playlistFragment.showPlaylistMenu(position);
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                PresetAdapter markAdapter = (PresetAdapter) adapter;
                TextView textView = (TextView) obj;
                int presetNone = PresetAdapter.NONE;
                Checks.checkNotNullParameter(markAdapter, "this$0");
                Checks.checkNotNullParameter(textView, "$textTitle");
                PresetListListener menu = (PresetListListener) markAdapter.getListener();
                if (menu != null) {
                    Checks.checkNotNullExpressionValue(view, "v");
                    // The title is read from the row's text view at click time.
                    text = textView.getText()
                            .toString();
                    PresetListFragment2 menuFragment = (PresetListFragment2) menu;
                    Checks.checkNotNullParameter(text, "title");
                    ArrayList containers = menuFragment.getPresets();
                    Checks.checkNotNull(containers);
                    // The dialog gets the 1-based preset number, the shown title and the cached
                    // entry at the 0-based index, so row 0 opens preset 1 with containers.get(0).
                    menuFragment.showOptionsDialog(position + 1, text, (CachedEntry) containers.get(position));
                    return;
                }
                return;
            default:
                YxcBrowseAdapter browseAdapter = (YxcBrowseAdapter) adapter;
                ProgramSpec info = (ProgramSpec) obj;
                int defaultViewType = YxcBrowseAdapter.DEFAULT_VIEW_TYPE;
                Checks.checkNotNullParameter(browseAdapter, "this$0");
                // Unlike kinds 1 and 2, this branch also logs "tap_option", and it requires the
                // fragment's tracker to be set once the options are shown.
                BrowseListener handler2 = browseAdapter.browseListener;
                if (handler2 != null) {
                    Checks.checkNotNullExpressionValue(view, "v");
                    Checks.checkNotNullExpressionValue(info, "info");
                    BrowseFragment browseFragment = (BrowseFragment) handler2;
                    browseFragment.showItemOptions(info, position);
                    AnalyticsHelper analyticsHelper = browseFragment.tracker;
                    Checks.checkNotNull(analyticsHelper);
                    analyticsHelper.logGestureBrowse("tap_option");
                    return;
                }
                return;
        }
    }

    /**
     * Same as the first constructor, but takes the extra object before the position.
     */
    public RowClickListener(ArrayAdapter created, Object name, int _id, int kind) {
        this.kind = kind;
        this.created = created;
        this.name = name;
        this._id = _id;
    }
}
