/*
 * Renders one list row per File, choosing among three looks: folder, audio file, or other file.
 * Each row's child views are found once and kept in a TrackItemViews holder on the view tag, so
 * recycled rows are rebound without lookups. Folders show their modified date, or a storage label
 * and path when showStorageRoot is set and UiHelper reports an external SD card path for them.
 * Audio files show their size in MB and may show an option button tied to a song id from the
 * current child QueueFragment. notifyDataSetChanged keeps selectedPosition from pointing past the
 * end of items.
 */
package app.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentActivity
import app.albumart.LocalBrowseCursorAdapter
import app.res.ContextColors
import app.ui.util.UiHelper
import app.util.FileTypes
import app.browse.ActionClickListener
import app.base.QueueFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.io.File
import java.util.Locale

class FolderBrowseAdapter(
    @JvmField val context: Context,
    val items: ArrayList<File>
) : ArrayAdapter<File>(context, R.layout.row_list_local_container, items) {

    /**
     * When true, entries for which UiHelper.getExternalSdCardPath returns non-null are titled as
     * external storage instead of by file name; false by default.
     */
    @JvmField
    var showStorageRoot: Boolean = false

    @JvmField
    val rowLayoutId: Int = R.layout.row_list_local_container

    @JvmField
    val inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater

    /**
     * Holds -1 for no selection; this class only lowers it in notifyDataSetChanged.
     */
    @JvmField
    var selectedPosition: Int = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: TrackItemViews
        // Every inflated row layout must contain all five ids, since the holder built here is the
        // only place they are looked up.
        if (null == convertView) {
            v = inflater.inflate(rowLayoutId, null)
            holder = TrackItemViews().also {
                it.title = v.findViewById(R.id.text1_listbrowseandroid_row)
                it.subtitle = v.findViewById(R.id.text2_listbrowseandroid_row)
                it.detail = v.findViewById(R.id.text_time_listbrowseandroid_row)
                it.icon = v.findViewById(R.id.img_local_list_albumart)
                it.container = v.findViewById(R.id.ic_list_option)
            }
            v.tag = holder
        } else {
            v = convertView
            holder = convertView.tag as TrackItemViews
        }

        val item: File = items[position]

        val options = holder.container
        // Hidden on every bind because a recycled row may still show the button from an earlier
        // audio file; only the audio branch makes it visible again.
        options.visibility = View.GONE

        val isStorage = null != UiHelper.getExternalSdCardPath(item) && showStorageRoot

        val title = holder.title
        if (isStorage) {
            title.setText(R.string.text_external_storage)
        } else {
            title.text = item.name
        }

        // The detail view is always hidden here and never shown again by this adapter.
        holder.detail.visibility = View.GONE

        if (item.isDirectory) {
            holder.icon.setImageResource(R.drawable.ic_list_folder)
            title.setTextColor(ContextColors.getColor(context, R.color.text_list_main))

            val subtitle = holder.subtitle
            subtitle.visibility = View.VISIBLE
            subtitle.text = if (isStorage) {
                UiHelper.getExternalSdCardPath(item)
            } else {
                DateUtils.formatDateTime(context, item.lastModified(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_ALL)
            }
        } else {
            if (item.isFile) {
                val FS = LocalBrowseCursorAdapter.defaultValue
                // Reaching this branch requires the adapter's context to be a MainActivity,
                // because the cast below fails for any other context.
                if (FileTypes.isAudioFile(item.path)) {
                    title.setTextColor(ContextColors.getColor(context, R.color.text_list_main))
                    holder.icon.setImageResource(R.drawable.ic_list_contents)
                    val subtitle = holder.subtitle
                    subtitle.visibility = View.VISIBLE
                    // The first division is on the Long length, so it drops any part below a whole
                    // KB. For example, 5,243,000 bytes / 1024 = 5120, and 5120 / 1024.0f = 5.0,
                    // shown as "5.00 MB". Locale.ENGLISH keeps the decimal separator a dot.
                    val a = arrayOf<Any>(item.length() / 1024 / 1024.0f)
                    subtitle.text = String.format(Locale.ENGLISH, "%.2f", *a) + " MB"

                    // The option button is shown only when the child fragment knows this file
                    val fragment = (context as MainActivity).supportFragmentManager.findFragmentById(R.id.layout_fragment_child) as QueueFragment?
                    if (fragment != null) {
                        // A negative id means the fragment has no song for this path, so the
                        // button stays hidden.
                        val id = fragment.getSongIdFromPath(item.path)
                        if (id >= 0) {
                            options.setVisibility(View.VISIBLE)
                            options.setOnClickListener(ActionClickListener(3, id, this))
                        }
                    }
                    // Returning early skips the subtitle hiding below, which would otherwise blank
                    // out the size text.
                    return v
                }
                // Files that are not audio are greyed out, with a transparent icon and no
                // subtitle.
                title.setTextColor(ContextColors.getColor(context, R.color.customGray1))
                holder.icon.setImageResource(R.color.transparent)
            } else {
                holder.icon.setImageResource(R.color.transparent)
                title.setTextColor(ContextColors.getColor(context, R.color.customGray1))
            }
            holder.subtitle.visibility = View.GONE
        }

        return v
    }

    /**
     * If the list shrank, the selection is clamped to the last index. For example, a selection of
     * 5 with 3 items becomes 2, and an empty list gives -1. Smaller values are left unchanged.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        if (selectedPosition > items.size - 1) {
            selectedPosition = items.size - 1
        }
    }

    companion object {
        const val zero: Int = 0
    }
}
