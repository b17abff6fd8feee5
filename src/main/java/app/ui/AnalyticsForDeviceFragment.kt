package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.SwitchCompat
import app.base.ManagedFragment
import com.dalratix.av.musiccastcontroller.R

/**
 * Opened from room settings (btn_analytics_for_device) for zones with the "analytics" device
 * feature, with key_control_url and key_zone_num. One switch lets the device send usage data:
 * its state is the zone's zoneController.sendPermission (system/getAnalyticsStatus, command 4155)
 * and a tap sends system/setAnalyticsStatus (4156), after which the device's status is read again.
 */
class AnalyticsForDeviceFragment : ManagedFragment(), View.OnClickListener {
    private var permissionSwitch: SwitchCompat? = null

    /** Shows the permission the zone last reported; asks the device for its current one. */
    fun refresh() {
        val status = currentZone?.zoneController
        permissionSwitch?.isChecked = status?.sendPermission == true
    }

    override fun onStart() {
        super.onStart()
        refresh()
        deviceManager!!.sendCommand(4155, zoneNumber, controlUrl)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.layout_device_analytics -> {
                val newState = !permissionSwitch!!.isChecked
                permissionSwitch!!.isChecked = newState
                currentZone?.zoneController?.sendPermission = newState
                deviceManager!!.sendRequest(controlUrl, 4156, zoneNumber, newState)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = requireActivity().layoutInflater.inflate(R.layout.fragment_analytics_for_device, null, false)
        fragmentView = rootView
        rootView.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        rootView.findViewById<View>(R.id.layout_device_analytics).setOnClickListener(this)
        permissionSwitch = rootView.findViewById(R.id.switch_device_analytics)
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(rootView)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }
}
