/*
 * Binds a list of BrowseItem entries to recycled rows in a list or grid, selected by viewMode.
 * Each row's child views are cached in a ListItemViews holder kept in the row's tags, and the row
 * is re-inflated when it was built for another view mode. Artwork comes from BitmapCache; on a
 * miss a placeholder is shown and an ArtworkRequest is queued with this adapter as listener. The
 * queue then calls onProgress, and the still-visible row is rebound in place, which now hits the
 * cache. A cross-fade runs only when the row earlier showed a placeholder marked through the
 * icon's tag.
 */
package app.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.alexa.FeatureFlags
import app.art.ArtworkRequest
import app.art.ImageQueue
import app.art.ProgressListener
import app.artwork.BitmapCache
import app.artwork.ImageLoader
import app.browse.BrowseItem
import com.dalratix.av.musiccastcontroller.R

class YxcBrowseAdapter(
    activity: FragmentActivity,
    private val items: List<BrowseItem>
) : ArrayAdapter<BrowseItem>(activity, DEFAULT_VIEW_TYPE, items), ProgressListener {

    @JvmField
    val context: Context = activity

    /**
     * Compared with "siriusxm" and "pandora" to pick backgrounds and placeholders, and passed as
     * stationId on artwork requests.
     */
    var serviceName: String? = null
    /**
     * Set from the parent on every getView call and used by onProgress to find the row to rebind.
     */
    var listView: AbsListView? = null
    /**
     * When true, each position fades in once, the first time it is bound.
     */
    var animateNewItems: Boolean = false

    var browseType: String? = null
    @JvmField var browseListener: BrowseListener? = null
    private val inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private val imageLoader: ImageQueue = ImageQueue()
    /**
     * Position whose title uses the playing colour; -1 matches no row, since positions start at 0.
     */
    var playingIndex: Int = -1
    /**
     * Positions already faded in; nothing here ever clears it, so a position animates at most once
     * while the list is alive.
     */
    val animatedPositions = ArrayList<Int>()

    /**
     * Chooses GONE over INVISIBLE for rows without art and also suppresses the info button.
     */
    var hideEmptyArt: Boolean = false

    /**
     * Values above 1 select the grid layout; 1 selects the list layout.
     */
    @set:JvmName("setViewModeValue") var viewMode: Int = 1

    /**
     * Called by the artwork queue with the position of a finished request.
     */
    override fun onProgress(position: Int) {
        refreshVisibleItem(listView, position)
    }

    val isGridMode: Boolean
        get() = (viewMode > 1)

    /**
     * Shows art for url in rowView when cached, otherwise shows a placeholder and queues a
     * download whose completion rebinds the row through onProgress. secondaryEnabled picks the
     * placeholder: false gives the contents icon, true gives the album-alpha image in grid mode or
     * the folder icon in list mode. Pandora always uses its own placeholder.
     */
    fun loadAlbumArt(
        rowView: ListItemViews,
        position: Int,
        url: String?,
        secondaryEnabled: Boolean
    ) {
        // A null or empty url leaves the current image as set by getView and only drops the
        // cross-fade mark.
        if ((url != null) && (url.isNotEmpty())) {
            ImageLoader.loadingKeys
            val bitmap = BitmapCache.get(url)
            if (bitmap != null) {

                if ("siriusxm" == serviceName) {
                    rowView.primaryIcon.setBackgroundColor(Color.BLACK)
                } else {
                    rowView.primaryIcon.background = null
                }
                rowView.primaryIcon.setImageBitmap(bitmap)

                // A non-null tag is the "need_cross_fade" mark left by an earlier cache miss on
                // this view.
                val tag = rowView.primaryIcon.tag

                if (tag != null) {
                    rowView.primaryIcon.tag = null

                    // The secondary icon gets the same placeholder the miss branch would have
                    // shown, so the fade-out starts from what the user saw.
                    if ("pandora" == serviceName) {
                        rowView.secondaryIcon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                    } else if (!secondaryEnabled) {
                        rowView.secondaryIcon.setImageResource(R.drawable.ic_list_contents)
                    } else if (isGridMode) {
                        rowView.secondaryIcon.setImageResource(R.drawable.img_albumart_alpha)
                    } else {
                        rowView.secondaryIcon.setImageResource(R.drawable.ic_list_folder)
                    }

                    rowView.secondaryIcon.visibility = View.VISIBLE

                    val cFadeOut =
                        AnimationUtils.loadAnimation(context, R.anim.fade_out) as AnimationSet

                    rowView.secondaryIcon.startAnimation(cFadeOut)

                    val cFadeIn =
                        AnimationUtils.loadAnimation(context, R.anim.fade_in) as AnimationSet
                    rowView.primaryIcon.startAnimation(cFadeIn)
                } else {
                    // No placeholder was shown before, so the art appears directly with no
                    // animation.
                    rowView.secondaryIcon.visibility = View.GONE
                    rowView.primaryIcon.clearAnimation()
                }
            } else {
                // Cache miss: the placeholder rules match the cross-fade branch above.
                rowView.primaryIcon.background = null
                if ("pandora" == serviceName) {
                    rowView.primaryIcon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                } else if (!secondaryEnabled) {
                    rowView.primaryIcon.setImageResource(R.drawable.ic_list_contents)
                } else if (isGridMode) {
                    rowView.primaryIcon.setImageResource(R.drawable.img_albumart_alpha)
                } else {
                    rowView.primaryIcon.setImageResource(R.drawable.ic_list_folder)
                }

                rowView.primaryIcon.tag = "need_cross_fade"

                // The request keeps position, and onProgress(position) refreshes it; in grid mode
                // a size limit of 400 is set on the request.
                val request = ArtworkRequest(position, url)
                if (isGridMode) {
                    request.sizeLimit = 400
                }
                request.stationId = serviceName
                request.listener = this
                ImageQueue.enqueue(request)
            }
        } else {
            rowView.primaryIcon.background = null

            rowView.primaryIcon.clearAnimation()
            rowView.primaryIcon.tag = null
        }
    }

    /**
     * Only updates the field; each row switches layout the next time it is bound, because getView
     * compares the row's tag_num with viewMode.
     */
    fun setViewMode(mode: Int) {
        if (viewMode != mode) {
            viewMode = mode
        }
    }

    /**
     * Rebinds one row in place if it is on screen. For example, with rows 10 to 20 visible,
     * position 13 maps to child index 3. The result of getView is discarded, so this works only
     * when getView reuses the passed view, not when it inflates a new one for another view mode.
     */
    fun refreshVisibleItem(list: AbsListView?, position: Int) {
        // Skips positions past the end, such as a download finishing after the list shrank.
        if ((list != null) && ((count) > position)) {
            val firstPosition = list.firstVisiblePosition
            val lastPosition = list.lastVisiblePosition
            var view: View? = null

            if (firstPosition <= position && position <= lastPosition) {
                view = list.getChildAt(position - firstPosition)
            }

            if (view != null) {
                getView(position, view, list)
            }
        }
    }


    public override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The parent must be an AbsListView or this cast throws.
        listView = parent as AbsListView?
        var rowView: View? = convertView
        val holder: ListItemViews

        // Re-inflates when there is no view to reuse or the view was built for another view mode.
        if ((rowView == null) || (rowView.getTag(R.string.tag_num) is Int && rowView.getTag(R.string.tag_num) != viewMode)) {
            val hideAlbumArt = isGridMode
            val resourceId =
                if (hideAlbumArt) R.layout.row_list_yxc_browse_grid else R.layout.row_list_yxc_browse

            // Holder fields read later with null checks (thumbnail, artistRow, infoRow, panel) are
            // treated as optional in the inflated layout.
            rowView = inflater.inflate(resourceId, null)
            holder = ListItemViews()

            holder.primaryIcon = rowView.findViewById(R.id.img_listbrowse_row_albumart)
            holder.secondaryIcon = rowView.findViewById(R.id.img_listbrowse_row_default)
            holder.titleText = rowView.findViewById(R.id.text_listbrowse_row)
            holder.artistText = rowView.findViewById(R.id.text2_listbrowse_row)
            holder.artistRow = rowView.findViewById(R.id.layout_hd_indicator_listbrowse_row)
            holder.albumText = rowView.findViewById(R.id.text_hd_indicator_1_listbrowse_row)
            holder.genreText = rowView.findViewById(R.id.text_hd_indicator_2_listbrowse_row)
            holder.extraText = rowView.findViewById(R.id.text_hd_indicator_3_listbrowse_row)
            holder.thumbnail = rowView.findViewById(R.id.cmp_listbrowse_row_listarrow)
            holder.actionRow = rowView.findViewById(R.id.layout_listbrowse_jumpline_row_content)
            holder.footerText = rowView.findViewById(R.id.text_listbrowse_jumpline_row_hide)
            holder.footerRow = rowView.findViewById(R.id.layout_listbrowse_row_background)
            holder.infoRow = rowView.findViewById(R.id.ic_list_option)
            holder.panel = rowView.findViewById(R.id.ic_listbrowse_row_shared_station)

            rowView.setTag(R.string.tag_holder, holder)
            rowView.setTag(R.string.tag_num, viewMode)
        } else {
            holder = rowView.getTag(R.string.tag_holder) as ListItemViews
        }

        // Recycled rows keep earlier state, so icons, animation and tint are reset before binding.
        holder.primaryIcon.visibility = View.VISIBLE
        holder.primaryIcon.clearColorFilter()

        holder.secondaryIcon.visibility = View.GONE
        holder.secondaryIcon.clearAnimation()

        if (holder.thumbnail != null) {
            holder.thumbnail!!.visibility = View.GONE
        }

        val item = items[position]
        val content = item.content
        val text = content.name // displayText

        holder.titleText.text = text
        holder.titleText.gravity = if (isGridMode) Gravity.CENTER_VERTICAL or Gravity.LEFT else Gravity.CENTER_VERTICAL

        val regions = content.regions
        // Regions are joined with " - ", so ["A", "B"] gives "A - B"; the title then gets one
        // line, and two lines when there are none.
        if ((regions != null) && (regions.isNotEmpty())) {
            holder.titleText.setLines(1)
            var artist = ""
            holder.artistText.visibility = View.VISIBLE

            for (region in regions) {
                if (artist.isNotEmpty()) {
                    artist += " - "
                }
                artist += region
            }
            holder.artistText.text = artist
        } else {
            holder.titleText.setLines(2)
            holder.artistText.visibility = View.GONE
            holder.artistText.text = ""
        }

        val artistRow = holder.artistRow
        if (artistRow != null) {
            val audio1 = holder.albumText
            val audio2 = holder.genreText
            val audio3 = holder.extraText

            val extras = content.extras
            // Extras fill up to three badge slots in order and any more are dropped. Known keys
            // map to fixed labels. Others are upper-cased with underscores turned into spaces, so
            // "spatial_audio" shows "SPATIAL AUDIO". Each extra must be a String or the cast
            // fails.
            if ((extras != null) && (extras.isNotEmpty())) {
                artistRow.visibility = View.VISIBLE
                audio1!!.visibility = View.GONE
                audio1.text = ""
                audio2!!.visibility = View.GONE
                audio2.text = ""
                audio3!!.visibility = View.GONE
                audio3.text = ""

                for (logo in extras) {
                    val preText = if ("hires" == logo) {
                        "HR"
                    } else if ("hd" == logo) {
                        "HD"
                    } else if ("ultrahd" == logo) {
                        "ULTRA HD"
                    } else if ("dolby_atmos" == logo) {
                        "DOLBY ATMOS"
                    } else {
                        (logo as String).uppercase().replace("_", " ")
                    }

                    // The first slot not yet visible takes the badge; all three were hidden just
                    // above.
                    if (audio1.visibility != View.VISIBLE) {
                        audio1.visibility = View.VISIBLE
                        audio1.text = preText
                    } else if (audio2.visibility != View.VISIBLE) {
                        audio2.visibility = View.VISIBLE
                        audio2.text = preText
                    } else if (audio3.visibility != View.VISIBLE) {
                        audio3.visibility = View.VISIBLE
                        audio3.text = preText
                    }
                }
            } else {
                // Without extras, the content category gives at most one badge in the first slot.
                audio2!!.visibility = View.GONE
                audio2.text = ""
                audio3!!.visibility = View.GONE
                audio3.text = ""

                if ("hires" == content.category) {
                    artistRow.visibility = View.VISIBLE
                    audio1!!.visibility = View.VISIBLE
                    audio1.text = "HR"
                } else if ("hd" == content.category) {
                    artistRow.visibility = View.VISIBLE
                    audio1!!.visibility = View.VISIBLE
                    audio1.text = "HD"
                } else if ("ultrahd" == content.category) {
                    artistRow.visibility = View.VISIBLE
                    audio1!!.visibility = View.VISIBLE
                    audio1.text = "ULTRA HD"
                } else if ("dolby_atmos" == content.category) {
                    artistRow.visibility = View.VISIBLE
                    audio1!!.visibility = View.VISIBLE
                    audio1.text = "DOLBY ATMOS"
                } else {
                    artistRow.visibility = View.GONE
                    audio1!!.visibility = View.GONE
                    audio1.text = ""
                }
            }
        }

        // Support of More Button
        val layout = holder.footerRow
        // Background and margins are reset because a recycled row may have been styled as a "show
        // more" button.
        layout.setBackground(null)
        layout.setBackgroundResource(R.drawable.clickable_background_general)

        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = 0
        params.rightMargin = 0
        params.topMargin = 0
        params.bottomMargin = 0

        // Playable, container or selectable rows use the playing colour on playingIndex and the
        // main colour elsewhere.
        if (content.hasCapability(FeatureFlags.ATTR_PLAYABLE) || content.hasCapability(FeatureFlags.ATTR_CONTAINER) || content.hasCapability(FeatureFlags.ATTR_SELECTABLE)) {
            holder.titleText.setTextColor(position.let { if (it == playingIndex) ContextCompat.getColor(context, R.color.text_list_playing) else ContextCompat.getColor(context, R.color.text_list_main) })
        } else {
            // Other rows stay in the main colour when they are sections or the browse type is
            // "playlist", otherwise they are grey.
            var textColor = R.color.text_list_main
            if (content.containsTag("section")) {
                textColor = R.color.text_list_main
            } else if ("playlist" == browseType) {
                textColor = R.color.text_list_main
            } else {
                textColor = R.color.customGray1
            }
            holder.titleText.setTextColor(ContextCompat.getColor(context, textColor))
        }

        // A container tagged "show_more" becomes a centred button with 16 and 8 dimension margins
        // and no art. Its tag is cleared so a pending download can't cross-fade into it.
        if (content.hasCapability(FeatureFlags.ATTR_CONTAINER)) {
            if (content.containsTag("show_more")) {
                val marginLeftRight =
                    context.resources.getDimension(R.dimen.general_16).toInt()
                val marginTopBottom =
                    context.resources.getDimension(R.dimen.general_8).toInt()

                params.leftMargin = marginLeftRight
                params.rightMargin = marginLeftRight
                params.topMargin = marginTopBottom
                params.bottomMargin = marginTopBottom

                layout.setBackgroundResource(R.drawable.btn_general)

                holder.primaryIcon.clearAnimation()
                holder.primaryIcon.visibility = View.GONE
                holder.primaryIcon.alpha = 1f
                holder.primaryIcon.tag = null
                holder.titleText.gravity = Gravity.CENTER
            } else {
                holder.primaryIcon.visibility = View.VISIBLE
                holder.primaryIcon.alpha = 1f
                if (isGridMode) {
                    holder.primaryIcon.setImageResource(R.drawable.img_albumart_alpha)
                } else {
                    holder.primaryIcon.setImageResource(R.drawable.ic_list_folder)
                }
                // The folder or album placeholder is set first, then loadAlbumArt uses shortName
                // as the art URL.
                loadAlbumArt(holder, position, content.shortName, true)
                val thumbnail = holder.thumbnail
                thumbnail?.visibility = View.VISIBLE
            }
        } else if (!content.hasCapability(FeatureFlags.ATTR_PLAYABLE)) {
            if (content.containsTag("section")) {
                layout.background = null
                holder.primaryIcon.clearAnimation()
                holder.primaryIcon.visibility = View.GONE
                holder.primaryIcon.alpha = 1f
                holder.primaryIcon.tag = null
            } else if ("playlist" == browseType) {
                holder.primaryIcon.clearAnimation()
                holder.primaryIcon.visibility = View.GONE
                holder.primaryIcon.alpha = 1f
                holder.primaryIcon.tag = null
            } else {
                if (!content.shortName.isNullOrEmpty()) {
                    holder.primaryIcon.visibility = View.VISIBLE
                    holder.primaryIcon.alpha = 0.2f
                    holder.primaryIcon.setImageResource(R.drawable.img_albumart_alpha)

                    loadAlbumArt(holder, position, content.shortName, isGridMode)
                } else if (isGridMode) {
                    holder.primaryIcon.visibility = View.VISIBLE
                    holder.primaryIcon.alpha = 0.2f
                    holder.primaryIcon.setImageResource(R.drawable.img_albumart_alpha)
                } else {
                    holder.primaryIcon.clearAnimation()
                    holder.primaryIcon.alpha = 1f
                    // GONE collapses the icon's space; INVISIBLE keeps text aligned with rows that
                    // have art.
                    if (hideEmptyArt) {
                        holder.primaryIcon.visibility = View.GONE
                    } else {
                        holder.primaryIcon.visibility = View.INVISIBLE
                    }
                }
                // Also clears any cross-fade mark that loadAlbumArt just set, so art arriving
                // later for such rows appears without the fade.
                holder.primaryIcon.tag = null
            }
        } else {
            // Playable rows always show an icon at full opacity.
            holder.primaryIcon.visibility = View.VISIBLE
            holder.primaryIcon.alpha = 1f

            // Shuffle entries get a fixed tinted icon and no artwork lookup.
            if (!content.hasCapability(FeatureFlags.ATTR_SHUFFLE)) {
                if ("pandora" == serviceName) {
                    holder.primaryIcon.setImageResource(R.drawable.ic_noalbumart_for_pandora)
                } else {
                    holder.primaryIcon.setImageResource(R.drawable.ic_list_contents)
                }
                loadAlbumArt(holder, position, content.shortName, false)
            } else {
                holder.primaryIcon.setImageResource(R.drawable.ic_list_pandora_shuffle)
                holder.primaryIcon.setColorFilter(ContextCompat.getColor(context, R.color.black_night_mode_white), PorterDuff.Mode.SRC_ATOP)
                holder.primaryIcon.tag = null
            }
        }

        // The info button replaces the thumbnail arrow for supported program types unless
        // hideEmptyArt is set.
        if (!hideEmptyArt && content.isSupportedProgramType) {
            holder.thumbnail?.visibility = View.GONE
            holder.infoRow?.visibility = View.VISIBLE
            holder.infoRow?.setOnClickListener(RowClickListener(this, content, position, 3))
        } else {
            holder.infoRow?.visibility = View.GONE
        }

        val panel = holder.panel
        if (content.hasCapability(FeatureFlags.ATTR_SHARED_STATION)) {
            panel?.visibility = View.VISIBLE
        } else {
            panel?.visibility = View.GONE
        }

        // The footer text's tag records whether this bind started the reveal animation
        // ("end_enable") or not.
        val endText = holder.footerText
        endText.tag = "end_disable"
        endText.clearAnimation()
        val endRow = holder.actionRow
        endRow.clearAnimation()

        endText.visibility = View.VISIBLE
        endRow.visibility = View.VISIBLE

        // Hidden items show both footer views, and in grid mode also the secondary icon.
        if (item.hidden) {
            endText.visibility = View.VISIBLE
            endRow.visibility = View.VISIBLE

            if (isGridMode) {
                holder.secondaryIcon.visibility = View.VISIBLE
            }
        } else if (item.pendingReveal) {
            item.pendingReveal = false
            endText.tag = "end_enable"
            val hiAnim = AlphaAnimation(0.0f, 1.0f)
            hiAnim.duration = 400
            hiAnim.interpolator = AccelerateDecelerateInterpolator()
            val hideAnim = AlphaAnimation(1.0f, 0.0f)
            hideAnim.duration = 400
            hideAnim.interpolator = AccelerateDecelerateInterpolator()
            hideAnim.setAnimationListener(VisibilityAnimationListener(endText, 1))

            endRow.visibility = View.VISIBLE
            endRow.startAnimation(hiAnim)

            endText.visibility = View.VISIBLE
            endText.startAnimation(hideAnim)
        } else {
            // Default: the footer text keeps its space but is not drawn.
            endText.visibility = View.INVISIBLE
            endRow.visibility = View.VISIBLE
        }


        // Fades the whole row from transparent to opaque over 300 ms.
        if (animateNewItems) {
            if (!animatedPositions.contains(position)) {
                animatedPositions.add(position)

                val objAnim = ObjectAnimator.ofFloat(
                    rowView, "alpha",
                    0f, 1f
                )

                objAnim.setDuration(300).start()
            }
        }

        return rowView
    }

    companion object {
        /**
         * Passed to ArrayAdapter as the row resource, but getView is overridden and inflates its
         * own layouts, so ArrayAdapter never uses it.
         */
        const val DEFAULT_VIEW_TYPE: Int = 0
    }
}
