/*
 * Shows a dialog with a paged grid of playlist entries for one input of a room, and starts
 * playback of an entry when it is tapped. onStart connects a SearchController to this fragment and
 * fetches the list. Each delivered page reaches onConnect, which reads the controller's program
 * state. When the layer or total changes, onConnect refills the grid with hidden placeholders,
 * then puts the received entries into their slots. After each page, and while scrolling,
 * scheduleProgress looks for placeholders near the visible rows and asks for the page that starts
 * there, showing the progress overlay meanwhile. The last* fields hold the previous page so
 * repeated identical deliveries are skipped; onError resets them to -1.
 */
package app.listeners

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import app.adapters.YxcBrowseAdapter
import app.alexa.FeatureFlags
import app.base.ManagedFragment
import app.model.ProgramInfo
import app.model.ProgramSpec
import app.model.TrackEntry
import app.reporting.LocationPrefs
import app.rooms.ControlListener
import app.rooms.SearchController
import app.search.AlertDialogFragment
import app.ui.util.UiHelper
import app.browse.BrowseItem
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class AddToPlaylistFragment : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    AdapterView.OnItemLongClickListener, ControlListener, AbsListView.OnScrollListener {
    /**
     * Read from the "key_input" argument. It picks the tile-layout check in onConnect and is
     * handed to the adapter and the controller; without it onStart never fetches.
     */
    var inputKey: String? = null
    /**
     * From the "target_index" argument, -1 when absent; passed to the controller and to
     * playNetUsbPlaylist.
     */
    var targetIndex: Int = 0
    var selectedIndex: Int = 0
    private var gridView: GridView? = null
    var progressView: FrameLayout? = null
    private var items: ArrayList<BrowseItem>? = null
    private var adapter: YxcBrowseAdapter? = null
    private var browseController: SearchController? = null
    private var noContentsText: TextView? = null
    /**
     * These two throttle onScroll: the first visible row and the time of the last scroll-triggered
     * check.
     */
    private var lastFirstVisibleItem = 0
    private var lastScrollTime: Long = 0
    private var handler: Handler? = null
    /**
     * Counts identical pages that arrive while the overlay is showing; the third one hides the
     * overlay.
     */
    private var unchangedRefreshCount = 0
    private var restorePosition = -1

    @JvmField var parentFragment: AlertDialogFragment? = null

    /**
     * Snapshot of the last handled page; -1 means none, so the next page always counts as a
     * change.
     */
    private var lastType = -1
    private var lastLayer = -1
    private var lastCurrent = -1
    private var lastCount = -1

    private var lastTitles = ""
    /**
     * Runs for each delivered page and merges it into the placeholder list, doing nothing once the
     * fragment is detached from its activity.
     */
    override fun onConnect() {
        if (activity != null) {
            browseController!!.program?.let { state ->
                if (adapter!!.playingIndex != state.selected) {
                    adapter!!.playingIndex = state.selected
                    adapter!!.notifyDataSetChanged()
                }

                // Summary of the received page; the text itself is not used
                String.format(
                    "layer:%d, Name:%s, Current:%d, Max:%d ,Size:%d\n",
                    state.stationId,
                    state.text,
                    state.flags,
                    state.rdsIndex,
                    state.items.size
                )
                // Here stationId serves as the layer, flags as the first slot of this page, and
                // rdsIndex as the total number of slots.
                val layer: Int = state.stationId
                val currentIndex: Int = state.flags
                val type: Int = state.rdsIndex
                val programs = state.items

                var capabilities = ""
                // The concatenated names serve as a cheap fingerprint of the page, compared
                // against lastTitles.
                var titles = ""
                for (program in programs) {
                    capabilities += program.capabilities
                    titles += program.name
                }

                // The same layer, start, total and size with the same names means a repeat. With
                // the overlay up, three repeats hide it so it cannot spin forever.
                if (lastLayer == layer && lastCurrent == currentIndex && lastType == type && lastCount == programs.size) {
                    if (titles == lastTitles) {
                        if (progressView!!.visibility == View.VISIBLE) {
                            unchangedRefreshCount++

                            if (unchangedRefreshCount == 3) {
    
                                unchangedRefreshCount = 0
                                progressView!!.visibility = View.GONE
                            }
                        }

                        return
                    }
                    else {
    
                        // Names differ under the same numbers, so the snapshot is cleared to force
                        // the rebuild below.
                        lastLayer = -1
                        lastType = -1
                        lastCurrent = -1
                        lastCount = -1
                    }
                }

                unchangedRefreshCount = 0
                lastTitles = titles

                // A total of zero is an empty list: the snapshot is stored so repeats are
                // filtered, and the empty text is shown.
                if (type == 0) {

                    lastLayer = layer
                    lastType = type
                    lastCurrent = currentIndex
                    lastCount = programs.size

                    showContent(false)
                    return
                }

                var updateScroll = false

                // A new layer or total (or a cleared snapshot) rebuilds the grid;
                // smoothScrollBy(0, 0) stops any fling before the items are replaced.
                if (layer != lastLayer || type != lastType) {

                    gridView!!.smoothScrollBy(0, 0)
                    updateScroll = true

                    restorePosition = -1

                    var preferLarge = false

                    // For these inputs, tiles are used if any browsable entry with a non-empty
                    // shortName comes before the first entry tagged "section". For example,
                    // [browsable "a", section] gives tiles, while [section, browsable "a"] does
                    // not.
                    val key = inputKey
                    when (key) {
                        "server", "deezer", "tidal" -> {

                            for (program in programs) {
                                if (program.containsTag("section")) {
                                    break
                                }

                                if (program.hasCapability(FeatureFlags.BROWSABLE) && program.shortName != null && program.shortName.length > 0) {
                                    preferLarge = true
                                }
                            }
                        }
                    }

                    if (preferLarge) {

                        // Tile mode: two columns with general_4 spacing, after which updateColumns
                        // picks the real column count from the screen width.
                        gridView!!.verticalSpacing =
                            resources.getDimension(R.dimen.general_4).toInt()
                        gridView!!.horizontalSpacing =
                            resources.getDimension(R.dimen.general_4).toInt()
                        gridView!!.numColumns = 2
                        adapter!!.setViewMode(2)

                        val orientation = resources.configuration.orientation
                        updateColumns()
                    } else {

                        // List mode: one column with 1px row spacing.
                        gridView!!.verticalSpacing = 1
                        gridView!!.horizontalSpacing = 0
                        gridView!!.numColumns = 1
                        adapter!!.setViewMode(1)
                    }

                    // The list is refilled with one hidden placeholder per slot, e.g. 50
                    // placeholders for a total of 50, so the grid has its full length before any
                    // page arrives.
                    items!!.clear()

                    for (i in 0 until type) {
                        val spec: ProgramSpec =
                            ProgramSpec(ProgramInfo(), "", null, 0, null, null, null, null)
                        val item: BrowseItem = BrowseItem(spec)
                        item.hidden = true
                        items!!.add(item)
                    }

                    adapter!!.notifyDataSetChanged()
                }

                // Entry i goes to slot currentIndex + i, so a start of 20 with 8 entries fills
                // slots 20..27. Only slots that exist and are still hidden get replaced: filled
                // slots are kept and entries past the end are dropped.
                for (i in programs.indices) {
                    val place: Int = currentIndex + i
                    val spec = programs[i]
                    val item = BrowseItem(spec)

                    if (spec == null) {
                        continue
                    }

                    if (place < items!!.size) {
                        val item2 = items!![place]

                        if (item2.hidden) {
                            // Tells the adapter this item has just replaced a placeholder.
                            item.pendingReveal = true
                            items!!.removeAt(place)
                            items!!.add(place, item)
                        }
                    }
                }

                adapter!!.notifyDataSetChanged()

                lastLayer = layer
                lastType = type
                lastCurrent = currentIndex
                lastCount = programs.size
                showContent(true)

                // The jump to the page start happens only after a rebuild. Later pages leave the
                // scroll position alone.
                if (updateScroll) {
                    gridView!!.setSelection(currentIndex)
                }

                // The overlay must be hidden first, because scheduleProgress only requests more
                // when the overlay is not visible.
                progressView!!.visibility = View.GONE

                scheduleProgress()
            }
        }
    }

    override fun onStateUpdate(listDescription: TrackEntry) {
    }

    /**
     * Error 100 clears the snapshot and shows the empty text. Error 112 clears it and asks again
     * from -1. Any other error hides the overlay and shows the empty text only if nothing is
     * loaded yet.
     */
    override fun onError(error: Int) {
        if (activity == null) {
            return
        }

        when (error) {
            100 -> {
                UiHelper.showViewSnackbarRes(
                    fragmentView,
                    R.string.text_access_error,
                    0
                )
                lastLayer = -1
                // The chained assignments set all four snapshot fields to -1.
                lastType = lastLayer
                lastCurrent = lastType
                lastCount = lastCurrent
                showContent(false)
            }

            112 -> {
                UiHelper.showViewSnackbarRes(
                    fragmentView,
                    R.string.text_access_denied,
                    0
                )
                lastLayer = -1
                lastType = lastLayer
                lastCurrent = lastType
                lastCount = lastCurrent
                browseController!!.requestList(-1, true)
            }

            else -> {

                UiHelper.showViewSnackbarRes(
                    fragmentView,
                    R.string.text_access_error,
                    0
                )
                progressView!!.visibility = View.GONE
                if (items!!.size == 0) {
                    showContent(false)
                }
            }
        }
    }

    /**
     * The grid appears only when content is requested and the last total was above zero. Otherwise
     * the empty text replaces the grid, but only if the grid was showing, and the overlay is
     * always hidden.
     */
    private fun showContent(isContent: Boolean) {
        if (isContent && lastType > 0) {
            if (gridView!!.visibility == View.VISIBLE) {
                return
            }

            gridView!!.visibility = View.VISIBLE
            noContentsText!!.visibility = View.GONE
        } else {
            if (gridView!!.visibility == View.VISIBLE) {
                gridView!!.visibility = View.GONE
                noContentsText!!.visibility = View.VISIBLE
            }

            progressView!!.visibility = View.GONE
        }
    }

    override fun onDisconnect() {
    }

    override fun onPowerChanged(on: Boolean) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {}
        }
    }

    /**
     * Margins and tile columns depend on orientation and width, so both are worked out again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutDialog(dialog, resources.configuration.orientation)
        updateColumns()
    }

    /**
     * The overlay stays up until a later page or error callback hides it; position is used
     * directly as the index within the target playlist.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = parent.getItemAtPosition(position) as BrowseItem

        progressView!!.visibility = View.VISIBLE
        selectedIndex = position
        deviceManager!!.playNetUsbPlaylist(zoneNumber, targetIndex, position, controlUrl, null)
    }

    /**
     * Shows the entry's full name; returning true stops the normal click from firing.
     */
    override fun onItemLongClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        val item = parent.getItemAtPosition(position) as BrowseItem
        UiHelper.showViewSnackbar(fragmentView, item.content.name, 0)

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            inputKey = requireArguments().getString("key_input", null)
            targetIndex = requireArguments().getInt("target_index", -1)
        }

        // Created here so it exists before onCreateDialog and onStart use it.
        browseController = SearchController()
    }

    /**
     * Builds the dialog view. The items list is shared with the adapter, so changes show up after
     * notifyDataSetChanged. The overlay starts visible until the first page arrives.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_add_to_playlist, null)
        fragmentView!!.isClickable = true
        fragmentView!!.isSoundEffectsEnabled = false
        // Swallows clicks on the dialog background
        fragmentView!!.setOnClickListener(View.OnClickListener { })

        gridView = fragmentView!!.findViewById<View>(R.id.gridView1) as GridView
        gridView!!.onItemClickListener = this
        gridView!!.onItemLongClickListener = this
        gridView!!.setOnScrollListener(this)

        items = ArrayList()
        adapter = YxcBrowseAdapter(activity, items!!)
        adapter!!.serviceName = inputKey
        gridView!!.adapter = adapter

        progressView =
            fragmentView!!.findViewById<View>(R.id.progress_tablet_listbrowse) as FrameLayout
        progressView!!.setOnClickListener(this)
        progressView!!.visibility = View.VISIBLE

        noContentsText = fragmentView!!.findViewById<View>(R.id.text_listbrowse_no_contents) as TextView

        val dialog = Dialog(activity, R.style.MyDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(fragmentView!!)
        dialog.setCanceledOnTouchOutside(true)

        layoutDialog(dialog, resources.configuration.orientation)
        return dialog
    }

    override fun onPause() {
        super.onPause()

        // Closing the dialog also dismisses the parent alert if it is shown, and stops the
        // controller's current search.
        parentFragment?.takeIf{ it.isShown() }?.dismiss()

        browseController!!.cancelSearch(false)
    }

    override fun onStart() {
        super.onStart()

        // Page and error callbacks come back to this fragment through the listener; the cast
        // requires the host to be MainActivity.
        browseController!!.listener = this
        browseController!!.callback =
            (activity as MainActivity?)!!.mainActivityCallbackManager

        browseController!!.listId = "playlist"
        browseController!!.targetIndex = targetIndex

        adapter!!.browseType = "playlist"

        val controlUrl = controlUrl

        // Fetching happens only when a control URL, an input, a device manager and a matching room
        // all exist; otherwise the overlay stays up.
        if (controlUrl != null && inputKey != null && deviceManager != null && deviceManager!!.clientManager.getRoomByKey(
                zoneNumber, controlUrl
            ) != null
        ) {
            val room = deviceManager!!.clientManager.getRoomByKey(zoneNumber, controlUrl)
            browseController!!.device = room!!.device
            browseController!!.zone = zoneNumber
            browseController!!.input = inputKey
            browseController!!.fetch()
        }
    }

    /**
     * Makes the window full screen and insets the content by margins. The margins are scaled 1x,
     * 2x past the 600 width check, or 3x past the 840 check, e.g. landscape at factor 2 gives side
     * margins of general_80 × 2.
     */
    private fun layoutDialog(dialog: Dialog?, orientation: Int) {
        if (dialog != null) {
            val window = dialog.window
            val lp = window!!.attributes
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp

            var factor = 1f

            if (UiHelper.isWideScreen(activity, 840f)) {
                factor = 3f
            } else if (UiHelper.isWideScreen(activity, 600f)) {
                factor = 2f
            }

            val view = fragmentView!!.findViewById<View>(R.id.layout_add_to_playlist_base)
            val params = view.layoutParams as ViewGroup.MarginLayoutParams

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.topMargin = (resources.getDimension(R.dimen.general_24) * factor).toInt()
                params.bottomMargin = (resources.getDimension(R.dimen.general_24) * factor).toInt()
                params.leftMargin = (resources.getDimension(R.dimen.general_80) * factor).toInt()
                params.rightMargin = (resources.getDimension(R.dimen.general_80) * factor).toInt()
            } else {
                params.topMargin = (resources.getDimension(R.dimen.general_40) * factor).toInt()
                params.bottomMargin = (resources.getDimension(R.dimen.general_40) * factor).toInt()
                params.leftMargin = (resources.getDimension(R.dimen.general_24) * factor).toInt()
                params.rightMargin = (resources.getDimension(R.dimen.general_24) * factor).toInt()
            }

            view.requestLayout()
        }
    }

    /**
     * Only tile mode (viewMode above 1) changes columns. Large screens get 3 or 2 at the 960
     * check; others get 4, 3 or 2 at the 840 and 600 checks.
     */
    private fun updateColumns() {
        if (adapter!!.viewMode > 1) {
            var numColumns: Int

            if (UiHelper.isLargeScreen(activity)) {
                numColumns = if (UiHelper.isWideScreen(
                        activity,
                        960f
                    )
                ) 3 else 2
            } else {
                numColumns = if (UiHelper.isWideScreen(
                        activity,
                        840f
                    )
                ) 4 else if (UiHelper.isWideScreen(activity, 600f)) 3 else 2
            }

            gridView!!.numColumns = numColumns
        }
    }

    private fun scheduleProgress() {
        // The handler is created once, on the main looper.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        // Requests go out only while the overlay is hidden, so at most one page request is in
        // flight at a time.
        if (progressView!!.visibility != View.VISIBLE) {
            handler!!.post {
                // The check is posted so it runs after the grid has laid out new items. The fetch
                // asks for the page starting at the first placeholder among the visible slots and
                // the 5 after them.
                val first = gridView!!.firstVisiblePosition
                // For example, with rows 10..17 visible and 100 items, slots 10..22 are checked;
                // an empty list makes the range empty.
                val last = minOf(gridView!!.lastVisiblePosition + 5, items!!.size - 1)
                val missing = (first..last).firstOrNull { items!![it].hidden }
                if (gridView!!.visibility == View.VISIBLE && missing != null) {

                    progressView!!.visibility = View.VISIBLE

                    browseController!!.requestList(missing, true)
                }
            }
        }
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {

        // Fires only after a jump of more than 2 rows and more than 500 ms since the last trigger:
        // a move from 10 to 12 is ignored, while 10 to 14 counts.
        if (Math.abs(lastFirstVisibleItem - firstVisibleItem) > 2 && (System.currentTimeMillis() - lastScrollTime) > 500) {
            LocationPrefs.checkDebugMessage("onScroll firstVisibleItem=$firstVisibleItem")

            lastScrollTime = System.currentTimeMillis()
            lastFirstVisibleItem = firstVisibleItem
            scheduleProgress()
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        when (scrollState) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                // When scrolling stops, any placeholders now in view are requested.
                scheduleProgress()
            }

            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                // New-item animation is turned off once the user drags the grid.
                adapter!!.animateNewItems = false
            }

            AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
            }
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
