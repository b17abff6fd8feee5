/*
 * Lets the user reorder, hide and rename the inputs of the current zone in a full-window dialog,
 * and saves each change as soon as it is made. onCreateDialog builds the view, the adapter and the
 * sourceItems list that the adapter shows. onStart then loads the saved order and hidden set, and
 * reloadItems merges them with the zone's live input list. Drag moves and the select-all checkbox
 * change sourceItems or selectedMap and then call applyChanges, while tapping a renamable row
 * opens a rename dialog. On dismiss, four change flags are sent as one analytics event.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.binding.EditSourceBinding
import app.adapters.Refreshable
import app.adapters.SourceGridAdapter
import app.albumart.SizeCallback
import app.alexa.DeviceState
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.views.ViewLookup
import app.device.ConnectionUtils
import p8.FirmwareChecker
import app.listeners.ConfirmClickListener2
import app.model.ZoneInfo
import app.nowplaying.SourceFragment
import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import app.items.SourceItem
import app.model.RoomInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.localfile.SortableListView

/**
 * The fragment is its own item-click, click, checked-change and list listener, so every user event
 * on the dialog lands in one of the overrides below.
 */
class EditSourceFragment : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener, SizeCallback, Refreshable, CompoundButton.OnCheckedChangeListener {
    /**
     * Built in onCreateDialog over the same ArrayList held in sourceItems, so changing that list
     * and calling notifyDataSetChanged is how the rows are redrawn.
     */
    private var adapter: SourceGridAdapter? = null
    @JvmField
    var analytics: AnalyticsHelper? = null

    /** The zone whose inputs are edited (ClickDispatcher's name for currentZone). */
    val room: RoomInfo?
        get() = currentZone

    /** Set by ClickDispatcher once the icon picker is on screen. */
    var dialogShown: Boolean = false

    /** The renderer selected in the activity and the zone it shows (ManagedFragment's). */
    private val selectedRenderer get() = selectedRenderers
    /**
     * Compared with zoneNumber, together with the renderer's controlUrl, to decide whether this
     * zone is the one the activity currently shows.
     */
    private val activeZone: Int @JvmName("activeZoneValue") get() = getActiveZone()
    private lateinit var binding: EditSourceBinding
    /**
     * checkChanged, iconChanged, nameChanged and orderChanged only feed the parameter string
     * logged in onDismiss; checkChanged is a public JvmField, and iconChanged is not assigned
     * anywhere in this class.
     */
    @JvmField var checkChanged = false
    private var iconChanged = false
    private var listView: SortableListView? = null
    /**
     * The rows in their display order; it stays null until onCreateDialog, and reloadItems,
     * applyChanges and onSizeChanged all dereference it with !!.
     */
    private var sourceItems: ArrayList<SourceItem>? = null
    /**
     * The saved order as source keys; an empty list means no saved order, and reloadItems then
     * keeps the device's own input order.
     */
    private var sourceNames: MutableList<String>? = ArrayList()
    /**
     * Keys of the unchecked (hidden) sources; only whether a key is present matters, because
     * reloadItems tests for a non-null entry and the checkbox handler stores true.
     */
    private var selectedMap: HashMap<String, Boolean>? = hashMapOf()
    private var nameChanged = false
    private var orderChanged = false

