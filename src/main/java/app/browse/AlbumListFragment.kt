/*
 * Lists every album in the media store as a grid whose column count follows the screen size and is
 * recomputed on configuration changes. onActivityCreated starts loader 0 over the albums table,
 * sorted by lowercased title, and onLoadFinished swaps the cursor into the adapter and switches
 * between grid and empty text. Tapping an album opens AlbumDetailFragment with its id and art tag,
 * and a long press opens a playlist picker. Scroll callbacks turn fast scroll on while the grid
 * moves and post a delayed runnable once it comes to rest, cancelling it if scrolling resumes.
 */
package app.browse

import android.content.res.Configuration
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
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.b_2
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.albumart.LocalBrowseCursorAdapter
import app.base.QueueFragment
import app.ui.util.UiHelper
import app.parser.ResponseParser

import com.dalratix.av.musiccastcontroller.R

class AlbumListFragment : QueueFragment(), LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    /**
     * Set in onCreateView; updateColumnCount and the scroll and load callbacks read it, so they
     * must not run before the view exists.
     */
    lateinit var binding: GridBrowseBinding
    private var rootLayout: LinearLayout? = null
    private var albumAdapter: LocalBrowseCursorAdapter? = null
    // fast scroll
    private var scrollState = 0
    private var firstVisibleItem = 0
    /**
     * The delayed runnable is posted on the main looper, 500 ms after the grid goes idle.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val fastScrollEnabler = b_2(18, this)
    companion object {
        private val defaultFlag = 0
    }

    /**
     * Large screens use 2 columns, or 3 when the 960 check passes; other screens use 2, 3 when the
     * 600 check passes, or 4 when the 840 check passes, which is tested first.
     */
    fun updateColumnCount() {
        var columnCount: Int
        if (UiHelper.isLargeScreen(activity)) {
            columnCount = 2
            if (UiHelper.isWideScreen(activity, 960.0f)) {
                columnCount = 3
            }
        } else {
            columnCount = 2
            if (UiHelper.isWideScreen(activity, 840.0f)) {
                columnCount = 4
            } else if (UiHelper.isWideScreen(activity, 600.0f)) {
                columnCount = 3
            }
        }
        binding.gridView.numColumns = columnCount
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = GridBrowseBinding.inflate(inflater)
        rootLayout = binding.root
        binding.gridView.onItemClickListener = this
        binding.gridView.onItemLongClickListener = this
        binding.gridView.setOnScrollListener(this)
        val orientation = resources.configuration.orientation
        updateColumnCount()
        // The loading container stays hidden; the grid and empty text are toggled in
        // onLoadFinished.
        binding.loadingContainer.visibility = View.GONE
        val from = arrayOf(
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST
        )
        // The adapter binds the album and artist columns; the integer argument is passed on as is.
        albumAdapter = LocalBrowseCursorAdapter(
            requireActivity(), from, 2
        )
        binding.gridView.adapter = albumAdapter
        return rootLayout
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnCount()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The art view's tag, when set, is passed as the "albumart_path" key that
        // AlbumDetailFragment looks up in BitmapCache.
        val artImage = view.findViewById<View>(R.id.img_local_list_albumart) as ImageView
        val nextFragment = AlbumDetailFragment()
        val args = Bundle()
        // id is the album row's _ID, which AlbumDetailFragment uses to select that album's tracks.
        args.putLong("contents_id", id)
        if (artImage.tag != null) {
            args.putString("albumart_path", artImage.tag.toString())
        }
        nextFragment.arguments = args
        // The detail fragment is shown under the fragment tagged "LocalParentFragment" in the
        // parent fragment manager.
        showChildFragment(parentFragmentManager.findFragmentByTag("LocalParentFragment"), nextFragment, null)
    }

    override fun onItemLongClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        ResponseParser.showPlaylistPicker(
            activity, id, 1
        )
        return true
    }

    override fun onScroll(view: AbsListView, firstVisible: Int, visibleCount: Int, totalCount: Int) {
        // Any change in the first visible position cancels the pending runnable, so it cannot fire
        // while the grid is still moving; posted runnables carry message code 0, which
        // hasMessages(0) detects.
        if (Math.abs(firstVisibleItem - firstVisible) > 0) {
            firstVisibleItem = firstVisible
            if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null)
            }
        }
        // Fast scroll is switched on whenever the grid is not idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!binding.gridView.isFastScrollEnabled) {
                binding.gridView.isFastScrollEnabled = true
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Only a real state change is handled: entering idle with fast scroll on posts the
        // runnable, and leaving idle cancels any pending one.
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState
            if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (binding.gridView.isFastScrollEnabled) {
                    handler.postDelayed(fastScrollEnabler, 500)
                }
            } else if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    public override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // _ID is required by the cursor adapter and becomes the item id passed to onItemClick and
        // onItemLongClick.
        val from = arrayOf(
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums._ID
        )
        return CursorLoader(
            requireActivity(),
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            from, null, null,
            "LOWER (album)ASC"
        )
    }

    public override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val c = data
        albumAdapter!!.swapCursor(c)
        albumAdapter!!.notifyDataSetChanged()
        // A null cursor is treated the same as an empty one and shows the empty text.
        if (c != null && c.count > 0) {
            binding.emptyText.visibility = View.GONE
            binding.gridView.visibility = View.VISIBLE
        } else {
            binding.emptyText.visibility = View.VISIBLE
            binding.gridView.visibility = View.GONE
        }
    }

    public override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference before the loader closes the cursor it had delivered.
        albumAdapter!!.swapCursor(null)
    }
}
