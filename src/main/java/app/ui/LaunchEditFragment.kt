/*
 * Lists the current zone's inputs and lets each input be tied to an installed app, a saved URL or
 * a receiver picked from discovered devices. onCreateDialog builds the views, adapter and
 * discovery scanner. onStart loads the saved row order and status map for the zone, then calls
 * reloadSources to fill items. A tap opens an app grid for that input. A long press opens a
 * settings dialog, a URL editor or a device picker, depending on the room's sync state and on what
 * launch_edit.dat holds for the input. After a change, onLaunchSettingChanged redraws the list and
 * notifies the now-playing and room-list fragments.
 */
package app.ui

import android.app.Dialog
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import app.adapters.AppListAdapter
import app.adapters.MultiModeRowAdapter
import app.alexa.DeviceState
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.discovery.DeviceDiscoveryManager
import app.discovery.DeviceInfo as FriendlyDeviceInfo
import p8.FirmwareChecker
import app.listeners.AppPickListener
import app.model.RoomInfo
import app.model.ZoneInfo
import app.nowplaying.DialogClickListener
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import app.rooms.Checks
import app.rooms.DeviceCommander
import app.items.SourceItem
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The room the service currently controls; throws when there is none.
 */
private fun requireRoomInfoFromService(manager: DeviceCommander?): RoomInfo = manager!!.getCurrentClient()!!

/**
 * Acts as the list's tap and long-press listener and the back button's click listener. As its own
 * CoroutineScope on Dispatchers.Main, it runs launched coroutines on the UI thread.
 */
class LaunchEditFragment() : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, CoroutineScope {
    
    companion object {
        const val START_INDEX: Int = 0
        const val DEFAULT_ZONE: Int = 0
        const val INIT_MARKER: Int = 0
    }
    
    /**
     * This and the other lateinit fields below are assigned in onCreateDialog, and onStart and the
     * click handlers read them. So they must run after the dialog is created, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingHelper: CustomProgressDialog
    
    lateinit var listView: ListView
    
    lateinit var backButton: View
    
    /**
     * The adapter is built over this same list, so reloadSources clears and refills it in place
     * instead of replacing the reference.
     */
    lateinit var items: ArrayList<SourceItem>
    
    lateinit var scanner: DeviceDiscoveryManager
    
    /**
     * Its keys are a device key from ViewUtils.appendDeviceKey followed by an input id. onStart
     * replaces it only when ConnectionUtils.loadStatusMap returns non-null.
     */
    var statusMap: HashMap<String, Boolean>? = HashMap()
    
    /**
     * Each entry is a device udn directly followed by an input id: udn "X" with input "hdmi1"
     * gives "Xhdmi1". An empty list leaves inputs in device order.
     */
    var savedOrder: ArrayList<String> = ArrayList<String>()
    
    @JvmField val apps: ArrayList<ResolveInfo> = ArrayList<ResolveInfo>()
    
    lateinit var adapter: MultiModeRowAdapter

    /** 0 (START_INDEX) lists the apps for the inputs; LauncherAppsLoader adds the player-piano entry then. */
    @JvmField var launchMode: Int = START_INDEX
    
    /**
     * Acts only when the zone has the disklavier_settings feature and its enabled sync state uses
     * input s. It looks for the room whose speaker matches the sync state's MAC. If that room's
     * own sync state points back at this zone's MAC, that room gets one setAudioLink call. Then
     * this zone always gets setAudioLink with false.
     */
    fun applyInputSelection(s: String) {
        val room = currentZone!!
        if (!room.hasDeviceFeature("disklavier_settings")) {
            return
        }
        val syncSource = room.syncState
        if (syncSource == null) {
            return
        }
        if (syncSource.input != s) {
            return
        }
        if (!syncSource.enabled) {
            return
        }
        val macAddress = syncSource.macAddress
        // an all-zero address means there is no linked speaker to look up
        if (macAddress != "000000000000") {
            // The first room whose speaker matches wins; null rooms from getRoomAt are skipped.
            val size = this.deviceManager!!.clientManager.rooms.size
            var room2: RoomInfo? = null
            for (i in 0 until size) {
                val room3 = this.deviceManager!!.clientManager.getRoomAt(i)
                if (room3 != null && room3.isSpeakerFor(macAddress)) {
                    room2 = room3
                    break
                }
            }
            if (room2 != null) {
                val syncSource2 = room2.syncState
                val controlUrl = room2.device.controlUrl
                if (syncSource2!!.macAddress == this.currentZone!!.roomConfig!!.mac) {
                    // The two secondary roles get false and an empty last argument; any other role
                    // gets true and null.
                    if (syncSource2.role != "output_secondary" && syncSource2.role != "omni_secondary") {
                        this.deviceManager!!.setAudioLink(controlUrl, 0, true, null, null, "", null)
                    } else {
                        this.deviceManager!!.setAudioLink(controlUrl, 0, false, null, null, "", "")
                    }
                }
            }
        }
        this.deviceManager!!.setAudioLink(this.controlUrl, this.zoneNumber, false, null, null, "", "")
    }
    
