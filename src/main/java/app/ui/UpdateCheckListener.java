/*
 * Refreshes GlobalSettingFragment when called through Refreshable. It redraws the settings view,
 * passing true, and shows the "checked for update" snackbar on the fragment's root layout.
 */
package app.ui;

import com.dalratix.av.musiccastcontroller.R;

import app.artwork.Refreshable;
import app.ui.util.UiHelper;

public final class UpdateCheckListener implements Refreshable {
    public final GlobalSettingFragment owner;

    public UpdateCheckListener(GlobalSettingFragment globalSettingFragment) {
        this.owner = globalSettingFragment;
    }

    @Override // app.artwork.Refreshable
    public final void refresh() {
        GlobalSettingFragment globalSettingFragment = this.owner;
        // Skips the view refresh and the "checked for update" snackbar while getActivity() returns null.
        if (globalSettingFragment.getActivity() != null) {
            globalSettingFragment.refreshSettingsView(true);
            UiHelper.showViewSnackbarRes(globalSettingFragment.rootLayout, R.string.text_checked_for_update, 0);
        }
    }
}
