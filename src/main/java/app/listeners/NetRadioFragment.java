/*
 * Browses an internet radio directory tree in a list overlay, one page of rows at a time, through
 * a bralaVio controller held by a ClientHolder. onResume creates and connects the holder.
 * openItem, goHome, startSearch and the scroll handler send list requests. Results arrive in
 * onListItemsUpdated or onSearchListUpdated, which fill placeholder rows and keep requesting
 * 25-row pages while the fragment is resumed. Three stacks hold navigation state: titles and
 * scroll positions are pushed on forward moves and popped on back moves, and visited directory
 * items are kept with null entries marking the root. Playable items go to the device controller as
 * a URL request, sometimes after a dialog that asks to clear the play queue.
 */
package app.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.adapters.ListBrowseAdapter;
import app.alexa.TaskRunnable;
import app.art.ImageQueue;
import app.base.OverlayFragment;
import app.client.ClientHolder;
import app.client.ControllerListener;
import app.browse.ListEntry2;
import app.model.RoomInfo;
import app.reporting.LocationPrefs;
import app.search.AlertDialogFragment;
import app.search.SearchTextDialogFragment;
import app.ui.util.UiHelper;
import app.util.StringUtils;
import app.bralavio.BralavioController;
import app.bralavio.BralavioStationInfo;

public class NetRadioFragment extends OverlayFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ControllerListener, AbsListView.OnScrollListener {

    /**
     * Adapter over items; it is built in onCreateView and is refreshed with notifyDataSetChanged
     * after every change to items.
     */
    public ListBrowseAdapter adapter;
    /**
     * List rows as ListEntry2 objects; a row whose item is null is a placeholder waiting for its
     * page, and both the fill loops and the scroll handler look for such rows.
     */
    public ArrayList items;

    /**
     * Titles shown in the header. The bottom entry is the root radio title, a forward navigation
     * pushes the current title, and a back navigation pops one.
     */
    public final ArrayList titleStack = new ArrayList();
    /**
     * Scroll positions saved on forward navigation and restored, then popped, when the first page
     * of a back navigation arrives.
     */
    public final ArrayList positionStack = new ArrayList();
    /**
     * Directory items opened going forward. A null entry stands for the root, so
     * popBackStackSafely goes home when the entry below the top is null.
     */
    public final ArrayList historyStack = new ArrayList();

    public ImageView backButton;
    public FrameLayout progressView;
    public TextView titleView;
    public ListView listView;

    /**
     * The "Previous" entry of the current listing. It is reset only when a first page arrives, and
     * while it is set, row indexes shift down by one.
     */
    public BralavioStationInfo previousItem;
    /**
     * Number of rows the current listing is expected to have. It sizes the placeholder list, and
     * it shrinks when the last page brings fewer real rows than expected.
     */
    public int totalCount = 0;
    /**
     * Count of rows received without gaps from row 1. Paging continues from loadedEnd + 1 while it
     * is below totalCount.
     */
    public int loadedEnd = 0;
    /**
     * Start index of the last page handled; a callback with the same start is ignored as a repeat.
     */
    public int currentStartIndex = 0;
    /**
     * Directory depth: 0 is the top list, +1 for each forward openItem and -1 for each back
     * openItem. Callbacks for any other layer are dropped.
     */
    public int currentLayer = 0;

    /**
     * Directory item last opened. loadItem reuses it to fetch later pages of the same listing.
     */
    public BralavioStationInfo lastDirItem;
    public ClientHolder controller;
    public View rootView;

    public String currentTitle;
    /**
     * Set when a row at position 0 or 1 of the top list is tapped, and passed as the registered
     * flag to the bookmark dialog on long click.
     */
    public boolean isFirstPage = false;
    /**
     * First visible list position, captured before leaving a listing so that it can be pushed onto
     * positionStack.
     */
    public int savedScrollPosition;
    /**
     * True while the list shows search results; openItem then sends a different command for
     * directory rows.
     */
    public boolean isSearchResult = false;
    /**
     * Cleared in onPause, so callbacks that arrive while paused stop requesting further pages.
     */
    public boolean isResumed = false;

    /**
     * Query shown in quotes in the search results title.
     */
    public String searchKeyword = null;
    /**
     * Query from the "search_query" argument, run by applySearchQuery once a URL is available.
     */
    public String pendingSearchQuery;
    /**
     * True when the last navigation went forward (openItem with push, or startSearch). The first
     * page then pushes title and position instead of popping them.
     */
    public boolean searchMode;
    public boolean isPendingRefresh;
    public String pendingTitle;