    /**
     * Rebuilds sourceNames from the current rows and persists the order and the hidden set; it
     * reads sourceItems and sourceNames with !!, so it must not run before onCreateDialog.
     */
    fun applyChanges() {
        sourceNames!!.clear()
        val size = sourceItems!!.size
        // Each key is the device id written by ViewUtils.appendDeviceId followed by the sourceId,
        // in the current row order.
        for (i in 0 until size) {
            val list = sourceNames!!
            val builder = StringBuilder()
            ViewUtils.appendDeviceId(sourceItems!![i].device.deviceInfo, builder)
            list.add(builder.append(sourceItems!![i].sourceId).toString())
        }
        val selectedRenderer = selectedRenderer
        // The edited zone is not the one the activity shows, so the data is written straight
        // through ConnectionUtils and no SourceFragment is updated.
        if (selectedRenderer == null || selectedRenderer.controlUrl != controlUrl || activeZone != zoneNumber) {
            val hostActivity = activity
            val names = sourceNames
            // The order is saved only when currentZone is non-null, but the hidden set below is
            // saved in every case.
            currentZone?.let {
                val deviceId = it.deviceInfo.deviceId
                ConnectionUtils.saveSourceOrder(
                    it.zoneIndex,
                    hostActivity,
                    deviceId,
                    names
                )
            }
            ConnectionUtils.saveHiddenSources(activity, currentZone, selectedMap)
            return
        }
        ConnectionUtils.saveHiddenSources(activity, currentZone, selectedMap)
        // If no fragment carries this tag, every safe call below is skipped and only the hidden
        // set saved on the previous line is kept.
        val sourceFragment = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
        sourceFragment?.existingKeys = selectedMap
        // The fragment's order is cleared and refilled with keys built the same way as
        // sourceNames, so both hold the same sequence.
        sourceFragment?.savedOrder?.clear()
        val size2 = sourceItems!!.size
        for (i2 in 0 until size2) {
            sourceFragment?.savedOrder?.let { savedOrder ->
                val builder = StringBuilder()
                ViewUtils.appendDeviceId(sourceItems!![i2].device.deviceInfo, builder)
                savedOrder.add(builder.append(sourceItems!![i2].sourceId).toString())
            }
        }
        // The fragment is told to persist its updated data and reload its recent inputs only after
        // its order and keys have both been replaced.
        sourceFragment?.persistSourceData()
        sourceFragment?.loadRecentInputs()
    }