    /**
     * Collects discovered receivers and BD players, both complete and incomplete, except those on
     * a demo IP address. list holds their udns and list2 their names, at matching indices. list3
     * holds the single checked index: 0 by default, or the index of the udn saved under
     * launch_edit_uuid plus s.
     */
    fun showAppPicker(s: String) {
        val list = ArrayList<String>()
        val list2 = ArrayList<String>()
        val list3 = ArrayList<Int>()
        list3.add(0)
        // The host activity must be MainActivity, or this cast throws ClassCastException.
        val deviceDescription2 = (this.activity as MainActivity).getDeviceDescription2()
        val foundDevices = deviceDescription2.foundDevices
        var i = 0
        val size = foundDevices.size
        while (i < size) {
            var friendlyInfo: FriendlyDeviceInfo? = null
            if (i < foundDevices.size) {
                friendlyInfo = foundDevices[i]
            }
            if (friendlyInfo != null && !friendlyInfo.isDemoIpAddress()) {
                if (friendlyInfo.isReceiverSupported() || friendlyInfo.isBdPlayer()) {
                    list.add(friendlyInfo.udn!!)
                    list2.add(friendlyInfo.friendlyName)
                }
            }
            i++
        }
        val incompleteDevices = deviceDescription2.incompleteDevices
        var j = 0
        val size2 = incompleteDevices.size
        while (j < size2) {
            var friendlyInfo2: FriendlyDeviceInfo? = null
            if (j < incompleteDevices.size) {
                friendlyInfo2 = incompleteDevices[j]
            }
            if (friendlyInfo2 != null && !friendlyInfo2.isDemoIpAddress()) {
                if (friendlyInfo2.isReceiverSupported() || friendlyInfo2.isBdPlayer()) {
                    list.add(friendlyInfo2.udn!!)
                    list2.add(friendlyInfo2.friendlyName)
                }
            }
            j++
        }
        val string = this.requireActivity().getSharedPreferences("launch_edit.dat", 0).getString("launch_edit_uuid" + s, null as String?)
        if (string != null) {
            var k = 0
            val size3 = list.size
            while (k < size3) {
                val s2 = list[k]
                // trim surrounding whitespace and control characters
                var l = 0
                var l2 = s2.length - 1
                var l3 = 0
                // l3 is 0 while the front index l advances over blank characters, and 1 once a
                // non-blank one is found; from then on the end index l2 moves back. Example: " ab
                // " ends with l=1 and l2=2, so subSequence(1, 3) is "ab".
                while (l <= l2) {
                    val c = s2[if (l3 == 0) l else l2]
                    val b = c <= ' '
                    if (l3 == 0) {
                        if (!b) {
                            l3 = 1
                        } else {
                            l++
                        }
                    } else if (!b) {
                        break
                    } else {
                        l2--
                    }
                }
                // The first match replaces the default 0 and ends the search; with no match, the
                // first device stays checked.
                if (string == s2.subSequence(l, l2 + 1).toString()) {
                    list3.clear()
                    list3.add(k)
                    break
                }
                k++
            }
        }
        // With no qualifying device, no dialog appears.
        if (list2.size > 0) {
            val c2 = AlertDialogFragment(this.activity)
            c2.setTitle(R.string.text_av_controller)
            // SelectionClickListener and DeviceSelectListener receive the same list3 instance.
            c2.setSingleChoiceItems(list2, list3.get(0), SelectionClickListener(list3, 1))
            c2.setPositiveButton(R.string.text_ok, DeviceSelectListener(list, list3, list2, this, s))
            c2.setNegativeButton(R.string.text_setup_button_later, AdapterRefreshClickListener(this, 1))
            c2.show(this.parentFragmentManager, "")
        }
    }
    
