/*
 * Runs as a repeating task on the setup fragment's handlers, either counting up the connecting
 * dialog's progress bar or reminding the user to retry. Mode 0 reposts itself on mainHandler every
 * second and adds one to the bar. When the bar reaches 60 it fails the wizard with -20102, and it
 * stops once the dialog is null or hidden. Any other mode reposts itself on retryHandler every 90
 * seconds and shows a retry snackbar while the press-connect spinner is hidden and no connecting
 * dialog is showing.
 */
package app.setup;

import android.widget.ProgressBar;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;

import app.ui2.CustomProgressDialog;


import app.ui.util.UiHelper;

public final class DialogProgressTask implements Runnable {
    public final int mode;
    public final DeviceSetupFragment fragment;

    public DialogProgressTask(DeviceSetupFragment deviceSetupFragment, int mode) {
        this.mode = mode;
        this.fragment = deviceSetupFragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        DeviceSetupFragment deviceSetupFragment = this.fragment;
        switch (mode) {
            case 0: {
                // Advances the dialog's progress once a second; at 60 the setup is reported as failed
                CustomProgressDialog dialog = deviceSetupFragment.connectingDialog;
                // A null or dismissed dialog ends the loop because nothing is reposted, so the
                // task has to be posted again to start counting.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                CustomProgressDialog currentDialog = deviceSetupFragment.connectingDialog;
                Checks.checkNotNull(currentDialog);
                ProgressBar progressBar = currentDialog.horizontalProgress;
                if (progressBar == null || progressBar.getProgress() < 60) {
                    CustomProgressDialog targetDialog = deviceSetupFragment.connectingDialog;
                    Checks.checkNotNull(targetDialog);
                    CustomProgressDialog sourceDialog = deviceSetupFragment.connectingDialog;
                    Checks.checkNotNull(sourceDialog);
                    ProgressBar sourceBar = sourceDialog.horizontalProgress;
                    // With the bar at 59 this tick writes 60, so the next run, about a second
                    // later, takes the failure branch below.
                    int progress = (sourceBar != null ? sourceBar.getProgress() : 0) + 1;
                    ProgressBar targetBar = targetDialog.horizontalProgress;
                    if (targetBar != null) {
                        targetBar.setProgress(progress);
                    }
                    deviceSetupFragment.mainHandler.postDelayed(this, 1000L);
                    return;
                }
                deviceSetupFragment.onWizardFailed(-20102);
                return;
            }
            default: {
                // A detached fragment ends the reminder loop, because returning here skips the
                // repost.
                if (deviceSetupFragment.getActivity() == null) {
                    return;
                }
                PressConnectBinding mainBinding = deviceSetupFragment.bindingPressConnect;
                if (mainBinding != null) {
                    // 0 is View.VISIBLE, so the reminder is skipped while the spinner shows that
                    // work is still in progress.
                    if (((ProgressBar) mainBinding.getProgressBar()).getVisibility() != 0) {
                        CustomProgressDialog dialog = deviceSetupFragment.connectingDialog;
                        if (dialog == null || !dialog.isShowing()) {
                            UiHelper.showViewSnackbarRes(deviceSetupFragment.fragmentView, R.string.text_setup_request_retry_connect, 1);
                        }
                    }
                    // The repost happens whether or not the snackbar appeared, so the check
                    // repeats every 90 seconds until the fragment detaches.
                    deviceSetupFragment.retryHandler.postDelayed(this, 90000L);
                    return;
                }
                Checks.throwUninitializedPropertyAccessException("bindingPressConnect");
                throw null;
            }
        }
    }
}
