/*
 * Shows the rooms of the current location as a grid and turns taps on a room into room switches,
 * power toggles, link dialogs and a long-press action menu. Two lists hold the rooms: originalList
 * holds every known room, made from the stored room list and merged with the live rooms from the
 * device controller's client manager, while currentList is the filtered part the adapter shows,
 * rebuilt by updateRooms. onCreateView builds the grid and adapter and loads the stored rooms;
 * onResume then gives the adapter the device controller and calls updateRooms, which may also
 * select or open a room at start. A status change for a single room goes through updateRoomStatus,
 * which redraws single cells instead of rebuilding the list. The parent RoomsFragment is looked up
 * by the tag "RoomsFragment" for its scroll view, empty view and toggle, and every step that needs
 * it is skipped when it is not found.
 */
package app.nowplaying

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import app.adapters.RoomListAdapter
import app.adapters.RoomListListener
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.animation3.GroupChildSelectFragment
import app.base.QueueFragment
import app.device.ConnectionUtils
import app.items.RoomItem
import app.model.RoomInfo
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.rooms.GalreRixManager
import app.rooms.ServiceInfo2
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.setup.DeviceSetupFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout
import com.dalratix.av.musiccastcontroller.views.InterceptableScrollView

/**
 * 部屋一覧
 */
class RoomListFragment : QueueFragment(), AdapterView.OnItemClickListener, AbsListView.OnScrollListener, RoomListListener, AdapterView.OnItemLongClickListener {
    /**
     * Inflated layout; used as the snackbar anchor for link errors and exposed through
     * contentView.
     */
    private var rootView: View? = null
    @JvmField var gridView: HeightFixableGridView? = null
    /**
     * Every known room for the current location, stored and live, including hidden and linked
     * ones; the source from which updateRooms rebuilds currentList.
     */
    var originalList: ArrayList<RoomItem>? = null
    /**
     * The list handed to the adapter at creation; afterwards it is only cleared and refilled,
     * never reassigned, followed by notifyDataSetChanged.
     */
    private var currentList: ArrayList<RoomItem>? = null
    @JvmField var roomAdapter: RoomListAdapter? = null
    var actionDialog: AlertDialogFragment? = null
    @JvmField
    var pendingCount = 0
    /**
     * Created in onCreateView and given the device controller in onResume, so it has no controller
     * before the first resume.
     */
    private var statusHelper: GalreRixManager? = null
    private var needsRefresh = false
    /**
     * Created in onCreateView; power and link actions log through it.
     */
    var analytics: AnalyticsHelper? = null

    /**
     * True until the first updateRooms call, which then also queues work on the RoomsFragment
     * scroll view.
     */
    var isFirstUpdate = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Everything below looks views up in this layout, so the inflate has to come first.
        rootView = inflater.inflate(R.layout.fragment_roomlist, container, false)

        val interceptableFrameLayout =
            rootView!!.findViewById<View>(R.id.interceptableFrameLayout) as InterceptableFrameLayout

        // Both helpers need the activity, which is why they are created here and not at
        // construction.
        statusHelper = GalreRixManager(activity)
        analytics = AnalyticsHelper(requireActivity(), 19)

