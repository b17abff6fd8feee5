/*
 * Handles a dialog button for the app settings fragment, with the branch picked by the action
 * given at construction. Action 0 refreshes the location, 1 applies the room cell size, and any
 * other value opens system settings for the app. Every branch dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.nowplaying.RoomListFragment;
import app.rooms.Checks;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppSettingsDialogFragment fragment;

    public SettingsDialogClickListener(AppSettingsDialogFragment appSettingsDialogFragment, int i) {
        this.action = i;
        this.fragment = appSettingsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppSettingsDialogFragment appSettingsDialogFragment = this.fragment;
        switch (this.action) {
            case 0:
                int i2 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(appSettingsDialogFragment, "this$0");
                appSettingsDialogFragment.refreshLocation();
                dialogInterface.dismiss();
                return;
            case 1:
                int i3 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(appSettingsDialogFragment, "this$0");
                // The lookup returns null when no room list fragment is attached under that tag,
                // and then only the label is refreshed.
                RoomListFragment roomListFragment = (RoomListFragment) appSettingsDialogFragment.getParentFragmentManager().findFragmentByTag("RoomlistFragment");
                if (roomListFragment != null) {
                    // Selection 0 turns compact mode on; any other value turns it off.
                    roomListFragment.setCompactMode(appSettingsDialogFragment.roomCellSizeSelection == 0);
                }
                appSettingsDialogFragment.updateRoomCellSizeLabel();
                dialogInterface.dismiss();
                return;
            default:
                int i4 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(appSettingsDialogFragment, "this$0");
                Intent intent = null;
                // API 26 added the per-app notification settings screen, which takes the package
                // name as an extra; older versions open the app details page through a package:
                // URI.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", "com.dalratix.av.musiccastcontroller");
                } else {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:com.dalratix.av.musiccastcontroller"));
                }
                appSettingsDialogFragment.startActivity(intent);
                dialogInterface.dismiss();
                return;
        }
    }
}
