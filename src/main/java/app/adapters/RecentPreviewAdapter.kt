/*
 * Binds Label items into rows with a title and an artwork icon, showing a placeholder until the
 * artwork is in BitmapCache. On a cache miss it queues an ArtworkRequest for the row position and
 * registers itself as the listener. onProgress then rebinds the row at the reported value, and the
 * next bind uses the bitmap if the cache now holds it. Clicks on each row go to ItemClickListener
 * with the row position.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import app.art.ArtworkRequest
import app.art.ImageQueue
import app.art.ProgressListener
import app.artwork.BitmapCache
import app.artwork.ImageLoader
import app.util.AppLog
import app.model.Label
import com.dalratix.av.musiccastcontroller.R

/**
 * RecyclerView adapter over Label items; each row is a LabelViewHolder.
 */
class RecentPreviewAdapter(activity: FragmentActivity, val items: ArrayList<Label>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProgressListener {
    val context: Context
    val albumArtLoader: ImageQueue
    @JvmField var pendingHolder: ItemListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder as LabelViewHolder
        val item = items[position]
        // A row whose input is "unknown" still shows its title, but at 0.3 alpha.
        val isInvalid = "unknown" == item.text
        val label = view.label
        // A recents entry (ResponseParser) holds the input in text, the title in extra and the
        // album art URL in lang.
        label.text = item.extra
        label.alpha = if (isInvalid) 0.3f else 1.0f
        val mode = item.text
        val artUrl = item.lang
        AppLog.checkMessage("setAlbumArt $artUrl")
        val icon = view.icon
        // The placeholder is set before the URL is checked, so rows without artwork still get an
        // icon: Pandora has its own image and every other input gets the list icon.
        if ("pandora" == mode) {
            icon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
        } else {
            icon.setImageResource(R.drawable.ic_list_contents)
        }
        if (artUrl != null && artUrl.length > 0) {
            val loadingKeys = ImageLoader.loadingKeys
            val bmp = BitmapCache.get(artUrl)
            // On a cache hit, a SiriusXM row gets a black background behind the bitmap, and every
            // other row gets no background.
            if (bmp != null) {
                if ("siriusxm" == mode) {
                    icon.setBackgroundColor(Color.BLACK)
                } else {
                    icon.setBackgroundDrawable(null)
                }
                icon.setImageBitmap(bmp)
            } else {
                // On a miss, the background is cleared and the placeholder set again, so a
                // recycled row does not show the old artwork while loading.
                icon.setBackgroundDrawable(null)
                if ("pandora" == mode) {
                    icon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                } else {
                    icon.setImageResource(R.drawable.ic_list_contents)
                }
                // The request carries the row position and the URL, with stationId set to the
                // input. onProgress later passes its value to notifyItemChanged, so that value is
                // used as a row position.
                val request = ArtworkRequest(position, artUrl)
                request.stationId = mode
                request.listener = this
                ImageQueue.enqueue(request)
            }
        } else {
            // With no URL, the background is cleared and the placeholder set above stays.
            icon.setBackgroundDrawable(null)
        }
        // A new listener is built on every bind, so it always carries the position this row was
        // bound at.
        val clickListener = ItemClickListener(position, 3, this)
        view.itemView.setOnClickListener(clickListener)
    }

    /**
     * The reported value is passed straight to notifyItemChanged as an adapter position, which
     * rebinds only that row.
     */
    override fun onProgress(progress: Int) {
        notifyItemChanged(progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.row_recent_preview, parent, false)
        val holder = LabelViewHolder(layout)
        holder.icon = layout.findViewById<View>(R.id.img_recent_preview) as ImageView
        holder.label = layout.findViewById<View>(R.id.text_recent_preview) as TextView
        return holder
    }

    init {
        context = activity
        albumArtLoader = ImageQueue()
    }
}
