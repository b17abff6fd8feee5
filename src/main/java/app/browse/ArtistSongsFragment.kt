/*
 * Lists one artist's songs from the MediaStore and plays a song when its row is tapped. onCreate
 * reads the artist id and title, onCreateView binds the list and its cursor adapter, and
 * onActivityCreated starts loader 0. onLoadFinished swaps the loader's results into the adapter
 * and switches between the list and the empty text. Tapping a row logs the play with its origin
 * and passes the adapter's cursor and position to playFromCursor; a long press opens the playlist
 * picker for the song id. The scroll callbacks share scrollState, lastFirstVisible and mainHandler
 * to enable fast scrolling during a scroll and post fastScrollHider 500 ms after the list settles.
 */
package app.browse

import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.albumart.LocalBrowseCursorAdapter
import app.analytics2.AnalyticsHelper
import app.base.OverlayFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.parser.ResponseParser
import com.dalratix.av.musiccastcontroller.R
import kotlin.math.abs

/**
 * Lists the songs of one artist.
 */
class ArtistSongsFragment : OverlayFragment(), LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    /**
     * Set from "from_search_tab"; it decides whether plays are logged as "search" or "artist".
     */
    var fromSearchTab: Boolean = false
    /**
     * Artist id from "contents_id"; the loader selects songs whose ARTIST_ID equals it.
     */
    var contentsId: Long = 0
    var contentsTitle: String? = null
    var songList: ListView? = null
    var rootLayout: LinearLayout? = null
    lateinit var binding: FileBrowseBinding
    var songAdapter: LocalBrowseCursorAdapter? = null
    var emptyView: TextView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading songs from cursor
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    /**
     * requireArguments throws when no arguments were set; ArtistAlbumsFragment supplies these keys
     * when it opens this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        contentsId = args.getLong("contents_id")
        contentsTitle = args.getString("contents_title")
        fromSearchTab = args.getBoolean("from_search_tab", false)
    }

    /**
     * The adapter starts without a cursor; rows appear only after onLoadFinished swaps one in.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FileBrowseBinding.inflate(inflater)
        rootLayout = binding.root
        songList = binding.listView
        songList!!.onItemClickListener = this
        songList!!.onItemLongClickListener = this
        songList!!.setOnScrollListener(this)

        binding.title.text = contentsTitle
        binding.backButton.setOnClickListener(this)
        emptyView = binding.emptyText
        // Title and album are mapped for each row; _ID, DATA and ALBUM_ID from the query stay
        // available in the cursor.
        val from = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM)
        songAdapter = LocalBrowseCursorAdapter(requireActivity(), from, 8)
        songList!!.adapter = songAdapter
        return rootLayout
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> popBackStackSafely()
        }
    }

    /**
     * Plays the clicked song from the list's cursor.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, id: Long) {
        AnalyticsHelper(context, 19).logMusicPlay(if (fromSearchTab) "search" else "artist")
        // The cursor is taken from the list's adapter at click time, so position i points at the
        // same title-sorted rows that the list shows.
        val adapter = parent.adapter as CursorAdapter
        val cursor = adapter.cursor
        playFromCursor(cursor, i)

    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, i: Int, id: Long): Boolean {
        // Returning true consumes the long press so no click follows; id is the song's row id.
        ResponseParser.showPlaylistPicker(activity, id, 0)
        return true
    }

    //limit fastscroll refresh
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runnable posted 500 ms after scrolling stops with fast scroll on; it is cancelled while the
     * list moves.
     */
    val fastScrollHider = androidx.activity.b_2(20, this)
    var lastFirstVisible = INITIAL_STATE
    var scrollState = INITIAL_STATE
    /**
     * Any change of the first visible row cancels pending work on mainHandler; while not idle,
     * fast scroll is switched on if it is off.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (abs(lastFirstVisible - firstVisibleItem) > 0) {
            lastFirstVisible = firstVisibleItem
            if (mainHandler.hasMessages(0)) {
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
        if ((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !songList!!.isFastScrollEnabled) {
            songList!!.isFastScrollEnabled = true
        }
    }

    /**
     * Ignores repeats of the current state. Going idle posts fastScrollHider after 500 ms when
     * fast scroll is on; any other state cancels pending posts.
     */
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
        if (scrollState != i) {
            scrollState = i
            if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (songList!!.isFastScrollEnabled) {
                    mainHandler.postDelayed(fastScrollHider, 500)
                }
            } else if (mainHandler.hasMessages(0)) {
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Queries the shared audio table filtered by ARTIST_ID, sorted by lower-cased title so letter
     * case does not change the order.
     */
    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // Sets up the Cursor loader for querying songs by artist.
        // Query media files for songs performed by this artist.
        // Order the results by song name.
        val columns = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID)
        val selection = MediaStore.Audio.Media.ARTIST_ID + "=? "
        // Turns the id into the single selection argument, e.g. 42 becomes "42".
        val selectionArgs = arrayOf("" + contentsId)
        val sortOrder = "LOWER (" + MediaStore.Audio.Media.TITLE + ")ASC"
        return CursorLoader(requireActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, sortOrder)
    }

    // Called when a previously created loader has finished loading
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The asynchronous load is complete and the data
        // is now available for use, so hand the queried
        // Cursor to the adapter.
        val cursor = data
        // The loader keeps ownership of the cursor; the adapter only holds it.
        songAdapter!!.swapCursor(cursor)
        // The listview now displays the queried data.
        songAdapter!!.notifyDataSetChanged()
        // A null cursor or zero rows shows the empty text in place of the list.
        if (cursor != null && cursor.getCount() > 0) {
            emptyView!!.visibility = View.GONE
            songList!!.visibility = View.VISIBLE

        } else {
            // Show empty views
            emptyView!!.visibility = View.VISIBLE
            songList!!.visibility = View.GONE
        }
    }

    /**
     * Clears the adapter before the loader closes the old cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        // The last Cursor provided to onLoadFinished()
        // is about to be closed, so stop using it.
        //Clear the data in the adapter.
        songAdapter!!.swapCursor(null)
    }

    companion object {
        /**
         * Start value for lastFirstVisible and scrollState; 0 equals SCROLL_STATE_IDLE.
         */
        val INITIAL_STATE = 0
    }
}
