package app.setup

import app.analytics2.AnalyticsHelper
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.m0_2
import androidx.appcompat.widget.AppCompatCheckBox
import app.base.ManagedFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager
import databinding.SetupPowerBinding
import app.search.AlertDialogFragment
import discovery.DeviceInfo
import listeners.DismissClickListener
import location.SetupLocationnameBinding
import app.model.AccessPointList
import pager.PageChangeListener
import pages.PageBinding
import app.ui.PhotoSelectDialog
import rename.SetupRenameBinding
import roomlist.RoomListFragment
import app.rooms.ConnectionListener
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.WirelessSetupManager
import ui.MainBinding
import app.setup.DialogClickListener
import app.settings.Helpers
import wizard.SetupConnectingBinding
import zone.ZoneNames
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale
import java.util.UUID

class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, PageChangeListener, DialogInterface.OnKeyListener, ConnectionListener {
    lateinit var binding: MainBinding
    lateinit var bindingPower: SetupPowerBinding
    lateinit var bindingConnecting: SetupConnectingBinding
    lateinit var bindingSsid: PageBinding
    lateinit var bindingLocation: SetupLocationnameBinding
    lateinit var bindingRename: SetupRenameBinding
    lateinit var bindingAnalytics: MainBinding
    lateinit var bindingFinish: PageBinding

    var connectAttempts = 0
    var modelName: String? = null
    var ssidList: ArrayList<String>? = null
    var apList: AccessPointList? = null
    var inflater: LayoutInflater? = null

    var setupController: WirelessSetupManager? = null
    var controlUrl2: String? = null
    var autoConnect = false

    var analyticsHelper: AnalyticsHelper? = null

    val actionList = ArrayList<Any>()
    var selectedIndex = -1
    var statusText: String = ""
    val setupCallback = SetupCallback(this, 1)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_wizard_model_next -> (binding.primaryView as TouchControlViewPager).setCurrentItem(1, true).also {
                // analytics
                val p = Helpers.createPairBundle("action", "start", "model", modelName)
                (analyticsHelper!!.second as FirebaseAnalytics).a(p, "device_setup")
            }

            R.id.btn_wizard_power_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(0, true)

            R.id.btn_wizard_power_next -> {
                if (!(bindingPower.checkNewLocation as AppCompatCheckBox).isChecked) {
                    val mainCount = deviceManager!!.countMainDevices()
                    val controller = deviceManager!!.clientManager
                    // The cap of 32 main devices applies only when adding to an existing location.
                    // With the new-location box checked, this whole check is skipped.
                    var mainMaxCount = 32

                    // The limit drops to 10 when a playable, controllable main-zone room has a model kind below 1.
                    for (i in 0 until controller.roomKeys.size) {
                        val room = controller.getRoom(i)!!
                        if (room.isPlayable && room.isControllable && !room.device.isDemo() && room.zoneIndex == 0 && room.modelInfo!!.kind < 1) {
                            mainMaxCount = 10
                            break
                        }
                    }

                    // Reaching the cap shows a warning and returns, so the location search below
                    // never starts.
                    if (mainCount >= mainMaxCount) {
                        val dialog = AlertDialogFragment(activity)
                        dialog.setTitle(R.string.text_setup_warning)
                        dialog.setMessage(R.string.text_link_error_add_limitation)
                        dialog.setPositiveButton(R.string.text_ok, DismissClickListener(11))
                        dialog.x0(K(), "")
                        return
                    }
                }

                // Below API 29, the search needs fine-location permission. If checkPermissions
                // returns false, this tap does nothing more.
                if (Build.VERSION.SDK_INT < 29) {
                    if (!(activity as MainActivity).checkPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"))) {
                        return
                    }
                }

                checkLocationAndSearch()
            }

            R.id.layout_add_new_location -> {
                // The box toggles, and setupController.forceRefresh follows it. INVISIBLE keeps
                // the optional content's space in the layout, so the page does not shift.
                if ((bindingPower.checkNewLocation as AppCompatCheckBox).isChecked) {
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = false
                    setupController!!.forceRefresh = false
                    bindingPower.optionalContent.visibility = View.VISIBLE
                } else {
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = true
                    setupController!!.forceRefresh = true
                    bindingPower.optionalContent.visibility = View.INVISIBLE
                }
            }

