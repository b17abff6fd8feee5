/*
 * Shows a two-level browser of stored playlists on the current zone's device: the root level lists
 * the playlist names from the zone's device state, and depth 1 lists the songs of the playlist
 * chosen at the root. Taps open a playlist or play a song, and long presses open menus whose
 * choices PlaylistMenuListener carries out through the public helpers here. The fragment and its
 * adapter share one mutable list, which refreshList rebuilds from the zone's device state and
 * cache and then announces with notifyDataSetChanged. Scroll callbacks switch the list's
 * fast-scroll on and schedule the hideFastScroll runnable once scrolling stops.
 */
package app.listeners

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.adapters.PlaylistAdapter
import app.adapters.PlaylistListener
import app.alexa.FeatureFlags
import app.base.OverlayFragment
import app.model.CountedList
import app.model.Flags
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

class PlaylistFragment : OverlayFragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, PlaylistListener {
    /**
     * Last first-visible row seen by onScroll, used to notice when the list has really moved.
     */
    private var lastFirstVisibleItem = 0
    /**
     * Backing list handed to the adapter in onCreateView; PlaylistMenuListener also reads it by
     * row position.
     */
    var list: ArrayList<Flags>? = null
    private var adapter: PlaylistAdapter? = null
    var listView: ListView? = null
    private var emptyView: TextView? = null
    private var titleView: TextView? = null
    private var progressView: View? = null
    private lateinit var rootView: View
    /**
     * Row index of the open playlist in the device state's texts; its songs are cached under key
     * selectedBank + 1.
     */
    @JvmField
    var selectedBank = 0
    /**
     * ROOT_LEVEL shows playlist names; a tap on a playlist row raises it, and popBackStackSafely
     * sets it back to ROOT_LEVEL.
     */
    private var depth = 0
    private var scrollState = 0
    private val handler = Handler(Looper.getMainLooper())
    private val hideFastScroll = androidx.activity.b_2(15, this)
    /**
     * From inside a playlist, back returns to the name list in place instead of leaving the
     * fragment; animations are re-armed so the rebuilt rows animate again.
     */
    override fun popBackStackSafely() {
        if (depth > 0) {
            depth = 0
            adapter!!.animateNewItems = true
            adapter!!.animatedPositions.clear()
            refreshList()
        } else {
            super.popBackStackSafely()
        }
    }

    /**
     * The sort dialog gets the zone's control URL, zone number and the playlist index; currentZone
     * and its device must be non-null.
     */
    fun openSortFragment(index: Int) {
        val fragment = GalreRixSortFragment()
        val args = Bundle()
        val z = currentZone
        args.putString("key_control_url", z!!.device!!.getControlUrl())
        args.putInt("key_zone_num", z.zoneIndex)
        args.putInt("index", index)
        fragment.setArguments(args)
        fragment.show(parentFragmentManager, "McPlaylistSortFragment")
    }

    /**
     * The menu labels are built in a fixed order and PlaylistMenuListener matches the chosen label
     * by its text, so labels and listener must agree.
     */
    fun showSongMenu(index: Int) {
        val info = list!![index]
        val vg = AlertDialogFragment(activity)
        vg.setTitle(info.url)
        val items = ArrayList<String>()
        items.add(getString(R.string.text_edit_musiccast_playlist))
        if (info.hasFlag(FeatureFlags.FLAG_PLAY_NOW)) {
            items.add(getString(R.string.text_play_now))
        }
        if (info.hasFlag(FeatureFlags.FLAG_PLAY_NEXT)) {
            items.add(getString(R.string.text_play_next))
        }
        if (info.hasFlag(FeatureFlags.FLAG_ADD_TO_QUEUE)) {
            items.add(getString(R.string.text_add_to_play_queue))
        }
        if (info.hasFlag(FeatureFlags.FLAG_ADD_TO_PLAYLIST)) {
            items.add(getString(R.string.text_add_to_musiccast_playlist))
        }
        if (info.hasFlag(FeatureFlags.FLAG_REMOVE)) {
            items.add(getString(R.string.text_remove_from_musiccast_playlist))
        }
        vg.setListItems(
            items,
            PlaylistMenuListener(
                items,
                this,
                index,
                vg,
                PlaylistMenuListener.ACTION_ITEM_MENU
            )
        )
        vg.show(parentFragmentManager, "")
    }

