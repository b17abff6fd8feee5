/*
 * Builds each row of a grid of launchable apps from a list of ResolveInfo entries, recycling row
 * views when the list passes them in. A fixed placeholder package name gets a hard-coded title and
 * tinted drawable. Other entries show their label and either a cached bitmap or an icon loaded
 * later in a coroutine on the main dispatcher. The ImageView's tag holds the package name plus
 * activity name, so a late icon is applied only if the row still shows that app.
 */
package app.adapters

import android.content.Context
import android.content.pm.ResolveInfo
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import app.artwork.BitmapCache
import com.dalratix.av.musiccastcontroller.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppListAdapter(
    activity: FragmentActivity,
    private val apps: ArrayList<ResolveInfo>
) : ArrayAdapter<ResolveInfo>(
    activity, R.layout.row_applist, apps
), CoroutineScope {
    @JvmField val context: Context = activity

    private val layoutId: Int = R.layout.row_applist

    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view: View? = convertView

        // Rows are inflated with no parent, so root layout params from the XML are not applied.
        if (view == null) {
            view = inflater.inflate(layoutId, null)
        }

        val info = apps[position]
        val albumArt = view.findViewById<View>(R.id.img_menu_gridview_row) as ImageView
        val title = view.findViewById<View>(R.id.text_menu_gridview_row) as TextView

        if ("dummy.disklavier.package" == info.activityInfo.packageName) {
            title.text = "Disklavier"
            albumArt.setImageResource(R.drawable.ic_disklavier)
            // Setting the tag here moves any pending icon load away from this recycled row.
            albumArt.tag = info.activityInfo.packageName + info.activityInfo.name
            albumArt.setColorFilter(ContextCompat.getColor(context, R.color.black_night_mode_white),PorterDuff.Mode.SRC_ATOP)
        } else {
            title.text = info.loadLabel(context.packageManager).toString()

            // Cache key is package name followed by activity name, the same string used as the
            // view tag.
            var bitmap = BitmapCache.get(info.activityInfo.packageName + info.activityInfo.name)

            if (bitmap == null) {
                albumArt.setImageDrawable(null)
                albumArt.tag = info.activityInfo.packageName + info.activityInfo.name
                // Runs on Dispatchers.Main, so loadIcon and the view update both happen on the UI
                // thread.
                launch {
                    val icon = info.loadIcon(context.packageManager).toBitmap()
                    // The row may have been recycled for another app meanwhile
                    if (albumArt.tag == info.activityInfo.packageName + info.activityInfo.name) {
                        albumArt.setImageBitmap(icon)
                    }
                }
            }

            if (bitmap != null) {
                albumArt.setImageBitmap(bitmap)
            }

            // A recycled Disklavier row would otherwise keep its tint on a real app icon.
            albumArt.clearColorFilter()
        }

        return view!!
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
