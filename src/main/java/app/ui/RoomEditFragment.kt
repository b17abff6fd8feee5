/*
 * A dialog edits the room list for the current location: rows can be reordered by dragging, tapped
 * to open room settings, or deleted through a confirmation prompt. `rooms` is shared with the
 * adapter and only changed in place. refreshRooms fills it from stored rooms. updateRooms then
 * merges in the live rooms from the device manager's client manager and stores the result unless
 * analyticsSuppressed is set. onCreateDialog initializes the lateinit fields and loads stored
 * rooms, and onStart then forces updateRooms. After each drag the new order is stored, and the
 * RoomlistFragment and GlobalSettingFragment found by tag are told to refresh.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.localfile.SortableListView
import app.alexa.ViewUtils
import app.adapters.RoomsSettingSelectAdapter
import app.albumart.SizeCallback
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.items.RoomItem
import app.nowplaying.RoomListFragment
import app.listeners.ConfirmDialogClickListener
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import app.settings.DialogClickListener2
import app.ui.util.UiHelper

class RoomEditFragment : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    SizeCallback, AdapterView.OnItemLongClickListener {

    /**
     * Entries may or may not carry a live `room`. The click handlers branch on this, and
     * updateRooms attaches a live room to a matching entry.
     */
    lateinit var rooms: ArrayList<RoomItem>
    lateinit var roomAdapter: RoomsSettingSelectAdapter
    lateinit var listView: SortableListView
    lateinit var backButton: View

    // Reloads the saved rooms that belong to the current location.
    fun refreshRooms() {
        // Cleared in place because the adapter was built with this list instance.
        rooms.clear()
        val roomsGroup =
            ResponseParser.loadRoomsForActivity(activity)
        val currentId = LocationPrefs.getCurrentLocationId(requireActivity())
        // Only stored rooms for which matchesServiceId(currentId) holds are kept, in stored order.
        for (param in roomsGroup) {
            if (param.matchesServiceId(currentId)) {
                rooms.add(
                    RoomItem(
                        param.name, param.type, param.udn, param.version,
                        param.locationID, param.channel
                    )
                )
            }
        }
        roomAdapter.notifyDataSetChanged()
    }

    fun updateRooms(forced: Boolean) {
        // The cached UDN is read and then cleared at once.
        val udn =
            ConnectionUtils.getCachedUdn(
                requireActivity(),
                (activity as MainActivity).analyticsSuppressed
            )
        ConnectionUtils.clearCachedUdn(requireActivity(), (activity as MainActivity).analyticsSuppressed)
        if ((activity as MainActivity).analyticsSuppressed) {
            udn.startsWith("udid:0000000-000")
        }
        // When forced, the list starts either empty (if analyticsSuppressed is set) or freshly
        // loaded from storage. When not forced, the current entries are kept and merged into.
        if (forced) {
            if ((activity as MainActivity).analyticsSuppressed) {
                rooms.clear()
            } else {
                refreshRooms()
            }
        }
        // Only playable rooms are considered. Non-controllable ones remove their matching entries,
        // and controllable ones whose isDemoIpAddress equals analyticsSuppressed are attached or
        // appended.
        for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
            val room = deviceManager!!.clientManager.getRoom(i)
            if (room != null) {
                if (room.isPlayable) {
                    if (!room.isControllable) {
                        // Walking backwards lets removeAt drop every match without skipping an
                        // index. Keys [k, x, k] lose index 2 and then index 0.
                        var i2 = rooms.size - 1
                        while (i2 >= 0) {
                            // A saved entry matches a live room when its key equals the device UDN
                            // followed by the zone index.
                            if (rooms[i2].key == room.device!!.udn + room.zoneIndex)
                                rooms.removeAt(i2)
                            i2--
                        }
                    } else if (room.device!!.isDemoIpAddress == (activity as MainActivity).analyticsSuppressed) {
                        // The first entry with a matching key receives the live room. A room with
                        // no match is appended, so new rooms appear at the end and stored entries
                        // keep their order.
                        var isNew = true
                        for (i3 in rooms.indices) {
                            if (rooms[i3].key == room.device!!.udn + room.zoneIndex) {
                                rooms[i3].room = room
                                isNew = false
                                break
                            }
                        }
                        if (isNew)
                            rooms.add(RoomItem(room))
                    }
                }
            }
        }

        roomAdapter.notifyDataSetChanged()
        // Storage is skipped while analyticsSuppressed is set, so that list stays in memory only.
        if (!(activity as MainActivity).analyticsSuppressed) {
            ResponseParser.storeRoomListFor(activity, rooms)
        }
    }

    // Moves the dragged room to its new position and stores the new order.
    override fun onSizeChanged(fromPos: Int, toPos: Int) {
        // Same move as a list operation: [a, b, c] from 2 to 0 becomes [c, a, b]. A drop onto the
        // same position still stores the list and notifies the other fragments.
        if (fromPos > toPos || fromPos < toPos) {
            val temp = rooms[fromPos]
            rooms.removeAt(fromPos)
            rooms.add(toPos, temp)
        }
        roomAdapter.notifyDataSetChanged()
        if (!(activity as MainActivity).analyticsSuppressed) {
            ResponseParser.storeRoomListFor(activity, rooms)
        }
        (parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?)?.updateRooms(true)
        (parentFragmentManager.findFragmentByTag("GlobalSettingFragment") as GlobalSettingFragment?)?.refreshSettingsView(
            true
        )
    }

    override fun onStart() {
        super.onStart()
        // roomAdapter is assigned in onCreateDialog, so this check guards setting the selected
        // room to the current client.
        if (this::roomAdapter.isInitialized) {
            roomAdapter.selectedRoom = deviceManager!!.getCurrentClient()
        }
        // The forced update reloads the stored rooms and merges the live ones each time the dialog
        // starts.
        updateRooms(true)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_back) {
            dismiss()
        }
    }

    /**
     * An entry with a live room opens RoomSettingsFragment with its device control URL and zone
     * index. An entry without one shows a delete prompt that passes this position to
     * ConfirmDialogClickListener. That branch requires the entry's name to be non-null.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val room = rooms[position].room
        if (room != null) {
            val roomSettingFragment = RoomSettingsFragment()
            val args = Bundle()
            args.putString("key_control_url", room.device!!.controlUrl)
            args.putInt("key_zone_num", room.zoneIndex)
            roomSettingFragment.arguments = args
            roomSettingFragment.show(parentFragmentManager, "RoomSettingFragment")
        } else {
            val alertFragment = AlertDialogFragment(activity)
            alertFragment.setTitle(R.string.text_warning_not_found)
            alertFragment.setMessage(
                UiHelper.formatSafely(
                    getString(R.string.text_delete_room_description), rooms[position].name!!
                )
            )
            alertFragment.setPositiveButton(
                R.string.text_delete,
                ConfirmDialogClickListener(this,position,8)
            )
            alertFragment.setNegativeButton(
                R.string.text_cancel,
                DialogClickListener(12,this)
            )
            alertFragment.show(parentFragmentManager, "")
        }
    }

    /**
     * Only entries with a live room get a delete prompt on long press, and returning true consumes
     * the press. Entries without a room return false.
     */
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        if (rooms[position].room != null) {
            val room = rooms[position].room!!

            val alertFragment = AlertDialogFragment(activity)
            alertFragment.setTitle(room.getRoomLabel(false))
            alertFragment.setMessage(
                UiHelper.formatSafely(
                    getString(R.string.text_delete_room_description), room.getRoomLabel(false)
                )
            )
            alertFragment.setPositiveButton(
                R.string.text_delete, DialogClickListener2(room,27,this)
            )
            alertFragment.setNegativeButton(
                R.string.text_cancel,
                ButtonActionListener(0)
            )
            alertFragment.show(parentFragmentManager, "")
            return true
        }
        return false
    }

    /**
     * Builds the panel dialog with the adapter in edit mode. It also wires drag, tap and
     * long-press handling to this fragment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_rooms_setting_select, null, false)
        ViewUtils.setSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        (fragmentView!!.findViewById<View>(R.id.text_title) as TextView).setText(R.string.text_edit)
        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton.setVisibility(View.VISIBLE)
        backButton.setOnClickListener(this)

        rooms = ArrayList()
        roomAdapter = RoomsSettingSelectAdapter(requireActivity(), rooms)
        roomAdapter.editMode = true

        listView = fragmentView!!.findViewById<View>(R.id.listview_rooms_setting_select) as SortableListView
        listView.setSelector(R.color.transparent)
        listView.listener = this
        listView.setAdapter(roomAdapter)
        listView.setOnItemClickListener(this)
        listView.setOnItemLongClickListener(this)

        // Stored rooms are shown from creation, before onStart merges in live rooms.
        refreshRooms()
        val result = Dialog(requireActivity(), R.style.PanelDialogTheme)
        result.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window =
            ViewUtils.createDialogWindow(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, result, fragmentView)
        ViewUtils.setDialogWindow(
            window,
            -1,
            -1,
            result,
            32
        )
        return result
    }

    companion object {

        const val DEFAULT_POSITION = 0
    }
}
