/*
 * Shows one zone's browsable content list in a GridView and turns taps, long presses and search
 * text into control requests on a SearchController (browseState). onCreate reads the arguments.
 * onCreateView builds the views and a first YxcBrowseAdapter over itemList. onResume registers the
 * fragment as browseState's listener and binds it to the room, zone and input. onConnect then
 * reads browseState.program and compares it with the last* snapshot fields: a changed layer
 * rebuilds itemList as hidden placeholders, and each received slice replaces placeholders at its
 * offset. progressView doubles as the loading flag that several methods check before acting.
 */
package app.listeners

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

import app.adapters.BrowseListener
import app.adapters.YxcBrowseAdapter
import app.alexa.FeatureFlags
import app.alexa.NetworkProc
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.browse.BrowseItem
import app.base.OverlayFragment
import app.model.ProgramInfo
import app.model.ProgramSpec
import app.model.TrackEntry
import app.nowplaying.NowPlayingFragment
import app.reporting.LocationPrefs
import app.rooms.ControlListener
import app.rooms.SearchController
import app.search.AlertDialogFragment
import app.search.SearchTextDialogFragment
import app.settings.DialogClickListener2
import app.settings.MultiItemClickListener
import app.ui.AccountManageFragment
import app.ui.util.UiHelper

/**
 * Acts as click, item-click, long-press, scroll and text listener for its own views, and as the
 * ControlListener and BrowseListener for browseState and the adapter, so every callback runs
 * against the same fields below.
 */
class BrowseFragment : OverlayFragment(), View.OnClickListener, AdapterView.OnItemClickListener, ControlListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, TextWatcher, BrowseListener {
    lateinit var rootView: View
    lateinit var titleView: TextView
    lateinit var backButton: ImageView
    lateinit var pandoraListView: View
    lateinit var downmarkImage: ImageView
    lateinit var progressView: FrameLayout
    lateinit var gridView: GridView
    /**
     * Backing list shared with browseAdapter; onConnect fills it with one hidden placeholder per
     * expected entry, then swaps real items in by position.
     */
    lateinit var itemList: ArrayList<BrowseItem>
    private lateinit var browseAdapter: YxcBrowseAdapter
    private lateinit var noContentsView: TextView
    private lateinit var createStationView: View
    lateinit var searchEditText: EditText
    /**
     * Both search fields are reset to an empty string by afterTextChanged on every edit.
     */
    @JvmField var searchText: String? = null
    @JvmField var lastSearchText: String? = null
    /**
     * Holds whichever option or search dialog was opened last; onConnect dismisses it when a
     * different list arrives.
     */
    @JvmField var listDialog: AlertDialogFragment? = null
    /**
     * Layout chooser dialog; onClick refuses to open a second one while this one is shown.
     */
    private var layoutDialog: AlertDialogFragment? = null
    /**
     * The four last* fields snapshot the list last drawn: lastLayer is stationId, lastCurrent is
     * rdsIndex, lastMax is flags and lastSize is the item count. A value of -1 means no snapshot,
     * so the next onConnect treats the data as a new layer.
     */
    @JvmField var lastCurrent = -1
    @JvmField var lastLayer = -1
    @JvmField var lastMax = -1
    @JvmField var lastSize = -1
    /**
     * Item names of the last drawn slice joined without a separator, used to spot a slice that
     * changed while its counters stayed the same.
     */
    private var lastText = ""
    lateinit var browseState: SearchController
    /**
     * lastFirstVisible and lastScrollTime throttle onScroll so it schedules an update only after a
     * jump of more than two rows and over 500 ms.
     */
    private var lastFirstVisible = 0
    var lastScrollTime = 0L
    @JvmField var lastFocusPosition = -1
    var mainHandler: Handler? = null
    /**
     * Counts consecutive onConnect calls that bring an unchanged list while progressView is
     * visible; the third one hides the progress view.
     */
    private var unchangedPolls = 0
    /**
     * Set from the key_create_station argument; it changes the list id, click handling, teardown
     * and title handling throughout.
     */
    var createStationMode = false
    @JvmField var serviceId: String? = null
    /**
     * Name of the item whose option menu was opened last, reused by the result snackbar and the
     * description dialog.
     */
    var selectedTitle: String? = null
    @JvmField var selectedItem = -1
    /**
     * True selects the multi-column grid when a list qualifies for it. For serviceId "server" it
     * is reloaded in onResume from option.dat and saved again by toggleListLayout.
     */
    @JvmField var listLayout = true
    lateinit var tracker: AnalyticsHelper
    /**
     * Last scroll state passed to onScrollStateChanged; any non-zero value makes onScroll turn
     * fast scrolling on.
     */
    var scrollState = 0
    private var lastScrollItem = 0
    /**
     * fastScrollHider is posted here 500 ms after scrolling goes idle, and its pending post is
     * removed when scrolling restarts or the first visible row moves.
     */
    private val fastScrollHandler = Handler(Looper.getMainLooper())
    private val fastScrollHider = FastScrollRunnable(this, 0)

