/*
 * Handles dialog button clicks for a BrowseFragment by sending a control command for one list
 * position through the fragment's SearchController, then dismissing the dialog. The constructor's
 * argument order picks the branch: (String, fragment, position) gives type 0, and (fragment,
 * position, String) gives type 1.
 */
package app.listeners;

import android.content.DialogInterface;

import app.rooms.Checks;
import app.rooms.SearchController;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final BrowseFragment browseFragment;
    /**
     * Is 0 or 1; onClick treats any value but 0 as type 1.
     */
    public final int type;

    public final String param;
    public final int position;

    public DialogClickListener(BrowseFragment browseFragment, int i, String str) {
        this.type = 1;
        this.browseFragment = browseFragment;
        this.position = i;
        this.param = str;
    }

    public DialogClickListener(String str, BrowseFragment browseFragment, int i) {
        this.type = 0;
        this.param = str;
        this.browseFragment = browseFragment;
        this.position = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.param, "$param");
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                String str2 = this.param;
                // Type 0 accepts only "play", sent with sendControl, and "add_channel", sent with
                // sendListControl; any other param sends nothing but still dismisses the dialog.
                if (Checks.areEqual("play", str2)) {
                    SearchController searchController = this.browseFragment.browseState;
                    Checks.checkNotNull(searchController);
                    searchController.sendControl(this.position, "play");
                } else if (Checks.areEqual("add_channel", str2)) {
                    SearchController searchController2 = this.browseFragment.browseState;
                    Checks.checkNotNull(searchController2);
                    searchController2.sendListControl(this.position, "add_channel");
                }
                dialogInterface.dismiss();
                return;
            default:
                int i3 = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                Checks.checkNotNullParameter(this.param, "$type");
                SearchController searchController3 = this.browseFragment.browseState;
                Checks.checkNotNull(searchController3);
                // Type 1 passes param itself as the list command, with no check on its value.
                searchController3.sendListControl(this.position, this.param);
                dialogInterface.dismiss();
                return;
        }
    }
}