    /**
     * Back button handler. It navigates inside the tree when the list is idle and the history
     * holds at least two entries, and otherwise defers to the overlay's own back handling.
     */
    @Override
    public final void popBackStackSafely() {
        FrameLayout pv = this.progressView;
        ArrayList hs = this.historyStack;
        // Visibility 0 is VISIBLE, so presses during a load go to the superclass instead of
        // stepping back.
        if (pv == null || pv.getVisibility() == 0) {
            hs = null;
        } else if (hs == null || hs.size() - 2 < 0) {
            hs = null;
        }
        if (hs != null) {
            // The entry below the top is the parent directory. Reopening it with pushToStack false
            // lowers currentLayer and makes the first page pop the title and position stacks.
            BralavioStationInfo item = (BralavioStationInfo) this.historyStack.get(this.historyStack.size() - 2);
            if (item != null) {
                openItem(item, false);
                this.historyStack.remove(this.historyStack.size() - 1);
            } else {
                // A null parent is the root sentinel, so the top list is reloaded instead.
                goHome();
            }
        } else {
            super.popBackStackSafely();
        }
    }

    /**
     * Reloads the top list from layer 0, showing the progress overlay until the first page
     * arrives.
     */
    public final void goHome() {
        this.progressView.setVisibility(0);
        // The range is set to 25 and then narrowed to 7 for the top list, the same as totalCount.
        // With no bralavio connected no command is sent and the progress view stays up.
        this.controller.setRange(1, 25);
        this.totalCount = 7;
        this.currentLayer = 0;
        // Cancelling first keeps a page still in flight for the old listing from landing after the
        // new request.
        this.controller.cancelRequests();
        ClientHolder controller = this.controller;
        if (controller.bralavio != null) {
            controller.setRange(1, 7);
            controller.bralavio.addCommand(2, 2, 0, null);
        }
    }

    /**
     * Requests the next page of a listing at the current layer. The id sent is mediaType for
     * "ShowOnDemand" items and genre for "Dir" items; other kinds, or a missing id, send nothing.
     * The page bounds come from the range already set on the controller.
     */
    public final void loadItem(BralavioStationInfo vtItem) {
        String id = "";
        if ("ShowOnDemand".equals(vtItem.id)) {
            id = vtItem.mediaType;
            if (id == null) {
                return;
            }
        } else if ("Dir".equals(vtItem.id)) {
            id = vtItem.genre;
            if (id == null) {
                return;
            }
        } else {
            return;
        }
        this.controller.requestList(this.currentLayer, id);
    }

