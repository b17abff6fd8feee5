/*
 * Shows and edits the current zone's player-piano link: the piano's IP address, whether this zone
 * is the primary or the secondary side, the audio output mode and the paired device. onStart, and
 * once more onControlUrlChanged, copy the zone's sync state into ipAddress, deviceRole and
 * pairedDeviceId, and updateViews paints them. Row clicks open choice dialogs whose listeners
 * write back into those fields. The OK button checks the chosen pair against the rooms in
 * clientManager and then calls setAudioLink, first on an unpaired partner room if there is one.
 * onConnectionChecked either dismisses or offers to change the sync settings of both linked zones.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.ui.SelectionClickListener
import app.discovery.DeviceDiscoveryManager
import app.model.DisklavierSettings
import app.model.NetworkInfo2
import app.model.RoomInfo
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import com.dalratix.av.musiccastcontroller.R

/**
 * The player-piano link state under the names the screens read: the piano's address, the role
 * (its mode, e.g. "omni_primary"), the paired device's MAC and whether the link is on.
 */
internal val DisklavierSettings.ipAddress: String?
  get() = disklavierIpAddress
internal val DisklavierSettings.role: String?
  get() = mode
internal val DisklavierSettings.macAddress: String?
  get() = pairMacAddress
internal val DisklavierSettings.enabled: Boolean
  get() = enable

/** A device's id as the pairing keys it: its wired LAN MAC. */
internal val NetworkInfo2.deviceId: String?
  get() = wiredLanMac
/**
 * Returns the same wired LAN MAC as deviceId, so a MAC read through either name compares equal to
 * the other.
 */
internal val NetworkInfo2.mac: String?
  get() = wiredLanMac

/**
 * Acts as the click listener for every row and button, and as the key listener of its own dialog,
 * so the Back key goes through the cancel confirmation instead of closing at once.
 */
class DisklavierSettingsDialog : ManagedFragment(), View.OnClickListener, DialogInterface.OnKeyListener {
  /**
   * The view fields stay null until onCreateDialog binds them, and updateViews dereferences them
   * with !!, so it must not run before then.
   */
  var ipText: TextView? = null
  var primarySwitch: SwitchCompat? = null
  var audioText: TextView? = null
  var pairDeviceLayout: View? = null
  var pairDeviceText: TextView? = null
  /**
   * Holds the piano address being edited. Null means no address is chosen yet, and OK refuses to
   * save while it is null.
   */
  var ipAddress: String? = null
  /**
   * Comes from the "key_input" argument. It is passed to setAudioLink and is appended to the
   * preference key that OK clears.
   */
  var inputUrl: String? = null
  /**
   * Makes onControlUrlChanged load the settings at most once per fragment instance.
   */
  var dataLoaded = false
  @JvmField var deviceList: DeviceDiscoveryManager? = null
  /**
   * Holds the edited role. The code here reads four values: omni_primary, output_primary,
   * omni_secondary and output_secondary.
   */
  @JvmField var deviceRole: String? = null
  /**
   * Null or empty means no pair. Otherwise it is compared with roomConfig.deviceId, which is the
   * wired LAN MAC.
   */
  @JvmField var pairedDeviceId: String? = null
  /**
   * Kept so onConnectionChecked does not open a second prompt while the first one is still shown.
   */
  var settingsDialog: AlertDialogFragment? = null

  fun readDeviceSettings() {
    val zone = currentZone!!
    val state = zone.syncState
    if (state != null) {
      if ("0.0.0.0" != state.ipAddress) {
        ipAddress = state.ipAddress
      }
      deviceRole = state.role
      if ("000000000000" != state.macAddress) {
        pairedDeviceId = state.macAddress
      }
    }
  }

