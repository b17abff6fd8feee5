/*
 * Binds list rows in one of two modes fixed by the constructor: local search results built from
 * LocalSearchStatus items, or sound program names. Search rows are inflated once and carry a
 * RowListLocalSearchBinding in their tag, so a recycled row skips the view lookups. Each row is
 * then filled by item type: header text, title and subtitle, text color, album art and an action
 * button. Album art is read from BitmapCache when present; otherwise the thumbnail is handed to
 * the fragment's loader or added to ArtworkLoader's shared request queue. Sound program rows look
 * up an icon in DeviceState.iconIds, translate the label through a RoomInfo and mark the program
 * that equals the fragment field.
 */
package app.browse

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.albumart.AlbumArtRequest
import app.albumart.ArtworkLoader
import app.albumart.ArtworkRequestQueue
import app.albumart.ArtworkTarget
import app.alexa.DeviceState
import app.alexa.ViewUtils
import app.artwork.BitmapCache
import app.res.ContextColors
import app.model.RoomInfo
import app.views.ViewFinder
import com.dalratix.av.musiccastcontroller.R

// viewType 0 shows local search results, viewType 1 shows sound programs
class ListRowAdapter : ArrayAdapter<Any?> {
    /**
     * Selects the getView branch. The search constructor sets 0 and the other constructor sets 1;
     * any value other than 0 takes the sound-program branch.
     */
    private val viewType: Int
    /**
     * The same list is passed to the ArrayAdapter superclass, and getView reads rows from it by
     * position.
     */
    private val items: List<Any?>
    private val inflater: LayoutInflater
    @JvmField
    var context: Any? = null
    @JvmField
    var fragment: Any? = null

    constructor(fragment: LocalSearchFragment, context: FragmentActivity, items: List<Any?>) : super(context, 0, items) {
        this.viewType = 0
        this.fragment = fragment
        this.context = context
        this.items = items
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = context.getSystemService("layout_inflater") as LayoutInflater
    }