    /**
     * Refreshes the now-playing fragment, sends request 20482 and refreshes now playing, then
     * leaves the screen in create-station mode. Any exception is caught and dropped, so the steps
     * after a failing one are skipped without notice.
     */
    override fun onDisconnect() {
        try {
            val usefulFragment = parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
            usefulFragment?.updateNowPlaying()
            deviceController.sendGet(20482, null)
            refreshNowPlaying(true)
            if (createStationMode) {
                popBackStackSafely()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Renders browseState.program. An unchanged list only advances the poll counter. A new layer
     * rebuilds the adapter around placeholders, and otherwise the received slice is merged into
     * place. Does nothing while detached or while program is null.
     */
    override fun onConnect() {
        if (activity != null) {
            val list = browseState.program
            if (list != null) {
                // Keeps the adapter's playing marker in line with the list's selected index, and
                // redraws only when that index moved.
                if (browseAdapter.playingIndex != list.selected) {
                    browseAdapter.playingIndex = list.selected
                    browseAdapter.notifyDataSetChanged()
                }
                String.format("layer:%d, Name:%s, Current:%d, Max:%d ,Size:%d\n", list.stationId, list.text, list.flags, list.rdsIndex, list.items.size)
                var allRows = ""
                var allAttr = ""
                // Joins every item name into allAttr so the comparison below can tell when the
                // content changed but the counters did not.
                val iterator = list.items.iterator()
                while (iterator.hasNext()) {
                    val nextPend = iterator.next()
                    allRows = allRows + nextPend.capabilities
                    allAttr = allAttr + nextPend.name
                }
                // Same layer, offset, total and slice size as last time. When the names also
                // match, nothing is redrawn.
                if (lastLayer == list.stationId && lastMax == list.flags && lastCurrent == list.rdsIndex && lastSize == list.items.size) {
                    if (allAttr == lastText) {
                        // Example: with the progress view showing, three identical polls in a row
                        // take unchangedPolls to 1, 2 and 3, and the third hides the progress view
                        // and resets the counter.
                        if (progressView.visibility == View.VISIBLE) {
                            val countPend = unchangedPolls + 1
                            unchangedPolls = countPend
                            if (countPend == 3) {
                                unchangedPolls = 0
                                progressView.visibility = View.GONE
                            }
                        }
                        return
                    }
                    // The counters match but the names differ. Clearing the snapshot makes
                    // stationId differ from lastLayer (-1) below, so the list is rebuilt as a new
                    // layer.
                    lastCurrent = -1
                    lastLayer = -1
                    lastMax = -1
                    lastSize = -1
                }
                unchangedPolls = 0
                lastText = allAttr
                // Open dialogs were built from item positions of the old list, so both are closed
                // once a changed list arrives.
                if (layoutDialog != null) {
                    val myDialog = layoutDialog!!
                    if (myDialog.shown) {
                        myDialog.dismiss()
                    }
                }
                if (listDialog != null) {
                    val myDialog = listDialog!!
                    if (myDialog.shown) {
                        myDialog.dismiss()
                    }
                }
                // An rdsIndex of 0 is the empty-list case: the title and snapshot are set, and
                // updateEmptyState(false) swaps the grid for the no-contents text.
                if (list.rdsIndex == 0) {
                    backButton.visibility = View.VISIBLE
                    if (!createStationMode) {
                        // At layer 0 the title is the client's translated name for serviceId;
                        // deeper layers use the list's own text. In create-station mode the title
                        // set in onResume is kept.
                        if (list.stationId == 0) {
                            titleView.text = deviceController.getCurrentClient()?.getTranslatedName(serviceId)
                        } else {
                            titleView.text = list.text
                        }
                    }
                    lastLayer = list.stationId
                    lastCurrent = list.rdsIndex
                    lastMax = list.flags
                    lastSize = list.items.size
                    updateEmptyState(false)
                } else {
                    // A rebuild is needed when the layer changes, when the total shrinks on a
                    // slice starting at 0, when the total grows, or in create-station mode on a
                    // slice starting at 0. Example: lastLayer 2 and lastCurrent 50, then stationId
                    // 2, rdsIndex 50 and flags 20 is no rebuild, only a merge from position 20.
                    val newLayer = if (list.stationId != lastLayer) true else if (list.rdsIndex < lastCurrent && list.flags == 0) true else {
                        list.rdsIndex > lastCurrent || (createStationMode && list.flags == 0)
                    }
                    if (newLayer) {
                        // A zero-distance smooth scroll halts any fling that is still running
                        // before the adapter is replaced.
                        gridView.smoothScrollBy(0, 0)
                        // Only a real layer change moves focus back to the slice start and hides
                        // the progress view; a resize within the same layer keeps both as they
                        // are.
                        val checkScroll = list.stationId != lastLayer
                        lastFocusPosition = -1
                        backButton.visibility = View.VISIBLE
                        if (!createStationMode) {
                            if (list.stationId == 0) {
                                titleView.text = deviceController.getCurrentClient()?.getTranslatedName(serviceId)
                            } else {
                                titleView.text = list.text
                            }
                        }
                        // The layout switch is offered only when the list holds browsable entries with a short name
                        var showDownmark = false
                        // Only these three service ids can get the grid option. A "section" tag on
                        // any item ends the scan and forces it off, even if an earlier browsable
                        // item with a short name had already turned it on.
                        if (serviceId == "deezer" || serviceId == "server" || serviceId == "tidal") {
                            for (item in list.items) {
                                if (item.containsTag("section")) {
                                    showDownmark = false
                                    break
                                } else if (item.hasCapability(FeatureFlags.BROWSABLE)) {
                                    val shortName = item.shortName
                                    if (shortName != null && shortName.length > 0) {
                                        showDownmark = true
                                    }
                                }
                            }
                        }
                        // Only serviceId "server" makes the title a tappable layout switcher with
                        // the down-mark icon; every other case clears its background and click
                        // listener.
                        if (showDownmark && serviceId == "server") {
                            titleView.setBackgroundResource(R.drawable.clickable_background_general)
                            titleView.setOnClickListener(this)
                            downmarkImage.visibility = View.VISIBLE
                        } else {
                            titleView.background = null
                            titleView.setOnClickListener(null)
                            downmarkImage.visibility = View.GONE
                        }
                        // The grid is used only when the list qualifies and listLayout is on. Mode
                        // 2 is set on the old adapter first because createAdapter copies the
                        // current adapter's mode into the new one.
                        if (showDownmark && listLayout) {
                            gridView.verticalSpacing = resources.getDimension(R.dimen.general_4).toInt()
                            gridView.horizontalSpacing = resources.getDimension(R.dimen.general_4).toInt()
                            gridView.numColumns = 2
                            browseAdapter.setViewMode(2)
                            val orientation = resources.configuration.orientation
                            // Starts from 2 columns, which updateGridColumns may raise to 3 or 4
                            // on wide screens.
                            updateGridColumns()
                        } else {
                            gridView.verticalSpacing = 1
                            gridView.horizontalSpacing = 0
                            gridView.numColumns = 1
                            browseAdapter.setViewMode(1)
                        }
                        // Fills itemList with rdsIndex hidden placeholders so the grid has its
                        // full length before the remaining slices arrive; slices only ever replace
                        // hidden entries.
                        itemList.clear()
                        for (index in 0 until list.rdsIndex) {
                            val infoEntry = ProgramInfo()
                            val itemInfo = ProgramSpec(infoEntry, "", null, 0, null, null, null, null)
                            val item = BrowseItem(itemInfo)
                            item.hidden = true
                            itemList.add(item)
                        }
                        createAdapter()
                        if (checkScroll) {
                            if (!createStationMode) {
                                // Focus is posted so it runs after the new adapter has laid out;
                                // it targets the position where the received slice starts.
                                gridView.post(PostFocusRunnable(this, list.flags, 0))
                            }
                            progressView.visibility = View.GONE
                        }
                    }
                    // Each received item goes to its index plus the slice offset in flags.
                    // Example: flags 40 with 8 items fills positions 40 to 47. Positions past the
                    // list end or already filled are skipped, and each replaced row is redrawn on
                    // its own.
                    for ((index, item) in list.items.withIndex()) {
                        val position = index + list.flags
                        val entry = item
                        val nextListItem = BrowseItem(entry)
                        if (entry != null) {
                            if (position < itemList.size && itemList[position].hidden) {
                                nextListItem.pendingReveal = true
                                itemList.set(position, nextListItem)
                                browseAdapter.refreshVisibleItem(gridView, position)
                            }
                        }
                    }
                    // Records the snapshot that the next onConnect compares against.
                    lastLayer = list.stationId
                    lastCurrent = list.rdsIndex
                    lastMax = list.flags
                    lastSize = list.items.size
                    // Passing true shows the grid as long as the total is above zero; the update
                    // then scheduled runs only when no progress view is showing.
                    updateEmptyState(true)
                    scheduleScrollUpdate()
                }
            }
        }
    }

    /**
     * Below the top layer, back asks the device to go up one level and shows the progress view
     * until the new list arrives. At the top, create-station mode first hides the keyboard and
     * ends auto-complete, and then the fragment itself is popped.
     */
    override fun popBackStackSafely() {
        if (lastLayer > 0) {
            if (progressView.visibility == View.GONE) {
                progressView.visibility = View.VISIBLE
            }
            browseState.sendControl(-1, "return")
        } else {
            if (createStationMode) {
                if (activity != null) {
                    val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                }
                browseState.sendListControl(0, "end_auto_complete")
            }
            super.popBackStackSafely()
        }
    }

    /**
     * Shows the grid only when contents are loaded and the total is positive. Otherwise the grid
     * is swapped for the no-contents text, and the progress view is always hidden.
     */
    private fun updateEmptyState(contentsLoaded: Boolean) {
        if (contentsLoaded && lastCurrent > 0) {
            // Returns early when the grid is already visible, which also leaves the progress view
            // as it is.
            if (gridView.visibility == View.VISIBLE) {
                return
            }
            gridView.visibility = View.VISIBLE
            noContentsView.visibility = View.GONE
        } else {
            if (gridView.visibility == View.VISIBLE) {
                gridView.visibility = View.GONE
                noContentsView.visibility = View.VISIBLE
                // An empty list for the service id tested here opens the create-station screen,
                // but only on the first switch from grid to empty and never from inside
                // create-station mode.
                if (serviceId == "pandora" && !createStationMode) {
                    openCreateStation()
                }
            }
            val onLoading = lastLayer != 0
            backButton.visibility = if (onLoading) {
                View.VISIBLE
            } else {
                View.VISIBLE
            }
            progressView.visibility = View.GONE
        }
    }

    /**
     * Creates the main-thread handler on first use and posts FastScrollRunnable in mode 1, skipped
     * while loading. The isInitialized check lets scroll callbacks call this before the views are
     * set up.
     */
    private fun scheduleScrollUpdate() {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        if (this::progressView.isInitialized && progressView.visibility != View.VISIBLE) {
            mainHandler!!.post(FastScrollRunnable(this, 1))
        }
    }

    /**
     * Replaces the adapter so the grid rebinds every row, copying the previous adapter's view mode
     * (1 when none exists yet) along with the service name, listener and empty-art setting.
     */
    fun createAdapter() {
        var mode = 1
        if (this::browseAdapter.isInitialized) {
            mode = browseAdapter.viewMode
        }

        browseAdapter = YxcBrowseAdapter(requireActivity(), itemList)
        browseAdapter.serviceName = serviceId
        browseAdapter.browseListener = this
        browseAdapter.hideEmptyArt = createStationMode
        browseAdapter.setViewMode(mode)
        // Outside create-station mode the new adapter animates rows as they appear, starting from
        // an empty set of animated positions.
        if (!createStationMode) {
            browseAdapter.animateNewItems = true
            browseAdapter.animatedPositions.clear()
        }
        gridView.adapter = browseAdapter
    }

    /**
     * Sets the column count only in grid mode. Large screens get 3 columns from the 960 check and
     * 2 below it. Other screens get 4 from the 840 check, 3 from the 600 check and 2 otherwise.
     * Example: a screen that is not large and passes 600 but not 840 gets 3 columns.
     */
    fun updateGridColumns() {
        if (browseAdapter.viewMode > 1) {
            var columns = 2
            if (UiHelper.isLargeScreen(activity)) {
                if (UiHelper.isWideScreen(activity, 960.0f)) {
                    columns = 3
                }
            } else if (UiHelper.isWideScreen(activity, 840.0f)) {
                columns = 4
            } else if (UiHelper.isWideScreen(activity, 600.0f)) {
                columns = 3
            }
            gridView.numColumns = columns
        }
    }

    /**
     * Builds a long-press menu for one item. options holds the labels and menu holds the matching
     * FeatureFlags value at the same index, so each capability must add to both lists together.
     * The fixed order of checks below is the order shown.
     */
    fun showItemOptions(c: ProgramSpec, index: Int) {
        listDialog = AlertDialogFragment(activity)
        listDialog!!.setTitle(c.name)
        selectedTitle = c.name
        // Clears the previous pick so a stale selectedItem is not reused by the new dialog.
        selectedItem = -1

        val options = ArrayList<String>()
        val menu = ArrayList<Int>()
        var mapping = FeatureFlags.CONTENTS_DESCRIPTION
        if (c.hasCapability(mapping)) {
            val label = getString(R.string.text_contents_description)
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.PLAY_ALL
        // Play all is offered only for items that can also be browsed into.
        if (c.hasCapability(mapping) && c.hasCapability(FeatureFlags.BROWSABLE)) {
            val label = getString(R.string.text_play_all)
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_TRACK
        if (c.hasCapability(mapping)) {
            // The label wording depends on serviceId, with a generic string for any other service.
            var label: String
            when (serviceId) {
                "rhapsody" -> label = getString(R.string.text_rhapsody_add_track)
                "napster" -> label = getString(R.string.text_napster_add_track)
                "juke" -> label = getString(R.string.text_juke_add_track)
                "qobuz" -> label = getString(R.string.text_qobuz_add_favorite_track)
                "tidal" -> label = getString(R.string.text_tidal_add_to_favorite_track)
                "deezer" -> label = getString(R.string.text_deezer_add_to_favorite_track)
                else -> label = getString(R.string.text_service_add_track)
            }
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_ALBUM
        if (c.hasCapability(mapping)) {
            var label: String
            when (serviceId) {
                "rhapsody" -> label = getString(R.string.text_rhapsody_add_album)
                "napster" -> label = getString(R.string.text_napster_add_album)
                "juke" -> label = getString(R.string.text_juke_add_album)
                "qobuz" -> label = getString(R.string.text_qobuz_add_favorite_album)
                "tidal" -> label = getString(R.string.text_tidal_add_to_favorite_album)
                "deezer" -> label = getString(R.string.text_deezer_add_to_favorite_album)
                else -> label = getString(R.string.text_service_add_album)
            }
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_BOOKMARK
        if (c.hasCapability(mapping)) {
            var label: String
            when {
                // currentZone is dereferenced only when serviceId is "net_radio", and it must be
                // non-null then, or the menu cannot be built.
                serviceId == "net_radio" && currentZone!!.features?.netRadioType == "airable" -> label = getString(R.string.text_add_netradio_favorite)
                serviceId == "tidal" -> label = getString(R.string.text_tidal_add_to_favorite)
                serviceId == "deezer" -> label = getString(R.string.text_deezer_add_to_favorite)
                else -> label = getString(R.string.text_add_bookmark)
            }
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_CHANNEL
        if (c.hasCapability(mapping)) {
            var label: String
            when (serviceId) {
                "rhapsody" -> label = getString(R.string.text_rhapsody_add_channel)
                "napster" -> label = getString(R.string.text_napster_add_channel)
                "pandora" -> label = getString(R.string.text_pandora_create_new_station)
                else -> label = getString(R.string.text_service_add_channnel)
            }
            options.add(label)
            menu.add(mapping)
        }
        // From here on the string resource id is chosen first and resolved with getString when it
        // is added.
        mapping = FeatureFlags.REMOVE_FROM_LIBRARY
        if (c.hasCapability(mapping)) {
            var label: Int
            when {
                serviceId == "rhapsody" -> label = R.string.text_rhapsody_remove_from_library
                serviceId == "napster" -> label = R.string.text_napster_remove_from_library
                serviceId == "juke" -> label = R.string.text_juke_remove_from_library
                serviceId == "qobuz" -> label = R.string.text_qobuz_delete_favorite
                serviceId == "tidal" -> label = R.string.text_tidal_remove_favorite_album
                serviceId == "deezer" -> label = R.string.text_deezer_remove_favorite_album
                else -> label = R.string.text_service_remove_album
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.REMOVE_BOOKMARK
        if (c.hasCapability(mapping)) {
            var label: Int
            when {
                serviceId == "net_radio" && currentZone!!.features?.netRadioType == "airable" -> label = R.string.text_remove_netradio_favorite
                serviceId == "tidal" -> label = R.string.text_tidal_remove_favorite
                serviceId == "deezer" -> label = R.string.text_deezer_remove_favorite
                else -> label = R.string.text_remove_bookmark
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.REMOVE_CHANNEL
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "rhapsody" -> label = R.string.text_rhapsody_remove_from_library
                "napster" -> label = R.string.text_napster_remove_from_library
                "pandora" -> label = R.string.text_pandora_delete_station
                else -> label = R.string.text_service_remove_channel
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.DELETE_PLAYLIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "rhapsody" -> label = R.string.text_rhapsody_remove_from_library
                "napster" -> label = R.string.text_napster_remove_from_library
                "qobuz" -> label = R.string.text_qobuz_unsubscribe
                "tidal" -> label = R.string.text_tidal_delete_playlist
                "deezer" -> label = R.string.text_deezer_delete_playlist
                else -> label = R.string.text_service_delete_playlist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.REMOVE_TRACK
        if (c.hasCapability(mapping)) {
            var label: Int
            when {
                serviceId == "rhapsody" -> label = R.string.text_rhapsody_remove_from_library
                serviceId == "napster" -> label = R.string.text_napster_remove_from_library
                serviceId == "juke" -> label = R.string.text_juke_remove_from_library
                serviceId == "qobuz" -> label = R.string.text_qobuz_delete_favorite
                serviceId == "tidal" -> label = R.string.text_tidal_remove_favorite_track
                serviceId == "deezer" -> label = R.string.text_deezer_remove_favorite_track
                else -> label = R.string.text_service_remove_track
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_ARTIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "qobuz" -> label = R.string.text_qobuz_add_favorite_artist
                "tidal" -> label = R.string.text_tidal_add_to_favorite_artist
                "deezer" -> label = R.string.text_deezer_add_to_favorite_artist
                else -> label = R.string.text_service_add_artist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.REMOVE_ARTIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when {
                serviceId == "qobuz" -> label = R.string.text_qobuz_delete_favorite
                serviceId == "tidal" -> label = R.string.text_tidal_remove_favorite_artist
                serviceId == "deezer" -> label = R.string.text_deezer_remove_favorite_artist
                else -> label = R.string.text_service_remove_artist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_PLAYLIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "qobuz" -> label = R.string.text_qobuz_subscribe
                "tidal" -> label = R.string.text_tidal_add_playlist
                "deezer" -> label = R.string.text_deezer_add_playlist
                else -> label = R.string.text_service_add_playlist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_TO_PLAYLIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "tidal" -> label = R.string.text_tidal_add_to_playlist
                "deezer" -> label = R.string.text_deezer_add_to_playlist
                "qobuz" -> label = R.string.text_qobuz_add_to_playlist
                else -> label = R.string.text_service_add_to_playlist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.REMOVE_PLAYLIST
        if (c.hasCapability(mapping)) {
            var label: Int
            when (serviceId) {
                "tidal" -> label = R.string.text_tidal_remove_playlist
                "deezer" -> label = R.string.text_deezer_remove_playlist
                "qobuz" -> label = R.string.text_qobuz_delete_from_playlist
                else -> label = R.string.text_service_remove_from_playlist
            }
            options.add(getString(label))
            menu.add(mapping)
        }
        mapping = FeatureFlags.PLAY_NOW
        if (c.hasCapability(mapping)) {
            val label = getString(R.string.text_play_now)
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.PLAY_NEXT
        if (c.hasCapability(mapping)) {
            val label = getString(R.string.text_play_next)
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_TO_QUEUE
        if (c.hasCapability(mapping)) {
            val label = getString(R.string.text_add_to_play_queue)
            options.add(label)
            menu.add(mapping)
        }
        mapping = FeatureFlags.ADD_TO_MUSICCAST_PLAYLIST
        if (c.hasCapability(mapping)) {
            val label = getString(R.string.text_add_to_musiccast_playlist)
            options.add(label)
            menu.add(mapping)
        }

        // The click listener gets both parallel lists, the item and its adapter position to act on
        // the chosen entry.
        listDialog!!.setListItems(options, MenuItemClickListener(menu, this, index, options, c))
        listDialog!!.show(parentFragmentManager, "")
    }

    /**
     * Opens a nested BrowseFragment in create-station mode for the same control URL, zone and
     * service. This happens only when the room's device details are known and the account is
     * registered; getAccount must return an account here.
     */
    private fun openCreateStation() {
        val room = deviceController.clientManager.getRoomByKey(zoneNum, controlUrl)
        val features = room?.deviceDetails
        if (features != null) {
            if (features.getAccount(serviceId)!!.registered) {
                val nextFragment = BrowseFragment()
                val args = Bundle()
                args.putString("key_control_url", controlUrl)
                args.putInt("key_zone_num", zoneNum)
                args.putString("key_input", serviceId)
                args.putBoolean("key_create_station", true)
                nextFragment.setArguments(args)
                showChildFragment(this, nextFragment, "YxcBrowseFragmentCreateStation")
            }
        }
    }

    /**
     * The message argument becomes the dialog title and the title argument its body; OK passes the
     * item code and station to DialogClickListener.
     */
    fun showConfirmDialog(itemCode: Int, message: String, title: String, station: String) {
        val d = AlertDialogFragment(activity)
        d.setTitle(message)
        d.setMessage(title)
        d.setPositiveButton(R.string.text_ok, DialogClickListener(this, itemCode, station))
        d.setNegativeButton(R.string.text_cancel, DismissClickListener(1))
        d.show(parentFragmentManager, "")
    }

    /**
     * Returns true when the play queue has items and a yes/no dialog was shown, so the caller must
     * not act now. Returns false when the queue is empty, so the caller runs the action itself.
     * itemCode must be a valid itemList index, since it supplies the dialog title.
     */
    fun confirmClearQueue(itemCode: Int, itemName: String): Boolean {
        if (currentZone!!.hasPlayQueueItems()) {
            val d = AlertDialogFragment(activity)
            d.setTitle(itemList[itemCode].content.name)
            val operation = getString(R.string.text_confirm_clear_play_queue)
            d.setMessage(operation)
            d.setPositiveButton(R.string.text_yes, DialogClickListener(itemName, this, itemCode))
            d.setNegativeButton(R.string.text_no, DismissClickListener(1))
            d.show(parentFragmentManager, "")
            return true
        }
        return false
    }

    /**
     * Works only for serviceId "server". Switches between one column and the grid, keeps the first
     * visible row in view after the new adapter lays out, flips listLayout and saves it
     * synchronously with commit.
     */
    fun toggleListLayout() {
        if (serviceId == "server") {
            gridView.smoothScrollBy(0, 0)
            val firstItem = gridView.firstVisiblePosition
            // listLayout still holds the old value here: true means the grid is being left, so the
            // single-column list is set up.
            if (listLayout) {
                gridView.verticalSpacing = 1
                gridView.horizontalSpacing = 0
                gridView.numColumns = 1
                browseAdapter.setViewMode(1)
                createAdapter()
            } else {
                gridView.verticalSpacing = resources.getDimension(R.dimen.general_4).toInt()
                gridView.horizontalSpacing = resources.getDimension(R.dimen.general_4).toInt()
                gridView.numColumns = 2
                browseAdapter.setViewMode(2)
                createAdapter()
                val orientation = resources.configuration.orientation
                updateGridColumns()
            }
            gridView.post(PostFocusRunnable(this, firstItem, 1))
            listLayout = !listLayout
            if (activity != null) {
                val option = requireActivity().getSharedPreferences("option.dat", 0)
                val options = option.edit()
                options.putBoolean("list_layout", listLayout)
                options.commit()
            }
        }
    }

    /**
     * Reads the service id and create-station flag from the arguments; without arguments both keep
     * their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.getArguments() != null) {
            serviceId = this.requireArguments().getString("key_input", null)
            createStationMode = this.requireArguments().getBoolean("key_create_station", false)
        }
        browseState = SearchController()
        if (createStationMode) {
            // In create-station mode the controller works on the auto-complete list instead of the
            // normal browse list.
            browseState.listId = "auto_complete"
        }
        tracker = AnalyticsHelper(requireActivity(), 19)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A clickable root takes taps so they do not reach views underneath, and its click sound
        // is turned off.
        rootView = inflater.inflate(R.layout.fragment_listview_yxc, null)
        ViewUtils.setLayoutSize(rootView, -1, -1)
        rootView.setClickable(true)
        rootView.setSoundEffectsEnabled(false)
        val header = rootView.findViewById<View>(R.id.layout_list_header)
        titleView = rootView.findViewById<View>(R.id.title_listbrowse) as TextView
        downmarkImage = rootView.findViewById<View>(R.id.img_title_downmark) as ImageView
        downmarkImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black_night_mode_white), PorterDuff.Mode.SRC_ATOP)
        backButton = rootView.findViewById<View>(R.id.btn_back) as ImageView
        backButton.setOnClickListener(this)
        backButton.visibility = View.GONE
        val newStationBtn = rootView.findViewById<View>(R.id.layout_create_new_station)
        newStationBtn!!.setOnClickListener(this)
        val pandoraMenuBtn = rootView.findViewById<View>(R.id.btn_pandora_option)
        pandoraMenuBtn!!.setOnClickListener(this)
        pandoraListView = rootView.findViewById(R.id.layout_listview_for_pandora)
        pandoraListView.setOnClickListener(this)
        createStationView = rootView.findViewById(R.id.layout_listview_for_create_station)
        searchEditText = rootView.findViewById<View>(R.id.editText_listview) as EditText
        searchEditText.addTextChangedListener(this)
        val searchExecBtn = rootView.findViewById<View>(R.id.btn_listview_createstation_search) as TextView
        searchExecBtn.setOnClickListener(this)
        progressView = rootView.findViewById<View>(R.id.progress_tablet_listbrowse) as FrameLayout
        progressView.setOnClickListener(this)
        // The progress view starts visible and stays so until the first list or error arrives.
        progressView.visibility = View.VISIBLE
        noContentsView = rootView.findViewById<View>(R.id.text_listbrowse_no_contents) as TextView
        gridView = rootView.findViewById<View>(R.id.gridView1) as GridView
        gridView.setOnItemClickListener(this)
        gridView.setOnItemLongClickListener(this)
        gridView.setOnScrollListener(this)
        itemList = ArrayList()
        // First adapter over the empty itemList; onConnect later replaces it through
        // createAdapter.
        browseAdapter = YxcBrowseAdapter(requireActivity(), itemList)
        browseAdapter.serviceName = serviceId
        browseAdapter.browseListener = this
        browseAdapter.hideEmptyArt = createStationMode
        gridView.adapter = browseAdapter
        return rootView
    }

    /**
     * Tears down the controller's search. Create-station mode first hides the keyboard and ends
     * auto-complete, then passes true to cancelSearch.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        var resume = false
        if (createStationMode) {
            if (activity != null) {
                val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchEditText.windowToken, 0)
            }
            browseState.sendListControl(0, "end_auto_complete")
            resume = true
        }
        browseState.cancelSearch(resume)
    }

    /**
     * Every edit sends the whole current text as a new auto-complete search.
     */
    override fun afterTextChanged(s: Editable) {
        val currentSearch = s.toString()
        browseState.search(0, "auto_complete", currentSearch)
        lastSearchText = ""
        searchText = lastSearchText
    }

    /**
     * Mirrors onDestroyView without the keyboard step: create-station mode ends auto-complete and
     * cancels with true, otherwise with false.
     */
    override fun onPause() {
        super.onPause()
        if (createStationMode) {
            browseState.sendListControl(0, "end_auto_complete")
            browseState.cancelSearch(true)
        } else {
            browseState.cancelSearch(false)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Reconnects the controller each time the fragment becomes visible. The binding below runs
     * only when controlUrl and serviceId are set and the room is found. The host activity must be
     * a MainActivity, because its callback manager is handed to the controller.
     */
    override fun onResume() {
        super.onResume()
        if (serviceId == "server" && activity != null) {
            listLayout = requireActivity().getSharedPreferences("option.dat", 0).getBoolean("list_layout", true)
        }
        browseState.listener = this
        val parentActivity = activity as MainActivity
        browseState.callback = parentActivity.mainActivityCallbackManager
        if (controlUrl != null && serviceId != null) {
            if (deviceController.clientManager.getRoomByKey(zoneNum, controlUrl) != null) {
                browseState.device = deviceController.clientManager.getRoomByKey(zoneNum, controlUrl)!!.device
                browseState.zone = zoneNum
                browseState.input = serviceId
                // The network client is created once per controller and then reused, with its read
                // timeout set to 30000.
                if (browseState.client == null) {
                    browseState.client = NetworkProc(browseState.dropdown)
                    browseState.client!!.config.readTimeout = 30000
                }
                // For this service id, create-station mode shows the search form, focuses it,
                // starts an empty auto-complete search and opens the keyboard. Otherwise request
                // 28679 is sent with the service id and the station list area is shown.
                if (serviceId == "pandora") {
                    if (createStationMode) {
                        titleView.setText(R.string.text_pandora_create_new_station)
                        createStationView.visibility = View.VISIBLE
                        pandoraListView.visibility = View.GONE
                        searchEditText.requestFocus()
                        browseState.search(0, "auto_complete", "")
                        val keyboard = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        keyboard.showSoftInput(searchEditText, 1)
                    } else {
                        deviceController.sendCommandWithValue(28679, zoneNum, controlUrl, serviceId)
                        createStationView.visibility = View.GONE
                        pandoraListView.visibility = View.VISIBLE
                    }
                } else if (serviceId == "rhapsody" || serviceId == "napster") {
                    deviceController.sendCommandWithValue(28679, zoneNum, controlUrl, serviceId)
                    pandoraListView.visibility = View.GONE
                } else {
                    pandoraListView.visibility = View.GONE
                }
                // The unpaid-account notice appears for this service id unless its don't-show flag
                // is already saved in dont_show_again.dat. The checkbox is handed to
                // DialogClickListener2 with code 6.
                if (serviceId == "juke") {
                    val room = deviceController.clientManager.getRoomByKey(zoneNum, controlUrl)
                    val accounts = room!!.deviceDetails
                    val status = accounts?.getAccount(serviceId)?.type
                    if ("unpaid" == status) {
                        if (!requireActivity().getSharedPreferences("dont_show_again.dat", Context.MODE_PRIVATE).getBoolean("juke_unpaid", false)) {
                            val d = AlertDialogFragment(activity)
                            val dontShow = AppCompatCheckBox(requireActivity(), null)
                            dontShow.setText(R.string.text_warning_dontshow_check)
                            dontShow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_main))
                            dontShow.isChecked = false
                            d.setTitle(R.string.text_expired)
                            d.setMessage(R.string.text_juke_unpaid_account_desc)
                            d.setContentView(dontShow)
                            d.setPositiveButton(R.string.text_ok, DialogClickListener2(dontShow, 6, this))
                            d.show(parentFragmentManager, "")
                        }
                    }
                }
                // Marks a request as pending and posts the controller's hideRunnable on a
                // main-thread handler, which is created here when missing.
                browseState.pending = true
                if (browseState.handler == null) {
                    browseState.handler = Handler(Looper.getMainLooper())
                }
                if (browseState.handler != null) {
                    browseState.handler!!.post(browseState.hideRunnable)
                }
            }
        }
    }

    /**
     * Handles list errors by code. Code 100 resets the snapshot and shows the empty state. Code
     * 112 resets the snapshot and asks for the list again with -1. Any other code hides the
     * progress view and shows the empty state only if nothing is loaded.
     */
    override fun onError(devicePushed: Int) {
        LocationPrefs.checkMessage("listbrowse onUpdateListError $devicePushed")
        if (activity != null) {
            when (devicePushed) {
                100 -> {
                    UiHelper.showViewSnackbarRes(rootView, R.string.text_access_error, 0)
                    lastCurrent = -1
                    lastLayer = -1
                    lastMax = -1
                    lastSize = -1
                    updateEmptyState(false)
                }
                112 -> {
                    UiHelper.showViewSnackbarRes(rootView, R.string.text_access_denied, 0)
                    lastCurrent = -1
                    lastLayer = -1
                    lastMax = -1
                    lastSize = -1
                    browseState.requestList(-1, true)
                }
                else -> {
                    UiHelper.showViewSnackbarRes(rootView, R.string.text_access_error, 0)
                    progressView.visibility = View.GONE
                    if (itemList.size == 0) {
                        updateEmptyState(false)
                    }
                }
            }
        }
    }

    /**
     * Shows a snackbar of the form "<add or remove>:<selectedTitle>"; a null selectedTitle is
     * appended as the text null.
     */
    override fun onPowerChanged(logText: Boolean) {
        var operation = getString(R.string.text_add)
        if (!logText) {
            operation = getString(R.string.text_remove)
        }
        UiHelper.showViewSnackbar(rootView, StringBuilder().append(operation).append(':').append(selectedTitle).toString(), 0)
    }

    override fun onClick(view: View) {
        var listItems: ArrayList<String>
        when (view.id) {
            R.id.btn_back -> popBackStackSafely()
            // Here a tap only shows the progress view; no request is sent.
            R.id.btn_home -> progressView.visibility = View.VISIBLE
            R.id.btn_listview_createstation_search -> {
                // The search button needs non-empty text, then offers two choices whose picked
                // position goes to SwitchingItemClickListener.
                if (searchEditText.text.toString().length > 0) {
                    listDialog = AlertDialogFragment(activity)
                    listDialog!!.setTitle(R.string.text_pandora_search_title)
                    listDialog!!.setMessage(R.string.text_pandora_search_desc)
                    listItems = ArrayList()
                    listItems.add(getString(R.string.text_pandora_artists))
                    listItems.add(getString(R.string.text_pandora_tracks))
                    listDialog!!.setListItems(listItems, SwitchingItemClickListener(0, this))
                    listDialog!!.show(parentFragmentManager, "")
                }
            }
            R.id.btn_pandora_option -> {
                listDialog = AlertDialogFragment(activity)
                run {
                    listItems = ArrayList()
                    val itemMapping = ArrayList<String>()
                    // Builds the sort menu from the zone's offered sort options, keeping only the
                    // three known values in their given order; with none offered it falls back to
                    // date and name. currentZone and its features must be non-null here.
                    val input = currentZone!!.features!!
                    val sortOptions = input.pandoraSortOptions
                    if (sortOptions != null && sortOptions.size > 0) {
                        for (sortOption in sortOptions) {
                            if (sortOption == "date") {
                                listItems.add(getString(R.string.text_pandora_sort_by_date))
                                itemMapping.add("date")
                            } else if (sortOption == "recent") {
                                listItems.add(getString(R.string.text_pandora_sort_by_recent))
                                itemMapping.add("recent")
                            } else if (sortOption == "alphabet") {
                                listItems.add(getString(R.string.text_pandora_sort_by_name))
                                itemMapping.add("alphabet")
                            }
                        }
                    } else {
                        listItems.add(getString(R.string.text_pandora_sort_by_date))
                        itemMapping.add("date")
                        listItems.add(getString(R.string.text_pandora_sort_by_name))
                        itemMapping.add("alphabet")
                    }
                    // The last entry is always account settings, and its mapping value is the
                    // localized label itself instead of a fixed key.
                    listItems.add(getString(R.string.text_account_setting))
                    itemMapping.add(getString(R.string.text_account_setting))
                    listDialog!!.setListItems(listItems, MultiItemClickListener(itemMapping, 1, this))
                }
                listDialog!!.show(parentFragmentManager, "")
            }
            R.id.btn_refresh -> {
                noContentsView.visibility
                // Refresh works only when the controller is enabled and no load is already
                // running. It zeroes the snapshot (not -1) before asking for the list again with
                // true.
                if (browseState.enabled && progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                    lastMax = 0
                    lastSize = 0
                    lastCurrent = 0
                    lastLayer = 0
                    browseState.requestList(0, true)
                }
            }
            R.id.layout_create_new_station -> openCreateStation()
            R.id.title_listbrowse -> {
                if (layoutDialog != null && layoutDialog!!.shown) {
                    return
                }
                layoutDialog = AlertDialogFragment(activity)
                layoutDialog!!.setTitle(R.string.text_change_layout)
                listItems = ArrayList()
                run {
                    val menu = ArrayList<String>()
                    listItems.add("grid_view")
                    menu.add(getString(R.string.text_change_layout_gridview))
                    listItems.add("list_view")
                    menu.add(getString(R.string.text_change_layout_listview))
                    // Index 0 is grid and index 1 is list, matching the order of listItems, so the
                    // current choice is pre-selected.
                    val picked = if (!listLayout) 1 else 0
                    layoutDialog!!.setSingleChoiceItems(menu, picked, AppPickListener(listItems, this))
                }
                layoutDialog!!.setNegativeButton(R.string.text_close, DismissClickListener(1))
                layoutDialog!!.show(parentFragmentManager, null)
            }
        }
    }

    /**
     * Recomputes columns because the width thresholds in updateGridColumns can change on rotation
     * or resize.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridColumns()
    }

    /**
     * In create-station mode only items with ADD_CHANNEL react, and they add the channel unless a
     * clear-queue confirmation is shown. Otherwise the first matching flag wins, in this order:
     * upsell notice, account check, search prompt, browse into, play all.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, pos: Int, id: Long) {
        val item = adapterView.getItemAtPosition(pos) as BrowseItem
        val itemInfo = item.content
        if (createStationMode) {
            if (itemInfo.hasCapability(FeatureFlags.ADD_CHANNEL) && !confirmClearQueue(pos, "add_channel")) {
                browseState.sendListControl(pos, "add_channel")
            }
        } else {
            LocationPrefs.checkMessage("attribute " + Integer.toBinaryString(itemInfo.capabilities))
            if (itemInfo.hasCapability(FeatureFlags.UPSELL)) {
                val d = AlertDialogFragment(activity)
                d.setTitle(itemInfo.baseRegion)
                d.setMessage(itemInfo.baseCode)
                // The upsell body text is made selectable so it can be copied; the dialog must
                // have a message view here.
                d.messageView!!.setTextIsSelectable(true)
                d.setPositiveButton(R.string.text_ok, DismissClickListener(1))
                d.show(parentFragmentManager, "")
            } else if (itemInfo.hasCapability(FeatureFlags.ACCOUNT_REQUIRED)) {
                val room = deviceController.clientManager.getRoomByKey(zoneNum, controlUrl)
                val features = room?.deviceDetails
                val trialInvalid = features?.getAccount(serviceId)?.type
                // Trial or unpaid accounts open the account screen instead of playing; any other
                // account plays at once or after the clear-queue confirmation.
                if (trialInvalid == "trial" || features != null && features.getAccount(serviceId)?.type == "unpaid") {
                    val args = Bundle()
                    args.putString("key_control_url", controlUrl)
                    args.putInt("key_zone_num", zoneNum)
                    args.putString("service_id", serviceId)
                    val accountFragment = AccountManageFragment()
                    accountFragment.setArguments(args)
                    accountFragment.show(parentFragmentManager, "AccountManageFragment")
                } else if (!confirmClearQueue(pos, "play")) {
                    playSelected(pos)
                }
            } else if (itemInfo.hasCapability(FeatureFlags.SEARCH)) {
                val name = itemInfo.name
                val args = Bundle()
                args.putString("key_hint", name)
                val fragment = SearchTextDialogFragment()
                fragment.setArguments(args)
                // The callback keeps the tapped position so the entered text can be sent for that
                // item.
                fragment.searchListener = SearchTextCallback(this, pos)
                fragment.show(parentFragmentManager, "SearchTextFragment")
            } else if (itemInfo.hasCapability(FeatureFlags.BROWSABLE)) {
                // Browsing shows the progress view until onConnect brings the next layer.
                progressView.visibility = View.VISIBLE
                browseState.sendControl(pos, "select")
            } else if (itemInfo.hasCapability(FeatureFlags.PLAY_ALL) && !confirmClearQueue(pos, "play")) {
                playSelected(pos)
            }
        }
    }

    /**
     * Updates the device selection for this room before sending play for the position.
     */
    fun playSelected(pos: Int) {
        dmcServiceConnection.updateDeviceSelection(deviceController.clientManager.getRoomByKey(zoneNum, controlUrl), false)
        browseState.sendControl(pos, "play")
    }

    /**
     * Always returns true so a long press never also triggers the normal click. In create-station
     * mode, and for unsupported program types, it only shows the item name, unless the name is
     * empty or the item has NO_TOAST.
     */
    override fun onItemLongClick(adapterView: AdapterView<*>, view: View, pos: Int, id: Long): Boolean {
        val itemInfo = adapterView.getItemAtPosition(pos) as BrowseItem
        val feature = itemInfo.content
        val name = feature.name
        if (createStationMode || !feature.isSupportedProgramType()) {
            if (name != null && name.length > 0 && !feature.hasCapability(FeatureFlags.NO_TOAST)) {
                UiHelper.showViewSnackbar(rootView, name, 0)
            }
        } else {
            showItemOptions(feature, pos)
            tracker.logGestureBrowse("long_press_cell")
        }
        return true
    }

    /**
     * Example: with lastFirstVisible 10 and over 500 ms since the last update, scrolling to 14
     * schedules an update and moves both marks, while scrolling to 12 does not.
     */
    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val offsetDelta = Math.abs(lastFirstVisible - firstVisibleItem)
        val timeElapsed = System.currentTimeMillis() - lastScrollTime
        if (offsetDelta > 2 && timeElapsed > 500) {
            LocationPrefs.checkDebugMessage("onScroll firstVisibleItem=$firstVisibleItem")
            lastScrollTime = System.currentTimeMillis()
            lastFirstVisible = firstVisibleItem
            scheduleScrollUpdate()
        }
        // Any change of the first visible row cancels a pending hide post. Callbacks posted with
        // postDelayed carry message code 0, so hasMessages(0) finds them.
        if (Math.abs(lastScrollItem - firstVisibleItem) > 0) {
            lastScrollItem = firstVisibleItem
            if (fastScrollHandler.hasMessages(0)) {
                fastScrollHandler.removeCallbacksAndMessages(null)
            }
        }
        if (scrollState != 0 && !gridView.isFastScrollEnabled) {
            gridView.isFastScrollEnabled = true
        }
    }

    /**
     * Idle schedules an update. A touch scroll stops new rows from animating in the current
     * adapter until createAdapter makes a new one.
     */
    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scheduleScrollUpdate()
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            browseAdapter.animateNewItems = false
        }
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState
            // Leaving idle cancels a pending hide. Returning to idle with fast scroll on posts
            // fastScrollHider to run 500 ms later.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (fastScrollHandler.hasMessages(0)) {
                    fastScrollHandler.removeCallbacksAndMessages(null)
                }
            } else if (gridView.isFastScrollEnabled) {
                fastScrollHandler.postDelayed(fastScrollHider, 500L)
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Shows the content description dialog for the item picked in showItemOptions. The meta line
     * combines artist, date and time, and the body is the entry title rendered as HTML.
     */
    override fun onStateUpdate(tw: TrackEntry?) {
        if (activity != null) {
            val d = AlertDialogFragment(activity)
            d.setTitle(R.string.text_contents_description)
            val view = requireActivity().layoutInflater.inflate(R.layout.view_list_description, null)
            val title = view.findViewById<TextView>(R.id.text_listdescription_title)
            val meta = view.findViewById<TextView>(R.id.text_listdescription_meta)
            val desc = view.findViewById<TextView>(R.id.text_listdescription_desc)
            if (selectedTitle != null) {
                title.setText(selectedTitle)
            } else {
                title.setText("")
            }
            var metaText = ""
            if (tw != null) {
                val artist = tw.artist
                metaText = if (artist != null && artist.length > 0) getString(R.string.text_released_by) + " " + tw.artist + "\n" else ""
                if (tw.duration > 0L) {
                    // duration is multiplied by 1000 because formatDateTime takes milliseconds.
                    metaText = metaText + DateUtils.formatDateTime(activity, tw.duration * 1000L, 20) + '\n'
                }
                // Formats position seconds as [hh:]mm:ss with zero padding, adding the hour part
                // only when it is above zero. Example: 3725 gives 01:02:05 and 125 gives 02:05.
                if (tw.position > 0) {
                    metaText = metaText +
                            StringBuilder().apply {
                                val current = tw.position
                                if (current < 0) {
                                    append("-")
                                } else {
                                    append("")
                                }

                                val diff = Math.abs(current)
                                var minutePart = diff / 60
                                val hourPart = minutePart / 60
                                if (hourPart > 0) {
                                    minutePart %= 60
                                }
                                val secondPart = diff % 60
                                if (hourPart > 0) {
                                    if (hourPart < 10) {
                                        append("0")
                                    }
                                    append(hourPart.toString())
                                    append(":")
                                }
                                if (minutePart < 10) {
                                    append("0")
                                }
                                append(minutePart.toString())
                                append(":")
                                if (secondPart < 10) {
                                    append("0")
                                }
                                append(secondPart.toString())
                            }.toString()
                }
            }
            if (metaText.length > 0) {
                meta.text = metaText
                meta.visibility = View.VISIBLE
            } else {
                meta.text = ""
                meta.visibility = View.GONE
            }
            var descText = ""
            val description = tw?.title
            if (description != null && description.length > 0) {
                descText = descText + description
            }
            if (descText.length > 0) {
                // Line breaks become <br> before HTML parsing, which would otherwise fold them
                // into spaces. API 24 and later use the flags overload with 0.
                descText = descText.replace("\n", "<br>", false)
                val spanned = if (Build.VERSION.SDK_INT >= 24) {
                    Html.fromHtml(descText, 0)
                } else {
                    Html.fromHtml(descText)
                }
                desc.text = spanned
            } else {
                desc.text = ""
            }
            // With no meta and no description text, the body shows the no-contents string instead
            // of staying blank.
            if (metaText.length == 0 && descText.length == 0) {
                desc.setText(R.string.text_no_contents_description)
            }
            d.setContentView(view)
            d.setPositiveButton(R.string.text_ok, DismissClickListener(1))
            d.show(parentFragmentManager, "")
        }
    }

    companion object {
        @JvmField
        val DEFAULT_MODE2 = 0
    }
}
