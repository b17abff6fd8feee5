/*
 * Shows the current zone's presets in a full-window dialog whose rows can be dragged into a new
 * order. onCreateDialog builds the list and adapter, and onStart gives the zone to the adapter and
 * copies its remote presets in through reloadPresets. Each finished drag reaches onSizeChanged,
 * which reorders the local rows and sends the move to the device.
 */
package app.listeners

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import app.adapters.PresetAdapter
import app.albumart.SizeCallback
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.bundle.CrashlyticsSettings
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.localfile.SortableListView

class PresetSortFragment : ManagedFragment(), View.OnClickListener, SizeCallback {
    var presets: ArrayList<Any>? = null

    public var adapter: PresetAdapter? = null

    public var listView: SortableListView? = null
    public var backButton: View? = null

    public fun reloadPresets(url: String?) {
        // Acts only for its own control URL; a null url matches only when controlUrl is also null.
        // Any drag in progress is ended first, and nothing changes when the zone has no remote
        // data.
        if (url == controlUrl) {
            if (listView!!.dragging) {
                listView!!.endDrag()
            }
            val remote = currentZone!!.remote
            if (remote != null) {
                presets!!.clear()
                // A null entry in the remote list throws here.
                for (preset in remote.presets) presets!!.add(preset!!)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onSizeChanged(from: Int, to: Int) {
        // Rows are reordered only when the positions differ. With rows A, B, C, a move from 2 to 0
        // gives C, A, B.
        if (from > to || from < to) {
            val moved = presets!!.get(from)
            presets!!.removeAt(from)
            presets!!.add(to, moved)
        }
        adapter!!.notifyDataSetChanged()
        val manager = deviceManager!!
        val url = controlUrl
        val dest = zoneNumber
        manager.clientManager.isOffline(url)
        // Positions go to the device one-based, so a move from 2 to 0 sends from 3, to 1.
        var query = CrashlyticsSettings.buildQueryString(
            "from",
            "" + (from + 1),
            "to",
            "" + (to + 1)
        )
        manager.clientManager.putRequest(url, 0x5017, dest, query)
    }

    override fun onStart() {
        super.onStart()
        adapter!!.presetStore = currentZone
        reloadPresets(controlUrl!!)
    }

    override fun onClick(v: View) {
        if (v.getId() == R.id.btn_back) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        fragmentView =
            inflater.inflate(R.layout.fragment_rooms_setting_select, null, false)
        ViewUtils.applyLayoutSize(fragmentView, -1, -1)

        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.setVisibility(View.VISIBLE)
        backButton!!.setOnClickListener(this)
        // The row list is created here, so reloadPresets and onSizeChanged need the dialog to have
        // been built first.
        presets = ArrayList()
        adapter = PresetAdapter(requireActivity(), R.layout.row_list_preset_sort, presets!!, 0)
        listView =
            fragmentView!!.findViewById<View>(R.id.listview_rooms_setting_select) as SortableListView
        listView!!.setSelector(R.color.transparent)

        listView!!.listener = this
        listView!!.setAdapter(adapter)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = ViewUtils.attachToDialog(
            fragmentView,
            -1, -1,
            dialog,
            fragmentView
        )
        ViewUtils.sizeDialogWindow(content, -1, -1, dialog, 32)
        return dialog
    }
}