    /**
     * Sound-program mode does not set context or fragment, so both stay null unless assigned
     * through their public fields.
     */
    constructor(activity: FragmentActivity, items: ArrayList<Any?>) : super(activity, 0, items) {
        this.viewType = 1
        this.items = items
        this.inflater = activity.getSystemService("layout_inflater") as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (viewType) {
            0 -> {
                val vh: RowListLocalSearchBinding
                if (convertView == null) {
                    val v = inflater.inflate(R.layout.row_list_local_search, null, false)
                    var found: RowListLocalSearchBinding? = null
                    // Each lookup first records its ID here, so the exception at the end names the
                    // first view the layout lacks.
                    var accessViewID: Int = R.id.ic_list_option
                    // The lookups are nested, so found stays null if any required view is missing.
                    val icListOptionSoundList = ViewFinder.findView(v, accessViewID) as ImageView?
                    if (icListOptionSoundList != null) {
                        accessViewID = R.id.img_localsearch_row_albumart
                        val imgAlbumartSoundList = ViewFinder.findView(v, accessViewID) as ImageView?
                        if (imgAlbumartSoundList != null) {
                            accessViewID = R.id.layout_localsearch_row_background
                            val layoutRowSoundList = ViewFinder.findView(v, accessViewID) as LinearLayout?
                            if (layoutRowSoundList != null) {
                                accessViewID = R.id.text1_localsearch_row
                                val text1SoundList = ViewFinder.findView(v, accessViewID) as TextView?
                                if (text1SoundList != null) {
                                    accessViewID = R.id.text2_localsearch_row
                                    val text2SoundList = ViewFinder.findView(v, accessViewID) as TextView?
                                    if (text2SoundList != null) {
                                        accessViewID = R.id.text_title_localsearch_row
                                        val textTitleSoundList = ViewFinder.findView(v, accessViewID) as TextView?
                                        if (textTitleSoundList != null) {
                                            // Assumes the root of row_list_local_search is a
                                            // LinearLayout; any other root type fails this cast.
                                            val rootView = v as LinearLayout
                                            val vhs = RowListLocalSearchBinding(rootView, icListOptionSoundList, imgAlbumartSoundList, text1SoundList, text2SoundList, textTitleSoundList)
                                            // Storing the binding in the tag lets a recycled row
                                            // reuse it at the else branch below without searching
                                            // again.
                                            v.setTag(vhs)
                                            found = vhs
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Fails with the resource name of the missing ID, for example
                    // text2_localsearch_row if only that view is absent.
                    vh = found ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(accessViewID))
                } else {
                    // Assumes every convertView came from this branch; a view without a binding
                    // tag would fail the cast.
                    vh = convertView.getTag() as RowListLocalSearchBinding
                }
                // A position past the end or a null item skips binding, so a recycled row keeps
                // its previous contents.
                if (items.size > position) {
                    val status: LocalSearchStatus? = items.get(position) as LocalSearchStatus?
                    if (status != null) {
                        val text1: TextView = vh.text1LocalsearchRow
                        val text2: TextView = vh.text2LocalsearchRow
                        val thumbnail: ImageView = vh.imgLocalsearchRowAlbumart
                        val titleView: TextView = vh.textTitleLocalsearchRow
                        val actionButton: ImageView = vh.icListOption
                        if (status.titleVisible) {
                            titleView.visibility = View.VISIBLE
                        } else {
                            titleView.visibility = View.GONE
                        }
                        // Types 0, 1 and 2 are bound below. Any other type leaves a recycled row
                        // showing the data it last displayed.
                        val type: Int = status.type
                        val title: String? = status.title
                        val subtitle: String? = status.subtitle
                        val count: Int = status.count
                        val id: Long = status.id
                        when (type) {
                            0 -> {
                                run({
                                    // The header is the string resource followed by the count in
                                    // parentheses; a count of 12 ends in "(12)".
                                    titleView.text = ((fragment as LocalSearchFragment).getString(R.string.text_song) + "(") + count.toString() + ")"
                                    text1.text = title
                                    text2.text = subtitle
                                    text2.visibility = View.VISIBLE
                                    val yellowColor: Int = R.color.text_list_main
                                    val grayColor: Int = R.color.customGray1
                                    // The title is drawn in gray unless the item is playable, in
                                    // which case it uses text_list_main.
                                    var textColor: Int = grayColor
                                    if ((status as LocalSearchStatus).playable) {
                                        textColor = yellowColor
                                    }
                                    text1.setTextColor(ContextColors.getColor((context as Context), textColor))
                                    thumbnail.visibility = View.VISIBLE
                                    val albumArtKey: Any?
                                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                                        albumArtKey = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, java.lang.String.valueOf(id)
                                        )
                                    } else {
                                        albumArtKey = java.lang.String.valueOf(status.albumId)
                                    }
                                    // The tag carries the art key with the thumbnail, so the cache
                                    // lookup and the loader both work from the item currently
                                    // bound to this recycled view.
                                    thumbnail.tag = albumArtKey
                                    if (thumbnail.tag != null && thumbnail.tag != "") {
                                        // Song art is cached under "song_albumart_" plus the key.
                                        // A hit sets the bitmap at once; a miss passes the view to
                                        // the fragment's loader.
                                        val cache: Bitmap? = BitmapCache.get("song_albumart_" + thumbnail.tag.toString())
                                        if (cache != null) {
                                            thumbnail.setImageBitmap(cache)
                                        } else {
                                            // The !! throws if the fragment's adapter has not been
                                            // set.
                                            val loader: ArtworkLoader = (fragment as LocalSearchFragment).adapter!!

                                            loader.load(thumbnail)
                                        }
                                    } else {
                                        thumbnail.setImageResource(R.drawable.img_albumart_alpha)
                                    }
                                    actionButton.visibility = View.VISIBLE
                                    // Song rows pass action code 0 with the item id.
                                    actionButton.setOnClickListener(ActionClickListener(0, id, (fragment as LocalSearchFragment)))
                                })
                            }
                            1 -> {
                                titleView.text = ((fragment as LocalSearchFragment).getString(R.string.text_artist) + "(") + count.toString() + ")"
                                text1.text = title
                                text1.setTextColor(ContextColors.getColor((context as Context), R.color.text_list_main))
                                text2.visibility = View.GONE
                                thumbnail.visibility = View.VISIBLE
                                // The artist id becomes the art key, and the cache key is
                                // "firstchild_album_albumart_" plus that id.
                                thumbnail.tag = java.lang.String.valueOf(id)
                                if (thumbnail.tag != null && thumbnail.tag != "") {
                                    val cache: Bitmap? = BitmapCache.get(
                                            "firstchild_album_albumart_" + thumbnail.tag.toString())
                                    if (cache != null) {
                                        thumbnail.setImageBitmap(cache)
                                    } else {
                                        // On a cache miss, an AlbumArtRequest for this thumbnail
                                        // is added to the shared ArtworkLoader queue; the !!
                                        // throws if the queue is null.
                                        val request: AlbumArtRequest = AlbumArtRequest((fragment as LocalSearchFragment).adapter!!, thumbnail)
                                        val queue: ArtworkRequestQueue = ArtworkLoader.requestQueue!!
                                        queue.add(request)
                                    }
                                } else {
                                    thumbnail.setImageResource(R.drawable.img_albumart_alpha)
                                }
                                actionButton.visibility = View.VISIBLE
                                // Artist rows use action code 2 and album rows use 1, so action
                                // codes do not match the type numbers.
                                actionButton.setOnClickListener(ActionClickListener(2, id, (fragment as LocalSearchFragment)))
                            }
                            2 -> {
                                run({
                                    titleView.text = ((fragment as LocalSearchFragment).getString(R.string.text_album) + "(") + count.toString() + ")"
                                    text1.text = title
                                    text1.setTextColor(ContextColors.getColor((context as Context), R.color.text_list_main))
                                    text2.text = subtitle
                                    text2.visibility = View.VISIBLE
                                    thumbnail.visibility = View.VISIBLE
                                    val albumArtKey: Any?
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        albumArtKey = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, java.lang.String.valueOf(id)
                                        )
                                    } else {
                                        albumArtKey = status.artUri
                                    }
                                    thumbnail.tag = albumArtKey
                                    if (thumbnail.tag != null && thumbnail.tag != "") {
                                        // Album art uses the key string with no prefix as its
                                        // cache key.
                                        val cache: Bitmap? = BitmapCache.get(thumbnail.tag.toString())
                                        if (cache != null) {
                                            thumbnail.setImageBitmap(cache)
                                        } else {
                                            val loader: ArtworkLoader = (fragment as LocalSearchFragment).adapter!!
                                            val target: ArtworkTarget = ArtworkTarget(loader, thumbnail)
                                            val queue: ArtworkRequestQueue = ArtworkLoader.requestQueue!!
                                            // On a cache miss, an ArtworkTarget wrapping the
                                            // loader and thumbnail is queued, not passed to the
                                            // loader directly.
                                            queue.add(target)
                                        }
                                    } else {
                                        thumbnail.setImageResource(R.drawable.img_albumart_alpha)
                                    }
                                    actionButton.visibility = View.VISIBLE
                                    actionButton.setOnClickListener(ActionClickListener(1, id, (fragment as LocalSearchFragment)))
                                })
                            }
                        }
                    }
                }
                // Returns the root of the binding, whether it was just inflated or reused.
                val root: LinearLayout = vh.root
                return root
            }
            else ->  {
                var convertView: View? = convertView
                if (convertView == null) {
                    // A sound-program row is inflated only when there is no view to recycle; it
                    // holds no cached binding, so its views are looked up on every call.
                    convertView = inflater.inflate(R.layout.row_sound_program, null)
                }

                val program: String? = items.get(position) as String?
                val icon: ImageView = ViewUtils.findViewAs(convertView, R.id.img_sound_program_row,
                        "null cannot be cast to non-null type android.widget.ImageView") as ImageView
                // Falls back to -1 when the program is null or has no entry in
                // DeviceState.iconIds.
                val iconResId: Int = if (program == null) -1 else (DeviceState.iconIds.get(program) as Int?) ?: -1
                icon.setImageResource(iconResId)
                val label: TextView = convertView.findViewById(R.id.text_sound_program_row) as TextView
                // The label stays null while context is unset; otherwise RoomInfo translates the
                // program name.
                label.setText(if (context == null) null else (context as RoomInfo).translateLabel(program))
                val selected = convertView.findViewById<View>(R.id.view_selected_indicator)
                // Only the row whose name equals the fragment value shows the selected marker.
                // When both are null, the null program row also shows it.
                if (program == fragment as String?) {
                    selected.visibility = View.VISIBLE
                } else {
                    selected.visibility = View.GONE
                }

                // Returns the newly inflated or recycled row.
                return convertView
            }
        }
    }
}
