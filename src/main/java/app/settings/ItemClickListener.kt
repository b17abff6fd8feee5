package app.settings

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.AdapterView
import app.ixdavan.AlbumArt
import app.ixdavan.IxdavanLookup
import app.items.RoomItem
import app.model.RoomInfo
import app.rooms.Checks
import app.search.AlertDialogFragment
import app.widget.WidgetService
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForO
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceForPreN
import com.dalratix.av.musiccastcontroller.widget.AppWidgetServiceManager.WidgetDialogBase

/**
 * Row click of three list dialogs; kind fixes what the three values are:
 * - 0: the CD album choice (albums, lookup, activity): the album picked among several matches for
 *   the disc is looked up again by its title, which fetches its cover art and remembers it for
 *   this disc.
 * - 8: a widget's input choice (room, input keys, dialog): the picked input is sent to the room.
 * - 9: a widget's room choice (rooms, widget dialog, dialog): the picked room becomes the
 *   widget's room and the widget service redraws it.
 */
class ItemClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            8 -> {
                val room = first as RoomInfo
                @Suppress("UNCHECKED_CAST")
                val params = second as ArrayList<String>
                val dialog = third as AlertDialogFragment
                // 8198 sets the room's input, as the surround screens send it.
                WidgetService.controller?.sendRequest(room.deviceInfo.getControlUrl(), 8198, room.zoneIndex, params[position])
                dialog.dismiss()
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val rooms = first as ArrayList<RoomItem?>
                val activity = second as WidgetDialogBase
                val dialog = third as AlertDialogFragment
                // The "not detected" row holds no room and only closes the dialog.
                val room = rooms.getOrNull(position)
                if (room != null) {
                    WidgetService.targetMap[activity.widgetId] = room
                    Checks.saveWidgetList(activity, WidgetService.targetMap)
                    // From Android O on the widget service is a queued job, as the widgets start it.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val intent = Intent(activity, AppWidgetServiceForO::class.java)
                        intent.putExtra("key_upate_appwidgetid", activity.widgetId)
                        AppWidgetServiceForO.enqueueIntent(activity, intent)
                    } else {
                        val intent = Intent(activity, AppWidgetServiceForPreN::class.java)
                        intent.putExtra("key_upate_appwidgetid", activity.widgetId)
                        activity.startService(intent)
                    }
                }
                dialog.dismiss()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val albums = first as List<AlbumArt>
                val lookup = second as IxdavanLookup
                val activity = third as MainActivity
                // Rows follow the order of albums, so a position outside it is ignored.
                val album = albums.getOrNull(position) ?: return
                lookup.lookupAsync(2, album.albumId)
                activity.ixdavanSelectDialog?.dismiss()
            }
        }
    }
}
