/*
 * Handles taps on list rows for several adapter types. The kind number picks which adapter the
 * stored object is cast to and which fragment receives the tap. Kind 0 opens alarm settings for
 * the tapped alarm, kinds 1 and 2 ask a preset or recents fragment for the row's menu, kind 3
 * plays a recent preview entry, and any other kind selects a recent input source. The position
 * given at construction is the index read from each fragment's list. The stored object must match
 * the kind, or the cast fails.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import app.analytics2.AnalyticsHelper;
import app.discovery.DeviceInfo;
import app.model.AlarmEntry;
import app.items.SourceItem;
import app.listeners.ConfirmDialogClickListener;
import app.listeners.FavoritesRecentsFragment;
import app.listeners.PresetListFragment;
import app.model.Label;
import app.model.RoomInfo;
import app.nowplaying.DialogDismissListener;
import app.nowplaying.SourceFragment;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;
import app.ui.AlarmSettingsDialog;
import app.ui.AlarmSettingsDialogFragment;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0, 1, 2, 3, or any other value for the default branch.
     */
    public final int kind;
    /**
     * Despite its name, this holds the adapter for the chosen kind, and it is cast on every click.
     */
    public final Object string;
    /**
     * Zero-based index of the tapped row, used to read each fragment's list.
     */
    public final int position;

    public ItemClickListener(int position, int kind, Object string) {
        this.kind = kind;
        this.string = string;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Only the default branch sets this, and only when the current room has a device. While it
        // stays null the analytics call is skipped.
        String displayModelName = null;
        int position = this.position;
        Object obj = this.string;
        switch (kind) {
            case 0:
                ListItemAdapter listAdapter = (ListItemAdapter) obj;
                Checks.checkNotNullParameter(listAdapter, "this$0");
                // The adapter's selected field holds the alarm fragment. When it is null the tap
                // is ignored.
                AlarmSettingsDialogFragment listener = (AlarmSettingsDialogFragment) listAdapter.selected;
                if (listener != null) {
                    AlarmSettingsDialogFragment fragment = (AlarmSettingsDialogFragment) listener;
                    // The lookup by tag stops a second alarm settings dialog from opening while
                    // one with that tag is already shown, for example on a double tap.
                    if (fragment.getParentFragmentManager()
                            .findFragmentByTag("AlarmSettingsFragment") == null) {
                        Object entry = fragment.items.get(position);
                        Checks.checkNotNullExpressionValue(entry, "list[position]");
                        AlarmEntry alarm = (AlarmEntry) entry;
                        Bundle bundle = new Bundle();
                        RoomInfo roomInfo = fragment.currentZone;
                        Checks.checkNotNull(roomInfo);
                        // The dialog arguments are the current room's control URL, the fragment's
                        // zone number and the zero-based row as the alarm number. The current room
                        // must be set, or the null check throws.
                        bundle.putString("key_control_url", roomInfo.device.getControlUrl());
                        bundle.putInt("key_zone_num", fragment.zoneNumber);
                        bundle.putInt("multi_alarm_num", position);
                        AlarmSettingsDialog alarmSettingsDialog = new AlarmSettingsDialog();
                        alarmSettingsDialog.setArguments(bundle);
                        alarmSettingsDialog.show(fragment.getParentFragmentManager(), "AlarmSettingsFragment");
                    }
                    return;
                }
                return;
            case 1:
                PresetAdapter markAdapter = (PresetAdapter) obj;
                int presetNone = PresetAdapter.NONE;
                Checks.checkNotNullParameter(markAdapter, "this$0");
                Object pendingVendor = markAdapter.getListener();
                // With no listener set the tap does nothing; otherwise the listener must be a
                // PresetListFragment.
                if (pendingVendor != null) {
                    Checks.checkNotNullExpressionValue(view, "v");
                    ((PresetListFragment) pendingVendor).showItemMenu(position);
                    return;
                }
                return;
            case 2:
                NetRecentAdapter netRecentAdapter = (NetRecentAdapter) obj;
                int recentNone = NetRecentAdapter.NONE;
                Checks.checkNotNullParameter(netRecentAdapter, "this$0");
                ListItemCallback dfsOptionFragment = netRecentAdapter.getListener();
                // As in kind 1, a missing listener ignores the tap and a present one must be a
                // FavoritesRecentsFragment.
                if (dfsOptionFragment != null) {
                    Checks.checkNotNullExpressionValue(view, "v");
                    ((FavoritesRecentsFragment) dfsOptionFragment).showTrackMenu(position);
                    return;
                }
                return;
            case 3:
                RecentPreviewAdapter previewAdapter = (RecentPreviewAdapter) obj;
                Checks.checkNotNullParameter(previewAdapter, "this$0");
                ItemListener recentPreviewListener = previewAdapter.pendingHolder;
                // Unlike kinds 0 to 2, a listener that was never set makes the tap throw rather
                // than being ignored.
                if (recentPreviewListener == null) {
                    Checks.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                Checks.checkNotNullExpressionValue(view, "it");
                SourceFragment sourceFragment = (SourceFragment) recentPreviewListener;
                ArrayList recentPreviewItems = sourceFragment.recentPreviewItems;
                Label label = (Label) recentPreviewItems.get(position);
                // Entries whose text is "unknown" do nothing and are not logged.
                if (!Checks.areEqual("unknown", label.text)) {
                    RoomInfo currentRoom = sourceFragment.getDeviceController().getCurrentClient();
                    Checks.checkNotNull(currentRoom);
                    // When the current room already has queued items, the user must confirm first.
                    // The dialog title comes from the entry's extra field, and the yes button's
                    // listener receives the fragment, the position and kind 4.
                    if (currentRoom.hasPlayQueueItems()) {
                        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(sourceFragment.getActivity());
                        String title = ((Label) recentPreviewItems.get(position)).extra;
                        Checks.checkNotNullExpressionValue(title, "mListRecentPreview[index].text");
                        alertDialogFragment.setTitle(title);
                        String message = sourceFragment.getString(R.string.text_confirm_clear_play_queue);
                        Checks.checkNotNullExpressionValue(message, "getString(R.string.text_confirm_clear_play_queue)");
                        alertDialogFragment.setMessage(message);
                        alertDialogFragment.setPositiveButton(R.string.text_yes, new ConfirmDialogClickListener(sourceFragment, position, 4));
                        alertDialogFragment.setNegativeButton(R.string.text_no, new DialogDismissListener(1));
                        alertDialogFragment.show(sourceFragment.getParentFragmentManager(), "");
                    } else {
                        // Without queued items the device selection is updated and the request is
                        // sent directly, carrying the position plus one, so row 0 goes out as 1.
                        sourceFragment.getDmcServiceConnection().updateDeviceSelection(sourceFragment.getDeviceController().getCurrentClient(), false);
                        DeviceCommander deviceManager = sourceFragment.getDeviceController();
                        RoomInfo roomInfo = sourceFragment.getDeviceController().getCurrentClient();
                        Checks.checkNotNull(roomInfo);
                        String controlUrl = roomInfo.device.getControlUrl();
                        RoomInfo roomInfo2 = sourceFragment.getDeviceController().getCurrentClient();
                        Checks.checkNotNull(roomInfo2);
                        deviceManager.sendRequest(controlUrl, 20505, roomInfo2.zoneIndex, position + 1);
                    }
                    // Logging runs after either branch, right after the dialog is shown and before
                    // the user answers it, so a declined confirmation is still logged.
                    RoomInfo roomInfo3 = sourceFragment.getDeviceController().getCurrentClient();
                    Checks.checkNotNull(roomInfo3);
                    String modelName = roomInfo3.device.getDisplayModelName();
                    AnalyticsHelper analyticsHelper = sourceFragment.tracker;
                    Checks.checkNotNull(analyticsHelper);
                    analyticsHelper.logMainTabContents("recents", label.text, modelName);
                }
                return;
            default:
                // The default branch covers any kind other than 0 to 3, and the stored object must
                // be a RecentInputAdapter.
                RecentInputAdapter inputAdapter = (RecentInputAdapter) obj;
                Checks.checkNotNullParameter(inputAdapter, "this$0");
                ClickListener clickListener = inputAdapter.listener;
                // As in kind 3, a listener that was never set makes the tap throw.
                if (clickListener == null) {
                    Checks.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                Checks.checkNotNullExpressionValue(view, "it");
                SourceFragment inputFragment = (SourceFragment) clickListener;
                String textKey = ((SourceItem) inputFragment.recentInputItems.get(position)).getSourceId();
                // A recent input with no source id does nothing.
                if (textKey != null) {
                    inputFragment.selectSource(textKey);
                    RoomInfo room = inputFragment.getDeviceController().getCurrentClient();
                    // Unlike kind 3, a missing room, device or tracker here only skips the log.
                    // The source has already been selected before any of them are checked.
                    if (room != null) {
                        DeviceInfo deviceInfo = room.device;
                        if (deviceInfo != null) {
                            displayModelName = deviceInfo.getDisplayModelName();
                        }
                    }
                    if (displayModelName != null) {
                        AnalyticsHelper analyticsHelper2 = inputFragment.tracker;
                        if (analyticsHelper2 != null) {
                            analyticsHelper2.logMainTabContents("recent_sources", textKey, displayModelName);
                        }
                    }
                }
                return;
        }
    }
}
