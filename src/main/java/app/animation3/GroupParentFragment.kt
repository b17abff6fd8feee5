/*
 * Shows a full-screen dialog that lists rooms and zones and lets the user pick one as the parent
 * of a group. onCreateDialog inflates the view and binds the adapter to the shared items list.
 * onStart then calls rebuildList(true), which reconciles that list with the client manager's rooms
 * and adds combined entries for synced pairs. A row click either opens GroupChildSelectFragment
 * with the chosen device's control URL, zone and vertical offset, or shows a snackbar explaining
 * why the row can't be chosen. onCreateDialog must run before any list method, because items and
 * adapter are lateinit.
 */
package app.animation3

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView

import app.adapters.GroupListItem
import app.adapters.GroupParentAdapter
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.listeners.DismissClickListener2
import app.model.RoomInfo
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.rooms.ServiceInfo2
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.ui.util.UiHelper

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

class GroupParentFragment : ManagedFragment(), AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
    View.OnClickListener {

    // views

    var listView: ListView? = null
    /**
     * This is the vertical reference point for the translationY offset passed to the picker. It is
     * set in onCreateDialog and dereferenced with !! on click.
     */
    private var shareDescView: View? = null

    /**
     * This is the same list instance handed to the adapter in onCreateDialog, so every mutation
     * must be followed by notifyDataSetChanged. reloadItems, refreshDevice and rebuildList each
     * end with that call.
     */
    private lateinit var items: ArrayList<GroupListItem>
    private lateinit var adapter: GroupParentAdapter

    // methods

    private fun reloadItems() {

        // Clearing first means the list ends up holding only rooms of the current location, with
        // no entries left over from earlier runs.
        items.clear()

        // At runtime only the ArrayList type is checked; the element type is assumed to be
        // ServiceInfo2.
        @Suppress("UNCHECKED_CAST")
        val roomList = ResponseParser.loadRoomsForActivity(activity) as ArrayList<ServiceInfo2>
        val currentServiceId = LocationPrefs.getCurrentLocationId(requireActivity())
        for (i in roomList.indices) {
            val item = roomList[i]
            // Rooms whose service id does not match the current location id are skipped.
            if (!item.matchesServiceId(currentServiceId)) {
                continue
            }
            // These items start without a device; rebuildList later attaches devices by key or
            // drops hidden entries via groupPrefix and groupSuffix.
            val listItem = GroupListItem(
                item.name, item.type,
                item.url, item.version, item.serviceId, item.channel
            )
            items.add(listItem)
        }

        adapter.notifyDataSetChanged()
    }

    // dialog/fragment

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Because onStart runs after onCreateDialog, reloadItems can run twice on first display:
        // once at creation and once here, unless analytics are suppressed.
        rebuildList(true)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = dialog
        // The dialog may be null at this point, and applyDialogLayout skips that case.
        applyDialogLayout(dialog, resources.configuration.orientation)
    }

    // listener

    override fun onItemClick(
        parent: AdapterView<*>, view: View,
        position: Int, id: Long
    ) {
        // Position indexes items directly, so the adapter must present rows in list order without
        // extra header rows.
        val item = this.items[position]

        // Only combined entries built at the end of rebuildList carry a partnerDevice. They open
        // the picker with both devices' URLs and zones plus target 1.
        if (item.partnerDevice != null) {

            // Add device to group directly

            if (this.parentFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                return
            }

            // Combined entries are created with GroupListItem(device), so device is present for
            // them.
            val device1 = item.device!!
            val device2 = item.partnerDevice!!
            // If either member is still building its room, the processing snackbar is shown and no
            // picker opens.
            if (device1.isBuildingRoom() || device2.isBuildingRoom()) {
                UiHelper
                    .showViewSnackbarRes(
                        fragmentView,
                        R.string.text_desc_link_processing, 0
                    )
                return
            }
            val newFragment = GroupChildSelectFragment()

            val bundle = Bundle()
            bundle.putString("parent_control_url", device1.device!!.getControlUrl())
            bundle.putInt("parent_zone", device1.zoneIndex)
            bundle
                .putString("parent_control_url_next", device2.device!!.getControlUrl())
            bundle.putInt("parent_zone_next", device2.zoneIndex)
            bundle.putInt("target", 1)

            val mainParentLoc = IntArray(2)
            this.shareDescView!!.getLocationInWindow(mainParentLoc)

            val subClickLoc = IntArray(2)
            view.getLocationInWindow(subClickLoc)

            // For example, if the description view is at window y 200 and the tapped row at y 560,
            // the picker receives 360.
            val relDiff = subClickLoc[1] - mainParentLoc[1]
            bundle.putInt("translationY", relDiff)
            newFragment.arguments = bundle
            newFragment.show(
                parentFragmentManager,
                "GroupChildSelectFragment"
            )
            return
        }

        val device = item.device
        val messageID: Int

        // Branches are tested in order and the first match picks the message. A server entry
        // therefore outranks a missing status or an existing link, and a device with no problem
        // falls through to the picker.
        if (device == null) {
            messageID = R.string.text_link_error_device_not_found
        } else if (device.isWorkingEntry("server") ||
            device.zoneIndex == 0 && device.isWorkingEntry("server_main") ||
            device.zoneIndex == 1 && device.isWorkingEntry("server_zone2") ||
            device.zoneIndex == 2 && device.isWorkingEntry("server_zone3") ||
            device.zoneIndex == 3 && device.isWorkingEntry("server_zone4")) {

            val serverEntries = device.getListItems("server")
            val serverEntriesMain = device.getListItems("server_main")
            val serverEntriesZone2 = device.getListItems("server_zone2")
            val serverEntriesZone3 = device.getListItems("server_zone3")
            val serverEntriesZone4 = device.getListItems("server_zone4")

            // not_implemented in the general server list wins over any mc_surround entry.
            if (serverEntries != null && serverEntries.contains("not_implemented")) {
                messageID = R.string.text_link_error_desc_not_implemented

            } else {

                // The general server list applies to every zone, while each zone-specific list
                // counts only when zoneIndex matches. For example, zone 1 checks server_zone2 and
                // ignores server_main.
                if (serverEntries != null && serverEntries.contains("mc_surround") || device.zoneIndex == 0 && serverEntriesMain != null && serverEntriesMain.contains(
                        "mc_surround"
                    ) || device.zoneIndex == 1 && serverEntriesZone2 != null && serverEntriesZone2.contains(
                        "mc_surround"
                    ) || device.zoneIndex == 2 && serverEntriesZone3 != null && serverEntriesZone3.contains(
                        "mc_surround"
                    ) || device.zoneIndex == 3 && serverEntriesZone4 != null && serverEntriesZone4.contains(
                        "mc_surround"
                    )) {

                    // The pair flag only chooses between the surround and stereo wording.
                    if (device.getPairFlag("master_surround_pair")) {
                        messageID = R.string.text_link_error_desc_mc_surround_surr
                    } else {
                        messageID = R.string.text_link_error_desc_mc_surround_stereo
                    }
                } else {
                    messageID = R.string.text_link_error_not_selectable
                }
            }
        } else if (device.zoneIndex != 0 && !device.hasCurrentZoneFeature()) {
            messageID = R.string.text_link_error_not_distributable
        } else if (device.status == null) {
            messageID = R.string.text_link_not_available
        } else if (device.isBuildingRoom()) {
            messageID = R.string.text_desc_link_processing
        } else if (device.isLinked) {

            // Device already belongs to a link

            messageID = R.string.text_link_error_desc_already_linked
        } else if (device.hasPendingZone() || device.hasOtherRoomActive()) {
            messageID = R.string.text_link_error_desc_not_same_group
        } else {

            // A slave speaker gets a confirmation dialog instead of the picker. The positive
            // button hands this fragment and the device to DialogClickListener2, and the method
            // returns without a snackbar.
            if (device.isSlaveSpeakerRole()) {

                // Speaker is part of an MC Surround setup

                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_reset_this_speaker_setting)
                dialog.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
                dialog.setPositiveButton(
                    R.string.text_ok,
                    DialogClickListener2(
                        this,
                        10, device
                    )
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener2(26)
                )
                // The dialog is shown with an empty tag, so it cannot be found by tag later.
                dialog.show(parentFragmentManager, "")
                return
            }

            // A main zone always reaches the picker. Other zones reach it unless their syncSource
            // is shuffled. Failing that, the party-mode message is shown.
            if (device.zoneIndex == 0 || device.syncSource?.shuffled != true) {

                // Zone is not in party-mode

                if (parentFragmentManager.findFragmentByTag(
                        "GroupChildSelectFragment"
                    ) ==
                    null
                ) {

                    val mainParentLoc = IntArray(2)
                    this.shareDescView!!.getLocationInWindow(mainParentLoc)

                    val subClickLoc = IntArray(2)
                    view.getLocationInWindow(subClickLoc)

                    val newFragment = GroupChildSelectFragment()

                    val bundle = Bundle()
                    bundle
                        .putString("parent_control_url", device.device!!.getControlUrl())
                    bundle.putInt("parent_zone", device.zoneIndex)

                    val relDiff = subClickLoc[1] - mainParentLoc[1]
                    bundle.putInt("translationY", relDiff)
                    newFragment.arguments = bundle
                    newFragment.show(
                        parentFragmentManager,
                        "GroupChildSelectFragment"
                    )

                    // The list is dimmed once the picker opens. animateFade(false) undoes this
                    // only after the dim has fully finished.
                    animateFade(true)
                }
                // The method returns here even when a picker is already showing, so no snackbar
                // appears in that case.
                return
            }

            messageID = R.string.text_guard_operation_party_mode
        }
        // Every branch that does not return assigns messageID, which Kotlin's definite assignment
        // for a val enforces.
        UiHelper.showViewSnackbarRes(
            fragmentView, messageID,
            0
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // fragment

        val inflater = requireActivity().layoutInflater
        // The view is inflated without a parent and becomes the dialog's content below.
        fragmentView = inflater.inflate(R.layout.fragment_group_parent, null)
        // Together with the click listener set later, a tap on the root's own area dismisses the
        // dialog. Sound effects are turned off so that tap makes no click sound.
        this.fragmentView!!.isClickable = true
        this.fragmentView!!.isSoundEffectsEnabled = false

        val btnBack = this.fragmentView!!.findViewById<View>(R.id.btn_back)
        btnBack!!.setOnClickListener(this)
        this.shareDescView = this.fragmentView!!.findViewById(R.id.text_music_share_desc)

        // list

        this.listView = this.fragmentView!!.findViewById<View>(R.id.listView1) as ListView
        this.listView!!.setOnScrollListener(this)
        this.listView!!.setOnItemClickListener(this)
        // A transparent selector means pressed rows show no highlight.
        this.listView!!.setSelector(R.color.transparent)
        // The list must exist before the adapter is built, since the adapter keeps this instance.
        this.items = ArrayList<GroupListItem>()
        val adapterContext = this.requireActivity().applicationContext
        adapter = GroupParentAdapter(adapterContext, this.items)
        this.listView!!.setAdapter(adapter)
        // This must run after setAdapter, because reloadItems calls notifyDataSetChanged on the
        // adapter.
        reloadItems()

        fragmentView!!
            .setOnClickListener { dismiss() }

        // dialog

        val activity = requireActivity()
        val dialog = Dialog(activity, R.style.MyDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(fragmentView!!)
        dialog.setCanceledOnTouchOutside(true)
        // Margins are applied before the dialog is returned so the first layout already matches
        // the orientation.
        applyDialogLayout(dialog, resources.configuration.orientation)
        return dialog
    }

    // listener

    override fun onClick(v: View) {

        when (v.id) {
            R.id.btn_back -> dismiss()
        }
    }

    /**
     * Scroll callbacks are required by the interface but do nothing.
     */
    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int, visibleItemCount: Int,
        totalItemCount: Int
    ) {
    }

    /**
     * Scroll state changes are likewise ignored.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    // methods

    fun animateFade(toDim: Boolean) {

        // Animate from the top edge of the list
        this.listView!!.pivotY = 0f

        // Dimming animates 1 to 0 through FadeScaleListener mode 0; restoring animates 0 to 1
        // through mode 1. Each runs for 300 ms.
        val scaleAnimator: ValueAnimator
        if (toDim) {
            scaleAnimator = ValueAnimator.ofFloat(1f, 0f)
            scaleAnimator.duration = 300
            scaleAnimator
                .addUpdateListener(FadeScaleListener(this, 0))
        } else {
            // Restoring runs only when alpha is exactly 0; any other alpha returns without
            // animating.
            if (this.listView!!.alpha != 0f) {
                return
            }
            scaleAnimator = ValueAnimator.ofFloat(0f, 1f)
            scaleAnimator.duration = 300
            scaleAnimator
                .addUpdateListener(FadeScaleListener(this, 1))
        }
        scaleAnimator.start()
    }

    /**
     * The window is stretched to match the parent. The inner base layout's margins then set the
     * visible size by orientation: 4 vertical and 80 horizontal dimens in landscape, 24 vertical
     * and 4 horizontal otherwise.
     */
    private fun applyDialogLayout(dialog: Dialog?, orientation: Int) {

        if (dialog != null) {

            val window = dialog.window
            // The window is read only after the dialog exists, which both callers ensure by
            // passing a created dialog or null.
            val windowLayoutParams = window!!.attributes
            windowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = windowLayoutParams

            // layout parameters

            val v: View?
            v = this.fragmentView!!.findViewById(R.id.layout_group_parent_base)

            val layoutParams = v!!.layoutParams
            val marginParams = layoutParams as ViewGroup.MarginLayoutParams
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                marginParams.topMargin = this.resources.getDimension(R.dimen.general_4).toInt()
                marginParams.bottomMargin =
                    this.resources.getDimension(R.dimen.general_4).toInt()
                marginParams.leftMargin =
                    this.resources.getDimension(R.dimen.general_80).toInt()
                marginParams.rightMargin =
                    this.resources.getDimension(R.dimen.general_80).toInt()
            } else {
                marginParams.topMargin =
                    this.resources.getDimension(R.dimen.general_24).toInt()
                marginParams.bottomMargin =
                    this.resources.getDimension(R.dimen.general_24).toInt()
                marginParams.leftMargin = this.resources.getDimension(R.dimen.general_4).toInt()
                marginParams.rightMargin =
                    this.resources.getDimension(R.dimen.general_4).toInt()
            }
            // requestLayout is needed because changing the MarginLayoutParams fields alone does
            // not trigger a new layout pass.
            v.requestLayout()
        }
    }

    /**
     * Replaces the device of each item whose control URL matches with a fresh lookup from the
     * client manager. With zoneOnly set, only the item whose zoneIndex equals the argument is
     * refreshed. Whatever findRoom yields, including null, is stored on the item.
     */
    fun refreshDevice(zoneIndex: Int, controlUrl: String, zoneOnly: Boolean) {

        var device1: RoomInfo?
        val size = this.items.size
        for (i in 0 until size) {
            val device = items[i]
                .device
            if (device != null && device.device!!.getControlUrl() == controlUrl) {
                device1 = if (zoneOnly) {
                    if (device.zoneIndex != zoneIndex) {
                        continue
                    }
                    deviceManager!!.clientManager
                        .findRoom(device.zoneIndex, controlUrl)
                } else {
                    deviceManager!!.clientManager
                        .findRoom(device.zoneIndex, controlUrl)
                }
                items[i].device = device1
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Merges the client manager's rooms into items. With rediscover set, it first resets the list
     * and afterwards appends combined partner entries.
     */
    private fun rebuildList(rediscover: Boolean) {

        val activity = this.requireActivity()
        val udidStr = ConnectionUtils.getUdid(
            activity,
            (this.activity as MainActivity)
                .analyticsSuppressed
        )
        ConnectionUtils.resetUdid(
            requireActivity(),
            (this.activity as MainActivity).analyticsSuppressed
        )
        if ((this.activity as MainActivity).analyticsSuppressed) {
            udidStr.startsWith("udid:0000000-000")
        }
        // When analytics are suppressed the list is emptied rather than reloaded from the parser,
        // so only devices from the loop below remain.
        if (rediscover) {

            if ((this.activity as MainActivity).analyticsSuppressed) {
                items.clear()
            } else {
                reloadItems()
            }
        }

        // Integrate devices into the local list.
        // Devices with multiple zones get listed for each zone.
        var i: Int

        // Rooms that are missing or not playable are skipped. Uncontrollable rooms lose their
        // entries. Controllable rooms are merged only when their demo-address status equals
        // analyticsSuppressed; demo devices count only while suppressed, real ones only otherwise.
        val roomCount = deviceManager!!.clientManager.rooms.size
        i = 0
        while (i < roomCount) {
            val device = deviceManager!!.clientManager
                .roomAt(i)
            if (device == null || !device.isPlayable) {
                i++
                continue
            }

            if (device.isControllable) {
                if (device.device!!.isDemoIpAddress() &&
                    (this.activity as MainActivity).analyticsSuppressed ||
                    !device.device!!.isDemoIpAddress() &&
                    !(this.activity as MainActivity).analyticsSuppressed
                ) {

                    if (!device.isRoomVisible()) {

                        // Remove every entry of a hidden device

                        var j = items.size - 1
                        while (j >= 0) {
                            val item = items[j]

                            // An entry's key is the appendDeviceKey text followed by the zone
                            // index, so each zone of one device has its own entry. Zone 2 of a
                            // device, for instance, ends in 2.
                            val sb = StringBuilder()
                            ViewUtils.appendDeviceKey(device.device, sb)
                            if (item.key == sb.append(device.zoneIndex).toString()) {
                                items.removeAt(j)
                            }
                            j--
                        }
                        i++
                        continue
                    }

                    // Check if device is already contained in the local list

                    var isInList = false

                    for (j in items.indices) {

                        val item = items[j]

                        val sb = StringBuilder()
                        ViewUtils.appendDeviceKey(device.device, sb)
                        if (item.key == sb.append(device.zoneIndex).toString()) {

                            // Correct referenced device

                            items[j].device = device

                            isInList = true
                            break
                        }
                    }

                    // If the device was not found in the local list, add it

                    if (!isInList) {
                        // Devices not yet listed are appended at the end.
                        val listItem = GroupListItem(device)
                        items.add(listItem)
                    }
                }
            } else {

                // Remove every entry of a device that can't be controlled
                var j = items.size - 1
                while (j >= 0) {
                    val item = items[j]

                    val sb = StringBuilder()
                    ViewUtils.appendDeviceKey(device.device, sb)
                    if (item.key == sb.append(device.zoneIndex).toString()) {
                        items.removeAt(j)
                    }
                    j--
                }
            }
            i++
        }

        // Drop entries without a device that are hidden in the room list settings
        var i2 = items.size - 1
        while (i2 >= 0) {
            val item = items[i2]

            if (item.device == null) {
                val sb = StringBuilder()

                sb.append(item.groupPrefix)
                sb.append(item.groupSuffix)
                val groupKey = sb.toString()
                val preferences =
                    requireActivity().getSharedPreferences("room_list.dat", 0)

                if (!preferences.getBoolean("key_visibility$groupKey", true)) {
                    items.removeAt(i2)
                }
            }
            i2--
        }

        // Add combined entries for main zones synced with an omni partner

        if (rediscover) {

            val roomCount2 = deviceManager!!.clientManager.rooms.size
            i = 0
            while (i < roomCount2) {
                val device = deviceManager!!.clientManager
                    .roomAt(i)
                if (device == null || !device.isPlayable) {
                    i++
                    continue
                }

                if (device.isControllable && device.zoneIndex == 0) {

                    if (!device.isLinked) {

                        if (device.isRoomVisible()) {
                            val syncSource = device.syncState

                            // Find the partner device of this output

                            var mainDevice2: RoomInfo? = null
                            // A partner is searched for only when sync is enabled, the pair MAC
                            // address is not all zeros, and the mode is output_primary or
                            // output_secondary.
                            if (syncSource != null && syncSource.enable && syncSource.pairMacAddress != "000000000000" && (syncSource.mode == "output_primary" || syncSource.mode == "output_secondary")) {

                                val partnerCount = deviceManager!!.clientManager.rooms.size
                                var y = 0
                                while (y < partnerCount) {
                                    val device2 =
                                        deviceManager!!.clientManager.roomAt(y)

                                    if (device2 == null) {
                                        y++
                                        continue
                                    }

                                    // The first controllable room that is the default zone for the
                                    // pair's MAC and IP address is a candidate. It is accepted
                                    // only if it is in an omni mode, unlinked and visible.
                                    if (device2.isControllable && device2.isDefaultZoneFor(
                                            syncSource.pairMacAddress, syncSource.disklavierIpAddress
                                        )
                                    ) {
                                        val serverStatus1 = device2.syncState

                                        // The partner's syncState is dereferenced with !!, so a
                                        // matching partner without a sync state throws here.
                                        if ("omni_primary" == serverStatus1!!.mode ||
                                            "omni_secondary" == serverStatus1.mode
                                        ) {

                                            if (!device2.isLinked) {

                                                if (device2.isRoomVisible()) {

                                                    mainDevice2 = device2
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    y++
                                }
                            }

                            // If both devices are suitable members, show group
                            if (mainDevice2 != null) {
                                // The combined row keeps this main zone as device and the partner
                                // as partnerDevice, which onItemClick reads.
                                val listItem = GroupListItem(device)
                                listItem
                                    .partnerDevice = mainDevice2
                                items.add(listItem)
                            }
                        }
                    }
                }
                i++
            }
        }

        adapter.notifyDataSetChanged()
    }

    companion object {

        const val DEFAULT_MODE = 0

    }
}