        // Queues work on the parent RoomsFragment's scroll view; nothing is queued when no
        // fragment carries that tag.
        val fragment = parentFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        fragment?.let {
            val scrollView: InterceptableScrollView = it.binding.scrollView
            scrollView.post(androidx.activity.b_2(29, it))
        }
        // The grid reports scrolls, clicks and long clicks to this fragment and uses a transparent
        // selector so no highlight is drawn.
        gridView = (rootView!!.findViewById<View>(R.id.gridView1) as HeightFixableGridView).apply {
            heightFixed = true
            setOnScrollListener(this@RoomListFragment)
            onItemClickListener = this@RoomListFragment
            onItemLongClickListener = this@RoomListFragment
            setSelector(R.color.transparent)
            // The parent scroll view is null when RoomsFragment is absent; it is handed to the
            // touch listener as it is.
            val interceptableScrollView =
                parentFragmentManager.findFragmentByTag("RoomsFragment")?.let {
                    (it as RoomsFragment).binding.scrollView
                }
            setOnTouchListener(
                PinchZoomTouchListener(
                    interceptableScrollView,
                    this@RoomListFragment
                )
            )
        }
        // The lists must exist before the adapter, which receives currentList at construction.
        currentList = arrayListOf()
        originalList = arrayListOf()
        roomAdapter = RoomListAdapter(requireActivity(), currentList!!).also {
            it.listener = this@RoomListFragment
        }
        gridView!!.adapter = roomAdapter
        // Fills only originalList; the grid stays empty until updateRooms rebuilds currentList in
        // onResume.
        loadRooms()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The adapter and statusHelper receive the controller here, before updateRooms, which
        // reads rooms from that same controller.
        roomAdapter!!.zoneManager = getDeviceController()
        roomAdapter!!.nowPlayingChecker = getDmcServiceConnection()
        statusHelper!!.roomController = getDeviceController()
        val orientation = resources.configuration.orientation
        // The column count is set again on each resume because the screen size class or
        // orientation may have changed while paused.
        updateColumnCount()
        updateRooms(false)
        val roomInfo = getDeviceController().currentClient
        if (roomInfo != null && roomInfo.syncSource != null) {
            val defaultZoneIndex = MainActivity.DEFAULT_ZONE_INDEX
            getDeviceController().currentClient!!.syncSource!!
        }
    }


    /**
     * Rebuilds originalList from the stored room list, keeping only entries whose service id
     * matches the current location id; each kept room also starts an artwork load in MainActivity.
     */
    fun loadRooms() {
        originalList!!.clear()
        val urlList = ResponseParser.loadRoomsForActivity(activity)
        val id = LocationPrefs.getCurrentLocationId(requireActivity())
        @Suppress("UNCHECKED_CAST")
        for (param: ServiceInfo2 in urlList as ArrayList<ServiceInfo2>) {
            if (param.matchesServiceId(id)) {
                originalList!!.add(
                    RoomItem(
                        param.name,
                        param.type,
                        param.udn,
                        param.version,
                        param.locationID,
                        param.channel
                    )
                )
                // Assumes the host is MainActivity; any other host throws ClassCastException.
                val mainActivity = activity as MainActivity
                mainActivity.loadZoneArtwork(param.version, param.channel, param.url)
            }
        }
    }


    /**
     * Redraws the grid and, unless analyticsSuppressed is set, saves originalList again, as
     * updateRooms also does.
     */
    fun refreshAdapter() {
        roomAdapter!!.notifyDataSetChanged()
        if (!(activity as MainActivity).analyticsSuppressed) {
            ResponseParser.storeRoomListFor(activity, originalList)
        }
    }

    /**
     * Dispatches a button tap inside a room cell by view id; a null room does nothing, and
     * r.device must be non-null because the control URL is read before the switch.
     */
    override fun onRoomActionClick(resId: Int, room: RoomInfo?) {
        room?.let { r ->
            val host = r.device!!.getControlUrl()
            val zone = r.zoneIndex
            when (resId) {
                R.id.btn_roomlist_power -> {
                    // The next power state is "standby" only when the source name is exactly "on";
                    // a null source, a null name or any other name gives "on".
                    val syncSource = r.syncSource
                    var nextPowerState = "on"
                    if (syncSource != null && syncSource.name != null) {
                        if (syncSource.name == "on") {
                            nextPowerState = "standby"
                        }
                    }
                    var trackError = false
                    // リンクグループ処理
                    if (r.isLinkedRoom()) {
                        getDeviceController().clientManager.syncPowerStandby(
                            r,
                            nextPowerState
                        )
                    } else {
                        getDeviceController().setPowerState(
                            zone,
                            host,
                            nextPowerState,
                            trackError
                        )
                    }
                    // Analytics records "off" for standby and "on" otherwise, so the logged value
                    // never equals "standby".
                    val onoff = if (nextPowerState == "standby") {
                        "off"
                    } else {
                        nextPowerState
                    }
                    val deviceAddress = r.device!!.ipAddress
                    analytics!!.logPower(
                        "rooms",
                        onoff,
                        deviceAddress
                    )
                }

                R.id.btn_roomlist_link -> {
                    // The checks below are tried in order and the first one that matches decides
                    // the outcome; when analyticsSuppressed is set, the playing-client check is
                    // skipped.
                    val suppress = (activity as MainActivity).analyticsSuppressed
                    // リンクボタン
                    if (!suppress && getDeviceController().countPlayingClients() <= 1) {
                        // 再生中のインスタンスが2つ未満の場合はリンクさせない
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_link_not_available)
                        alert.setMessage(R.string.text_link_error_single_device)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(17)
                        )
                        alert.show(parentFragmentManager, "")
                    } else if (r.isWorkingEntry("server") ||
                        zone == 0 && r.isWorkingEntry("server_main") ||
                        zone == 1 && r.isWorkingEntry("server_zone2") ||
                        zone == 2 && r.isWorkingEntry("server_zone3") ||
                        zone == 3 && r.isWorkingEntry("server_zone4")
                    ) {
                        // "not_implemented" wins over "mc_surround"; for "mc_surround" the message
                        // depends on the "master_surround_pair" flag, and any other content gives
                        // the generic not-selectable message.
                        val serverItems = r.getListItems("server")
                        val title: Int
                        if (serverItems != null && serverItems.contains("not_implemented")) {
                            title = R.string.text_link_error_desc_not_implemented
                        } else if (serverItems != null && serverItems.contains("mc_surround")) {
                            title =
                                if (r.getPairFlag("master_surround_pair")) R.string.text_link_error_desc_mc_surround_surr else R.string.text_link_error_desc_mc_surround_stereo
                        } else {
                            title = R.string.text_link_error_not_selectable
                        }
                        // Shown as a snackbar on rootView instead of a dialog.
                        UiHelper.showViewSnackbarRes(
                            rootView,
                            title,
                            0
                        )
                    } else if (r.isBuildingRoom()) {
                        // リンク処理中の場合
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_link_processing)
                        alert.setMessage(R.string.text_desc_link_processing)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(13)
                        )
                        alert.show(parentFragmentManager, "")
                    } else if (r.hasPendingZone() || r.hasOtherRoomActive()) {
                        // 保留中のゾーンがないか、他のグループでアクティブでないか確認する
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_link_error_cannot_be_linked)
                        alert.setMessage(R.string.text_link_error_desc_not_same_group)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(14)
                        )
                        alert.show(parentFragmentManager, "")
                    } else if (r.isSlaveSpeakerRole()) {
                        // マルチチャンネルサラウンドスレーブスピーカー
                        showResetDialog(r)
                    } else {
                        // The party-mode guard applies only to zones other than 0; the album-art
                        // tap and the item click use the same rule.
                        val syncSource = r.syncSource
                        if (syncSource != null && syncSource.shuffled && r.zoneIndex != 0) {
                            // シャッフル/シャッフルアンドコピーパーティーモードが有効
                            val alert = AlertDialogFragment(activity)
                            alert.setTitle(R.string.text_settings_party_mode)
                            alert.setMessage(R.string.text_guard_operation_party_mode)
                            alert.setPositiveButton(
                                R.string.text_ok,
                                DialogDismissListener2(15)
                            )
                            alert.show(parentFragmentManager, "")
                        } else {
                            // A parent room is searched for only when sync is enabled, the room's
                            // source tag equals syncState.input and the pair MAC check passes; in
                            // every other case parentRoom stays null.
                            val syncState = r.syncState
                            var parentRoom: RoomInfo? = null
                            if (syncState != null && syncState.enable &&
                                syncSource?.tag == syncState.input &&
                                "000000000000" != syncState.pairMacAddress
                            ) {
                                // Scans the client manager's rooms for the first controllable one
                                // that is the default zone for the pair MAC and Disklavier
                                // address; the loop stops at that room even when its own input
                                // check fails, and then parentRoom stays null.
                                val num = getDeviceController().clientManager.getRoomCount()
                                for (i in 0 until num) {
                                    val ri = getDeviceController().clientManager.getRoom(i)
                                    if (ri != null && ri.isControllable && ri.isDefaultZoneFor(
                                            syncState.pairMacAddress, syncState.disklavierIpAddress
                                        )
                                    ) {
                                        // Both syncState and syncSource of the found room are
                                        // dereferenced with !!, so a found room missing either
                                        // throws.
                                        if (ri.syncState!!.input == ri.syncSource!!.tag) {
                                            parentRoom = ri
                                        }
                                        break
                                    }
                                }
                            }
                            // 親デバイスにリンクできるかどうかをチェック
                            if (parentRoom != null) {
                                // Linking is refused while either side is still building a link.
                                if (r.isBuildingRoom() || parentRoom.isBuildingRoom()) {
                                    val alert = AlertDialogFragment(
                                        activity
                                    )
                                    alert.setTitle(R.string.text_link_processing)
                                    alert.setMessage(R.string.text_desc_link_processing)
                                    alert.setPositiveButton(
                                        R.string.text_ok,
                                        DialogDismissListener2(16)
                                    )
                                    alert.show(parentFragmentManager, "")
                                } else {
                                    // Shows at most one GroupChildSelectFragment; the return also
                                    // leaves onRoomActionClick, so the "link" analytics entry
                                    // below is not logged in this case.
                                    if (parentFragmentManager.findFragmentByTag(
                                            "GroupChildSelectFragment"
                                        ) != null
                                    ) {
                                        return
                                    }
                                    val fragment = GroupChildSelectFragment()
                                    val bundle = Bundle()
                                    var originTag = -1
                                    // In the output_primary or output_secondary mode the tapped
                                    // room becomes the parent and the found room becomes the next
                                    // one; otherwise the roles swap. For example, tapped zone 0 in
                                    // output_primary with a found zone 1 gives parent_zone 0 and
                                    // parent_zone_next 1.
                                    if (syncState!!.mode == "output_primary"
                                        || syncState.mode == "output_secondary"
                                    ) {
                                        // 親と子を入れ替える
                                        bundle.putString(
                                            "parent_control_url",
                                            r.device!!.getControlUrl()
                                        )
                                        bundle.putInt(
                                            "parent_zone",
                                            r.zoneIndex
                                        )
                                        bundle.putString(
                                            "parent_control_url_next",
                                            parentRoom.device!!.getControlUrl()
                                        )
                                        originTag = parentRoom.zoneIndex
                                    } else {
                                        bundle.putString(
                                            "parent_control_url",
                                            parentRoom.device!!.getControlUrl()
                                        )
                                        bundle.putInt(
                                            "parent_zone",
                                            parentRoom.zoneIndex
                                        )
                                        bundle.putString(
                                            "parent_control_url_next",
                                            r.device!!.getControlUrl()
                                        )
                                        originTag = r.zoneIndex
                                    }
                                    bundle.putInt("parent_zone_next", originTag)
                                    bundle.putInt(
                                        "target",
                                        1
                                    )
                                    fragment.arguments = bundle
                                    fragment.show(parentFragmentManager, "GroupChildSelectFragment")
                                }
                            } else {
                                // With no parent room, the chooser gets only the tapped room as
                                // parent, with no next keys and no target.
                                if (parentFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                                    return
                                }
                                val fragment = GroupChildSelectFragment()
                                val bundle = Bundle()
                                bundle.putString(
                                    "parent_control_url",
                                    r.device!!.getControlUrl()
                                )
                                bundle.putInt("parent_zone", r.zoneIndex)
                                fragment.arguments = bundle
                                fragment.show(parentFragmentManager, "GroupChildSelectFragment")
                            }
                        }
                    }
                    // Logged after every link branch, dialogs and snackbar included, but not after
                    // the early returns.
                    val deviceAddress = r.device!!.ipAddress
                    val sourceTag = r.syncSource?.tag
                    analytics!!.logRoomList(
                        "link",
                        sourceTag,
                        deviceAddress
                    )
                }

                R.id.click_mask_img_albumart -> {
                    // Secondary-only rooms stop here with a dialog; the return skips the
                    // party-mode check.
                    if (r.isSecondaryOnly()) {
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_subwoofer)
                        alert.setMessage(R.string.text_subwoofer_not_selectable_desc)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(11)
                        )
                        alert.show(parentFragmentManager, "")
                        return
                    }
                    val source = r.syncSource
                    if (source != null && source.shuffled && r.zoneIndex != 0) {
                        // シャッフル/シャッフルアンドコピーパーティーモードが有効
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_settings_party_mode)
                        alert.setMessage(R.string.text_guard_operation_party_mode)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(12)
                        )
                        alert.show(parentFragmentManager, "")
                    } else {
                        // アルバムアート選択時
                        // 部屋を切り替えプレイヤーへ遷移
                        switchToRoom(r, true)
                    }
                }
            }
        }
    }

    /**
     * Clears isSetupComplete before setDevice; the third argument is always true here, while
     * updateRooms passes false when it only loads the default room.
     */
    private fun switchToRoom(r: RoomInfo, changeScene: Boolean) {
        (activity as MainActivity).isSetupComplete = false
        // 部屋を切り替える
        (activity as MainActivity).setDevice(r.device, r.zoneIndex, true, changeScene)
    }

    /**
     * Acts only when the requested mode differs from the adapter's fixedHeight flag: compact sets
     * it true with general_8 spacing, non-compact sets it false with no spacing, and both reset
     * the grid scale to 1; the toggle in RoomsFragment is updated on every call.
     */
    override fun setCompactMode(compact: Boolean) {
        if (!roomAdapter!!.fixedHeight && compact) {
            gridView!!.scaleX = 1f
            gridView!!.scaleY = 1f
            // ビューを小さくする
            gridView!!.setVerticalSpacing(resources.getDimension(R.dimen.general_8).toInt())
            roomAdapter!!.setFixedHeight(true)
            // 列数を更新する(1列または2列)
            val orientation = resources.configuration.orientation
            updateColumnCount()
        } else if (roomAdapter!!.fixedHeight && !compact) {
            gridView!!.scaleX = 1f
            gridView!!.scaleY = 1f
            // 間隔なし
            gridView!!.setVerticalSpacing(0)
            roomAdapter!!.setFixedHeight(false)
            // 列数を更新する(1列または2列)
            val orientation = resources.configuration.orientation
            updateColumnCount()
        }

        // トグルボタンを更新する
        val roomsFragment = parentFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        roomsFragment?.updateRoomlistToggle()
    }

    /**
     * One column unless the screen is large or wide landscape, in which case two; called on
     * resume, on a compact-mode change and on a configuration change.
     */
    private fun updateColumnCount() {
        if (!UiHelper.isLargeScreen(activity) && !UiHelper.isWideLandscapeScreen(
                requireActivity()
            )
        ) {
            gridView!!.numColumns = 1
        } else {
            val fixedHeight = roomAdapter!!.fixedHeight
            gridView!!.numColumns = 2
        }
    }

    // アイテムクリックの場合
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Ignored while pendingCount is above 1.
        if (pendingCount > 1) {
            return
        }
        val item = currentList?.get(position)
        if (item != null) {
            // An item without a live room is treated as not found.
            val r = item.room
            if (r != null) {
                if (r.isSecondaryOnly()) {
                    val alert = AlertDialogFragment(activity)
                    alert.setTitle(R.string.text_subwoofer)
                    alert.setMessage(R.string.text_subwoofer_not_selectable_desc)
                    alert.setPositiveButton(R.string.text_ok, DialogDismissListener2(8))
                    alert.show(parentFragmentManager, "")
                } else {
                    val source = r.syncSource
                    if (source != null && source.shuffled && r.zoneIndex != 0) {
                        // シャッフル/シャッフルアンドコピーパーティーモードが有効
                        val alert = AlertDialogFragment(activity)
                        alert.setTitle(R.string.text_settings_party_mode)
                        alert.setMessage(R.string.text_guard_operation_party_mode)
                        alert.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(9)
                        )
                        alert.show(parentFragmentManager, "")
                    } else {
                        // 部屋を切り替えて再生画面へ遷移
                        switchToRoom(r, false)
                        val defaultZoneIndex = MainActivity.DEFAULT_ZONE_INDEX
                        r.syncSource
                    }
                }

                // Checked apart from the branches above, so a slave-speaker room also gets the
                // reset dialog after the switch or after the other dialog was shown.
                if (r.isSlaveSpeakerRole()) {
                    showResetDialog(r)
                }
            } else {
                showNotFoundDialog(item)
            }
        }
    }


    // アイテムをロングクリックした場合
    override fun onItemLongClick(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ): Boolean {
        // Returns false while busy so the long click is not consumed; every other path returns
        // true.
        if (pendingCount > 1) {
            return false
        }
        val item = currentList!![position]
        val r = currentList!![position].room
        if (r != null) {
            val alert = AlertDialogFragment(activity)
            // Kept in actionDialog so it stays reachable after this method returns.
            actionDialog = alert
            alert.setTitle(
                r.getRoomLabel(
                    false
                )
            )
            // Two entries, or three for a linked room; the listener receives this same list, so a
            // chosen position matches its label.
            val actions: ArrayList<String> = arrayListOf()
            actions.add(getString(R.string.text_room_settings))
            actions.add(getString(R.string.text_create_new_routine))
            if (r.isLinkedRoom()) {
                actions.add(getString(R.string.text_unlink_this_group))
            }
            actionDialog!!.setListItems(actions, RoomMenuItemClickListener(actions, this, r, 5))
            actionDialog!!.show(parentFragmentManager, "")
        } else {
            // Items without a live room get the not-found dialog, the same as on a short click.
            showNotFoundDialog(item)
        }
        return true
    }

    /**
     * Offers search, delete and help for a room that has no live RoomInfo; item.title must be
     * non-null because of the !!.
     */
    private fun showNotFoundDialog(item: RoomItem) {
        val alert = AlertDialogFragment(activity)
        alert.setTitle(item.title!!)
        alert.setMessage(
            getString(R.string.text_warning_not_found)
                    + "\n" + getString(R.string.text_wifi_lost_help_message)
        )
        // The search and help buttons share one listener class and differ only by the index 0 or
        // 1.
        alert.setPositiveButton(R.string.text_android_browse_search, DialogButtonListener(this, 0))
        alert.setNeutralButton(
            R.string.text_delete_room, DeleteRoomDialogListener(
                this,
                item,
                0
            )
        )
        alert.setNegativeButton(R.string.text_help, DialogButtonListener(this, 1))
        alert.show(parentFragmentManager, "")
    }

    /**
     * OK hands the room to DialogClickListener2 for the reset; cancel only dismisses the dialog.
     */
    private fun showResetDialog(r: RoomInfo) {
        val alert = AlertDialogFragment(activity)
        alert.setTitle(R.string.text_reset_this_speaker_setting)
        alert.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
        alert.setPositiveButton(
            R.string.text_ok,
            DialogClickListener2(this, 12, r)
        )
        alert.setNegativeButton(
            R.string.text_cancel,
            DialogDismissListener2(10)
        )
        alert.show(parentFragmentManager, "")
    }

    /**
     * Empty bodies are required by AbsListView.OnScrollListener, which this fragment implements so
     * it can be set as the grid's scroll listener.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
    }

    /**
     * Redraws only the cells affected by one room's status change instead of rebuilding
     * currentList; every cell without a live room is skipped.
     */
    fun updateRoomStatus(zoneIndex: Int, controlUrl: String, isLinked: Boolean) {
        LocationPrefs.checkMessage("updateRooms updateRoomStatus $controlUrl")
        val num = currentList!!.size
        for (i in 0 until num) {
            val room = currentList!![i].room
            if (room != null) {
                when {
                    // For a cell on the same device: if a linked update targets another zone, the
                    // cell is redrawn only when that zone's room is a child of the cell's room,
                    // and its room is not replaced; otherwise the cell's room is looked up again
                    // by its own zone, which may set it to null.
                    room.device!!.getControlUrl() == controlUrl -> {
                        if (isLinked && room.zoneIndex != zoneIndex) {
                            val newRoom = getDeviceController().clientManager.getRoomByKey(zoneIndex, controlUrl)
                            if (newRoom == null || !newRoom.isChildOf(room)) {
                                continue
                            }
                        } else {
                            currentList!![i].room =
                                getDeviceController().clientManager.getRoomByKey(room.zoneIndex, controlUrl)
                        }
                    }

                    // A cell on another device is redrawn only for a linked update whose room is a
                    // child of the cell's room. For example, a call (1, A, true) with a cell for
                    // device B, zone 0, redraws that cell only when room (1, A) is its child.
                    isLinked -> {
                        val newRoom = getDeviceController().clientManager.getRoomByKey(zoneIndex, controlUrl)
                        if (newRoom == null || !newRoom.isChildOf(room)) {
                            continue
                        }
                    }

                    else -> continue
                }
                roomAdapter!!.refreshItem(gridView, i)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Recomputes columns on rotation or resize, since the wide-landscape check depends on the
     * current configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColumnCount()
    }

    /**
     * Merges live rooms into originalList, may auto-select a room, saves the list, then rebuilds
     * currentList and the empty view; a true argument, or an empty originalList, reloads stored
     * rooms first.
     */
    fun updateRooms(preferSelectFragment: Boolean) {
        LocationPrefs.checkMessage("updateRooms $preferSelectFragment")
        val lastUdn = ConnectionUtils.getDeviceUdn(
            requireActivity(), (activity as MainActivity).analyticsSuppressed
        )
        val lastZone = ConnectionUtils.getDeviceZone(
            requireActivity(), (activity as MainActivity).analyticsSuppressed
        )
        // A pending room request from MainActivity: the UDN in lastDeviceUdn and the zone in
        // retryCount2.
        val intentUdn = (activity as MainActivity).lastDeviceUdn
        val intentZone = (activity as MainActivity).retryCount2
        val isConnected = (activity as MainActivity).isDeviceConnected
        LocationPrefs.checkMessage("intentUDN=$intentUdn")
        var selectedUdn = lastUdn
        // With analyticsSuppressed set, any stored UDN that does not start with the literal prefix
        // is replaced by the fixed literal UDN.
        if ((activity as MainActivity).analyticsSuppressed) {
            // デモの場合
            if (!selectedUdn.startsWith("udid:0000000-000")) {
                selectedUdn = "udid:0000000-0001"
            }
        }

        if (preferSelectFragment || originalList!!.size == 0) {
            // With analyticsSuppressed set, the reload only empties the list, so only live rooms
            // fill it again.
            if ((activity as MainActivity).analyticsSuppressed) {
                originalList!!.clear()
            } else {
                loadRooms()
            }
        }
        val num = getDeviceController().clientManager.getRoomCount()
        for (i in 0 until num) {
            val ri = getDeviceController().clientManager.getRoom(i)
            // Rooms that are null or not playable are neither merged nor removed.
            if (ri != null && ri.isPlayable()) {
                if (ri.isControllable) {
                    // A room is skipped when its demo-address flag differs from
                    // analyticsSuppressed, so the two kinds never mix in the list.
                    if (ri.device!!.isDemoIpAddress() != (activity as MainActivity).analyticsSuppressed) {
                        continue
                    }
                    val deviceUdn = ri.device!!.getUdn()
                    // A pending request is served only by a visible, unlinked, non-demo,
                    // non-secondary room with the same UDN and zone; the scene changes only when
                    // its source is "on" and no device is connected yet, and clearing
                    // lastDeviceUdn means the request is served once.
                    if (intentUdn != null) {
                        // デバイス(ゾーン含む)が変更を求められている場合
                        if (deviceUdn == intentUdn &&
                            ri.zoneIndex == intentZone &&
                            !ri.isLinked() &&
                            !ri.device!!.isDemoIpAddress() &&
                            ri.isRoomVisible() &&
                            !ri.isSecondaryOnly()
                        ) {
                            val syncSource = ri.syncSource
                            switchToRoom(ri, syncSource != null && "on" == syncSource.name && !isConnected)
                            (activity as MainActivity).lastDeviceUdn = null
                        }
                    } else if (deviceUdn == selectedUdn && ri.zoneIndex == lastZone) {
                        // Start-up selection of the last used room, driven by the stored option
                        // flags.
                        val pref =
                            requireActivity().getSharedPreferences("option.dat", Context.MODE_PRIVATE)
                        val appStart = pref.getBoolean("select_start_screen", true)
                        val inBackground = (activity as MainActivity).isNotificationArmed
                        val lastActivity = pref.getBoolean("nowplaying_is_opened", false)
                        val setupFragment =
                            parentFragmentManager.findFragmentByTag("ConnectFragment") as DeviceSetupFragment?
                        // 電源機能があり電源がオンでない場合は再生画面を開かない
                        val syncSource = ri.syncSource
                        // False only when the room has a power function, a known source and a
                        // source name other than "on"; for example, a power-capable room in
                        // "standby" gives false, so switchToRoom does not change scene even if
                        // nowplaying_is_opened is true.
                        val linkToPlaying =
                            !(ri.hasFunction("power") && syncSource != null && "on" != syncSource.name)
                        // Switch automatically only at start-up with the start-screen option on,
                        // the notification flag set and no DeviceSetupFragment shown. Otherwise the
                        // room is only loaded as the device, without a scene change.
                        if (appStart && inBackground && setupFragment == null &&
                            !ri.isLinked() &&
                            !ri.device!!.isDemoIpAddress() &&
                            ri.isRoomVisible() &&
                            !ri.isSecondaryOnly()
                        ) {
                            // 音楽が再生されている or 起動時に部屋を選択する
                            switchToRoom(ri, lastActivity && linkToPlaying)
                        } else {
                            // デフォルトの部屋を読み込む
                            if (getDeviceController().currentClient == null) {
                                (activity as MainActivity).isSetupComplete = true
                            }
                            (activity as MainActivity).setDevice(ri.device, ri.zoneIndex, false, false
                            )
                        }
                    }

                    // リストアイテムの取得
                    val count = originalList!!.size
                    // The key is the device identity followed by the zone index; a matching item
                    // gets the fresh RoomInfo, otherwise a new item is appended, so each key
                    // appears at most once from this path.
                    var newItem = true
                    for (j in 0 until count) {
                        val item = originalList!![j]
                        val sb = StringBuilder()
                        ViewUtils.appendIdentity(ri.device, sb)
                        sb.append(ri.zoneIndex)
                        val key = sb.toString()
                        if (item.key == key) {
                            newItem = false

                            // 更新された部屋の情報を保存
                            originalList!![j].room = ri
                            break
                        }
                    }
                    if (newItem) {
                        // 新しく追加された部屋の場合
                        val r = RoomItem(ri)
                        originalList!!.add(r)
                    }
                } else {
                    // 無効なルームは除去
                    run {
                        // Walks backwards so that removeAt does not shift the entries still to be
                        // checked; every entry with the room's key is removed.
                        var j = originalList!!.size - 1
                        while (j >= 0) {
                            val item = originalList!![j]
                            val sb = StringBuilder()
                            ViewUtils.appendIdentity(ri.device, sb)
                            sb.append(ri.zoneIndex)
                            val key = sb.toString()
                            if (item.key == key) {
                                originalList!!.removeAt(j)
                            }
                            j--
                        }
                    }
                }
            }
        }
        // Saved before filtering, so hidden and linked rooms stay in the stored list.
        if (!(activity as MainActivity).analyticsSuppressed) {
            ResponseParser.storeRoomListFor(activity, originalList)
        }
        // Rebuilt in originalList order from scratch on every call.
        currentList!!.clear()

        // 有効なルームのみ表示
        for (i in originalList!!.indices) {
            val room = originalList!![i]
            if (room.room != null) {
                // ルームの情報が「null」でない場合
                if (room.room!!.status != null) {
                    // 有効なルームのみ、可視属性のみ追加
                    if (room.room!!.isLinked() || !room.room!!.isRoomVisible()) {
                        continue
                    }
                }
                currentList!!.add(room)
            } else {
                // ルームの情報が「null」の場合は、保存された表示設定に従う
                val key = room.key
                // Rooms without live info follow the stored "key_visibility" flag for their key,
                // which defaults to visible.
                val shown = requireActivity().getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
                    .getBoolean("key_visibility$key", true)
                if (shown) {
                    currentList!!.add(room)
                }
            }
        }
        roomAdapter!!.notifyDataSetChanged()


        val fragment =
            parentFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
        if (currentList!!.isEmpty()) {
            if (fragment != null) {
                val emptyView: LinearLayout =
                    fragment.binding.emptyView
                emptyView.visibility = View.VISIBLE
            }
        } else {
            if (fragment != null) {
                val emptyView: LinearLayout =
                    fragment.binding.emptyView
                emptyView.visibility = View.GONE
            }
        }
        // The scroll action is queued again only on the first call or on a reload.
        if (isFirstUpdate || preferSelectFragment) {
            isFirstUpdate = false
            if (fragment != null) {
                val fragmentScrollView: InterceptableScrollView =
                    fragment.binding.scrollView
                fragmentScrollView.post(
                    androidx.activity.b_2(
                        29,
                        fragment
                    )
                )
            }
        }
    }

    /** The cell height mode: true for regular (fixed height), false for compact. */
    fun isRegularMode(): Boolean {
        // Returns the adapter's fixedHeight flag, which setCompactMode sets to true when compact
        // is requested.
        return roomAdapter!!.fixedHeight
    }

    /** The view of the list, for callers that post work to it. */
    val contentView: View?
        get() = rootView

    /** Reloads the list; a true argument reads the stored rooms again. */
    fun refresh(reload: Boolean) {
        // With true, stored rooms are reloaded and the scroll action is queued again.
        updateRooms(reload)
    }

    /** Redraws the cells from the current list. */
    fun updateList() {
        // Also saves originalList unless analyticsSuppressed is set.
        refreshAdapter()
    }

    /** A room's status changed; same as updateRoomStatus. */
    fun updateRoom(zoneIndex: Int, controlUrl: String, isLinked: Boolean) {
        updateRoomStatus(zoneIndex, controlUrl, isLinked)
    }

    companion object {
        const val DEFAULT_ZERO = 0

        /**
         * The photo the user set for zone [zoneIndex] of device [udn], or null when there is none
         * (the room photo is stored as input 64 of the zone). StatusReport writes it as
         * ++ROOM:USER_PHOTO.
         */
        @JvmStatic
        fun userPhotoFor(zoneIndex: Int, context: Context, udn: String?): Any? {
            // A null UDN returns null without trying to load anything.
            if (udn == null) {
                return null
            }
            return app.rooms.Checks.loadArtwork(udn, zoneIndex, 64, context, true)
        }
    }
}