            R.id.btn_wizard_secret_new_location -> {
                // Ten taps on this hidden button switch the wizard to setting up a new location.
                connectAttempts++
                if (connectAttempts >= 10) {
                    requestDeviceInfo()
                    // The counter resets after the tenth tap, so ten more taps are needed to
                    // trigger this again.
                    connectAttempts = 0
                    autoConnect = true
                    (bindingPower.checkNewLocation as AppCompatCheckBox).isChecked = true
                    setupController!!.forceRefresh = true

                    // analytics
                    val p = Bundle()
                    val s = "new_location"
                    p.putString("action", s)
                    (analyticsHelper!!.second as FirebaseAnalytics).a(p, "setup")

                    // From API 29 on, the search starts without a fine-location permission check,
                    // as in the power-page next button.
                    if (Build.VERSION.SDK_INT >= 29) {
                        checkLocationAndSearch()
                    } else if ((activity as MainActivity).checkPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"))) {
                        checkLocationAndSearch()
                    }
                }
            }

            R.id.img_wizard_roomphoto, R.id.btn_wizard_roomphoto_select -> {
                val args = Bundle()
                args.putString("key_control_url", controlUrl2)
                args.putInt("key_zone_num", 0)

                val dialog = PhotoSelectDialog()
                dialog.q0(args)
                dialog.x0(K(), "PhotoSelectFragment")
            }

            R.id.btn_wizard_card_next -> (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true)

            R.id.btn_wizard_analytics_for_device_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(6, true)

            R.id.btn_wizard_analytics_for_device_next -> {
                // The analytics choice is sent before leaving the page, whichever page comes next.
                deviceManager!!.sendRequest(controlUrl2, 4156, 0, (bindingAnalytics.primaryView as AppCompatCheckBox).isChecked)

                // Page 8 is shown only when actionList has entries; otherwise the wizard skips to
                // page 9.
                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            R.id.btn_wizard_registration_later -> if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)

            R.id.btn_wizard_registration_us -> {
                startActivity(Helpers.createActionIntent("android.intent.action.VIEW").setData(Uri.parse("http://www.vendor.example/product/#app")))
                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            R.id.btn_wizard_registration_canada -> {
                startActivity(Helpers.createActionIntent("android.intent.action.VIEW").setData(Uri.parse("http://www.vendor.example/product/#app")))
                if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)
            }

