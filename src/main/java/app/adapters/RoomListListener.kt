package app.adapters

import app.model.RoomInfo

/**
 * Receiver of the room list's cell actions; implemented by RoomListFragment.
 */
interface RoomListListener {
    /** A button of a room cell was tapped: resId is the button's view id. */
    fun onRoomActionClick(resId: Int, room: RoomInfo?)

    /** Switches the cells between the compact and the regular height. */
    fun setCompactMode(compact: Boolean)
}