    /**
     * Rebuilds the rows from the live zone data in tmp, then orders them by sourceNames and places
     * any unsaved ones according to selectedMap.
     */
    private fun reloadItems() {
        adapter!!.uncheckedStates = selectedMap
        sourceItems!!.clear()
        val tmp = ArrayList<SourceItem>()
        currentZone?.let {
            // If the zone is not playable, or its suppression flag differs from the activity's,
            // tmp stays empty and the list ends up with no rows.
            if (it.isPlayable) {
                val suppressed = it.deviceInfo.isAnalyticsSuppressed
                if (suppressed == (activity as MainActivity).analyticsSuppressed) {
                    val features = it.features!!
                    val inputs = (features.zoneStatuses[it.zoneIndex] as ZoneInfo).inputList
                    // The music_play entry is added before the device inputs, so it comes first
                    // whenever there is no saved order.
                    if (it.hasNetusbSource() && inputs.contains("server")) {
                        t@ tmp.add(
                            SourceItem(
                                DeviceState.getIconRes(activity, "music_play"),
                                DeviceState.getMusicPlayName(activity),
                                "music_play",
                                it
                            )
                        )
                    }
                    for (i in inputs.indices) {
                        val str = inputs[i]
                        // mc_link and juke are never listed, whatever the device reports.
                        if (str != "mc_link" && str != "juke") {
                            // Sources the device cannot offer are left out of the list
                            if (!FirmwareChecker.isSourceUnsupported(activity, deviceManager?.errorText, str)) {
                                val rawSourceId = it.getRawSourceId(str)
                                val translatedName = it.getTranslatedName(str)
                                tmp.add(SourceItem(rawSourceId, translatedName, str, it))
                            }
                        }
                    }
                }
            }
        }
        // With no saved order the rows keep the device order built in tmp.
        if (sourceNames!!.size == 0) {
            sourceItems!!.addAll(tmp)
        } else {
            val namesSize = sourceNames!!.size
            // Each saved name takes the first tmp item whose deviceId plus sourceId equals it and
            // removes that item, so a name with no match is skipped and a repeated name can claim
            // only one row. For example, names [B, A] against tmp [A, B, C] give rows [B, A] and
            // leave [C] in tmp.
            for (i in 0 until namesSize) {
                val len = tmp.size
                var l = 0
                while (l < len) {
                    val name = sourceNames!![i]
                    // The !! throws if a row's device has no deviceId.
                    val deviceId = tmp[l].device.deviceInfo.deviceId!!
                    if (name != deviceId + tmp[l].sourceId) {
                        l++
                        continue
                    }
                    sourceItems!!.add(tmp[l])
                    tmp.removeAt(l)
                    break
                }
            }
            // Sources not in the saved order: visible ones go first, hidden ones last
            if (tmp.size > 0) {
                // Because each visible leftover is inserted at index 0 in turn, leftovers end up
                // in reverse order: visible [X, Y] placed before rows [B, A] give [Y, X, B, A].
                for (u in tmp) {
                    val map = selectedMap
                    if (map != null) {
                        val builder = StringBuilder()
                        ViewUtils.appendDeviceId(u.device.deviceInfo, builder)
                        if (map[builder.append(u.sourceId).toString()] != null) {
                            sourceItems!!.add(u)
                            continue
                        }
                    }
                    sourceItems!!.add(0, u)
                }
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Moves one row from index from to index to. For example, [A, B, C] with from 0 and to 2
     * removes A and then inserts it at 2, giving [B, C, A]. The flag is set and applyChanges runs
     * even when from equals to.
     */
    override fun onSizeChanged(from: Int, to: Int) {
        if (from > to || from < to) {
            val item = sourceItems!![from]
            sourceItems!!.removeAt(from)
            sourceItems!!.add(to, item)
        }
        adapter!!.notifyDataSetChanged()
        orderChanged = true
        applyChanges()
    }

    /**
     * Fills sourceNames and selectedMap before reloadItems, which needs the adapter and list from
     * onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val selectedRenderer = selectedRenderer
        if (selectedRenderer == null || selectedRenderer.controlUrl != controlUrl || activeZone != zoneNumber) {
            currentZone?.let { device ->
                ConnectionUtils.loadSourceOrder(activity, device)?.let { sourceNames = it }
                ConnectionUtils.loadHiddenSources(activity, device)?.let { selectedMap = it }
            }
            reloadItems()
            return
        }
        // The non-null cast throws if no fragment with this tag exists when the zone is the one on
        // display.
        val searchFragment = parentFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment
        // From here on, the SourceFragment's savedOrder and existingKeys serve as the order and
        // hidden set that reloadItems reads.
        sourceNames = searchFragment.savedOrder
        selectedMap = searchFragment.existingKeys
        reloadItems()
    }

    /**
     * Only the select-all box is handled: checked empties the map so every source is shown,
     * unchecked stores a key for every current row so all are hidden, and either way the adapter
     * is refreshed and the result saved.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.id == R.id.checkBox_all) {
            if (isChecked) {
                selectedMap!!.clear()
            } else {
                val size = sourceItems!!.size
                for (i in 0 until size) {
                    val map = selectedMap!!
                    val builder = StringBuilder()
                    ViewUtils.appendDeviceId(sourceItems!![i].device.deviceInfo, builder)
                    // Only sources currently in the rows are marked, so keys of sources that are
                    // absent now are not added.
                    map[builder.append(sourceItems!![i].sourceId).toString()] = true
                }
            }
            val currentAdapter = adapter
            currentAdapter?.uncheckedStates = selectedMap
            currentAdapter?.notifyDataSetChanged()
            applyChanges()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            dismiss()
        }
    }

    /**
     * Logs one edit_source event with the model tag and the four flags, for example param1
     * "check=false,name=true,icon=false,drop=true".
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // The model tag may be null, and is then stored as a null string in the bundle.
        val model = deviceManager!!.currentClient?.modelInfo?.tag
        val param = "check=$checkChanged,name=$nameChanged,icon=$iconChanged,drop=$orderChanged"
        val helper = analytics!!
        val bundle = Bundle()
        bundle.putString("action", "function")
        bundle.putString("param1", param)
        bundle.putString("model", model)
        (helper.second as FirebaseAnalytics).logEvent("edit_source", bundle)
    }

    /**
     * A rename dialog opens only when the row's sourceId is in its device's sourceInfoMap and is
     * marked renamable; every other tap only sets the flag below.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, j: Long) {
        val sourceItem: SourceItem? = sourceItems!![i]
        if (sourceItem != null) {
            val sourceDevice = sourceItem.device
            if (sourceDevice != null) {
                val deviceSourceId = sourceItem.sourceId
                if (deviceSourceId != null) {
                    if (sourceDevice.features!!.sourceInfoMap.containsKey(deviceSourceId)) {
                        if (sourceDevice.features!!.sourceInfoMap[deviceSourceId]!!.renamable) {
                            val alertDialogFragment = AlertDialogFragment(activity).apply {
                                setTitle(R.string.text_rename)
                                val inflate = this@EditSourceFragment.requireActivity().layoutInflater
                                    .inflate(R.layout.view_roomrename, null)
                                // The spinner in the shared rename layout is hidden, so only the
                                // text field is used here.
                                val editText = inflate.findViewById<View>(R.id.editText1) as EditText
                                (inflate.findViewById<View>(R.id.spinner1) as Spinner).visibility = View.GONE
                                editText.setText(sourceDevice.getTranslatedName(deviceSourceId))
                                editText.addTextChangedListener(ByteLimitWatcher(editText, 7))
                                setContentView(inflate)
                                // The rename itself is carried out by ConfirmClickListener2, which
                                // is given the field, this fragment, the device and the sourceId.
                                setPositiveButton(
                                    R.string.text_ok,
                                    ConfirmClickListener2(editText, this@EditSourceFragment, sourceDevice, deviceSourceId, 2)
                                )
                                setNegativeButton(R.string.text_cancel, CancelClickListener(10))
                                editText.onFocusChangeListener = FocusListener(this, 13)
                                showListener = EditFocusOnShow(editText, 16)
                            }
                            alertDialogFragment.show(parentFragmentManager, "")
                        }
                    }
                }
            }
            // The flag is set for every non-null row tapped, whether or not a dialog opened or was
            // confirmed.
            nameChanged = true
        }
    }

    /**
     * Builds the view binding, the shared row list, the adapter and analytics, then wraps the view
     * in a dialog; it throws if any required child view is missing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val view = layoutInflater.inflate(R.layout.fragment_edit_source, null, false)
        // Each required child view is looked up in turn; the first missing one is reported
        var missingId = R.id.btn_back
        val btnBack = ViewLookup.findChildView(view, R.id.btn_back) as LinearLayout?
        if (btnBack != null) {
            missingId = R.id.checkBox_all
            val checkBoxAll = ViewLookup.findChildView(view, R.id.checkBox_all) as AppCompatCheckBox?
            if (checkBoxAll != null) {
                missingId = R.id.layout_setting_header
                val settingHeader = ViewLookup.findChildView(view, R.id.layout_setting_header) as FrameLayout?
                if (settingHeader != null) {
                    missingId = R.id.listview_edit_playlist
                    val editList = ViewLookup.findChildView(view, R.id.listview_edit_playlist) as SortableListView?
                    if (editList != null) {
                        missingId = R.id.text_editlist_sourceedit_desc
                        val descText = ViewLookup.findChildView(view, R.id.text_editlist_sourceedit_desc) as TextView?
                        if (descText != null) {
                            missingId = R.id.title_android_main
                            val titleText = ViewLookup.findChildView(view, R.id.title_android_main) as TextView?
                            if (titleText != null) {
                                // Reached only when all six child views were found; the binding
                                // takes the root view and each of those views.
                                binding = EditSourceBinding(
                                    view as LinearLayout,
                                    btnBack,
                                    checkBoxAll,
                                    settingHeader,
                                    editList,
                                    descText,
                                    titleText,
                                    5
                                )
                                val root = binding.i()
                                fragmentView = root
                                ViewUtils.applyLayoutSize(root, -1, -1)
                                (binding.c as LinearLayout).setOnClickListener(this)
                                (binding.e as AppCompatCheckBox).setOnCheckedChangeListener(this)
                                // Creates the list that the adapter wraps; reloadItems later
                                // clears and refills this same object instead of replacing it.
                                sourceItems = ArrayList()
                                adapter = SourceGridAdapter(requireActivity(), R.layout.row_source_edit, sourceItems!!)
                                adapter?.extra = this
                                listView = binding.g as SortableListView
                                listView!!.setOnItemClickListener(this)
                                // The sortable list reports its moves here, and onSizeChanged
                                // treats them as (from, to) positions.
                                listView!!.listener = this
                                listView!!.setAdapter(adapter)
                                analytics = AnalyticsHelper(requireActivity(), 19)
                                val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
                                // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested
                                // before any content is attached to the dialog.
                                dialog.requestWindowFeature(1)
                                val contentView = fragmentView
                                ViewUtils.configureWindow(
                                    ViewUtils.attachContentView(contentView, -1, -1, dialog, contentView),
                                    -1,
                                    -1,
                                    dialog,
                                    32
                                )
                                return dialog
                            }
                        }
                    }
                }
            }
        }
        // Names the first lookup that failed, because missingId was advanced just before each
        // find.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
