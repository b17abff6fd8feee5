/*
 * Lists the device's music artists from MediaStore in a one-column grid and lets the user open an
 * artist or add it to a playlist. onCreateView builds the grid and an adapter with no cursor. It
 * runs before onStart, which starts the loader, so the views exist when onLoadFinished swaps the
 * result in and chooses between the grid and the empty text. A tap opens ArtistAlbumsFragment for
 * that row and a long press opens the playlist picker. The scroll callbacks share
 * lastFirstVisible, scrollState and handler to turn on fast scrolling and post a delayed runnable
 * once scrolling stops.
 */
package app.browse;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.albumart.LocalBrowseCursorAdapter;
import app.base.QueueFragment;
import app.parser.ResponseParser;
import app.rooms.Checks;

public final class ArtistFragment extends QueueFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    public static final int LOADER_ID = 0;

    public LinearLayout root;
    public GridView gridView;
    public TextView emptyView;
    public LocalBrowseCursorAdapter adapter;

    public GridBrowseBinding binding;

    /**
     * Last first-visible position seen by onScroll; a change means the grid really moved.
     */
    public int lastFirstVisible;
    public int scrollState;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted as a runnable 500 ms after scrolling settles with fast scroll on; any later movement
     * removes it before it runs.
     */
    public final b_2 fastScrollRunnable = new b_2(21 , this);

    public ArtistFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reusing LOADER_ID makes a restart reattach to the existing loader, and data it already
        // holds is delivered to onLoadFinished again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Checks.checkNotNullParameter(inflater, "inflater");

//initialize the binding object
        binding = GridBrowseBinding.inflate(inflater);
        root = binding.getRoot();

//find the gridView element in the binding object
        gridView = binding.gridView;
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setNumColumns(1);
        gridView.setOnScrollListener(this);

//find the empty TextView and hide the loading container
        emptyView = binding.emptyText;
        // The loader fills the grid, so the loading container is not used; onLoadFinished decides
        // what is visible.
        binding.loadingContainer.setVisibility(View.GONE);

        String[] from = new String[]{MediaStore.Audio.Artists.ARTIST};
        adapter = new LocalBrowseCursorAdapter(requireContext(), from, 3);
        gridView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");

        String artist_name = null;
        Cursor cursor;

        cursor = adapter.getCursor();
        // Column 0 is ARTIST because it is first in the projection from onCreateLoader, so the
        // cursor must be moved to the tapped row before reading it.
        cursor.moveToPosition(position);
        artist_name = cursor.getString(0);

        ArtistAlbumsFragment frag = new ArtistAlbumsFragment();
        Bundle args = new Bundle();
        args.putLong("contents_id", id);
        args.putString("contents_title", artist_name);
        frag.setArguments(args);

        FragmentManager fm = getParentFragmentManager();
        // The albums screen is shown under the fragment tagged LocalParentFragment rather than
        // under this one.
        Fragment parentfrag = fm.findFragmentByTag("LocalParentFragment");
        showChildFragment(parentfrag, frag, null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Checks.checkNotNullParameter(parent, "parent");
        Checks.checkNotNullParameter(view, "view");

        // show options for the item
        ResponseParser.showPlaylistPicker(getActivity(), id, 2);
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a change of the top row counts as movement; repeated callbacks for the same
        // position leave pending work alone.
        if (Math.abs(lastFirstVisible - firstVisibleItem) > 0) {
            lastFirstVisible = firstVisibleItem;
            if (handler.hasMessages(0)) {
                // Clears everything pending on this fragment's handler, including the delayed
                // runnable, so it cannot fire mid-scroll.
                handler.removeCallbacksAndMessages(null);
            }
        }
        // enable fast scrolling
        if (scrollState != SCROLL_STATE_IDLE) {
            if (!gridView.isFastScrollEnabled()) {
                gridView.setFastScrollEnabled(true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState;

            if (scrollState == SCROLL_STATE_IDLE) {
                // if fast scroll is enabled, post the fast-scroll runnable after a delay
                if (gridView.isFastScrollEnabled()) {
                    // Example: a fling ends in SCROLL_STATE_IDLE, and fastScrollRunnable runs 500
                    // ms later unless onScroll sees a new first row first.
                    handler.postDelayed(fastScrollRunnable, 500);
                }
            } else if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] {
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        };
        String sortOrder = "LOWER (artist)" + "ASC";

        // CursorLoader runs the query off the main thread; a null selection returns every artist
        // on external storage.
        return new CursorLoader(requireContext(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        Cursor c = arg1;
        Checks.checkNotNullParameter(arg0, "arg0");
        // The loader owns its cursors and closes old ones itself, so the previous cursor is
        // swapped out rather than closed here.
        adapter.swapCursor(c);
        adapter.notifyDataSetChanged();

        // A null cursor and an empty result both show the empty text instead of the grid.
        if (c != null && c.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        Checks.checkNotNullParameter(arg0, "arg0");
        // The loader is about to close its last cursor, so the adapter drops it now instead of
        // reading a closed cursor later.
        adapter.swapCursor(null);
    }
}
