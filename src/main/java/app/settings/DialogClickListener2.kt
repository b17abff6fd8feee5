/*
 * Routes a dialog button press to one of thirty branches, cases 0 to 28 plus a fallback, chosen by
 * the integer fixed at construction. The two object slots hold whatever that branch needs. onClick
 * switches on the integer and casts both slots to the types that branch expects. The branch then
 * sends a device command or request, writes or clears shared preferences, updates fragment fields,
 * or opens a follow-up dialog. Most branches end by dismissing the clicked dialog, but cases 3, 9
 * to 14 and 24 never call dismiss, and case 17 calls it only for a valid address. The listener
 * keeps no state beyond its three constructor values, so each instance stays bound to one action.
 */
package app.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.binding.AlarmRepeatBinding
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatCheckBox
import app.adapters.MultiModeRowAdapter
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.analytics2.DelayedTask
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupParentFragment
import app.artwork.LocationInfo
import app.base.ManagedFragment
import app.collections.CollectionUtils
import java.util.Collections
import app.ixdavan.IxdavanLookup
import app.icons.IconComparator
import app.items.IconItem
import app.listeners.AddToPlaylistFragment
import app.listeners.BrowseFragment as BasicSettings
import app.model.AccessPoint
import app.model.ApEntry
import app.model.BluetoothDeviceList.Device as CommandParam
import app.model.Option
import app.model.ProgramList
import app.model.RoomInfo
import app.nowplaying.NowPlayingFragment
import app.nowplaying.RoomListFragment
import app.nowplaying.RoutineFragment
import app.reporting.LocationPrefs
import app.rooms.ByteLimitWatcher
import app.rooms.DistributionManager
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.GalreRixManager
import app.rooms.SpinnerItemSelectionListener
import app.search.AlertDialogFragment
import app.settings.Helpers as SettingsHelper
import app.setup.DeviceSetupFragment
import app.util.StringUtils
import app.surround.McSurroundMenuFragment
import app.surround.SurroundBuildFragment
import app.ui.AccountListDialog
import app.ui.AccountManageFragment
import app.ui.AlarmSettingsDialog
import app.ui.AppSettingsDialogFragment
import app.ui.BluetoothSettingFragment
import app.ui.DisklavierSettingsDialog
import app.ui.DismissListener
import app.ui.EditSourceFragment
import app.ui.LaunchEditFragment
import app.ui.PlayQueueDialogFragment
import app.ui.RoomEditFragment
import app.ui.RoomInformationFragment
import app.ui.RoomSettingsFragment
import app.ui.SoundSettingsFragment
import app.ui.YpaoSettingsDialogFragment
import app.ui.events.MultiActionClickListener
import app.ui.util.UiHelper
import app.ui2.CustomProgressDialog
import app.util.SelectionHolder
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Dialog button listener shared by several screens; [param3] selects the action,
 * [param2] and [param1] carry the objects the action works on.
 */
