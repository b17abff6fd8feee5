/*
 * Shows Flags items as rows with link text, a translated name from the RoomInfo resolver, an
 * optional option button and artwork, and serves as the ProgressListener for artwork requests.
 * When getView finds no cached bitmap for an item's label, it shows a placeholder, tags the
 * thumbnail for a cross-fade and enqueues an ArtworkRequest with this adapter as listener.
 * onProgress then rebinds that row if it is still on screen. If BitmapCache now holds the bitmap,
 * that bind fades the placeholder out and the artwork in. The ListView that onProgress uses is
 * taken from the parent of the latest getView call.
 */
package app.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.alexa.FeatureFlags
import app.art.ArtworkRequest
import app.art.ImageQueue
import app.art.ProgressListener
import app.artwork.BitmapCache
import app.model.Flags
import app.model.RoomInfo
import app.reporting.LocationPrefs
import com.dalratix.av.musiccastcontroller.R

class PlaylistAdapter internal constructor(
    val activity: FragmentActivity,
    private val layoutRes: Int,
    val items: List<Flags>
) : ArrayAdapter<Flags?>(activity, layoutRes, items),
    ProgressListener {

    private val inflater: LayoutInflater
    /**
     * Positions that have already played the fade-in, so each position animates only once while
     * animateNewItems is on. Nothing in this class clears it.
     */
    val animatedPositions: ArrayList<Int>
    private val imageLoader: ImageQueue

    @kotlin.jvm.JvmField
    var resolver: RoomInfo? = null
    /**
     * Reassigned on every getView call. Until the first row is drawn it is null, and onProgress
     * does nothing.
     */
    private var listView: ListView? = null

    @JvmField
    var animateNewItems = false

    @JvmField
    var listener: PlaylistListener? = null

    init {
        animatedPositions = ArrayList()
        inflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        imageLoader = ImageQueue()
    }

    override fun onProgress(pos: Int) {
        val listView = listView
        // Drops progress for a position past the current count, for example pos 5 after the list
        // shrank to 5 items.
        if (listView == null || count <= pos) return

        val first = listView.firstVisiblePosition
        val last = listView.lastVisiblePosition
        // Only visible rows exist as children, and child indexes are relative to the first visible
        // one: pos 12 with first 10 is child 2.
        val record = if (first <= pos && pos <= last) listView.getChildAt(pos - first) else null

        if (record != null) {
            // Rebinds the on-screen child in place instead of refreshing the whole list.
            getView(pos, record, listView)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        this.listView = parent as ListView

        // A new row caches its child views in a ViewRefsHolder tag, so recycled rows skip the
        // findViewById lookups.
        val convertView = convertView ?: inflater.inflate(layoutRes, null).apply {
            tag = ViewRefsHolder().apply {
                divider = findViewById(R.id.layout_preset_albumart)
                thumbnail = findViewById(R.id.img_listbrowse_row_albumart)
                badge = findViewById(R.id.img_listbrowse_row_default)
                titleText = findViewById(R.id.text_preset_num)

                subtitleText = findViewById(R.id.text_preset_title)
                durationText = findViewById(R.id.text_preset_sub)
                overflowArea = findViewById(R.id.ic_list_option)
            }
        }
        val holder = convertView.tag as ViewRefsHolder
        val item = items.get(position)
        val stationId = item.name

        // Every bind first resets visibility and stops the badge animation, because the row may
        // have shown another position.
        if (holder.thumbnail != null) {
            holder.thumbnail!!.visibility = View.VISIBLE
        }

        if (holder.badge != null) {
            holder.badge!!.visibility = View.GONE
            // clear animation
            holder.badge!!.clearAnimation()
        }

        if (holder.titleText != null) {
            holder.titleText!!.visibility = View.GONE
        }

        holder.durationText!!.visibility = View.VISIBLE

        // Items with no name, or with the secondary feature, get the option button. Its listener
        // receives this adapter, the position, the item and the value 1.
        if (stationId == null || item.hasSecondaryFeature()) {
            holder.overflowArea?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener(RowClickListener(this, position, item, 1))
            }
        } else {
            holder.overflowArea?.let {
                it.visibility = View.GONE
            }
        }

        val resolver = resolver
        val subtitleText: TextView = holder.subtitleText
        if (resolver != null) {
            val link = item.url
            if (stationId != null) {
                // The name "unknown" dims both texts to 0.3 and empties the second one. Any other
                // name gets the translated text, dimmed to 0.3 unless the item has
                // FeatureFlags.ENABLED.
                val alpha = if ("unknown" == stationId) {
                    subtitleText.text = link
                    holder.durationText!!.setText(R.string.text_empty)

                    0.3f
                } else {
                    subtitleText.text = link
                    holder.durationText!!.text = resolver.getTranslatedName(stationId)
                    if (item.hasFlag(FeatureFlags.ENABLED)) {
                        1.0f
                    } else {
                        0.3f
                    }
                }
                subtitleText.alpha = alpha
                holder.durationText!!.alpha = alpha
            } else {
                // With no name, the second text is emptied and hidden.
                subtitleText.text = link
                holder.durationText!!.text = ""
                holder.durationText!!.visibility = View.GONE
            }
        } else {
            // With no resolver, both texts are blanked but the second one stays visible.
            subtitleText.text = ""
            holder.durationText!!.text = ""
        }

        if (holder.divider != null) {
            val prevUrl = item.label

            LocationPrefs.checkMessage("setAlbumArt $prevUrl")

            holder.divider!!.visibility = View.VISIBLE

            // Chooses the placeholder by name: the pandora drawable, a contents icon for any other
            // name, or a folder icon when there is no name.
            if ("pandora" == stationId) {
                holder.thumbnail!!.setImageResource(R.drawable.ic_noalbumart_for_pandora)
            } else if (stationId != null) {
                holder.thumbnail!!.setImageResource(R.drawable.ic_list_contents)
            } else {
                holder.thumbnail!!.setImageResource(R.drawable.ic_list_folder)
            }

            // The label serves as the artwork URL and cache key. If it is null or empty, nothing
            // is fetched and any pending cross-fade mark is dropped.
            if (prevUrl != null && prevUrl.isNotEmpty()) {
                val bitmap = BitmapCache.get(prevUrl)
                if (bitmap != null) {
                    holder.thumbnail!!.setImageBitmap(bitmap)

                    // The tag is present only while a fetch was pending. Clearing it makes the
                    // cross-fade run once: the badge shows the placeholder and fades out while the
                    // thumbnail fades in.
                    if (holder.thumbnail!!.tag != null) {
                        holder.thumbnail!!.tag = null
                        if ("pandora" == stationId) {
                            holder.badge!!.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                        } else {
                            holder.badge!!.setImageResource(R.drawable.ic_list_contents)
                        }

                        holder.badge!!.visibility = View.VISIBLE
                        val outAnim: AnimationSet =
                            AnimationUtils.loadAnimation(activity, R.anim.fade_out) as AnimationSet
                        holder.badge!!.startAnimation(outAnim)
                        val inAnim: AnimationSet =
                            AnimationUtils.loadAnimation(activity, R.anim.fade_in) as AnimationSet
                        holder.thumbnail!!.startAnimation(inAnim)
                    } else {
                        // A cache hit on an untagged row shows the bitmap at once, with no
                        // animation.
                        holder.badge!!.visibility = View.GONE
                        // clear animation
                        holder.thumbnail!!.clearAnimation()
                    }
                } else {
                    if ("pandora" == stationId) {
                        holder.thumbnail!!.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                    } else {
                        holder.thumbnail!!.setImageResource(R.drawable.ic_list_contents)
                    }
                    // Marks the row so that the next bind that finds the bitmap cross-fades it in.
                    holder.thumbnail!!.tag = "need_cross_fade"
                    // Each bind that misses the cache enqueues its own request for this position
                    // and URL.
                    ImageQueue.enqueue(ArtworkRequest(position, prevUrl).apply {
                        this.stationId = stationId
                        listener = this@PlaylistAdapter
                    })
                }
            } else {
                holder.thumbnail!!.clearAnimation()
                holder.thumbnail!!.tag = null
            }
        }

        // When enabled, a position fades in from alpha 0 to 1 over 300 ms the first time it is
        // drawn.
        if (animateNewItems && !animatedPositions.contains(position)) {
            animatedPositions.add(position)
            ObjectAnimator.ofFloat(convertView, "alpha", 0.0f, 1.0f).setDuration(300).start()
        }

        // clearAnimation stops view animations only. The alpha ObjectAnimator started above keeps
        // running.
        convertView.clearAnimation()
        return convertView
    }

    companion object {
        const val DEFAULT_MODE: Int = 0
    }
}
