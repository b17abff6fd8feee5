/*
 * Lets the user pick which rooms join or leave a group led by a parent room, then sends those
 * changes to the device manager. onCreateDialog builds the views and an empty row list that it
 * shares with the adapter. onResume reads the parent room from the arguments, fills the rows
 * through refreshList and fills the parent's header row through bindRoomRow. Each row tap must
 * pass the checks in onItemClick before its selection flips. The OK button sorts the rows into
 * sets, may show a warning about multi-zone devices, and otherwise calls applyGroupChanges, which
 * issues join, update, reset or distribution calls and shows a progress dialog; target picks the
 * texts and adapter mode, and translationY picks an animated or plain close.
 */
package app.animation3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import app.adapters.GroupChildAdapter
import app.alexa.DeviceState
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.util.ArtUtils
import app.artwork.BitmapCache
import app.base.ManagedFragment
import app.listeners.DismissClickListener2
import app.model.RoomInfo
import app.nowplaying.MainFragment
import app.reporting.LocationPrefs
import app.items.RoomItem
import app.rooms.Checks
import app.search.AlertDialogFragment
import app.search.SearchDialogListener
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.settings.DialogKeyListener
import app.settings.Helpers
import app.parser.ResponseParser
import app.rooms.ServiceInfo2
import app.util.StringUtils
import app.res.ContextColors
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog
import app.collections.CollectionUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.PlayIndicatorView

