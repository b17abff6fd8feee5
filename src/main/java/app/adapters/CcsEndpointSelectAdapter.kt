/*
 * Fills list rows for four kinds of picker, chosen by mode. Mode 0 shows endpoint keys with a
 * label, a shortened URL and topic, and a radio button; mode 1 shows DeviceInfo2 model names as
 * checked text; mode 2 shows Pair quality options with a radio button; any other mode shows source
 * ids drawn from a RoomInfo. Each branch marks the row that matches the public selected field,
 * which init seeds with an empty string or null depending on mode. Only mode 0 keeps a view holder
 * in the row tag; the other modes look up their views on every call.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.FragmentActivity
import app.alexa.DeviceState
import app.alexa.EndpointConfig
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.model.DeviceInfo2
import app.model.Pair
import app.model.RoomInfo
import app.settings.Helpers
import app.collections.CollectionUtils
import app.res.ContextColors
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R

class CcsEndpointSelectAdapter(private val context: FragmentActivity, private val layoutRes: Int,
                               private val items: List<Any?>, private val mode: Int) : ArrayAdapter<Any?>(context, layoutRes, items) {
    private val inflater: LayoutInflater
    /**
     * Mode 0, 1 and 2 compare this to their row as a String, and the last branch casts it to
     * RoomInfo once it is non-null. It is read only inside getView, so a visible row shows a new
     * value only after it is bound again.
     */
    @JvmField
    var selected: Any? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        when (mode) {
            0 -> {
                val holder: RadioItemViews
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null)
                    holder = RadioItemViews()
                    // The holder is filled once for each inflated row and stored in the tag, so a
                    // recycled row skips the findViewById lookups.
                    holder.title = convertView!!.findViewById<View>(R.id.text_ccs_endpoint_name) as TextView
                    holder.subtitle = convertView.findViewById<View>(R.id.text_ccs_endpoint_subtext) as TextView
                    holder.radioButton = convertView.findViewById<View>(R.id.radioButton_ccs_endpoint) as AppCompatRadioButton
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as RadioItemViews
                }
                val key = items[position] as String
                val map = EndpointConfig.endpointLabels
                // A key with no entry in endpointLabels gets an empty title instead of null.
                val label = if (map[key] != null) map[key] else ""
                holder.title.text = label
                val urlWithoutProtocol: String?
                urlWithoutProtocol = if ("ccs_other" == key) {
                    "Please edit URL\nPlease edit Root Topic"
                } else {
                    var url: String = EndpointConfig.getEndpointUrl(context, key)
                    url = url.replace("https://", "", false)
                    url = url.replace(".execute-api.us-east-1.amazonaws.com", " , ", false)
                    val text = Helpers.appendChar(url, '\n')
                            .append(EndpointConfig.getEndpointTopic(context, key)).toString()
                    // When isEndpointEnabled(key) is true, the subtitle also gets " , [Cert
                    // Change]" through StringUtils.appendText. Otherwise the URL and topic text is
                    // used as is.
                    val isNewCert = EndpointConfig.isEndpointEnabled(key)
                    if (isNewCert) {
                        StringUtils.appendText(text, " , [Cert Change]")
                    } else {
                        text
                    }
                }
                holder.subtitle.text = urlWithoutProtocol
                // Mode 0 starts with selected set to "", so no radio button is checked until a
                // caller stores a key.
                val isSel = selected as String? == key
                holder.radioButton.isChecked = isSel
            }
            1 -> {
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null)
                }
                val item = items[position] as DeviceInfo2
                val view = ViewUtils.findView(convertView, R.id.text_model_name,
                        "null cannot be cast to non-null type android.widget.CheckedTextView") as CheckedTextView
                if (item.modelName == selected as String?) {
                    // Both branches set the typeface and the checked state, because a recycled
                    // view still carries the style of the row it showed before.
                    view.typeface = Typeface.create(view.typeface, Typeface.BOLD)
                    view.isChecked = true
                } else {
                    view.typeface = Typeface.create(view.typeface, Typeface.NORMAL)
                    view.isChecked = false
                }
                view.text = item.modelName
            }
            2 -> {
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null)
                }
                val item = items[position] as Pair
                val view = ViewUtils.findView(convertView, R.id.text1_listbrowseandroid_row,
                        "null cannot be cast to non-null type android.widget.TextView") as TextView
                // The background layout and the radio button are looked up directly, so layoutRes
                // must contain both ids.
                val layout = convertView.findViewById<View>(R.id.layout_listbrowseandroid_row_background)
                val radioButton = convertView.findViewById<RadioButton>(R.id.radiobutton_pandora_account)
                val isSel = item.name == selected as String?
                radioButton.isChecked = isSel
                // This local mode shadows the constructor property and holds the quality key of
                // the row.
                val mode = item.name
                // Only four keys have a display string. For example, "cd_44_16" shows
                // text_qobuz_quality_cd_16_44, and any other key shows an empty text.
                view.text = (if ("hr_192_24" == mode) {
                    context.getString(R.string.text_qobuz_quality_hires_24_192)
                } else if ("hr_96_24" == mode) {
                    context.getString(R.string.text_qobuz_quality_hires_24_96)
                } else if ("cd_44_16" == mode) {
                    context.getString(R.string.text_qobuz_quality_cd_16_44)
                } else if ("mp3_320" == mode) {
                    context.getString(R.string.text_qobuz_quality_mp3_320)
                } else {
                    ""
                } )
                // The mask check changes only the text colour and the background: text_main with a
                // clickable background, or a grey colour with a transparent one. No click handling
                // is set here.
                val feature = item.hasMask(FeatureFlags.maskFlag)
                if (feature) {
                    view.setTextColor(ContextColors.getColor(context, R.color.text_main))
                    layout.setBackgroundResource(R.drawable.clickable_background_general)
                } else {
                    view.setTextColor(ContextColors.getColor(context, R.color.ltGray_night_mode_customGray2))
                    layout.setBackgroundResource(R.color.transparent)
                }
            }
            else -> {
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null)
                }
                // In this branch each item is a source id, or "none".
                val id = items[position] as String?
                val titleView = ViewUtils.findView(convertView, R.id.text_source_title,
                        "null cannot be cast to non-null type android.widget.TextView") as TextView
                val subtitleView = convertView.findViewById<TextView>(R.id.text_source_sub)
                val iconImg = convertView.findViewById<ImageView>(R.id.img_source_icon)
                // The subtitle is always hidden and emptied in this branch.
                subtitleView.visibility = View.GONE
                // While selected is null, which is the starting state for mode 3, the title,
                // subtitle and image are blanked. A RoomInfo has to be stored before any row shows
                // content.
                if (selected != null) {
                    if ("none" == id) {
                        titleView.setText(R.string.text_alarm_none)
                        iconImg.setImageResource(R.drawable.ic_list_contents)
                    } else {
                        val roomInfo = selected as RoomInfo
                        val name = roomInfo.getTranslatedName(id)
                        titleView.text = name
                        // Ids found in DeviceState.sourceSet keep the icon's own colours. Other
                        // ids are tinted with tint_color. Clearing the filter matters because a
                        // recycled row may still carry the tint of an earlier source.
                        if (CollectionUtils.containsItem(DeviceState.sourceSet, id)) {
                            val roomInfo = selected as RoomInfo
                            iconImg.setImageResource(roomInfo.getSourceId(id))
                            iconImg.clearColorFilter()
                        } else {
                            val roomInfo = selected as RoomInfo
                            iconImg.setImageResource(roomInfo.getSourceId(id))
                            iconImg.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
                        }
                    }
                    subtitleView.text = ""
                } else {
                    titleView.text = ""
                    subtitleView.text = ""
                    iconImg.setImageDrawable(null)
                }
            }
        }
        return convertView
    }

    /**
     * Modes 1, 2 and 3 start with selected as null. Mode 0 and every mode above 3 start with "",
     * which mode 0 compares as a key.
     */
    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val isInitSelectObj = mode != 1 && mode != 2 && mode != 3
        selected = if (isInitSelectObj) "" else null
    }
}
