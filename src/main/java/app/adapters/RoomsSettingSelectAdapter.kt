/*
 * Builds the rows of the room settings list in two modes. In normal mode each row shows the room
 * label, its model/zone text, an update indicator, and the room icon. In edit mode the indicator
 * is hidden and a visibility checkbox appears instead. getView reads the mutable editMode,
 * zoneGroup and selectedRoom on every call, so changes to them appear once the list is redrawn.
 * Each checkbox gets a RoomVisibilityListener carrying a tag made from the device UDN and zone
 * index.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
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
import app.rooms.DeviceCommander
import com.dalratix.av.musiccastcontroller.R
import app.model.RoomInfo
import app.items.RoomItem
import p8.FirmwareChecker

class RoomsSettingSelectAdapter(
    activity: FragmentActivity, roomsList: List<RoomItem>
) : ArrayAdapter<RoomItem>(activity, R.layout.row_rooms_setting_select, roomsList) {

    @JvmField
    val context: Context = activity
    /**
     * Assigned in init to the same list given to ArrayAdapter, so positions match the adapter's
     * own data.
     */
    internal var items: List<RoomItem> = ArrayList()
    var editMode: Boolean = false
    /**
     * When null, the firmware status lookup is skipped for master rooms and the network-info rule
     * decides the indicator.
     */
    var zoneGroup: DeviceCommander? = null
    var selectedRoom: RoomInfo? = null
    private val rowLayout = R.layout.row_rooms_setting_select
    private val inflater: LayoutInflater
        = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        items = roomsList
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row: View
        val holder: ViewHolder
        if (convertView == null) {
            row = inflater.inflate(rowLayout, null)
            holder = ViewHolder()
            holder.icon = row.findViewById<View>(R.id.img_listbrowseandroid_row_albumart) as ImageView
            holder.title = row.findViewById<View>(R.id.text_room_name) as TextView
            holder.subtitle = row.findViewById<View>(R.id.text_model_name) as TextView
            holder.arrow = row.findViewById<View>(R.id.ic_firmware_update) as ImageView
            holder.menu = row.findViewById<View>(R.id.img_roomphoto) as ImageView
            holder.layout = row.findViewById<View>(R.id.layout_background_row_rooms_setting_select) as LinearLayout
            holder.checkBox = row.findViewById(R.id.checkBox1)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as ViewHolder
        }
        val item = items[position]
        val entry = item.room
        val textTitle = holder.title
        val textArrow = holder.arrow
        val textSubtitle = holder.subtitle
        if (entry != null) {
            textTitle.setText(entry.getRoomLabel(false))
            textTitle.setTextColor(ContextColors.getColor(context, R.color.tint_color))

            // Zone 1 reads as zone B when hasSecondZone() is true and as zone 2 otherwise. Indexes
            // above 3, and single-zone devices, show the model name alone.
            if (entry.features!!.zoneCount > 1) {
                when (entry.zoneIndex) {
                    0 -> {
                        textSubtitle.text = "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_main)})"
                    }
                    1 -> {
                        if (entry.hasSecondZone()) {
                            textSubtitle.text = "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zoneb)})"
                        } else {
                            textSubtitle.text = "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone2)})"
                        }
                    }
                    2 -> {
                        textSubtitle.text = "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone3)})"
                    }
                    3 -> {
                        textSubtitle.text = "${entry.device!!.getDisplayModelName()} (${context.getString(R.string.text_zone4)})"
                    }
                    else -> {
                        textSubtitle.text = entry.device!!.getDisplayModelName()
                    }
                }
            } else {
                textSubtitle.text = entry.device!!.getDisplayModelName()
            }
            textSubtitle.setTextColor(ContextColors.getColor(context, R.color.tint_color))
            val group = zoneGroup
            // For a master room with a zoneGroup, the indicator shows only for FirmwareChecker
            // statuses 1 and 4. Every other room shows it only in zone 0 with network info present
            // and enabled.
            if (entry.isMasterRole() && group != null) {
                val status = FirmwareChecker.getUpdateStatus(group, entry, false)
                if (1 == status || 4 == status) {
                    textArrow.visibility = View.VISIBLE
                } else {
                    textArrow.visibility = View.GONE
                }
            } else {
                if (entry.zoneIndex != 0) {
                    textArrow.visibility = View.GONE
                } else {
                    val netInfo = entry.netInfo
                    if (netInfo == null || !netInfo.enabled) {
                        textArrow.visibility = View.GONE
                    } else {
                        textArrow.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            textTitle.text = item.name
            // The same -0x10000 color that McSurroundRoomSelectAdapter uses for rooms that are not
            // found.
            textTitle.setTextColor(-0x10000)
            textSubtitle.setText(R.string.text_warning_not_found)
            textSubtitle.setTextColor(-0x10000)
            textArrow.visibility = View.GONE
        }

        // Customize layout details
        if (editMode) { // additional icons
            holder.icon.visibility = View.VISIBLE
            // Edit mode hides the indicator even after the branch above has made it visible.
            textArrow.visibility = View.GONE
            holder.layout.setBackgroundColor(Color.TRANSPARENT)
            holder.menu.visibility = View.VISIBLE
            holder.checkBox.visibility = View.VISIBLE

            // Visibility Checkbox
            var deviceUdn: String?
            var zoneIndex: Int
            var checkedState: Boolean
            // A live room's visibility comes from isRoomVisible(). A missing room falls back to
            // the "room_list.dat" preferences under "key_visibility" + groupName + index, and
            // counts as visible when the key is absent.
            if (item.room != null) {
                deviceUdn = item.room!!.device!!.getUdn()
                zoneIndex = item.room!!.zoneIndex
                checkedState = item.room!!.isRoomVisible()
            } else {
                deviceUdn = item.groupName
                zoneIndex = item.index
                val preferenceGroup = context.getSharedPreferences("room_list.dat", Context.MODE_PRIVATE)
                checkedState = preferenceGroup.getBoolean("key_visibility" + deviceUdn + zoneIndex, true)
            }
            // The key is plain string concatenation, for example UDN "abc" and zone 1 give "abc1".
            val deviceTag = deviceUdn + zoneIndex
            holder.checkBox.tag = deviceTag
            if (checkedState) {
                holder.checkBox.isChecked = true
            } else {
                holder.checkBox.isChecked = false
            }
            // The checkbox is disabled only when the row is the selected room (same UDN and same
            // zone) and it is currently checked, so that room cannot be unchecked from this row.
            // With no selectedRoom, isEnabled is not touched here.
            if (null != selectedRoom) {
                if (selectedRoom!!.device!!.getUdn() == item.room?.device?.getUdn()) {
                    if (null != item.room) {
                        if (selectedRoom!!.zoneIndex == item.room!!.zoneIndex && holder.checkBox.isChecked) {
                            holder.checkBox.isEnabled = false
                        } else {
                            holder.checkBox.isEnabled = true
                        }
                    } else {
                        holder.checkBox.isEnabled = true
                    }
                } else {
                    holder.checkBox.isEnabled = true
                }
            }
            // Attached after isChecked is set, so this row's new listener is not called for the
            // state applied during binding.
            holder.checkBox.setOnCheckedChangeListener(RoomVisibilityListener(deviceTag, item, this))
        } else {
            holder.icon.visibility = View.GONE
            holder.layout.setBackgroundResource(R.drawable.clickable_background_general)
            holder.menu.visibility = View.VISIBLE
            holder.checkBox.visibility = View.GONE
        }

        // Update right icon
        if (holder.menu.visibility == View.VISIBLE) {
            val roomInfo = item.room
            // A room with an input map takes its own zone's icon; otherwise, including for missing
            // rooms, the item's default icon is used.
            val iconIndex = if (roomInfo?.inputMap != null) {
                roomInfo.inputMap!!.getZoneValue(roomInfo.zoneIndex)
            } else {
                item.defaultIcon
            }
            val isImgRoom = (iconIndex == 64)
            var roomBitmap: Bitmap? = Checks.loadIconBitmap(context, item.iconPath + iconIndex, isImgRoom)
            if (roomBitmap != null) {
                val width      = roomBitmap.width
                val height     = roomBitmap.height
                val scale_side = context.resources.getDimension(R.dimen.general_40).toInt()
                var scaleWidth = scale_side
                var scaleHeight = scale_side
                // A bitmap is resized only when both sides exceed scale_side. The shorter side is
                // set to scale_side and the longer side keeps the ratio with integer division; for
                // example, 80x160 with scale_side 40 becomes 40x80.
                if (width > scale_side && height > scale_side) {
                    if (width > height) {
                        scaleWidth = width * scaleHeight / height
                    } else {
                        scaleHeight = height * scaleWidth / width
                    }
                    roomBitmap = Bitmap.createScaledBitmap(roomBitmap, scaleWidth, scaleHeight, true)
                }
                holder.menu.setImageBitmap(roomBitmap)
            } else {
                holder.menu.setImageResource(R.drawable.img_room_00)
            }
        }
        row.clearAnimation()
        return row
    }

    /**
     * Caches the child views of one row. The fields are lateinit and are filled only in getView's
     * inflate branch, before the holder is stored in the row's tag.
     */
    class ViewHolder {
        internal lateinit var icon: ImageView
        internal lateinit var title: TextView
        internal lateinit var subtitle: TextView
        internal lateinit var arrow: ImageView
        internal lateinit var menu: ImageView
        internal lateinit var layout: LinearLayout
        internal lateinit var checkBox: AppCompatCheckBox
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged() // refresh data info
    }
}
