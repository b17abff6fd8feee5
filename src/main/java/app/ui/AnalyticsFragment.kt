/*
 * Shows a full-screen dialog with one switch that turns usage-data collection on or off.
 * onCreateDialog inflates the layout, wires the back button and the collection row to onClick, and
 * builds the AnalyticsHelper. onStart then sets the switch from option.dat. A tap on the row flips
 * the switch, tells the helper, and writes the new state back, so the next onStart shows the saved
 * choice.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.SwitchCompat
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import com.dalratix.av.musiccastcontroller.R

/**
 * Opened from app settings (btn_analytics). One switch turns usage-data collection on or off; the
 * choice is kept in option.dat under analytics_collection, the key AnalyticsHelper and the user
 * agreement read.
 */
class AnalyticsFragment : ManagedFragment(), View.OnClickListener {
    /**
     * Set in onCreateDialog; onStart and onClick use it with !!, so both rely on the dialog having
     * been created first.
     */
    private var collectionSwitch: SwitchCompat? = null
    private var helper: AnalyticsHelper? = null

    override fun onStart() {
        super.onStart()
        val options = requireActivity().getSharedPreferences("option.dat", 0)
        // When no choice has been saved yet, the default true shows collection as on.
        collectionSwitch!!.isChecked = options.getBoolean("analytics_collection", true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.layout_analytics_collection -> {
                // The new state comes from the switch rather than from option.dat, so it follows
                // what the user currently sees.
                val newState = !collectionSwitch!!.isChecked
                collectionSwitch!!.isChecked = newState
                // As in the user agreement: the helper is switched first, then the choice saved.
                if (newState) {
                    helper!!.enableCollection()
                } else {
                    helper!!.disableCollection()
                }
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("analytics_collection", newState)
                // commit writes synchronously, so the saved value is in place before the click
                // handler returns.
                editor.commit()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = requireActivity().layoutInflater.inflate(R.layout.fragment_analytics, null, false)
        fragmentView = rootView
        rootView.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        rootView.findViewById<View>(R.id.layout_analytics_collection).setOnClickListener(this)
        collectionSwitch = rootView.findViewById(R.id.switch_analytics_collection)
        helper = AnalyticsHelper(requireActivity(), 19)
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(rootView)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }
}
