/*
 * Dismiss listener that finishes the widget dialog activity once its dialog goes away. kind picks
 * a switch branch, but both branches read the same default target and run the same check, so every
 * kind ends the same way.
 */
package app.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager;

import app.rooms.Checks;

public final class WidgetDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final AppWidgetServiceManager.WidgetDialogBase dialog;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        // WidgetDialogBase is assigned to an Activity variable, so it must be an Activity subclass
        // for this to compile.
        Activity activity = this.dialog;
        switch (kind) {
            case 0:
                int target = AppWidgetServiceManager.WidgetDialogBase.DEFAULT_TARGET;
                Checks.checkNotNullParameter(activity, "this$0");
                break;
            default:
                int otherTarget = AppWidgetServiceManager.WidgetDialogBase.DEFAULT_TARGET;
                Checks.checkNotNullParameter(activity, "this$0");
                break;
        }
        // Finishing happens after the switch, for every kind value.
        activity.finish();
    }

    public WidgetDismissListener(AppWidgetServiceManager.WidgetDialogBase dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
}
