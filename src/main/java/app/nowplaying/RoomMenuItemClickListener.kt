package app.nowplaying

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import app.model.RoomInfo
import app.rooms.GalreRixManager
import app.ui.RoomSettingsFragment
import com.dalratix.av.musiccastcontroller.R

/**
 * Rows of a room's long-press menu in the room list. actions holds the labels in row order:
 * room settings, new routine and, for a linked room, unlink. kind tells the menus apart (5 is the
 * room list's).
 */
class RoomMenuItemClickListener(
    val actions: ArrayList<String>,
    val fragment: RoomListFragment,
    val room: RoomInfo,
    val kind: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val label = actions[position]
        when (label) {
            fragment.getString(R.string.text_room_settings) -> {
                // The settings dialog finds the room by its control URL and zone index.
                val settings = RoomSettingsFragment()
                val args = Bundle()
                args.putString("key_control_url", room.device!!.controlUrl)
                args.putInt("key_zone_num", room.zoneIndex)
                settings.arguments = args
                settings.show(fragment.parentFragmentManager, "RoomSettingFragment")
            }
            fragment.getString(R.string.text_create_new_routine) -> {
                val manager = GalreRixManager(fragment.activity)
                manager.roomController = fragment.getDeviceController()
                manager.confirmCreateRoutine(room)
            }
            fragment.getString(R.string.text_unlink_this_group) -> {
                fragment.getDeviceController().resetGroup(room.zoneIndex, room.device!!.controlUrl)
            }
        }
        fragment.actionDialog?.dismiss()
    }
}