    fun showUrlEditor(s: String) {
        val c = AlertDialogFragment(this.activity)
        c.setTitle(R.string.text_enter_url)
        val inflate: View = this.requireActivity().layoutInflater.inflate(R.layout.view_roomrename, null)
        val editText = inflate.findViewById<View>(R.id.editText1) as EditText
        val spinner = inflate.findViewById<View>(R.id.spinner1) as Spinner
        spinner.visibility = View.GONE
        val string = this.requireActivity().getSharedPreferences("launch_edit.dat", 0).getString("launch_edit_url" + s, null as String?)
        val length: Int
        if (string != null) {
            editText.setText(string)
            length = string.length
        } else {
            editText.setText("http://")
            length = 7
        }
        editText.setSelection(length)
        c.setContentView(inflate)
        c.setPositiveButton(R.string.text_ok, DialogClickListener(editText, this, s, 6))
        c.setNegativeButton(R.string.text_setup_button_later, AdapterRefreshClickListener(this, 0))
        editText.onFocusChangeListener = FocusListener(c, 11)
        c.showListener = EditFocusOnShow(editText, 13)
        c.show(this.parentFragmentManager, "")
    }
    
    /**
     * Keeps the current zone's inputs except mc_link, juke, inputs FirmwareChecker hides,
     * DeviceState.excludedSources, spotify, and inputs whose feature value is cd or tuner. Nothing
     * is collected unless the zone is playable and its demo-IP flag equals the activity's
     * analyticsSuppressed. In that case the list ends up empty.
     */
    fun reloadSources() {
        this.items.clear()
        val arrayList = ArrayList<SourceItem>()
        val room = this.currentZone
        if (room != null && room.isPlayable()) {
            val f = room.device.isDemoIpAddress()
            if (f == (this.activity as MainActivity).analyticsSuppressed) {
                val arrayList2 = (room.features!!.zones[room.zoneIndex] as ZoneInfo).inputList
                var i = 0
                val size = arrayList2.size
                while (i < size) {
                    val s = arrayList2[i] as String
                    if (!("mc_link" == s || "juke" == s)) {
                        if (!FirmwareChecker.isHiddenInput(this.activity, this.deviceManager?.errorText, s)) {
                            if (!DeviceState.excludedSources.contains(s)) {
                                if ("spotify" == s || "cd" == room.getFeatureValue(s) || "tuner" == room.getFeatureValue(s)) {
                                    // The increment is needed here because continue skips the one
                                    // at the loop's end; without it, the same input would be
                                    // checked forever.
                                    i++
                                    continue
                                }
                                val rawSourceId = room.getRawSourceId(s)
                                val translatedName = room.getTranslatedName(s)
                                arrayList.add(SourceItem(rawSourceId, translatedName, s, room))
                            }
                        }
                    }
                    i++
                }
            }
        }
        if (this.savedOrder.isEmpty()) {
            this.items.addAll(arrayList)
        } else {
            // For each saved key in order, the first matching input moves from arrayList into
            // items; stale keys match nothing. Example: savedOrder [Xb, Xa] with inputs a, b, c on
            // udn X gives b, a, with c left over.
            var j = 0
            val size2 = this.savedOrder.size
            while (j < size2) {
                var k = 0
                val size3 = arrayList.size
                while (k < size3) {
                    if (this.savedOrder.get(j) == arrayList.get(k).room.device.udn!! + (arrayList.get(k)).inputId) {
                        val item = arrayList.get(k)
                        this.items.add(item)
                        arrayList.removeAt(k)
                        break
                    }
                    k++
                }
                j++
            }
            // For leftovers, an input with a statusMap entry is appended; any other is inserted at
            // index 0, so each later one lands before earlier ones. In the example, c goes first
            // (c, b, a) unless statusMap holds a key for X and c.
            if (arrayList.size > 0) {
                for (item2 in arrayList) {
                    val statusMap = this.statusMap
                    if (statusMap != null) {
                        val builder = StringBuilder()
                        ViewUtils.appendDeviceKey(item2.room.device, builder)
                        if (statusMap.get(builder.append(item2.inputId).toString()) != null) {
                            this.items.add(item2)
                            continue
                        }
                    }
                    this.items.add(0, item2)
                }
            }
        }
        this.adapter.notifyDataSetChanged()
        Checks.updateListHeight(this.listView)
    }
    
