/*
 * Lists every audio track on the device from MediaStore, sorted by title, through one cursor
 * loader feeding a cursor adapter. Tapping a row plays from the cursor at that position, and
 * long-pressing opens the playlist picker for that track's id. Scroll callbacks enable fast scroll
 * while the list moves, and post scrollRunnable half a second after scrolling stops. Any later
 * movement clears that pending callback.
 */
package app.browse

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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.b_2
import androidx.fragment.app.FragmentActivity
import app.analytics2.AnalyticsHelper
import app.base.QueueFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.albumart.LocalBrowseCursorAdapter
import android.database.Cursor

class LocalSongFragment : QueueFragment(), LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

    lateinit var binding: FileBrowseBinding
    private var rootView: LinearLayout? = null
    var listView: ListView? = null

    private var emptyView: TextView? = null
    private var adapter: LocalBrowseCursorAdapter? = null
    /**
     * Last scroll state seen; 0 is idle.
     */
    private var scrollState = 0
    /**
     * First visible position at the last scroll callback, used to detect real movement.
     */
    private var lastFirstVisibleItem = 0
    private val handler = Handler(Looper.getMainLooper())
    private val scrollRunnable = b_2(25, this)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        binding = FileBrowseBinding.inflate(layoutInflater)
        rootView = binding.root
        binding.listView.also { listView = it }.setOnItemClickListener(this)
        listView!!.setOnItemLongClickListener(this)
        listView!!.setOnScrollListener(this)
        emptyView = binding.emptyText
        // The frame view is hidden (GONE) and never shown again here.
        binding.frame.visibility = 8
        val strArr = arrayOf("title", "artist")
        val activity: FragmentActivity = requireActivity()
        LocalBrowseCursorAdapter(activity, strArr, 1)
            .also { adapter = it }
        listView!!.setAdapter(adapter)
        return rootView
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, index: Int, j: Long) {
        AnalyticsHelper(context, 19).logMusicPlay("song")
        // Playback starts from the adapter's current cursor at the tapped position, so the whole
        // sorted list is available to play.
        playFromCursor((adapterView.getAdapter() as CursorAdapter).getCursor(), index)
    }

    /**
     * The row id is passed with content code 0, the same code the search screen uses for tracks.
     */
    override fun onItemLongClick(adapterView: AdapterView<*>, view: View, index: Int, j: Long): Boolean {
        app.parser.ResponseParser.showPlaylistPicker(
            activity, j, 0
        )
        return true
    }

    override fun onScroll(
        absListView: AbsListView,
        i: Int,
        i2: Int,
        i3: Int
    ) {
        // When the first visible row changes, everything queued on the handler is removed,
        // including a pending scrollRunnable.
        if (kotlin.math.abs(lastFirstVisibleItem - i) > 0) {
            lastFirstVisibleItem = i
            if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null as Any?)
            }
        }
        // Fast scroll is switched on whenever the list is not idle.
        if (scrollState != 0) {
            if (!listView!!.isFastScrollEnabled()) {
                listView!!.setFastScrollEnabled(true)
            }
        }
    }

    /**
     * On becoming idle with fast scroll on, scrollRunnable is posted after 500 ms; entering any
     * other state clears it instead.
     */
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
    if (scrollState != i) {
        scrollState = i
        if (i == 0) {
            if (listView!!.isFastScrollEnabled()) {
                handler.postDelayed(scrollRunnable, 500)
            }
        } else if (handler.hasMessages(0)) {
            handler.removeCallbacksAndMessages(null as Any?)
        }
    }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        return CursorLoader(
            requireActivity(),
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id", "title", "artist", "album_id", "_data"),
            null,
            null,
            "LOWER (title)ASC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        adapter!!.swapCursor(cursor)
        adapter!!.notifyDataSetChanged()
        // A null cursor or one with no rows shows the empty text and hides the list; otherwise the
        // reverse.
        if (!(cursor != null) || cursor.getCount() <= 0) {
            emptyView!!.setVisibility(0)
            listView!!.setVisibility(8)
        } else {
            emptyView!!.setVisibility(8)
            listView!!.setVisibility(0)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Swapping in null lets the adapter drop the cursor the loader is releasing.
        adapter!!.swapCursor(null as Cursor?)
    }

    companion object {
        private const val LOADER_ID = 0
    }

}
