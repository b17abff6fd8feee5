/*
 * Shows a fixed set of setting cards, each with a text and an icon chosen from the row's string
 * id. Every row uses row_other_card, and a row is inflated only when no recycled view is passed
 * in.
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
import app.alexa.ViewUtils
import app.res.ContextColors
import com.dalratix.av.musiccastcontroller.R

class OtherCardAdapter(private val context: FragmentActivity, private val items: ArrayList<String>) : ArrayAdapter<String>(context, R.layout.row_other_card, items) {
    private val inflater: LayoutInflater
    private val layoutRes: Int
    /**
     * layoutRes repeats the layout given to the ArrayAdapter constructor, so inflation and the
     * superclass use the same resource.
     */
    init {
        layoutRes = R.layout.row_other_card
         inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null)
        }
        val id = items[position]
        val stringView = ViewUtils.findView(convertView, R.id.text_other_card,
                "null cannot be cast to non-null type android.widget.TextView") as TextView
        // The icon view is looked up directly, so row_other_card must contain img_other_card.
        val imageView = convertView!!.findViewById<ImageView>(R.id.img_other_card)
        // The ids "amazon" and "google" keep their icon's own colours through clearColorFilter,
        // which also removes any tint left by a recycled row. The other four known ids are tinted
        // with tint_color. An id that matches no branch leaves the views untouched, so a recycled
        // row keeps its earlier text and icon.
        when (id) {
            "surround" -> {
                stringView.setText(R.string.text_set_surround)
                imageView.setImageResource(R.drawable.ic_bt_loudspeaker)
                imageView.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            }
            "stereo" -> {
                stringView.setText(R.string.text_set_stereo)
                imageView.setImageResource(R.drawable.ic_bt_loudspeaker)
                imageView.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            }
            "account" -> {
                stringView.setText(R.string.text_setup_streaming_service_account)
                imageView.setImageResource(R.drawable.ic_routine_person)
                imageView.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            }
            "source" -> {
                stringView.setText(R.string.text_edit_source)
                imageView.setImageResource(R.drawable.ic_input_audio_s)
                imageView.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            }
            "amazon" -> {
                stringView.setText(R.string.text_alexa_setup)
                imageView.setImageResource(R.drawable.ic_alexa_setup)
                imageView.clearColorFilter()
            }
            "google" -> {
                stringView.setText(R.string.text_google_action_setup)
                imageView.setImageResource(R.drawable.ic_google_action_setup)
                imageView.clearColorFilter()
            }
        }
        return convertView
    }

}
