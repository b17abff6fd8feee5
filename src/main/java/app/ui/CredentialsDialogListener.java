/*
 * Handles the positive button of a streaming-service credentials dialog by reading its two text
 * fields and sending them to the device for the owner's zone and control URL. Action 0 packs them
 * into a JSON trial request sent with a put request. Any other action passes them to the device
 * commander as a login and sets the owner's pendingAccountCheck flag. When a request is sent, a
 * progress dialog is shown first. Every path ends by dismissing the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;

public final class CredentialsDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the trial request; any other value selects login.
     */
    public final int action;
    /**
     * Its text is sent as the password on login but as the "zip" value in the trial request.
     */
    public final EditText edit_password;
    /**
     * Its text is sent as the user name on login but as the "email" value in the trial request.
     */
    public final EditText edit_username;
    public final AccountManageFragment owner;

    public CredentialsDialogListener(AccountManageFragment accountManageFragment, EditText editText, EditText editText2, int action) {
        this.action = action;
        this.owner = accountManageFragment;
        this.edit_username = editText;
        this.edit_password = editText2;
    }

    // Action 0 sends a trial request with the entered e-mail and zip; any other action logs in.
    // Both need a service, an idle room and two non-empty fields.
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RoomInfo roomInfo;
        int action = this.action;
        EditText editText = this.edit_password;
        EditText editText2 = this.edit_username;
        AccountManageFragment accountManageFragment = this.owner;
        switch (action) {
            case 0:
                int zero = AccountManageFragment.ZERO;
                Checks.checkNotNullParameter(accountManageFragment, "this$0");
                Checks.checkNotNullParameter(editText2, "$edit_username");
                Checks.checkNotNullParameter(editText, "$edit_password");
                // A null service id skips straight to the dismiss below, with no progress dialog
                // and no request.
                if (accountManageFragment.serviceId != null) {
                    roomInfo = accountManageFragment.currentZone;
                    Checks.checkNotNull(roomInfo);
                    // A busy room only closes the dialog; the typed text is dropped and nothing is
                    // queued for later.
                    if (roomInfo.isBusy()) {
                        dialogInterface.dismiss();
                        return;
                    } else if (editText2.length() <= 0 || editText.length() <= 0) {
                        dialogInterface.dismiss();
                        return;
                    } else {
                        // Shown before the request is built; this listener does not close it.
                        accountManageFragment.showProgressDialog();
                        DeviceCommander deviceController = accountManageFragment.deviceManager;
                        Checks.checkNotNull(deviceController);
                        String url = accountManageFragment.controlUrl;
                        int zone = accountManageFragment.zoneNumber;
                        String service = accountManageFragment.serviceId;
                        String email = editText2.getText().toString();
                        String zip = editText.getText().toString();
                        DistributionManager distributionManager = deviceController.clientManager;
                        distributionManager.getClass();
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("input", service);
                            jSONObject.put("type", "trial");
                            jSONObject.put("email", email);
                            jSONObject.put("zip", zip);
                            jSONObject.put("timeout", "60000");
                            // Request code 28675 with the control URL and zone; if a put throws
                            // JSONException the trace is printed, nothing is sent, and the dialog
                            // still closes below.
                            distributionManager.putRequest(url, 28675, zone, jSONObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after a sent request and after the null-service case alike.
                dialogInterface.dismiss();
                return;
            default:
                int zeroValue = AccountManageFragment.ZERO;
                Checks.checkNotNullParameter(accountManageFragment, "this$0");
                Checks.checkNotNullParameter(editText2, "$edit_username");
                Checks.checkNotNullParameter(editText, "$edit_password");
                if (accountManageFragment.serviceId != null) {
                    roomInfo = accountManageFragment.currentZone;
                    Checks.checkNotNull(roomInfo);
                    if (roomInfo.isBusy()) {
                        dialogInterface.dismiss();
                        return;
                    } else if (editText2.length() <= 0 || editText.length() <= 0) {
                        dialogInterface.dismiss();
                        return;
                    } else {
                        accountManageFragment.showProgressDialog();
                        // Set to true only on this path, before the login request is sent.
                        accountManageFragment.pendingAccountCheck = true;
                        DeviceCommander deviceController2 = accountManageFragment.deviceManager;
                        Checks.checkNotNull(deviceController2);
                        String url = accountManageFragment.controlUrl;
                        String service = accountManageFragment.serviceId;
                        String username = editText2.getText().toString();
                        String password = editText.getText().toString();
                        // Unlike action 0, no JSON is built here; the commander receives the raw
                        // URL, zone, service, user name and password.
                        deviceController2.setStreamingLogin(url, accountManageFragment.zoneNumber, service, username, password);
                    }
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
