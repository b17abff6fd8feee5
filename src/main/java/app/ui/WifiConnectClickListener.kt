/*
 * Handles two Wi-Fi dialogs from RoomInformationFragment, with the mode picked by constructor
 * argument order. Mode 0 adds a manually typed SSID to the owner's scan results and selects it.
 * Mode 1 sends the selected network with the EditText's text as the password, then shows a
 * progress dialog and schedules wifiTask to wait for the switch.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.oblanex.CompatHelper
import app.model.AccessPoint
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R

class WifiConnectClickListener private constructor(
    val mode: Int,
    val ssidInput: EditText,
    val owner: RoomInformationFragment
) : DialogInterface.OnClickListener {

    /**
     * The EditText-first constructor gives mode 0, the manual-SSID dialog.
     */
    constructor(ssidInput: EditText, owner: RoomInformationFragment) : this(0, ssidInput, owner)

    /**
     * The owner-first constructor gives mode 1, sending credentials.
     */
    constructor(owner: RoomInformationFragment, ssidInput: EditText) : this(1, ssidInput, owner)

    override fun onClick(di: DialogInterface, i: Int) {
        when (this.mode) {
            0 -> {
                if (ssidInput.text.toString().isNotEmpty()) {
                    val ssid = ssidInput.text.toString()
                    // Security type chosen for the manually entered network
                    val str: String? = when (owner.retryCount) {
                        0 -> "none"
                        1 -> "wep"
                        2 -> "wpa2-psk(aes)"
                        3 -> "mixed_mode"
                        else -> null
                    }
                    // The access point is appended to accessPoints but inserted at index 0 of
                    // ssidList. Index 0 in ssidList, selectedSsidIndex and the spinner all point
                    // to it, and mode 1 later finds it by SSID.
                    owner.scanResult!!.accessPoints.add(AccessPoint(ssid, str, 100, 1, ssid))
                    owner.ssidList!!.add(0, ssid)
                    owner.selectedSsidIndex = 0
                    owner.ssidAdapter!!.notifyDataSetChanged()
                    owner.ssidSpinner!!.setSelection(0)
                }
                // The dialog closes even when the input is empty, and then nothing is added.
                di.dismiss()
            }
            1 -> {
                // -1 means no selection; the dialog is then dismissed without sending anything.
                if (owner.selectedSsidIndex != -1) {
                    var ap: AccessPoint? = null
                    // Takes the first access point whose SSID equals the selected list entry. If
                    // none matches, ap!! throws NullPointerException.
                    for (candidate in owner.scanResult!!.accessPoints) {
                        if (candidate.ssid == owner.ssidList!!.get(owner.selectedSsidIndex)) {
                            ap = candidate
                            break
                        }
                    }
                    ap!!
                    // The first progress dialog covers the send. After that it is replaced by one
                    // carrying the switch-connection message.
                    owner.dialog = CustomProgressDialog(owner.context)
                    owner.dialog?.setCancelable(false)
                    owner.dialog!!.show()
                    owner.wifiPresenter!!.sendWifiCredentials(
                        ap.ssid,
                        ap.type,
                        ssidInput.text.toString()
                    )
                    owner.requireActivity().run {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            ssidInput.windowToken, 0
                        )
                    }
                    // These flags and the delayed wifiTask let the owner continue the wireless
                    // connection once the device switches.
                    owner.pendingConnect = true

                    owner.pendingConnectionType = "wireless_lan"
                    owner.dialog?.dismiss()
                    owner.dialog = CustomProgressDialog(owner.activity)
                    owner.dialog?.setCancelable(false)
                    owner.dialog!!.show()
                    owner.dialog!!.setMessage(owner.getString(R.string.text_chgwifi_desc_switch_connection))
                    owner.pendingHandler.postDelayed(owner.wifiTask, 1000L)

                    // The start time is only recorded when the phone has an IP address. commit
                    // writes it synchronously before the dialog is dismissed.
                    if (CompatHelper.hasIpAddress(owner.requireActivity())) {
                        val now = System.currentTimeMillis()
                        owner.requireActivity().getSharedPreferences("analytics_connect_begin", Context.MODE_PRIVATE)
                            .edit().apply {
                                putLong("analytics_connect_begin", now)
                                commit()
                            }
                    }
                }
                di.dismiss()
            }
        }
    }
}
