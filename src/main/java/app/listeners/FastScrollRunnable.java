/*
 * Runs posted work for a BrowseFragment's grid. Type 0 switches fast scrolling off. Any other type
 * scans the visible rows for the first item whose hidden flag is set and asks the fragment's
 * SearchController to load the list from that position. lastFocusPosition on the fragment
 * remembers the last position asked for, so running again over the same rows sends no second
 * request.
 */
package app.listeners;

import android.widget.AbsListView;
import android.widget.AdapterView;

import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.rooms.SearchController;

import app.browse.BrowseItem;

/**
 * Type 0 turns fast scroll off. Any other type asks for the page of the first visible row still waiting for its page.
 */
public final class FastScrollRunnable implements Runnable {
    public final BrowseFragment browseFragment;
    /**
     * 0 disables fast scroll; every other value runs the scan.
     */
    public final int type;

    public FastScrollRunnable(BrowseFragment browseFragment, int i) {
        this.type = i;
        this.browseFragment = browseFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                int i = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                AbsListView absListView = this.browseFragment.gridView;
                Checks.checkNotNull(absListView);
                absListView.setFastScrollEnabled(false);
                return;
            default:
                int i2 = BrowseFragment.DEFAULT_MODE2;
                Checks.checkNotNullParameter(this.browseFragment, "this$0");
                AdapterView<?> adapterView = this.browseFragment.gridView;
                // A null grid skips the scan entirely.
                if (adapterView != null) {
                    int firstVisiblePosition = adapterView.getFirstVisiblePosition();
                    AdapterView<?> adapterView1 = this.browseFragment.gridView;
                    Checks.checkNotNull(adapterView1);
                    // Counts the visible rows: first 10 and last 14 give 14 − 10 + 1 = 5, so
                    // positions 10 to 14 are checked.
                    int visibleCount = adapterView1.getLastVisiblePosition() - firstVisiblePosition + 1;
                    // Focus the first enabled item among the visible ones.
                    for (int offset = 0; offset < visibleCount; offset++) {
                        int position = offset + firstVisiblePosition;
                        try {
                            AdapterView<?> adapterView2 = this.browseFragment.gridView;
                            Checks.checkNotNull(adapterView2);
                            if (position < adapterView2.getCount()) {
                                AdapterView<?> adapterView3 = this.browseFragment.gridView;
                                Checks.checkNotNull(adapterView3);
                                // Items must be BrowseItem; a ClassCastException here, like any
                                // other exception in this loop, is swallowed and the scan moves on
                                // to the next position.
                                BrowseItem browseItem = (BrowseItem) adapterView3.getItemAtPosition(position);
                                if (browseItem != null && browseItem.hidden) {
                                    LocationPrefs.checkMessage("getArroundLineData position=" + position);
                                    // Only a new position updates lastFocusPosition and sends
                                    // requestList(position, true); the scan stops at the first
                                    // hidden item either way, even when browseState is null.
                                    if (this.browseFragment.lastFocusPosition != position) {
                                        this.browseFragment.lastFocusPosition = position;
                                        SearchController searchController = this.browseFragment.browseState;
                                        if (searchController != null) {
                                            searchController.requestList(position, true);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
                return;
        }
    }
}
