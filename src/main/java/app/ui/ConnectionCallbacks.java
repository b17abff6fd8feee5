/*
 * Reacts to connection and setup events for RoomInformationFragment, and shares the fragment's
 * dialog field as the single progress dialog of the flow. showWaitingDialog replaces that dialog
 * with a non-cancelable progress dialog. onWizardFailed and updateApList dismiss it before showing
 * either an error alert or the connect dialog. onWaitingStep0 sends command 4099 for the
 * fragment's controlUrl through its device manager, and callbacks with empty bodies leave the
 * fragment untouched.
 */
package app.ui;

import android.app.Dialog;

import com.dalratix.av.musiccastcontroller.R;

import app.discovery.DeviceInfo;
import app.model.AccessPointList;
import app.model.StationInfo;
import app.rooms.Checks;
import app.rooms.ConnectionListener;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;
import app.ui2.CustomProgressDialog;

/**
 * Connection events for RoomInformationFragment. Only error, result, retry and progress are
 * handled; the other events are ignored. The retry is the first waiting step: the device took the
 * new Wi-Fi settings, so its network status is polled again.
 */
public final class ConnectionCallbacks implements ConnectionListener {
    /**
     * The fragment whose dialog, deviceManager and controlUrl fields these callbacks read and
     * write.
     */
    public final RoomInformationFragment owner;

    public ConnectionCallbacks(RoomInformationFragment roomInformationFragment) {
        this.owner = roomInformationFragment;
    }

    @Override // app.rooms.ConnectionListener
    public final void onConnectProgress(int i) {
    }

    @Override // app.rooms.ConnectionListener
    public final void onWizardStep(int i) {
    }

    @Override // app.rooms.ConnectionListener
    public final void onWizardFailed(int i) {
        RoomInformationFragment roomInformationFragment = this.owner;
        // Any open progress dialog is closed first, whatever the code.
        if (roomInformationFragment.dialog != null) {
            Dialog dialog = roomInformationFragment.dialog;
            Checks.checkNotNull(dialog);
            dialog.dismiss();
        }
        // Only these three codes show an alert, and only while getActivity() is non-null. Any other code
        // just closes the progress dialog.
        if ((i == -20218 || i == -20217 || i == -20102) && roomInformationFragment.getActivity() != null) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(roomInformationFragment.getActivity());
            // The message follows the code: -20217 shows the wrong-password text, while -20218 and
            // -20102 show the connection-failed text.
            alertDialogFragment.setMessage(i != -20306 ? i != -20217 ? roomInformationFragment.getString(R.string.text_setup_connection_failed) : roomInformationFragment.getString(R.string.text_setup_desc_wrong_password) : roomInformationFragment.getString(R.string.text_setup_desc_password_or_connection_error));
            alertDialogFragment.setPositiveButton(R.string.text_ok, new DismissListener(10));
            // show() can throw, for example after the fragment manager has saved its state. The
            // fallback then adds the fragment with commitAllowingStateLoss. If that also fails,
            // the exception is swallowed and no alert appears.
            try {
                alertDialogFragment.show(roomInformationFragment.getParentFragmentManager(), "");
            } catch (Exception e) {
                try {
                    androidx.fragment.app.FragmentManager fragmentManager = roomInformationFragment.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(alertDialogFragment, null);
                    transaction.commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override // app.rooms.ConnectionListener
    public final void onDeviceDescription(DeviceInfo deviceInfo) {
    }

    @Override // app.rooms.ConnectionListener
    public final void checkSavedWifi() {
    }

    @Override // app.rooms.ConnectionListener
    public final void onDeviceSelected(String str) {
    }

    @Override // app.rooms.ConnectionListener
    public final void onConnectingChanged(boolean z) {
    }

    @Override // app.rooms.ConnectionListener
    public final void updateApList(AccessPointList accessPointList) {
        RoomInformationFragment roomInformationFragment = this.owner;
        if (roomInformationFragment.dialog != null) {
            Dialog dialog = roomInformationFragment.dialog;
            Checks.checkNotNull(dialog);
            dialog.dismiss();
        }
        // A null list only closes the dialog, while a non-null list is passed on to
        // showConnectDialog.
        if (accessPointList != null) {
            roomInformationFragment.showConnectDialog(accessPointList);
        }
    }

    @Override // app.rooms.ConnectionListener
    public final void onWaitingStep0() {
        RoomInformationFragment roomInformationFragment = this.owner;
        DeviceCommander deviceController = roomInformationFragment.deviceManager;
        Checks.checkNotNull(deviceController);
        // The 0 argument and controlUrl are passed unchanged, and deviceManager must already be
        // set.
        deviceController.sendCommand(4099, 0, roomInformationFragment.controlUrl);
    }

    @Override // app.rooms.ConnectionListener
    public final void onWaitingStep1() {
    }

    @Override // app.rooms.ConnectionListener
    public final void onWaitingStep2() {
    }

    @Override // app.rooms.ConnectionListener
    public final void onStationInfo(StationInfo stationInfo) {
    }

    @Override // app.rooms.ConnectionListener
    public final void showWaitingDialog() {
        RoomInformationFragment roomInformationFragment = this.owner;
        // Dismissing the old dialog first keeps only one progress dialog open. The new one is
        // stored in the shared dialog field so the failure and access point callbacks can close
        // it.
        if (roomInformationFragment.dialog != null) {
            Dialog dialog = roomInformationFragment.dialog;
            Checks.checkNotNull(dialog);
            dialog.dismiss();
        }
        roomInformationFragment.dialog = new CustomProgressDialog(roomInformationFragment.getContext());
        Dialog cancelableDialog = roomInformationFragment.dialog;
        Checks.checkNotNull(cancelableDialog);
        // The dialog is not cancelable, so the user cannot back out of the wait; it closes only
        // through a dismiss call.
        cancelableDialog.setCancelable(false);
        Dialog progressDialog = roomInformationFragment.dialog;
        Checks.checkNotNull(progressDialog);
        ((CustomProgressDialog) progressDialog).show();
    }
}
