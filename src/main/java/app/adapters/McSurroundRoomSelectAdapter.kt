/*
 * Builds the list rows for choosing a room to pair with the current device in a surround,
 * subwoofer or stereo role, and dims every row that cannot take that role. getView fills a
 * recycled row through ViewHolder, writes the room label and model/zone text, loads and downsizes
 * the room icon, then asks isPairable for the row's opacity. isPairable reads pairRole and the
 * room's pair flags, and for left/right and stereo roles defers to isSameRoom, which compares
 * against selectedRoom. Callers set selectedRoom before the list is redrawn, because every getView
 * call reads it again.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import app.res.ContextColors
import app.rooms.Checks
import com.dalratix.av.musiccastcontroller.R
import app.model.RoomInfo
import app.items.RoomItem

class McSurroundRoomSelectAdapter(
    activity: FragmentActivity, pairRole: String, items: ArrayList<RoomItem>,
) : ArrayAdapter<RoomItem>(activity, R.layout.row_rooms_setting_select, items) {

    private val context: Context = activity
    /**
     * Holds the same list that is passed to ArrayAdapter, so index positions here match the
     * adapter's positions.
     */
    @JvmField val items: List<RoomItem> = items
    @JvmField val pairRole: String = pairRole
    @JvmField
    var selectedRoom: RoomInfo? = null
    private val rowLayout = R.layout.row_rooms_setting_select // same row as RoomsSettingSelectAdapter
    private val inflater: LayoutInflater
            = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    // True when nothing is selected, or when the entry is another device of the selected model
    fun isSameRoom(entry: RoomInfo): Boolean {
        // With a selection, a room matches only when its model tag is the same and its UDN
        // differs; for example, another unit of the selected model matches, while the selected
        // unit itself does not. All four `!!` assume both rooms carry model and device data.
        selectedRoom?.let { return it.modelInfo!!.tag == entry.modelInfo!!.tag &&
                it.device!!.getUdn() != entry.device!!.getUdn() }
        return true
    }

    /**
     * A position past the end of items, or an item with no room, is never pairable. Rooms that are
     * linked, take a master or slave role, have a slave group member, or are not zone 0 are always
     * rejected before pairRole is checked.
     */
    fun isPairable(position: Int): Boolean {
        val item = if (items.size > position) items[position] else null
        val entry = item?.room ?: return false
        if (entry.isLinkedRoom || entry.isLinked || entry.isMasterRole() || entry.isSlaveRoom()) {
            return false
        }
        if (entry.hasGroupMember("slave") || entry.zoneIndex != 0) {
            return false
        }
        // `&&` binds tighter than `||`, so each role is tested only against its own flag.
        // Subwoofer and surround_lr roles pass on the flag alone and ignore selectedRoom.
        if ("subwoofer" == pairRole &&
            entry.getPairFlag("slave_subwoofer_pair") ||
            "surround_lr" == pairRole &&
            entry.getPairFlag("slave_surround_pair_lr")
        ) {
            return true
        }
        if ("surround_l" == pairRole &&
            entry.getPairFlag("slave_surround_pair_l_or_r") ||
            "surround_r" == pairRole &&
            entry.getPairFlag("slave_surround_pair_l_or_r") ||
            "stereo_pair_l" == pairRole &&
            entry.getPairFlag("master_stereo_pair") ||
            "stereo_pair_r" == pairRole &&
            entry.getPairFlag("master_stereo_pair")
        ) {
            // The single-side surround roles and the stereo roles also need isSameRoom, so with a
            // room already selected, only other devices of the same model stay enabled.
            return isSameRoom(entry)
        }
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row: View
        val holder: ViewHolder
        if (convertView == null) {
            // Inflating with a null parent leaves the root layout params unset. The holder stored
            // in the tag lets recycled rows skip the findViewById lookups.
            row = inflater.inflate(rowLayout, null)
            holder = ViewHolder()
            holder.icon = row.findViewById<View>(R.id.img_listbrowseandroid_row_albumart) as ImageView
            holder.title = row.findViewById<View>(R.id.text_room_name) as TextView
            holder.subtitle = row.findViewById<View>(R.id.text_model_name) as TextView
            holder.leftIcon = row.findViewById<View>(R.id.ic_firmware_update) as ImageView
            holder.rightIcon = row.findViewById<View>(R.id.img_roomphoto) as ImageView
            holder.actionRow = row.findViewById<View>(R.id.layout_background_row_rooms_setting_select) as LinearLayout
            holder.checkBox = row.findViewById(R.id.checkBox1)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as ViewHolder
        }
        val item = items[position]
        val entry = item.room
        val colorRed = -0x10000
        val textTitle = holder.title
        val textLeftIcon = holder.leftIcon
        val textSubtitle = holder.subtitle
        // Starts as colorRed for the missing-room branch and is replaced by the gray tint only
        // when the room exists; the subtitle then takes whichever value remains.
        var textColor = colorRed
        if (entry != null) {
            textTitle.setText(entry.getRoomLabel(false))
            val fullName: String?
            fullName = if (entry.features!!.zoneCount > 1) {
                val zoneNo = entry.zoneIndex
                when (zoneNo) {
                    0 -> "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_main)})"
                    1 -> if (entry.hasSecondZone()) {
                        "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zoneb)})"
                    } else {
                        "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone2)})"
                    }
                    2 -> "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone3)})"
                    3 -> "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone4)})"
                    else -> entry.device!!.getDisplayModelName()
                }
            } else {
                entry.device!!.getDisplayModelName()
            }
            textSubtitle.text = fullName
            textColor = ContextColors.getColor(context, R.color.customGray1)
        } else {
            textTitle.text = item.name
            textTitle.setTextColor(textColor)
            textSubtitle.setText(R.string.text_warning_not_found)
        }
        textSubtitle.setTextColor(textColor)
        textLeftIcon.visibility = View.GONE
        holder.icon.visibility = View.GONE
        holder.actionRow.setBackgroundResource(R.drawable.clickable_background_general)
        var textRightIcon = holder.rightIcon
        // The icon is forced visible just above, so the following block runs for every row.
        textRightIcon.visibility = View.VISIBLE
        holder.checkBox.visibility = View.GONE

        // Update right icon
        if (textRightIcon.visibility == View.VISIBLE) {
            val roomInfo = item.room
            // A room with an input map takes the icon for its own zone; otherwise, including when
            // the room is missing, the item's default icon is used.
            val iconIndex = if (roomInfo?.inputMap != null) {
                roomInfo.inputMap!!.getZoneValue(roomInfo.zoneIndex)
            } else {
                item.defaultIcon
            }
            val isImgRoom = (iconIndex == 64)
            // The icon is looked up by iconPath followed directly by the index, and isImgRoom is
            // true only when the index is 64.
            var roomBitmap: Bitmap? = Checks.loadIconBitmap(context, "${item.iconPath}$iconIndex", isImgRoom)
            if (roomBitmap != null) {
                val width      = roomBitmap.width
                val height     = roomBitmap.height
                val scale_side = context.resources.getDimension(R.dimen.general_40).toInt()
                var scaleWidth = scale_side
                var scaleHeight = scale_side
                // A bitmap is resized only when both sides exceed scale_side. The shorter side
                // becomes scale_side and the longer side keeps the ratio with integer division;
                // for example, 120x80 with scale_side 40 gives 60x40. Smaller bitmaps are shown at
                // their own size.
                if (width > scale_side && height > scale_side) {
                    if (width > height) {
                        scaleWidth = width * scaleHeight / height
                    } else {
                        scaleHeight = height * scaleWidth / width
                    }
                    roomBitmap = Bitmap.createScaledBitmap(roomBitmap, scaleWidth, scaleHeight, true)
                }
                textRightIcon.setImageBitmap(roomBitmap)
            } else {
                // Falls back to the default room image when no bitmap could be loaded.
                textRightIcon.setImageResource(R.drawable.img_room_00)
            }
        }

        // Non-pairable rows stay in the list but drop to 0.3 opacity on title, subtitle and icon.
        val alpha = if (isPairable(position)) {
            textTitle.alpha = 1f
            1f
        } else {
            textTitle.alpha = 0.3f
            0.3f
        }
        textSubtitle.alpha = alpha
        textRightIcon.alpha = alpha

        row.clearAnimation()
        return row
    }

    /**
     * Caches the row's child views. Every field is lateinit, so the holder is valid only after the
     * inflate branch of getView has filled it.
     */
    class ViewHolder {
        internal lateinit var icon: ImageView
        internal lateinit var leftIcon: ImageView
        internal lateinit var rightIcon: ImageView
        internal lateinit var title: TextView
        internal lateinit var subtitle: TextView
        internal lateinit var actionRow: LinearLayout
        internal lateinit var checkBox: AppCompatCheckBox
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged() // refresh data info
    }

}
