/*
 * Shows a dialog with the current zone's tuner presets while an automatic preset memory run is in
 * progress, and shows whether that run is still going. onCreateDialog inflates the layout, binds
 * the list adapter to a shared presets list and sizes the window. onResume then calls
 * refreshPresetList, which refills that list from either the band's own preset cache or the common
 * one and updates the progress bar, text and button title. The band comes from the "band" argument
 * read in onCreate. Dismissing while the zone's play info is still partial sends a PUT carrying
 * the band to the device manager.
 */
package app.listeners

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.adapters.PresetAdapter
import app.base.ManagedFragment
import app.model.CachedEntry
import app.model.ServiceNameCache
import com.dalratix.av.musiccastcontroller.R
import java.util.ArrayList

class AutoPresetDialogFragment : ManagedFragment(), View.OnClickListener {

    /**
     * Created in onCreateDialog with mode 1 over presets; because it is lateinit,
     * refreshPresetList must not run before onCreateDialog.
     */
    private lateinit var presetAdapter: PresetAdapter

    private var listView: ListView? = null
    /**
     * The same list instance the adapter holds, so refreshPresetList changes it in place and the
     * adapter picks that up on notifyDataSetChanged.
     */
    private var presets: ArrayList<CachedEntry>? = null
    /**
     * "am", "fm" or "dab" selects a per-band list; any other value or null gives no list in
     * separate mode, and onDismiss needs it non-null while the run is partial.
     */
    private var band: String? = null

    private var cancelButton: AppCompatButton? = null
    private var progressBar: ProgressBar? = null
    private var descText: TextView? = null

    /**
     * Centres the window and sets it to match-parent (gravity 17, width and height -1), then sets
     * margins on the base layout. Landscape uses general_8 top and bottom with general_80 on the
     * sides; any other orientation uses general_24 top and bottom with general_8 on the sides. A
     * null dialog changes nothing, and fragmentView must already be inflated.
     */
    private fun applyDialogLayout(dialog: Dialog?, mode: Int) {
        if (dialog != null) {
            val dialogWindow: Window = dialog.window!!
            val attributes = dialogWindow.attributes
            attributes.gravity = 17
            attributes.width = -1
            attributes.height = -1
            dialogWindow.attributes = attributes
            val view3 = fragmentView!!.findViewById<View>(R.id.layout_auto_preset_base)
            val marginLayoutParams = view3.layoutParams as ViewGroup.MarginLayoutParams
            if (mode == Configuration.ORIENTATION_LANDSCAPE) {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.general_8).toInt()
                marginLayoutParams.bottomMargin = resources.getDimension(R.dimen.general_8).toInt()
                marginLayoutParams.leftMargin = resources.getDimension(R.dimen.general_80).toInt()
                marginLayoutParams.rightMargin = resources.getDimension(R.dimen.general_80).toInt()
            } else {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.general_24).toInt()
                marginLayoutParams.bottomMargin = resources.getDimension(R.dimen.general_24).toInt()
                marginLayoutParams.leftMargin = resources.getDimension(R.dimen.general_8).toInt()
                marginLayoutParams.rightMargin = resources.getDimension(R.dimen.general_8).toInt()
            }
            // Needed so new margins apply to a view that is already laid out, as after a rotation.
            view3.requestLayout()
        }
    }

    /**
     * Returns silently when the device manager, current zone or tuner features are missing,
     * leaving the views as they were.
     */
    private fun refreshPresetList() {
        val deviceManager = deviceManager
        if (deviceManager != null) {
            val currentZone = currentZone
            if (currentZone != null) {
                val info = currentZone.features!!
                if (info.tuner != null) {
                    // "separate" means each band keeps its own preset list; any other message,
                    // including null, selects the common list.
                    val presetType: String? = info.tuner!!.pending?.message
                    val presetList: ServiceNameCache? =
                            if (presetType == "separate") {
                                when (band) {
                                    "am" -> {
                                        currentZone.amList
                                    }
                                    "fm" -> {
                                        currentZone.fmList
                                    }
                                    "dab" -> {
                                        currentZone.dabList
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            } else {
                                currentZone.commonList
                            }
                    // With no list found, old items stay shown, but the status views below are
                    // still updated.
                    if (presetList != null) {
                        val items = presets as ArrayList<CachedEntry>
                        // Clearing first keeps repeated resumes from duplicating entries.
                        items.clear()
                        for (entry in presetList.entries) {
                            items.add(entry as CachedEntry)
                        }
                        val d: PresetAdapter = presetAdapter
                        when (d.mode) {
                            0 -> {
                                d.presetStore = currentZone
                            }
                            else -> {
                                d.presetStore = currentZone
                            }
                        }
                        d.notifyDataSetChanged()
                    }
                    val group = currentZone.tunerPlayInfo!!
                    var buttonTitle: Int

                    // Partial means the run is still going: the progress bar shows, the text says
                    // running, and the button reads cancel; otherwise it reads close.
                    if (group.partial) {
                        progressBar!!.visibility = View.VISIBLE
                        descText!!.setText(R.string.text_auto_preset_memory_run)
                        buttonTitle = R.string.text_cancel
                    } else {
                        progressBar!!.visibility = View.GONE
                        descText!!.setText(R.string.text_auto_preset_memory_finished)
                        buttonTitle = R.string.text_close
                    }

                    cancelButton!!.setText(buttonTitle)
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val args = arguments

        if (args != null) {
            band = args.getString("band", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Load data
        refreshPresetList()
    }

    /**
     * Only the cancel/close button is handled; dismissing here goes through onDismiss, which may
     * notify the device.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the margins for the new orientation, since the dialog is not recreated.
        applyDialogLayout(dialog, resources.getConfiguration().orientation)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notify the device when dismissed while the auto preset is still running
        val currentZone = currentZone
        // Sends only while the run is still partial, so closing after it finishes sends nothing.
        if (currentZone!!.tunerPlayInfo!!.partial) {
            deviceManager!!.sendPut(16406, band!!)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater

        // Kept in fragmentView because applyDialogLayout looks up the base layout through it.
        fragmentView = inflater.inflate(R.layout.fragment_auto_preset, null)
        fragmentView!!.isClickable = true
        fragmentView!!.isSoundEffectsEnabled = false

        cancelButton = fragmentView!!.findViewById<View>(R.id.btn_cancel) as AppCompatButton
        cancelButton!!.setOnClickListener(this)

        progressBar = fragmentView!!.findViewById<View>(R.id.progress) as ProgressBar
        descText = fragmentView!!.findViewById<View>(R.id.text_auto_preset_desc) as TextView

        listView = fragmentView!!.findViewById<View>(R.id.listView1) as ListView
        listView!!.setSelector(R.color.transparent)
        presets = ArrayList<CachedEntry>()
        presetAdapter = PresetAdapter(requireActivity(), R.layout.row_list_preset, presets!!, 1)
        listView!!.setAdapter(presetAdapter as PresetAdapter)
        fragmentView!!.setOnClickListener(EmptyClickListener(1))

        // Dialog styling
        val dialog = Dialog(requireActivity(), R.style.MyDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(fragmentView!!)

        // This makes it dismiss on touch outside.
        dialog.setCanceledOnTouchOutside(true)

        // Set layout
        applyDialogLayout(dialog, resources.getConfiguration().orientation)

        return dialog
    }

    companion object {

        const val DEFAULT_MODE: Int = 0
    }
}
