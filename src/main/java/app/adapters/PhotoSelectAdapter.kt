/*
 * Shows a grid or list of room photo choices, each keyed by an Int. Keys that
 * DeviceState.getPhotoResources maps to a drawable id show that bitmap, cached in BitmapCache
 * under "PhotoThumb" plus the id so it is decoded only once. Keys 512 and 513 show a white-tinted
 * thumbnail and carry their own titles. Other keys are tinted with the color
 * DeviceState.getColorIndex gives. Each bind resets the icon filter and title, so recycled rows
 * keep no stale state.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentActivity
import app.alexa.DeviceState
import app.artwork.BitmapCache
import app.res.ContextColors
import com.dalratix.av.musiccastcontroller.R

class PhotoSelectAdapter(
    private val context: FragmentActivity,
    private val items: List<Int>
) : ArrayAdapter<Int?>(context, R.layout.row_photoselect, items) {

    @JvmField
    val rowLayoutId: Int = R.layout.row_photoselect

    @JvmField
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: TitleIconViews
        if (null == convertView) {
            v = inflater.inflate(rowLayoutId, null)
            holder = TitleIconViews().also {
                it.title = v.findViewById(R.id.text_photo_select_row)
                it.icon = v.findViewById(R.id.img_photoselect_row)
            }
            v.tag = holder
        } else {
            v = convertView
            holder = convertView.tag as TitleIconViews
        }

        val item = items[position]!!
        // A key with no photo entry becomes -1 through the elvis, which sends it to the later
        // branches.
        val resID = (DeviceState.getPhotoResources()[item] as Int?) ?: -1

        val icon = holder.icon
        if (resID >= 0) {
            // Decodes and stores the bitmap only on a cache miss; later binds reuse the cached
            // one.
            if (null == BitmapCache.get("PhotoThumb" + resID)) {
                val imgDr = context.resources.getDrawable(resID)
                BitmapCache.put("PhotoThumb" + resID, (imgDr as BitmapDrawable).bitmap)
            }
            icon.setImageBitmap(BitmapCache.get("PhotoThumb" + resID))
            // Clears any tint a recycled row kept from a colored thumbnail.
            icon.clearColorFilter()
        } else if (512 == item || 513 == item) {
            // Gallery and camera entries use a plain white thumbnail
            icon.setImageResource(R.drawable.thumb_room_for_color)
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        } else {
            val colorIndex = DeviceState.getColorIndex(item)
            if (colorIndex >= 0) {
                icon.setImageResource(R.drawable.thumb_room_for_color)
                icon.setColorFilter(ContextColors.getColor(context, colorIndex), PorterDuff.Mode.SRC_ATOP)
            }
        }

        // The description uses a 1-based number; for example, position 0 is described with " 1".
        icon.contentDescription = context.getString(R.string.text_room_photo) + " " + (position + 1)

        val title = holder.title
        if (512 == item) {
            title.setText(R.string.text_select_from_gallery)
        } else if (513 == item) {
            title.setText(R.string.text_use_custom_camera)
        } else {
            // Cleared so a recycled row does not keep a gallery or camera title.
            title.text = ""
        }

        return v
    }
}
