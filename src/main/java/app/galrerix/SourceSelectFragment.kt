/*
 * Lists the inputs of the current zone that can be chosen as a routine source, in the saved order
 * and without hidden or excluded ones. onStart picks where the saved order and hidden set come
 * from. refreshSourceList then filters the zone's inputs and arranges them into sourceNames, the
 * list the adapter shows. A tap stores the chosen input and its translated name in the edit screen
 * and closes the pager dialog.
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
import app.alexa.ViewUtils
import app.base.QueueFragment
import app.adapters.CcsEndpointSelectAdapter
import app.browse.FileBrowseBinding
import app.device.ConnectionUtils
import p8.FirmwareChecker
import app.nowplaying.SourceFragment
import com.dalratix.av.musiccastcontroller.R

class SourceSelectFragment : QueueFragment(), View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    var binding: FileBrowseBinding? = null
    var rootView: LinearLayout? = null
    var listView: ListView? = null
    var sourceNames: ArrayList<String?>? = null
    var adapter: CcsEndpointSelectAdapter? = null
    /**
     * Saved order as UDN-plus-name keys; when empty, inputs keep the order the device lists them
     * in.
     */
    var sourceOrder: List<String?> = ArrayList<String?>()
    /**
     * Hidden source keys; only whether a key is present matters, not its value.
     */
    var sourceExclusions: HashMap<String, Boolean>? = HashMap<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FileBrowseBinding.inflate(inflater)
        this.binding = binding

        rootView = binding.root as LinearLayout

        ViewUtils.setLayoutSize(rootView!!, -1, -1)

        (binding.backButton as ImageView).setOnClickListener(this)

        (binding.frame as FrameLayout).setVisibility(View.GONE)
        (binding.title as TextView).setVisibility(View.GONE)

        sourceNames = ArrayList<String?>()
        adapter = CcsEndpointSelectAdapter(this.requireActivity(), R.layout.row_source_select, sourceNames!!, 3)

        listView = rootView!!.findViewById<View?>(R.id.listView1) as ListView
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this

        return rootView
    }

    override fun onStart() {
        super.onStart()

        val playbackHandle = this.currentHandle

        // Reuse the order and exclusions of the open source screen when it shows the same zone
        if (playbackHandle == null || playbackHandle.controlUrl != this.controlUrl || this.getZoneNum() != this.zoneNum) {
            val currentZone = this.currentZone
            if (currentZone != null) {
                val list = ConnectionUtils.loadSourceOrder(
                    this.requireContext(),
                    currentZone
                )
                if (list != null) {
                    // A null result keeps the values already held, which start out empty.
                    sourceOrder = list
                }

                val map = ConnectionUtils.loadHiddenSources(
                    this.requireContext(),
                    currentZone
                )
                if (map != null) {
                    sourceExclusions = map
                }
            }
        } else {
            // Takes the order and exclusions straight from the fragment tagged SourceFragment,
            // which must exist when the handle matches this zone.
            val sourceFragment = this.requireActivity().supportFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
            sourceOrder = sourceFragment!!.savedOrder
            sourceExclusions = sourceFragment.existingKeys
        }

        // The adapter is given the zone before the list is filled.
        adapter!!.selected = this.currentZone

        this.refreshSourceList()
    }

    private fun refreshSourceList() {
        sourceNames!!.clear()

        val list: MutableList<String?> = ArrayList<String?>()

        val currentZone = this.currentZone

        if (currentZone != null) {
            // No inputs are listed when there is no zone or the zone is not playable.
            if (currentZone.isPlayable) {
                val features = currentZone.features!!

                // Inputs come from the features entry at this zone's index.
                val z = features.zones[currentZone.zoneIndex]
                val inputs = z.inputList

                for (i in inputs.indices) {
                    val s = inputs.get(i)

                    // Drops mc_link, juke and any input for which isUnsupportedInput returns true
                    // with the controller's error text.
                    if (s == "mc_link" || s == "juke" || FirmwareChecker.isUnsupportedInput(
                            this.requireContext(),
                            deviceController.errorText,
                            s
                        )
                    ) {} else {

                        // Hidden and saved-order keys are the device UDN followed by the source
                        // name, as SourceFragment stores them, e.g. "uuid-1tuner".
                        val createSettingsKey = currentZone.device!!.getUdn()!! + s

                        // A source is listed only when its key has no entry in the exclusions map.
                        if (sourceExclusions!![createSettingsKey] == null) {
                            list.add(s)
                        }
                    }
                }
            }
        }

        // With no saved order, the filtered inputs are shown as the device lists them.
        if (sourceOrder.size == 0) {
            sourceNames!!.addAll(list)
        } else {
            // Sources with a saved position come first, in the saved order
            for (i in sourceOrder.indices) {
                // Finds the first input whose key matches the saved key. Removing it and breaking
                // at once keeps the index loop valid and stops one name being placed twice.
                for (j in list.indices) {
                    if (sourceOrder.get(i) == currentZone!!.device!!.getUdn()!! + list.get(j)) {
                        sourceNames!!.add(list.get(j))

                        list.removeAt(j)

                        break
                    }
                }
            }

            // Sources without a saved position are put in front
            if (list.size > 0) {
                val iterator = list.iterator()

                while (iterator.hasNext()) {
                    val next = iterator.next() as String?

                    val exclusions = sourceExclusions
                    if (exclusions != null && exclusions[currentZone!!.device!!.getUdn()!! + next] != null) {
                        continue
                    }

                    // Each leftover is inserted at index 0, so leftovers end up reversed: with
                    // ordered names tuner and hdmi1 and leftovers net and bt, the list becomes bt,
                    // net, tuner, hdmi1.
                    sourceNames!!.add(0, next)
                }
            }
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
            val value = sourceNames!![position]

            // Earlier pending values are cleared first. Then the raw input name goes to
            // pendingInput and the display name to pendingRoomId.
            presetListFragment.clearPending()

            presetListFragment.pendingInput = value

            // The edit screen must hold a routine at this point.
            val routine = presetListFragment.routine!!

            val device = routine.device

            // Display name comes from the routine's device; it is null when the routine has no
            // device, which leaves the source text blank.
            val name = if (device != null) device.getTranslatedName(value) else null

            presetListFragment.pendingRoomId = name

            val presetName = presetListFragment.binding.textRoutineSource as TextView
            presetName.text = name

            presetListFragment.refreshDoneButton()

            if (presetSourcePagerFragment != null) {
                presetSourcePagerFragment.dismiss()
            }
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        // Long presses are not consumed, so the list handles them as usual.
        return false
    }
}