    fun showPlaylistMenu(index: Int) {
        val vg = AlertDialogFragment(activity)
        // The title is the playlist name at the tapped row, so index must be in range of the
        // device state's texts.
        vg.setTitle(currentZone!!.deviceState!!.texts[index] as String)
        val items = ArrayList<String>()
        items.add(getString(R.string.text_edit_musiccast_playlist))
        items.add(getString(R.string.text_rename_musiccast_playlist))
        items.add(getString(R.string.text_clear_musiccast_playlist))
        vg.setListItems(
            items,
            PlaylistMenuListener(
                items,
                this,
                index,
                vg,
                PlaylistMenuListener.ACTION_ROOT_MENU
            )
        )
        vg.show(parentFragmentManager, "")
    }

    /**
     * The device's index of the song in shown row `position`. The device's playlist also holds
     * the "unknown" entries that the shown list leaves out.
     */
    fun deviceIndex(position: Int): Int {
        // Songs of the open playlist are cached under selectedBank + 1; with no cache entry the
        // lookup yields -1.
        val cached = currentZone!!.cache.map?.get(selectedBank + 1) as CountedList?
        val index = (cached?.items as ArrayList<Flags>?)?.indexOfFirst { it === list!!.getOrNull(position) } ?: -1
        // Matches by identity, so a shown row maps to its slot in the unfiltered cached list; for
        // cached [A, unknown, B] and shown [A, B], position 1 gives 2, while a miss falls back to
        // the row position.
        return if (index >= 0) index else position
    }

    fun refreshList() {
        // Does nothing until the zone and its device state exist; onResume and later calls refill
        // the list.
        if (currentZone != null) {
            if (currentZone!!.deviceState != null) {
                val d = currentZone!!.deviceState!!.texts as ArrayList<String>
                var playlist: CountedList? = null
                // At the root every device-state text becomes one row; only these rows are built
                // here with the name argument left null, which the click handlers use to tell
                // playlists from songs.
                if (depth == ROOT_LEVEL) {
                    progressView!!.visibility = View.GONE
                    titleView!!.setText(R.string.text_musiccast_playlists)
                    list!!.clear()
                    for (s in d) {
                        list!!.add(
                            Flags(
                                0,
                                null,
                                s,
                                null
                            )
                        )
                    }
                    adapter!!.notifyDataSetChanged()
                } else {
                    // Falls back to the generic heading when selectedBank is past the end of the
                    // name list.
                    titleView!!.text = if (d.size > selectedBank) {
                        d[selectedBank]
                    } else {
                        getString(R.string.text_musiccast_playlists)
                    }
                    // A null entry means the songs have not arrived yet, so the list is emptied
                    // and the empty view shown.
                    playlist = currentZone!!.cache.map?.get(selectedBank + 1) as CountedList?
                    if (playlist != null) {
                        val l = playlist.items as ArrayList<Flags>
                        LocationPrefs.checkMessage("updateMcPlaylist " + l.size)
                        progressView!!.visibility = View.GONE
                        list!!.clear()
                        for (f in l) {
                            // Entries named "unknown" are hidden here, which is why deviceIndex is
                            // needed to convert row positions back to device indexes.
                            if ("unknown" != f.name) {
                                list!!.add(f)
                            }
                        }
                    } else {
                        list!!.clear()
                    }
                    adapter!!.notifyDataSetChanged()
                    // Returning early keeps the empty view visible; the root level never shows it.
                    if (list!!.size <= 0) {
                        emptyView!!.visibility = View.VISIBLE
                        return
                    }
                }
                emptyView!!.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_listview, container, false)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val backButton = rootView.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(this)
        titleView = rootView.findViewById(R.id.title_listbrowse)
        titleView!!.setText(R.string.text_musiccast_playlists)
        emptyView = rootView.findViewById(R.id.text_listbrowse_no_contents)
        emptyView!!.visibility = View.GONE
        // The list must exist before the adapter is built, since the adapter is given this same
        // instance.
        list = ArrayList()
        adapter = PlaylistAdapter(
            requireActivity(),
            R.layout.row_list_preset, list!!
        )
        adapter!!.listener = this
        listView = rootView.findViewById(R.id.listView1)
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this
        listView!!.setOnScrollListener(this)
        progressView = rootView.findViewById(R.id.progress_tablet_listbrowse)
        progressView!!.isClickable = true
        return rootView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The adapter resolves rows against the current zone, which can change between resumes.
        adapter!!.resolver = currentZone
        // root level loads the playlist names, deeper levels the selected playlist
        if (depth == ROOT_LEVEL) {
            deviceController.sendCommand(20522, zoneNum, controlUrl)
        } else {
            deviceController.clientManager.recallBank(zoneNum, selectedBank, controlUrl)
        }
        // Shows whatever is already in device state or cache without waiting for the replies.
        refreshList()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_back) {
            popBackStackSafely()
        }
    }

