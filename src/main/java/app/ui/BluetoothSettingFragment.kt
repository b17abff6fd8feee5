/*
 * Shows a full-screen dialog for a zone's Bluetooth setting: a switch, a device list, and refresh
 * and option buttons. Taps send commands and requests through deviceManager. When updateDeviceList
 * and updateBluetoothView are called, they rebuild the list and switch from currentZone's
 * eventListener and settingsMap. showProgress and hideProgress pause and resume polling around a
 * pending request. The flags scanPending and scmsWarningPending carry a tap forward to a later
 * update: one extra scan if the list comes back empty, and one warning check once the selected
 * code changes.
 */
package app.ui

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.adapters.ListItemAdapter
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.BtSettingBinding
import app.model.BluetoothDeviceList.Device as CommandParam
import app.rooms.Checks
import app.search.AlertDialogFragment
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R
import alrefen.MenuItemClickListener

/** Sizes the list to all of its rows, as it sits in a scroll view. */
private fun ListView.resizeToContent() = Checks.updateListHeight(this)

/**
 * Acts as the click listener for the header buttons and as the item listener for the device rows.
 */
class BluetoothSettingFragment() : ManagedFragment(), AdapterView.OnItemClickListener, View.OnClickListener {

    lateinit var binding: BtSettingBinding

    var progressDialog: CustomProgressDialog? = null
    lateinit var progressBar: ProgressBar
    // rescan once if the device list is still empty after enabling Bluetooth
    var scanPending = false
    // Set by a device tap or by switching Bluetooth on. It is cleared in updateBluetoothView only
    // once the reported code differs from lastSelectedName, so the warning is checked at most once
    // per change.
    var scmsWarningPending = false
    // Holds the code from the last settingsMap seen by updateBluetoothView. It starts as null, so
    // the first update with a non-null code counts as a change.
    var lastSelectedName: String? = null
    // Whenever this is set and shown, its checked item follows settingsMap.level on each
    // updateBluetoothView.
    var warningDialog: AlertDialogFragment? = null
    /** The transmit type choice, opened from the option menu by alrefen.MenuItemClickListener. */
    @JvmField var txTypeDialog: AlertDialogFragment? = null

    lateinit var deviceList: ListView
    lateinit var scrollView: ScrollView
    // This list is shared with deviceAdapter and is cleared and refilled in place rather than
    // replaced, so the adapter and onItemClick positions always see the same instance.
    lateinit var devices: ArrayList<CommandParam>
    lateinit var deviceAdapter: ListItemAdapter
    lateinit var refreshButton: View
    lateinit var optionButton: View
    lateinit var titleText: TextView
    @JvmField
    var fragmentCallback: AnalyticsHelper? = null

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    // Auto polling stays off until hideProgress turns it back on. Before the zone's features are
    // loaded, a modal dialog is shown; afterwards, the inline bar takes the refresh button's
    // place. The !! on features throws if the zone has none.
    fun showProgress() {
        deviceManager!!.autoPolling = false
        // once the features are loaded, the inline progress bar replaces the dialog
        val zone = currentZone
        if (zone != null && zone.features!!.loaded) {
            refreshButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        } else {
            val diag = CustomProgressDialog(activity)
            progressDialog = diag
            // Because the dialog is not cancellable, it can only go away through hideProgress.
            diag.setCancelable(false)
            diag.show()
        }
    }

    // Can be called when nothing is showing, because it checks isShowing and the bar's visibility.
    // Auto polling is turned back on in every case.
    fun hideProgress() {
        deviceManager!!.autoPolling = true
        progressDialog?.let {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
        // The refresh button is restored only when the inline bar was the indicator in use.
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
            refreshButton.visibility = View.VISIBLE
        }
    }

