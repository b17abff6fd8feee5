/*
 * Binds a list of ValueHolder items to play-queue rows in a ListView and reuses row views through
 * a PlayQueueViewHolder kept in each row's tag. getView sets up each row from editMode, objectId
 * and playbackState. It shows cached artwork or a placeholder, and on a cache miss it queues an
 * ArtworkRequest that names this adapter as its listener. When artwork arrives, onProgress calls
 * refreshRow, which runs getView again on that position's on-screen child so the cached bitmap
 * replaces the placeholder with a cross-fade. listView is taken from the parent passed to getView,
 * so refreshes do nothing until at least one row has been bound.
 */
package app.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.PlayIndicatorView

import app.alexa.FeatureFlags
import app.art.ArtworkRequest
import app.art.ImageQueue
import app.art.ProgressListener
import app.artwork.BitmapCache
import app.artwork.ImageLoader
import app.res.ContextColors
import app.model.RoomInfo
import app.reporting.LocationPrefs
import app.ui.PlayQueueDialogFragment
import app.util.StringUtils

internal class PlayQueueAdapter(
    activity: FragmentActivity?,
    itemList: MutableList<ValueHolder>
) :
    ArrayAdapter<ValueHolder>(activity!!, R.layout.row_list_queue,  itemList),
    ProgressListener {

    private val context: Context? = activity
    private val resId = R.layout.row_list_queue
    private val items = itemList

    private val mLayoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Set again on every getView call from its parent view group; onProgress uses it to find the
     * row to redraw.
     */
    var listView: ListView? = null

    private val artLoader = ImageQueue()

    /**
     * When null, each row's title and subtitle are blanked; it must be non-null whenever objectId
     * equals a bound position, because that branch force-unwraps it.
     */
    var playbackState: RoomInfo? = null
    /**
     * Position of the row that shows the play indicator in place of its artwork; the default -1
     * matches no position.
     */
    var objectId = -1
    /**
     * In edit mode, rows show rowAlbumArt and, for items with the DELETE flag, a delete button;
     * the option icon stays hidden.
     */
    var editMode = false
    var tag: PlayQueueDialogFragment? = null

    /**
     * pos is the row position that getView stored in the ArtworkRequest.
     */
    override fun onProgress(pos: Int) {
        StringUtils.concat("onAlbumArtUpdate ", pos)
        refreshRow(listView, pos)
    }

    /**
     * Only on-screen rows are rebound, and positions at or past count are ignored. For example,
     * with first visible 5 and last visible 12, pos 7 maps to child index 2, while pos 3 or 20
     * leaves child null and nothing happens.
     */
    fun refreshRow(listView: ListView?, pos: Int) {
        if (listView == null ||  count <= pos) {
            return
        }
        val firstPos = listView.firstVisiblePosition
        val lastPos = listView.lastVisiblePosition
        var child: View? = null
        if (pos in firstPos..lastPos) {
            child = listView.getChildAt(pos - firstPos)
        }
        if (child != null) {
            // Rebinding in place reads the now-cached bitmap, and because the image tag is still
            // set, the cross-fade runs.
            getView(pos, child, listView)
        }
    }

    override fun getView(pos: Int,
                         cv: View?,
                         viewGroup: ViewGroup): View {
        var itemView  = cv
        val holder: PlayQueueViewHolder
        // The parent must be a ListView; any other ViewGroup throws ClassCastException.
        listView = viewGroup as ListView
        if (itemView == null) {
            itemView = mLayoutInflater.inflate(resId, null)
            holder = PlayQueueViewHolder()
            holder.layoutAlbumArt = itemView!!.findViewById(R.id.layout_albumart)
            holder.albumArtImage = itemView.findViewById<ImageView>(R.id.img_listbrowse_row_albumart)
            holder.defaultImage = itemView.findViewById<ImageView>(R.id.img_listbrowse_row_default)
            holder.playIndicator = itemView.findViewById<PlayIndicatorView>(R.id.play_indicator)
            holder.contentLayout = itemView.findViewById(R.id.layout_listbrowse_row_content)
            holder.hideText = itemView.findViewById(R.id.text_listbrowse_row_hide)
            holder.titleText = itemView.findViewById<TextView>(R.id.text_title)
            holder.subText = itemView.findViewById<TextView>(R.id.text_sub)
            itemView.findViewById<View>(R.id.layout_row_list_backgroud)
            holder.rowAlbumArt = itemView.findViewById(R.id.img_listbrowseandroid_row_albumart)
            holder.deleteButton = itemView.findViewById(R.id.img_listbrowse_delete)
            holder.optionIcon = itemView.findViewById(R.id.ic_list_option)

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            itemView!!.setTag(holder)
        } else {
            holder = itemView!!.getTag() as PlayQueueViewHolder
        }

        val item = items[pos]
        val info = item.info
        val prefId = info.name

        val albumArt = holder.albumArtImage
        // Each visual property is reset here because a recycled view still carries the state of
        // the row it last showed.
        albumArt.visibility = View.VISIBLE

        val defaultImage = holder.defaultImage
        defaultImage.visibility = View.GONE
        defaultImage.clearAnimation()
        val c = ContextColors.getColor(context!!, R.color.black_night_mode_white)
        holder.playIndicator.setPeakColor(c, PorterDuff.Mode.SRC_ATOP)
        val optionIcon = holder.optionIcon
        if (optionIcon != null) {
            optionIcon.visibility = View.GONE
        }

        val rowAlbumArt = holder.rowAlbumArt
        val deleteButton = holder.deleteButton

        // In edit mode the delete listener stays null for items without DELETE, which clears a
        // listener left by the previous row. Delete clicks pass 0 as the third argument, and
        // option clicks pass 1.
        if (editMode) {
            rowAlbumArt.visibility = View.VISIBLE
            var listener: SelectClickListener? = null
            if (info.hasFlag(FeatureFlags.DELETE)) {
                deleteButton.visibility = View.VISIBLE
                listener = SelectClickListener(this, pos, 0)
            } else {
                deleteButton.visibility = View.GONE
            }
            deleteButton.setOnClickListener(listener)
        } else {
            rowAlbumArt.visibility = View.GONE
            deleteButton.visibility = View.GONE
            deleteButton!!.setOnClickListener(null)
        }

        // The current row hides its artwork layout and animates the indicator only while
        // playInfo.playback equals "play"; every other row stops and hides the indicator.
        if (pos == objectId) {
            holder.layoutAlbumArt.visibility = View.INVISIBLE
            holder.playIndicator!!.visibility = View.VISIBLE

            val info = playbackState!!.playInfo
            if ("play" == info?.playback) {
                holder.playIndicator!!.startPlaying()
            } else {
                holder.playIndicator!!.stopPlaying()
            }
        } else {
            holder.layoutAlbumArt.visibility = View.VISIBLE
            holder.playIndicator.stopPlaying()
            holder.playIndicator!!.visibility = View.INVISIBLE
        }

        val state = playbackState
        val subText = holder.subText
        val titleText = holder.titleText
        // A prefId of "unknown" dims both lines to 0.3 and blanks the subtitle. Other rows use the
        // translated name as the subtitle, and they are fully opaque only when the item has the
        // PLAY flag.
        if (state != null && prefId != null) {
            if ("unknown" == prefId) {
                titleText.setText(info.url)
                subText.setText(R.string.text_empty)
                titleText.alpha = 0.3f
                subText.alpha = 0.3f
            } else {
                titleText.setText(info.url)
                val dispName = state.getTranslatedName(prefId)
                subText.text = dispName
                if (info.hasFlag(FeatureFlags.PLAY)) {
                    titleText.alpha = 1.0f
                    subText.alpha = 1.0f
                } else {
                    titleText.alpha = 0.3f
                    subText.alpha = 0.3f
                }
                // The option icon appears only outside edit mode for items with a primary feature;
                // otherwise it stays GONE from the earlier reset.
                if (!editMode && info.hasPrimaryFeature()) {
                    if (optionIcon != null) {
                        optionIcon.visibility = View.VISIBLE
                    }
                    optionIcon?.setOnClickListener(SelectClickListener(this, pos, 1))
                }
            }
        } else {
            titleText.setText("")
            subText.setText("")
        }

        val imageUrl = info.label

        LocationPrefs.checkMessage("setAlbumArt $imageUrl")
        // The placeholder is set before any lookup so a recycled row never briefly shows the
        // previous row's bitmap; "pandora" rows get their own placeholder.
        when {
            "pandora" == prefId -> albumArt.setImageResource(R.drawable.ic_noalbumart_for_pandora)
            else -> albumArt.setImageResource(R.drawable.ic_list_contents)
        }

        if (imageUrl != null && imageUrl.isNotEmpty()) {
            val keys = ImageLoader.loadingKeys
            val cache = BitmapCache.get(imageUrl)
            if (cache != null) {
                albumArt.setImageBitmap(cache)
                // A set tag means the placeholder was shown first, so cross-fade to the loaded art
                if (albumArt.tag != null) {
                    // Clearing the marker means a later rebind of this row shows the art directly
                    // instead of fading again. The placeholder is drawn on defaultImage and fades
                    // out while the real art fades in beneath it.
                    albumArt.tag = null
                    when {
                        "pandora" == prefId -> defaultImage.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                        else -> defaultImage.setImageResource(R.drawable.ic_list_contents)
                    }
                    defaultImage.visibility = View.VISIBLE
                    val anim = AnimationUtils.loadAnimation(context, R.anim.fade_out) as AnimationSet
                    defaultImage.startAnimation(anim)
                    val anim2 = AnimationUtils.loadAnimation(context, R.anim.fade_in) as AnimationSet
                    albumArt.startAnimation(anim2)
                } else {
                    defaultImage.visibility = View.GONE
                    albumArt.clearAnimation()
                }
            } else {
                when {
                    "pandora" == prefId -> albumArt.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                    else -> albumArt.setImageResource(R.drawable.ic_list_contents)
                }
                // This marker records that the placeholder was shown, so the rebind after loading
                // takes the cross-fade branch; the request carries pos, so the callback refreshes
                // this same row.
                albumArt.tag = "need_cross_fade"
                val req = ArtworkRequest(pos, imageUrl!!).apply {
                    stationId = prefId
                    listener = this@PlayQueueAdapter
                }
                ImageQueue.enqueue(req)
            }
        } else {
            // With no image URL, the placeholder stays and the marker is cleared, so no fade is
            // pending.
            albumArt.clearAnimation()
            albumArt.tag = null
        }

        val hideTxt = holder.hideText
        // "end_disable" is the default tag; only the animated branch below changes it to
        // "end_enable".
        hideTxt.tag = "end_disable"
        hideTxt.clearAnimation()
        val contentLayout = holder.contentLayout
        contentLayout.clearAnimation()
        hideTxt.visibility = View.VISIBLE
        contentLayout.visibility = View.VISIBLE
        if (prefId == null) {
            hideTxt.visibility = View.VISIBLE
            contentLayout.visibility = View.VISIBLE
        } else if (item.enabled) {
            items[pos].enabled = false
            hideTxt.tag = "end_enable"
            val animFadeIn = AlphaAnimation(0.0f, 1.0f)
            animFadeIn.duration = 400L
            animFadeIn.interpolator = AccelerateDecelerateInterpolator()
            val animHide = AlphaAnimation(1.0f, 0.0f)
            animHide.duration = 400L
            animHide.interpolator = AccelerateDecelerateInterpolator()
            val animationListener = VisibilityAnimationListener(hideTxt, 0)
            animHide.setAnimationListener(animationListener)

            contentLayout.visibility = View.VISIBLE
            contentLayout.startAnimation(animFadeIn)
            hideTxt.visibility = View.VISIBLE
            hideTxt.startAnimation(animHide)
        } else {
            // Rows already shown keep hideText invisible and display only the content.
            hideTxt.visibility = View.INVISIBLE
            contentLayout.visibility = View.VISIBLE
        }

        // Clears any animation left on a recycled row view before the view is returned.
        itemView.clearAnimation()

        return itemView
    }
}

/**
 * Views of one play-queue row, looked up once per inflated row and kept in its tag.
 */
class PlayQueueViewHolder {
    /**
     * Each field is assigned in getView right after inflation; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutAlbumArt: View
    lateinit var albumArtImage: ImageView
    lateinit var defaultImage: ImageView
    lateinit var playIndicator: PlayIndicatorView
    lateinit var contentLayout: View
    lateinit var hideText: TextView
    lateinit var titleText: TextView
    lateinit var subText: TextView
    lateinit var rowAlbumArt: ImageView
    lateinit var deleteButton: ImageView
    lateinit var optionIcon: View
}
