/*
 * Shows one numbered preset bank of the current zone as a full-window dialog whose rows can be
 * dragged into a new order. onCreateDialog builds the list, adapter and back button, and onStart
 * then gives the zone to the adapter and fills the rows from the zone's cache through
 * reloadPresets. Each finished drag reaches onSizeChanged, which reorders the local rows and sends
 * the move for this bank to the device. The bank comes from the "index" argument that onCreate
 * reads.
 */
package app.listeners

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.adapters.PlaylistAdapter
import app.albumart.SizeCallback
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.bundle.CrashlyticsSettings
import app.model.CountedList
import app.model.Flags
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.localfile.SortableListView

class GalreRixSortFragment : ManagedFragment(), View.OnClickListener, SizeCallback {
    /**
     * Zero-based bank number from the arguments. The cache key and the bank sent with a move are
     * this value plus one.
     */
    var index = 0

    var items: ArrayList<Flags>? = null
    public var adapter: PlaylistAdapter? = null
    public var listView: SortableListView? = null
    public var backButton: View? = null

    public fun reloadPresets(controlUrl: String) {
        // Updates for other control URLs are ignored. Any drag still in progress is ended before
        // the rows under it are rewritten.
        if (controlUrl == this.controlUrl) {
            if (listView!!.dragging) listView!!.endDrag()
            val zone = currentZone!!
            val memory_id = index + 1
            var list: CountedList? = null
            val cache = zone.cache.map
            // Cache keys are one-based, so bank index 0 is looked up under 1.
            if (cache.containsKey(memory_id)) list = cache.get(memory_id) as CountedList?
            items!!.clear()
            // The rows are cleared even when nothing is cached. The list then shows empty, and the
            // bank is requested from the device using the zero-based index.
            if (list != null) {
                for (flags in list.items) {
                    items!!.add(flags as Flags)
                }
            } else {
                // no cached list for this bank yet
                deviceManager!!.clientManager.recallBank(
                    zoneNumber, index, controlUrl
                )
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreate(inst: Bundle?) {
        super.onCreate(inst)
        val args = getArguments()
        if (args != null) {
            index = args.getInt("index", 0)
        }
    }

    override fun onSizeChanged(from: Int, to: Int) {
        // Rows are reordered only when the positions differ. With rows A, B, C and a move from 0
        // to 2, A is removed, leaving B, C, and is then inserted at 2, giving B, C, A.
        if (from > to || from < to) {
            val moved = items!!.get(from)
            items!!.removeAt(from)
            items!!.add(to, moved)
        }
        adapter!!.notifyDataSetChanged()
        val manager = deviceManager!!
        val url = controlUrl
        val dest = zoneNumber
        // The bank is sent one-based while from and to stay zero-based, so bank index 0 moving row
        // 0 to 2 sends bank 1, from 0, to 2.
        val query = CrashlyticsSettings.buildQueryString(
            "bank",
            "" + (index + 1),
            "from",
            "" + from,
            "to",
            "" + to
        )
        manager.clientManager.putRequest(url, 0x5029, dest, query)
    }

    override fun onStart() {
        super.onStart()
        adapter!!.resolver = currentZone
        reloadPresets(controlUrl!!)
    }

    override fun onClick(v: View) {
        val id: Int = v.getId()
        if (id == R.id.btn_back) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_rooms_setting_select, null, false)
        ViewUtils.applyLayoutSize(fragmentView, -1, -1)
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.setVisibility(View.VISIBLE)
        backButton!!.setOnClickListener(this)
        // The row list is created here, so reloadPresets and onSizeChanged need the dialog to have
        // been built first.
        items = ArrayList()
        adapter = PlaylistAdapter(requireActivity(), R.layout.row_list_preset_sort, items!!)
        listView =
            fragmentView!!.findViewById<View>(R.id.listview_rooms_setting_select) as SortableListView
        listView!!.setSelector(R.color.transparent)
        listView!!.listener = this
        listView!!.setAdapter(adapter)
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        ViewUtils.sizeDialogWindow(
            ViewUtils.attachToDialog(
                fragmentView,
                -1,
                -1,
                dialog,
                fragmentView
            ), -1, -1, dialog, 32
        )
        return dialog
    }
}
