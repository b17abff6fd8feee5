/*
 * Binds rows of candidate rooms that may be linked to parentRoom. For each playable room, getView
 * runs an ordered chain of checks. The first check that fails hides the switch and shows its
 * reason; only a room passing all of them gets a visible switch and full opacity. getRowCount and
 * getGroupIds summarize the current selection across all items and feed the client-limit check, so
 * they run again for every bound row. Rows can also fade in, once per position, when
 * animateNewItems is set.
 */
package app.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentActivity
import app.model.RoomInfo
import app.items.RoomItem
import app.res.ContextColors
import app.rooms.Checks
import app.collections.CollectionUtils
import com.dalratix.av.musiccastcontroller.R

class GroupChildAdapter(
    private val context: FragmentActivity,
    val items: ArrayList<RoomItem>
) : ArrayAdapter<RoomItem>(context, R.layout.row_group_child, items) {

    /**
     * Must be set, with device, features and status present, before any playable room or
     * getRowCount is evaluated; every access uses !!.
     */
    @JvmField
    var parentRoom: RoomInfo? = null

    /**
     * Any non-zero value turns on the zone-match check against parentRoom.syncState.
     */
    @JvmField
    var mode: Int = 0

    @JvmField
    var animateNewItems: Boolean = false

    @JvmField
    val rowLayoutId: Int = R.layout.row_group_child

    @JvmField
    val inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater

    /**
     * Positions are only ever added, never cleared. A new item that lands on an already recorded
     * position will not fade in.
     */
    @JvmField
    val animatedPositions: ArrayList<Int> = ArrayList()

    // Counts the parent's rooms plus every other selected group with its rooms
    fun getRowCount(): Int {
        // Each distinct group of selected items, other than the one keyed by the parent's device
        // UDN, adds 1 plus its room's getRoomCount(false). For example, two selected items in
        // group G whose room reports 2, plus a parent reporting 1, give 1 + 2 + 1 = 4; the second
        // item of G is skipped through processed.
        var groupRooms = 0
        val processed = ArrayList<String>()
        for (local in items) {
            val groupId = local.groupId
            if (parentRoom!!.device!!.getUdn() != groupId && local.selected && !CollectionUtils.containsValue(processed, groupId)) {
                groupRooms++
                processed.add(groupId!!)
                groupRooms += local.room!!.getRoomCount(false)
            }
        }
        return groupRooms + parentRoom!!.getRoomCount(true)
    }

    fun getGroupIds(): ArrayList<String> {
        // Returns the distinct groupIds of selected items, in order of first appearance. A
        // selected item with a null groupId throws at the !!.
        val ids = ArrayList<String>()
        for (local in items) {
            val groupId = local.groupId
            if (local.selected && !CollectionUtils.containsValue(ids, groupId)) {
                ids.add(groupId!!)
            }
        }
        return ids
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: SwitchItemViews
        if (null == convertView) {
            v = inflater.inflate(rowLayoutId, null)
            holder = SwitchItemViews().also {
                it.title = v.findViewById(R.id.text_roomname_roomlist_row)
                it.subtitle = v.findViewById(R.id.text_disterror_roomlist_row)
                it.icon = v.findViewById(R.id.img_roomphoto)
                it.toggle = v.findViewById(R.id.switch1)
            }
            v.tag = holder
        } else {
            holder = convertView.tag as SwitchItemViews
            v = convertView
        }

        val item = items[position]
        val room = item.room

        val titleView = holder.title
        val subtitleView = holder.subtitle
        val toggle = holder.toggle

        // Set to true only in the final else branch, where every check has passed.
        var checkable = false

        // The order of the branches decides which reason is shown. For example, a room that is
        // both incompatible and in another group shows only the compatibility error.
        if (room != null && room.isPlayable) {
            titleView.setTextColor(ContextColors.getColor(context, R.color.tint_color))
            subtitleView.setTextColor(ContextColors.getColor(context, R.color.tint_color))
            val status = room.status
            titleView.text = room.getRoomLabel(true)
            toggle.isChecked = item.selected

            // The subtitle reads not-implemented only when the "client" list contains
            // "not_implemented"; otherwise it reads not-selectable.
            if (room.isWorkingEntry("client")) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                val values = room.getListItems("client")
                subtitleView.setText(
                    if (null != values && values.contains("not_implemented")) {
                        R.string.text_link_error_not_implemented
                    } else {
                        R.string.text_link_error_not_selectable
                    }
                )
            } else if (!parentRoom!!.features!!.compatibleClients.contains(room.features!!.distributionVersion.toInt())) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_not_compatible)
            } else if (!room.canJoin(parentRoom!!)) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_not_supported)
            } else if (room.isLinkedRoom || (room.isLinked && parentRoom!!.status!!.groupId != status!!.groupId) || (room.isLinked && !room.isChildOf(parentRoom!!))) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_other_group)
            } else if (room.hasClientInOtherGroup(parentRoom!!.status!!.groupId) || room.hasOtherRoomPlaying(parentRoom!!.status!!.groupId)) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_not_same_group)
            } else if (mode != 0 && null != parentRoom!!.syncState && room.hasZoneMatch(parentRoom!!.syncState!!.pairMacAddress, parentRoom!!.syncState!!.disklavierIpAddress)) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = "Disklavier " + context.getString(R.string.text_dk_pair_device)
            } else if (getRowCount() >= parentRoom!!.features!!.clientMax - room.getRoomCount(false) && !CollectionUtils.containsValue(getGroupIds(), room.device!!.getUdn()) && parentRoom!!.device!!.getUdn() != room.device!!.getUdn()) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_add_limitation)
            } else if (room.isSlaveSpeakerRole()) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(R.string.text_link_error_not_selectable)
            } else if (room.zoneIndex != 0 && room.syncSource?.shuffled == true) {
                toggle.visibility = View.INVISIBLE
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = room.modelInfo!!.tag + " " + context.getString(R.string.text_settings_party_mode)
            } else {
                toggle.visibility = View.VISIBLE
                subtitleView.visibility = View.GONE
                checkable = true
            }
        } else {
            // Covers a missing room or one that is not playable: the item's own name is shown in
            // red with a not-found message.
            titleView.text = item.name
            titleView.setTextColor(Color.RED)
            toggle.visibility = View.INVISIBLE
            subtitleView.visibility = View.VISIBLE
            subtitleView.setText(R.string.text_link_error_not_found)
        }

        // The icon number comes from the room's inputMap for its zone, else from the item default.
        // It is appended to iconBase for the loader, and a stock image is used when the loader
        // returns null.
        val icon = if (room?.inputMap != null) {
            room.inputMap!!.getZoneValue(room.zoneIndex)
        } else {
            item.defaultIcon
        }

        val bitmap = Checks.loadRoomBitmap(context, item.iconBase + icon, icon == 64)
        val roomIcon = holder.icon
        if (null != bitmap) {
            roomIcon.setImageBitmap(bitmap)
        } else {
            roomIcon.setImageResource(R.drawable.img_room_00)
        }

        // Rows that cannot be toggled are dimmed to 0.3. The animator fades from 0 to this same
        // alpha, so dimmed rows stay dimmed.
        v.alpha = if (checkable) 1.0f else 0.3f
        if (animateNewItems && !animatedPositions.contains(position)) {
            animatedPositions.add(position)
            val animator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, v.alpha)
            animator.setDuration(300L)
            animator.start()
        }

        return v
    }
}
