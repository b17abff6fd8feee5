package app.nowplaying

import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatCheckBox
import app.model.RoomInfo
import com.dalratix.av.musiccastcontroller.activity.MainActivity

/**
 * The buttons of the streaming-service consent dialog (StartupAnimatorListener): kind 0 agrees,
 * kind 1 declines. The answer is marked confirmed and the service use set to it, on the current
 * room, or on every controllable room with the function while the "all devices" box is checked.
 */
class ConsentClickListener(
    private val checkBox: AppCompatCheckBox,
    private val activity: MainActivity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val controller = activity.deviceController
        val use = kind == 0
        val rooms = ArrayList<RoomInfo>()
        if (checkBox.isChecked) {
            val manager = controller.clientManager
            for (index in 0 until manager.getRoomCount()) {
                val room = manager.getRoom(index) ?: continue
                if (room.isControllable && room.hasFeature("streaming_service_use")) {
                    rooms.add(room)
                }
            }
        } else {
            controller.currentClient?.let { rooms.add(it) }
        }
        for (room in rooms) {
            val controlUrl = room.device?.getControlUrl() ?: continue
            // setStreamingServiceOption (use_service) and setStreamingServiceConfirmed.
            controller.sendRequest(controlUrl, 0x5031, room.zoneIndex, use.toString())
            controller.sendRequest(controlUrl, 0x5030, room.zoneIndex, "true")
        }
        dialog.dismiss()
    }
}
