/*
 * Handles the popup menu of one Bluetooth device row. Choosing item 0 opens a confirmation dialog
 * titled with the device name; its OK button passes the fragment and the device to
 * DialogClickListener2 with code 21. Other items do nothing.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.dalratix.av.musiccastcontroller.R;

import app.model.BluetoothDeviceList.Device;
import app.rooms.Checks;
import app.search.AlertDialogFragment;
import app.settings.DialogClickListener2;

public final class ForgetDeviceMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The fragment whose activity and fragment manager host the confirmation dialog.
     */
    public final BluetoothSettingFragment data;
    /**
     * The device the menu was opened for; its name becomes the dialog title.
     */
    public final Device dialog;

    public ForgetDeviceMenuListener(BluetoothSettingFragment bluetoothFragment, Device commandParam) {
        this.data = bluetoothFragment;
        this.dialog = commandParam;
    }

    // Menu item 0 asks to confirm forgetting the device.
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int noPosition = BluetoothSettingFragment.NO_POSITION;
        Fragment fragment = this.data;
        Checks.checkNotNullParameter(fragment, "this$0");
        Device commandParam = this.dialog;
        Checks.checkNotNullParameter(commandParam, "$param");
        if (menuItem.getItemId() != 0) {
            // Returning true still marks the click as handled.
            return true;
        }
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(fragment.getActivity());
        String str = commandParam.name;
        Checks.checkNotNullExpressionValue(str, "param.name");
        alertDialogFragment.setTitle(str);
        alertDialogFragment.setMessage(R.string.text_forget_device_confirmation);
        // Nothing changes until OK is pressed; Cancel uses DismissClickListener with the same code
        // 21.
        alertDialogFragment.setPositiveButton(R.string.text_ok, new DialogClickListener2(fragment, 21, commandParam));
        alertDialogFragment.setNegativeButton(R.string.text_cancel, new DismissClickListener(21));
        alertDialogFragment.show(fragment.getParentFragmentManager(), "");
        return true;
    }
}