class DialogClickListener2(
    @JvmField val param2: Any?,
    @JvmField val param3: Int,
    @JvmField val param1: Any?
) : DialogInterface.OnClickListener {

    /**
     * Secondary constructor that takes the string first and reorders the arguments into the
     * primary one, so that, for example, ("name", fragment, 5) ends up as param2 = fragment,
     * param3 = 5 and param1 = "name".
     */
    constructor(
        param1: String?,
        param2: ManagedFragment?,
        param3: Int
    ) : this(param2, param3, param1)

    /**
     * The which-button argument i is never read, so the same action runs for whichever button this
     * listener is attached to. Every branch casts param2 and param1 without checking, so a caller
     * must pair each param3 value with the types that branch casts to, or a ClassCastException is
     * thrown. Branches that dismiss use dv!!, so a null dialog throws there.
     */
    override fun onClick(dv: DialogInterface?, i: Int) {
        when (param3) {
            // Forwards the string slot as the payload of command 0x1026 on the activity's device
            // controller; a null string is passed through as it is.
            0 -> {
                val activity = param2 as MainActivity
                val message = param1 as String?
                activity.deviceController.sendCommand(0x1026, 0, message)
                dv!!.dismiss()
            }

            // Applies the location at position activity.retryCount of the list, so that counter
            // must already point at a valid index or the lookup throws IndexOutOfBoundsException.
            1 -> {
                // Location selection
                val activity = param2 as MainActivity
                val array = param1 as ArrayList<LocationInfo>
                LocationPrefs.setCurrentLocation(
                    activity,
                    array[activity.retryCount].id
                )
                // Saves the name and id of the same list element that was just made current, so
                // the stored name and the current location stay paired.
                LocationPrefs.saveCurrentLocationName(
                    activity, array[activity.retryCount].name,
                    array[activity.retryCount].id
                )
                activity.analyticsSuppressed = false
                // The fragments are refreshed before polling restarts, so the next poll result
                // lands in views that already belong to the new location.
                activity.refreshFragments(true)
                val deviceController = activity.deviceController
                // Only when the controller is not a network device does polling restart here:
                // every pending callback and message on the main handler is cleared first, so no
                // poll queued for the old location runs, and then pollRunnable is posted to start
                // polling again at once.
                if (!deviceController.isNetworkDevice) {
                    val handler = deviceController.mainHandler
                    handler.removeCallbacksAndMessages(null)
                    handler.post(deviceController.pollRunnable)
                }
                // Now Playing is refreshed last, after the location and the polling have both
                // switched.
                activity.refreshNowPlaying()
                dv!!.dismiss()
            }

            2 -> {
                val activity = param2 as MainActivity
                // The lookup object is handed to the activity, which opens its own selection
                // dialog with it; this dialog is then closed.
                val utils = param1 as IxdavanLookup
                activity.showIxdavanSelectDialog(utils)
                dv!!.dismiss()
            }

            // Sends command 0x8009 once for each room in the list, each time with that room's
            // control URL, through the manager's room controller. The controller is dereferenced
            // with !!, so it must be set, and an empty list sends nothing.
            3 -> {
                // GalreRixManager
                val list = param2 as List<RoomInfo>
                val mngr = param1 as GalreRixManager
                for (info in list) {
                    mngr.roomController!!.sendCommand(0x8009, 0, info.connection.controlUrl)
                }
            }

            // Builds a routine from the room, appends it to the stored routines, saves them and
            // reloads any visible RoutineFragment. It then opens a second dialog in which the user
            // names the routine and picks its icon.
            4 -> {
                // GalreRixManager: save a routine, then ask for its name and icon
                val mngr2 = param2 as GalreRixManager
                val zone3 = param1 as RoomInfo
                val routine = mngr2.buildRoutine(zone3)
                // When getRoutines returns null, the safe call skips the add and saveRoutines
                // receives null.
                val routines = mngr2.getRoutines()
                routines?.add(routine)
                mngr2.saveRoutines(routines)
                // The manager's context must be a MainActivity, because its fragment manager and
                // layout inflater are used below.
                val ctx = mngr2.context as MainActivity
                val appCompat = ctx
                // The RoutineFragment is looked up by tag and reloaded only if it is currently
                // attached, so the new routine shows in its list without a restart.
                val fragment = appCompat.supportFragmentManager.findFragmentByTag("RoutineFragment") as RoutineFragment?
                if (fragment != null) {
                    fragment.reloadRoutines()
                }
                // The routine's index is captured here, so the OK handler of the naming dialog
                // acts on the routine that was just saved.
                val index = routine.index
                val name = routine.text

                val d = AlertDialogFragment(ctx)
                d.setTitle(R.string.text_routine_name)
                val view = ctx.layoutInflater.inflate(
                    R.layout.view_roomrename, null
                )
                val editText = view.findViewById<View>(R.id.editText1) as EditText
                val mSpinner = view.findViewById<View>(R.id.spinner1) as Spinner

                // The byte-limit watcher is attached before setText, so the prefilled routine name
                // already passes through it.
                editText.addTextChangedListener(ByteLimitWatcher(editText, 0))
                editText.setText(name)
                val icons = ArrayList<IconItem>()
                val source = DeviceState.mRoutinePresetIcon
                // Each key of the preset icon map is converted to an Int and paired with its icon,
                // giving one spinner row per preset.
                for (number in CollectionUtils.toList(source.keys) as List<Number>) {
                    val icon = number.toInt()
                    icons.add(IconItem(DeviceState.iconForPreset(icon), icon))
                }
                // Sorting runs only when there are at least two icons, since a single row needs no
                // ordering.
                if (icons.size > 1) {
                    Collections.sort(icons, IconComparator(5, mngr2))
                }
                val iconAdapter = MultiModeRowAdapter(ctx, R.layout.row_icon_spinner, icons, 5)
                iconAdapter.setDropDownViewResource(R.layout.row_icon_spinner)
                mSpinner.adapter = iconAdapter
                mSpinner.isFocusable = false
                // The holder starts at -1 before any spinner choice. The selection listener writes
                // into it, and the OK listener reads it, so both share this one object.
                val vox = SelectionHolder()
                vox.value = -1
                mSpinner.onItemSelectedListener =
                    SpinnerItemSelectionListener(mSpinner, editText, vox, 0)

                d.setContentView(view)
                // OK hands the text field, the manager, the routine index and the selection holder
                // to MultiActionClickListener in mode 1, which applies the name and icon.
                d.setPositiveButton(
                    R.string.text_ok, MultiActionClickListener(
                        editText, mngr2, index, vox, 1
                    )
                )
                d.setNegativeButton(R.string.text_setup_button_later, DismissListener(24))
                // The focus listener and the show listener are both attached before show, so they
                // are already in place when the dialog first appears.
                editText.onFocusChangeListener =
                    FocusListener(d, 0)
                d.showListener = EditFocusOnShow(
                    editText, 0
                )
                d.show(appCompat.supportFragmentManager, "")
                // The outer dialog is dismissed only after the naming dialog has been handed to
                // the fragment manager.
                dv!!.dismiss()
            }

            5 -> {
                // AddToPlaylistFragment
                val editText = param2 as EditText
                val fragment = param1 as AddToPlaylistFragment
                // An empty field becomes a single space, so "" is sent as " ", while any non-empty
                // text, including blanks, is sent unchanged.
                val newName =
                    if (editText.text.toString().length > 0) editText.text
                        .toString() else " " // an empty name is sent as a single space
                val progressView = fragment.progressView!!
                // The progress view is made visible before the request goes out. Both progressView
                // and deviceManager are dereferenced with !!, so they must be non-null.
                progressView.visibility = View.VISIBLE
                val dev = fragment.deviceManager!!
                val url = fragment.controlUrl
                // Sends the playlist request with the fragment's zone, target index, selected
                // index and control URL together with the chosen name.
                dev.playNetUsbPlaylist(
                    fragment.zoneNumber,
                    fragment.targetIndex,
                    fragment.selectedIndex,
                    url,
                    newName
                )
                dv!!.dismiss()
            }

            6 -> {
                // BasicSettings: remember "don't show again"
                val checkBox = param2 as AppCompatCheckBox
                val fragment = param1 as BasicSettings
                // Writes juke_unpaid = true only when the box is checked; an unchecked box leaves
                // any stored value untouched. commit writes synchronously on the calling thread.
                if (checkBox.isChecked) {
                    val editor = fragment.requireActivity()
                        .getSharedPreferences("dont_show_again.dat", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("juke_unpaid", true)
                    editor.commit()
                }
                dv!!.dismiss()
            }

            7 -> {
                // DeviceSetupFragment: add a manually entered SSID
                val editText = param2 as EditText
                val fragment = param1 as DeviceSetupFragment
                // An empty field adds nothing, and the dialog is still dismissed below.
                if (editText.text.toString().length > 0) {
                    val ssid = editText.text.toString()
                    var security: String? = null
                    // Maps pendingPosition to a security string: 0 is none, 1 is wep, 2 is
                    // wpa2-psk(aes) and 3 is mixed_mode. Any other value leaves security null, and
                    // the entry is added with null security.
                    when (fragment.pendingPosition) {
                        0 -> security = "none"
                        1 -> security = "wep"
                        2 -> security = "wpa2-psk(aes)"
                        3 -> security = "mixed_mode"
                    }
                    // The new access point is appended to the end of apList's entries, while the
                    // SSID itself is inserted at the front of ssidList.
                    fragment.apList!!.entries
                        .add(AccessPoint(ssid, security, 100, 1, ssid))
                    // Inserting at index 0, setting selectedIndex to 0 and then setting the
                    // spinner to position 0 all refer to the same slot, so the entered SSID ends
                    // up as the one selected. The adapter is notified before setSelection, so that
                    // position already holds the new SSID.
                    fragment.ssidList!!.add(0, ssid)
                    fragment.selectedIndex = 0
                    val adapter = fragment.roomNameAdapter!!
                    adapter.notifyDataSetChanged()
                    (fragment.bindingSsid.ssidSpinner as Spinner).setSelection(0)
                }
                dv!!.dismiss()
            }

            8 -> {
                // DeviceSetupFragment
                val fragment = param2 as DeviceSetupFragment
                val selectedEntry = param1 as ApEntry
                // The security type and password are taken from the selected entry and sent
                // together with its SSID through the setup controller.
                val auth = selectedEntry.security
                val key = selectedEntry.password
                fragment.setupController!!.sendWifiCredentials(
                    selectedEntry.ssid,
                    auth,
                    key
                )
                dv!!.dismiss()
            }

            9 -> {
                // GroupChildSelectFragment
                val fragment = param2 as GroupChildSelectFragment
                val zone = param1 as RoomInfo
                fragment.deviceManager!!.sendCommand(0x8009, 0, zone.connection.controlUrl)
            }

            10 -> {
                // GroupParentFragment
                val fragment = param2 as GroupParentFragment
                val zone = param1 as RoomInfo
                fragment.deviceManager!!.sendCommand(
                    0x8009,
                    0,
                    zone.connection.controlUrl
                )
            }

            11 -> {
                // NowPlayingFragment
                val fragment = param2 as NowPlayingFragment
                val zone = param1 as RoomInfo?
                fragment.deviceController.sendCommand(
                    0x8009, 0,
                    zone!!.connection.controlUrl
                )
                val childSelect = GroupChildSelectFragment()
                val args = Bundle()
                // The child picker receives the control URL of the room the fragment currently
                // shows, taken through the helper, plus the zone index of the controller's current
                // client. currentClient must be non-null.
                args.putString(
                    "parent_control_url", SettingsHelper.requireRoomInfoFromFragment(fragment).connection
                        .controlUrl
                )
                val currentClient = fragment.deviceController.currentClient!!
                args.putInt("parent_zone", currentClient.zoneIndex)
                childSelect.arguments = args
                childSelect.show(fragment.parentFragmentManager, "GroupChildSelectFragment")
            }

            // Sends 0x8009 for the room through the list screen's controller, which unlike most
            // branches is used without a null assertion.
            12 -> {
                // RoomListFragment
                val fragment = param2 as RoomListFragment
                val zone2 = param1 as RoomInfo
                val controller = fragment.deviceController
                controller.sendCommand(0x8009, 0, zone2.connection.controlUrl)
            }

            13 -> {
                // SurroundBuildFragment
                val fragment = param2 as SurroundBuildFragment
                val zone = param1 as RoomInfo?
                val mngr = fragment.deviceManager!!
                // The room is dereferenced with !!, so a null room throws here.
                mngr.sendCommand(0x8009, 0, zone!!.connection.controlUrl)
            }

            14 -> {
                // McSurroundMenuFragment
                val fragment = param2 as McSurroundMenuFragment
                val zone = param1 as RoomInfo
                fragment.deviceManager!!.sendCommand(
                    0x8009,
                    0,
                    zone.connection.controlUrl
                )
                // After the command is sent, the menu opens its build screen; the dialog itself is
                // left open.
                fragment.showBuildFragment()
            }

            15 -> {
                // AccountListDialog
                val fragment = param2 as AccountListDialog
                val serviceId = param1 as String
                // Turns the zone on with request 8194 and the value on, then shows a
                // non-cancelable progress dialog set to 6.
                fragment.deviceManager!!.sendRequest(
                    fragment.controlUrl,
                    8194,
                    fragment.zoneNumber,
                    "on"
                )
                val progressDialog = CustomProgressDialog(fragment.activity)
                progressDialog.setCancelable(false)
                progressDialog.showDeterminateProgress(6)
                progressDialog.show()
                // A DelayedTask runs one second later on the main looper. It receives the progress
                // dialog, the count 6, this same handler, the fragment and the service id.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    DelayedTask(progressDialog, 6, handler, fragment, serviceId, 1),
                    1000L
                )
                dv!!.dismiss()
            }

            16 -> {
                // AccountManageFragment: open the link
                val fragment = param2 as AccountManageFragment
                // A null link skips the launch and the dialog is dismissed either way; otherwise a
                // VIEW intent is created and the helper sets the URL as its data and starts it
                // from the fragment.
                val url = param1 as String?
                if (url != null) {
                    val callIntent = SettingsHelper.createActionIntent("android.intent.action.VIEW")
                    SettingsHelper.setDataAndStart(url, callIntent, fragment, callIntent)
                }
                dv!!.dismiss()
            }

            17 -> {
                // AccountManageFragment: log in with the entered user name
                val editText = param2 as EditText
                val fragment = param1 as AccountManageFragment
                // Only an address that passes isValidEmail sends a request and dismisses the
                // dialog; for any other input this branch makes no call at all.
                if (UiHelper.isValidEmail(editText.text.toString())) {
                    val dev = fragment.deviceManager!!
                    val url = fragment.controlUrl
                    val zoneNumber = fragment.zoneNumber
                    val input = fragment.serviceId
                    val target = editText.text.toString()
                    val dist: DistributionManager = dev.clientManager
                    val jo = JSONObject()
                    try {
                        jo.put("input", input)
                        jo.put("username", target)
                        jo.put("timeout", "60000")
                        dist.putRequest(url, 28681, zoneNumber, jo.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    dv!!.dismiss()
                }
            }

            18 -> {
                // AccountManageFragment
                val fragment = param2 as AccountManageFragment
                val opt = param1 as Option
                // Passes the code of the chosen option to requestAccountIndex.
                fragment.requestAccountIndex(opt.code)
                dv!!.dismiss()
            }

            19 -> {
                // AlarmSettingsDialog: repeat days
                val dialog = param2 as AlarmSettingsDialog
                val alarm = param1 as AlarmRepeatBinding
                // The dialog is marked as changed before its fields are rewritten, even when every
                // box keeps its earlier state.
                dialog.changed = true
                // The binding fields are read in the order f, d, h, i, g, c, e, and each one's
                // checked state is used as Sunday through Saturday in that order.
                val sundayChecked = (alarm.f as AppCompatCheckBox).isChecked
                val mondayChecked = (alarm.d as AppCompatCheckBox).isChecked
                val tuesdayChecked = (alarm.h as AppCompatCheckBox).isChecked
                val wednesdayChecked = (alarm.i as AppCompatCheckBox).isChecked
                val thursdayChecked = (alarm.g as AppCompatCheckBox).isChecked
                val fridayChecked = (alarm.c as AppCompatCheckBox).isChecked
                val saturdayChecked = (alarm.e as AppCompatCheckBox).isChecked
                val dayOfWeekLabel = dialog.dayOfWeekText!!
                // The label text comes from formatRepeatDays with the seven flags in
                // Sunday-to-Saturday order.
                dayOfWeekLabel.text =
                    dialog.formatRepeatDays(
                        sundayChecked,
                        mondayChecked,
                        tuesdayChecked,
                        wednesdayChecked,
                        thursdayChecked,
                        fridayChecked,
                        saturdayChecked
                    )
                // The mask is reset to 0 before it is rebuilt. Sunday can therefore assign its
                // flag directly while the other days OR theirs in. With only Monday and Friday
                // checked, the result is DAY_MONDAY or DAY_FRIDAY, and with no day checked it
                // stays 0.
                dialog.dayOfWeek = 0
                if (sundayChecked) dialog.dayOfWeek = FeatureFlags.DAY_SUNDAY
                if (mondayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_MONDAY
                if (tuesdayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_TUESDAY
                if (wednesdayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_WEDNESDAY
                if (thursdayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_THURSDAY
                if (fridayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_FRIDAY
                if (saturdayChecked) dialog.dayOfWeek = dialog.dayOfWeek or FeatureFlags.DAY_SATURDAY
                dv!!.dismiss()
            }

            20 -> {
                // AppSettingsDialogFragment: 0 = system, 1 = light, otherwise dark
                val vox = param2 as SelectionHolder
                val fragment = param1 as AppSettingsDialogFragment
                val selection = vox.value
                // Dark is the default, so any selection other than 0 or 1, including the holder's
                // initial -1, applies MODE_NIGHT_YES.
                var theme = AppCompatDelegate.MODE_NIGHT_YES
                when (selection) {
                    0 -> theme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    1 -> theme = AppCompatDelegate.MODE_NIGHT_NO
                }
                // Store the new settings
                val editor = fragment.requireActivity()
                    .getSharedPreferences("app_theme.dat", Context.MODE_PRIVATE).edit()
                // The mode is committed to app_theme.dat and the label is updated before
                // setDefaultNightMode is called. That call can recreate running AppCompat
                // activities.
                editor.putInt("key_app_theme", theme)
                editor.commit()
                fragment.updateAppThemeLabel()

                // Apply the selected night mode
                AppCompatDelegate.setDefaultNightMode(theme)
                dv!!.dismiss()
            }

            21 -> {
                // BluetoothSettingFragment
                val fragment = param2 as BluetoothSettingFragment
                val param = param1 as CommandParam
                val dev = fragment.deviceManager!!
                // Sends request 4159 with the chosen device's value through the fragment's device
                // manager.
                dev.sendRequest(fragment.controlUrl, 4159, fragment.zoneNumber, param.value)
                dv!!.dismiss()
            }

            22 -> {
                // DisklavierSettingsDialog
                val editText = param2 as EditText
                val fragment = param1 as DisklavierSettingsDialog
                if (editText.text.toString().length > 0) {
                    fragment.ipAddress = StringUtils
                        .replaceText(editText.text.toString(), "http://", "", false)
                    fragment.updateViews()
                }
                dv!!.dismiss()
            }

            23 -> {
                // LaunchEditFragment: forget the stored launch settings of the input
                val fragment = param2 as LaunchEditFragment
                val input = param1 as String
                // The key suffix is built from the current zone's device id, its zone index and
                // the input. All five removals share this suffix, so the stored launch settings of
                // this one input on this one zone are cleared together.
                val prefix = ViewUtils.buildLaunchKey(
                    StringBuilder().append(fragment.currentZone!!.connection.deviceId),
                    fragment.currentZone!!.zoneIndex, input
                )
                val editor = fragment.requireActivity()
                    .getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE).edit()
                editor.remove("launch_edit_package$prefix")
                editor.remove("launch_edit_name$prefix")
                editor.remove("launch_edit_url$prefix")
                editor.remove("launch_edit_device_name$prefix")
                editor.remove("launch_edit_uuid$prefix")
                // The removals are committed before the input is reapplied, so the fragment no
                // longer sees the old launch settings when it refreshes.
                editor.commit()
                fragment.applyInputSelection(input)
                fragment.onLaunchSettingChanged()
                dv!!.dismiss()
            }

            24 -> {
                // PlayQueueDialogFragment
                val program = param2 as ProgramList
                val fragment = param1 as PlayQueueDialogFragment
                // When the program name is exactly user, request 20516 is sent with a null value.
                // Otherwise the progress view is shown, pendingDelete is set, and setNetUsbIndex
                // is called with pendingMoveIndex and -1. Neither path dismisses the dialog.
                if ("user" == program.name) {
                    fragment.deviceManager!!.sendRequest(fragment.controlUrl, 20516, fragment.zoneNumber, null)
                } else {
                    val progressView = fragment.progressView!!
                    progressView.visibility = View.VISIBLE
                    fragment.pendingDelete = true
                    val url = fragment.controlUrl
                    fragment.deviceManager!!.setNetUsbIndex(
                        fragment.zoneNumber,
                        fragment.pendingMoveIndex,
                        -1,
                        url
                    )
                }
            }

            25 -> {
                // RoomInformationFragment: switch the wireless band
                val band = param1 as String?
                val fragment = param2 as RoomInformationFragment
                // Requests the opposite band: when the current band is 5ghz it asks for 2_4ghz,
                // and any other value, including null, asks for 5ghz.
                if ("5ghz" == band) fragment.deviceManager!!.sendRequest(
                    fragment.controlUrl, 4145, fragment.zoneNumber, "2_4ghz"
                ) else fragment.deviceManager!!.sendRequest(
                    fragment.controlUrl, 4145, fragment.zoneNumber,
                    "5ghz"
                )
                dv!!.dismiss()
            }

            26 -> {
                // RoomSettingsFragment
                val fragment = param2 as RoomSettingsFragment
                val args = param1 as Bundle
                var slave = 0
                val info = fragment.currentZone!!
                // If the current zone is not itself linked, the zones from 0 to zoneCount - 1 are
                // scanned, and the first one that the client manager reports as linked becomes the
                // value passed to linkZone. For example, with three zones where only zone 2 is
                // linked, the value is 2. If no zone is linked it stays 0, and if the current zone
                // is linked its own zone number is used.
                if (!info.isLinkedRoom) {
                    val features = fragment.currentZone!!.features!!
                    val zoneCount = features.zoneCount
                    for (index in 0 until zoneCount) {
                        val hostInfo = fragment.deviceManager!!.clientManager
                            .getRoomByKey(index, fragment.controlUrl)
                        if (hostInfo != null && hostInfo.isLinkedRoom) {
                            slave = index
                            break
                        }
                    }
                } else {
                    slave = fragment.zoneNumber
                }
                // linkZone runs before the surround menu opens, and the menu reuses the bundle
                // that came in through param1 as its arguments.
                fragment.linkZone(slave)
                val mcSurroundMenuFragment = McSurroundMenuFragment()
                mcSurroundMenuFragment.arguments = args
                mcSurroundMenuFragment.show(
                    fragment.parentFragmentManager,
                    "McSurroundMenuFragment"
                )
                dv!!.dismiss()
            }

            27 -> {
                // RoomEditFragment
                val room = param2 as RoomInfo
                val fragment = param1 as RoomEditFragment
                // Zone 0 is sent two requests on the room's control URL, 4121 with an empty string
                // and then 4108 with a thirty-two-character string of zeros. Any other zone gets
                // request 4122 with its own zone index and false.
                if (room.zoneIndex == 0) {
                    fragment.deviceManager!!.sendRequest(
                        room.connection.controlUrl,
                        4121, 0, ""
                    )
                    fragment.deviceManager!!.sendRequest(
                        room.connection.controlUrl,
                        4108, 0, "00000000000000000000000000000000"
                    )
                } else {
                    fragment.deviceManager!!.sendRequest(
                        room.connection.controlUrl,
                        4122, room.zoneIndex, false
                    )
                }
                dv!!.dismiss()
            }

            28 -> {
                // SoundSettingsFragment
                val room = param2 as RoomInfo
                val fragment = param1 as SoundSettingsFragment
                val ypaoFragment = YpaoSettingsDialogFragment()
                val args = Bundle()
                // The control URL comes from the room in param2, while the zone number comes from
                // the fragment, so the two must refer to the same device.
                args.putString("key_control_url", room.connection.controlUrl)
                args.putInt("key_zone_num", fragment.zoneNumber)
                ypaoFragment.arguments = args
                ypaoFragment.show(fragment.parentFragmentManager, "YpaoSettingFragment")
                dv!!.dismiss()
            }

            else -> {
                // EditSourceFragment
                val fragment = param2 as EditSourceFragment
                val inputSource = param1 as String
                fragment.deviceManager!!.setDeviceTag(
                    fragment.zoneNumber,
                    0,
                    fragment.controlUrl,
                    inputSource
                )
                dv!!.dismiss()
            }
        }
    }
}
