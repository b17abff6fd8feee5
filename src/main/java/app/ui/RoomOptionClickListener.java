package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.model.RoomInfo;
import app.search.AlertDialogFragment;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Choice handler of the room settings link dialogs. Kind 0 is the link delay control dialog
 * (request 8202), kind 1 the link audio quality dialog (request 8204). The tapped label is matched
 * back to the value the device uses; a label that matches none sends nothing. While the room is
 * linked, the change is confirmed first, because the device drops the link to apply it.
 */
public final class RoomOptionClickListener implements AdapterView.OnItemClickListener {

    public final List labels;
    public final RoomSettingsFragment fragment;
    public final RoomInfo room;
    public final int kind;

    public RoomOptionClickListener(List labels, RoomSettingsFragment fragment, RoomInfo room, int kind) {
        this.labels = labels;
        this.fragment = fragment;
        this.room = room;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object label = labels.get(position);
        String value = null;
        int request;
        AlertDialogFragment dialog;
        if (kind == 0) {
            request = 8202;
            dialog = fragment.delayControlDialog;
            if (label.equals(fragment.getString(R.string.text_link_delay_control_normal))) {
                value = "standard";
            } else if (label.equals(fragment.getString(R.string.text_link_delay_control_stable))) {
                value = "stability";
            } else if (label.equals(fragment.getString(R.string.text_link_delay_control_speedy))) {
                value = "speed";
            }
        } else {
            request = 8204;
            dialog = fragment.audioQualityDialog;
            if (label.equals(fragment.getString(R.string.text_link_option_aq_compressed))) {
                value = "compressed";
            } else if (label.equals(fragment.getString(R.string.text_link_option_aq_noncompressed))) {
                value = "uncompressed";
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (value == null) {
            return;
        }
        if (room.isDistributionServer() || room.isDistributionClient() || room.hasOtherZoneServer()) {
            fragment.showLinkDelayDialog(request, value);
        } else {
            fragment.deviceManager.sendRequest(fragment.controlUrl, request, fragment.zoneNumber, value);
        }
    }
}