    // With scanFirst, this shows progress and sends command 4131 ahead of command 4125. Without
    // it, only 4125 is sent and no progress appears.
    fun requestDevices(scanFirst: Boolean) {
        if (scanFirst) {
            showProgress()
            deviceManager!!.sendCommand(4131, zoneNumber, controlUrl)
        }
        deviceManager!!.sendCommand(4125, zoneNumber, controlUrl)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_btsetting, null, false)
        binding = BtSettingBinding.bind(view)
        // fragmentView has to be set here because the dialog's setContentView below reads it.
        fragmentView = view

        view.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        binding.btnBack.setOnClickListener(this)
        binding.layoutSettingHeader
        titleText = binding.textTitle
        refreshButton = binding.btnRefresh
        refreshButton.setOnClickListener(this)
        binding.btnBluetooth.setOnClickListener(this)
        optionButton = binding.btnOption
        optionButton.setOnClickListener(this)

        deviceList = binding.listView1
        deviceList.setOnItemClickListener(this)
        scrollView = binding.scrollView

        devices = ArrayList()
        // The adapter gets this fragment as its state and renders rows from the shared devices
        // list.
        deviceAdapter = ListItemAdapter(requireActivity(), R.layout.row_list_bt_device, devices, 1)
            .apply { state = this@BluetoothSettingFragment }
        deviceList.adapter = deviceAdapter

        progressBar = binding.progressSmall

        Dialog(requireActivity(), R.style.PanelDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(fragmentView!!, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            fragmentCallback = AnalyticsHelper(requireActivity(), 19)
            return this
        }
    }

    // Each resume with a zone sends command 4130 and sets the title to the room label, a '/', and
    // the setting text; a label "Kitchen" gives "Kitchen/" followed by that text.
    override fun onResume() {
        super.onResume()
        if (currentZone != null) {
            deviceManager!!.sendCommand(4130, zoneNumber, controlUrl)
            titleText.text = StringBuilder().append(currentZone!!.getRoomLabel(false)).append('/')
                .append(getString(R.string.text_bluetooth_setting)).toString()
        }
    }

    // Before the features load, progress is always hidden; after that, the indicator mirrors
    // listener.updating. The listener's devices are then copied into devices, the list is resized
    // to its rows and scrolled to the top. Without an eventListener, nothing is copied.
    fun updateDeviceList() {
        val zone = currentZone!!
        val zoneFeature = zone.features!!
        if (!zoneFeature.loaded) {
            hideProgress()
        }
        val listener = zone.eventListener
        if (listener != null) {

            // once the features are loaded, the indicator follows the scan state
            if (zoneFeature.loaded) {
                if (listener.updating) {
                    showProgress()
                } else {
                    hideProgress()
                }
            }

            devices.clear()
            val deviceItems = listener.devices
            for (device in deviceItems) {
                devices.add(device)
            }
            deviceAdapter.notifyDataSetChanged()
            deviceList.resizeToContent()
            scrollView.smoothScrollTo(0, 0)

            // still nothing found after enabling: scan and request the list again
            if (deviceItems.size == 0 && scanPending) {
                // Clearing the flag before asking again means an empty result from this second
                // scan does not start another.
                scanPending = false
                requestDevices(true)
            }

        }
    }

    override fun onPause() {
        super.onPause()
        hideProgress()
    }

