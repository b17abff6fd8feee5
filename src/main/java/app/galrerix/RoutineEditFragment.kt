/*
 * Edits one routine inside a full-screen dialog. onCreateDialog inflates the layout and builds the
 * binding, onStart picks the routine from the routine_num argument, and refreshViews fills the
 * rows from that routine, overlaid with any pending choices. Row clicks open pickers for icon,
 * name and room, or a source pager. Their results wait in the pending fields until the done button
 * copies them into the routine and saves the whole list through GalreRixManager. Leaving by back
 * key or back button asks first and discards the pending fields.
 */
package app.galrerix

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.viewbinding.ViewBindings

import app.adapters.GridMenuAdapter
import app.adapters.MultiModeRowAdapter
import app.adapters.RoomsSettingSelectAdapter

import app.alexa.DeviceState
import app.alexa.ViewUtils

import app.base.ManagedFragment



import app.collections.CollectionUtils

import app.items.IconItem
import app.util.IconComparator
import app.items.RoomItem
import app.model.CachedEntry
import app.model.KeyValue
import app.rooms.ServiceInfo2

import app.nowplaying.DialogClickListener
import app.nowplaying.DialogDismissListener
import app.nowplaying.RoutineFragment

import app.parser.ResponseParser

import app.reporting.LocationPrefs

import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.GalreRixManager
import app.rooms.SpinnerItemSelectionListener
import app.rooms.StatusLabelBuilder

import app.search.AlertDialogFragment

import app.settings.MultiItemClickListener


import app.ui.util.UiHelper

import app.util.SelectionHolder

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView

/**
 * Also acts as the dialog's key listener, so the hardware back key is routed to onKey instead of
 * cancelling the dialog directly.
 */
