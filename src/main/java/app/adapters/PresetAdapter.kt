/*
 * Binds preset rows in one of two ways, chosen by mode. PRESET rows read KeyValue items, and any
 * other mode treats items as tuner CachedEntry items. In PRESET mode the key is the preset id,
 * which presetStore translates into the second line, and activeIds dims entries whose id is
 * missing. In tuner mode the title comes from user labels and station data cached in the
 * "tuner_info_cache.dat" shared preferences, from the entry's label, or from the formatted
 * frequency. Both modes show the option icon only when isLocked and isReadOnly are false and
 * presetStore offers move or clear. No view holder is kept, so views are looked up on every bind.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import app.model.CachedEntry
import app.model.ParamRange
import app.model.KeyValue
import app.model.RoomInfo
import app.settings.Helpers
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R

/**
 * List adapter that displays Music Cast preset entries,
 * either as generic presets or as tuner presets.
 */
class PresetAdapter(context: FragmentActivity,
        @param:LayoutRes @field:LayoutRes private val layoutRes: Int,
        private val items: List<Any>,
        /**
         * Display mode; PRESET or TUNER.
         */
        val mode: Int) : ArrayAdapter<Any>(context, layoutRes, items) {
    /**
     * Kept as a plain Context for the SharedPreferences access in tuner mode.
     */
    private val context: Context
    private val inflater: LayoutInflater
    /**
     * Current preset data store.
     */
    var presetStore: RoomInfo? = null
    /**
     * When set, list options are not shown.
     */
    var isLocked = false
    /**
     * Together with isLocked, this hides the move/clear option icon in both modes.
     */
    var isReadOnly = false
    /**
     * Active preset ids; entries not in this list are dimmed.
     */
    var activeIds: List<String>? = null

    /**
     * Key passed to presetStore.hasEntry when deciding the tuner-mode option icon; preset mode
     * does not read it.
     */
    var lastAction: String? = null

    /**
     * Receiver of the row option taps: the preset list fragment (an AdapterListener or a
     * PresetListListener).
     */
    var listener: Any? = null

    init {
        this.context = context
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Returns list view widget for provided list row. Set the desired
     * details given as the data set.
     *
     * @param position position of row item
     * @param convertView UI view to be updated
     * @param parent parent view group
     * @return row view object for wanted list entry
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A local copy, so that a freshly inflated row can replace a null convertView.
        var convertView = convertView
        when (mode) {
            PRESET -> {
                val entry = items.get(position) as KeyValue
                val md = entry.key
                if (convertView == null)
                    convertView = inflater.inflate(layoutRes, null)
                // The number view may be absent from the layout, so it is handled as nullable; the
                // title and sub views must exist.
                val indexView = convertView!!.findViewById<View>(R.id.text_preset_num) as TextView?
                val nameView = convertView.findViewById<View>(R.id.text_preset_title) as TextView
                val infoView = convertView.findViewById<View>(R.id.text_preset_sub) as TextView
                val optionIcon: View? = convertView.findViewById(R.id.ic_list_option) // options display
                // Hidden first on every bind so a recycled row does not keep the icon; the
                // branches below show it again only when allowed.
                if (optionIcon != null)
                    optionIcon.visibility = View.GONE
                // Numbers are 1-based: row 0 shows "1".
                indexView?.text = (position + 1).toString()
                val data = presetStore
                if (data != null) {
                    // An "unknown" id shows the empty placeholder and dims all three texts to 0.3,
                    // while the value is still shown as the title.
                    val reset = "unknown" == md
                    nameView.text = entry.value
                    if (reset) {
                        infoView.setText(R.string.text_empty)
                        nameView.alpha = 0.3f
                        infoView.alpha = 0.3f
                        if (indexView != null)
                            indexView.alpha = 0.3f
                    } else {
                        infoView.text = data.getTranslatedName(md)
                        nameView.alpha = 1f
                        infoView.alpha = 1f
                        if (indexView != null)
                            indexView.alpha = 1f
                        if (!isLocked && !isReadOnly) { // move preset stuff
                            // In preset mode the icon depends on the net/USB preset functions (the
                            // preset list's func_list) offering move or clear, not on lastAction.
                            val funcs = data.remote?.history
                            val sup = funcs != null && (funcs.contains("move") || funcs.contains("clear"))
                            if (sup) {
                                optionIcon?.visibility = View.VISIBLE
                                // The tap reports the row position with the code 1 through
                                // ItemClickListener.
                                optionIcon?.setOnClickListener(ItemClickListener(position, 1, this))
                            }
                        }
                    }
                } else {
                    nameView.text = ""
                    infoView.text = ""
                }
                // Applied last, so it overrides the alpha set above. An "unknown" entry whose id
                // is listed goes back to full alpha, and an unlisted entry is dimmed even when
                // presetStore is null.
                val active = activeIds
                if (active != null)
                    if (active.contains(md)) {
                        nameView.alpha = 1f
                        infoView.alpha = 1f
                        if (indexView != null)
                            indexView.alpha = 1f
                    } else {
                        nameView.alpha = 0.3f
                        infoView.alpha = 0.3f
                        if (indexView != null)
                            indexView.alpha = 0.3f
                    }
            }
            else -> { // TUNER
                // In tuner mode each item must be a CachedEntry.
                val entry = items.get(position) as CachedEntry
                // A tuner preset entry holds its band in name, its frequency (number) in band and
                // its station text in label.
                val id = entry.name
                if (convertView == null)
                    convertView = inflater.inflate(layoutRes, null)
                val indexView = convertView!!.findViewById<View>(R.id.text_preset_num) as TextView?
                val nameView = convertView.findViewById<View>(R.id.text_preset_title) as TextView
                val infoView = convertView.findViewById<View>(R.id.text_preset_sub) as TextView
                val optionIcon: View? = convertView.findViewById(R.id.ic_list_option) // options display
                if (optionIcon != null)
                    optionIcon.visibility = View.GONE
                indexView?.text = (position + 1).toString()
                // The tuner cache preferences are opened again on each bind.
                val prefs = context.getSharedPreferences("tuner_info_cache.dat", Context.MODE_PRIVATE)
                if ("unknown" == id) {
                    nameView.text = ""
                    infoView.setText(R.string.text_empty)
                    nameView.alpha = 0.3f
                    infoView.alpha = 0.3f
                    if (indexView != null)
                        indexView.alpha = 0.3f
                } else {
                    val fm = "fm" == id
                    val hz = entry.band
                    var name = entry.label
                    if (fm) {
                        val device = presetStore
                        // Defaults used for formatting and the RDS text when presetStore or its
                        // tuner data is absent.
                        var dd = 100
                        var rds = ""
                        if (device != null) {
                            // presetStore must have features here, or this throws.
                            val params = device.features!!
                            val bands = params.tuner
                            if (bands != null) {
                                // Assumes the tuner data holds an "fm" entry of type ParamRange;
                                // its step replaces the default used for formatting.
                                val fm = bands.entries["fm"] as ParamRange
                                if (bands.names.contains("rds")) {
                                    // The stored RDS program service is looked up by frequency
                                    // only when the tuner lists "rds".
                                    val mRds = Helpers.getIndexedPref("rds_program_service", hz, prefs, null)
                                    if (mRds?.isNotEmpty() == true)
                                        rds = mRds
                                    else
                                        rds = ""
                                }
                                dd = fm.step
                            }
                        }
                        // FM title order: user label, entry label, stored RDS name, then the
                        // frequency. Band 87500 gives 87.5, which is formatted with dd and
                        // followed by "MHz".
                        name = Helpers.getIndexedPref("rds_program_service_user", hz, prefs, null)
                        if (name?.isNotEmpty() == true)
                            nameView.text = name
                        else {
                            name = entry.label
                            if (name?.isNotEmpty() == true)
                                nameView.text = name
                            else if (rds.isNotEmpty())
                                nameView.text = rds
                            else {
                                val tmp = UiHelper.formatDistance(dd, hz.toFloat() / 1000)
                                nameView.text = "$tmp MHz"
                            }
                        }
                        infoView.text = "FM"
                    } else if ("am" == id) {
                        // AM title order: user label stored under the same key as FM, then the
                        // entry label, then the raw number; for example, band 1008 shows "1008
                        // kHz".
                        name = Helpers.getIndexedPref("rds_program_service_user", hz, prefs, null)
                        if (name?.isNotEmpty() == true)
                            nameView.text = name
                        else {
                            name = entry.label
                            if (name?.isNotEmpty() == true)
                                nameView.text = name
                            else
                                nameView.text = "$hz kHz"
                        }
                        infoView.text = "AM"
                    } else if ("dab" == id) {
                        // DAB title order: user label, entry label, stored DAB service label, then
                        // the bare number.
                        name = Helpers.getIndexedPref("dab_service_label_user", hz, prefs, null)
                        if (name?.isNotEmpty() == true)
                            nameView.text = name
                        else {
                            name = entry.label
                            if (name?.isNotEmpty() == true)
                                nameView.text = name
                            else {
                                name = Helpers.getIndexedPref("dab_service_label", hz, prefs, null)
                                if (name?.isNotEmpty() == true)
                                    nameView.text = name
                                else
                                    nameView.text = hz.toString()
                            }
                        }
                        infoView.text = "DAB"
                    } else {
                        // Any other band shows the number and the band id as given.
                        nameView.text = hz.toString()
                        infoView.text = id
                    }
                    val data = presetStore
                    if (!isLocked && !isReadOnly && data != null) { // move preset stuff
                        // Unlike preset mode, the icon here depends on presetStore.hasEntry with
                        // lastAction, and taps go to RowClickListener with the title view and code
                        // 2.
                        val opt = data.hasEntry(lastAction, "move") || data.hasEntry(lastAction, "clear")
                        if (opt) {
                            optionIcon?.visibility = View.VISIBLE
                            optionIcon?.setOnClickListener(RowClickListener(this, position, nameView, 2))
                        }
                    }
                    // Known tuner rows are always shown at full alpha; activeIds is not applied in
                    // this mode.
                    nameView.alpha = 1f
                    infoView.alpha = 1f
                    if (indexView != null)
                        indexView.alpha = 1f
                }
            }
        }
        // Stops any animation left on a recycled row.
        convertView!!.clearAnimation()
        return convertView
    }

    companion object {

        /**
         * Any mode other than PRESET, NONE included, takes the tuner branch.
         */
        const val PRESET = 0
        const val TUNER = 1
        const val NONE = -1
    }
}
