/*
 * Handles popup-menu clicks for six different fragments, where the type given to the constructor
 * picks both the cast applied to the fragment and the action taken. Every branch acts only when
 * the clicked item's id is 0 and returns true for any item, so the click counts as handled either
 * way. Most branches build an AlertDialogFragment with titles, messages and button listeners and
 * show it on the fragment's parent fragment manager. One branch opens a web page with a VIEW
 * intent instead. The type and the fragment class must match, because a wrong pairing fails the
 * cast with ClassCastException.
 */
package alrefen;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import app.listeners.DismissClickListener2;

import app.model.ChannelInfo;
import app.model.DeviceInfo;
import app.model.RoomInfo;

import app.nowplaying.DialogDismissListener;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

import app.search.AlertDialogFragment;
import app.search.SearchTextDialogFragment;

import app.settings.DialogClickListener;
import app.settings.Helpers;
import app.settings.MultiItemClickListener;

import app.surround.SurroundMastersFragment;

import app.ui.AlexaRegistrationDialogFragment;
import app.ui.AlexaSetupFragment;
import app.ui.BluetoothSettingFragment;
import app.ui.DismissClickListener;
import app.ui.GoogleSetupClickListener;

import com.dalratix.av.musiccastcontroller.R;

import app.res.ContextColors;

