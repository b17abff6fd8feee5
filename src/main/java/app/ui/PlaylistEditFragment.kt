/*
 * A dialog lists the sources of the current zone, lets the user reorder them by dragging, and
 * stores that order for the zone. onCreateDialog builds the view and creates `items` and the
 * adapter, so it must run before onStart. onStart rebuilds `items` from the zone's available
 * sources, arranged by the saved order. The sortable list reports each drop to onSizeChanged. That
 * method moves the entry, copies `items` into `originalOrder`, saves it through ConnectionUtils
 * and asks a visible SourceFragment to reload its recent inputs.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.localfile.SortableListView
import app.adapters.MultiModeRowAdapter
import app.albumart.SizeCallback
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.nowplaying.SourceFragment

class PlaylistEditFragment : ManagedFragment(), AdapterView.OnItemClickListener,
    View.OnClickListener, SizeCallback {
    /**
     * This same list instance is passed to the adapter in onCreateDialog, so it is only cleared
     * and refilled in place.
     */
    lateinit var items: ArrayList<String>
    lateinit var adapter: MultiModeRowAdapter
    lateinit var listView: SortableListView
    lateinit var backButton: View
    /**
     * Holds the saved order. onStart replaces it with the loaded list, and onSizeChanged rebuilds
     * it from `items` after each drop.
     */
    var originalOrder: ArrayList<String> = ArrayList()


    // Moves the dragged entry, saves the new order and refreshes the visible source list.
    override fun onSizeChanged(fromPos: Int, toPos: Int) {
        // The condition amounts to fromPos != toPos. For [a, b, c] moved from 0 to 2, removal
        // gives [b, c] and insertion at 2 gives [b, c, a]. A drop onto the same position skips the
        // move but is still saved.
        if (fromPos > toPos || fromPos < toPos) {
            val temp = items[fromPos]
            items.removeAt(fromPos)
            items.add(toPos, temp)
        }

        adapter.notifyDataSetChanged()

        // The saved order becomes an element-by-element copy of `items` after the move.
        originalOrder.clear()
        for (item in items) {
            originalOrder.add(item)
        }

        val activity = activity
        val client = currentZone
        val order = originalOrder

        // Without a current zone the new order is kept only in memory and is not saved.
        if (client != null) {
            val udn = client.device!!.udn

            ConnectionUtils.saveRoomOrder(
                client.zoneIndex,
                activity,
                udn,
                order
            )
        }

        // SourceFragment is refreshed only when the selected renderer's control URL and active
        // zone match this fragment's controlUrl and zoneNumber.
        selectedRenderers?.let {
            if (it.controlUrl == controlUrl && getActiveZone() == zoneNumber) {
                val fragment = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?

                fragment?.loadRecentInputs()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Loads the saved order for the current zone's index and device UDN. This yields null when
        // there is no zone.
        val list = activity.let {
            val room = currentZone

            if (room == null) {
                null
            } else {
                ConnectionUtils.loadSavedOrder(
                    room.zoneIndex,
                    it,
                    room.device!!.udn
                )
            }
        }

        // A null result leaves the previous originalOrder in place.
        if (list != null) {
            originalOrder = list
        }

        items.clear()
        // Without a current zone the list is shown empty.
        val currentZone = currentZone ?: run {
            adapter.notifyDataSetChanged()
            return
        }
        // Candidate entries in default order, added only when the zone has a netusb source. Each
        // optional entry depends on a zone feature, or on the input list containing "server".
        val newItems = ArrayList<String>()
        if (currentZone.hasNetusbSource()) {
            if (currentZone.hasFeature("mc_playlist"))
                newItems.add("mc_playlist")

            newItems.add("favorite")

            if (currentZone.hasFeature("recent_info"))
                newItems.add("net_recents")

            val features = currentZone.features!!
            if (features.zones[currentZone.zoneIndex].inputList.contains("server")) newItems.add("music_play")
        }

        // Keeps saved entries that are still available, in saved order. Removing each one from
        // newItems avoids duplicates and leaves only entries the saved order lacks. For example,
        // saved [favorite, mc_playlist] with candidates [mc_playlist, favorite, net_recents] gives
        // items [favorite, mc_playlist] and leftover [net_recents].
        for (item in originalOrder) {
            if (newItems.contains(item)) {
                items.add(item)
                newItems.remove(item)
            }
        }

        // Entries not in the saved order go to the top, keeping their default order.
        if (newItems.size > 0) {
            // Inserting at index 0 while walking backwards keeps the leftovers in their default
            // order. Leftovers [net_recents, music_play] in front of [favorite] give [net_recents,
            // music_play, favorite].
            for (index in newItems.indices.reversed()) {
                items.add(0, newItems[index])
            }
        }

        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_back) {
            dismiss()
        }
    }

    /**
     * Row taps do nothing, and onCreateDialog never registers this fragment as the list's item
     * click listener.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        fragmentView = layoutInflater.inflate(R.layout.fragment_editplaylist, null, false)
        ViewUtils.setSize(
            fragmentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val titleView = fragmentView!!.findViewById<View>(R.id.title_android_main) as TextView
        titleView.setText(R.string.text_sort_my_music)
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton.setVisibility(View.VISIBLE)
        backButton.setOnClickListener(this)

        val editsListDescText = fragmentView!!.findViewById<View>(R.id.text_editlist_sourceedit_desc) as TextView
        editsListDescText.setVisibility(View.GONE)

        items = ArrayList()
        adapter = MultiModeRowAdapter(
            requireActivity(),
            R.layout.row_sort_mymusic,
            items,
            7
        )

        listView = fragmentView!!.findViewById<View>(R.id.listview_edit_playlist) as SortableListView
        listView.setSelector(R.color.transparent)
        // Drop events reach onSizeChanged through this SizeCallback listener.
        listView.listener = this
        listView.setAdapter(adapter)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window =
            ViewUtils.createDialogWindow(
                fragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                dialog,
                fragmentView
            )
        ViewUtils.setDialogWindow(
            window,
            -1,
            -1,
            dialog,
            32
        )
        return dialog
    }
}
