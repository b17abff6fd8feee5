/*
 * Reacts to a dialog closing on behalf of one of two owners, stored in the listener field and
 * picked by kind. Kind 0 clears the main activity's remembered location choice and dialog
 * reference. Any other kind tells the tuner panel's device commander to send "stop".
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.TunerPanel;

public final class DismissListener2 implements DialogInterface.OnDismissListener {

    public final int kind;

    /**
     * Holds the owner under its click-listener type. onDismiss casts it back to MainActivity or
     * TunerPanel, so a kind that doesn't match the owner fails with ClassCastException.
     */
    public final View.OnClickListener listener;

    public DismissListener2(View.OnClickListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch(kind) {
            case 0:
                MainActivity activity = (MainActivity) listener;
                int defaultZoneIndex = MainActivity.DEFAULT_ZONE_INDEX;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.lastUdn = null;
                // The closed location dialog is forgotten, so updateLocationDialog stops at its
                // null check.
                activity.alertDialog = null;
                break;
            default:
                TunerPanel tunerPanel = (TunerPanel) listener;
                Checks.checkNotNullParameter(tunerPanel, "this$0");
                DeviceCommander mCommander = tunerPanel.getCommander();

                Checks.checkNotNull(mCommander);
                mCommander.sendPut(16404, "stop");

                break;
        }
    }
}
