/*
 * Opens or closes the widget's volume popup, depending on the task's kind. Kind 0 marks the popup
 * inactive and finishes the activity. Any other kind looks up the room for the popup's widget id,
 * and without one it starts the widget service and finishes. With a room, it inflates the volume
 * layout, binds a volume controller to the room's zone and the shared widget controller, and shows
 * the view in a popup window at the popup's anchor.
 */
package app.widget

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.json.AmazonMusicConfig
import app.rooms.VolumeController
import app.util.FileTypes
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForO
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForPreN
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.TalnoVan

/**
 * The popup is the Context and the dismiss listener. Kind 0 closes, and any other value opens.
 */
class TalnoVanTask(
    val popup: TalnoVan,
    val kind: Int
) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val player = TalnoVan.Companion.getDefaultSettings()
                TalnoVan.Companion.setPlayerActive(false)
                this.popup.finish()
            }
            else -> {
                val player2 = TalnoVan.Companion.getDefaultSettings()
                val parent = this.popup.getParentView()
                val action = WidgetService.powerClickAction
                val room = FileTypes.findRoom(this.popup.getWidgetId())
                if (room == null) {
                    // SDK 26 and later start the O service class, and older releases start the
                    // PreN class.
                    val bootIntent = if (Build.VERSION.SDK_INT >= 26) Intent(this.popup, AppWidgetServiceForO::class.java) else Intent(this.popup, AppWidgetServiceForPreN::class.java)
                    this.popup.startService(bootIntent)
                    this.popup.finish()
                } else {
                    val inflater = this.popup.getSystemService("layout_inflater") as LayoutInflater
                    val inflatedAny = inflater.inflate(R.layout.widget_popup_volume, null)
                    inflatedAny.layoutParams = ViewGroup.LayoutParams(-1, -2)
                    val volumes = inflatedAny.findViewById<View>(R.id.view_volumes)
                    val helper = VolumeController(volumes)
                    TalnoVan.Companion.setVolumeHelper(helper)
                    // Tracking is switched off before the session is attached and the zone is
                    // bound.
                    helper.isTracking = false
                    val walker = WidgetService.controller
                    // Throws if the shared widget controller has not been set.
                    helper.session = walker!!
                    val helper2 = TalnoVan.Companion.getVolumeHelper()!!
                    val zone = room.deviceInfo
                    // Throws if the room's device has no control URL.
                    val zoneId = zone.getControlUrl()!!
                    helper2.bind(room.zoneIndex, zoneId)
                    val view3 = volumes.findViewById<TextView>(R.id.text_volume_ctrl_view_dbvalue)
                    // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                    view3.setTextColor(-1)
                    if (parent != null) {
                        AmazonMusicConfig(parent).also {
                            // Stored on the popup before getPlayer()!! reads it back below.
                            this.popup.setPlayer(it)
                        }.also { config ->
                            config.setContentView(inflatedAny)
                            val popupWindow = config.getPopupWindow() as PopupWindow
                            popupWindow.setContentView(inflatedAny)
                            val popupWindow2 = this.popup.getPlayer()!!.getPopupWindow() as PopupWindow
                            popupWindow2.setOnDismissListener(this.popup)
                            this.popup.getPlayer()!!.showAt(this.popup.getAnchorX(), this.popup.getAnchorY())
                        }
                    }
                }
                // Runs in every non-zero branch, even when the service was started and the popup
                // finished.
                TalnoVan.Companion.setPlayerActive(true)
            }
        }
    }
}