    // Does nothing until settingsMap exists. Then it syncs the switch, the option button, the
    // selected row and the SCMS warning to that map, and records its code for the next comparison.
    fun updateBluetoothView() {

        val zone = currentZone!!
        val mBluetoothInfo = zone.settingsMap

        if (mBluetoothInfo != null) {

            hideProgress()
            binding.switchBluetooth.isChecked = mBluetoothInfo.enabled

            if (mBluetoothInfo.enabled) {

                // The option button, which leads to the transmit type choice, appears only for
                // zones with this feature.
                if (zone.hasDeviceFeature("bluetooth_tx_connectivity_type")) {
                    optionButton.visibility = View.VISIBLE
                } else {
                    optionButton.visibility = View.GONE
                }

                // show selected item
                deviceAdapter.selected = mBluetoothInfo.code
                deviceAdapter.notifyDataSetChanged()

                if (devices.size == 0) {
                    // no devices listed yet
                    requestDevices(false)
                } else if (lastSelectedName != mBluetoothInfo.code) {
                    // selection changed: refresh the device list
                    deviceManager!!.sendCommand(4125, zoneNumber, controlUrl)
                }

            } else {
                // While disabled, the list is emptied so that devices from an earlier state are
                // not shown.
                optionButton.visibility = View.GONE
                devices.clear()
                deviceAdapter.notifyDataSetChanged()

            }

            if (scmsWarningPending) {
                if (lastSelectedName != mBluetoothInfo.code) {
                    scmsWarningPending = false
                    // For example, after a tap an update still reporting the old code leaves the
                    // flag set. The first update with a new code clears it and, only when flag is
                    // false (not null or true), shows one warning titled with bluetooth_name.
                    if (mBluetoothInfo.flag == false) {
                        val name = mBluetoothInfo.bluetooth_name
                        val alertDialogFragment = AlertDialogFragment(activity)
                        alertDialogFragment.setTitle(name)
                        alertDialogFragment.setMessage(R.string.text_bluetooth_tx_scms_warning)
                        alertDialogFragment.setPositiveButton(R.string.text_ok, { _, _ -> })
                        alertDialogFragment.show(parentFragmentManager, "")
                    }
                }
            }

            // This has to run after the comparisons above, because they rely on the previous code.
            lastSelectedName = mBluetoothInfo.code
            deviceList.resizeToContent()
            scrollView.smoothScrollTo(0, 0)

            // update the dialog while it is shown
            warningDialog?.let { dialog ->
                if (dialog.shown) {
                    // Only a dialog that is currently open is updated, with level used as the
                    // checked item.
                    dialog.setCheckedItem(mBluetoothInfo.level)
                }
            }
        }
    }

    // Keeps the view scrolled to the top after a configuration change, matching what the updates
    // do.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scrollView.smoothScrollTo(0, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> dismiss()
            R.id.btn_refresh -> {
                val setting = currentZone!!.settingsMap
                if (setting != null) {
                    if (setting.enabled) {
                        // Refresh runs a scan plus a list request only while Bluetooth is enabled;
                        // otherwise the tap is ignored.
                        requestDevices(true)
                    }
                }
            }
            R.id.btn_bluetooth -> {
                val setting = currentZone?.settingsMap
                if (setting != null) {
                    // The switch is flipped by hand. A request goes out only if the new state
                    // differs from settingsMap.enabled: with the switch unchecked and the setting
                    // enabled, a tap checks it and sends nothing.
                    val enabled = !binding.switchBluetooth.isChecked
                    binding.switchBluetooth.isChecked = enabled
                    if (enabled != setting.enabled) {
                        deviceManager!!.sendRequest(controlUrl, 4124, zoneNumber, enabled)
                        if (enabled) {
                            // Turning Bluetooth on arms one extra scan, which runs if the next
                            // device update comes back empty.
                            scanPending = true
                            requestDevices(false)
                            // check for the SCMS warning once the selection changes
                            scmsWarningPending = true
                        }
                    }
                }
            }
            R.id.btn_option -> {
                // The popup holds a single item, and its clicks go to MenuItemClickListener
                // together with this fragment.
                val popup = PopupMenu(activity, optionButton)
                popup.menu.add(0, 0, 0, getString(R.string.text_bluetooth_tx_type))
                popup.setOnMenuItemClickListener(MenuItemClickListener(5, this))
                popup.show()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        // update the selected device
        showProgress()
        scmsWarningPending = true
        // The position maps straight into devices because the adapter renders that same list.
        val accessUrl = devices[position].value
        deviceManager!!.sendRequest(controlUrl, 4126, zoneNumber, accessUrl)
    }

    companion object {
        const val NO_POSITION = 0
    }

}
