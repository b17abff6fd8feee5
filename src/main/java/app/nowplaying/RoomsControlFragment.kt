/*
 * Shows a panel dialog that lists each controllable, visible room with its name, sound button,
 * power button and volume bar. Each resume clears and rebuilds the rows from the client manager's
 * rooms. Every row stores its VolumeController and its view in two maps under the same key, made
 * from the control URL and the zone index. updateItemVisibility finds a row by that key, then
 * toggles the power overlay and refreshes the volume state. Sound and power taps go to
 * ViewClickListener with kind 0 and 1.
 */
package app.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics2.AnalyticsHelper
import app.animation3.WidthLayoutListener
import app.base.ManagedFragment
import app.model.RoomInfo
import app.rooms.VolumeController
import app.ui.ViewClickListener
import com.dalratix.av.musiccastcontroller.R

/**
 * Control of all rooms at once, opened from the room drawer: one row per visible room with its
 * name, power button, sound settings button and volume bar.
 */
class RoomsControlFragment : ManagedFragment(), View.OnClickListener {
    lateinit var groupVolumeBase: View
    lateinit var roomList: LinearLayout
    @JvmField var roomHelper: AnalyticsHelper? = null
    /**
     * controlMap and viewMap always hold the same keys. For example, control URL U with zone 2
     * gives the key "U2".
     */
    val controlMap = HashMap<String, VolumeController>()
    val viewMap = HashMap<String, View>()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a dialog style with no title bar. This runs in onCreate, before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, R.style.PanelDialogTheme)
        roomHelper = AnalyticsHelper(requireContext(), 19)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rooms_control, container, false)
        // Kept in the inherited fragmentView field.
        fragmentView = view
        groupVolumeBase = view.findViewById(R.id.layout_rooms_control_base)
        roomList = view.findViewById(R.id.layout_rooms_control_list)
        view.findViewById<View>(R.id.btn_close).setOnClickListener(this)
        // The volume rows are kept no wider than general_480 on wide screens.
        view.viewTreeObserver.addOnGlobalLayoutListener(WidthLayoutListener(3, this))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on each resume brings in rooms that became controllable or visible while the
        // panel was away.
        rebuildItems()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_close) {
            dismiss()
        }
    }

    /** Lists every controllable, visible room; a row keeps its controller under uuid + zone. */
    fun rebuildItems() {
        // The rows and both maps are emptied together so no key points to a removed row.
        roomList.removeAllViews()
        controlMap.clear()
        viewMap.clear()
        // Throws if no device manager is set.
        val manager = deviceManager!!.clientManager
        for (i in 0 until manager.getRoomCount()) {
            val room = manager.getRoom(i) ?: continue
            if (!room.isControllable() || !room.isRoomVisible()) {
                continue
            }
            roomList.addView(createRoomItemView(room))
            // This has to follow createRoomItemView, because it finds the row through viewMap and
            // returns quietly when the key is missing.
            updateItemVisibility(room)
        }
        roomList.requestLayout()
    }

    fun createRoomItemView(roomInfo: RoomInfo): View {
        // Inflated with no parent. roomList.addView attaches it afterwards.
        val view: View = View.inflate(activity, R.layout.view_groupvolume_client, null)
        view.findViewById<TextView>(R.id.text_roomName).text = roomInfo.getRoomLabel(false)
        val soundButton = view.findViewById<View>(R.id.btn_sound_setting)
        soundButton.setOnClickListener(ViewClickListener(roomInfo, this, 0))
        // INVISIBLE keeps the button's space, so rows with and without a sound program stay
        // aligned.
        soundButton.visibility = if (roomInfo.hasSoundProgram()) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.btn_groupvolume_power).setOnClickListener(ViewClickListener(roomInfo, this, 1))
        val controller = VolumeController(view.findViewById(R.id.include_volume))
        // The controller sends through this fragment's device manager.
        controller.session = deviceManager!!
        // Despite its name, this holds the control URL. It is used both to bind the controller and
        // as the key prefix.
        val uuid = roomInfo.device!!.getControlUrl()
        controller.bind(roomInfo.zoneIndex, uuid)
        // The key is a plain string join, built the same way as in updateItemVisibility.
        val key = uuid + roomInfo.zoneIndex
        controlMap[key] = controller
        viewMap[key] = view
        return view
    }

    /** A room with a power function that is not on shows its power button over the volume bar. */
    fun updateItemVisibility(roomInfo: RoomInfo) {
        val key = roomInfo.device!!.getControlUrl() + roomInfo.zoneIndex
        val view = viewMap[key] ?: return
        val layoutPower = view.findViewById<View>(R.id.layout_groupvolume_power)
        // A null syncSource counts as not "on". For example, a room with the power feature and
        // sync source "standby" shows the overlay. The same room with "on", or any room without
        // the power feature, hides it with GONE.
        if (roomInfo.hasZoneFeature("power") && "on" != roomInfo.syncSource?.name) {
            layoutPower.visibility = View.VISIBLE
        } else {
            layoutPower.visibility = View.GONE
        }
        // Does nothing when there is no controller for the key.
        controlMap[key]?.refreshState()
    }
}
