/*
 * Draws one of three cell styles, chosen by the mode fixed at construction. Mode 0 shows each item
 * as a folder row titled with the item's text. Mode 1 shows a routine icon that DeviceState picks
 * from the item's number. Every other mode shows a source icon from the item's number and blanks
 * the caption. Items must therefore be CharSequence values in mode 0 and Number values otherwise,
 * or the cast in getView throws.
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
import app.alexa.DeviceState
import com.dalratix.av.musiccastcontroller.R

internal class GridMenuAdapter(
    activity: FragmentActivity,
    private val layoutRes: Int,
    private val items: List<Any?>, private val mode: Int
) : ArrayAdapter<Any?>(activity, layoutRes, items) {
    private val inflater: LayoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        when (mode) {
            // folder list
            0 -> {
                var view = view ?: inflater.inflate(layoutRes, null)

                val preset_num: TextView = view.findViewById(R.id.text_preset_num)
                val preset_title: TextView = view.findViewById(R.id.text_preset_title)
                val preset_sub: TextView = view.findViewById(R.id.text_preset_sub)
                val albumart: View = view.findViewById(R.id.layout_preset_albumart)
                val preset_albumart: ImageView =
                    view.findViewById(R.id.img_listbrowse_row_albumart)
                val preset_albumart_default: ImageView =
                    view.findViewById(R.id.img_listbrowse_row_default)

                // A recycled row is reset in full on every bind: the number and subtitle are
                // hidden, the default art is made invisible and the folder drawable is shown.
                preset_num.text = " "
                preset_num.setVisibility(View.GONE)
                albumart.visibility = View.VISIBLE
                preset_albumart_default.visibility = View.INVISIBLE
                preset_albumart.visibility = View.VISIBLE
                preset_albumart.setImageResource(R.drawable.ic_list_folder)
                preset_sub.visibility = View.GONE
                // A null item gives an empty title. Any other non-CharSequence item throws
                // ClassCastException.
                preset_title.text = items.get(position) as CharSequence?
                preset_sub.text = ""

                return view
            }

            // routine icons
            1 -> {
                val routineView = view ?: inflater.inflate(layoutRes, null)

                // toInt truncates, so a Double of 2.7 selects icon index 2.
                val index = (items.get(position) as Number).toInt()
                val menuGridViewRow: ImageView =
                    routineView.findViewById(R.id.img_menu_gridview_row)
                menuGridViewRow.setImageResource(DeviceState.getRoutineIcon(index))
                // Descriptions count from one, so position 0 reads as the routine icon text
                // followed by " 1".
                menuGridViewRow.contentDescription = context.getString(R.string.text_routine_icon) + " " + (position + 1)

                return routineView
            }

            else -> {
                var view = view ?: inflater.inflate(layoutRes, null)

                val index = (items.get(position) as Number).toInt()
                val menuGridViewRow: ImageView =
                    view.findViewById(R.id.img_menu_gridview_row)
                menuGridViewRow.setImageResource(DeviceState.getSourceIcon(index))
                menuGridViewRow.contentDescription = context.getString(R.string.text_source) + " " + (position + 1)

                val textGridViewRow: TextView =
                    view.findViewById(R.id.text_menu_gridview_row)
                // The caption is blanked for every source cell, so a recycled view shows only the
                // icon.
                textGridViewRow.text = ""

                return view
            }
        }
    }
}
