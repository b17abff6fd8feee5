/*
 * Serves as one cancel listener for several dialogs and dispatches on kind. Kind 0 pops the main
 * activity's child fragment through a MainEventHandler. Kind 1 moves a DeviceSetupFragment's view
 * pager to page 3 with animation. Any other kind dismisses a LaunchEditFragment. target must be
 * the type its kind expects, or the cast throws.
 */
package app.ui.events;

import android.content.DialogInterface;

import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager;

import app.ui.LaunchEditFragment;
import app.setup.DeviceSetupFragment;

import app.rooms.Checks;

import app.setup.ConnectBinding;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                MainEventHandler mainEventHandler = (MainEventHandler) target;
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                mainEventHandler.mainActivity.popChildFragment();
                return;
            case 1:
                DeviceSetupFragment deviceSetupFragment = (DeviceSetupFragment) target;
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                Checks.checkNotNullParameter(deviceSetupFragment, "this$0");
                ConnectBinding mainBinding = deviceSetupFragment.binding;
                // When the fragment's binding has not been assigned, the helper reports the
                // uninitialized "binding" property and the pager is not moved.
                if (mainBinding != null) {
                    ((TouchControlViewPager) mainBinding.getViewPager()).setCurrentItem(3, true);
                    return;
                } else {
                    Checks.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                ((LaunchEditFragment) target).dismiss();
                return;
        }
    }
}
