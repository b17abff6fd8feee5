package app.settings

import android.content.DialogInterface
import android.os.Bundle
import app.analytics2.AnalyticsHelper
import app.model.RoomInfo
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import firmwareupdate.FirmwareUpdateDialog

/**
 * Buttons of the firmware dialog MainActivity.showFirmwareUpdateDialog shows. Kind 0 ("update") asks
 * the room to update its firmware and opens the update progress panel for it; kind 1 and the
 * (room, activity) form ("later") log the postponement. Every kind closes the dialog.
 */
class FirmwareUpdateListener(val activity: MainActivity, val room: RoomInfo, val kind: Int) :
    DialogInterface.OnClickListener {

    constructor(room: RoomInfo, activity: MainActivity) : this(activity, room, 2)

    override fun onClick(dialog: DialogInterface, which: Int) {
        val controlUrl = room.device?.controlUrl
        when (kind) {
            0 -> {
                activity.deviceController.sendCommand(0x1026, 0, controlUrl)
                val args = Bundle()
                args.putString("first_device", controlUrl)
                val panel = FirmwareUpdateDialog()
                panel.arguments = args
                panel.show(activity.supportFragmentManager, "FwUpdateFragment")
            }
            else -> {
                AnalyticsHelper(activity, 19).logFirmwareLater("room_setting", room.device?.displayModelName)
            }
        }
        dialog.dismiss()
    }
}
