/*
 * Shows the device's audio genres in a one-column grid, which a CursorLoader fills in the
 * background from the MediaStore genre table. onCreateView builds the views and the cursor
 * adapter, and then onActivityCreated starts loader 0. The finished cursor is swapped into the
 * adapter and decides whether the grid or the empty text shows. A tap opens GenreMembersFragment
 * for that genre's ID and name, while a long press opens the playlist picker for the genre ID.
 * onLoadFinished uses the adapter and views without a null guard, so it relies on onCreateView
 * having run first.
 */
package app.browse;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.albumart.LocalBrowseCursorAdapter;
import app.base.QueueFragment;
import app.parser.ResponseParser;
import app.rooms.Checks;

/**
 * Browse genres.
 */
public final class GenresFragment extends QueueFragment
    implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

  /**
   * Null until onCreateView creates it, and the tap and loader callbacks read from its cursor
   * after that.
   */
  public LocalBrowseCursorAdapter adapter=null;

  public GridBrowseBinding binding=null;
  public GridView gridView=null;
  public TextView emptyText=null;
  public LinearLayout rootView=null;

  /**
   * Marks the call and starts the genre loader.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Start background loader.
    LoaderManager.getInstance(this).initLoader(0,null,this);
  }

  /**
   * Called for creating view.
   *
   * @param inflater Layout inflater.
   * @param container Container.
   * @param savedInstanceState Saved instance.
   *
   * @return View.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Initialize variables.
    Checks.checkNotNullParameter(inflater,"inflater");
    binding=GridBrowseBinding.inflate(inflater);
    rootView=binding.getRoot();
    gridView=binding.gridView;
    Checks.checkNotNull(gridView);
    gridView.setOnItemClickListener(this);
    gridView.setOnItemLongClickListener(this);
    // A single column makes the grid behave as a plain list.
    gridView.setNumColumns(1);

    // Get empty text and hide loading screen.
    emptyText=binding.emptyText;
    FrameLayout prog=binding.loadingContainer;
    // The loading overlay is hidden at once, and onLoadFinished sets the grid and empty-text
    // visibility later.
    prog.setVisibility(View.GONE);

    // Set adapter.
    String[] contentFrom={"name"};
    adapter=new LocalBrowseCursorAdapter(requireActivity(),
        contentFrom,4);
    gridView.setAdapter(adapter);
    return rootView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onItemClick(
      AdapterView<?> aParent,
      View aView,
      int pos,
      long id) {
    Checks.checkNotNullParameter(aParent,"parent");
    Checks.checkNotNullParameter(aView,"view");
    Checks.checkNotNull(adapter);
    Cursor cursor=adapter.getCursor();
    // Column 0 is name, the first entry in the loader's projection, so this reads the tapped
    // genre's title.
    cursor.moveToPosition(pos);
    String contentTitle=cursor.getString(0);

    // Set fragment and data.
    GenreMembersFragment fragment=new GenreMembersFragment();

    // Set data.
    Bundle data=new Bundle();
    // The genre's row id and title reach GenreMembersFragment under these two keys.
    data.putLong("contents_id",id);
    data.putString("contents_title",contentTitle);
    fragment.setArguments(data);

    // Replace and show.
    showChildFragment(getParentFragmentManager().findFragmentByTag("LocalParentFragment"),fragment,
        null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onItemLongClick(
      AdapterView<?> aParent,
      View aView,
      int pos,
      long id) {
    Checks.checkNotNullParameter(aParent,"parent");
    Checks.checkNotNullParameter(aView,"view");
    // Returning true consumes the long press, so onItemClick does not also fire for it.
    ResponseParser.showPlaylistPicker(getActivity(),id,3);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Loader<Cursor> onCreateLoader(
      int id,
      Bundle bundle) {
    String[] mProjection={"name","_id"};
    CursorLoader list;
    // On API 29 and above the query also drops rows whose _id is null, while older versions take
    // every genre row. Both versions sort by the lowercased name in ascending order.
    if(Build.VERSION.SDK_INT>=29) {
      list=new CursorLoader(requireActivity(),
          MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,mProjection,
          "(_id IS NOT NULL)",null,"LOWER (name)"+"ASC");
    } else {
      list=new CursorLoader(requireActivity(),
          MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,mProjection,null,null,
          "LOWER (name)"+"ASC");
    }
    return list;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLoadFinished(
      Loader<Cursor> arg0,
      Cursor data) {
    Cursor cursor=data;
    Checks.checkNotNullParameter(arg0,"arg0");
    adapter.swapCursor(cursor);
    adapter.notifyDataSetChanged();
    // A null cursor or one with zero rows shows the empty text in place of the grid. For example,
    // a device with no genres returns a count of 0 and gets the empty text.
    if(cursor==null||cursor.getCount()<=0) {
      emptyText.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
    } else {
      emptyText.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLoaderReset(
      Loader<Cursor> arg0) {
    Checks.checkNotNullParameter(arg0,"arg0");
    Checks.checkNotNull(adapter);
    // Detaching the cursor keeps the grid from reading a cursor the loader is releasing.
    adapter.swapCursor(null);
  }
}
