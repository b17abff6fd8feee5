/*
 * Applies one setting choice from a dialog. It sends the setting name, value and "on" with request
 * code 8194 through the fragment's device controller, toggles the list item at the stored
 * position, then dismisses.
 */
package app.ui;

import android.content.DialogInterface;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class SettingOptionClickListener implements DialogInterface.OnClickListener {
    public final AccountCopyDialog owner;
    public final String settingName;
    public final int settingValue;
    public final int position;

    public SettingOptionClickListener(AccountCopyDialog owner, String settingName, int settingValue, int position) {
        this.owner = owner;
        this.settingName = settingName;
        this.settingValue = settingValue;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultState = AccountCopyDialog.DEFAULT_STATE;
        AccountCopyDialog fragment = owner;
        Checks.checkNotNullParameter(fragment, "this$0");

        DeviceCommander dc = fragment.getDeviceController();
        // The fragment must have a device controller here; the which argument is ignored, and
        // every input comes from construction.
        Checks.checkNotNull(dc);

        dc.sendRequest(settingName, 8194, settingValue, "on");
        fragment.toggleItem(position);
        dialog.dismiss();
    }
}
