/*
 * Shows the input names of the current zone as a pickable list and passes the tapped name on to
 * the alarm settings dialog. onCreateView creates the items list and the adapter over it. onStart
 * then sets the adapter's selected zone and fills items through refreshSourceList.
 * refreshSourceList refills that same list object and calls notifyDataSetChanged rather than
 * handing over a new list. onItemClick reads items by the tapped row position, so items must stay
 * in the same order as the rows shown.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import app.adapters.CcsEndpointSelectAdapter
import app.alexa.ViewUtils
import app.base.QueueFragment
import app.browse.FileBrowseBinding
import app.util.AppLog
import app.reporting.LocationPrefs
import com.dalratix.av.musiccastcontroller.R

/**
 * Lists the current zone's inputs as alarm sources. A tap hands the choice to
 * AlarmSettingsDialog and closes the source pager.
 */
class AlarmSourceFragment : QueueFragment(), View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    lateinit var rootLayout: LinearLayout
    lateinit var binding: FileBrowseBinding
    lateinit var adapter: CcsEndpointSelectAdapter
    lateinit var listView: ListView
    /**
     * Filled only by refreshSourceList and read by onItemClick. Every entry is cast to String on
     * tap, so only input names from inputInfo.inputList may go in.
     */
    lateinit var items: ArrayList<Any>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FileBrowseBinding.inflate(inflater)
        rootLayout = binding.root as LinearLayout
        ViewUtils.setLayoutSize(rootLayout, -1, -1)
        val backButton = binding.backButton
        backButton.setOnClickListener(this)
        binding.frame.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
        items = ArrayList()
        adapter = CcsEndpointSelectAdapter(requireActivity(), R.layout.row_source_select, items, 3)
        listView = rootLayout.findViewById(R.id.listView1)
        listView.adapter = adapter
        listView.onItemClickListener = this
        listView.onItemLongClickListener = this
        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so adapter and items are already initialised here. Each
        // start re-reads currentZone, so the list follows whatever zone is current when the page
        // is shown again.
        adapter.selected = currentZone
        refreshSourceList()
    }

    override fun onClick(view: View) {
        view.id
    }

    /**
     * If currentZone, its features or inputInfo is null, the method returns without clearing items
     * or notifying, so the previous rows stay. For an inputList of a, juke and b, items becomes a
     * and b, unless FirmwareChecker excludes one of them.
     */
    fun refreshSourceList() {
        val zoneController = currentZone
        if (zoneController != null) {
            val ctx = zoneController.features
            if (ctx != null) {
                if (ctx.inputInfo != null) {
                    items.clear()
                    for (i1 in 0 until ctx.inputInfo!!.inputList.size) {
                        // "juke" is always left out, as is any input hidden for the country (FirmwareChecker).
                        if ("juke" != ctx.inputInfo!!.inputList[i1] && !p8.FirmwareChecker.isExcluded(context, deviceController.errorText, ctx.inputInfo!!.inputList[i1] as String?)) {
                            items.add(ctx.inputInfo!!.inputList[i1])
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both fragments are looked up by tag in the activity's fragment manager. If the settings
     * dialog is not found, nothing is applied and the pager stays open. The pager is dismissed
     * only after the source has been handed over.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val settingsFragment = requireActivity().supportFragmentManager.findFragmentByTag("AlarmSettingsFragment") as AlarmSettingsDialog?
        val sourceFragment = requireActivity().supportFragmentManager.findFragmentByTag("AlarmSourcePagerFragment") as AlarmSourceFragment2?
        AppLog.checkMessage("onItemClick " + settingsFragment + " " + sourceFragment)
        if (settingsFragment != null) {
            settingsFragment.applyResumeSource(items[position] as String)
            if (sourceFragment != null) {
                sourceFragment.dismiss()
            }
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        return false
    }
}
