/*
 * Starts a browse search on list main for the item at index whenever the search input returns
 * non-empty text.
 */
package app.listeners;

import android.view.View;

import app.rooms.Checks;
import app.rooms.SearchController;
import app.search.OnSearchListener;
import kotlin.text.Charsets;

public final class SearchTextCallback implements OnSearchListener {

    public final BrowseFragment fragment;
    public final int index;
    
    public SearchTextCallback(BrowseFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }
    @Override // app.search.OnSearchListener
    public final void onSearch(String query) {
        if (query == null) {
            return;
        }
        byte[] bytes = query.getBytes(Charsets.UTF_8);
        Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // XOR with true negates the test, so only a query with at least one UTF-8 byte, that is a
        // non-empty string, shows the progress view and starts the search.
        if ((bytes.length == 0) ^ true) {
            View view = this.fragment.progressView;
            Checks.checkNotNull(view);
            view.setVisibility(View.VISIBLE);
            SearchController searchController = this.fragment.browseState;
            Checks.checkNotNull(searchController);
            searchController.search(this.index, "main", query);
        }
    }
}
