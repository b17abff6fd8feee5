/*
 * Searches the device's local audio library as the user types, running three parallel cursor
 * queries over tracks, artists and albums. Each edit of the search field restarts all three
 * loaders with the escaped text. Each finished load stores its cursor in a field and cancels any
 * running list refresh before launching a new one. Tapping a row plays a track or opens an artist
 * or album screen. Long-pressing a row opens a playlist picker.
 */
package app.browse

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import app.albumart.ArtworkLoader
import app.base.QueueFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.views.ViewFinder
import com.google.android.material.search.c_2
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalSearchFragment : QueueFragment(), LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, TextWatcher, TextView.OnEditorActionListener {

    lateinit var binding: LocalSearchBinding
    private var searchText: String? = null
    private var rootView: LinearLayout? = null
    var listView: ListView? = null
    var emptyView: TextView? = null
    var progressBar: ProgressBar? = null
    var searchField: EditText? = null
    var resultAdapter: ListRowAdapter? = null
    var adapter: ArtworkLoader? = null
    /**
     * Latest cursors delivered by loaders 0, 1 and 2; each is cleared to null when its loader is
     * reset.
     */
    @JvmField var trackCursor: Cursor? = null
    @JvmField var artistCursor: Cursor? = null
    @JvmField var albumCursor: Cursor? = null
    /**
     * Backing list handed to resultAdapter in onCreateView; allItems is allocated there too, so
     * both are null before the view exists.
     */
    var matchedItems: ArrayList<LocalSearchStatus>? = null
    @JvmField var allItems: ArrayList<LocalSearchStatus>? = null
    /**
     * The refresh task launched by the last onLoadFinished; setting its cancelled flag is how a
     * newer load or a tap stops it.
     */
    private var searchTask: LoadContext? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = ArtworkLoader(requireActivity(), 3)
        // Starting the loaders with no arguments sends the first queries down the empty-term path
        // in onCreateLoader.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        LoaderManager.getInstance(this).initLoader(1, null, this)
        LoaderManager.getInstance(this).initLoader(2, null, this)
    }

    override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    }

    /**
     * The view is inflated without a parent, so the returned layout is attached by the fragment
     * machinery rather than here.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_localsearch, null, false)
        // Each child view is looked up in turn; the id of the first missing one is reported below
        var missingId = R.id.btn_search_cancel
        val cancelButton = ViewFinder.findChildView(view, R.id.btn_search_cancel) as ImageView?
        if (cancelButton != null) {
            missingId = R.id.editText_localsearch
            val editText = ViewFinder.findChildView(view, R.id.editText_localsearch) as EditText?
            if (editText != null) {
                missingId = R.id.layout_editText
                val editLayout = ViewFinder.findChildView(view, R.id.layout_editText) as LinearLayout?
                if (editLayout != null) {
                    missingId = R.id.listview_localsearch
                    val listview = ViewFinder.findChildView(view, R.id.listview_localsearch) as ListView?
                    if (listview != null) {
                        missingId = R.id.progressBar_localsearch
                        val bar = ViewFinder.findChildView(view, R.id.progressBar_localsearch) as ProgressBar?
                        if (bar != null) {
                            missingId = R.id.text_no_contents_localsearch
                            val noContents =
                                ViewFinder.findChildView(view, R.id.text_no_contents_localsearch) as TextView?
                            if (noContents != null) {
                                // The binding is built only when all six child views were found;
                                // otherwise control falls through to the exception below.
                                binding = LocalSearchBinding(
                                    view as LinearLayout,
                                    cancelButton,
                                    editText,
                                    editLayout,
                                    listview,
                                    bar,
                                    noContents
                                )
                                rootView = binding.root
                                binding.listviewLocalsearch.also { listView = it }.setOnItemClickListener(this)
                                listView!!.setOnItemLongClickListener(this)
                                listView!!.setOnTouchListener(c_2(2, this))
                                // Clearing the field fires afterTextChanged, which restarts the
                                // three loaders with the new text.
                                binding.btnSearchCancel.setOnClickListener { searchField!!.setText("") }
                                // Both the empty-results text and the progress bar start hidden
                                // (GONE).
                                binding.textNoContentsLocalsearch.also { emptyView = it }.setVisibility(8)
                                binding.progressBarLocalsearch.also { progressBar = it }.setVisibility(8)
                                binding.editTextLocalsearch.also { searchField = it }.addTextChangedListener(this)
                                searchField!!.setOnEditorActionListener(this)
                                matchedItems = ArrayList<LocalSearchStatus>()
                                allItems = ArrayList<LocalSearchStatus>()
                                // The adapter holds matchedItems itself, so later changes to that
                                // list show up once the adapter is notified.
                                resultAdapter = ListRowAdapter(this, requireActivity(), matchedItems!! as List<Any?>)
                                listView!!.adapter = resultAdapter
                                return rootView
                            }
                        }
                    }
                }
            }
        }
        // Names the first view that could not be found, e.g. if the list view is absent the
        // message holds the resource name of listview_localsearch.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Requeries only when the text actually differs from the last one searched; typing "a" and
     * then setting "a" again leaves the loaders alone. A null editable is ignored.
     */
    override fun afterTextChanged(editable: Editable?) {
    val str: String = editable?.toString() ?: return
    if (searchText == null || searchText != str) {
        searchText = str
        val bundle = Bundle()
        bundle.putString("searchText", searchText)
        // All three loaders receive the same bundle, so track, artist and album results always
        // reflect one search term.
        LoaderManager.getInstance(this).restartLoader(0, bundle, this)
        LoaderManager.getInstance(this).restartLoader(1, bundle, this)
        LoaderManager.getInstance(this).restartLoader(2, bundle, this)
    }
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
    }

    /**
     * Hides the soft keyboard on IME action 6 (done) without a key event, or on Enter (key 66)
     * being released. Returns true in every case, so the editor action is always consumed.
     */
    override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
    if (keyEvent == null && i == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 1)) {
        (requireActivity().getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
            textView.windowToken,
            0
        )
    }
    return true
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, index: Int, j: Long) {
    // Stops any list refresh still running and hides the progress bar before acting on the tap.
    searchTask?.cancelled = true
    progressBar!!.setVisibility(8)
    val item = adapterView.getItemAtPosition(index) as LocalSearchStatus
    // Type 0 rows are tracks, 1 artists and 2 albums, matching the loader that produced them.
    when (item.type) {
        0 -> {
            if (!item.playable) {
                app.ui.util.UiHelper.showActivitySnackbar(
                    0,
                    activity,
                    resources.getText(R.string.text_android_browse_unable_to_play)
                )
            } else {
                app.analytics2.AnalyticsHelper(context, 19).logMusicPlay("search")
                val arrayList = ArrayList<String?>()
                arrayList.add(item.id.toString())
                // The track is played directly only when confirmReplaceQueue returns false.
                if (!confirmReplaceQueue(0, arrayList)) {
                    playSongList(0, arrayList as MutableList<String?>)
                }
            }
        }

        1 -> {
            val artistAlbumsFragment: ArtistAlbumsFragment = ArtistAlbumsFragment()
            val bundle: Bundle = Bundle()
            bundle.putLong("contents_id", item.id)
            bundle.putString("contents_title", item.title)
            bundle.putBoolean("from_search_tab", true)
            artistAlbumsFragment.setArguments(bundle)
            // The new screen is shown as a child of the fragment tagged LocalParentFragment, with
            // from_search_tab telling it where it was opened from.
            showChildFragment(parentFragmentManager.findFragmentByTag("LocalParentFragment"), artistAlbumsFragment, null)
        }

        2 -> {
            val albumDetailFragment: AlbumDetailFragment = AlbumDetailFragment()
            val bundle2: Bundle = Bundle()
            bundle2.putLong("contents_id", item.id)
            bundle2.putBoolean("from_search_tab", true)
            albumDetailFragment.setArguments(bundle2)
            showChildFragment(parentFragmentManager.findFragmentByTag("LocalParentFragment"), albumDetailFragment, null)
        }
    }
    }

    /**
     * Passes the row id and a content code to the playlist picker: tracks pass 0, artists pass 2
     * and albums pass 1. Always returns true, so the long press never also fires a click.
     */
    override fun onItemLongClick(adapterView: AdapterView<*>, view: View, index: Int, j: Long): Boolean {
        val localSearchStatus = adapterView.getItemAtPosition(index) as LocalSearchStatus
        when (localSearchStatus.type) {
            0 -> app.parser.ResponseParser.showPlaylistPicker(
                activity, localSearchStatus.id, 0
            )

            1 -> app.parser.ResponseParser.showPlaylistPicker(
                activity, localSearchStatus.id, 2
            )

            2 -> app.parser.ResponseParser.showPlaylistPicker(
                activity, localSearchStatus.id, 1
            )
        }
        return true
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
    }

    /**
     * Builds one MediaStore query per loader id, matching the search term anywhere in the title,
     * artist or album name.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        var trimmedSearchText: String = ""
        if (bundle != null && bundle.getString("searchText") != null) {
            // Escape the LIKE wildcards and quotes of the typed text
            trimmedSearchText = bundle.getString("searchText")!!
                .replace("\\", "\\\\", false)
                .replace("%", "\\%", false)
                .replace("_", "\\_", false)
                .replace("'", "''", false)
        }
        // An empty term is replaced by a fixed string, so the query never runs with a bare %%
        // pattern.
        if (trimmedSearchText.toByteArray(Charsets.UTF_8).count() < 1) {
            trimmedSearchText = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        }
        when (i) {
            0 -> {
                return CursorLoader(
                    requireActivity(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        "title",
                        "artist",
                        "album",
                        "_id",
                        "_data",
                        "album_id"
                    ),
                    StringBuilder("title LIKE '%").append(trimmedSearchText).append("%' ESCAPE")
                        .append(" '\\'").toString(),
                    null,
                    "LOWER (title)ASC"
                )
            }

            1 -> {
                return CursorLoader(
                    requireActivity(),
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        "artist",
                        "_id"
                    ),
                    StringBuilder("artist LIKE '%").append(trimmedSearchText).append("%' ESCAPE")
                        .append(" '\\'").toString(),
                    null,
                    "LOWER (artist)ASC"
                )
            }

            2 -> {
                return CursorLoader(
                    requireActivity(),
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        "album",
                        "artist",
                        "album_art",
                        "_id"
                    ),
                    StringBuilder("album LIKE '%").append(trimmedSearchText).append("%' ESCAPE")
                        .append(" '\\'").toString(),
                    null,
                    "LOWER (album)ASC"
                )
            }

            else -> {
                return CursorLoader(
                    requireActivity(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        "title",
                        "artist",
                        "album",
                        "_id",
                        "_data",
                        "album_id"
                    ),
                    StringBuilder("title LIKE '%").append(trimmedSearchText).append("%' ESCAPE")
                        .append(" '\\'").toString(),
                    null,
                    "LOWER (title)ASC"
                )
            }
        }
    }

    /**
     * Each of the three loaders calls this, so a single search can start up to three refreshes;
     * each new one cancels the one before.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        when (loader.id) {
            0 -> trackCursor = cursor
            1 -> artistCursor = cursor
            2 -> albumCursor = cursor
        }

        searchTask?.cancelled = true

        val loadContext = LoadContext(this)
        searchTask = loadContext
        // The refresh runs on the main dispatcher, so it can touch the views directly.
        loadContext.launch(Dispatchers.Main) { refreshList(loadContext) }
    }

    /**
     * Dropping the reference keeps a refresh from reading a cursor the loader has released.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    when (loader.id) {
        0 -> this.trackCursor = null
        1 -> this.artistCursor = null
        2 -> this.albumCursor = null
    }
    }

    companion object {
        private const val DEFAULT_LOADER_ID = 0
    }

}
