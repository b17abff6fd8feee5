package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.dialogs.DialogClickListener
import p8.FirmwareChecker
import app.listeners.InputDialogClickListener
import app.listeners.RoomNameWatcher
import app.listeners.SwitchingItemClickListener
import app.model.RoomInfo
import app.rooms.EditFocusOnShow
import app.rooms.SpinnerItemSelectionListener
import app.search.AlertDialogFragment
import app.surround.TaskRunnable
import app.ui.util.UiHelper
import com.google.android.material.datepicker.g_2
import com.google.android.material.timepicker.i_2
import com.dalratix.av.musiccastcontroller.R
import java.util.Calendar

// Room settings screen: view fields and the dialogs for renaming a room,
// stereo mode and stereo pair info, streaming errors, time picking and
// link delay, plus the zone and firmware UI updates.
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    val mainHandler = Handler(Looper.getMainLooper())
    val firmwareRetry = TaskRunnable(3, this)

    lateinit var networkLabel: TextView
    
    lateinit var deviceRow: View
    lateinit var bottomView: View
    var controlRow: View? = null
    lateinit var linkRow: View
    lateinit var speakerStyleRow: View
    lateinit var linkDelayRow: View
    lateinit var audioRow: View
    lateinit var dfsRowTop: View
    var firmwareLayout: View? = null
    lateinit var analyticsForDeviceButton: View
    lateinit var addNetworkSpeakersButton: View
    
    var firmwareStatusText: TextView? = null
    lateinit var dividerView: View
    lateinit var dimmerLayout: View
    lateinit var clockSettingLayout: LinearLayout
    lateinit var binding: ZoneSettingsBinding
    
    var dialog: AlertDialogFragment? = null

    fun showRenameDialog() {
        // Any dialog still showing is dismissed before the field is replaced, so only one is held
        // at a time.
        if (dialog?.isShown() == true) {
            dialog!!.dismissInternal(immediate = false, allowStateLoss = false)
        }
        // A room that can't be found for this zone and URL shows nothing.
        val roomInfo = deviceManager!!.clientManager.findRoom(zoneNumber, controlUrl)
        if (roomInfo != null) {
            dialog = AlertDialogFragment(requireContext()).apply {
                setTitle(R.string.text_rename)
            }
            val contentView =
                requireActivity().layoutInflater.inflate(R.layout.view_roomrename, null)
            val editText = (contentView.findViewById<View>(R.id.editText1) as EditText).apply {
                addTextChangedListener(RoomNameWatcher(this, this@RoomSettingsFragment, 1))
            }
            val spinner: Spinner = contentView.findViewById<View>(R.id.spinner1) as Spinner
            val adapter = ArrayAdapter<String>(requireActivity(), R.layout.row_simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val allRoomNames = resources.getStringArray(R.array.roomNames)
            for (roomName in allRoomNames) {
                adapter.add(roomName)
            }
            // Index 0 adds the bare model tag. Index 1 uses the zone B label when the room has a
            // second zone, otherwise zone 2. Any other index adds no entry.
            when (roomInfo.getZoneIndex()) {
                1 -> adapter.add(
                    roomInfo.getModelInfo()!!.getTag() + " (" + getString(if (roomInfo.hasSecondZone()) R.string.text_zoneb else R.string.text_zone2) + ')'
                )
                2 -> adapter.add(
                    roomInfo.getModelInfo()!!.getTag() + " (" + getString(R.string.text_zone3) + ')'
                )
                3 -> adapter.add(
                    roomInfo.getModelInfo()!!.getTag() + " (" + getString(R.string.text_zone4) + ')'
                )
                0 -> adapter.add(roomInfo.getModelInfo()!!.getTag())
            }
            if (roomInfo.getPairFlag("master_stereo_pair") || roomInfo.getPairFlag("slave_surround_pair_l_or_r")) {
                // Each insert goes at index 1, so after both the list reads first room name, left
                // speaker, right speaker, then the rest.
                adapter.insert(getString(R.string.text_right_speaker), 1)
                adapter.insert(getString(R.string.text_left_speaker), 1)
            }
            // A subwoofer pair replaces the whole list with three entries: the first room name,
            // the subwoofer label and the model tag.
            if (roomInfo.getPairFlag("slave_subwoofer_pair")) {
                adapter.clear()
                adapter.add(allRoomNames[0])
                adapter.add(getString(R.string.text_subwoofer))
                adapter.add(roomInfo.getModelInfo()!!.getTag())
            }
            spinner.adapter = adapter
            spinner.isFocusable = false
            spinner.onItemSelectedListener =
                SpinnerItemSelectionListener(spinner, editText, this, 2)
            // The label is read back from the field so the adapter lookup uses the text as the
            // watcher left it.
            val roomLabel = roomInfo.getRoomLabel(false)
            editText.setText(roomLabel)
            val roomLabel2 = editText.text.toString()
            val position = adapter.getPosition(roomLabel2)
            // A label not in the list leaves the spinner at its default position. Selecting a
            // match can notify the listener set above, so the label is written into the field
            // again afterwards.
            if (position >= 0) {
                spinner.setSelection(position)
                editText.setText(roomLabel2)
            }
            dialog!!.setContentView(contentView)
            dialog!!.setPositiveButton(
                R.string.text_ok,
                DialogClickListener(editText, roomInfo, this, 7)
            )
            dialog!!.setNegativeButton(
                R.string.text_cancel,
                DialogButtonListener(27)
            )
            editText.onFocusChangeListener =
                g_2(6, this)
            dialog?.showListener = EditFocusOnShow(editText, 15)
            dialog!!.show(parentFragmentManager, "")
        }
    }

    fun showStereoModeDialog() {
        if (dialog?.isShown() == true) {
            dialog!!.dismissInternal(immediate = false, allowStateLoss = false)
        }
        val roomInfo = deviceManager!!.clientManager.findRoom(zoneNumber, controlUrl)
        if (roomInfo != null) {
            dialog = AlertDialogFragment(requireContext()).apply {
                setTitle(R.string.text_stereo_mono)
            }
            val list = ArrayList<String>()
            list.add(getString(R.string.text_stereo))
            list.add(getString(R.string.text_mono))
            dialog!!.setListItems(list, SwitchingItemClickListener(4, this))
            dialog!!.show(parentFragmentManager, "")
        }
    }

    fun showStereoPairInfo() {
        val roomInfo = currentZone
        // Only a master speaker shows pair info. Missing line state is treated the same as a found
        // pair.
        if (roomInfo!!.isMasterSpeaker()) {
            val alert = AlertDialogFragment(requireContext())
            val message: Int
            if (roomInfo.getLineState() != null) {
                val lineState = roomInfo.getLineState()
                if (!lineState!!.found) {
                    alert.setTitle(R.string.text_stereo_pair_not_found)
                    message = R.string.text_stereo_pair_desc_not_found
                } else {
                    alert.setTitle(R.string.text_stereo_pair_info)
                    message = R.string.text_stereo_pair_check_led
                }
            } else {
                alert.setTitle(R.string.text_stereo_pair_info)
                message = R.string.text_stereo_pair_check_led
            }
            alert.setMessage(message)
            alert.setPositiveButton(R.string.text_ok, DialogButtonListener(26))
            alert.show(parentFragmentManager, "")
        }
    }

    fun showStreamingError() {
        val alert = AlertDialogFragment(requireContext())
        alert.setTitle(R.string.text_access_error)
        alert.setMessage(R.string.text_desc_streaming_service_use_error)
        alert.setPositiveButton(R.string.text_ok, DialogButtonListener(25))
        alert.show(parentFragmentManager, "")
    }

    fun showTimePicker() {
        val calendar = Calendar.getInstance()
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, so the picker starts at
        // the current local time in 24-hour form.
        val hour = calendar[11]
        val minute = calendar[12]
        val builder = i_2()
        builder.d()
        builder.b(hour)
        builder.c(minute)
        builder.b = R.string.text_clock_set_time_manual
        builder.c = R.style.MyTimePickerDialogTheme
        val build = builder.a()
        build.v0.add(ClickDispatcher(build, 3, this))
        build.show(parentFragmentManager, null)
    }

    fun showLinkDelayDialog(type: Int, host: String?) {
        val alert = AlertDialogFragment(requireContext())
        // Any other type gets no title or message but still gets the yes and no buttons.
        when (type) {
            8202 -> {
                alert.setTitle(R.string.text_link_delay_control)
                alert.setMessage(R.string.text_desc_link_delay_control_warning)
            }
            8204 -> {
                alert.setTitle(R.string.text_link_option_audio_quality)
                alert.setMessage(R.string.text_desc_link_delay_control_warning)
            }
        }
        alert.setPositiveButton(
            R.string.text_yes,
            InputDialogClickListener(this, type, host)
        )
        alert.setNegativeButton(R.string.text_no, DialogButtonListener(29))
        alert.show(parentFragmentManager, "")
    }

    fun linkZone(zone: Int) {
        val roomInfo = deviceManager!!.clientManager.findRoom(zone, controlUrl)
        // Only linked rooms or rooms with another room active are handled. While the room is still
        // building, a snackbar is shown instead.
        if (roomInfo != null && (roomInfo.isLinkedRoom() || roomInfo.hasOtherRoomActive())) {
            if (!roomInfo.isBuilding()) {
                val groupId = roomInfo.status!!.groupId
                val linkedRooms = ArrayList<RoomInfo>()
                // Collects controllable rooms that are children of the current zone. The group is
                // updated only when there is at least one, but the reset below always runs.
                for (i in 0 until deviceManager!!.clientManager.rooms.size) {
                    val otherRoomInfo = deviceManager!!.clientManager.getRoomAt(i)
                    if (otherRoomInfo != null && otherRoomInfo.isControllable() && otherRoomInfo.isChildOf(
                            currentZone!!
                        )
                    ) {
                        linkedRooms.add(otherRoomInfo)
                    }
                }
                if (linkedRooms.size > 0) {
                    val linkedRoomArray = linkedRooms.toTypedArray()
                    deviceManager!!.updateGroup(
                        controlUrl,
                        zone,
                        groupId,
                        false,
                        linkedRoomArray,
                        arrayOf()
                    )
                }
                deviceManager!!.resetGroup(zone, controlUrl)
            } else {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_desc_link_processing, 0)
            }
        }
    }

    fun updateZoneUi(urlStr: String?) {
        // Updates that are for a device other than the current zone, or that come before clock
        // info exists, are ignored.
        if (currentZone != null && currentZone!!.deviceInfo.getUrl() == urlStr) {
            val connectedFeatures = currentZone!!.getFeatures()
            if (connectedFeatures != null && connectedFeatures.clockInfo != null) {
                if (binding.activeSwitch.isChecked != currentZone!!.getPresets()!!.active) {
                    binding.activeSwitch.isChecked = currentZone!!.getPresets()!!.active
                }
                if (binding.mutedSwitch.isChecked != currentZone!!.getPresets()!!.muted) {
                    binding.mutedSwitch.isChecked = currentZone!!.getPresets()!!.muted
                }
                // An active preset locks the control row and dims its content to 30% opacity.
                // Otherwise the row is clickable and fully opaque.
                if (currentZone!!.getPresets()!!.active) {
                    controlRow!!.isClickable = false
                    binding.controlContent.alpha = 0.3f
                } else {
                    controlRow!!.isClickable = true
                    binding.controlContent.alpha = 1f
                }
                // A null name hides the time-format row. "24h" turns the 24-hour switch on, and
                // any other name turns it off.
                if (currentZone!!.getPresets()!!.name != null) {
                    binding.timeFormatLayout.visibility = View.VISIBLE
                    if ("24h" == currentZone!!.getPresets()!!.name) {
                        if (!binding.hour24Switch.isChecked) {
                            binding.hour24Switch.isChecked = true
                        }
                    } else if (binding.hour24Switch.isChecked) {
                        binding.hour24Switch.isChecked = false
                    }
                } else {
                    binding.timeFormatLayout.visibility = View.GONE
                }
            }
        }
    }

    fun updateFirmwareStatus() {
        val roomInfo = currentZone
        val status: Int
        // A non-master role gets 2 when net info is active, 0 when it is missing or disabled, and
        // 1 otherwise.
        if (!roomInfo!!.isMasterRole()) {
            status = if (roomInfo.getNetInfo() != null && roomInfo.getNetInfo()!!.active) {
                2
            } else if (roomInfo.getNetInfo() == null || !roomInfo.getNetInfo()!!.enabled) {
                0
            } else {
                1
            }
        } else {
            status = FirmwareChecker.getFirmwareStatus(deviceManager, roomInfo, false)
        }
        // While downloading, taps on the firmware row are ignored. Clearing the handler first
        // keeps only one pending recheck.
        if (status == 2) {
            firmwareStatusText!!.setText(R.string.text_new_firmware_downloading)
            firmwareLayout!!.setOnClickListener(null)
            // Check again in 10 s while the download is running
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed(firmwareRetry, 10000L)
        } else if (status == 1 || status == 4) {
            firmwareStatusText!!.setText(R.string.text_new_firmware_available)
            firmwareLayout!!.setOnClickListener(this)
        } else {
            firmwareStatusText!!.setText(R.string.text_new_firmware_none)
            firmwareLayout!!.setOnClickListener(this)
        }
    }

    /**
     * A new control URL can mean a different device, so the firmware status is worked out again.
     */
    override fun onControlUrlChanged(controlUrl: String) {
        updateFirmwareStatus()
    }

}
