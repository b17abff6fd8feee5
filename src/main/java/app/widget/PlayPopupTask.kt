/*
 * Opens or closes the now-playing popup for a home-screen widget, depending on the task's kind.
 * Kind 0 marks the shared popup player inactive and finishes the popup activity. Any other kind
 * looks up the room for the widget id stored in the PlayPopup companion. Without a room, it starts
 * the widget service and finishes. With a room, it inflates the play layout, stores its buttons,
 * texts and album art in companion fields, and routes their clicks to the popup. When a parent
 * view exists, it shows the popup window at the popup's anchor.
 */
package app.widget

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.json.AmazonMusicConfig
import app.ui.util.UiHelper
import app.util.FileTypes
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForO
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForPreN
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.PlayPopup

/**
 * The popup is used as the Context, the click and long-click listener and the dismiss listener.
 * The kind chooses the branch: 0 closes, and every other value opens.
 */
class PlayPopupTask(
    val popup: PlayPopup,
    val kind: Int
) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val player = PlayPopup.Companion.getPopupPlayer()
                // The player is flagged inactive before finishing, so later code that reads the
                // flag does not treat the closing popup as live.
                PlayPopup.Companion.setPlayerActive(false)
                this.popup.finish()
            }
            else -> {
                val player2 = PlayPopup.Companion.getPopupPlayer()
                val parent = this.popup.getParentView()
                val action = WidgetService.powerClickAction
                // A null room means the widget id maps to no known room, so no player UI can be
                // built.
                val room = FileTypes.findRoom(PlayPopup.Companion.getWidgetId())
                if (room == null) {
                    // SDK 26 and later use the O service class, and older releases use the PreN
                    // class.
                    val bootIntent = if (Build.VERSION.SDK_INT >= 26) Intent(this.popup, AppWidgetServiceForO::class.java) else Intent(this.popup, AppWidgetServiceForPreN::class.java)
                    this.popup.startService(bootIntent)
                    this.popup.finish()
                } else {
                    val inflater = this.popup.getSystemService("layout_inflater") as LayoutInflater
                    val inflatedAny = inflater.inflate(R.layout.widget_popup_play, null, false)
                    // The views are checked in order, so only the first missing ID is reported,
                    // even if several are absent.
                    val requiredIdMissing = when {
                        inflatedAny.findViewById<ImageView?>(R.id.btn_back_rew) == null -> R.id.btn_back_rew
                        inflatedAny.findViewById<ImageView?>(R.id.btn_go_ff) == null -> R.id.btn_go_ff
                        inflatedAny.findViewById<ImageView?>(R.id.btn_pause) == null -> R.id.btn_pause
                        inflatedAny.findViewById<FrameLayout?>(R.id.btn_seek_bwd) == null -> R.id.btn_seek_bwd
                        inflatedAny.findViewById<FrameLayout?>(R.id.btn_seek_fwd) == null -> R.id.btn_seek_fwd
                        inflatedAny.findViewById<ImageView?>(R.id.btn_stop) == null -> R.id.btn_stop
                        inflatedAny.findViewById<ImageView?>(R.id.img_widget_albumart) == null -> R.id.img_widget_albumart
                        inflatedAny.findViewById<TextView?>(R.id.text_seek_bwd) == null -> R.id.text_seek_bwd
                        inflatedAny.findViewById<TextView?>(R.id.text_seek_fwd) == null -> R.id.text_seek_fwd
                        inflatedAny.findViewById<TextView?>(R.id.text_widget_playinfo) == null -> R.id.text_widget_playinfo
                        inflatedAny.findViewById<TextView?>(R.id.text_widget_playinfo2) == null -> R.id.text_widget_playinfo2
                        inflatedAny.findViewById<ImageView?>(R.id.widget_popup_base) == null -> R.id.widget_popup_base
                        else -> null
                    }
                    // This throws before any companion field is set, so a broken layout leaves the
                    // earlier popup state untouched.
                    if (requiredIdMissing != null) throw NullPointerException("Missing required view with ID: ${inflatedAny.resources.getResourceName(requiredIdMissing)}")
                    val popupView = inflatedAny as FrameLayout
                    // A second inflation provides the views that are actually shown and stored,
                    // and the checked inflation above is not reused.
                    val contentView = inflater.inflate(R.layout.widget_popup_play, null)
                    // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                    contentView.layoutParams = ViewGroup.LayoutParams(-1, -2)
                    val view = contentView.findViewById<View>(R.id.btn_pause) as ImageView
                    // The setter must run before the getter below, because getIconLeft()!! would
                    // throw if the field were still null.
                    PlayPopup.Companion.setIconLeft(view)
                    view.setOnClickListener(this.popup)
                    val iconLeft = PlayPopup.Companion.getIconLeft()!!
                    iconLeft.setOnLongClickListener(this.popup)
                    val view2 = contentView.findViewById<View>(R.id.btn_go_ff) as ImageView
                    PlayPopup.Companion.setIconCenter(view2)
                    view2.setOnClickListener(this.popup)
                    val view3 = contentView.findViewById<View>(R.id.btn_back_rew) as ImageView
                    PlayPopup.Companion.setIconRight(view3)
                    view3.setOnClickListener(this.popup)
                    val view4 = contentView.findViewById<View>(R.id.btn_stop) as ImageView
                    view4.setOnClickListener(this.popup)
                    // The seek frames and seek texts are treated as nullable, so their listeners
                    // are attached with safe calls.
                    val view5 = contentView.findViewById<View>(R.id.btn_seek_bwd)
                    PlayPopup.Companion.setHeaderView(view5)
                    view5?.setOnClickListener(this.popup)
                    val view6 = contentView.findViewById<View>(R.id.btn_seek_fwd)
                    PlayPopup.Companion.setFooterView(view6)
                    view6?.setOnClickListener(this.popup)
                    val view7 = contentView.findViewById<View>(R.id.text_seek_bwd) as TextView?
                    PlayPopup.Companion.setStatusText(view7)
                    val view8 = contentView.findViewById<View>(R.id.text_seek_fwd) as TextView?
                    PlayPopup.Companion.setInfoText(view8)
                    val view9 = contentView.findViewById<View>(R.id.text_widget_playinfo) as TextView
                    PlayPopup.Companion.setTitleText(view9)
                    val view10 = contentView.findViewById<View>(R.id.text_widget_playinfo2) as TextView
                    PlayPopup.Companion.setSubtitleText(view10)
                    val view11 = contentView.findViewById<View>(R.id.img_widget_albumart) as ImageView
                    PlayPopup.Companion.setAlbumArt(view11)
                    // With no parent view, no window is shown, but the player is still flagged
                    // active below.
                    if (parent != null) {
                        AmazonMusicConfig(parent).also {
                            // The wrapper is published to the companion first, because the
                            // getPopupPlayer()!! calls below read it back from there.
                            PlayPopup.Companion.setPopupPlayer(it)
                        }.also { config ->
                            config.setContentView(contentView)
                            val popupWindow = config.getPopupWindow() as PopupWindow
                            popupWindow.setContentView(contentView)
                            val popupWindow2 = PlayPopup.Companion.getPopupPlayer()!!.getPopupWindow() as PopupWindow
                            popupWindow2.setOnDismissListener(this.popup)
                            PlayPopup.Companion.getPopupPlayer()!!.showAt(this.popup.getAnchorX(), this.popup.getAnchorY())
                        }
                    }
                }
                // This runs in every non-zero branch, including after finish() when no room was
                // found.
                PlayPopup.Companion.setPlayerActive(true)
                UiHelper.updateNowPlayingPopup()
            }
        }
    }
}