    /**
     * Replaces every row with dirCount placeholders so the list shows its full length at once;
     * pages then swap real rows in by index.
     */
    public final void showLoadingList(int dirCount) {
        StringUtils.concat("makeLoadingList  dirCount=", dirCount);
        this.items.clear();
        for (int i = 0; i < dirCount; i++) {
            this.items.add(new ListEntry2(null));
        }
        // Animation is switched on for the new rows and off again when the user starts a touch
        // scroll.
        this.adapter.animateRows = true;
        this.adapter.animatedPositions.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress overlay and shows a snackbar; nothing happens when the fragment is
     * detached from its activity.
     */
    public final void showConnectionError() {
        if (getActivity() != null) {
            this.progressView.setVisibility(8);
            UiHelper.showViewSnackbar(this.rootView, "Connection error", 0);
        }
    }

    /**
     * Handles one page of a directory listing. iStart is the 1-based index of the first entry. The
     * method places the entries into placeholder rows, updates the navigation stacks on a first
     * page, trims rows left unfilled after the last page, and requests the next page while rows
     * are still missing.
     */
    public final void onListItemsUpdated(ArrayList itemArr, int currentLayer, int iStart, int iEnd) {
        boolean connect = false;
        // Pages for a layer other than currentLayer belong to a listing already left, so they are
        // discarded.
        if (getActivity() == null || this.currentLayer != currentLayer || currentLayer < 0 || itemArr == null) {
            return;
        }
        LocationPrefs.checkMessage("onListItemUpdate  itemArrCount=" + itemArr.size() + "  currentLayer=" + currentLayer + "  startIndex=" + iStart + "  range=" + iEnd);
        this.isSearchResult = false;
        // A repeated start index means this page was already handled, so the body is skipped.
        if (this.currentStartIndex != iStart) {

            // ﾄｯﾌﾟ位置の時のみ項目「検索」を挿入する
            if (currentLayer == 0) {
                BralavioStationInfo searchItem = new BralavioStationInfo();
                searchItem.id = "Dir";
                searchItem.url = getString(R.string.text_search);
                searchItem.location = "musiccast_tag:dir_for_search";
                itemArr.add(0, searchItem);
                this.totalCount = itemArr.size();

                // Visibility 4 is INVISIBLE, so the home button keeps its space on the top list.
                this.rootView.findViewById(R.id.layout_btn_home).setVisibility(4);

                // The top list is always treated as a first page, which resets the rows and the
                // stacks below.
                iStart = 1;
                connect = false;
            } else {
                this.rootView.findViewById(R.id.layout_btn_home).setVisibility(0);
            }

            if (iStart == 1) {
                this.currentStartIndex = 0;
                this.previousItem = null;

                this.showLoadingList(this.totalCount);

                // On a forward move, the title and scroll position of the listing being left are
                // pushed. On a back move, the title of the listing left is popped, and the root
                // title is restored if the stack empties.
                if (this.searchMode) {
                    this.titleStack.add(this.currentTitle);
                    this.positionStack.add(this.savedScrollPosition);
                } else {
                    this.titleStack.remove(this.titleStack.size() - 1);
                    if (this.titleStack.size() == 0) {
                        this.titleStack.add(getString(R.string.text_netradio));
                    }
                }
                // Each entry of the first page counts as loaded; a "Previous" entry takes one back
                // in the loop below.
                this.loadedEnd = itemArr.size();
                connect = true;
            } else {
                this.currentStartIndex = iStart;
                // Only a page that starts right after the loaded rows extends loadedEnd. A page
                // from the scroll handler that jumps ahead fills its rows without moving
                // loadedEnd.
                if (this.loadedEnd + 1 == iStart) {
                    this.loadedEnd += itemArr.size();
                    connect = true;
                }
            }
            int i = 0;
            for (int k = 0; k < itemArr.size(); k++) {
                BralavioStationInfo vtItem = (BralavioStationInfo) itemArr.get(k);
                if ("Previous".equals(vtItem.id)) {
                    this.previousItem = vtItem;
                    // The "Previous" entry is not a list row, so it is taken out of the loaded
                    // count only when this page was counted.
                    if (connect) {
                        this.loadedEnd--;
                    }
                } else {
                    // i counts the real rows in this page, for the trim check after the loop.
                    i++;

                    if (this.previousItem == null) {

                        // Converts the 1-based position to a list index: with iStart 26, the entry
                        // at k = 0 fills row 25. A row that is already filled is left alone.
                        int index = k + iStart - 1;
                        if (index < this.items.size() && ((ListEntry2) this.items.get(index)).item == null) {
                            this.items.remove(index);
                            this.items.add(index, new ListEntry2(vtItem));
                        }
                    } else {
                        // a "Previous" entry takes one place, so the rows behind it move up by one
                        int index2 = k + iStart - 2;
                        if (index2 < this.items.size() && ((ListEntry2) this.items.get(index2)).item == null) {
                            this.items.remove(index2);
                            this.items.add(index2, new ListEntry2(vtItem));
                        }
                    }
                }
            }

            // No "Previous" entry means this is the root listing, so the stacks are reset to the
            // root title and to a single null history entry.
            if (this.previousItem == null) {
                this.backButton.setVisibility(0);

                this.titleStack.clear();
                this.titleStack.add(getString(R.string.text_netradio));

                this.positionStack.clear();

                this.historyStack.clear();
                this.historyStack.add(null);
            } else {
                this.backButton.setVisibility(0);
            }

            // Rows still expected from this page onward. A count of 25 or fewer marks the last
            // page; if fewer real rows came, the extra placeholders are dropped. Example:
            // totalCount 30, iStart 26 gives 5; with i = 3, two trailing rows are removed and
            // totalCount becomes 28.
            int availableItems = this.totalCount - iStart + 1;
            if (availableItems <= 25 && i < availableItems) {

                int diff = availableItems - i;
                this.totalCount -= diff;

                int k = 0;
                while (k < diff) {
                    ArrayList arrayList = this.items;
                    arrayList.remove(arrayList.size() - 1);
                    k++;
                }
            }
            this.adapter.notifyDataSetChanged();

            // On a first page of a back move, the list returns to the saved position and that
            // position is popped; forward moves and the root start at the top.
            if (iStart == 1) {
                if (!this.searchMode && this.positionStack.size() - 1 >= 0) {

                    ArrayList arrayList = this.positionStack;
                    int index = ((Integer) arrayList.get(arrayList.size() - 1)).intValue();
                    this.listView.setSelection(index);

                    ArrayList arrayList2 = this.positionStack;
                    arrayList2.remove(arrayList2.size() - 1);
                } else {
                    this.listView.setSelection(0);
                }

                ArrayList arrayList3 = this.titleStack;
                String lastTitle = (String) arrayList3.get(arrayList3.size() - 1);
                this.titleView.setText(lastTitle);
                // Visibility 8 is GONE; the overlay is hidden only once a first page has been
                // placed.
                this.progressView.setVisibility(8);
            }
            // Chains the next 25-row page from the first missing row, reusing lastDirItem, so a
            // listing keeps loading until it is complete or the fragment pauses.
            if (this.loadedEnd < this.totalCount && this.isResumed) {
                this.controller.setRange(this.loadedEnd + 1, 25);
                loadItem(this.lastDirItem);
            }
        }

    }

    /**
     * Shows search results, keeping only "Station", "Dir" and "Display" entries. When currentLayer
     * is true the list is rebuilt; otherwise the entries are appended to the rows already shown.
     * The header then gets the result count and the query.
     */
    public final void onSearchListUpdated(ArrayList itemArr, boolean currentLayer) {
        if (getActivity() == null || itemArr == null) {
            return;
        }
        LocationPrefs.checkMessage("onListItemUpdate  itemArrCount=" + itemArr.size());
        this.isSearchResult = true;
        this.isFirstPage = false;

        this.rootView.findViewById(R.id.layout_btn_home).setVisibility(0);

        ArrayList itemList = new ArrayList();
        for (int i = 0; i < itemArr.size(); i++) {
            if ("Station".equals(((BralavioStationInfo) itemArr.get(i)).id) || "Dir".equals(((BralavioStationInfo) itemArr.get(i)).id) || "Display".equals(((BralavioStationInfo) itemArr.get(i)).id)) {
                itemList.add((BralavioStationInfo) itemArr.get(i));
            }
        }

        // Rebuild path: placeholders for the filtered count, each filled by index, then a single
        // "Display" row with a warning when nothing matched.
        if (currentLayer) {
            this.totalCount = itemList.size();
            this.showLoadingList(this.totalCount);

            this.titleStack.add(this.currentTitle);

            this.positionStack.add(this.savedScrollPosition);

            for (int i = 0; i < itemList.size(); i++) {
                BralavioStationInfo vtItem = (BralavioStationInfo) itemList.get(i);
                if (i < this.items.size() && ((ListEntry2) this.items.get(i)).item == null) {
                    this.items.remove(i);
                    this.items.add(i, new ListEntry2(vtItem));
                }
            }


            if (itemList.size() == 0) {
                BralavioStationInfo disp = new BralavioStationInfo();
                disp.id = "Display";
                disp.description = getString(R.string.text_warning_no_contents);
                this.items.add(new ListEntry2(disp));
            }
            this.backButton.setVisibility(0);

            this.titleStack.clear();
            this.titleStack.add(getString(R.string.text_netradio));

            this.positionStack.clear();

            // Two null history entries let the back button reach the goHome branch of
            // popBackStackSafely, since the entry below the top is null.
            this.historyStack.clear();
            this.historyStack.add(null);
            this.historyStack.add(null);

            this.adapter.notifyDataSetChanged();
            this.listView.setSelection(0);
        } else {
            // Append path: the last row shown is dropped, and a "Dir" entry in first place of the
            // new page is skipped.
            this.items.remove(this.items.size() - 1);

            for (int i = 0; i < itemList.size(); i++) {
                BralavioStationInfo inf = (BralavioStationInfo) itemList.get(i);
                if (i >= itemList.size() || (i == 0 && "Dir".equals(inf.id))) {
                    continue;
                }
                this.items.add(new ListEntry2(inf));
            }

            this.adapter.notifyDataSetChanged();
        }

        String cntStr = "";
        // A trailing "Dir" row is not counted and gets a "+": 26 rows ending in one show "25+". A
        // lone "Display" row shows "0".
        if ("Dir".equals(((ListEntry2) this.items.get(this.items.size() - 1)).item.id)) {
            cntStr = String.valueOf(this.items.size() - 1) + "+";
        } else if ("Display".equals(((ListEntry2) this.items.get(0)).item.id) && this.items.size() == 1) {
            cntStr = "0";
        } else {
            cntStr = String.valueOf(this.items.size());
        }

        String prefix = getString(R.string.text_android_browse_search);
        String title = prefix + "(" + cntStr + ") " + "\"" + this.searchKeyword + "\"";
        this.titleView.setText(title);

        this.progressView.setVisibility(8);
    }

    /**
     * Runs once a URL is known. A null URL shows the connection error. Otherwise the URL is stored
     * for the controller, the top list is requested with a range of 7, and any query passed in the
     * arguments is searched.
     */
    public final void applySearchQuery(String url) {
        if (url != null) {
            ClientHolder controller = this.controller;
            if (controller != null) {
                BralavioController bralavio = controller.bralavio;
                if (bralavio != null) {
                    // The URL goes into a static field, shared by every BralavioController.
                    BralavioController.currentUrl = url;
                }
                if (bralavio != null) {
                    controller.setRange(1, 7);
                    controller.bralavio.addCommand(2, 2, 0, null);
                }

                String str2 = this.pendingSearchQuery;
                if (str2 != null) {
                    this.searchKeyword = str2;
                    startSearch(str2);
                }
            }
        } else {
            showConnectionError();
        }
    }

    /**
     * Starts a search for query from the top layer with a range of 100. searchMode is set so the
     * first page pushes the title and scroll position of the listing left. The query is
     * URL-encoded as UTF-8, so "jazz radio" is sent as "jazz+radio"; nothing is sent when no
     * bralaVio controller is set.
     */
    public final void startSearch(String query) {
        this.searchMode = true;
        this.progressView.setVisibility(0);
        this.controller.setRange(1, 100);
        this.totalCount = 100;
        this.currentLayer = 0;
        this.currentTitle = getString(R.string.text_android_browse_search);
        this.savedScrollPosition = this.listView.getFirstVisiblePosition();
        this.controller.cancelRequests();
        ClientHolder controller = this.controller;
        if (controller.bralavio != null) {
            try {
                String encStr = URLEncoder.encode(query, "UTF-8");
                LocationPrefs.checkMessage("encStr=" + encStr);
                controller.bralavio.addSimpleCommand(6, 6, encStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Acts on a tapped or history item; pushToStack is true for forward moves and false for back
     * moves. Playable "Station" and "ShowEpisode" items build a URL for the device. "Dir" items
     * open the search dialog, run a search-result query, or load a sub-listing, and "ShowOnDemand"
     * items load a sub-listing. Items of any other kind are ignored.
     */
    public final void openItem(BralavioStationInfo vItem, boolean pushToStack) {
        String url;
        this.searchMode = pushToStack;
        if ("Station".equals(vItem.id)) {
            url = "ymap://NET_RADIO@bralaVio.com/" + vItem.country;
            // When the dialog is shown, the play request is left to its Yes listener, so this call
            // stops here.
            if (confirmClearQueue(vItem.region, url)) {
                return;
            }
        } else if ("ShowEpisode".equals(vItem.id)) {
            url = "ymap://NET_RADIO@bralaVio.com/" + vItem.artist;
            if (confirmClearQueue(vItem.album, url)) {
                return;
            }
        } else {
            boolean isOnDemand = "ShowOnDemand".equals(vItem.id);
            if (!isOnDemand) {
                if (!"Dir".equals(vItem.id)) {
                    return;
                }
                // The search row added to the top list opens a text dialog instead of loading a
                // listing.
                if ("musiccast_tag:dir_for_search".equals(vItem.location)) {
                    Bundle args = new Bundle();
                    args.putString("key_hint", getString(R.string.text_search));
                    SearchTextDialogFragment fragment2 = new SearchTextDialogFragment();
                    fragment2.setArguments(args);
                    fragment2.searchListener = new TextListener(this);
                    fragment2.show(getParentFragmentManager(), "SearchTextFragment");
                    return;
                } else if (this.isSearchResult) {
                    if (vItem.genre == null) {
                        return;
                    }
                    this.progressView.setVisibility(0);
                    this.controller.setRange(1, 25);
                    this.controller.cancelRequests();
                    BralavioController controller = this.controller.bralavio;
                    if (controller == null) {
                        return;
                    }
                    controller.addSimpleCommand(17, 13, vItem.genre);
                    return;
                } else {
                    if (pushToStack) {
                        this.historyStack.add(vItem);
                    }
                    String str2 = vItem.genre;
                    if (str2 != null) {
                        this.progressView.setVisibility(0);
                        StringUtils.concat("iDirCount=", vItem.bitrate);
                        this.controller.setRange(1, 25);
                        // The item's bitrate field is used as the listing's row count, sizing the
                        // placeholder list when the first page arrives.
                        this.totalCount = vItem.bitrate;
                        this.lastDirItem = vItem;
                        this.controller.cancelRequests();

                        ClientHolder clientHolder = this.controller;
                        int i2 = this.currentLayer;
                        if (pushToStack) {
                            i2++;
                        } else {
                            i2--;
                        }

                        this.currentLayer = i2;

                        clientHolder.requestList(i2, str2);
                    }
                    // Back moves keep the current title and scroll position, because the stacks
                    // already hold the values to restore.
                    if (!pushToStack) {
                        return;
                    }
                    this.currentTitle = vItem.url;
                }
            } else {
                if (pushToStack) {
                    this.historyStack.add(vItem);
                }
                String mediaType = vItem.mediaType;
                if (mediaType != null) {
                    this.progressView.setVisibility(0);
                    StringUtils.concat("iDirCount=", vItem.bitrate);
                    this.controller.setRange(1, 25);
                    this.totalCount = vItem.bitrate;
                    this.lastDirItem = vItem;
                    this.controller.cancelRequests();

                    ClientHolder controller = this.controller;
                    int i = this.currentLayer;
                    if (pushToStack) {
                        i++;
                    } else {
                        i--;
                    }

                    this.currentLayer = i;

                    controller.requestList(i, mediaType);

                }
                if (!pushToStack) {
                    return;
                }
                this.currentTitle = vItem.network;
            }
            this.savedScrollPosition = this.listView.getFirstVisiblePosition();
            return;
        }

        // Sends the play URL for this zone and closes the overlay.
        getDeviceController().sendRequest(this.controlUrl, 20508, this.zoneNum, url);

        ((MainActivity) getActivity()).popChildFragment();
    }


    /**
     * Bookmark dialog for one item. The positive button offers removal when registered is true and
     * adding otherwise, and passes url, title and that flag to ValueClickListener.
     */
    public final void showBookmarkDialog(String title, String url, boolean registered) {
        AlertDialogFragment alertDialog = new AlertDialogFragment(getActivity());
        alertDialog.setTitle(getString(R.string.text_bookmark));
        String messageText = title;
        alertDialog.setMessage(messageText);
        String followButton = getString(registered ? R.string.text_remove_bookmark : R.string.text_add_bookmark);
        ValueClickListener settingsListener = new ValueClickListener(this, url, title, registered);
        alertDialog.setPositiveButton(followButton, settingsListener);
        CharSequence cancelButton = getResources().getText(R.string.text_cancel);
        DismissClickListener clickListener = new DismissClickListener(0);
        alertDialog.setNegativeButton(cancelButton, clickListener);
        alertDialog.show(getParentFragmentManager(), "");
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle args;
        ArrayList pos;
        super.onCreate(savedInstanceState);
        args = getArguments();
        if (args != null) {
            // The query is kept until applySearchQuery runs it.
            this.pendingSearchQuery = args.getString("search_query", null);
        }
        // Seeds the title stack with the root title, so the pop in onListItemsUpdated always has
        // an entry to remove.
        pos = this.titleStack;
        pos.clear();
        pos.add(getString(R.string.text_netradio));

        pos = this.positionStack;
        pos.clear();
    }

    /**
     * Returns true after showing a Yes/No dialog when the current zone has items in its play
     * queue; Yes passes url to CommandClickListener. Returns false when the queue is empty, so the
     * caller sends the request itself.
     */
    public final boolean confirmClearQueue(String title, String url) {
        if (getCurrentZone().hasPlayQueueItems()) {
            AlertDialogFragment alertDialog = new AlertDialogFragment(getActivity());
            alertDialog.setTitle(title);
            String messageText = getString(R.string.text_confirm_clear_play_queue);
            alertDialog.setMessage(messageText);
            CommandClickListener yesListener = new CommandClickListener(this, url);
            alertDialog.setPositiveButton(R.string.text_yes, yesListener);
            DismissClickListener noListener = new DismissClickListener(1);
            alertDialog.setNegativeButton(R.string.text_no, noListener);
            alertDialog.show(getParentFragmentManager(), "");
            return true;
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters are set explicitly; -1 is
        // MATCH_PARENT for width and height.
        this.rootView = inflater.inflate(R.layout.fragment_listview, null);
        this.rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ((TextView) this.rootView.findViewById(R.id.text_listbrowse_no_contents)).setOnClickListener(this);

        this.rootView.findViewById(R.id.layout_btn_refresh).setVisibility(8);
        this.rootView.findViewById(R.id.layout_btn_home).setVisibility(0);
        ((ImageView) this.rootView.findViewById(R.id.btn_home)).setOnClickListener(this);
        this.titleView = (TextView) this.rootView.findViewById(R.id.title_listbrowse);

        this.backButton = (ImageView) this.rootView.findViewById(R.id.btn_back);
        // The back button stays GONE until the first listing arrives and makes it visible.
        this.backButton.setVisibility(8);
        this.backButton.setOnClickListener(this);

        this.progressView = (FrameLayout) this.rootView.findViewById(R.id.progress_tablet_listbrowse);
        // The overlay gets a click listener that onClick ignores, so taps during a load are
        // absorbed instead of reaching the list.
        this.progressView.setOnClickListener(this);
        this.items = new ArrayList();

        FragmentActivity activity = getActivity();
        this.adapter =
                new ListBrowseAdapter(activity, R.layout.row_listbrowse_bralavio, this.items);

        this.adapter.animateRows = false;
        this.adapter.animatedPositions = new ArrayList();

        this.adapter.sourceName = "net_radio";

        ListBrowseAdapter adapter = this.adapter;
        ArrayList arrayList = this.items;
        adapter.context = activity;
        adapter.items = arrayList;
        adapter.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        adapter.albumArtLoader = new ImageQueue();
        this.listView = (ListView) this.rootView.findViewById(R.id.listView1);
        this.listView.setAdapter(this.adapter);
        this.listView.setSelection(0);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnScrollListener(this);
        // Sets the image queue size to the number of 46 dp slots that fit in the display height:
        // 1920 px at density 3 gives 1920 / 138, which is 13.
        ImageQueue.maxQueueSize = (int) (((float) ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getHeight()) / (getResources().getDisplayMetrics().density * 46.0f));
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onDestroyView does the same; whichever runs second finds bralavio null and skips.
        ClientHolder controller = this.controller;
        if (controller != null) {
            BralavioController bralavio = controller.bralavio;
            if (bralavio != null) {
                bralavio.release();
                controller.bralavio = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ClientHolder controller = this.controller;
        if (controller != null) {
            BralavioController bralavio = controller.bralavio;
            if (bralavio != null) {
                bralavio.release();
                controller.bralavio = null;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the flag stops onListItemsUpdated from chaining more page requests while
        // paused.
        this.isResumed = false;
        ClientHolder controller = this.controller;
        if (controller != null) {
            if (controller.handler == null) {
                controller.handler = new Handler(Looper.getMainLooper());
            }
            // Runs the idle task after 10 seconds; onResume removes every pending callback on this
            // handler, so a resume within that time cancels it.
            controller.handler.postDelayed(controller.idleTask, 10000L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.isResumed = true;
        // First resume only: builds the holder with -1 range and layer values, connects, sends the
        // start command for this zone, and seeds the history with the root sentinel. totalCount is
        // set to 7 for the top list.
        if (this.controller == null) {
            FragmentActivity activity = this.getActivity();
            ControllerListener listener = this;
            ClientHolder clientHolder = new ClientHolder();
            clientHolder.pendingRequest = null;
            clientHolder.bralavio = null;
            clientHolder.startIndex = -1;
            clientHolder.rangeCount = -1;
            clientHolder.layerIndex = -1;
            clientHolder.idleTask = new TaskRunnable(1, clientHolder);
            clientHolder.activity = activity;
            this.controller = clientHolder;
            this.controller.listener = listener;
            this.controller.setRange(1, 25);
            this.controller.connect();

            RoomInfo roomInfo = getCurrentZone();
            if (roomInfo != null) {
                String connectionMode = roomInfo.features.bralavioVersion;
                if (connectionMode != null) {
                    BralavioController bralavioController = this.controller.bralavio;
                    // The firmware version is applied only when a bralaVio controller is already
                    // set at this point and the version is not empty.
                    if (bralavioController != null && connectionMode.length() > 0) {
                        bralavioController.firmwareVersion = connectionMode;
                    }
                }
            }

            getDeviceController().sendCommand(20507, this.zoneNum, this.controlUrl);

            this.historyStack.add(null);

            this.progressView.setVisibility(0);
            this.totalCount = 7;
        }


        if (this.controller.handler == null) {
            this.controller.handler = new Handler(Looper.getMainLooper());
        }
        // Cancels the idle task posted by onPause.
        this.controller.handler.removeCallbacksAndMessages(null);
        // onDestroyView clears bralavio, so a recreated view reconnects here.
        if (this.controller.bralavio == null) {
            this.controller.connect();
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_home) {
            goHome();
        } else if (id == R.id.btn_back) {
            popBackStackSafely();
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        // Placeholder rows have a null item and are ignored.
        if (this.items == null || this.items.size() < position) {
            return;
        }
        // On the top list, outside search results, positions 0 and 1 mark isFirstPage, which the
        // long click later passes as the bookmark registered flag.
        if (!this.isSearchResult && this.currentLayer == 0) {
            if (position != 1 && position != 0) {
                this.isFirstPage = false;
            } else {
                this.isFirstPage = true;
            }
        }
        BralavioStationInfo itemAt = ((ListEntry2) adapterView.getItemAtPosition(position)).item;
        if (itemAt != null) {
            openItem(itemAt, true);
        }
    }


    /**
     * Long click on a row. Station, episode and on-demand rows open the bookmark dialog, using
     * frequency before rating as the bookmark URL. When neither is set, or for other row kinds, a
     * snackbar shows the row's title, URL or description. The event is always consumed.
     */
    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        String str = "";
        if (this.items != null && this.items.size() >= position) {
            BralavioStationInfo itemAt = ((ListEntry2) adapterView.getItemAtPosition(position)).item;
            if (itemAt != null) {
                if ("Station".equals(itemAt.id)) {
                    if (itemAt.frequency != null) {
                        this.showBookmarkDialog(itemAt.region, itemAt.frequency, this.isFirstPage);
                        return true;
                    } else if (itemAt.rating == null) {
                        str = itemAt.region;
                    } else {
                        this.showBookmarkDialog(itemAt.region, itemAt.rating, this.isFirstPage);
                        return true;
                    }
                } else if ("ShowEpisode".equals(itemAt.id)) {
                    if (itemAt.frequency != null) {
                        this.showBookmarkDialog(itemAt.album, itemAt.frequency, this.isFirstPage);
                        return true;
                    } else if (itemAt.rating == null) {
                        str = itemAt.album;
                    } else {
                        this.showBookmarkDialog(itemAt.album, itemAt.rating, this.isFirstPage);
                        return true;
                    }
                } else if ("ShowOnDemand".equals(itemAt.id)) {
                    if (itemAt.frequency != null) {
                        this.showBookmarkDialog(itemAt.network, itemAt.frequency, this.isFirstPage);
                        return true;
                    } else if (itemAt.rating == null) {
                        str = itemAt.network;
                    } else {
                        this.showBookmarkDialog(itemAt.network, itemAt.rating, this.isFirstPage);
                        return true;
                    }
                } else if (!"Dir".equals(itemAt.id)) {
                    if ("Display".equals(itemAt.id)) {
                        str = itemAt.description;
                    } else if ("RSS".equals(itemAt.id)) {
                        str = itemAt.url;
                    }
                } else {
                    str = itemAt.url;
                }
                UiHelper.showViewSnackbar(this.rootView, str, 0);
            }
        }
        return true;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * When scrolling stops, the first visible placeholder row triggers a 25-row request starting
     * there, so rows skipped by a fast scroll are fetched on demand. Example: a placeholder at
     * position 43 requests rows 44 to 68.
     */
    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == 0) {
            int firstVisible = absListView.getFirstVisiblePosition();
            int lastVisible = absListView.getLastVisiblePosition();
            int visibleCount = lastVisible - firstVisible;
            for (int i2 = 0; i2 < visibleCount; i2++) {
                int pos = i2 + firstVisible;
                // Only rows still waiting for their page have a null item; the bounds check keeps
                // the lookup inside the adapter.
                if (pos < absListView.getCount() &&
                        ((ListEntry2) absListView.getItemAtPosition(pos)).item == null) {
                    LocationPrefs.checkDebugMessage("bralaVio intercept! start=" + pos);
                    this.controller.cancelRequests();
                    ClientHolder controller = this.controller;
                    controller.setRange(1 + pos, 25);
                    loadItem(this.lastDirItem);
                    return;
                }
            }
        } else if (scrollState == 1) {
            this.adapter.animateRows = false;
        }
    }

}
