/*
 * Runs the two steps of a reboot flow for the speakers in a surround setup. A listener built with
 * caseIndex_idfk 0 opens a confirmation dialog whose OK button is a second listener of this class
 * with index 1; its Cancel button only dismisses. The index-1 click shows a progress dialog that
 * cannot be cancelled and logs one analytics event for a matching list entry. It then sends
 * command 32777 to the control URL of each role device the fragment has set. After 2000 ms it
 * posts a main-thread task that receives the owner, the progress dialog and the activity.
 */
package app.surround;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics2.AnalyticsHelper;
import app.model.RoomInfo;
import app.nowplaying.DialogDismissListener;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.ItemRecord;
import app.reporting.LocationPrefs;
import app.search.AlertDialogFragment;
import app.util.StringUtils;
import app.ui2.CustomProgressDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

public final class RebootDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SurroundBuildFragment owner;
        FragmentActivity mainActivity;
        switch (caseIndex_idfk) {
            case 0:
                int i = SurroundBuildFragment.DEFAULT_FLAG;
                owner = this.owner;
                mainActivity = this.mainActivity;
                Checks.checkParameter(owner, "this$0");
                Checks.checkNotNull(mainActivity);
                // The activity is checked first because the confirmation needs it both to build
                // the dialog and to supply its fragment manager.
                AlertDialogFragment alertDialogBuilder = new AlertDialogFragment(mainActivity);
                alertDialogBuilder.setTitle(R.string.mcss_title_confirmation_reboot);
                alertDialogBuilder.setMessage(R.string.mcss_desc_confirmation_reboot);
                // The argument order (activity, fragment) picks the constructor that sets index 1,
                // so OK runs the reboot branch below. Swapping the arguments would pick the
                // index-0 constructor and reopen this confirmation instead.
                alertDialogBuilder.setPositiveButton(R.string.text_ok, new RebootDialogClickListener(mainActivity, owner));
                alertDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogDismissListener(5));
                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                Checks.checkExpression(supportFragmentManager, "mainActivity.supportFragmentManager");
                alertDialogBuilder.show(supportFragmentManager, "");
                // The dialog that fired this click closes after the confirmation is shown, which
                // leaves only the confirmation on screen.
                dialog.dismiss();
                return;
            default:
                mainActivity = this.mainActivity;
                owner = this.owner;
                int i2 = SurroundBuildFragment.DEFAULT_FLAG;
                Checks.checkParameter(mainActivity, "$mainActivity");
                Checks.checkParameter(owner, "this$0");

                CustomProgressDialog progressDialog = new CustomProgressDialog(mainActivity);
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog. The delayed task posted at the end receives this dialog.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Report the first "-6" entry as the reboot reason.
                AnalyticsHelper selectedDevice = owner.apiClient;
                Checks.checkNotNull(selectedDevice);
                ArrayList list = (ArrayList) selectedDevice.second;
                // The search stops at the first match or at the last index, so at most one event
                // is logged. An empty list logs nothing. For example, with three entries where
                // only the second and third match, the loop logs the second and breaks. With no
                // match it stops when index reaches size - 1.
                int size = list.size();
                if (size > 0) {
                    int index = 0;
                    while (true) {
                        if (StringUtils.contains(((ItemRecord) list.get(index)).timestamp.toString(), "-6")) {
                            LocationPrefs.checkMessage("Analytics : " + ((ItemRecord) list.get(index)).timestamp);
                            String error = ((ItemRecord) list.get(index)).timestamp.toString();
                            AnalyticsHelper analyticsHelper = owner.analyticsTracker;
                            Checks.checkNotNull(analyticsHelper);
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "reboot");
                            bundle.putString("error", error);
                            ((FirebaseAnalytics) analyticsHelper.second).logEvent("mcss_reboot", bundle);
                            break;
                        }
                        if (index == size - 1) {
                            break;
                        }
                        index++;
                    }
                }

                RoomInfo currentZone;
                DeviceCommander deviceController;
                // Each role device (current zone, stereo pair, surround left, surround right,
                // surround LR, subwoofer) gets the same command with argument 0 at its own control
                // URL. Roles that are unset are skipped, and nothing is sent for any role when
                // deviceManager is null.
                if (owner.currentZone != null) {
                    currentZone = owner.currentZone;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }
                if (owner.stereoPairDevice != null) {
                    currentZone = owner.stereoPairDevice;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }

                if (owner.surLeftDevice != null) {
                    currentZone = owner.surLeftDevice;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }

                if (owner.surRightDevice != null) {
                    currentZone = owner.surRightDevice;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }
                if (owner.surLrDevice != null) {
                    currentZone = owner.surLrDevice;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }
                if (owner.subwooferDevice != null) {
                    currentZone = owner.subwooferDevice;
                    deviceController = owner.deviceManager;
                    if (deviceController != null) {
                        deviceController.sendCommand(32777, 0, currentZone.deviceInfo.getControlUrl());
                    }
                }
                long sleep_msecs;
                sleep_msecs = 2000;
                // The delayed task runs on the main looper, so it may touch the progress dialog
                // and the activity. It is scheduled even when no command was sent.
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.emoji2.text.m_2(owner, progressDialog, mainActivity, 2), sleep_msecs);
        }
    }

    /**
     * Index 1 selects the reboot branch (default) in onClick.
     */
    public RebootDialogClickListener(FragmentActivity fragmentActivity, SurroundBuildFragment surroundBuildFragment) {
        caseIndex_idfk = 1;
        mainActivity = fragmentActivity;
        owner = surroundBuildFragment;
    }

    /**
     * Index 0 selects the confirmation branch in onClick.
     */
    public RebootDialogClickListener(SurroundBuildFragment surroundBuildFragment, FragmentActivity fragmentActivity) {
        caseIndex_idfk = 0;
        owner = surroundBuildFragment;
        mainActivity = fragmentActivity;
    }

    public final int caseIndex_idfk;
    public final FragmentActivity mainActivity;
    public final SurroundBuildFragment owner;
}