class GroupChildSelectFragment : ManagedFragment(), AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    var listView: ListView? = null
    /**
     * Rows shown by the list; the same instance is passed to GroupChildAdapter in onCreateDialog,
     * so edits here appear after notifyDataSetChanged.
     */
    private var mList: ArrayList<RoomItem>? = null
    var adapter: GroupChildAdapter? = null
    private var okButton: TextView? = null
    var groupParentLayout: View? = null
    /**
     * Hidden on every onResume and shown again only when a linkTarget room is set.
     */
    private var disklavierLinkButton: View? = null
    private var checkBoxAll: AppCompatCheckBox? = null
    /**
     * Room found in onResume whose sync state pairs with the parent; btn_disklavier_link passes it
     * as the next parent.
     */
    private var linkTarget: RoomInfo? = null
    /** The room whose group is being edited, looked up from the arguments. */
    var mRoomInfo: RoomInfo? = null
    /**
     * Read from "parent_control_url_next" in onResume and loadParentGroup.
     */
    var parentControlUrlNext: String? = null
    /**
     * Replaced by the parent's status groupId only when the parent is a linked room; while it is
     * null or still equal to this starting literal, applyGroupChanges and the OK handler take
     * their new-group branch.
     */
    var groupId: String? = "00000000000000000000000000000000"
    var parentZoneNext = 0
    /**
     * 0, 1 or 2 choose the texts in updateButtons and become the adapter mode; any value other
     * than DEFAULT_TARGET also turns on the pairing check in onItemClick.
     */
    var target: Int = DEFAULT_TARGET
    private var descriptionText: TextView? = null
    /**
     * Taken from the arguments with -1 as default; a negative value selects the plain dialog theme
     * and the plain super.dismiss path.
     */
    var translationY: Int = -1
    /**
     * Set by dismissSelf when the fragment is not resumed; the next onResume clears it and closes
     * the dialog instead of loading data.
     */
    private var pendingRestore: Boolean = false
    var progressDialog: CustomProgressDialog? = null
    var eventLogger: AnalyticsHelper? = null

    /**
     * Stretches the dialog window to fill the screen (-1 is MATCH_PARENT) and sets the inner
     * panel's margins by orientation. i2 is compared with 2, which is
     * Configuration.ORIENTATION_LANDSCAPE: landscape gets small top and bottom margins with wide
     * sides, and portrait gets the reverse. fragmentView must already be inflated, which holds for
     * both callers, onCreateDialog and onConfigurationChanged; a null dialog does nothing.
     */
    fun applyDialogLayout(dialog: Dialog?, i2: Int) {
        if (dialog != null) {
            val window = dialog.window!!
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = -1
            layoutParams.height = -1
            window.setAttributes(layoutParams)
            val paddingView = this.fragmentView!!.findViewById<View>(R.id.layout_group_child_base)
            val marginLayoutParams = paddingView.layoutParams as ViewGroup.MarginLayoutParams
            if (i2 == 2) {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.general_4).toInt()
                marginLayoutParams.bottomMargin = resources.getDimension(R.dimen.general_4).toInt()
                marginLayoutParams.leftMargin = resources.getDimension(R.dimen.general_80).toInt()
                marginLayoutParams.rightMargin = resources.getDimension(R.dimen.general_80).toInt()
            } else {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.general_24).toInt()
                marginLayoutParams.bottomMargin = resources.getDimension(R.dimen.general_24).toInt()
                marginLayoutParams.leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                marginLayoutParams.rightMargin = resources.getDimension(R.dimen.general_4).toInt()
            }
            // Margin edits only take effect after a new layout pass.
            paddingView.requestLayout()
        }
    }

    /**
     * Sets the description and OK button texts for target 0, 1 or 2; any other value keeps the
     * current texts but still applies the divider height and adapter mode. The views and adapter
     * it uses are only set after onCreateDialog has run.
     */
    fun updateButtons() {
        when (this.target) {
            0 -> {
                this.descriptionText!!.setText(R.string.text_music_share_child_desc)
                this.okButton!!.setText(R.string.text_ok)
            }
            1 -> {
                this.descriptionText!!.setText(R.string.text_link_desc_disklavier_backing)
                this.okButton!!.setText(R.string.text_next)
            }
            2 -> {
                this.descriptionText!!.setText(R.string.text_link_desc_disklavier_full_music)
                this.okButton!!.setText(R.string.text_ok)
            }
            else -> {

            }
        }
        this.listView!!.dividerHeight = 1
        this.adapter!!.mode = this.target
    }

    /**
     * Sends the selection to the devices. When the parent already has a group id, only the
     * difference is sent: joiners and leavers. Otherwise every selected room joins a new group.
     * The work stops early if the fragment has no activity. Example: rows A (selected, not a
     * child), B (unselected, a child), C (selected, a child) give join [A] and leave [B], and C is
     * left as it is.
     */
    fun applyGroupChanges() {
        val activity = activity
        if (activity != null) {
            // Once the splash is hidden, MainFragment is told to skip its next state change, so
            // the coming group change does not trigger its handling.
            if ((activity as MainActivity).isSplashHidden()) {
                val mainFragment = parentFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
                mainFragment?.skipNextStateChange = true
            }
            val isSplitChannel: Boolean
            var updateSync = false
            // True when no row is selected, which also holds for an empty list; it picks
            // resetGroup over startDistribution further down.
            val cntChkGroupChild = this.mList!!.none { it.selected }
            if (this.groupId != null && "00000000000000000000000000000000" != this.groupId) {
                val needJoinGroup = ArrayList<RoomInfo>()
                val needLeaveGroup = ArrayList<RoomInfo>()
                for (roomItem in this.mList!!) {
                    val roomInfo = roomItem.room
                    if (roomInfo != null)
                        if (roomItem.selected) {
                            if (!roomInfo.isChildOf(this.mRoomInfo!!)) {
                                needJoinGroup.add(roomInfo)
                            }
                            // A master speaker among the selected rooms sets updateSync, which is
                            // later passed to startDistribution.
                            if (roomInfo.isMasterSpeaker()) {
                                updateSync = true
                            }
                        } else if (roomInfo.isChildOf(this.mRoomInfo!!)) {
                            needLeaveGroup.add(roomInfo)
                        }
                }
                // A selected room on a device with a second zone is also put on the leave list
                // when another zone of the same device (same UDN, different zoneIndex) is leaving.
                // Example: zone 0 selected and zone 1 an unselected child on one device adds zone
                // 0 to the leave list as well. The room is added once for each matching leave
                // entry.
                val groupSplitList = ArrayList<RoomInfo>()
                for (selectedItems in mList!!) {
                    val infSelectedItems = selectedItems.room
                    if (infSelectedItems != null && infSelectedItems.hasSecondZone() && selectedItems.selected) {
                        for (needLeaveItems in needLeaveGroup) {
                            if (needLeaveItems.device!!.getUdn() == infSelectedItems.device!!.getUdn()
                                && needLeaveItems.zoneIndex != infSelectedItems.zoneIndex
                            ) {
                                groupSplitList.add(infSelectedItems)
                            }
                        }
                    }
                }
                groupSplitList.forEach { needLeaveGroup.add(it) }
                //added devices
                if (needJoinGroup.size > 0) {
                    // joinGroup's Boolean result is kept as isSplitChannel, which later sets the
                    // delay and the distribution flag.
                    isSplitChannel = this.deviceManager!!.joinGroup(
                        this.controlUrl, this.zoneNumber,
                        this.groupId, *needJoinGroup.toTypedArray()
                    )
                } else {
                    isSplitChannel = false
                }
                //remove devices
                if (needLeaveGroup.size > 0) {
                    // The fourth argument is true when at least one row is still selected, and the
                    // joining rooms are passed along with the leavers.
                    this.deviceManager!!.updateGroup(
                        this.controlUrl,
                        this.zoneNumber,
                        this.groupId,
                        !cntChkGroupChild,
                        needLeaveGroup.toTypedArray(),
                        if (needJoinGroup.size > 0) needJoinGroup.toTypedArray() else emptyArray<RoomInfo>()
                    )
                }
            } else {
                // New-group branch: every selected row that has a room joins, and the group id is
                // passed as null.
                val needJoinGroup = ArrayList<RoomInfo>()
                for (item in this.mList!!) {
                    if (item.selected) {
                        val room = item.room
                        if (room != null) {
                            needJoinGroup.add(room)
                            if (room.isMasterSpeaker()) {
                                updateSync = true
                            }
                        }
                    }
                }
                val joinArray = needJoinGroup.toTypedArray()
                if (joinArray.isNotEmpty()) {
                    isSplitChannel = this.deviceManager!!.joinGroup(
                        this.controlUrl,
                        this.zoneNumber,
                        null,
                        *joinArray
                    )
                } else {
                    isSplitChannel = false
                }
            }

            // With nothing selected the parent's group is reset; otherwise distribution starts
            // with the split and sync flags gathered above.
            if (cntChkGroupChild) {
                this.deviceManager!!.resetGroup(this.zoneNumber, this.controlUrl)
            } else {
                this.deviceManager!!.clientManager.startDistribution(
                    this.controlUrl,
                    this.zoneNumber,
                    isSplitChannel,
                    updateSync
                )
            }
            // The delay is 2000 ms after a split-channel join and 0 otherwise.
            var num = 0
            if (isSplitChannel) {
                num = 2000
            }
            // The dialog cannot be cancelled and is shown before the delayed task is posted to the
            // main looper.
            progressDialog = CustomProgressDialog(activity).also { it.setCancelable(false) }
            progressDialog!!.show()
            Handler(Looper.getMainLooper()).postDelayed(androidx.activity.b_2(16, this), num.toLong())
        }
    }

    /**
     * A non-negative translationY takes the animated route and also fades the parent fragment.
     * Otherwise dismiss() is called directly.
     */
    override fun dismiss() {
        // The animated path runs only when the view's alpha is exactly 1, and the dialog closes in
        // the animator's end listener. The parent selector gets animateFade(false) at the same
        // time.
        if( translationY >= 0 ) {
            animateView(this.fragmentView, false, this.translationY, this.dialog)
            (parentFragmentManager.findFragmentByTag("GroupParentSelectFragment") as GroupParentFragment?)?.animateFade(false)
        } else {
            super.dismiss()
        }
    }

    /**
     * Without arguments, translationY and target keep their field defaults of -1 and
     * DEFAULT_TARGET.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            this.translationY = requireArguments().getInt("translationY", -1)
            this.target = requireArguments().getInt("target", DEFAULT_TARGET)
        }
        // The logger is used only by the OK handler, for devices that are not on a demo address.
        eventLogger = AnalyticsHelper(requireActivity(), 19)
    }

    /**
     * Builds the content view and a dialog around it. Every view field and the adapter are set
     * here, so updateButtons, refreshList and bindRoomRow can only run after this method.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        this.fragmentView = inflater.inflate(R.layout.fragment_group_child, null)
        // Makes the root view clickable so taps on it reach the close listener set below.
        this.fragmentView!!.isClickable = true
        this.fragmentView!!.setSoundEffectsEnabled(false)

        this.okButton = this.fragmentView!!.findViewById<TextView>(R.id.btn_ok)
        this.okButton!!.setOnClickListener(this)
        val close = this.fragmentView!!.findViewById<View>(R.id.btn_close)!!
        close.setOnClickListener(this)
        this.descriptionText = this.fragmentView!!.findViewById(R.id.text_link_description) as TextView
        this.groupParentLayout = this.fragmentView!!.findViewById<View>(R.id.layout_group_parent)
        this.disklavierLinkButton = this.fragmentView!!.findViewById<View>(R.id.btn_disklavier_link)
        this.disklavierLinkButton?.setOnClickListener(this)
        this.checkBoxAll = this.fragmentView!!.findViewById(R.id.checkBox_all) as AppCompatCheckBox
        this.checkBoxAll!!.setOnCheckedChangeListener(this)
        this.listView = this.fragmentView!!.findViewById(R.id.listView1) as ListView
        this.listView!!.setOnScrollListener(this)
        this.listView!!.onItemClickListener = this
        this.listView!!.setSelector(R.color.transparent)
        this.mList = ArrayList()
        // The adapter and the fragment share one list, so refreshList and onItemClick change what
        // the adapter draws.
        this.adapter = GroupChildAdapter(requireActivity(), this.mList!!)
        this.listView!!.adapter = this.adapter
        // Tapping outside the panel closes the dialog
        this.fragmentView!!.setOnClickListener { this.dismiss() }
        // From API 29 on, the animated variant starts fully transparent.
        if (Build.VERSION.SDK_INT >= 29 && this.translationY >= 0) {
            this.fragmentView!!.alpha = 0.0f
        }
        // A negative translationY uses the theme with window animations; any other value uses the
        // theme without them.
        val dialog: Dialog = if (this.translationY < 0) {
            Dialog(requireActivity(), R.style.MyDialogTheme)
        } else {
            Dialog(requireActivity(), R.style.MyDialogThemeNoAnimation)
        }
        // 1 is Window.FEATURE_NO_TITLE, and a window feature must be requested before
        // setContentView.
        dialog.requestWindowFeature(1)
        dialog.setContentView(this.fragmentView!!)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnShowListener(SearchDialogListener(this, 1))
        dialog.setOnKeyListener(DialogKeyListener(3, this))
        // Sets the first margins from the current orientation; onConfigurationChanged updates them
        // later.
        applyDialogLayout(dialog, resources.configuration.orientation)
        return dialog
    }

    /**
     * Reloads the parent and the list each time the fragment resumes, so room states that changed
     * while it was paused are picked up.
     */
    override fun onResume() {
        super.onResume()
        // A dismissSelf call that arrived while paused is carried out now, and no data is loaded.
        if (this.pendingRestore) {
            this.pendingRestore = false
            this.dismissSelf()
            return
        }
        if (arguments != null) {
            this.zoneNumber = requireArguments().getInt("parent_zone", 0)
            this.controlUrl = requireArguments().getString("parent_control_url")
            // Can return null, and then the list and header below are skipped.
            this.mRoomInfo = this.deviceManager!!.clientManager.getRoomByKey(this.zoneNumber, this.controlUrl)
            // groupId is only replaced when the parent is linked; an unlinked parent keeps the
            // value the field already had.
            if (this.mRoomInfo != null && this.mRoomInfo!!.status != null) {
                if (this.mRoomInfo!!.isLinkedRoom) {
                    this.groupId = this.mRoomInfo!!.status!!.groupId
                }
                this.adapter!!.parentRoom = this.mRoomInfo
                LocationPrefs.checkMessage("Server Group ID =" + this.groupId)
            }
            this.parentZoneNext = requireArguments().getInt("parent_zone_next", 0)
            this.parentControlUrlNext = requireArguments().getString("parent_control_url_next")
            // Runs after target may have been replaced by loadParentGroup, so the texts match the
            // current target.
            updateButtons()
        }
        if (this.mRoomInfo != null) {
            // Changing isChecked fires onCheckedChanged, which marks the visible rows before
            // refreshList rebuilds them.
            this.checkBoxAll!!.isChecked = this.mRoomInfo!!.isLinkedRoom
            refreshList(true)
            bindRoomRow()
        }
        this.disklavierLinkButton?.visibility = View.GONE
        // The pairing button is considered only in the default mode and for a parent that is
        // playable, controllable, in zone 0, not linked and visible.
        if (this.target == DEFAULT_TARGET && this.mRoomInfo != null && this.mRoomInfo!!.isPlayable && this.mRoomInfo!!.isControllable
            && this.mRoomInfo!!.zoneIndex == 0 && !this.mRoomInfo!!.isLinked && this.mRoomInfo!!.isRoomVisible()
        ) {
            val status = this.mRoomInfo!!.syncState
            // The parent's sync state must be enabled, carry a pair MAC that differs from the
            // literal, and be in an output mode.
            if (status != null && status.enable && "000000000000" != status.pairMacAddress && ("output_primary" == status.mode || "output_secondary" == status.mode)) {
                val roomCount = this.deviceManager!!.clientManager.roomCount
                // Scans every known room. The first controllable room that is the default zone for
                // the pair address and IP, is in an omni mode, is not linked and is visible
                // becomes linkTarget.
                for (i in 0 until roomCount) {
                    val room = this.deviceManager!!.clientManager.roomAt(i)
                    if (room != null && room.isControllable && room.isDefaultZoneFor(
                            status.pairMacAddress,
                            status.disklavierIpAddress
                        )
                    ) {
                        if (("omni_primary" == room.syncState!!.mode || "omni_secondary" == room.syncState!!.mode) && !room.isLinked && room.isRoomVisible()) {
                            this.linkTarget = room
                            break
                        }
                    }
                }
            }
            if (this.linkTarget != null) {
                this.disklavierLinkButton?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs onRoomChanged first, which may dismiss, then re-reads the room of each row on the given
     * control URL. With updateGroupEntry true, only rows whose zoneIndex equals zoneNumber are
     * refreshed; with false, every zone of that device is. Example: a device with zones 0 and 1
     * and zoneNumber 1 refreshes only zone 1 when true and both when false. A lookup that returns
     * null leaves the row without a room, which onItemClick then reports as not found.
     */
    fun updateRoomEntries(zoneNumber: Int, controlUrl: String, updateGroupEntry: Boolean) {
        onRoomChanged(zoneNumber, controlUrl)
        for (j in 0 until this.mList!!.size) {
            val room = this.mList!![j].room
            if (room != null && room.device!!.getControlUrl() == controlUrl) {
                val newRoom: RoomInfo? = if (updateGroupEntry) {
                    if (room.zoneIndex != zoneNumber) {
                        continue
                    }
                    this.deviceManager!!.clientManager.getRoomByKey(room.zoneIndex, controlUrl)
                } else {
                    this.deviceManager!!.clientManager.getRoomByKey(room.zoneIndex, controlUrl)
                }
                this.mList!![j].room = newRoom
            }
        }
        this.adapter!!.notifyDataSetChanged()
    }

    /**
     * Redraws the header only when the event is for the parent, then closes when the parent is
     * linked, has a pending zone, or has another room active. mRoomInfo must be set before this is
     * called.
     */
    fun onRoomChanged(zoneNumber: Int, controlUrl: String) {
        if (controlUrl == this.controlUrl && this.zoneNumber == zoneNumber) {
            this.bindRoomRow()
        }
        if (this.mRoomInfo!!.isLinked || this.mRoomInfo!!.hasPendingZone() || this.mRoomInfo!!.hasOtherRoomActive()) {
            this.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * With updateList, the rows are rebuilt from scratch. When the activity's analyticsSuppressed
     * flag is off, the stored service entries for the current location are added first, minus the
     * parent's own key. After that, live rooms are merged in, and stored rows still without a room
     * are dropped when their visibility preference is off.
     */
    fun refreshList(updateList: Boolean) {
        if (updateList) {
            if ((activity as MainActivity).analyticsSuppressed) {
                this.mList!!.clear()
            } else {
                this.mList!!.clear()
                @Suppress("UNCHECKED_CAST")
                val arr = ResponseParser.loadRoomsForActivity(activity) as ArrayList<ServiceInfo2>
                val locationId = LocationPrefs.getCurrentLocationId(requireActivity())
                for (param in arr) {
                    if (param.matchesServiceId(locationId)) {
                        val builder = StringBuilder()
                        ViewUtils.appendKey(this.mRoomInfo!!.device, builder)
                        // A key is appendKey(device) followed by the zone number, and the parent's
                        // own key is skipped so the parent is not listed as its own child.
                        if (param.serviceId != builder.append(this.zoneNumber).toString()) {
                            this.mList!!.add(RoomItem(param.name, param.type, param.url, param.version, param.serviceId, param.channel))
                        }
                    }
                }
                this.adapter!!.notifyDataSetChanged()
            }
        }

        // Append latest active rooms
        val roomCount = this.deviceManager!!.clientManager.rooms.size
        outer@ for (i in 0 until roomCount) {
            val roomInfo = this.deviceManager!!.clientManager.roomAt(i)
            if (roomInfo != null && roomInfo.isPlayable) {
                if (!roomInfo.isControllable) {
                    // Walks the list backwards so that removeAt does not shift indices not yet
                    // visited.
                    for (k in this.mList!!.size - 1 downTo 0) {
                        val roomItemNonNullAt = (Helpers.getNonNullAt(this.mList!!, k, "mList!![j]") as RoomItem)
                        val builder3 = StringBuilder()
                        ViewUtils.appendKey(roomInfo.device, builder3)
                        if (roomItemNonNullAt.key == builder3.append(roomInfo.zoneIndex).toString()) {
                            this.mList!!.removeAt(k)
                        }
                    }
                } else if (roomInfo.device!!.isDemoIpAddress() == (activity as MainActivity).analyticsSuppressed) {
                    val roomKey = roomInfo.device!!.getControlUrl()!! + roomInfo.zoneIndex
                    // The parent key here is control URL plus zoneNumber; a room that builds the
                    // same string is not listed.
                    val parentKey = this.mRoomInfo!!.device!!.getControlUrl()!! + this.zoneNumber
                    if (roomKey != parentKey) {
                        if (!roomInfo.isRoomVisible()) {
                            for (k in this.mList!!.size - 1 downTo 0) {
                                val roomItemNonNullAt2 = (Helpers.getNonNullAt(this.mList!!, k, "mList!![j]") as RoomItem)
                                val builder4 = StringBuilder()
                                ViewUtils.appendKey(roomInfo.device, builder4)
                                if (roomItemNonNullAt2.key == builder4.append(roomInfo.zoneIndex).toString()) {
                                    this.mList!!.removeAt(k)
                                }
                            }
                        } else {
                            val n = this.mList!!.size
                            for (j in 0 until n) {
                                val roomItemNonNullAt3 = (Helpers.getNonNullAt(this.mList!!, j, "mList!![j]") as RoomItem)
                                val builder5 = StringBuilder()
                                ViewUtils.appendKey(roomInfo.device, builder5)
                                if (roomItemNonNullAt3.key == builder5.append(roomInfo.zoneIndex).toString()) {
                                    // An existing row gets the live room. selected is only set to
                                    // true here and never cleared, so an earlier user choice
                                    // survives a refresh.
                                    this.mList!![j].room = roomInfo
                                    if (roomInfo.isChildOf(this.mRoomInfo!!)) {
                                        this.mList!![j].selected = true
                                    }
                                    // Leaves this room once its row is found, so each key is
                                    // appended at most once by this pass.
                                    continue@outer
                                }
                            }
                            // A room with no matching row is appended, already selected when it is
                            // a child of the parent.
                            val roomItem = RoomItem(roomInfo)
                            if (roomInfo.isChildOf(this.mRoomInfo!!)) {
                                roomItem.selected = true
                            }
                            this.mList!!.add(roomItem)
                        }
                    }
                }
            }
        }
        // Only rows that never got a live room are checked; "key_visibility" plus locationId plus
        // name reads a flag that defaults to true, and mode 0 is MODE_PRIVATE.
        val k3 = this.mList!!.size
        for (i3 in k3 - 1 downTo 0) {
            val roomItemNonNullAt5 = (Helpers.getNonNullAt(this.mList!!, i3, "mList!![i]") as RoomItem)
            if (roomItemNonNullAt5.room == null) {
                val k1 = roomItemNonNullAt5.locationId + roomItemNonNullAt5.name
                if (!requireActivity().getSharedPreferences("room_list.dat", 0).getBoolean("key_visibility" + k1, true)) {
                    this.mList!!.removeAt(i3)
                }
            }
        }
        // Notifies the adapter once after all removals and additions.
        this.adapter!!.notifyDataSetChanged()
        Checks.refreshView(this.listView!!)
    }

    /**
     * Fills the header row for the parent room: styling, name, artwork, the source icon with a
     * play indicator, and two text lines. The parent's inputMap and device must be non-null.
     */
    fun bindRoomRow() {
        val view = this.groupParentLayout!!
        val textRoomName = view.findViewById(R.id.text_roomname_roomlist_row) as TextView
        val cardView = view.findViewById(R.id.cardView) as CardView
        cardView.setCardBackgroundColor(
            ContextColors.getColor(
                requireActivity(),
                R.color.menu_background_for_dialog
            )
        )
        view.findViewById<View>(R.id.layout_room_list_contents).background = null
        val imgAlbum = view.findViewById(R.id.img_roomlist_picture) as ImageView
        val textSong = view.findViewById(R.id.text_song_roomlist_row) as TextView
        val textArtist = view.findViewById(R.id.text_artist_roomlist_row) as TextView
        val linkLabel = view.findViewById<View>(R.id.btn_roomlist_link)
        // The link button, power icon and artwork click mask do not apply to this header row, so
        // they are hidden.
        linkLabel.visibility = View.GONE
        view.findViewById<View>(R.id.img_roomlist_power).visibility = View.GONE
        val inputLogo = view.findViewById(R.id.ic_service_icon) as ImageView
        view.findViewById<View>(R.id.layout_play_indicator)
        view.findViewById<View>(R.id.click_mask_img_albumart).visibility = View.GONE
        val indicatorView = view.findViewById(R.id.ic_roomlist_play_indicator) as PlayIndicatorView
        indicatorView.setPeakColor(
            ContextColors.getColor(
                requireActivity(),
                R.color.tint_color
            ), PorterDuff.Mode.SRC_ATOP
        )
        textRoomName.setLines(2)
        textRoomName.text = this.mRoomInfo!!.getRoomLabel(false)
        val inputId = this.mRoomInfo!!.inputMap!!.getZoneValue(this.mRoomInfo!!.zoneIndex)
        // The artwork key is UDN, zone index and input id joined; an input id of 64 sets the last
        // flag of loadArtwork.
        val devZoneCompareKey = this.mRoomInfo!!.device!!.getUdn() + this.mRoomInfo!!.zoneIndex + inputId

        val bitmap: Bitmap? = Checks.loadArtwork(activity, devZoneCompareKey, inputId == 64)

        // When no cached bitmap exists, a fixed room image is shown.
        if (bitmap != null) {
            imgAlbum.setImageBitmap(bitmap)
        } else {
            imgAlbum.setImageResource(R.drawable.img_room_00)
        }
        // Icon and indicator are updated only when a sync source is known. Inputs in
        // DeviceState.blackBackgroundInputs get a black background with no tint; all others get
        // the tint color.
        if (this.mRoomInfo!!.syncSource != null) {
            if (CollectionUtils.containsValue(DeviceState.blackBackgroundInputs, this.mRoomInfo!!.syncSource!!.tag)) {
                inputLogo.setBackgroundColor(ContextColors.getColor(requireActivity(), R.color.black))
                inputLogo.clearColorFilter()
            } else {
                inputLogo.background = null
                inputLogo.setColorFilter(
                    ContextColors.getColor(
                        requireActivity(),
                        R.color.tint_color
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            indicatorView.visibility = View.VISIBLE
            // Branch order matters: a shuffled source on a non-main zone hides the icon before the
            // netusb, cd, tuner and demo cases are checked.
            if (this.mRoomInfo!!.syncSource!!.shuffled && this.mRoomInfo!!.zoneIndex != 0) {
                inputLogo.visibility = View.GONE
                indicatorView.showText("")
            } else if ("netusb" == this.mRoomInfo!!.currentSourceName) {
                // getInputId returns a drawable id; 0 or less means there is no icon, so the logo
                // is hidden.
                if (this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag) > 0) {
                    inputLogo.visibility = View.VISIBLE
                    inputLogo.setImageResource(this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag))
                } else {
                    inputLogo.visibility = View.GONE
                }
                if (this.mRoomInfo!!.playInfo == null) {
                    indicatorView.stopPlaying()
                } else if ("play" != this.mRoomInfo!!.playInfo!!.playback) {
                    indicatorView.stopPlaying()
                } else {
                    indicatorView.startPlaying()
                }
            } else if ("cd" == this.mRoomInfo!!.currentSourceName) {
                if (this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag) > 0) {
                    inputLogo.visibility = View.VISIBLE
                    inputLogo.setImageResource(this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag))
                } else {
                    inputLogo.visibility = View.GONE
                }
                if (this.mRoomInfo!!.cdPlayInfo == null) {
                    indicatorView.stopPlaying()
                } else if ("play" == this.mRoomInfo!!.cdPlayInfo!!.playback) {
                    indicatorView.startPlaying()
                } else {
                    indicatorView.stopPlaying()
                }
            } else if ("tuner" == this.mRoomInfo!!.currentSourceName) {
                if (this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag) > 0) {
                    inputLogo.visibility = View.VISIBLE
                    inputLogo.setImageResource(this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag))
                } else {
                    inputLogo.visibility = View.GONE
                }
                // For tuner, the indicator animates whenever tuner play info exists, with no
                // playback check.
                if (this.mRoomInfo!!.tunerPlayInfo != null) {
                    indicatorView.startPlaying()
                } else {
                    indicatorView.stopPlaying()
                }
            } else if ("demo" == this.mRoomInfo!!.syncSource!!.tag) {
                inputLogo.visibility = View.VISIBLE
                // Demo sources always show the audio1 input icon.
                inputLogo.setImageResource(this.mRoomInfo!!.getInputId("audio1"))
                if (this.mRoomInfo!!.playInfo == null) {
                    indicatorView.stopPlaying()
                } else if ("play" == this.mRoomInfo!!.playInfo!!.playback) {
                    indicatorView.startPlaying()
                } else {
                    indicatorView.stopPlaying()
                }
            } else if (this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag) > 0) {
                inputLogo.visibility = View.VISIBLE
                inputLogo.setImageResource(this.mRoomInfo!!.getInputId(this.mRoomInfo!!.syncSource!!.tag))
                indicatorView.showText("")
            } else {
                inputLogo.visibility = View.GONE
                indicatorView.showText("")
            }
        }
        // Both text lines are cleared before the branches below, so a case that sets nothing shows
        // empty lines.
        textSong.text = ""
        textArtist.text = ""
        textArtist.visibility = View.VISIBLE
        // Rooms on a demo address take their titles from ArtUtils for the demo source; real
        // devices use the parsed play info instead.
        if (this.mRoomInfo!!.device!!.isDemoIpAddress()) {
            if (this.mRoomInfo!!.syncSource != null && "demo" == this.mRoomInfo!!.syncSource!!.tag) {
                val demoIndex = ArtUtils.getDemoIndex(this.mRoomInfo!!.device!!.getControlUrl()!!)
                textSong.text = ArtUtils.getDemoTitle(demoIndex)
                textArtist.text = ArtUtils.getDemoArtist(demoIndex)
            } else if (this.mRoomInfo!!.syncSource != null) {
                if ("netusb" == this.mRoomInfo!!.currentSourceName) {
                    // For netusb, Bluetooth and AirPlay sources leave both lines empty; other
                    // services show track and artist, with empty text for missing fields.
                    if ("bluetooth" != this.mRoomInfo!!.syncSource!!.tag && "airplay" != this.mRoomInfo!!.syncSource!!.tag) {
                        if (this.mRoomInfo!!.playInfo?.track != null) {
                            textSong.text = this.mRoomInfo!!.playInfo!!.track
                        } else {
                            textSong.text = ""
                        }
                        if (this.mRoomInfo!!.playInfo?.artist != null) {
                            textArtist.text = this.mRoomInfo!!.playInfo!!.artist
                        } else {
                            textArtist.text = ""
                        }
                        if (this.mRoomInfo!!.playInfo?.albumartUrl != null) {
                            BitmapCache.get(this.mRoomInfo!!.playInfo!!.albumartUrl!!)
                        }
                        return
                    }
                    textSong.text = ""
                    textArtist.text = ""
                } else {
                    // The cd case needs cd play info and a current album. The artist comes from
                    // the album, and the first line uses the images entry at trackNumber - 1 when
                    // that index is in range.
                    if ("cd" == this.mRoomInfo!!.syncSource!!.tag && (this.mRoomInfo!!.cdPlayInfo != null) && this.mRoomInfo!!.adapter.currentAlbum != null) {
                        textArtist.text = this.mRoomInfo!!.adapter.currentAlbum!!.artist
                        // Example: trackNumber 3 needs at least 3 images and reads index 2;
                        // otherwise the line becomes the track label plus the number written by
                        // appendTrackNumber.
                        if (this.mRoomInfo!!.adapter.currentAlbum!!.images.size > this.mRoomInfo!!.cdPlayInfo!!.trackNumber - 1) {
                            textSong.text = this.mRoomInfo!!
                                .adapter.currentAlbum!!.images[this.mRoomInfo!!.cdPlayInfo!!.trackNumber - 1].url
                            return
                        }
                        val builder4 = StringBuilder()
                        builder4.append(getString(R.string.text_track))
                        builder4.append(' ')
                        ViewUtils.appendTrackNumber(builder4, this.mRoomInfo!!.cdPlayInfo!!.trackNumber, textSong)
                        return
                    }
                    // Any other source shows its translated name and hides the artist line.
                    textSong.text = this.mRoomInfo!!.getTranslatedName(this.mRoomInfo!!.syncSource!!.tag)
                    textArtist.text = ""
                    textArtist.visibility = View.GONE
                }
            }
        } else {
            // Real-device netusb: the first non-empty of track, artist and album goes on the first
            // line, and the next non-empty field after it goes on the second. Example: an empty
            // track with artist X and album Y shows X then Y. Missing play info leaves both lines
            // empty.
            if (this.mRoomInfo!!.syncSource != null && "netusb" == this.mRoomInfo!!.currentSourceName) {
                val newPlayInfo = this.mRoomInfo!!.playInfo
                if (newPlayInfo != null) {
                    var songTitleRow1st: String
                    var artistAlbumRow2nd: String

                    if (newPlayInfo.track != null && newPlayInfo.track!!.isNotEmpty()) {
                        songTitleRow1st = newPlayInfo.track!!
                        if (newPlayInfo.artist != null && newPlayInfo.artist!!.isNotEmpty()) {
                            artistAlbumRow2nd = newPlayInfo.artist!!
                        } else if (newPlayInfo.album != null && newPlayInfo.album!!.isNotEmpty()) {
                            artistAlbumRow2nd = newPlayInfo.album!!
                        } else {
                            artistAlbumRow2nd = ""
                        }
                    } else if (newPlayInfo.artist != null && newPlayInfo.artist!!.isNotEmpty()) {
                        songTitleRow1st = newPlayInfo.artist!!
                        if (newPlayInfo.album != null && newPlayInfo.album!!.isNotEmpty()) {
                            artistAlbumRow2nd = newPlayInfo.album!!
                        } else {
                            artistAlbumRow2nd = ""
                        }
                    } else if (newPlayInfo.album != null && newPlayInfo.album!!.isNotEmpty()) {
                        songTitleRow1st = newPlayInfo.album!!
                        artistAlbumRow2nd = ""
                    } else {
                        songTitleRow1st = ""
                        artistAlbumRow2nd = ""
                    }
                    textSong.text = songTitleRow1st
                    textArtist.text = artistAlbumRow2nd
                }
                return
            }
            if (this.mRoomInfo!!.syncSource != null) {
                // Same cd handling as the demo branch, including the trackNumber - 1 bounds check.
                if ("cd" == this.mRoomInfo!!.syncSource!!.tag && (this.mRoomInfo!!.cdPlayInfo != null) && this.mRoomInfo!!.adapter.currentAlbum != null) {
                    textArtist.text = this.mRoomInfo!!.adapter.currentAlbum!!.artist
                    if (this.mRoomInfo!!.adapter.currentAlbum!!.images.size > this.mRoomInfo!!.cdPlayInfo!!.trackNumber - 1) {
                        textSong.text =
                            this.mRoomInfo!!.adapter.currentAlbum!!.images[this.mRoomInfo!!.cdPlayInfo!!.trackNumber - 1].url
                        return
                    }
                    val stringBuilder = java.lang.StringBuilder()
                    stringBuilder.append(getString(R.string.text_track))
                    stringBuilder.append(' ')
                    ViewUtils.appendTrackNumber(stringBuilder, this.mRoomInfo!!.cdPlayInfo!!.trackNumber, textSong)
                    return
                }
                // Fallback: translated source name on the first line and no second line.
                textSong.text =
                    this.mRoomInfo!!.getTranslatedName(this.mRoomInfo!!.syncSource!!.tag)
                textArtist.text = ""
                textArtist.visibility = View.GONE
            }
        }
    }

    override fun onScroll(view: AbsListView, i: Int, i2: Int, i3: Int) {}

    override fun onScrollStateChanged(view: AbsListView, i: Int){}

    /**
     * Only rows whose switch view is visible are changed. A list child at index i is paired with
     * mList[firstVisiblePosition + i].
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, z: Boolean) {
        when (compoundButton!!.id) {
            R.id.checkBox_all -> {
                val childListView = this.listView!!.childCount
                for (i in 0 until childListView) {
                    if (this.listView!!.getChildAt(i).findViewById<View>(R.id.switch1).visibility == View.VISIBLE) {
                        this.mList!![this.listView!!.firstVisiblePosition + i].selected = z
                    }
                }
                this.adapter!!.notifyDataSetChanged()
            }
            else -> {

            }
        }
    }

    /**
     * Unknown view ids return without closing. A back press with any target other than 2, and the
     * pairing button, fall through to dismiss at the end. The OK path returns either after a
     * warning dialog or after applyGroupChanges.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back ->
                if (this.target == 2) {
                    loadParentGroup()
                    return
                }
            R.id.btn_close -> {
                // Closes this dialog and the parent selector, or defers that until resume.
                dismissSelf()
                return
            }
            // Opens a new instance in target 1 mode with the current room as parent and linkTarget
            // as the next parent; this one then closes through the dismiss at the end. Both rooms
            // must be non-null.
            R.id.btn_disklavier_link -> {
                val currentZone = this.mRoomInfo
                val linkTarget = this.linkTarget
                val target1 = GroupChildSelectFragment()
                val bundle = Bundle()
                bundle.putString("parent_control_url", currentZone!!.device!!.getControlUrl())
                bundle.putInt("parent_zone", currentZone.zoneIndex)
                bundle.putString(
                    "parent_control_url_next",
                    linkTarget!!.device!!.getControlUrl()
                )
                bundle.putInt("parent_zone_next", linkTarget.zoneIndex)
                bundle.putInt("target", 1)
                target1.arguments = bundle
                target1.show(parentFragmentManager, "GroupChildSelectFragment")
            }
            R.id.btn_ok -> {
                // Refuses to proceed when the adapter's row count is above the parent's clientMax.
                if (this.adapter!!.getRowCount() > this.mRoomInfo!!.features!!.clientMax) {
                    UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_reached_max_devices, 0)
                    return
                }
                if (!this.mRoomInfo!!.device!!.isDemoIpAddress()) {
                    // The number of selected rows is logged together with the parent's UDN.
                    var linkChannelCounter = 0
                    for (j in 0 until this.mList!!.size) {
                        if (this.mList!![j].selected) {
                            linkChannelCounter++
                        }
                    }
                    val udn = this.mRoomInfo!!.device!!.getUdn()
                    this.eventLogger!!.logBuildLink(linkChannelCounter.toString(), udn)
                }
                val selectItems = ArrayList<RoomInfo>()
                val unselectItems = ArrayList<RoomInfo>()
                val unselectMyChildItems = ArrayList<RoomInfo>()
                val myChildrenItems = ArrayList<RoomInfo>()
                // New group: rows split into selected and unselected. Existing group: children are
                // kept apart, so that children still selected and children being dropped form
                // their own sets.
                if (this.groupId == null || "00000000000000000000000000000000" == this.groupId) {
                    for (item in this.mList!!) {
                        val room = item.room
                        if (room != null) {
                            if (item.selected) {
                                selectItems.add(room)
                            } else {
                                unselectItems.add(room)
                            }
                        }
                    }
                } else {
                    for (item in this.mList!!) {
                        val room = item.room
                        if (room != null) {
                            if (item.selected) {
                                if (room.isChildOf(this.mRoomInfo!!)) {
                                    myChildrenItems.add(room)
                                } else {
                                    selectItems.add(room)
                                }
                            } else if (room.isChildOf(this.mRoomInfo!!)) {
                                unselectMyChildItems.add(room)
                            } else {
                                unselectItems.add(room)
                            }
                        }
                    }
                }
                val potentialList = ArrayList<RoomInfo>()
                val potentialUnlinkList = ArrayList<RoomInfo>()
                // An unselected room on another multi-zone device is flagged when its device also
                // has a selected room and it uses netusb or has a second zone. Example: a receiver
                // with zone 1 unselected and zone 0 selected puts zone 1 on the warning list.
                for (infUnselectItems in unselectItems) {
                    if (infUnselectItems.features!!.zoneCount > 1 && this.mRoomInfo!!.device!!.getUdn() != infUnselectItems.device!!.getUdn()
                        && ("netusb" == infUnselectItems.currentSourceName || infUnselectItems.hasSecondZone())
                    ) {
                        for (selectItem in selectItems) {
                            if (infUnselectItems.device!!.getUdn() == selectItem.device!!.getUdn()) {
                                potentialList.add(infUnselectItems)
                                break
                            }
                        }
                    }
                }
                // A child staying in the group is flagged when it has a second zone and another
                // zone of the same device is being dropped from the group.
                for (myChild in myChildrenItems) {
                    if (myChild.features!!.zoneCount > 1 && this.mRoomInfo!!.device!!.getUdn() != myChild.device!!.getUdn() && myChild.hasSecondZone()) {
                        for (unselectMyChild in unselectMyChildItems) {
                            if (myChild.device!!.getUdn() == unselectMyChild.device!!.getUdn()) {
                                potentialUnlinkList.add(myChild)
                                break
                            }
                        }
                    }
                }
                // Any flagged room stops the OK flow and shows a warning instead;
                // applyGroupChanges is not called here.
                if (potentialList.size > 0 || potentialUnlinkList.size > 0) {
                    val alertDialogFragment = AlertDialogFragment(activity)
                    alertDialogFragment.setTitle(R.string.text_setup_warning)
                    var newLine = ""
                    if (potentialList.size > 0) {
                        newLine = ""
                        val builder = StringBuilder()
                        // The plural message is used when more than one room is listed, and each
                        // room label follows on its own line.
                        val iRetStrId = if (potentialList.size > 1) {
                            R.string.text_link_warning_avr_zone_link2
                        } else {
                            R.string.text_link_warning_avr_zone_link
                        }
                        builder.append(getString(iRetStrId))
                        builder.append('\n')
                        newLine = newLine + builder.toString()
                        for (infPotentialItems in potentialList) {
                            newLine = Helpers.appendChar(newLine, '\n').append(infPotentialItems.getRoomLabel(false)).toString()
                        }
                    }
                    if (potentialUnlinkList.size > 0) {
                        // A blank line separates the two warning sections when both are present.
                        if (potentialList.size > 0) {
                            newLine = StringUtils.concatLines(newLine, "\n\n")
                        }
                        val builder2 = StringUtils.newBuilder(newLine)
                        val iRetStrId2 = if (potentialUnlinkList.size > 1) {
                            R.string.text_link_warning_avr_zone_unlink2
                        } else {
                            R.string.text_link_warning_avr_zone_unlink
                        }
                        builder2.append(getString(iRetStrId2))
                        builder2.append('\n')
                        newLine = builder2.toString()
                        for (infPotentialUnlinkItems in potentialUnlinkList) {
                            newLine = Helpers.appendChar(newLine, '\n').append(infPotentialUnlinkItems.getRoomLabel(false)).toString()
                        }
                    }
                    alertDialogFragment.setMessage(newLine)
                    alertDialogFragment.setPositiveButton(
                        R.string.text_ok,
                        DialogClickListener(
                            7,
                            this
                        )
                    )
                    alertDialogFragment.setNegativeButton(R.string.text_cancel,
                        DismissClickListener2(
                            25
                        )
                    )
                    alertDialogFragment.show(parentFragmentManager, "")
                    return
                }
                applyGroupChanges()
                return
            }
            else -> {
                return
            }
        }
        dismiss()
    }

    /**
     * Goes back to the first parent from the arguments and switches to target 1. Unlike onResume,
     * groupId becomes null when that parent is not linked. Resetting animatedPositions lets the
     * adapter animate the rebuilt rows, and setSelection(0) scrolls to the top.
     */
    fun loadParentGroup() {
        this.target = 1
        this.zoneNumber = requireArguments().getInt("parent_zone", 0)
        this.controlUrl = requireArguments().getString("parent_control_url")
        this.mRoomInfo = this.deviceManager!!.clientManager.getRoomByKey(this.zoneNumber, this.controlUrl)
        this.parentZoneNext = requireArguments().getInt("parent_zone_next", 0)
        this.parentControlUrlNext = requireArguments().getString("parent_control_url_next")
        updateButtons()
        if (this.mRoomInfo != null) {
            this.groupId = if (this.mRoomInfo!!.isLinkedRoom) {
                this.mRoomInfo!!.status!!.groupId
            } else {
                null
            }
            this.adapter!!.animateNewItems = true
            this.adapter!!.animatedPositions.clear()
            this.adapter!!.parentRoom = this.mRoomInfo
            LocationPrefs.checkMessage("Server Group ID =" + this.groupId)
            refreshList(true)
            bindRoomRow()
            this.listView!!.setSelection(0)
        }
    }

    /**
     * Runs a fixed chain of checks; the first one that fails shows a message and returns, and the
     * row's selection flips only when every check passes. The checks also run when a selected row
     * is being unselected. The order matters: the null-room and null-status check comes first
     * because later checks read status and features.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, j: Long) {
        val selectItem = (Helpers.getNonNullAt(this.mList!!, i, "mList!![position]") as RoomItem)
        val room = selectItem.room
        if (room == null || room.status == null) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_device_not_found, 0)
            return
        }
        // A room with a working "client" entry cannot be picked; a "not_implemented" item chooses
        // the more specific message.
        if (room.isWorkingEntry("client")) {
            val listItems = room.getListItems("client")
            if (listItems != null && listItems.contains("not_implemented")) {
                UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_not_implemented, 0)
                return
            }
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_not_selectable, 0)
            return
        }
        // The room's distributionVersion, as an Int, must be in the parent's compatibleClients
        // list.
        if (!this.mRoomInfo!!.features!!.compatibleClients.contains(room.features!!.distributionVersion.toInt())) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_not_compatible, 0)
            return
        }
        if (!room.canJoin(this.mRoomInfo!!)) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_not_supported, 0)
            return
        }
        if (room.isLinkedRoom) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_other_group, 0)
            return
        }
        // A linked room is accepted only when it shares the parent's group id and is a child of
        // the parent.
        if (room.isLinked && this.mRoomInfo!!.status!!.groupId != room.status!!.groupId) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_other_group, 0)
            return
        }
        if (room.isLinked && !room.isChildOf(this.mRoomInfo!!)) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_other_group, 0)
            return
        }
        if (room.hasClientInOtherGroup(this.mRoomInfo!!.status!!.groupId) || room.hasOtherRoomPlaying(this.mRoomInfo!!.status!!.groupId)) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_desc_not_same_group, 0)
            return
        }
        // Outside the default mode, a room that matches the parent's pair MAC and Disklavier IP
        // cannot be added.
        if (this.target != DEFAULT_TARGET && this.mRoomInfo!!.syncState != null && room.hasZoneMatch(this.mRoomInfo!!.syncState!!.pairMacAddress, this.mRoomInfo!!.syncState!!.disklavierIpAddress)) {
            UiHelper.showViewSnackbar(this.fragmentView, "Disklavier " + getString(R.string.text_dk_pair_device), 0)
            return
        }
        // A room in the slave speaker role opens a confirmation dialog that is given this fragment
        // and the room; the selection is not changed here.
        if (room.isSlaveSpeakerRole()) {
            val alertDialogFragment2 = AlertDialogFragment(activity)
            alertDialogFragment2.setTitle(R.string.text_reset_this_speaker_setting)
            alertDialogFragment2.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
            alertDialogFragment2.setPositiveButton(R.string.text_ok,
                DialogClickListener2(
                    this,
                    9,
                    room
                ))
            alertDialogFragment2.setNegativeButton(R.string.text_cancel,
                DismissClickListener2(
                    24
                ))
            alertDialogFragment2.show(parentFragmentManager, "")
            return
        }
        if (room.zoneIndex != 0 && room.syncSource?.shuffled == true) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_guard_operation_party_mode, 0)
            return
        }
        // Capacity check. It fails when the row count is at least clientMax minus the room's own
        // room count, unless the room's UDN is already among the adapter's group ids or it is the
        // parent's device. Example: clientMax 9, a room count of 2 and 7 rows gives 7 >= 7, so the
        // room is refused.
        if (this.adapter!!.getRowCount() >= this.mRoomInfo!!.features!!.clientMax - room.getRoomCount(
                false
            ) && !CollectionUtils.containsValue(
                this.adapter!!.getGroupIds(),
                room.device!!.getUdn()
            ) && this.mRoomInfo!!.device!!.getUdn() != room.device!!.getUdn()
        ) {
            UiHelper.showViewSnackbarRes(this.fragmentView, R.string.text_link_error_add_limitation, 0)
            return
        }
        selectItem.selected = !selectItem.selected
        this.adapter!!.notifyDataSetChanged()
    }

    /**
     * When resumed, this dialog and the parent selector close now; otherwise pendingRestore makes
     * the next onResume do it.
     */
    fun dismissSelf() {
        try {
            // 7: the fragment has reached the resumed state
            if (isResumed) {
                this.dismiss()
                if (parentFragmentManager.findFragmentByTag("GroupParentSelectFragment") as GroupParentFragment? != null) {
                    (parentFragmentManager.findFragmentByTag("GroupParentSelectFragment") as GroupParentFragment?)!!.dismiss()
                }
            } else {
                this.pendingRestore = true
            }
        } catch (e: Exception) {
        }
    }

    /**
     * With z true, an animator runs from 1 to 0 over 300 ms with deceleration, using listener mode
     * 0, and nothing is dismissed. With z false, it runs from 0 to 1 with mode 1, only when the
     * view's alpha is exactly 1, and dismisses di when it ends. Each update listener gets this
     * fragment, i2 and the view.
     */
    fun animateView(view: View?, z: Boolean, i2: Int, di: DialogInterface?) {
        if (z) {
            val valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
            valueAnimator.duration = 300
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.addUpdateListener(ViewSlideListener(this, i2, view, 0))
            valueAnimator.start()
        } else if (view!!.alpha == 1.0f) {
            val ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f)
            ofFloat.duration = 300
            ofFloat.addUpdateListener(ViewSlideListener(this, i2, view, 1))
            ofFloat.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    di?.dismiss()
                }
            })
            ofFloat.start()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the window size and the panel margins for the new orientation.
        applyDialogLayout(this.dialog, resources.configuration.orientation)
    }

    companion object {
        /**
         * Mode for the plain group view; the pairing button and the pairing check depend on target
         * being this value.
         */
        const val DEFAULT_TARGET = 0
    }

}
