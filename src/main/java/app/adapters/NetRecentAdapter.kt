/*
 * Shows recently used network media items as rows. Each item is a Label whose text is the item id,
 * whose extra is the title line and whose lang is its artwork URL. Art is taken from BitmapCache
 * when present. Otherwise a placeholder is shown, the icon is tagged, and an ArtworkRequest for
 * the row position is queued with this adapter as its listener. onProgress then binds that row
 * again through getView, using the ListView remembered from the last getView call. The tag makes
 * the first bind after the bitmap is cached cross-fade from the placeholder. Row text appears only
 * once presetStore is set.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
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
import app.art.ArtworkRequest
import app.art.ImageQueue
import app.art.ProgressListener
import app.artwork.BitmapCache
import app.artwork.ImageLoader
import app.model.Label
import app.model.RoomInfo
import app.reporting.LocationPrefs
import com.dalratix.av.musiccastcontroller.R

/**
 * Adapter for showing recently listened or accessed
 * media item in network-related data sources (like Internet Radio).
 */
class NetRecentAdapter(private val context: FragmentActivity, private val items: List<Any>) : ArrayAdapter<Any>(context, R.layout.row_list_preset, items), ProgressListener {

    private val layoutRes: Int = R.layout.row_list_preset

    private val inflater: LayoutInflater

    var presetStore: RoomInfo? = null

    private val imageLoader = ImageQueue()


    var listener: ListItemCallback? = null

    /**
     * Remembered from the parent of the last getView call; it stays null until then, so onProgress
     * does nothing before the first bind.
     */
    private var listView: ListView? = null


    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Maps the adapter position to a child of the list: with firstVisiblePosition 10, position 12
     * is child 2. Positions off screen are skipped, since their rows are bound anew when scrolled
     * into view.
     */
    override fun onProgress(position: Int) {
        val list = listView
        if (list != null && count > position) {
            val first = list.firstVisiblePosition
            val last = list.lastVisiblePosition
            var row: View? = null
            if (first <= position && position <= last)
                row = list.getChildAt(position - first)

            if (row != null)
                // The existing row is passed as convertView, so it is updated in place rather than
                // replaced.
                getView(position, row, list)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The parent must be a ListView, otherwise this cast throws.
        listView = parent as ListView
        var row: View
        val views: ZoneItemViews
        if (convertView == null) {
            row = inflater.inflate(layoutRes, null)
            views = ZoneItemViews()
            views.container = row.findViewById<View>(R.id.layout_preset_albumart)
            views.icon = row.findViewById<View>(R.id.img_listbrowse_row_albumart) as ImageView
            views.badge = row.findViewById<View>(R.id.img_listbrowse_row_default) as ImageView
            views.title = row.findViewById<View>(R.id.text_preset_num) as TextView
            views.subtitle = row.findViewById<View>(R.id.text_preset_title) as TextView
            views.detail = row.findViewById<View>(R.id.text_preset_sub) as TextView
            views.divider = row.findViewById(R.id.ic_list_option)
            row.setTag(views)
        } else {
            row = convertView
            views = row.getTag() as ZoneItemViews
        }
        // Each item must be a Label.
        val item = items.get(position) as Label
        val `val` = item.text
        val icon = views.icon
        icon.visibility = View.VISIBLE

        val iconTop = views.badge
        iconTop.visibility = View.GONE
        iconTop.clearAnimation() // stop any animation (!)
        val divider = views.divider
        if (divider != null)
            divider.visibility = View.GONE
        val nameView = views.title
        if (nameView != null)
            nameView.visibility = View.GONE
        val data = presetStore
        val second = views.detail
        val first = views.subtitle
        if (data != null) {
            // An "unknown" id shows the empty placeholder text, dims both lines to 0.3 and leaves
            // the option icon hidden. Any other id gets the name presetStore translates from it.
            val reset = "unknown" == `val`
            first.text = item.extra
            if (reset) {
                second.setText(R.string.text_empty)
                first.alpha = 0.3f
                second.alpha = 0.3f
            } else {
                second.text = data.getTranslatedName(`val`)
                first.alpha = 1f
                second.alpha = 1f
                if (divider != null) {
                    divider.visibility = View.VISIBLE
                    // A tap on the option icon reports this row's position with the code 2 through
                    // ItemClickListener.
                    divider.setOnClickListener(ItemClickListener(position, 2, this))
                }
            }
        } else {
            first.text = ""
            second.text = ""
        }
        val id = item.text
        val url = item.lang
        LocationPrefs.checkMessage("setAlbumArt $url")
        views.container.visibility = View.VISIBLE
        if ("pandora" == id)
            icon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
        else
            icon.setImageResource(R.drawable.ic_list_contents)
        // next: cached image check
        if (url?.isNotEmpty() == true) {
            val working = ImageLoader.loadingKeys
            val img = BitmapCache.get(url!!)
            if (img != null) {
                // A "siriusxm" item gets a black background behind its art; others have the
                // background cleared.
                if ("siriusxm" == id)
                    icon.setBackgroundColor(Color.BLACK)
                else
                    icon.setBackgroundDrawable(null)
                icon.setImageBitmap(img)
                // craft a simple cross-fade animation, via temp badge
                if (icon.getTag() != null) {
                    icon.setTag(null) // reset tag !
                    // placeholder badge on top, faded out
                    if ("pandora" == id)
                        iconTop.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                    else
                        iconTop.setImageResource(R.drawable.ic_list_contents)
                    iconTop.visibility = View.VISIBLE
                    val fOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    // Both animation resources must load as AnimationSet, or these casts throw.
                    iconTop.startAnimation(fOut as AnimationSet)
                    // underlying albumart fades in
                    val fIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                    icon.startAnimation(fIn as AnimationSet)
                } else { // remove possible flasher animation
                    iconTop.visibility = View.GONE
                    icon.clearAnimation()
                }
            } else { // cover not cached yet, queue loading
                icon.setBackgroundDrawable(null)
                if ("pandora" == id)
                    icon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                else
                    icon.setImageResource(R.drawable.ic_list_contents)
                // The icon is tagged so that the bind which finds the bitmap cached runs the
                // cross-fade.
                icon.setTag("need_cross_fade")
                // The request carries the row position, which onProgress gets back to find the
                // row.
                val work = ArtworkRequest(position, url)
                work.stationId = id
                work.listener = this
                ImageQueue.enqueue(work)
            }
        } else { // item does not "have" any art yet
            // Without a URL, the tag, animation and background left from a recycled row are
            // cleared.
            icon.clearAnimation()
            icon.setTag(null)
            icon.setBackgroundDrawable(null)
        }
        row.clearAnimation()
        return row
    }

    companion object {

        const val NONE = 0
    }
}
