package app.galrerix

import android.widget.AdapterView
import android.view.View
import app.items.RoomItem
import app.search.AlertDialogFragment

/**
 * Row tap in RoutineEditFragment's room picker: the picked room (its key, the device UDN followed
 * by the zone index) becomes the routine's pending room, shown at once, and the picker closes.
 */
class RoomPickListener(
    private val rooms: List<RoomItem>,
    private val fragment: RoutineEditFragment,
    private val dialog: AlertDialogFragment
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Rows follow the order of rooms, so a position outside it is ignored.
        val item = rooms.getOrNull(position) ?: return
        fragment.pendingRoomId = item.key
        fragment.refreshViews()
        fragment.binding.textRoutineRoom.text = item.label
        dialog.dismiss()
    }
}
