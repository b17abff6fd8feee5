/*
 * Lists the tracks of one MediaStore audio genre, sorted by title without regard to case. onCreate
 * reads the genre id and title from the arguments, and onCreateView builds the list around a
 * LocalBrowseCursorAdapter. onActivityCreated then starts a CursorLoader, and onLoadFinished swaps
 * its cursor into that adapter. Taps pass the adapter's cursor and the tapped position to
 * playFromCursor, long presses pass the row id to ResponseParser.showPlaylistPicker, and the back
 * button calls popBackStackSafely. The scroll callbacks share scrollState, lastScrollY and a
 * main-thread handler, so the fast-scroll thumb shows while the list moves and goes 500 ms after
 * it stops.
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

class GenreMembersFragment : OverlayFragment(), LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    companion object {
        /**
         * Loader id passed to initLoader; onCreateLoader ignores the id, so this fragment runs a
         * single loader.
         */
        const val defaultIndex = 0
    }

    private lateinit var binding: FileBrowseBinding
    private var rootLayout: LinearLayout? = null
    var listView: ListView? = null
    private var cursorAdapter: LocalBrowseCursorAdapter? = null
    private var emptyView: TextView? = null
    /**
     * Last state reported to onScrollStateChanged; it starts at 0, which equals SCROLL_STATE_IDLE.
     */
    private var scrollState = 0
    /**
     * First visible position seen by the last onScroll that moved the list.
     */
    private var lastScrollY = 0

    private val handler: Handler = Handler(Looper.getMainLooper())

    // Turns the fast-scroll thumb off again once the list has come to rest
    private val fastScrollRunnable = Runnable {
        listView!!.isFastScrollEnabled = false
    }

    /**
     * Genre id from the "contents_id" argument; it is 0 when the key is absent.
     */
    private var contentsId = 0L
    private var contentsTitle: String? = null

    override fun popBackStackSafely() {
        super.popBackStackSafely()
    }

    /**
     * This runs after onCreateView, so cursorAdapter, listView and emptyView are set before any
     * onLoadFinished call. initLoader reuses an existing loader with id 0 instead of querying
     * again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        LoaderManager.getInstance(this)
            .initLoader(defaultIndex, null, this)
    }

    override fun onCreateLoader(
        id: Int,
        bundle: Bundle?
    ): Loader<Cursor> {
        val projection = arrayOf(
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID
        )

        val uri = MediaStore.Audio.Genres.Members.getContentUri("external", contentsId)

        // With no selection, every member of the genre is returned. LOWER makes the order
        // case-insensitive, so "apple" sorts before "Banana".
        return CursorLoader(requireContext(), uri, projection, null, null, "LOWER (title)ASC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val newData = data

        cursorAdapter!!.swapCursor(newData)
        cursorAdapter!!.notifyDataSetChanged()

        // A null or empty cursor shows the empty text in place of the list.
        if (newData != null && newData.count > 0) {
            emptyView!!.visibility = View.GONE
            listView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.VISIBLE
            listView!!.visibility = View.GONE
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference to the cursor that the loader is about to close.
        cursorAdapter!!.swapCursor(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments.let {
            // Throws NullPointerException when the fragment was created without arguments.
            contentsId = it!!.getLong("contents_id")
            contentsTitle = it.getString("contents_title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FileBrowseBinding.inflate(inflater)
        rootLayout = binding.root

        listView = binding.listView
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this
        listView!!.setOnScrollListener(this)

        emptyView = binding.emptyText

        binding.title.text = contentsTitle
        binding.backButton.setOnClickListener(this)

        val from = arrayOf(
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST
        )
        val listMode = 9
        cursorAdapter = LocalBrowseCursorAdapter(requireContext(), from, listMode)
        listView!!.adapter = cursorAdapter

        return rootLayout
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                super.popBackStackSafely()
            }
        }
    }

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        AnalyticsHelper(context, 19).logMusicPlay("genre")

        // This is the adapter that onLoadFinished filled, so position indexes the same
        // title-sorted cursor.
        val cursorAdapter = parent.adapter as CursorAdapter
        val cursor = cursorAdapter.cursor

        playFromCursor(cursor, position)
    }

    override fun onItemLongClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        itemId: Long
    ): Boolean {
        // itemId is the row's _id column, which CursorAdapter requires. Returning true consumes
        // the press, so no click follows it.
        ResponseParser.showPlaylistPicker(activity, itemId, 0)

        return true
    }

    override fun onScroll(
        view: AbsListView, firstVisibleItem: Int,
        visibleItemCount: Int, totalItemCount: Int
    ) {
        // Any change of the first visible row cancels every pending handler callback, including a
        // queued fastScrollRunnable, so the thumb is not hidden while the list still moves.
        if (abs(lastScrollY - firstVisibleItem) > 0) {
            lastScrollY = firstVisibleItem
            if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null)
            }
        }

        // Fast scroll is switched on whenever a scroll event arrives while the list is not idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!listView!!.isFastScrollEnabled) {
                listView!!.isFastScrollEnabled = true
            }
        }
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState
            // Example: a fling settles at time t, so the thumb goes at t + 500 ms. A touch at t +
            // 200 ms leaves the idle state, and the else branch removes the queued runnable first.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (listView!!.isFastScrollEnabled) {
                    handler.postDelayed(fastScrollRunnable, 500L)
                }
            } else {
                if (handler.hasMessages(0)) {
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }
}
