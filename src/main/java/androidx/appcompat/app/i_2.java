package androidx.appcompat.app;

import android.app.Dialog;

import app.nowplaying.RoutineFragment;
import app.widget.WidgetService;

/**
 * The preset manager's callback (GalreRixManager.callback). l is the kind, m the target: 0 a
 * RoutineFragment, any other value a WidgetService. GalreRixTask reads l and m when a preset has
 * been recalled; showProgress runs when a recall starts.
 */
public final class i_2 {
    public final int l;
    public final Object m;

    public i_2(int kind, Object target) {
        this.l = kind;
        this.m = target;
    }

    public final void showProgress() {
        switch (l) {
            case 0: {
                Dialog dialog = ((RoutineFragment) m).progressDialog;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            }
            default: {
                // The preset widget shows its progress bar until GalreRixTask clears the flag.
                WidgetService widget = (WidgetService) m;
                widget.presetLoading = true;
                widget.updateViews("uuid_for_room_preset");
                break;
            }
        }
    }
}