            R.id.btn_wizard_option -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_setup_new_location_title_tbd)
                val content = requireActivity().layoutInflater.inflate(R.layout.view_connect_option_dialog, null)
                val checkBox = content.findViewById<AppCompatCheckBox>(R.id.checkbox_setup_new_location)
                dialog.setContentView(content)
                checkBox.isChecked = autoConnect
                checkBox.setOnCheckedChangeListener(SetupCheckListener(1, this))
                dialog.setNegativeButton(R.string.text_close, DismissClickListener(18))
                dialog.x0(K(), "")
            }

            R.id.btn_wizard_locationname_next -> {
                // With no control URL, the tap neither moves the pager nor sets a name.
                if (controlUrl2 != null) {
                    (binding.primaryView as TouchControlViewPager).setCurrentItem(5, true)

                    // An empty field is first filled with the default location name, so the field
                    // and the name sent always match.
                    val name = if ((bindingLocation.editName as EditText).text.toString().isNotEmpty()) {
                        (bindingLocation.editName as EditText).text.toString()
                    } else {
                        val newName = setupController!!.getDefaultLocationName()
                        (bindingLocation.editName as EditText).setText(newName)
                        (bindingLocation.editName as EditText).text.toString()
                    }

                    deviceManager!!.setDeviceName(name)
                }
            }

            R.id.btn_wizard_finish -> {
                if (controlUrl2 != null) {
                    // "on" is sent only when the first option row is visible and its box is
                    // checked. A hidden row sends nothing.
                    if ((bindingFinish.firstView as LinearLayout).visibility == View.VISIBLE && (bindingFinish.firstCheckBox as AppCompatCheckBox).isChecked) {
                        deviceManager!!.sendRequest(controlUrl2, 4100, 0, "on")
                    }

                    if ((bindingFinish.secondView as LinearLayout).visibility == View.VISIBLE) {
                        // Both requests are sent whenever the second row is visible: 20529 carries
                        // the box state, and 20528 is always TRUE.
                        deviceManager!!.sendRequest(controlUrl2, 20529, 0, (bindingFinish.secondCheckBox as AppCompatCheckBox).isChecked)
                        deviceManager!!.sendRequest(controlUrl2, 20528, 0, java.lang.Boolean.TRUE)
                    }
                }

                val mainActivity = activity as MainActivity
                // analyticsSuppressed is set on the demo path of the rename step. Any exception
                // from setSelectMode is swallowed, so the finish steps below still run.
                if (mainActivity.analyticsSuppressed) {
                    try {
                        (activity as MainActivity).setSelectMode(false)
                    } catch (e: Exception) {
                    }
                }

                // Device info is requested and busy is cleared before the activity ends setup.
                requestDeviceInfo()
                setBusy(false, false)
                (activity as MainActivity).finishSetup()
            }

            R.id.btn_wizard_rename_next -> {
                // A null control URL means no real device was connected, so a demo device is built
                // instead of renaming a room.
                if (controlUrl2 == null) {
                    (activity as MainActivity).analyticsSuppressed = true

                    val device = DeviceInfo()
                    device.setDemoModel(0)
                    val name = (bindingRename.editName as EditText).text.toString()
                    var demoName = name
                    // An empty name falls back to the friendly name DeviceInfo holds after
                    // setDemoModel(0).
                    if (name.isEmpty()) {
                        demoName = device.getFriendlyName()
                    }
                    device.setFriendlyName(demoName)

                    // The demo UDN is "Demo" followed by the MD5 hex digest of a new random location ID.
                    val builder = StringBuilder("Demo")
                    // A UUID string has 36 characters. Removing the four dashes leaves 32
                    // lowercase hex characters.
                    val locationId = UUID.randomUUID()
                        .toString().replace("-", "").lowercase(Locale.ENGLISH)
                    // If MD5 is unavailable, hash stays empty and the UDN is just "Demo".
                    var hash = ""
                    try {
                        val digest = MessageDigest.getInstance("MD5")
                        digest.update(locationId.toByteArray(Charsets.UTF_8))
                        val bytes = digest.digest()
                        val hexString = StringBuffer()
                        for (b in bytes) {
                            // Kotlin bytes are signed, so masking with 0xff keeps a byte of -1 as
                            // "ff" rather than "ffffffff".
                            var hex = Integer.toHexString(b.toInt() and 0xff)
                            // Each byte is padded to two characters, for example 0x0a to "0a". The
                            // 16-byte digest therefore gives 32 hex characters.
                            while (hex.length < 2) {
                                hex = "0$hex"
                            }
                            hexString.append(hex)
                        }
                        hash = hexString.toString()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                    device.udn = builder.append(hash).toString()
                    // Demo control URLs are numbered by the room count plus one. With three rooms,
                    // this is "ControlUrlDemo4".
                    device.setYxcControlUrl("ControlUrlDemo${deviceManager!!.clientManager.roomKeys.size + 1}")

                    val ddiscvr = (activity as MainActivity).getDeviceDescription2()
                    // The device is added to foundDevices before the posted message runs, so the
                    // handler sees it in the list.
                    ddiscvr.foundDevices.add(device)
                    ddiscvr.postHandler.post(m0_2(ddiscvr, 12, device))

                    deviceManager!!.updateDevice(device)
                    deviceManager!!.setCurrentRoom(0, device.getControlUrl())
                    (activity as MainActivity).setDevice(device, 0, false, false)

                    val fragment = K().findFragmentByTag("RoomlistFragment")
                    // The room list is refreshed only if that fragment exists, passes Q(), and is
                    // a RoomListFragment.
                    if (fragment != null && fragment.Q() && fragment is RoomListFragment) {
                        val roomList = fragment
                        roomList.updateRooms(false)
                    }
                } else {
                    val room = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)
                    var newName = (bindingRename.editName as EditText).text.toString()
                    // An empty name is replaced by the suggestion written into the field, and the
                    // field is read again so the same text is used below.
                    if (newName.isEmpty()) {
                        suggestRoomName(room!!.getRoomLabel(false))
                        newName = (bindingRename.editName as EditText).text.toString()
                    }

                    // Only the entry under ZoneNames.keyFor(0) changes; other translations stay as
                    // they are.
                    if (room?.translations != null) {
                        val translations = room.translations!!
                        val langTag = ZoneNames.keyFor(0)
                        val names = translations.names
                        names.remove(langTag)
                        names[langTag] = newName
                    }

                    (activity as MainActivity).refreshRooms()
                    val roomListFragment = K().findFragmentByTag("RoomlistFragment")
                    if (roomListFragment != null && roomListFragment.Q() && roomListFragment is RoomListFragment) {
                        // The new-location checkbox state is passed to the room list refresh.
                        roomListFragment.updateRooms((bindingPower.checkNewLocation as AppCompatCheckBox).isChecked)
                    }
                    deviceManager!!.renameRoom(room!!.zoneIndex, room.device.getId(), newName)
                }

                // The keyboard is hidden before moving to page 6 on both the demo and the rename
                // path.
                val inputService = requireActivity().getSystemService("input_method") as InputMethodManager
                inputService.hideSoftInputFromWindow((bindingRename.editName as EditText).windowToken, 0)
                (binding.primaryView as TouchControlViewPager).setCurrentItem(6, true)
            }

            R.id.layout_wizard_netstandby -> (bindingFinish.firstCheckBox as AppCompatCheckBox).toggle()
            R.id.layout_wizard_streaming_confirm -> (bindingFinish.secondCheckBox as AppCompatCheckBox).toggle()

            // selectedIndex stays -1 until an SSID is chosen, so the button does nothing before
            // then.
            R.id.btn_wizard_connect_start -> if (selectedIndex != -1) {
                // note: find accesspoint entry
                val ap = apList!!.accessPoints.firstOrNull { it.ssid == ssidList!![selectedIndex] }!!

                // note: get the password to connect
                val password = (bindingSsid.firstView as EditText).text.toString()
                setupController!!.sendWifiCredentials(ap.ssid, ap.security, password)

                val inputService = requireActivity().getSystemService("input_method") as InputMethodManager
                inputService.hideSoftInputFromWindow((bindingSsid.firstView as EditText).windowToken, 0)
            }

            R.id.btn_ssid_add_network -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_add_network)

                val content = inflater!!.inflate(R.layout.view_add_network, null)
                val ssid = content.findViewById<EditText>(R.id.editText1)
                ssid.setOnKeyListener(EnterKeyListener(this, 3))
                val layoutPassword = content.findViewById<View>(R.id.layout_add_network_password)
                // The password row starts hidden.
                layoutPassword.visibility = View.GONE
                val password = content.findViewById<EditText>(R.id.editText2)
                val checkBox = content.findViewById<AppCompatCheckBox>(R.id.checkBox_show_password)
                checkBox.setOnCheckedChangeListener(PasswordVisibilityListener(password, 0))
                val spinner = content.findViewById<Spinner>(R.id.spinner1)
                spinner.onItemSelectedListener = SpinnerSelectionListener(this, 1)
                dialog.setContentView(content)
                dialog.setPositiveButton(R.string.text_ok, DialogClickListener(ssid, 7, this))
                dialog.setNegativeButton(R.string.text_cancel, DismissClickListener(13))
                ssid.onFocusChangeListener = FocusListener(dialog, 3)
                dialog.showListener = EditFocusOnShow(ssid, 4)
                dialog.x0(K(), "")
            }

            R.id.btn_ssid_refresh -> setupController!!.sendRequest()

            R.id.btn_wizard_add_new_device -> {
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_add_new_device)
                dialog.setMessage(R.string.text_setup_inquiry_add_new_device)
                dialog.setPositiveButton(R.string.text_yes, SetupClickListener(this, 3))
                dialog.setNegativeButton(R.string.text_no, DismissClickListener(19))
                dialog.x0(K(), "")
            }

            R.id.btn_wizard_roomphoto_back -> (binding.primaryView as TouchControlViewPager).setCurrentItem(5, true)

            R.id.btn_wizard_roomphoto_next -> {
                val zoneController = deviceManager!!.clientManager.getRoomByKey(0, controlUrl2)
                val zc = zoneController?.zoneController
                // Page 7 is shown only when the room has the analytics feature and its zone
                // controller exists and is not enabled. Otherwise the page 8 or 9 rule applies.
                if (zoneController != null && zoneController.hasDeviceFeature("analytics") && zc != null && !zc.enabled) {
                    bindingAnalytics.getRoot().visibility = View.VISIBLE
                    (binding.primaryView as TouchControlViewPager).setCurrentItem(7, true)
                } else if (actionList.isEmpty()) (binding.primaryView as TouchControlViewPager).setCurrentItem(9, true) else (binding.primaryView as TouchControlViewPager).setCurrentItem(8, true)

                if (getMyAccountApiManager().isSignedIn()) {
                    getMyAccountApiManager()
                }
            }
        }
    }
}
