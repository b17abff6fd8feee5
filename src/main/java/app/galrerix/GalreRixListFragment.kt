/*
 * Shows a tappable list of names taken from the current zone's device state, as one page of the
 * source picker pager. onCreateView builds the list and an adapter over a shared name list.
 * onStart sends a device command and then fills that list. A tap writes the chosen name and its
 * position into the edit screen, then closes the pager dialog. The adapter holds the same
 * ArrayList that refreshPresetList edits, so each change shows after notifyDataSetChanged.
 */
package app.galrerix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.adapters.GridMenuAdapter
import app.alexa.ViewUtils
import app.base.QueueFragment
import app.browse.FileBrowseBinding
import com.dalratix.av.musiccastcontroller.R

/**
 * Page that lists the names from the current zone's device state texts. Tapping a name fills in
 * the screen tagged "EditGalreRixFragment".
 */
class GalreRixListFragment : QueueFragment(), View.OnClickListener, AdapterView.OnItemClickListener {
    private var binding: FileBrowseBinding? = null
    private var rootView: LinearLayout? = null
    private var listView: ListView? = null
    /**
     * Backing list shared with the adapter; it is created in onCreateView, so refreshPresetList
     * and onItemClick need the view to exist first.
     */
    private var presetNames: ArrayList<String>? = null
    private var adapter: GridMenuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FileBrowseBinding.inflate(inflater)
        this.binding = binding

        rootView = binding.root as LinearLayout

        ViewUtils.setLayoutSize(rootView!!, -1, -1)

        (binding.backButton as ImageView).setOnClickListener(this)

        (binding.frame as FrameLayout).visibility = View.GONE
        (binding.title as TextView).visibility = View.GONE

        presetNames = ArrayList()
        adapter = GridMenuAdapter(requireActivity(), R.layout.row_list_preset, presetNames!!, 0)
        listView = rootView!!.findViewById<View>(R.id.listView1) as ListView
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // Asks the device about this zone, then redraws from whatever state the zone holds at this
        // moment.
        deviceController.sendCommand(20522, zoneNum, controlUrl)

        refreshPresetList()
    }

    fun refreshPresetList() {
        val presetNames = presetNames!!

        // Clearing and notifying first means a missing zone or device state leaves an empty list
        // rather than stale names.
        presetNames.clear()
        adapter!!.notifyDataSetChanged()

        val currentZone = currentZone ?: return

        val deviceState = currentZone.deviceState ?: return

        // Names keep the order of the texts: with three texts the rows are 0, 1 and 2 in that
        // order, and the row index is what onItemClick stores as pendingNetwork.
        for (s in deviceState!!.texts) {
            presetNames.add(s as String)
        }

        adapter!!.notifyDataSetChanged()
    }

    override fun onClick(view: View) {
        when (view.id) {
            else -> {
            }
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val presetListFragment = requireActivity().supportFragmentManager.findFragmentByTag("EditGalreRixFragment") as RoutineEditFragment?
        val presetSourcePagerFragment = requireActivity().supportFragmentManager.findFragmentByTag("GalreRixSourcePagerFragment") as GalreRixSourcePagerFragment?

        if (presetListFragment != null) {
            val name = presetNames!![position]

            // Earlier pending choices are cleared before this tap's position and name are stored,
            // and the done button is refreshed afterwards to match.
            presetListFragment.clearPending()

            presetListFragment.pendingNetwork = position
            presetListFragment.pendingRoomId = name

            val presetName = presetListFragment.binding.textRoutineSource as TextView
            presetName.text = name

            presetListFragment.refreshDoneButton()

            // Nothing happens when the edit screen is not found; the pager is closed only after a
            // choice was written.
            if (presetSourcePagerFragment != null) {
                presetSourcePagerFragment.dismiss()
            }
        }
    }
}
