/*
 * Shows one artist's albums from the device MediaStore in a grid and opens either an album's
 * detail or the artist's full song list. onCreate reads the artist id and title from the
 * arguments, onCreateView builds the grid and its cursor adapter, and onActivityCreated starts
 * loader 0, whose query in onCreateLoader depends on the API level. onLoadFinished hands the
 * cursor to the adapter and switches between the grid and the empty text. The scroll callbacks
 * share scrollState, lastFirstVisible and mainHandler to turn fast scrolling on during a scroll
 * and post fastScrollHider 500 ms after the grid settles.
 */
package app.browse

import android.content.res.Configuration
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.albumart.LocalBrowseCursorAdapter
import app.base.OverlayFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.parser.ResponseParser
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import kotlin.math.abs

/**
 * Shows the albums of one artist in a grid, with an entry that lists all of the artist's songs.
 */
class ArtistAlbumsFragment : OverlayFragment(),
    LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener,
    View.OnClickListener,
    AbsListView.OnScrollListener,
    AdapterView.OnItemLongClickListener {
    /**
     * True when opened from the search tab; it is forwarded to both child fragments so they know
     * where they were opened from.
     */
    var fromSearchTab: Boolean = false
    /**
     * MediaStore artist id from the "contents_id" argument; it filters the album query and is
     * passed on to the song list.
     */
    var contentsId: Long = 0
    var contentsTitle: String? = null
    var albumGrid: GridView? = null
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: GridBrowseBinding
    var rootLayout: LinearLayout? = null
    var albumAdapter: LocalBrowseCursorAdapter? = null
    var emptyView: TextView? = null

    /**
     * Starts loader 0 once the activity exists; initLoader reuses an existing loader with that id
     * rather than creating a new one, and results arrive in this fragment's callbacks.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading albums from cursor
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    /**
     * requireArguments throws if the caller set no arguments; a missing "from_search_tab" key
     * counts as false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        contentsId = args.getLong("contents_id")
        contentsTitle = args.getString("contents_title")
        fromSearchTab = args.getBoolean("from_search_tab", false)
    }

    /**
     * Wires the grid's click, long-click and scroll listeners to this fragment, sets the column
     * count and title, shows the all-songs entry and attaches the album adapter, which has no rows
     * until onLoadFinished supplies a cursor.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GridBrowseBinding.inflate(inflater)
        rootLayout = binding.root
        albumGrid = binding.gridView
        albumGrid!!.onItemClickListener = this
        albumGrid!!.onItemLongClickListener = this
        albumGrid!!.setOnScrollListener(this)
        val config = resources.configuration
        val orientation = config.orientation
        updateColumnCount()
        emptyView = binding.emptyText
        binding.allSongLayout.visibility = View.VISIBLE
        binding.allSongLayout.setOnClickListener(this)
        binding.titleText.text = contentsTitle
        binding.backButton.setOnClickListener(this)
        // Initialize cursor Adapter for loading album.
        val from = arrayOf(MediaStore.Audio.Albums.ALBUM)
        // Only the album name column is mapped for display; the other queried columns, including
        // _ID and ALBUM_ART, stay available in the cursor.
        albumAdapter = LocalBrowseCursorAdapter(requireActivity(), from, 7)
        albumGrid!!.adapter = albumAdapter
        return rootLayout
    }

    override fun onClick(v: View) {
        when (v.id) {

            // Opens ArtistSongsFragment with the same "contents_id" and "contents_title" keys that
            // it reads in its onCreate.
            R.id.layout_artist_allsong -> {
                // With the exit transition cleared, this fragment plays no exit transition while
                // the child is shown.
                exitTransition = null
                val af = ArtistSongsFragment()
                val a = Bundle()
                a.putLong("contents_id", contentsId)
                a.putString("contents_title", contentsTitle)
                // Only written when true, because the reader treats a missing key as false.
                if (fromSearchTab) {
                    a.putBoolean("from_search_tab", true)
                }
                af.arguments = a
                showChildFragment(this, af, null)
            }
            R.id.btn_back -> popBackStackSafely()
        }
    }

    /**
     * The grid must already exist here, since updateColumnCount dereferences albumGrid.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnCount()
    }

    /**
     * Picks the column count from the screen class and width thresholds, testing the widest
     * threshold first so the first match wins. Example: a non-large screen where
     * isWideScreen(activity, 840f) is false but isWideScreen(activity, 600f) is true gets 3
     * columns; a large screen below the 960f threshold gets 2.
     */
    fun updateColumnCount() {
        val isLargeScreen = UiHelper.isLargeScreen(activity)
        val NUM_LARGE_COL = 2
        val NUM_LARGE_COL_WIDE = 3
        val NUM_SMALL_COL = 2
        val NUM_SMALL_COL_WIDE = 3
        val NUM_SMALL_COL_MORE_WIDE = 4
        if (isLargeScreen) {
            if (UiHelper.isWideScreen(activity, 960f)) {
                albumGrid!!.numColumns = NUM_LARGE_COL_WIDE
            } else {
                albumGrid!!.numColumns = NUM_LARGE_COL
            }
        } else {
            if (UiHelper.isWideScreen(activity, 840f)) {
                albumGrid!!.numColumns = NUM_SMALL_COL_MORE_WIDE
            } else if (UiHelper.isWideScreen(activity, 600f)) {
                albumGrid!!.numColumns = NUM_SMALL_COL_WIDE
            } else {
                albumGrid!!.numColumns = NUM_SMALL_COL
            }
        }


    }

    /**
     * When an album is clicked, opens the fragment with its detail information and sets its arguments.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, id: Long) {
        // The row's album art view carries its path as a tag when one is known; with a null tag no
        // "albumart_path" is sent.
        val AlbumArtImageView = view.findViewById<View>(R.id.img_local_list_albumart) as ImageView
        val nextFrag = AlbumDetailFragment()
        val arguments = Bundle()
        // id is the adapter's row id for the clicked album.
        arguments.putLong("contents_id", id)
        if (AlbumArtImageView.tag != null) {
            arguments.putString("albumart_path", AlbumArtImageView.tag.toString())
        }

        // Exactly one origin flag is set: from_search_tab or from_artist_tab.
        if (fromSearchTab) {
            arguments.putBoolean("from_search_tab", true)
        } else {
            arguments.putBoolean("from_artist_tab", true)
        }

        nextFrag.arguments = arguments
        showChildFragment(this, nextFrag, null)
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, i: Int, id: Long): Boolean {
        // Returning true consumes the long press, so onItemClick does not fire for it as well.
        ResponseParser.showPlaylistPicker(activity, id, 1)
        return true
    }

    //limit fastscroll refresh
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runnable posted 500 ms after scrolling stops with fast scroll on; onScroll and non-idle
     * state changes cancel it while the grid is moving.
     */
    val fastScrollHider = androidx.activity.b_2(19, this)
    /**
     * Both start at 0, which equals SCROLL_STATE_IDLE, so the grid counts as idle at the top until
     * the first callbacks arrive.
     */
    var lastFirstVisible = INITIAL_STATE
    var scrollState = INITIAL_STATE
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // True whenever the first visible item differs from the last one seen. Example: moving
        // from item 0 to 12 records 12 and cancels anything pending on mainHandler, so the 500 ms
        // wait only restarts once scrolling stops again.
        if (abs(lastFirstVisible - firstVisibleItem) > 0) {
            lastFirstVisible = firstVisibleItem
            if (mainHandler.hasMessages(0)) {
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
        // Turns fast scrolling on as soon as a scroll is in progress, and only if it is not
        // already on.
        if ((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !albumGrid!!.isFastScrollEnabled) {
            albumGrid!!.isFastScrollEnabled = true
        }

    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Acts only on a real state change. Going idle posts fastScrollHider after 500 ms if fast
        // scroll is on; any other state cancels everything pending on mainHandler.
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (albumGrid!!.isFastScrollEnabled) {
                    mainHandler.postDelayed(fastScrollHider, 500)
                }
            } else if (mainHandler.hasMessages(0)) {
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * From Q on, the shared albums table is filtered by ARTIST_ID; earlier levels use the
     * per-artist albums URI, which is already scoped to contentsId, so no selection is needed.
     * Both sort by lower-cased album name, so "abba" comes before "Beatles".
     */
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // Sets up the Cursor loader for querying albums by artist.
        // Query media files for the albums performed by this artist.
        // Order the results by album name.
        val columns = arrayOf(MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums._ID)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val selection = MediaStore.Audio.Media.ARTIST_ID + "=? "
            val selectionArgs = arrayOf(java.lang.Long.toString(contentsId))
            val sortOrder = "LOWER (" + MediaStore.Audio.Albums.ALBUM + ")ASC"
            CursorLoader(requireActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, sortOrder)
        } else {
            val sortOrder = "LOWER (" + MediaStore.Audio.Albums.ALBUM + ")ASC"
            val selectionArgs: Array<String>? = null
            val selection: String? = null
            CursorLoader(requireActivity(), MediaStore.Audio.Artists.Albums.getContentUri("external", contentsId), columns, selection, selectionArgs, sortOrder)
        }
    }

    // Called when a previously created loader has finished loading
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The asynchronous load is complete and the data
        // is now available for use, so hand the queried
        // Cursor to the adapter.
        val cursor = data
        // The loader owns the cursor, so it is swapped in here and not closed.
        albumAdapter!!.swapCursor(cursor)
        // The grid now displays the queried data.
        albumAdapter!!.notifyDataSetChanged()
        // A null or empty result hides the grid and shows the empty text.
        if (cursor != null && cursor.getCount() > 0) {
            emptyView!!.visibility = View.GONE
            albumGrid!!.visibility = View.VISIBLE
        } else {
            // Show empty views
            emptyView!!.visibility = View.VISIBLE
            albumGrid!!.visibility = View.GONE
        }
    }

    /**
     * Drops the adapter's reference before the loader closes the cursor, so the grid never reads a
     * closed cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        // The last Cursor provided to onLoadFinished()
        // is about to be closed, so stop using it.
        //Clear the data in the adapter.
        albumAdapter!!.swapCursor(null)
    }

    override fun popBackStackSafely() {
        super.popBackStackSafely()

    }

    companion object {

        /**
         * Shared starting value for lastFirstVisible and scrollState.
         */
        val INITIAL_STATE = 0
    }

}