  /**
   * When connected, this works out the primary and secondary zones. The current zone takes the
   * side its role names, and the partner is looked up by pairedDeviceId among rooms whose
   * zoneIndex is 0. If either zone's syncSource differs from the expected values, a prompt is
   * shown; otherwise the fragment is dismissed.
   */
  fun onConnectionChecked(isConnected: Boolean) {
    if (isConnected) {
      val zone = currentZone!!
      val state = zone.syncState
      if (state != null) {
        var primaryZone: RoomInfo? = null
        var secondaryZone: RoomInfo? = null
        // If the current zone's role is primary, the partner found by the search is treated as the
        // secondary.
        if ("omni_primary" == state.role || "output_primary" == state.role) {
          primaryZone = currentZone
          if (!pairedDeviceId.isNullOrEmpty()) {
            for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
              val room = deviceManager!!.clientManager.getRoom(i)
              // Only zone index 0 of each room is searched, and the first room whose deviceId
              // matches wins.
              if (room!=null && room.zoneIndex == 0) {
                val config = room.roomConfig
                if (config!=null && pairedDeviceId == config.deviceId) {
                  secondaryZone = room
                  break
                }
              }
            }
          }
        } else {
          // Every non-primary role lands here, including a null role.
          secondaryZone = currentZone
          if (!pairedDeviceId.isNullOrEmpty()) {
            for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
              val room = deviceManager!!.clientManager.getRoom(i)
              if (room!=null && room.zoneIndex == 0) {
                val config = room.roomConfig
                if (config!=null && pairedDeviceId == config.deviceId) {
                  primaryZone = room
                  break
                }
              }
            }
          }
        }
        // A side is flagged when its syncSource prefix is not "standard". syncSource is asserted
        // non-null only for a zone that was found.
        val isPrimaryWarn =
          (primaryZone != null) && ("standard" != primaryZone.syncSource!!.prefix)
        val isSecondaryWarn =
          (secondaryZone != null) && ("standard" != secondaryZone.syncSource!!.prefix)
        // A side counts as auto-delay-off when its suffix is neither "audio_sync" nor
        // "audio_sync_on". For example, a suffix "manual" gives true, and "audio_sync_on" gives
        // false.
        val isPrimaryAutoDelayOff =
          (primaryZone != null) && ("audio_sync" != primaryZone.syncSource!!.suffix &&
              "audio_sync_on" != primaryZone.syncSource!!.suffix)
        val isSecondaryAutoDelayOff =
          (secondaryZone != null) && ("audio_sync" != secondaryZone.syncSource!!.suffix &&
              "audio_sync_on" != secondaryZone.syncSource!!.suffix)
        val isDelayControlChanged = isPrimaryWarn || isSecondaryWarn
        val isAudioDelayChanged = isPrimaryAutoDelayOff || isSecondaryAutoDelayOff
        // Any mismatch shows the prompt and returns without dismissing. Dismissal happens only
        // when there is no sync state or nothing differs.
        if (isDelayControlChanged || isAudioDelayChanged) {
          if (settingsDialog == null || !settingsDialog!!.isShown()) {
            val builder = AlertDialogFragment(context)
            val contentText: String
            settingsDialog = builder
            builder.setTitle(R.string.text_dk_disklavier_setting)
            // The message is the description and a blank line, then one section per flag. The
            // second section gets its own blank line only if the first one was added.
            contentText = getString(R.string.text_dk_change_settings_desc) + "\n\n"
            var desc: String = contentText
            if (isDelayControlChanged) {
              desc += getString(R.string.text_link_delay_control) +
                  ":\n  " +
                  getString(R.string.text_link_delay_control_normal)
            }
            if (isAudioDelayChanged) {
              if (isDelayControlChanged) {
                desc += "\n\n"
              }
              desc += getString(R.string.text_link_audio_delay) +
                  ":\n  " +
                  getString(R.string.text_link_audio_delay_audio_sync) +
                  " / " +
                  getString(R.string.text_link_audio_delay_audio_sync_on)
            }
            builder.setMessage(desc)
            // The listener receives both flags and both zones; either zone may be null if it was
            // not found.
            builder.setPositiveButton(
              R.string.text_yes,
              SyncApplyListener(
                isDelayControlChanged,
                primaryZone,
                this,
                secondaryZone,
                isAudioDelayChanged
              )
            )
            builder.setNegativeButton(R.string.text_no, DialogDismissListener(this, 1))
            builder.show(parentFragmentManager, "")
          }
          return
        }
      }
      // Reached when the sync state is null or neither setting differs.
      dismiss()
    } else {
      // A failed connection shows a warning only, and the settings panel stays open.
      var title: String = getString(R.string.text_setup_warning)
      val desc: String = getString(R.string.text_setup_connection_failed)
      showMessageDialog(title, desc)
    }
  }

  /**
   * A null title leaves the alert untitled; the single OK button uses DismissListener(0).
   */
  fun showMessageDialog(title: String?, desc: String) {
    val builder = AlertDialogFragment(context)
    if (title != null) {
      builder.setTitle(title)
    }
    builder.setMessage(desc)
    builder.setPositiveButton(R.string.text_ok, DismissListener(0))
    builder.show(parentFragmentManager, "")
  }

  /**
   * Reached from the back button and from the Back key. Yes goes to DialogDismissListener(this,
   * 0).
   */
  fun showCancelConfirmation() {
    val builder = AlertDialogFragment(context)
    builder.setTitle(R.string.text_dk_disklavier_setting)
    builder.setMessage(R.string.text_cancel_confirmation)
    builder.setPositiveButton(R.string.text_yes, DialogDismissListener(this, 0))
    builder.setNegativeButton(R.string.text_no, DismissClickListener(27))
    builder.show(parentFragmentManager, "")
  }

  /**
   * Does nothing without a current zone. The edited ipAddress wins over the state's address.
   */
  fun updateViews() {
    val zone = currentZone
    if (zone != null) {
      val state = zone.syncState
      val address = if (ipAddress != null) ipAddress else state?.ipAddress
      ipText!!.text = address
      // The switch follows the edited deviceRole, not the zone's state, so a primary-row click
      // shows up here.
      primarySwitch!!.isChecked = "omni_primary" == deviceRole || "output_primary" == deviceRole
      // output_primary and output_secondary show the output label. Any other role, including null,
      // shows the omni-out label.
      val audioTextId: Int = (if ("output_primary" != deviceRole) {
        if ("output_secondary" == deviceRole) R.string.text_dk_output else R.string.text_dk_omni_out
      } else R.string.text_dk_output)
      audioText!!.setText(audioTextId)
      // A null or empty pair shows "no pair". Otherwise the label reads "not found" until a room
      // answers isDefaultZoneFor with pairedDeviceId and ipAddress, and the first such room's
      // label replaces it.
      if (pairedDeviceId != null) {
        if (pairedDeviceId!!.isEmpty()) {
          pairDeviceText!!.setText(R.string.text_dk_no_pair_device)
        } else {
          pairDeviceText!!.setText(R.string.text_link_error_not_found)
          for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
            val room = deviceManager!!.clientManager.getRoom(i)
            if (room!=null && room.isDefaultZoneFor(pairedDeviceId, ipAddress)) {
              pairDeviceText!!.text = room.getRoomLabel(false)
              break
            }
          }
        }
      } else {
        pairDeviceText!!.setText(R.string.text_dk_no_pair_device)
      }
      // The pair row is dimmed to 0.3 and its text hidden only when the switch is on and the
      // zone's state MAC is all-zero. A null state keeps the row active.
      if (!(primarySwitch!!.isChecked && "000000000000" == state?.macAddress)) {
        pairDeviceLayout!!.alpha = 1.0f
        pairDeviceText!!.visibility = View.VISIBLE
      } else {
        pairDeviceLayout!!.alpha = 0.3f
        pairDeviceText!!.visibility = View.INVISIBLE
      }
    }
  }

  /**
   * Reacts only to the current zone's own control URL, and only when that zone has the
   * "disklavier_settings" feature and a sync state. Later calls are ignored even if the state
   * changes.
   */
  fun onControlUrlChanged(controlUrl: String) {
    val zone = currentZone
    if (zone!=null && zone.device.getControlUrl() == controlUrl && currentZone!!.hasDeviceFeature("disklavier_settings")) {
      val roomInfo = currentZone!!
      if (roomInfo.syncState != null) {
        // The flag is set before loading, so a repeated callback returns here without reading
        // again.
        if (dataLoaded) return
        dataLoaded = true
        readDeviceSettings()
        updateViews()
      }
    }
  }

  /**
   * requireArguments is used only after the null check, so a fragment created without arguments
   * keeps inputUrl null.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      inputUrl = requireArguments().getString("key_input", null)
    }
  }

  /**
   * deviceList must already have been set by onCreateDialog, or the !! throws. The fields are read
   * and painted before the command is sent with this zone's number and control URL.
   */
  override fun onStart() {
    super.onStart()
    deviceList!!.startSearch(3, false)
    if (currentZone != null) {
      readDeviceSettings()
      updateViews()
      deviceManager!!.sendCommand(4143, zoneNumber, controlUrl)
    }
  }

  /**
   * The back button asks for confirmation, OK validates and saves, and each row opens its own
   * dialog. Other ids fall through and do nothing.
   */
  override fun onClick(v: View) {
    val id = v.id
    if (id != R.id.btn_back) {
      if (id == R.id.btn_dk_settings_ok) {
        // Nothing is saved until an address is chosen; only a message is shown.
        if (ipAddress == null) {
          val desc: String = getString(R.string.text_dk_alert_input_ip)
          showMessageDialog(null, desc)
        } else {
          var title = ""
          var desc = ""
          val isPrimary = primarySwitch!!.isChecked
          var isValid = true
          var isWrongPair = false
          // a paired room without its own pair device gets this device as its pair before saving
          var unpairedRoom: RoomInfo? = null
          // On the primary side with a pair, the partner must be a room that isDefaultZoneFor the
          // pair and address, and its role must be secondary. Its own MAC must be all-zero, in
          // which case it is linked later, or must equal this zone's deviceId. For example, an
          // omni_secondary partner whose MAC equals this deviceId passes, while one with a
          // different non-zero MAC is a wrong pair.
          if (isPrimary) {
            if (!pairedDeviceId.isNullOrEmpty()) {
              val count = deviceManager!!.clientManager.getRoomCount()
              var room: RoomInfo? = null
              var hasValidRoom = false
              var i = 0
              while (i < count) {
                val targetRoom = deviceManager!!.clientManager.getRoom(i)
                if (targetRoom!=null && targetRoom.isDefaultZoneFor(pairedDeviceId, ipAddress)) {
                  hasValidRoom = true
                  room = targetRoom
                  break
                }
                i++
              }
              if (hasValidRoom && room != null) {
                val roomState = room.syncState!!
                val role = roomState.role
                if ("output_secondary" == role || "omni_secondary" == role) {
                  if ("000000000000" != roomState.macAddress) {
                    if (roomState.macAddress != currentZone!!.roomConfig!!.deviceId) {
                      isWrongPair = true
                    }
                  } else {
                    unpairedRoom = room
                  }
                } else {
                  title = getString(R.string.text_dk_alert_not_secondary_title)
                  desc = getString(R.string.text_dk_alert_not_secondary_desc)
                  isValid = false
                }
              } else {
                // No room matches the chosen pair and address.
                title = getString(R.string.text_dk_alert_disable_pair_device_title)
                desc = getString(R.string.text_dk_alert_disable_pair_device_desc)
                isValid = false
              }
            } else {
              // On the primary side with no pair but an old MAC still in the state, the room that
              // isSpeakerFor that MAC is found. If its state points back at this zone,
              // setAudioLink is called on it, with different arguments for a non-secondary and a
              // secondary role.
              val state = currentZone!!.syncState!!
              if ("000000000000" != state.macAddress) {
                val roomCount = deviceManager!!.clientManager.getRoomCount()
                var secondaryZone: RoomInfo? = null
                var hasSecondary = false
                for (i in 0 until roomCount) {
                  secondaryZone = deviceManager!!.clientManager.getRoom(i)
                  if (secondaryZone != null) {
                    if (secondaryZone.isSpeakerFor(state.macAddress)) {
                      hasSecondary = true
                      break
                    }
                  }
                }
                // secondaryZone keeps the last room even when nothing matched, so hasSecondary is
                // what decides whether it is used.
                if (hasSecondary && secondaryZone != null) {
                  val secondaryState = secondaryZone.syncState!!
                  val roomConfig = currentZone!!.roomConfig!!
                  if (secondaryState.macAddress == roomConfig.deviceId) {
                    val secondaryUrl = secondaryZone.device.getControlUrl()
                    if ("output_secondary" != secondaryState.role && "omni_secondary" != secondaryState.role) {
                      deviceManager!!.setAudioLink(secondaryUrl, 0, true, null, null, "", null)
                    } else {
                      deviceManager!!.setAudioLink(secondaryUrl, 0, false, null, null, "", "")
                    }
                  }
                }
              }
            }
          } else if (!pairedDeviceId.isNullOrEmpty()) {
            val roomCount = deviceManager!!.clientManager.getRoomCount()
            var room: RoomInfo? = null
            var hasRoom = false
            for (i in 0 until roomCount) {
              room = deviceManager!!.clientManager.getRoom(i)
              if (room!=null && room.isDefaultZoneFor(pairedDeviceId, ipAddress)) {
                hasRoom = true
                break
              }
            }
            if (hasRoom && room != null) {
              val roomState = room.syncState!!
              val role = roomState.role
              var isPrimary = "output_primary" == role
              // isPrimary becomes true for either output_primary or omni_primary.
              isPrimary = if (!isPrimary) {
                "omni_primary" == role
              } else true
              if (isPrimary) {
                if ("000000000000" != roomState.macAddress) {
                  if (roomState.macAddress != currentZone!!.roomConfig!!.deviceId) {
                    isWrongPair = true
                  }
                } else {
                  unpairedRoom = room
                }
              } else {
                title = getString(R.string.text_dk_alert_not_primary_title)
                desc = getString(R.string.text_dk_alert_not_prinary_desc)
                isValid = false
              }
            } else {
              title = getString(R.string.text_dk_alert_disable_pair_device_title)
              desc = getString(R.string.text_dk_alert_disable_pair_device_desc)
              isValid = false
            }
          } else {
            isWrongPair = true
          }
          // A wrong pair replaces any title and description set earlier.
          if (isWrongPair) {
            title = getString(R.string.text_dk_alert_wrong_pair_device_title)
            desc = getString(R.string.text_dk_alert_wrong_pair_device_desc)
            isValid = false
          }
          if (!isValid) {
            showMessageDialog(title, desc)
          } else {
            // unpairedRoom is set only when the partner's MAC is all-zero. It is linked to this
            // zone's deviceId before this zone is saved.
            if (unpairedRoom != null) {
              deviceManager!!.setAudioLink(unpairedRoom.device.getControlUrl(), 0, true, null, null, currentZone!!.roomConfig!!.deviceId, null)
            }
            // Saves the edited role, input, pair and address for this zone's control URL and zone
            // number.
            deviceManager!!.setAudioLink(controlUrl, zoneNumber, true, deviceRole, inputUrl, pairedDeviceId, ipAddress)
            val zone = currentZone!!
            val udn = zone.device.getUdn()
            // Kotlin string concatenation writes a null inputUrl as "null". For example, udn "u1",
            // zone 0 and input "hdmi1" give the key "u10hdmi1".
            var key = udn + currentZone!!.zoneIndex
            key += inputUrl
            val pref = requireActivity().getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.remove("launch_edit_package$key")
            editor.remove("launch_edit_name$key")
            editor.remove("launch_edit_url$key")
            editor.remove("launch_edit_device_name$key")
            editor.remove("launch_edit_uuid$key")
            // commit writes synchronously, so the five entries are gone before return.
            editor.commit()
            // Returns without dismissing, so the panel stays open after saving.
            return
          }
        }
      } else when (id) {
        // If discovery has pending devices, they are offered as a list; otherwise a free-text
        // address field is shown.
        R.id.layout_dk_settings_ip -> {
          val dialog = AlertDialogFragment(context)
          val udn = currentZone!!.device.getUdn()
          if (deviceList!!.pendingDevices.size > 0) {
            val item = ArrayList<String>()
            val newDesc: MutableList<String?> = ArrayList()
            val selection = ArrayList<Int>()
            selection.add(0)
            // Demo entries are skipped. item and newDesc are filled together, so their indexes
            // match.
            for (i in 0 until deviceList!!.pendingDevices.size) {
              val info = deviceList!!.pendingDevices.getOrNull(i)
              if (info != null && !info.isDemoIpAddress) {
                item.add(info.ipAddress!!)
                newDesc.add(info.friendlyName + "\n" + info.ipAddress)
              }
            }
            // The preselected index is 0 unless the current address equals a trimmed list entry.
            if (ipAddress != null) {
              for (i in item.indices) {
                if (ipAddress == item[i].trim { it <= ' ' }) {
                  selection.clear()
                  selection.add(i)
                  break
                }
              }
            }
            // If every pending device was a demo entry, no dialog is shown at all.
            if (newDesc.size > 0) {
              dialog.setTitle("Disklavier")
              dialog.setMessage(R.string.text_dk_disklavier_ip_desc)
              dialog.setSingleChoiceItems(newDesc, selection[0], SelectionClickListener(selection, 0))
              val listener =
                app.nowplaying.DialogClickListener(this, item, selection, 5)
              dialog.setPositiveButton(R.string.text_ok, listener)
              dialog.setNegativeButton(R.string.text_setup_button_later, DismissClickListener(26))
              dialog.show(parentFragmentManager, "")
            }
          } else {
            // Reuses the room-rename layout with the spinner hidden; the cursor is placed after
            // any existing address.
            dialog.setTitle(R.string.text_enter_url)
            dialog.setMessage(R.string.text_dk_disklavier_ip_desc)
            val inflater = requireActivity().layoutInflater
            val content = inflater.inflate(R.layout.view_roomrename, null)
            val edit = content.findViewById<View>(R.id.editText1) as EditText
            val spinner = content.findViewById<View>(R.id.spinner1) as Spinner
            spinner.visibility = View.GONE
            if (ipAddress != null) {
              edit.setText(ipAddress)
              edit.setSelection(ipAddress!!.length)
            } else {
              edit.setText("")
            }
            dialog.setContentView(content)
            dialog.setPositiveButton(R.string.text_ok, DialogClickListener2(edit, 22, this))
            dialog.setNegativeButton(R.string.text_setup_button_later, DismissClickListener(25))
            edit.onFocusChangeListener = FocusListener(dialog, 10)
            dialog.showListener = EditFocusOnShow(
              edit, 12
            )
            dialog.show(parentFragmentManager, "")
          }
        }
        // The role flips based on the switch as it was before the tap, and omni stays omni. For
        // example, checked with omni_primary gives omni_secondary, checked with output_primary
        // gives output_secondary, and unchecked with null gives output_primary.
        R.id.layout_dk_settings_primary -> {
          deviceRole = if (primarySwitch!!.isChecked) {
            if ("omni_primary" == deviceRole) {
              "omni_secondary"
            } else {
              "output_secondary"
            }
          } else {
            if ("omni_secondary" == deviceRole) {
              "omni_primary"
            } else {
              "output_primary"
            }
          }
          // Any pair edited so far is dropped and reset to the zone's state MAC, or to null when
          // that MAC is all-zero.
          pairedDeviceId = if ("000000000000" != currentZone!!.syncState?.macAddress) {
            currentZone!!.syncState?.macAddress
          } else {
            null
          }
          updateViews()
        }
        R.id.layout_dk_settings_audio -> {
          val dialog = AlertDialogFragment(context)
          dialog.setTitle(R.string.text_dk_audio)
          var message =  ""
          // The translated name of the selected input is added only when inputUrl is set.
          message = if (inputUrl != null) {
            "$message${getString(R.string.text_dk_audio_desc)} (${currentZone!!.getTranslatedName(inputUrl)})\n\n"
          } else {
            "$message${getString(R.string.text_dk_audio_desc)}\n\n"
          }
          message += getString(R.string.text_dk_select_source_desc)
          dialog.setMessage(message)
          dialog.setMessageColor(resources.getColor(R.color.text_secondary_gray, requireActivity().theme))
          val textPadding = resources.getDimension(R.dimen.general_8).toInt()
          dialog.setMessageTextSize(resources.getDimension(R.dimen.text_xsmall).toInt())
          dialog.setMessagePadding(textPadding, textPadding, textPadding, textPadding)
          dialog.applyMenuBackground()
          val item = ArrayList<String>()
          item.add(getString(R.string.text_dk_output))
          item.add(getString(R.string.text_dk_omni_out))
          // Index 1 (omni out) is preselected for either omni role, and index 0 for everything
          // else, including null.
          var selectedIndex = if (("omni_primary" == deviceRole || "omni_secondary" == deviceRole)) 1 else 0
          val listener =
            RoomItemClickListener(item, this, 1)
          dialog.setSingleChoiceItems(item, selectedIndex, listener)
          dialog.setNegativeButton(R.string.text_close, DismissClickListener(29))
          dialog.show(parentFragmentManager, "")
        }
        // There are three cases: the primary side with no state MAC gets only a message, no
        // address asks for one, and otherwise a pair list is offered when there is a MAC or a
        // candidate.
        R.id.layout_dk_settings_pair_device -> {
          val dialog = AlertDialogFragment(context)
          dialog.setTitle(R.string.text_dk_pair_device)
          val primaryToggle = primarySwitch!!.isChecked
          if (primaryToggle && "000000000000" == currentZone!!.syncState!!.macAddress) {
            dialog.setMessage(R.string.text_dk_alert_select_pair_device)
          } else if (ipAddress != null) {
            // A room counts as a candidate when isSecondaryOutputOf holds for this zone, the
            // address and the switch state.
            var hasLinkedDevice = false
            for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
              val room = deviceManager!!.clientManager.getRoom(i)
              if (room!=null && room.isSecondaryOutputOf(currentZone, ipAddress, primarySwitch!!.isChecked)) {
                hasLinkedDevice = true
                break
              }
            }
            val config = currentZone!!.syncState!!
            if ("000000000000" == config.macAddress && !hasLinkedDevice) {
              dialog.setMessage(R.string.text_dk_alert_select_primary_device)
            } else {
              val desc: String = getString(R.string.text_dk_pair_device_desc)
              dialog.setMessage(desc)
              dialog.setMessageColor(resources.getColor(R.color.text_secondary_gray, requireActivity().theme))
              dialog.setMessageTextSize(resources.getDimension(R.dimen.text_xsmall).toInt())
              val padding = resources.getDimension(R.dimen.general_8).toInt()
              dialog.setMessagePadding(padding, padding, padding, padding)
              dialog.applyMenuBackground()
              // item and roomList run in parallel. Index 0 is "no pair", mapped to null, and when
              // several candidates match pairedDeviceId the last one is preselected.
              val item = ArrayList<String>()
              val roomList = ArrayList<RoomInfo?>()
              item.add(getString(R.string.text_dk_no_pair_device))
              roomList.add(null)
              var selectedIndex = 0
              for (i in 0 until deviceManager!!.clientManager.getRoomCount()) {
                val room = deviceManager!!.clientManager.getRoom(i)
                if (room != null) {
                  if (room.isSecondaryOutputOf(currentZone, ipAddress, primarySwitch!!.isChecked)) {
                    item.add(room.getRoomLabel(false))
                    roomList.add(room)
                    if (room.roomConfig!!.deviceId == pairedDeviceId) {
                      selectedIndex = item.size - 1
                    }
                  }
                }
              }
              // With no candidate but a state MAC, a "not found" row mapped to null is added. For
              // example, with no rooms and pairedDeviceId set, the items are ["no pair", "not
              // found"] with index 1 selected.
              if (item.size == 1 && "000000000000" != currentZone!!.syncState!!.macAddress) {
                item.add(getString(R.string.text_link_error_not_found))
                roomList.add(null)
                if (!pairedDeviceId.isNullOrEmpty()) {
                  selectedIndex = 1
                }
              }
              val listener =
                RoomItemClickListener(roomList, this, 0)
              dialog.setSingleChoiceItems(item, selectedIndex, listener)
            }
          } else {
            dialog.setMessage(R.string.text_dk_alert_input_ip)
          }
          dialog.setNegativeButton(R.string.text_close, DismissClickListener(28))
          dialog.show(parentFragmentManager, "")
        }
        else -> {
        }
      }
    } else {
      showCancelConfirmation()
    }
  }



  /**
   * Only the key-up of Back is consumed and shows the confirmation. Back key-down and every other
   * key return false.
   */
  override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
      showCancelConfirmation()
      return true
    }
    return false
  }

  /**
   * Builds the full content view, wires every row to onClick and creates the discovery manager
   * with its listener before the untitled themed dialog is returned.
   */
  public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val inflater = requireActivity().layoutInflater
    fragmentView = inflater.inflate(R.layout.fragment_disklavier_settings, null, false)
    ViewUtils.setLayoutSize(fragmentView, -1, -1)
    val backView = fragmentView!!.findViewById<View>(R.id.btn_back)
    backView.setOnClickListener(this)
    val layoutIp = fragmentView!!.findViewById<View>(R.id.layout_dk_settings_ip)
    layoutIp.setOnClickListener(this)
    ipText = fragmentView!!.findViewById<View>(R.id.text_dk_settings_ip) as TextView
    val layoutPrimary = fragmentView!!.findViewById<View>(R.id.layout_dk_settings_primary)
    layoutPrimary.setOnClickListener(this)
    primarySwitch = fragmentView!!.findViewById(R.id.switch_dk_settings_primary)
    val layoutAudio = fragmentView!!.findViewById<View>(R.id.layout_dk_settings_audio)
    layoutAudio.setOnClickListener(this)
    audioText = fragmentView!!.findViewById<View>(R.id.text_dk_settings_audio) as TextView
    pairDeviceLayout = fragmentView!!.findViewById<View>(R.id.layout_dk_settings_pair_device)
    pairDeviceLayout!!.setOnClickListener(this)
    pairDeviceText = fragmentView!!.findViewById<View>(R.id.text_dk_settings_pair_device) as TextView
    val btnOK = fragmentView!!.findViewById<View>(R.id.btn_dk_settings_ok) as Button
    btnOK.setOnClickListener(this)
    // initialize device list
    deviceList = DeviceDiscoveryManager(requireActivity(), null)
    deviceList!!.listener = DisklavierLoadTask(this, 0)
    val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    ViewUtils.applyDialogLayout(ViewUtils.attachToDialog(fragmentView, -1, -1, dialog, fragmentView), -1, -1, dialog, 32)
    dialog.setOnKeyListener(this)
    return dialog
  }

  companion object {
    const val INIT_MARKER = 0
    const val INITIAL_STATE = 0
  }
}
