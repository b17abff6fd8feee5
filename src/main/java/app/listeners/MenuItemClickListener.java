/*
 * Handles a tap in a browse item's context menu. ids holds the action code for each row and items
 * the matching labels, so position picks one code, which is compared in a fixed order against
 * FeatureFlags menu constants. Add-style actions only choose a command string and the
 * SearchController, and one sendListControl call after the chain sends it. Remove-style actions
 * open a confirm dialog instead, while play, play now, select index and add to MC playlist act
 * directly. Whatever runs, the fragment's listDialog is dismissed at the end, so it must be
 * non-null.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.alexa.FeatureFlags;
import app.browse.BrowseItem;
import app.bundle.CrashlyticsSettings;
import app.model.ProgramSpec;
import app.model.RoomInfo;
import app.model.TextList;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.SearchController;
import app.search.AlertDialogFragment;
import androidx.fragment.app.DialogFragment;

@SuppressWarnings("DataFlowIssue")
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Action codes, kept parallel to items. Each element must be a Number, because onItemClick
     * casts to it.
     */
    public final List ids;
    public final BrowseFragment fragment;
    /**
     * Index of the browse item the menu was opened for, sent with every command. It is not the
     * tapped menu row.
     */
    public final int index;
    /**
     * Row labels, read as Strings by the remove actions to fill the confirm dialog.
     */
    public final List items;
    public final ProgramSpec info;

    public MenuItemClickListener(ArrayList ids, BrowseFragment fragment, int index, ArrayList items, ProgramSpec info) {
        this.ids = ids;
        this.fragment = fragment;
        this.index = index;
        this.items = items;
        this.info = info;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int defaultMode = BrowseFragment.DEFAULT_MODE2;
        Checks.checkNotNullParameter(this.ids, "$ids");
        Checks.checkNotNullParameter(this.fragment, "this$0");
        Checks.checkNotNullParameter(this.items, "$items");
        Checks.checkNotNullParameter(this.info, "$info");
        // Play goes ahead only when confirmClearQueue returns false. A true result sends nothing
        // here, and only the list dialog closes.
        if (FeatureFlags.MENU_PLAY == ((Number) this.ids.get(position)).intValue()) {
            if (!this.fragment.confirmClearQueue(this.index, "play")) {
                BrowseFragment browseFragment = this.fragment;
                // The device selection is updated with the room for this zone and control URL
                // before the play command is sent.
                browseFragment.getDmcServiceConnection().updateDeviceSelection(browseFragment.getDeviceController().clientManager.getRoomByKey(browseFragment.zoneNum, browseFragment.controlUrl), false);
                SearchController searchController = this.fragment.browseState;
                Checks.checkNotNull(searchController);
                searchController.sendControl(this.index, "play");
                this.fragment.progressView.setVisibility(View.VISIBLE);
            }
        } else {
            // searchController2 stays null unless an add-style branch sets it, and str holds the
            // command for the final sendListControl. Branches that act directly leave it null, so
            // nothing is sent twice.
            SearchController searchController2 = null;
            String str = "add_to_queue";
            if (FeatureFlags.MENU_ADD_ALBUM == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController3 = this.fragment.browseState;
                Checks.checkNotNull(searchController3);
                str = "add_album";
                searchController2 = searchController3;
            } else if (FeatureFlags.MENU_ADD_TRACK == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController4 = this.fragment.browseState;
                Checks.checkNotNull(searchController4);
                str = "add_track";
                searchController2 = searchController4;
            } else if (FeatureFlags.MENU_ADD_CHANNEL == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController5 = this.fragment.browseState;
                Checks.checkNotNull(searchController5);
                str = "add_channel";
                searchController2 = searchController5;
            } else if (FeatureFlags.MENU_ADD_BOOKMARK == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController6 = this.fragment.browseState;
                Checks.checkNotNull(searchController6);
                str = "add_bookmark";
                searchController2 = searchController6;
            } else if (FeatureFlags.MENU_REMOVE_ALBUM == ((Number) this.ids.get(position)).intValue()) {
                // Remove actions only open a confirm dialog, passing the row label, info.name and
                // the remove type.
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_album");
            } else if (FeatureFlags.MENU_REMOVE_CHANNEL == ((Number) this.ids.get(position)).intValue()) {
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_channel");
            } else if (FeatureFlags.MENU_REMOVE_TRACK == ((Number) this.ids.get(position)).intValue()) {
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_track");
            } else if (FeatureFlags.MENU_REMOVE_PLAYLIST == ((Number) this.ids.get(position)).intValue()) {
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_playlist");
            } else if (FeatureFlags.MENU_REMOVE_BOOKMARK == ((Number) this.ids.get(position)).intValue()) {
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_bookmark");
            } else if (FeatureFlags.MENU_ADD_ARTIST == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController7 = this.fragment.browseState;
                Checks.checkNotNull(searchController7);
                str = "add_artist";
                searchController2 = searchController7;
            } else if (FeatureFlags.MENU_REMOVE_ARTIST == ((Number) this.ids.get(position)).intValue()) {
                this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_artist");
            } else if (FeatureFlags.MENU_ADD_PLAYLIST == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController8 = this.fragment.browseState;
                Checks.checkNotNull(searchController8);
                str = "add_playlist";
                searchController2 = searchController8;
            } else if (FeatureFlags.MENU_PLAY_NOW == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController9 = this.fragment.browseState;
                Checks.checkNotNull(searchController9);
                // Play now is sent at once and shows the progress view, instead of using the
                // shared send at the end, so searchController2 stays null.
                searchController9.sendListControl(this.index, "play_now");
                this.fragment.progressView.setVisibility(View.VISIBLE);
            } else if (FeatureFlags.MENU_PLAY_NEXT == ((Number) this.ids.get(position)).intValue()) {
                SearchController searchController10 = this.fragment.browseState;
                Checks.checkNotNull(searchController10);
                str = "play_next";
                searchController2 = searchController10;
            } else if (FeatureFlags.MENU_ADD_TO_QUEUE != ((Number) this.ids.get(position)).intValue()) {
                if (FeatureFlags.MENU_ADD_TO_MC_PLAYLIST == ((Number) this.ids.get(position)).intValue()) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment(this.fragment.getActivity());
                    ArrayList list = this.fragment.itemList;
                    Checks.checkNotNull(list);
                    alertDialogFragment.setTitle(((BrowseItem) list.get(this.index)).content.name);
                    alertDialogFragment.setMessage(this.fragment.getString(R.string.text_add_to_musiccast_playlist));
                    ArrayList arrayList = new ArrayList();
                    RoomInfo client = this.fragment.getDeviceController().getCurrentClient();
                    // Without a current client or its deviceState, request 20522 is sent to the
                    // device address and the dialog opens with an empty list. address stays null
                    // when there is no device info.
                    if (client == null || client.deviceState == null) {
                        DeviceCommander deviceCommander = this.fragment.getDeviceController();
                        RoomInfo currentClient = this.fragment.getDeviceController().getCurrentClient();
                        String address = null;
                        if (currentClient != null && currentClient.deviceInfo != null) {
                            address = currentClient.deviceInfo.getAddress();
                        }
                        deviceCommander.sendRequest(20522, 0, address);
                    } else {
                        RoomInfo currentClient = this.fragment.getDeviceController().getCurrentClient();
                        Checks.checkNotNull(currentClient);
                        TextList textList = currentClient.deviceState;
                        Checks.checkNotNull(textList);
                        // Each text in deviceState becomes one dialog row, in order.
                        // OptionClickListener then sends a tap on row n as bank n+1.
                        Iterator it = ((ArrayList) textList.texts).iterator();
                        while (it.hasNext()) {
                            String name = (String) it.next();
                            Checks.checkNotNullExpressionValue(name, "name");
                            arrayList.add(name);
                        }
                    }
                    // Owner 3 routes the tap to OptionClickListener's default branch, which treats
                    // the fragment as a BrowseFragment.
                    alertDialogFragment.setListItems(arrayList, new OptionClickListener(this.fragment, this.index, alertDialogFragment, 3));
                    alertDialogFragment.show(this.fragment.getParentFragmentManager(), "");
                } else if (FeatureFlags.MENU_ADD_TO_PLAYLIST == ((Number) this.ids.get(position)).intValue()) {
                    // Records the item index on the fragment before the shared send at the end.
                    this.fragment.selectedItem = this.index;
                    SearchController searchController11 = this.fragment.browseState;
                    Checks.checkNotNull(searchController11);
                    str = "add_to_playlist";
                    searchController2 = searchController11;
                } else if (FeatureFlags.MENU_REMOVE_FROM_PLAYLIST == ((Number) this.ids.get(position)).intValue()) {
                    this.fragment.showConfirmDialog(this.index, (String) this.items.get(position), this.info.name, "remove_from_playlist");
                } else if (FeatureFlags.MENU_SELECT_INDEX == ((Number) this.ids.get(position)).intValue()) {
                    SearchController searchController12 = this.fragment.browseState;
                    Checks.checkNotNull(searchController12);
                    // The command is sent only when the controller has a client, and the device
                    // must then be non-null. The query string carries list_id main, this item
                    // index and a 60000 timeout.
                    if (searchController12.client != null) {
                        Checks.checkNotNull(searchController12.device);
                        searchController12.client.enqueue(searchController12.device.getControlUrl(), true, 33574959, 20527, searchController12.zone, CrashlyticsSettings.buildQueryString("list_id", "main", "index", String.valueOf(this.index), "timeout", "60000"));
                    }
                }
            } else {
                SearchController searchController13 = this.fragment.browseState;
                Checks.checkNotNull(searchController13);
                str = "add_to_queue";
                searchController2 = searchController13;
            }
            // Unmatched codes and direct actions both leave this null, so no list command is sent
            // for them.
            if (searchController2 != null) {
                searchController2.sendListControl(this.index, str);
            }
        }
        // Runs on every path, including play blocked by confirmClearQueue and unmatched codes.
        DialogFragment dialogFragment = this.fragment.listDialog;
        Checks.checkNotNull(dialogFragment);
        dialogFragment.dismiss();
    }
}
