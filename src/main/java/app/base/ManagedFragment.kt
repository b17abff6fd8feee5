/*
 * Base dialog fragment that hands its subclasses the controllers held by MainActivity and a room
 * chosen through its arguments. onCreate copies the device, playback, account and DSP controllers
 * from the activity. It then reads the zone number and control URL arguments and resolves them
 * into currentZone through selectDevice. If the activity has no device controller, a new one is
 * built and the dialog is dismissed, in onCreate and again in onResume. onResume also, below
 * Android P, pushes a settings header down by the status bar height.
 */
package app.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import app.discovery.DeviceInfo
import app.dmc.DmcController
import app.rooms.Account
import app.rooms.DeviceController
import app.model.RoomInfo
import dsp.params.DspController

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

open class ManagedFragment : DialogFragment() {

    /**
     * Account API manager taken from the activity.
     */
    lateinit var myAccountApiManager: Account
    @JvmField var fragmentView: View? = null
    @JvmField var deviceManager: DeviceController? = null
    private var playbackManager: DmcController? = null
    @JvmField var controlUrl: String? = null
    @JvmField var zoneNumber: Int = 0
    @JvmField var currentZone: RoomInfo? = null // Room currently selected

    /**
     * DSP manager taken from the activity.
     */
    lateinit var mDspManager: DspController

    /**
     * Reading this before onCreate has assigned mDspManager throws, since that property is
     * lateinit.
     */
    val dspManager: DspController
        get() = mDspManager

    /* Return number corresponding to the active zone */
    protected fun getActiveZone(): Int {

        return (activity as MainActivity).selectedIndex
    }

    /**
     * Looks up the room through the device controller's client manager. Once currentZone is set, a
     * call for another device id or zone number changes nothing: with zone 0 of device A selected,
     * selectDevice(1, url) returns early. The zoneNumber field is compared but never written here,
     * so onCreate sets it first.
     */
    protected fun selectDevice(zoneNumber: Int, controlUrl: String?) {
        if (controlUrl == null) {
            return
        }
        val roomInfo = deviceManager!!.clientManager.getRoomInfo(zoneNumber, controlUrl)
        if (roomInfo != null) {
            if (currentZone != null) {
                if (currentZone!!.device.id != roomInfo.device.id
                    || this.zoneNumber != zoneNumber
                ) {
                    return
                }
            }
            this.controlUrl = controlUrl
            currentZone = deviceManager!!.clientManager.getRoomInfo(zoneNumber, controlUrl)
        }
    }

    val selectedRenderers: DeviceInfo?
        /**
         * Device currently selected in the activity.
         */
        get() = (activity as MainActivity).currentDevice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceManager = (activity as MainActivity).deviceController
        playbackManager = (activity as MainActivity).dmcServiceConnection
        myAccountApiManager = (activity as MainActivity).usMyAccountApiManager
        mDspManager = (activity as MainActivity).mDspManager
        // Without a controller from the activity, a new one is built and the dialog is dismissed. The arguments
        // are then not read.
        if (deviceManager == null) {
            deviceManager = DeviceController(activity as MainActivity)
            dismiss()
        } else if (this.arguments != null) {
            // A missing zone argument becomes 0, and a missing URL stays null, which makes
            // selectDevice return and leaves currentZone unset.
            zoneNumber = requireArguments().getInt("key_zone_num", 0)
            this.controlUrl =
                requireArguments().getString("key_control_url", null)
            selectDevice(zoneNumber, this.controlUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Below Android P, move the dialog header below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val layout = dialog
            if (layout != null) {
                val header =
                    layout.findViewById<View?>(R.id.layout_setting_header)
                if (header != null) {
                    header.background
                    val baseLayoutCheck = layout.findViewById<View?>(R.id.layout_base_cardview)
                    if (baseLayoutCheck == null) {
                        header.setPadding(
                            0, resources.getDimension(R.dimen.status_bar).toInt(),
                            0, 0
                        )
                        // The cast requires the header's parent to be a LinearLayout.
                        val params =
                            header.layoutParams as LinearLayout.LayoutParams
                        // Height grows by the same status bar amount as the top padding, so the
                        // content below the padding keeps the general_48 height.
                        params.height = resources.getDimension(R.dimen.general_48).toInt() +
                                resources.getDimension(R.dimen.status_bar).toInt()
                        header.layoutParams = params
                    }
                }
            }
        }

        if (deviceManager == null) {
            deviceManager = DeviceController(activity as MainActivity)
            dismiss()
        }
    }
}