    /** After a launch app is stored (AppPickListener): the same redraw as onLaunchSettingChanged. */
    fun refreshAll() = onLaunchSettingChanged()

    /**
     * Refreshes the NowPlayingFragment's app link only when the service's current client has this
     * zone's udn and zone index. It then asks the RoomlistFragment to update this zone's status.
     * Both fragments are found by tag and skipped when absent, and controlUrl must be non-null.
     */
    fun onLaunchSettingChanged() {
        this.adapter.notifyDataSetChanged()
        if (this.deviceManager!!.currentClient != null) {
            val udn = requireRoomInfoFromService(this.deviceManager).device.udn
            if (udn == this.currentZone!!.device.udn) {
                val int1 = requireRoomInfoFromService(this.deviceManager).zoneIndex
                if (int1 == this.currentZone!!.zoneIndex) {
                    val nowPlayingFragment = this.parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    nowPlayingFragment?.refreshAppLink()
                }
            }
        }
        val roomListFragment = this.parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
        roomListFragment?.updateRoomStatus(this.zoneNumber, this.controlUrl!!, true)
    }
    
    /**
     * reloadSources must run after the loads, because it orders rows by savedOrder and statusMap.
     * A load that returns null keeps the previous value.
     */
    override fun onStart() {
        super.onStart()
        this.scanner.startSearch(3, false)
        if (this.currentZone != null) {
            val loadSavedOrder = ConnectionUtils.loadSavedOrder(this.activity, this.currentZone)
            if (loadSavedOrder != null) {
                this.savedOrder = loadSavedOrder
            }
            val loadStatusMap = ConnectionUtils.loadStatusMap(this.activity, this.currentZone)
            if (loadStatusMap != null) {
                this.statusMap = loadStatusMap
            }
        }
        this.reloadSources()
        launch { LoadingDialogJob(this@LaunchEditFragment) }
    }
    
