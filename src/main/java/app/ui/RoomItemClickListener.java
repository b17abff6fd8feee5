/*
 * Handles clicks in two pick lists of the owning settings dialog, chosen by variant. Variant 0
 * sets the paired device id from a list of rooms; any other value sets the device role from a list
 * of output names. Each branch writes a field on the dialog and then calls its updateViews, so the
 * shown state follows the choice.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import app.model.NetworkInfo2;
import app.model.RoomInfo;
import app.rooms.Checks;

public final class RoomItemClickListener implements AdapterView.OnItemClickListener {

    public final int variant;

    /**
     * Rooms for variant 0 and display names for other variants, indexed by the clicked position.
     */
    public final ArrayList items;

    public final DisklavierSettingsDialog dialog;

    public RoomItemClickListener(ArrayList items, DisklavierSettingsDialog dialog, int variant) {
        this.variant = variant;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int variant = this.variant;
        DisklavierSettingsDialog dialog = this.dialog;
        ArrayList items = this.items;
        switch (variant) {
            case 0:
                {
                    Checks.notNullParameter(items, "$rooms");
                    Checks.notNullParameter(dialog, "this$0");

                    String deviceId;
                    // Position 0 clears the pairing to an empty id, so the first row means no
                    // room; negative positions are handled the same way.
                    if (position > 0) {
                        RoomInfo selectedRoom = (RoomInfo) items.get(position);
                        // A null room entry leaves pairedDeviceId unchanged, though updateViews
                        // still runs.
                        if (selectedRoom != null) {
                            // The pairing is keyed on the room's wired LAN MAC address (the
                            // network status the room keeps as roomConfig).
                            NetworkInfo2 config = selectedRoom.roomConfig;
                            Checks.notNull(config);
                            deviceId = config.wiredLanMac;
                            dialog.pairedDeviceId = deviceId;
                        }
                    } else {
                        deviceId = "";
                        dialog.pairedDeviceId = deviceId;
                    }
                    dialog.updateViews();
                    return;
                }
            default:
                {
                    Checks.notNullParameter(items, "$names");
                    Checks.notNullParameter(dialog, "this$0");

                    // Rows are compared with the localized label strings, so the list must hold
                    // exactly those strings; a row that matches neither label leaves deviceRole
                    // unchanged.
                    boolean outputSelected = Checks.areEqual(items.get(position), dialog.getString(R.string.text_dk_output));
                    String outputPrimary = "output_primary";
                    String omniPrimary = "omni_primary";

                    // A role that is already primary stays primary
                    if (outputSelected) {
                        // Example: with role "omni_primary", picking the output row gives
                        // "output_primary"; with role "output_secondary", picking the omni row
                        // gives "omni_secondary".
                        dialog.deviceRole = !Checks.areEqual("omni_primary", dialog.deviceRole)
                                && !Checks.areEqual("output_primary", dialog.deviceRole) ? "output_secondary"
                                : outputPrimary;
                    } else if (Checks.areEqual(items.get(position), dialog.getString(R.string.text_dk_omni_out))) {
                        dialog.deviceRole = !Checks.areEqual("omni_primary", dialog.deviceRole)
                                && !Checks.areEqual("output_primary", dialog.deviceRole) ? "omni_secondary"
                                : omniPrimary;
                    }
                    dialog.updateViews();
                    return;
                }
        }
    }
}
