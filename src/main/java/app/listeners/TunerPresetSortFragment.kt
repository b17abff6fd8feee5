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
import app.model.CachedEntry
import app.model.ServiceNameCache
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.localfile.SortableListView

/**
 * Drag-to-sort dialog for the tuner presets of one band ("band" argument: am, fm, dab or common),
 * opened from the tuner preset options (tag "TunerPresetSortFragment"). Each drop reorders the rows
 * locally and then sends the move (tuner/movePreset) to the device.
 */
class TunerPresetSortFragment : ManagedFragment(), View.OnClickListener, SizeCallback {
    var presets: ArrayList<CachedEntry>? = null
    var adapter: PresetAdapter? = null
    var listView: SortableListView? = null
    var backButton: View? = null
    var band: String? = null

    /**
     * Refills the rows from the zone's presets of this band, the same lists PresetListFragment2
     * shows. Updates for other control URLs are ignored, and a drag in progress is ended first.
     */
    fun reloadPresets(url: String?) {
        if (url != controlUrl) {
            return
        }
        val room = currentZone ?: return
        val tuner = room.features?.tuner ?: return
        if (listView!!.dragging) {
            listView!!.endDrag()
        }
        val list: ServiceNameCache? = if ("separate" == tuner.pending?.message) {
            if ("am" == band) room.amList else if ("fm" == band) room.fmList else if ("dab" == band) room.dabList else null
        } else {
            room.commonList
        }
        if (list != null) {
            presets!!.clear()
            for (entry in list.entries) presets!!.add(entry as CachedEntry)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Positions are sent one-based, with the band: a drag from row 0 to row 2 sends from=1, to=3.
     */
    override fun onSizeChanged(from: Int, to: Int) {
        if (from > to || from < to) {
            val moved = presets!![from]
            presets!!.removeAt(from)
            presets!!.add(to, moved)
        }
        adapter!!.notifyDataSetChanged()
        val manager = deviceManager!!
        val query = CrashlyticsSettings.buildQueryString("band", band, "from", "" + (from + 1), "to", "" + (to + 1))
        manager.clientManager.putRequest(controlUrl, 0x4011, zoneNumber, query)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        band = arguments?.getString("band", null)
    }

    override fun onStart() {
        super.onStart()
        adapter!!.presetStore = currentZone
        reloadPresets(controlUrl)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_rooms_setting_select, null, false)
        ViewUtils.applyLayoutSize(fragmentView, -1, -1)

        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)
        presets = ArrayList()
        adapter = PresetAdapter(requireActivity(), R.layout.row_list_preset_sort, presets!!, 1)
        listView = fragmentView!!.findViewById<View>(R.id.listview_rooms_setting_select) as SortableListView
        listView!!.setSelector(R.color.transparent)
        listView!!.listener = this
        listView!!.setAdapter(adapter)

        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = ViewUtils.attachToDialog(fragmentView, -1, -1, dialog, fragmentView)
        ViewUtils.sizeDialogWindow(content, -1, -1, dialog, 32)
        return dialog
    }
}