    override fun onItemClick(
        adapterView: AdapterView<*>?,
        v: View,
        position: Int,
        id: Long
    ) {
        val item = list!![position]
        // A non-null name marks a song row; "unknown" rows are skipped even though refreshList
        // filters them out.
        if (item.name != null) {
            if ("unknown" != item.name) {
                if (item.hasFlag(FeatureFlags.FLAG_PLAY)) {
                    // The device index, not the row position, is sent because hidden entries shift
                    // positions.
                    deviceController.sendPlaylistItem(
                        controlUrl,
                        zoneNum,
                        deviceIndex(position),
                        "play",
                        selectedBank,
                        0
                    )
                    refreshNowPlaying(true)
                }
            }
        } else {
            // Opening a playlist: the tapped row becomes selectedBank, and the progress view stays
            // up until refreshList finds the playlist in the cache.
            depth++
            selectedBank = position
            adapter!!.animateNewItems = true
            adapter!!.animatedPositions.clear()
            progressView!!.visibility = View.VISIBLE
            refreshList()
            deviceController.clientManager.recallBank(zoneNum, selectedBank, controlUrl)
        }
    }

    override fun onItemLongClick(
        adapterView: AdapterView<*>?,
        v: View,
        position: Int,
        id: Long
    ): Boolean {
        val info = list!![position]
        if (info.name != null) {
            if ("unknown" != info.name) {
                // Songs without secondary actions only show their url in a snackbar instead of a
                // menu.
                if (info.hasSecondaryFeature()) {
                    showSongMenu(position)
                } else {
                    UiHelper.showViewSnackbar(rootView, info.url, 0)
                }
            }
        } else {
            showPlaylistMenu(position)
        }
        // Returning true consumes the long press so no ordinary click follows it.
        return true
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int, visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Any change of the first visible row drops pending handler work, which includes a
        // scheduled hideFastScroll.
        if (Math.abs(lastFirstVisibleItem - firstVisibleItem) > 0) {
            lastFirstVisibleItem = firstVisibleItem
            if (handler.hasMessages(0)) {
                handler.removeCallbacksAndMessages(null)
            }
        }
        // Fast-scroll is turned on only while a scroll is under way and only if it is not already
        // on.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !listView!!.isFastScrollEnabled) {
            listView!!.isFastScrollEnabled = true
        }
    }

    override fun onScrollStateChanged(absListView: AbsListView, newState: Int) {
        // Once the user drags the list, new rows stop animating as they appear.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            adapter!!.animateNewItems = false
        }
        if (scrollState != newState) {
            scrollState = newState
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (listView!!.isFastScrollEnabled) {
                    // After half a second of rest the hideFastScroll runnable runs unless another
                    // scroll cancels it first.
                    handler.postDelayed(hideFastScroll, 500L)
                }
            } else {
                if (handler.hasMessages(0)) {
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    companion object {
        const val ROOT_LEVEL = 0
    }
}
