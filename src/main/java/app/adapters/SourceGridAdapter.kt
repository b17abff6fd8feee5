/*
 * Fills a grid of SourceItem entries in one of two forms, chosen by whether the layout holds
 * checkBox1. With a check box, each source shows its icon and label, a check state read from
 * uncheckedStates, and a rename click through ClickDispatcher kind 6 when its input allows
 * renaming. Without one, a source shows either the large icon alone or the small icon with its
 * label, depending on DeviceState.sourceSet, and on large screens rows fade in one after another.
 * Views are kept in a CheckableItemViews tag, and dimmed items are drawn fully transparent.
 */
package app.adapters

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import app.alexa.DeviceState
import app.items.SourceItem
import app.ui.ClickDispatcher
import app.ui.util.UiHelper
import app.collections.CollectionUtils
import app.res.ContextColors
import com.dalratix.av.musiccastcontroller.R
import java.util.HashMap

class SourceGridAdapter(activity: FragmentActivity, private val layoutRes: Int,
                        private val items: MutableList<SourceItem>) : ArrayAdapter<SourceItem>(activity, layoutRes, items) {
    private val inflater: LayoutInflater
    /**
     * Keys are a device UDN joined directly with a source id. A source whose key is absent is
     * shown as checked.
     */
    @JvmField var uncheckedStates: HashMap<String, Boolean>? = null
    private val context: Context

    /** The screen that owns the grid (EditSourceFragment puts itself here; ClickDispatcher kind 6 and RoomVisibilityListener read it). */
    @JvmField var extra: Any? = null
    /**
     * A value of 0 means source_in is loaded the first time a row animates. Setting another
     * animator resource before that replaces it.
     */
    var animResId = 0
    /**
     * This is the highest position already faded in. Rows at or below it are not animated again,
     * so scrolling back does not replay the effect. Starting at -1 lets position 0 animate.
     */
    var lastAnimatedPosition = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: CheckableItemViews
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null)
            holder = CheckableItemViews()
            // icon, checkBox and container may be missing, because the grid layout and the edit
            // layout differ. The code reaches them only through null checks or ?.
            holder.icon = convertView.findViewById<View>(R.id.img_premium_service) as ImageView?
            holder.icon2 = convertView.findViewById<View>(R.id.img_other_icon) as ImageView
            holder.text = convertView.findViewById<View>(R.id.text_source_name) as AppCompatTextView
            holder.checkBox = convertView.findViewById<View>(R.id.checkBox1) as AppCompatCheckBox?
            holder.container = convertView.findViewById<View>(R.id.view_icon_stroke)
            convertView.tag = holder
        } else {
            holder = convertView.tag as CheckableItemViews
        }
        val item = items[position]
        val roomInfo = item.roomInfo
        val checkBox = holder.checkBox
        val id = item.sourceId
        // A check state is applied only when the row has a check box, a room with a device, and
        // uncheckedStates is set.
        if (checkBox != null && roomInfo != null) {
            val deviceInfo = roomInfo.device
            if (deviceInfo != null && uncheckedStates != null) {
                val udn = deviceInfo.getUdn()
                // For example, a UDN "uuid:abc" and source id "hdmi1" give the tag and key
                // "uuid:abchdmi1".
                checkBox.tag = udn + id
                val obj = uncheckedStates!![udn + id]
                // Only the presence of an entry matters here. Any stored value, even true, leaves
                // the box unchecked.
                if (obj == null) {
                    checkBox.isChecked = true
                } else {
                    checkBox.isChecked = false
                }
                // The listener is replaced on every bind, so it carries this row's UDN and id
                // rather than those of the row the view held before.
                val listener = RoomVisibilityListener(this, udn, id)
                checkBox.setOnCheckedChangeListener(listener)
            }
        }
        val cs = item.label
        val resId = item.iconRes
        val v: View
        if (checkBox != null) {
            holder.icon2.setImageResource(resId)
            // Sources found in DeviceState.sourceSet keep the icon's own colours. Others are
            // tinted with tint_color, and clearing the filter removes a tint left by recycling.
            if (CollectionUtils.containsItem(DeviceState.sourceSet, id)) {
                holder.icon2.clearColorFilter()
            } else {
                holder.icon2.setColorFilter(ContextColors.getColor(context, R.color.tint_color))
            }
            holder.text.text = cs
            holder.text.contentDescription = cs
            // A source counts as usable only when the room's inputs map has a record for its id
            // with renameEnable set. features is force-unwrapped, so it must be non-null whenever
            // roomInfo and id are present.
            var usable = false
            if (roomInfo != null && id != null) {
                val map = roomInfo.features!!.inputs
                if (map.containsKey(id)) {
                    val record = map[id]
                    if (record!!.renameEnable) {
                        usable = true
                    }
                }
            }
            // Usable rows get full alpha, a clickable background and a ClickDispatcher of kind 6
            // on the icon. Others are dimmed to 0.3 and 0.1, and their click is removed so a
            // recycled view does not keep an old handler.
            if (usable) {
                holder.text.alpha = 1.0f
                holder.container?.alpha = 1.0f
                holder.icon2.setBackgroundResource(R.drawable.clickable_background_general)
                v = holder.icon2
                val listener = ClickDispatcher(this, id, 6)
                v.setOnClickListener(listener)
            } else {
                holder.text.alpha = 0.3f
                holder.container?.alpha = 0.1f
                holder.icon2.background = null
                v = holder.icon2
                v.setOnClickListener(null)
            }
        } else {
            // Autosize is turned off and a fixed text_small size is applied only when the label
            // changes. Below O_MR1 this happens only for views implementing AutoSizeableTextView.
            if (holder.text.text != cs) {
                val txtView = holder.text
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= Build.VERSION_CODES.O_MR1) {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(txtView, TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                } else if (txtView is AutoSizeableTextView) {
                    txtView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                }
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_small))
            }
            // A source in DeviceState.sourceSet shows only the large icon, with a blank label and
            // its content description on the icon. Any other source shows the small icon and the
            // label. Because the label is blanked in the first case, the next bind's text
            // comparison differs and the size reset above runs again.
            val show = CollectionUtils.containsItem(DeviceState.sourceSet, id)
            if (show) {
                holder.icon?.visibility = View.VISIBLE
                holder.icon?.setImageResource(resId)
                holder.icon2.visibility = View.GONE
                holder.text.text = ""
                holder.icon?.contentDescription = cs
            } else {
                holder.icon?.visibility = View.GONE
                holder.icon2.visibility = View.VISIBLE
                holder.icon2.setImageResource(resId)
                holder.text.text = cs
                holder.icon?.contentDescription = null
            }
            holder.text.post(Runnable {

                val count = holder.text.getLineCount()

                val posTop = holder.text.getBaseline()
                val posBottom = holder.text.getMeasuredHeight() + posTop.toInt()

                val haveLand = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            }
            )
        }
        // A dimmed item is made fully transparent but keeps its place in the grid.
        if (item.isDimmed) {
            convertView!!.alpha = 0.0f
        } else {
            convertView!!.alpha = 1.0f
        }
        convertView!!.clearAnimation()
        // grid items without a check box fade in one after another
        if (checkBox == null && UiHelper.isLargeScreen(getContext()) && lastAnimatedPosition < position) {
            convertView!!.alpha = 0.0f
            if (animResId == 0) {
                animResId = R.animator.source_in
            }
            val animator = AnimatorInflater.loadAnimator(context, animResId)
            animator.setTarget(convertView)
            animator.startDelay = (50 * position).toLong()
            animator.start()
            lastAnimatedPosition = position
        }
        return convertView
    }

    companion object {
        const val defaultFlag: Int = 0
    }

    /**
     * The activity serves both as the context for colours, dimensions and animators and as the
     * source of the layout inflater.
     */
    init {
        context = activity

        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
