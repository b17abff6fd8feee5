/*
 * Binds SourceItem entries into a RecyclerView of icon-and-label cells. A source listed in
 * DeviceState.recentInputs shows an untinted icon from its RoomInfo with no margin and no visible
 * label, and the item's label becomes the icon's description. Any other source shows a tinted raw
 * icon inset by a margin, with the label as visible text. Each click goes to an ItemClickListener
 * built with the position, 4 and this adapter. listener is lateinit, so reading it before it is
 * assigned throws.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.alexa.DeviceState
import app.items.SourceItem
import app.res.ContextColors
import app.collections.CollectionUtils
import com.dalratix.av.musiccastcontroller.R

class RecentInputAdapter(
    activity: FragmentActivity,
    items: ArrayList<SourceItem>
) : RecyclerView.Adapter<ItemViewHolder>() {
    lateinit var listener: ClickListener
    private val context: Context = activity
    private val items: List<SourceItem> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_recent_input, parent, false)

        return ItemViewHolder(itemView).apply {
            icon = itemView.findViewById(R.id.img_recent_input)
            title = itemView.findViewById(R.id.text_recent_input)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, pos: Int) {
        val item = items[pos]
        val sourceId = item.sourceId
        val inputs = DeviceState.recentInputs
        val isRecentInput = CollectionUtils.containsItem(inputs, sourceId)
        val sourceResId =
            if (isRecentInput) item.roomInfo.getSourceId(sourceId) else item.roomInfo.getRawSourceId(sourceId)

        holder.icon.setImageResource(sourceResId)
        val layoutParams = holder.icon.layoutParams as MarginLayoutParams
        val title = holder.title
        var contextDescription: String? = item.label
        // A null sourceId always takes the tinted branch here, whatever icon was chosen above.
        if (sourceId != null && CollectionUtils.containsItem(inputs, sourceId)) {
            holder.icon.clearColorFilter()
            // Margins and the tint are set in both branches, because holders are recycled across
            // positions.
            layoutParams.setMargins(0, 0, 0, 0)
            title.text = ""
        } else {
            holder.icon.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            val margin = context.resources.getDimension(R.dimen.general_14).toInt()
            layoutParams.setMargins(margin, margin, margin, margin)
            title.text = item.label
            // The label appears as text instead, so the icon's description is cleared.
            contextDescription = null
        }

        holder.icon.contentDescription = contextDescription
        // The listener captures the position at bind time, so it stays tied to that index until
        // the holder is rebound.
        holder.itemView.setOnClickListener(ItemClickListener(pos, 4, this))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
