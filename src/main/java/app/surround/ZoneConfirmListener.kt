package app.surround

import android.content.DialogInterface
import android.os.Bundle
import app.model.RoomInfo

/**
 * Yes of the "room is linked" prompt of SurroundMastersFragment: the room leaves its link (its
 * linked rooms are taken out of the group, then the group is reset), and the surround menu opens
 * for it. While the room is still building its group, only the menu opens.
 */
class ZoneConfirmListener(
    val zone: RoomInfo,
    val zoneNum: Int,
    val fragment: SurroundMastersFragment,
    val url: String?,
    val args: Bundle
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val controller = fragment.deviceManager ?: return
        if (!zone.isBuildingRoom()) {
            val groupId = zone.status?.groupId
            val linkedRooms = ArrayList<RoomInfo>()
            for (i in 0 until controller.clientManager.getRoomCount()) {
                val other = controller.clientManager.getRoom(i)
                if (other != null && other.isInitializedFields() && other.isChildOf(zone)) {
                    linkedRooms.add(other)
                }
            }
            if (linkedRooms.size > 0) {
                controller.updateGroup(url, zoneNum, groupId, false, linkedRooms.toTypedArray(), arrayOf())
            }
            controller.resetGroup(zoneNum, url)
        }
        val menu = McSurroundMenuFragment()
        menu.arguments = args
        menu.show(fragment.parentFragmentManager, McSurroundMenuFragment::class.java.simpleName)
    }
}
