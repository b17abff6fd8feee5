/*
 * Binds a list of CD track titles to rows, keeping the looked-up child views in a SourceItemViews
 * holder stored as the row tag so recycled rows skip the lookups. The playback and
 * showTrackNumbers fields are read on every getView call, so a change to either shows only when
 * rows are bound again.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.model.CdPlayInfo
import app.res.ContextColors
import com.dalratix.av.musiccastcontroller.R

class CdTrackAdapter(private val context: FragmentActivity, private val tracks: List<Any>) : ArrayAdapter<Any>(context, 0, tracks) {

    private val inflater: LayoutInflater
    /**
     * Playback data; its current track is shown highlighted.
     */
    var playback: CdPlayInfo? = null
    /**
     * Controls tracks number prefix view; if visible
     * item icon is removed, and vice versa.
     */
    var showTrackNumbers = false

    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * A new row is inflated and its holder filled once. A recycled convertView gets its holder
     * back from the tag, so it must come from this same layout. Every view that an earlier binding
     * could have changed is set again here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row: View
        val views: SourceItemViews
        if (convertView == null) {
            row = inflater.inflate(R.layout.row_list_yxc_browse, null)
            views = SourceItemViews()
            views.icon = row.findViewById<View>(R.id.img_listbrowse_row_albumart) as ImageView
            views.badge = row.findViewById<View>(R.id.img_listbrowse_row_default) as ImageView
            views.title = row.findViewById<View>(R.id.text_listbrowse_row) as TextView
            views.icon2 = row.findViewById<View>(R.id.cmp_listbrowse_row_listarrow) as ImageView
            views.container = row.findViewById<View>(R.id.layout_listbrowse_jumpline_row_content)
            views.subtitle = row.findViewById<View>(R.id.text_listbrowse_jumpline_row_hide) as TextView
            views.detail = row.findViewById<View>(R.id.text_listbrowse_tracknum) as TextView
            row.setTag(views)
        } else {
            row = convertView
            views = row.getTag() as SourceItemViews
        }
        val order = showTrackNumbers
        val block = views.icon
        val index = views.detail
        // With numbers on, the icon is hidden and row 0 reads "1." while row 4 reads "5.". With
        // them off, the number view is hidden and the icon is shown.
        if (order) {
            block.visibility = View.GONE
            index.visibility = View.VISIBLE
            index.text = (position + 1).toString() + "."
        } else {
            block.visibility = View.VISIBLE
            index.visibility = View.GONE
        }
        val iconTop = views.badge
        // The badge is hidden and its animation stopped on each bind, since a recycled row may
        // still carry both.
        iconTop.visibility = View.GONE
        iconTop.clearAnimation() // stop any animation (!)

        val icon = views.icon2
        if (icon != null)
            icon.visibility = View.GONE
        val label = views.title
        // Each item must be a CharSequence; any other type makes this cast throw.
        val item = tracks.get(position) as CharSequence
        label.text = item
        val active = playback
        // The row is highlighted when position + 1 equals the track number, so row 0 matches 1. A null
        // playback leaves every row in the normal colour.
        val colorRes = if (active != null)
            if (position + 1 == active.trackNumber) R.color.text_list_playing else R.color.text_list_main
        else
            R.color.text_list_main
        label.setTextColor(ContextColors.resolveColor(context, colorRes))
        block.setImageResource(R.drawable.ic_list_contents)
        block.tag = null// reset tag !

        // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
        views.subtitle.visibility = View.INVISIBLE

        views.container.visibility = View.VISIBLE
        return row
    }
}