class RoutineEditFragment : ManagedFragment(), View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Assigned in onCreateDialog. DialogFragment creates the dialog before onStart, so onStart and
     * refreshViews can rely on it being set.
     */
    lateinit var binding: FragmentEditRoutineBinding

    /**
     * -2 (the default when the argument is missing, equal to ROUTINE_NONE) creates a new routine,
     * -1 edits the all-off routine, and any value of 0 or more is a position in the saved routine
     * list.
     */
    var routineNum: Int = 0

    /**
     * Created in onCreate. Its roomController is only attached in onStart, so calls that need the
     * device manager must come after onStart.
     */
    lateinit var mRoutineManager: GalreRixManager
    /**
     * Remains null in all-off mode (-1) and when a new routine is requested with no current
     * client. Code that uses it with !! assumes neither case applies.
     */
    var routine: StatusLabelBuilder? = null

    /**
     * A new name chosen in the name dialog. Null means keep the routine's own text, both for
     * display and on save.
     */
    var pendingName: String? = null
    @JvmField
    var pendingIcon: Int = -1
    /**
     * Written into the routine's cachedText only when one of the index-type pending fields below
     * is also set. Its presence alone still counts as a pending change for refreshDoneButton.
     */
    var pendingRoomId: String? = null
    var pendingInput: String? = null
    /**
     * Each of these is -1 when unset. On save only the first set one in the order preset, room,
     * source, volume, mute, network is applied, and pendingInput takes priority over all of them.
     */
    var pendingRoom: Int = -1
    var pendingSource: Int = -1
    var pendingVolume: Int = -1
    var pendingMute: Int = -1
    var pendingPreset: Int = -1
    var pendingNetwork: Int = -1

    /**
     * The argument is read here, before onStart, so the mode is fixed for the fragment's lifetime.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routineNum = requireArguments().getInt("routine_num", -2)
        mRoutineManager = GalreRixManager(activity)
    }

    override fun onStart() {
        super.onStart()
        // Must happen before buildRoutine or getRoutines below, which may rely on the room
        // controller.
        mRoutineManager.roomController = deviceManager

        // New-routine mode. The routine is seeded from the current client. With no client, the
        // editor closes, but refreshViews below still runs with routine null and only updates the
        // done button.
        if (routineNum == -2) {
            (binding.textTitle as TextView).setText(R.string.text_create_new_routine)
            val client = deviceManager!!.currentClient
            if (client != null) {
                routine = mRoutineManager.buildRoutine(client)
            } else {
                dismiss()
            }
        } else if (routineNum == -1) {
            (binding.textTitle as TextView).setText(R.string.text_edit_routine)
        } else {
            (binding.textTitle as TextView).setText(R.string.text_edit_routine)
            // Existing-routine mode. The index is not range-checked here; it is assumed to have
            // come from the same list.
            val list = mRoutineManager.getRoutines()
            routine = list?.get(routineNum)
        }
        refreshViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> confirmDiscard()
            R.id.btn_routine_done -> {
                // All-off mode saves only the name and icon, passing the pending values even when
                // they are unset (null or -1).
                if (routineNum == -1) {
                    mRoutineManager.saveAllOffRoutine(pendingIcon, pendingName)
                } else {
                    val r = routine!!
                    // Name and icon are applied independently of the selection branch below, so
                    // both can change together with one selection.
                    pendingName?.let { r.text = it }
                    if (pendingIcon != -1) r.cachedIndex = pendingIcon
                    // Only the first matching branch runs. For example, with pendingRoom = 3 and
                    // pendingSource = 2, inputIndex becomes 3 and presetIndex is cleared to -1, so
                    // the source choice is dropped. Every branch clears the other five indices,
                    // leaving at most one set.
                    when {
                        // setKey receives the raw input string; how it affects the index fields is
                        // decided inside StatusLabelBuilder.
                        pendingInput != null -> r.setKey(pendingInput!!)
                        pendingPreset != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = -1
                            r.inputIndex = -1
                            r.presetIndex = -1
                            r.modeIndex = -1
                            r.scenarioIndex = -1
                            r.zoneIndex = pendingPreset
                        }
                        pendingRoom != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = -1
                            r.inputIndex = pendingRoom
                            r.presetIndex = -1
                            r.modeIndex = -1
                            r.scenarioIndex = -1
                            r.zoneIndex = -1
                        }
                        pendingSource != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = -1
                            r.inputIndex = -1
                            r.presetIndex = pendingSource
                            r.modeIndex = -1
                            r.scenarioIndex = -1
                            r.zoneIndex = -1
                        }
                        pendingVolume != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = -1
                            r.inputIndex = -1
                            r.presetIndex = -1
                            r.modeIndex = pendingVolume
                            r.scenarioIndex = -1
                            r.zoneIndex = -1
                        }
                        pendingMute != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = -1
                            r.inputIndex = -1
                            r.presetIndex = -1
                            r.modeIndex = -1
                            r.scenarioIndex = pendingMute
                            r.zoneIndex = -1
                        }
                        pendingNetwork != -1 -> {
                            r.cachedText = pendingRoomId
                            r.listIndex = pendingNetwork
                            r.inputIndex = -1
                            r.presetIndex = -1
                            r.modeIndex = -1
                            r.scenarioIndex = -1
                            r.zoneIndex = -1
                        }
                    }
                    // A new routine is appended to a copy of the stored list. If getRoutines
                    // returns null, the copy is null as well and is passed on as is.
                    if (routineNum == -2) {
                        val list: ArrayList<StatusLabelBuilder?>? = mRoutineManager.getRoutines()?.let { ArrayList<StatusLabelBuilder?>(it) }
                        list?.add(r)
                        mRoutineManager.saveRoutines(list)
                    } else {
                        // An edited routine replaces its slot in a copy. If the index is no longer
                        // inside the list, nothing is written, but the refresh, snackbar and
                        // dismiss below still run.
                        val list: ArrayList<StatusLabelBuilder?>? = mRoutineManager.getRoutines()?.let { ArrayList<StatusLabelBuilder?>(it) }
                        if (list != null && routineNum < list.size) {
                            list[routineNum] = r
                            mRoutineManager.saveRoutines(list)
                        }
                    }
                }
                (parentFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?)?.refreshRoutines()
                UiHelper.showActivitySnackbarRes(activity, R.string.text_saved_to_routines, 0)
                dismiss()
            }
            // Icon picker: a fixed-height 4-column grid inside an alert dialog. The item click
            // listener receives this fragment and the dialog, so it can report the pick and close
            // the dialog.
            R.id.layout_routine_icon -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_routine_icon)
                val icons = HeightFixableGridView(activity)
                icons.heightFixed = true
                icons.setSelector(R.color.transparent)
                val margin = resources.getDimension(R.dimen.general_2).toInt()
                icons.setPadding(margin, 0, margin, 0)
                icons.horizontalSpacing = margin
                icons.verticalSpacing = margin
                icons.setNumColumns(4)
                // Only icon indices that resolve to a drawable (getIconResource >= 0) are offered,
                // so the grid never shows an entry with no image.
                val availableIcons = DeviceState.routineIndexList
                val adapter = ArrayList<Any>()
                for (index in availableIcons.indices) {
                    if (DeviceState.getIconResource((availableIcons[index] as Number).toInt()) >= 0) {
                        adapter.add(availableIcons[index]!!)
                    }
                }
                icons.setOnItemClickListener(MultiItemClickListener(this, 5, dialog))
                val maxSelection = requireActivity()
                val layoutRes = R.layout.row_preset_icon
                icons.setAdapter(GridMenuAdapter(maxSelection, layoutRes, adapter, 1))
                dialog.setContentView(icons)
                dialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(17))
                dialog.show(parentFragmentManager, "")
            }
            // Rename dialog: a text field prefilled with the current displayed name, plus a
            // spinner of predefined routine titles.
            R.id.layout_routine_name -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_routine_name)
                val editView = requireActivity().getLayoutInflater().inflate(R.layout.view_roomrename, null as ViewGroup?)
                val nameField = editView.findViewById<View>(R.id.editText1) as EditText
                val iconDrop = editView.findViewById<View>(R.id.spinner1) as Spinner
                nameField.addTextChangedListener(ByteLimitWatcher(nameField, 5))
                nameField.setText(binding.textRoutineName.text.toString())

                // One entry per routine title (a string resource) with its icon.
                val iconList = ArrayList<IconItem>()
                // One entry per routine title (a string resource) with its icon.
                for (titleRes in CollectionUtils.toList(DeviceState.routineTitles.keys)) {
                    val resId = (titleRes as Number).toInt()
                    val iconResource = DeviceState.getRoutineTitle(resId)
                    iconList.add(IconItem(iconResource, resId))
                }
                // Sorting is skipped for 0 or 1 entries, since there is nothing to order.
                if (iconList.size > 1) {
                    iconList.sortWith(IconComparator(7, this))
                }
                val iconAdapter = MultiModeRowAdapter(requireActivity(), R.layout.row_icon_spinner, iconList, 5)
                iconAdapter.setDropDownViewResource(R.layout.row_icon_spinner)
                iconDrop.setAdapter(iconAdapter)
                // Not focusable, so the name field keeps focus and the keyboard when the dialog
                // opens.
                iconDrop.setFocusable(false)
                // The same SelectionHolder object is given to the spinner listener and to the OK
                // button listener, so the OK handler sees which title was picked. Starting at -1
                // means no title picked yet.
                val iconSelection = SelectionHolder()
                iconSelection.selectedIndex = -1
                iconDrop.setOnItemSelectedListener(SpinnerItemSelectionListener(iconDrop, nameField, iconSelection, 1))
                dialog.setContentView(editView)
                dialog.setPositiveButton(R.string.text_ok, DialogClickListener(nameField, this, iconSelection, 1))
                dialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(19))
                nameField.setOnFocusChangeListener(FocusListener(dialog, 6))
                dialog.showListener = EditFocusOnShow(nameField, 7)
                dialog.show(parentFragmentManager, "")
            }
            // Room picker: merges saved catalog rooms with the live room clients, then hides rooms
            // marked invisible.
            R.id.layout_routine_room -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_room_select)
                val roomList = ListView(activity)
                roomList.divider = ColorDrawable(0)
                val catalogRooms = ArrayList<RoomItem>()
                val mainActivity = activity as MainActivity
                // In suppressed mode no catalog rooms are loaded; only live clients that pass the
                // demo check below can appear.
                if (mainActivity.analyticsSuppressed) {
                    catalogRooms.clear()
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val parsedRooms = ResponseParser.loadRoomsForActivity(activity) as ArrayList<ServiceInfo2>
                    val locationId = LocationPrefs.getCurrentLocationId(requireActivity())
                    // Only catalog rooms belonging to the current location are kept.
                    for (parsed in parsedRooms) {
                        if (parsed.matchesServiceId(locationId)) {
                            catalogRooms.add(RoomItem(parsed.name, parsed.type, parsed.url, parsed.version, parsed.serviceId, parsed.channel))
                        }
                    }
                }
                val deviceManager = this.deviceManager
                val clientManager = deviceManager!!.clientManager
                // Rooms are matched by roomKey: the key written by appendDeviceKey for the
                // client's device, followed by the client's zone index as text. Empty slots and
                // clients that are not playable are skipped.
                for (slotIndex in 0 until clientManager.getRoomCount()) {
                    val client = clientManager.getRoom(slotIndex) ?: continue
                    if (!client.isPlayable()) continue
                    val info = client.device
                    // A client that cannot be controlled removes its catalog entry rather than
                    // being offered. Walking backwards keeps removeAt from shifting entries not
                    // yet checked.
                    if (!client.isControllable) {
                        for (i in catalogRooms.indices.reversed()) {
                            val existing = catalogRooms[i]
                            val builder = StringBuilder()
                            ViewUtils.appendDeviceKey(info, builder)
                            if (existing.roomKey == builder.append(client.zoneIndex).toString()) {
                                catalogRooms.removeAt(i)
                            }
                        }
                    } else {
                        // A controllable client is only listed when its demo-address flag matches
                        // the activity's suppressed flag, so demo devices and real devices are not
                        // mixed.
                        val isCompatible = info!!.isDemoIpAddress() == (activity as MainActivity).analyticsSuppressed
                        if (!isCompatible) continue
                        // A visible client either attaches itself to its matching catalog entry or
                        // is added as a new entry. A hidden client removes any matching entry.
                        if (client.isRoomVisible()) {
                            val matchIndex = catalogRooms.indexOfFirst {
                                val builder = StringBuilder()
                                ViewUtils.appendDeviceKey(info, builder)
                                it.roomKey == builder.append(client.zoneIndex).toString()
                            }
                            if (matchIndex >= 0) {
                                catalogRooms[matchIndex].client = client
                            } else {
                                catalogRooms.add(RoomItem(client))
                            }
                        } else {
                            for (i in catalogRooms.indices.reversed()) {
                                val existing = catalogRooms[i]
                                val builder = StringBuilder()
                                ViewUtils.appendDeviceKey(info, builder)
                                if (existing.roomKey == builder.append(client.zoneIndex).toString()) {
                                    catalogRooms.removeAt(i)
                                }
                            }
                        }
                    }
                }
                // Catalog rooms left without a live client are kept only if their saved visibility
                // flag (default true) is set. The key is built from udn + version. The backward
                // loop keeps removals from skipping entries.
                for (i in catalogRooms.indices.reversed()) {
                    val roomItem = catalogRooms[i]
                    if (roomItem.client == null) {
                        val savedId = roomItem.udn + roomItem.version
                        // Mode 0 is Context.MODE_PRIVATE.
                        val roomPrefs = requireActivity().getSharedPreferences("room_list.dat", 0)
                        val visible = roomPrefs.getBoolean("key_visibility$savedId", true)
                        if (!visible) {
                            catalogRooms.removeAt(i)
                        }
                    }
                }
                roomList.setOnItemClickListener(RoomPickListener(catalogRooms, this, dialog))
                roomList.setAdapter(RoomsSettingSelectAdapter(requireActivity(), catalogRooms))
                dialog.setContentView(roomList)
                dialog.setNegativeButton(R.string.text_cancel, DialogDismissListener(18))
                dialog.show(parentFragmentManager, "")
            }
            // Opens the source pager for the routine's device and zone. It needs a routine (so not
            // all-off mode) with a resolved device; otherwise only a not-found snackbar is shown.
            R.id.layout_routine_source -> {
                val routine = routine!!
                val target = routine.device
                if (target != null) {
                    val args = Bundle()
                    args.putString("key_control_url", target.device!!.getControlUrl())
                    args.putInt("key_zone_num", target.zoneIndex)
                    val sourceFragment = GalreRixSourcePagerFragment()
                    sourceFragment.arguments = args
                    sourceFragment.show(parentFragmentManager, "GalreRixSourcePagerFragment")
                } else {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_warning_not_found, 0)
                }
            }
        }
    }

    /**
     * Shows name and icon as the pending value when set, else the stored one. If the icon index
     * has no drawable, icon 0's drawable is shown.
     */
    fun refreshViews() {
        if (routineNum == -1) {
            val allOffRoutine = mRoutineManager.getAllOffRoutine()
            if (pendingName != null) {
                binding.textRoutineName.setText(pendingName)
            } else {
                binding.textRoutineName.setText(allOffRoutine.text)
            }
            val iconIndex = if (pendingIcon >= 0) pendingIcon else allOffRoutine.cachedIndex
            val iconResource = DeviceState.getIconResource(iconIndex)
            if (iconResource >= 0) {
                (binding.imgRoutineIcon as ImageView).setImageResource(iconResource)
            } else {
                (binding.imgRoutineIcon as ImageView).setImageResource(DeviceState.getIconResource(0))
            }
            // 8 is View.GONE. The all-off routine has no contents or linked-room sections to show.
            binding.layoutRoutineContents.setVisibility(8)
            binding.sectionLinkInformation.setVisibility(8)
            binding.textRoutineLinkInfo.setVisibility(8)
            binding.textRoutineLinkInfoDesc.setVisibility(8)
        } else {
            val routine = routine
            if (routine != null) {
                if (pendingName != null) {
                    binding.textRoutineName.setText(pendingName)
                } else {
                    binding.textRoutineName.setText(routine.text)
                }
                val iconIndex = if (pendingIcon >= 0) pendingIcon else routine.cachedIndex
                val iconResource = DeviceState.getIconResource(iconIndex)
                if (iconResource >= 0) {
                    (binding.imgRoutineIcon as ImageView).setImageResource(iconResource)
                } else {
                    (binding.imgRoutineIcon as ImageView).setImageResource(DeviceState.getIconResource(0))
                }
                // Room and source rows show the stored routine's summary and label; pending room
                // or source choices are not reflected here.
                binding.textRoutineRoom.setText(routine.buildSummary())
                (binding.textRoutineSource as TextView).setText(routine.buildLabel())
                (binding.layoutRoutineVolume as LinearLayout).setVisibility(8)
                // Lists the linked rooms one per line. An entry whose client is missing shows the
                // not-found text in its place. For example, two entries where the second has no
                // client give the first room label, a newline, then that text.
                if (routine.rooms.size > 0) {
                    var roomsText = ""
                    for (entry in routine.rooms) {
                        val client = entry.client
                        if (roomsText.length > 0) roomsText = roomsText + "\n"
                        roomsText = if (client != null) {
                            roomsText + client.getRoomLabel(false)
                        } else {
                            roomsText + getString(R.string.text_warning_not_found)
                        }
                    }
                    binding.textRoutineLinkInfo.setText(roomsText)
                } else {
                    binding.textRoutineLinkInfo.setText(getString(R.string.text_empty))
                }
            }
        }
        // Always runs last, even when routine is null, so the done button state matches the latest
        // pending fields.
        refreshDoneButton()
    }

    /**
     * The button is dimmed to alpha 0.3 and made unclickable only when no selection field is
     * pending and the stored selection points at an "unknown" entry. Any pending selection
     * re-enables it. A pending name or icon alone does not.
     */
    fun refreshDoneButton() {
        var isBlocked = true
        if (pendingInput == null && pendingRoomId == null && pendingRoom == -1 && pendingSource == -1 && pendingVolume == -1 && pendingMute == -1 && pendingPreset == -1 && pendingNetwork == -1) {
            val routine = routine
            if (routine != null && isSelectionUnresolved(routine)) {
                isBlocked = false
            }
        }
        if (!isBlocked) {
            binding.btnRoutineDone.alpha = 0.3f
            binding.btnRoutineDone.setClickable(false)
        } else {
            binding.btnRoutineDone.alpha = 1.0f
            binding.btnRoutineDone.setClickable(true)
        }
    }

    /**
     * Looks at only the first set index, in the order zone, input, preset, mode, scenario. Each
     * index is treated as 1-based in its list on the device. For example, zoneIndex 3 with 3
     * presets checks presets[2]. It returns false when no index is set, the list is absent, or the
     * index is past the end. It requires routine.device to be non-null whenever an index is set.
     */
    private fun isSelectionUnresolved(routine: StatusLabelBuilder): Boolean {
        if (routine.zoneIndex != -1) {
            val network = routine.device!!.remote ?: return false
            // The check size > index - 1 is the 1-based bound: it means index <= size.
            return if (network.presets.size > routine.zoneIndex - 1) {
                "unknown" == (network.presets.get(routine.zoneIndex - 1) as KeyValue).key
            } else {
                false
            }
        } else if (routine.inputIndex != -1) {
            val list = routine.device!!.commonList ?: return false
            return if (list.entries.size > routine.inputIndex - 1) {
                "unknown" == (list.entries.get(routine.inputIndex - 1) as CachedEntry).name
            } else {
                false
            }
        } else if (routine.presetIndex != -1) {
            val list = routine.device!!.amList ?: return false
            return if (list.entries.size > routine.presetIndex - 1) {
                "unknown" == (list.entries.get(routine.presetIndex - 1) as CachedEntry).name
            } else {
                false
            }
        } else if (routine.modeIndex != -1) {
            val list = routine.device!!.fmList ?: return false
            return if (list.entries.size > routine.modeIndex - 1) {
                "unknown" == (list.entries.get(routine.modeIndex - 1) as CachedEntry).name
            } else {
                false
            }
        } else {
            if (routine.scenarioIndex == -1) return false
            val list = routine.device!!.dabList ?: return false
            return if (list.entries.size > routine.scenarioIndex - 1) {
                "unknown" == (list.entries.get(routine.scenarioIndex - 1) as CachedEntry).name
            } else {
                false
            }
        }
    }

    /**
     * 4 is KeyEvent.KEYCODE_BACK and 1 is ACTION_UP. Consuming the up event stops the dialog's
     * default back handling, so closing always goes through the confirmation.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == 4 && event.action == 1) {
            confirmDiscard()
            return true
        }
        // Every other event, including the back key's down event, is left to the dialog.
        return false
    }

    /**
     * Leaving always asks first. Yes closes the editor without saving.
     */
    fun confirmDiscard() {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_edit_routine)
        dialog.setMessage(R.string.text_cancel_confirmation)
        dialog.setPositiveButton(R.string.text_yes) { _, _ -> dismiss() }
        dialog.setNegativeButton(R.string.text_no, DialogDismissListener(20))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Resets only the selection fields. pendingName and pendingIcon survive, so a chosen name and
     * icon still apply on save.
     */
    fun clearPending() {
        pendingInput = null
        pendingRoomId = null
        pendingRoom = -1
        pendingSource = -1
        pendingVolume = -1
        pendingMute = -1
        pendingPreset = -1
        pendingNetwork = -1
    }

    /**
     * Builds the binding before the dialog exists. Each required view is looked up by id, and a
     * missing one fails at once with a NullPointerException naming the resource, instead of
     * failing later at first use.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().getLayoutInflater()
        val contentView = inflater.inflate(R.layout.fragment_edit_routine, null as ViewGroup?, false)
        val backButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.btn_back)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.btn_back)}")
        val doneButton = ViewBindings.findChildViewById<TextView>(contentView, R.id.btn_routine_done)
        if (doneButton == null) {
            val resName = contentView.getResources().getResourceName(R.id.btn_routine_done)
            throw NullPointerException("Missing required view with ID: $resName")
        }
        val iconView = ViewBindings.findChildViewById<ImageView>(contentView, R.id.img_routine_icon)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.img_routine_icon)}")
        val contentLayout = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_contents)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_contents)}")
        val iconButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_icon)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_icon)}")
        val nameButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_name)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_name)}")
        val roomButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_room)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_room)}")
        val sourceButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_source)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_source)}")
        val volumeButton = ViewBindings.findChildViewById<LinearLayout>(contentView, R.id.layout_routine_volume)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_routine_volume)}")
        val headerLayout = ViewBindings.findChildViewById<FrameLayout>(contentView, R.id.layout_setting_header)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.layout_setting_header)}")
        val linksLabel = ViewBindings.findChildViewById<TextView>(contentView, R.id.section_link_information)
        if (linksLabel == null) {
            val resName = contentView.getResources().getResourceName(R.id.section_link_information)
            throw NullPointerException("Missing required view with ID: $resName")
        }
        val seekbarView = ViewBindings.findChildViewById<SeekBar>(contentView, R.id.seekbar_routine_volume)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.seekbar_routine_volume)}")
        val devicesLabel = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_link_info)
        if (devicesLabel == null) {
            val resName = contentView.getResources().getResourceName(R.id.text_routine_link_info)
            throw NullPointerException("Missing required view with ID: $resName")
        }
        val linksText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_link_info_desc)
        if (linksText == null) {
            val resName = contentView.getResources().getResourceName(R.id.text_routine_link_info_desc)
            throw NullPointerException("Missing required view with ID: $resName")
        }
        val nameText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_name)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.text_routine_name)}")
        val roomText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_room)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.text_routine_room)}")
        val sourceText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_source)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.text_routine_source)}")
        val volumeText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_routine_volume_value)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.text_routine_volume_value)}")
        val titleText = ViewBindings.findChildViewById<TextView>(contentView, R.id.text_title)
            ?: throw NullPointerException("Missing required view with ID: ${contentView.getResources().getResourceName(R.id.text_title)}")
        // The inflated root is cast to a LinearLayout and serves both as the binding root and as
        // fragmentView, the view used for snackbars.
        val scrollView = contentView as LinearLayout
        binding = FragmentEditRoutineBinding(scrollView, backButton, doneButton, iconView, contentLayout, iconButton, nameButton, roomButton, sourceButton, volumeButton, linksLabel, devicesLabel, linksText, nameText, roomText, sourceText, titleText)
        this.fragmentView = scrollView
        ViewUtils.setLayoutSize(scrollView, -1, -1)
        // Only these six views get click handlers; onClick dispatches on their ids.
        binding.btnBack.setOnClickListener(this)
        binding.layoutRoutineName.setOnClickListener(this)
        binding.layoutRoutineIcon.setOnClickListener(this)
        binding.layoutRoutineRoom.setOnClickListener(this)
        binding.layoutRoutineSource.setOnClickListener(this)
        binding.btnRoutineDone.setOnClickListener(this)
        // 1 is Window.FEATURE_NO_TITLE, and it must be requested before content is attached below.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        val rootView = fragmentView
        val rootResult = ViewUtils.attachContentView(rootView, -1, -1, dialog, rootView)
        ViewUtils.applyWindowLayout(rootResult, -1, -1, dialog, 32)
        // Routes key events to onKey so the back key asks before discarding.
        dialog.setOnKeyListener(this)
        return dialog
    }

    companion object {
        const val DEFAULT_MODE: Int = 0
        /**
         * Matches the default used for routine_num in onCreate, which selects create-new mode.
         */
        const val ROUTINE_NONE: Int = -2
    }
}
