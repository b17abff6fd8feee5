/*
 * A Runnable posted for a SurroundBuildFragment that either scrolls the fragment's scroll view or
 * handles a build timeout, chosen by caseIndex_idfk. Indices 0, 1 and 2 run identical scroll code.
 * Any other index runs the timeout path. That path acts only while the fragment is attached and
 * its progress dialog is showing. It closes the dialog, shows a build-failed snackbar and logs a
 * time_out setup result that carries the current zone's model name.
 */
package app.surround;

import android.app.Dialog;
import android.widget.ScrollView;

import com.dalratix.av.musiccastcontroller.R;

import app.analytics2.AnalyticsHelper;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.ui.util.UiHelper;

public final class ScrollOrTimeoutTask implements Runnable {

    @Override
    public final void run() {
        SurroundBuildFragment fragment;

        switch (caseIndex_idfk) {
            case 0:
                int i = SurroundBuildFragment.DEFAULT_FLAG;
                fragment = this.owner;
                Checks.checkParameter(fragment, "this$0");
                ScrollView scrollView = fragment.scrollView;
                Checks.checkNotNull(scrollView);
                // Scroll to the bottom.
                scrollView.fullScroll(130);
                return;
            case 1:
                int i2 = SurroundBuildFragment.DEFAULT_FLAG;
                fragment = this.owner;
                Checks.checkParameter(fragment, "this$0");
                ScrollView scrollView2 = fragment.scrollView;
                Checks.checkNotNull(scrollView2);
                // Same scroll as case 0.
                scrollView2.fullScroll(130);
                return;
            case 2:
                int i3 = SurroundBuildFragment.DEFAULT_FLAG;
                fragment = this.owner;
                Checks.checkParameter(fragment, "this$0");
                ScrollView scrollView3 = fragment.scrollView;
                Checks.checkNotNull(scrollView3);
                // Same scroll as case 0.
                scrollView3.fullScroll(130);
                return;
            default:
                int i3_2 = SurroundBuildFragment.DEFAULT_FLAG;
                fragment = this.owner;
                Checks.checkParameter(fragment, "this$0");
                // Timeout: close the progress dialog and report the failure.
                if (fragment.getActivity() != null) {
                    if (fragment.progressDialog != null) {
                        if (fragment.progressDialog.isShowing()) {
                            Dialog dialog = fragment.progressDialog;
                            Checks.checkNotNull(dialog);
                            dialog.dismiss();
                            UiHelper.showViewSnackbarRes(fragment.fragmentView, R.string.text_build_surround_failed, 0);
                            RoomInfo roomInfo = fragment.currentZone;
                            Checks.checkNotNull(roomInfo);
                            // currentZone must be set at this point; its model name is sent as
                            // the model.
                            String errorCode = roomInfo.deviceInfo.getModelName();
                            AnalyticsHelper analyticsHelper = fragment.analyticsTracker;
                            Checks.checkNotNull(analyticsHelper);
                            // Only the fourth and fifth arguments carry data here; the first three
                            // are empty strings.
                            analyticsHelper.logMcssSetupResult("", "", "", "time_out", errorCode);
                        }
                    }
                }

                return;
        }

    }

    /**
     * Any id other than 0, 1 or 2 selects the timeout branch in run.
     */
    public ScrollOrTimeoutTask(SurroundBuildFragment surroundBuildFragment, int id) {
        caseIndex_idfk = id;
        owner = surroundBuildFragment;
    }

    public final int caseIndex_idfk;
    public final SurroundBuildFragment owner;
}
