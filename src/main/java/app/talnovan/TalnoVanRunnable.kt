/*
 * Builds or closes a volume popup for the notification host, depending on the action code given at
 * construction. For action 0 it needs the shared controller from NotificationService and that
 * controller's current client. It inflates the volume layout, binds a VolumeController to the
 * client's zone and device, and shows the view through an AmazonMusicConfig placed at the host's
 * anchor coordinates. Both branches write the shared static popupStatus or isShowing flags on
 * TalnoVanForNotification, and every other path ends by calling finish on the host.
 */
package app.talnovan

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.notification.NotificationService
import com.dalratix.av.musiccastcontroller.notification.NotificationService.TalnoVanForNotification
import app.rooms.VolumeController
import app.json.AmazonMusicConfig

// Action 0 builds and shows the volume popup; any other action closes it.
class TalnoVanRunnable(private val talnoVan: TalnoVanForNotification, private val action: Int) : Runnable {

    override fun run() {

        when (action) {
            0 -> {

                val anchor = talnoVan.parentView
                val sender = NotificationService.musicCastController
                if (sender != null) {

                    // The non-null assertion throws if the host has no command sender. The log
                    // call comes before the client check, so it runs even when the host is then
                    // finished.
                    talnoVan.volumeCommandSender!!.logNotification("volume")
                    val client = sender.getCurrentClient()
                    if (client != null) {

                        // With a null root the inflater gives the popup no layout params, so they
                        // are set by hand on the next step.
                        val popup =
                            talnoVan
                                .getSystemService("layout_inflater")
                                .let { it as LayoutInflater }
                                .inflate(
                                    R.layout.widget_popup_volume,
                                    null
                                )

                        with(popup) {
                            this.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            val volumeView = this.findViewById<View>(R.id.view_volumes)

                            // Kept in a static field so the controller outlives this runnable;
                            // tracking and session are set before bind runs.
                            TalnoVanForNotification.popupStatus = VolumeController(volumeView).also {

                                it.isTracking = false
                                it.session = sender
                            }

                            // Throws if the client's device UDN is null.
                            TalnoVanForNotification.popupStatus!!.bind(client.zoneIndex, client.info.getDeviceId()!!)
                            volumeView.findViewById<TextView>(R.id.text_volume_ctrl_view_dbvalue)
                                .setTextColor(Color.WHITE)
                        }

                        // With no anchor the popup is built and bound but never shown.
                        if (anchor != null) {
                            talnoVan.popupHelper = AmazonMusicConfig(anchor)

                            // The view goes to both the helper and its PopupWindow. talnoVan is
                            // registered as the dismiss listener, so it hears when the popup
                            // closes.
                            talnoVan.popupHelper!!.contentView = popup
                            (talnoVan.popupHelper!!.popupWindow as PopupWindow).setContentView(popup)

                            (talnoVan.popupHelper!!.popupWindow as PopupWindow).setOnDismissListener(talnoVan)

                            talnoVan.popupHelper!!.let {
                                it.showAt(
                                    talnoVan.anchorX,
                                    talnoVan.anchorY
                                )
                            }
                        }
                    } else {
                        talnoVan.finish()
                    }
                } else {
                    talnoVan.finish()
                }

                // Runs after every path of action 0, including those that called finish.
                TalnoVanForNotification.isShowing = true
            }

            else -> {
                TalnoVanForNotification.isShowing = false

                talnoVan.finish()
            }
        }
    }
}
