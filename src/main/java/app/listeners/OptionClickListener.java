/*
 * Handles a tap on one row of a playlist choice dialog, adding an item to the chosen playlist.
 * owner picks the fragment class and the command to send. The position field is the item being
 * added, while the position argument of onItemClick is the tapped playlist row. Owners 0 to 2 call
 * DeviceCommander methods, and any other owner, such as 3 from MenuItemClickListener, builds a
 * query string for a BrowseFragment. The dialog is dismissed in every branch.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.alexa.FeatureFlags;
import app.alexa.NetworkProc;
import app.base.QueueFragment;
import app.bundle.CrashlyticsSettings;
import app.rooms.Checks;
import app.rooms.SearchController;
import app.search.AlertDialogFragment;

public final class OptionClickListener implements AdapterView.OnItemClickListener {

    public final int owner;
    public final QueueFragment fragment;
    /**
     * Index of the item being added. onItemClick's row parameter shadows it, which is why it is
     * copied into itemIndex.
     */
    public final int position;
    public final AlertDialogFragment dialog;

    public OptionClickListener(QueueFragment fragment, int position, AlertDialogFragment dialog, int owner) {
        this.owner = owner;
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int rootLevel;
        int itemIndex = this.position;
        Object fragmentObject = this.fragment;
        Object dialogObject = this.dialog;
        switch (owner) {
            case 0:
                rootLevel = PlaylistFragment.ROOT_LEVEL;
                PlaylistFragment playlistFragment = (PlaylistFragment) fragmentObject;
                AlertDialogFragment alertDialogFragment = (AlertDialogFragment) dialogObject;
                Checks.checkNotNullParameter(playlistFragment, "this$0");
                Checks.checkNotNullParameter(alertDialogFragment, "$dialog");
                // Passes the fragment's selectedBank along with itemIndex and the tapped row.
                playlistFragment.getDeviceController().addToMcPlaylist(playlistFragment.controlUrl, playlistFragment.zoneNum, itemIndex, "add_to_mc_playlist", playlistFragment.selectedBank, position);
                alertDialogFragment.dismiss();
                return;
            case 1:
                rootLevel = PresetListFragment.noneValue;
                PresetListFragment presetListFragment = (PresetListFragment) fragmentObject;
                AlertDialogFragment alertDialogFragment2 = (AlertDialogFragment) dialogObject;
                Checks.checkNotNullParameter(presetListFragment, "this$0");
                Checks.checkNotNullParameter(alertDialogFragment2, "$dialog");
                // The preset is shifted to 1-based, so preset 0 is sent as 1, while the tapped row
                // is passed unchanged.
                presetListFragment.getDeviceController().addPresetToMcPlaylist(presetListFragment.zoneNum, itemIndex + 1, position, presetListFragment.controlUrl, "add_to_mc_playlist");
                alertDialogFragment2.dismiss();
                return;
            case 2:
                rootLevel = FavoritesRecentsFragment.NO_REQUEST_CODE;
                QueueFragment queueFragment = (FavoritesRecentsFragment) fragmentObject;
                AlertDialogFragment alertDialogFragment3 = (AlertDialogFragment) dialogObject;
                Checks.checkNotNullParameter(queueFragment, "this$0");
                Checks.checkNotNullParameter(alertDialogFragment3, "$dialog");
                // Favorites keep the zero-based itemIndex.
                queueFragment.getDeviceController().addFavoriteToMcPlaylist(queueFragment.zoneNum, itemIndex, position, queueFragment.controlUrl, "add_to_mc_playlist");
                alertDialogFragment3.dismiss();
                return;
            default:
                BrowseFragment browseFragment = (BrowseFragment) fragmentObject;
                int defaultMode = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(browseFragment, "this$0");
                Checks.checkNotNullParameter((AlertDialogFragment) dialogObject, "$dialog");
                SearchController searchController = browseFragment.browseState;
                Checks.checkNotNull(searchController);
                // No request is made without a client, but the dialog still closes below.
                if (searchController.client != null) {
                    // The bank is the tapped row plus one, so the third row (position 2) gives
                    // bank 3. The zone is sent as FeatureFlags.zoneName of the controller zone.
                    String params = CrashlyticsSettings.buildQueryString("list_id", searchController.listId, "type", "add_to_mc_playlist", "index", String.valueOf(itemIndex), "timeout", "60000", "zone", FeatureFlags.zoneName(searchController.zone), "bank", String.valueOf(position + 1));
                    NetworkProc networkProc = searchController.client;
                    Checks.checkNotNull(networkProc);
                    Checks.checkNotNull(searchController.device);
                    networkProc.enqueueUncached(searchController.device.getControlUrl(), 20495, searchController.zone, params);
                }
                ((AlertDialogFragment) dialogObject).dismiss();
                return;
        }
    }
}