    /**
     * Only the back button is wired to this listener; any other id does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            this.dismiss()
        }
    }
    
    /**
     * Rows with no room or input id, or whose input the room's features don't list, are ignored.
     * For a netusb input, entries with one fixed package name are left out of the grid. A
     * non-empty grid gets AppPickListener, Clear and Cancel; an empty one shows the no-apps
     * message and Close.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = this.items!!.get(position)
        val room = item.room
        if (room == null) {
            return
        }
        val inputId = item.inputId
        if (inputId == null) {
            return
        }
        if (!room.features!!.inputs.containsKey(inputId)) {
            return
        }
        val c = AlertDialogFragment(this.activity)
        // Uses currentZone rather than item.room; every row reloadSources builds carries
        // currentZone.
        c.setTitle(this.currentZone!!.getTranslatedName(inputId)!!)
        val heightFixableGridView = HeightFixableGridView(this.activity)
        heightFixableGridView.heightFixed = true
        heightFixableGridView.setSelector(R.color.transparent)
        val b = this.resources.getDimension(R.dimen.general_2).toInt()
        heightFixableGridView.setPadding(b, 0, b, 0)
        heightFixableGridView.horizontalSpacing = b
        heightFixableGridView.verticalSpacing = b
        heightFixableGridView.columnWidth = this.resources.getDimension(R.dimen.general_80).toInt()
        heightFixableGridView.numColumns = -1
        val list = ArrayList<ResolveInfo>()
        if ("netusb" == this.currentZone!!.getFeatureValue(inputId)) {
            for (resolveInfo in this.apps) {
                if ("dummy.disklavier.package" != resolveInfo.activityInfo.packageName) {
                    list.add(resolveInfo)
                }
            }
        } else {
            list.addAll(this.apps)
        }
        val i = R.string.text_cancel
        if (list.size > 0) {
            heightFixableGridView.onItemClickListener = AppPickListener(this, inputId, list, c)
            heightFixableGridView.adapter = AppListAdapter(this.requireActivity(), list)
            c.setContentView(heightFixableGridView)
            c.setNeutralButton(R.string.text_clear, app.settings.DialogClickListener2(this, 23, inputId))
            c.setNegativeButton(i, DismissListener(2))
        } else {
            c.setMessage(R.string.text_desc_no_apps_associated)
            c.setNegativeButton(R.string.text_close, DismissListener(3))
        }
        c.show(this.parentFragmentManager, "")
    }
    
    /**
     * Returns true only when it opens a dialog, so any other long press stays unhandled. An
     * enabled sync state on this input opens DisklavierSettingsDialog first, whatever is stored.
     * Otherwise, a stored package and activity matching an http browser app opens the URL editor,
     * and a fixed stored package opens the device picker. Each dialog receives the key c from udn,
     * zone index and input.
     */
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        val item = this.items!!.get(position)
        val room = item.room
        if (room == null) {
            return false
        }
        val inputId = item.inputId
        if (inputId == null) {
            return false
        }
        if (!room.features!!.inputs.containsKey(inputId)) {
            return false
        }
        val c = ViewUtils.buildLaunchKey(StringBuilder().append(room.device.udn), room.zoneIndex, inputId)
        val sharedPreferences = this.requireActivity().getSharedPreferences("launch_edit.dat", 0)
        val string = sharedPreferences.getString("launch_edit_package" + c, null as String?)
        val string2 = sharedPreferences.getString("launch_edit_name" + c, null as String?)
        sharedPreferences.getString("launch_edit_url" + c, null as String?)
        sharedPreferences.getString("launch_edit_uuid" + c, null as String?)
        val syncSource = room.syncState
        if (syncSource != null && syncSource.enabled && syncSource.input == inputId) {
            val fragment = DisklavierSettingsDialog()
            val bundle = Bundle()
            bundle.putString("key_control_url", room.device.controlUrl)
            bundle.putInt("key_zone_num", this.zoneNumber)
            bundle.putString("key_input", inputId)
            fragment.arguments = bundle
            fragment.show(this.parentFragmentManager, "DisklavierSettingFragment")
            return true
        }
        if (string != null && string2 != null) {
            for (resolveInfo in this.apps) {
                // A match needs the same package and activity name, an intent filter with the
                // APP_BROWSER or BROWSABLE category, and the http data scheme.
                if (string == resolveInfo.activityInfo.packageName && string2 == resolveInfo.activityInfo.name && resolveInfo.filter != null && ((resolveInfo.filter.hasCategory("android.intent.category.APP_BROWSER") || resolveInfo.filter.hasCategory("android.intent.category.BROWSABLE")) && resolveInfo.filter.hasDataScheme("http"))) {
                    this.showUrlEditor(c)
                    return true
                }
            }
            if ("com.dalratix.av.avcontroller" == string) {
                this.showAppPicker(c)
                return true
            }
        }
        return false
    }
    
    /**
     * Sets every lateinit field, builds the adapter over the new items list and wires this
     * fragment as the list and back-button listener. It also gives the scanner a
     * DisklavierLoadTask listener and returns a PanelDialogTheme dialog holding the inflated view.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        this.fragmentView = this.requireActivity().layoutInflater.inflate(R.layout.fragment_launchedit, null, false)
        ViewUtils.setSize(this.fragmentView, -1, -1)
        val findViewById = this.fragmentView!!.findViewById<View>(R.id.btn_back)
        this.backButton = findViewById
        findViewById.visibility = View.VISIBLE
        this.backButton.setOnClickListener(this)
        this.loadingHelper = CustomProgressDialog(this.activity)
        this.items = ArrayList<SourceItem>()
        this.adapter = MultiModeRowAdapter(this.requireActivity(), R.layout.row_launchedit, this.items, 6)
        this.listView = this.fragmentView!!.findViewById<View>(R.id.listview) as ListView
        this.listView.setSelector(R.color.transparent)
        this.listView.onItemClickListener = this
        this.listView.onItemLongClickListener = this
        this.listView.setAdapter(this.adapter)
        this.scanner = DeviceDiscoveryManager(this.requireActivity(), null)
        this.scanner.listener = DisklavierLoadTask(this, 1)
        val dialog = Dialog(this.requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        val fragmentView = this.fragmentView
        ViewUtils.setDialogWindowLayout(ViewUtils.setDialogContentView(fragmentView, -1, -1, dialog, fragmentView), -1, -1, dialog, 32)
        return dialog
    }
    
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