import java.util.ArrayList;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * 0 is the DSP help dialog, 1 is deleting search history, 2 is surround help, 3 is Alexa
     * unregistering, 4 opens the account web page, and any other value is the Bluetooth
     * transmit-type chooser.
     */
    public final int type;
    public final Fragment fragment;

    public MenuItemClickListener(int type, Fragment fragment) {
        super();
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final int type = this.type;
        final Fragment fragment = this.fragment;
        switch (type) {
            case 0: {
                AlreFenAdvancedFragment dspFragment = (AlreFenAdvancedFragment) fragment;
                int defaultButton = AlreFenAdvancedFragment.DEFAULT_BUTTON_ID;
                Checks.checkNotNullParameter(dspFragment, "this$0");
                if (item.getItemId() == 0) {
                    AlertDialogFragment previous = dspFragment.callback;
                    // A new help dialog is built only when none is stored or the stored one is no
                    // longer shown, so repeated taps do not stack copies.
                    if (previous == null || !previous.shown) {
                        AlertDialogFragment dialog = new AlertDialogFragment(dspFragment.getActivity());
                        dialog.setTitle(R.string.text_dspadjust_help_title);
                        LayoutInflater previousInflater = dspFragment.getLayoutInflater();
                        if (previousInflater == null) {
                            previousInflater = dspFragment.getLayoutInflater();
                        }
                        View view = previousInflater.inflate(R.layout.view_alrefen_help, null);
                        Checks.checkNotNullExpressionValue(view, "view");
                        dialog.setContentView(view);
                        String okText = dspFragment.getString(R.string.text_ok);
                        Checks.checkNotNullExpressionValue(okText, "getString(R.string.text_ok)");
                        dialog.setPositiveButton(okText, new DismissClickListener2(20));
                        // The dialog is stored before it is shown, so the next click's shown check
                        // sees it.
                        dspFragment.callback = dialog;
                        dialog.show(dspFragment.getParentFragmentManager(), "");
                    }
                }
                return true;
            }
            case 1: {
                SearchTextDialogFragment searchFragment = (SearchTextDialogFragment) fragment;
                int flags = SearchTextDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(searchFragment, "this$0");
                if (item.getItemId() == 0) {
                    AlertDialogFragment dialog = new AlertDialogFragment(searchFragment.getActivity());
                    dialog.setTitle(R.string.text_delete_search_history);
                    dialog.setMessage(R.string.text_confirm_delete_search_history);
                    // The OK listener receives the search fragment, which is what lets the
                    // confirmation act on that fragment's history; Cancel only dismisses.
                    dialog.setPositiveButton(R.string.text_ok, new DialogClickListener(6, searchFragment));
                    dialog.setNegativeButton(R.string.text_cancel, new DismissClickListener2(23));
                    dialog.show(searchFragment.getParentFragmentManager(), "");
                }
                return true;
            }
            case 2: {
                SurroundMastersFragment surroundFragment = (SurroundMastersFragment) fragment;
                int noId = SurroundMastersFragment.NO_ID;
                Checks.checkNotNullParameter(surroundFragment, "this$0");
                if (item.getItemId() == 0) {
                    AlertDialogFragment dialog = new AlertDialogFragment(surroundFragment.getActivity());
                    dialog.setTitle(R.string.text_help);
                    dialog.setMessage(R.string.text_surround_stereo_welcome_help);
                    // Only a Close button is set, so this dialog informs and asks for nothing.
                    dialog.setNegativeButton(R.string.text_close, new DialogDismissListener(11));
                    dialog.show(surroundFragment.getParentFragmentManager(), "");
                }
                return true;
            }
            case 3:
                AlexaRegistrationDialogFragment alexaFragment = (AlexaRegistrationDialogFragment) fragment;
                int statusNone = AlexaRegistrationDialogFragment.STATUS_NONE;
                Checks.checkNotNullParameter(alexaFragment, "this$0");
                if (item.getItemId() == 0) {
                    AlertDialogFragment dialog = new AlertDialogFragment(alexaFragment.getActivity());
                    dialog.setTitle(R.string.text_alexa_unregister);
                    dialog.setMessage(R.string.text_alexa_desc_unregister);
                    // The OK button carries the registration fragment with mode 2, and Cancel only
                    // dismisses.
                    dialog.setPositiveButton(R.string.text_ok, new GoogleSetupClickListener(alexaFragment, 2));
                    dialog.setNegativeButton(R.string.text_cancel, new DismissClickListener(10));
                    dialog.show(alexaFragment.getParentFragmentManager(), "");
                }
                return true;
            case 4:
                AlexaSetupFragment setupFragment = (AlexaSetupFragment) fragment;
                int defaultFlag = AlexaSetupFragment.DEFAULT_FLAG;
                Checks.checkNotNullParameter(setupFragment, "this$0");
                if (item.getItemId() == 0) {
                    // The intent is started from the setup fragment, so the page opens in whatever
                    // activity handles VIEW for that URI.
                    Intent intent = Helpers.createActionIntent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://www.idp.example/service/account"));
                    setupFragment.startActivity(intent);
                }
                return true;
            default: {
                BluetoothSettingFragment bluetoothFragment = (BluetoothSettingFragment) fragment;
                int bluetoothFlag = BluetoothSettingFragment.NO_POSITION;
                Checks.checkNotNullParameter(bluetoothFragment, "this$0");
                if (item.getItemId() == 0) {
                    DeviceCommander controller = bluetoothFragment.deviceManager;
                    Checks.checkNotNull(controller);
                    String deviceId = bluetoothFragment.controlUrl;
                    int deviceIndex = bluetoothFragment.zoneNumber;
                    // The device is looked up by zone number and control URL. If no match is
                    // found, the click does nothing and no dialog appears.
                    RoomInfo device = controller.getDeviceList().findDevice(deviceIndex, deviceId);
                    if (device != null) {
                        // The dialog is kept in the fragment's txTypeDialog field, and every later
                        // step reads it back from that field and null-checks it before styling it.
                        bluetoothFragment.txTypeDialog = new AlertDialogFragment(bluetoothFragment.getActivity());
                        bluetoothFragment.txTypeDialog.setTitle(R.string.text_bluetooth_tx_type);
                        AlertDialogFragment dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.setMessage(R.string.text_bluetooth_tx_type_desc);
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        // The message is styled in secondary gray at the xsmall text size, with
                        // equal padding taken from the general_8 dimension on all four sides.
                        dialog.setMessageColor(ContextColors.getColor(bluetoothFragment.requireActivity(), R.color.text_secondary_gray));
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.setMessageTextSize((int) bluetoothFragment.getResources().getDimension(R.dimen.text_xsmall));
                        int padding = (int) bluetoothFragment.getResources().getDimension(R.dimen.general_8);
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.setMessagePadding(padding, padding, padding, padding);
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.applyMenuBackground();
                        Checks.checkNotNull(bluetoothFragment.txTypeDialog);
                        DeviceInfo txInfo = device.features;
                        Checks.checkNotNull(txInfo);
                        // The device's maximum transmit connectivity type decides whether numbered
                        // entries or the three fixed labels are used.
                        int txTypeMax = txInfo.txConnectivityTypeMax;
                        ArrayList<String> items = new ArrayList<>();
                        if (txTypeMax > 0) {
                            // One numbered entry for each type from 0 up to and including the maximum
                            for (int index = 0; index <= txTypeMax; index++) {
                                String label = bluetoothFragment.getString(R.string.text_bluetooth_tx_type_num);
                                // Entries are numbered from 1. For example, a maximum of 2 yields
                                // the label followed by 1, 2 and 3, which gives three entries.
                                items.add(label + (index + 1));
                            }
                        } else {
                            // A maximum of 0 or below falls back to three named types, so the list
                            // is never empty.
                            items.add(bluetoothFragment.getString(R.string.text_bluetooth_tx_type1));
                            items.add(bluetoothFragment.getString(R.string.text_bluetooth_tx_type2));
                            items.add(bluetoothFragment.getString(R.string.text_bluetooth_tx_type3));
                        }
                        ChannelInfo txSetting = device.settingsMap;
                        Checks.checkNotNull(txSetting);
                        // The device's current level is passed as the preselected index into the
                        // items list.
                        int selectedType = txSetting.level;
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        // The choice listener receives the device, mode 8 and the fragment, so a
                        // pick can be applied to that device.
                        dialog.setSingleChoiceItems(items, selectedType, new MultiItemClickListener(device, 8, bluetoothFragment));
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.setNegativeButton(R.string.text_close, new DismissClickListener(20));
                        dialog = bluetoothFragment.txTypeDialog;
                        Checks.checkNotNull(dialog);
                        dialog.show(bluetoothFragment.getParentFragmentManager(), "");
                    }
                }
                return true;
            }
        }
    }
}
