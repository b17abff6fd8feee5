package app.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.alexa.FeatureFlags
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.DeviceInfo
import app.search.AlertDialogFragment
import app.settings.MultiItemClickListener
import app.ui.util.UiHelper
import app.util.ContextColors
import com.dalratix.av.musiccastcontroller.R
import java.util.ArrayList
import java.util.Locale

class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    lateinit var binding: ZoneSettingsBinding

    private lateinit var topView: View
    private lateinit var bottomView: View
    private lateinit var dividerView: View

    private var roomNameView: View? = null
    private var roomEditView: View? = null
    private var roomPhotoView: View? = null
    private var roomDevicesView: View? = null
    private var deviceListView: View? = null

    private var networkNextView: View? = null
    private var networkLabel: TextView? = null
    private var ssidLabel: TextView? = null
    private var networkQualityView: View? = null

    private var beamSettingView: View? = null

    private var deleteRoomView: View? = null
    private var avControllerRow: View? = null
    private var clockView: View? = null
    private var dateTimeRow: View? = null
    private var controlRow: View? = null
    private var firmwareRow: View? = null
    private var firmwareUpdateView: View? = null
    private var versionView: View? = null
    private var versionLabel: TextView? = null
    private var audioDelayView: View? = null
    private var linkStatusRow: View? = null
    private var unlinkingView: View? = null
    private var dfsOptionTitleLayout: View? = null
    private var dfsOptionLayout: View? = null
    private var delayControlLayout: View? = null
    private var expandDelayControlView: View? = null
    private var audioDelayControlLayout: View? = null
    private var expandAudioDelayControlView: View? = null
    private var linkAudioQualityLayout: View? = null
    private var expandAudioQualityView: View? = null
    private var reboot: View? = null
    private var linkQualityView: View? = null

    /**
     * The default used when no label is known. openRoomSettings compares against this same
     * literal.
     */
    private var roomName: String = "ROOM"

    private var hasUpdate = false

    var audioDelayDialog: AlertDialogFragment? = null
    var audioQualityDialog: AlertDialogFragment? = null
    var delayControlDialog: AlertDialogFragment? = null

    /**
     * Only while this is true does showAlarmResult show a snackbar.
     */
    var alarmPending = false

    override fun onClick(v: View?) {
    }
    /**
     * Opens only when every check passes: this fragment's control URL matches, the room exists,
     * that zone's checkbox is checked, the room label is "ROOM", and nothing is already shown
     * under the tag. A zone outside 1 to 3 counts as unchecked and returns.
     */
    fun openRoomSettings(zone: Int, controlUrl: String) {
        if (this.controlUrl != controlUrl) return

        val room = clientManager.getRoom(zone, controlUrl) ?: return

        val isZoneChecked = when (zone) {
            1 -> binding.zone1Check.isChecked
            2 -> binding.zone2Check.isChecked
            3 -> binding.zone3Check.isChecked
            else -> false
        }

        if (!isZoneChecked) return
        // Locale.ENGLISH keeps upper-casing the same on every device locale, so a Turkish locale
        // cannot turn "room" into something other than "ROOM". This local shadows the roomName
        // field.
        val roomName = room.getRoomLabel(false).uppercase(Locale.ENGLISH)
        if ("ROOM" != roomName) return

        // This tag lookup stops a second copy from opening while one is still showing under the
        // same tag.
        if (K().D("RoomSettingFragmentForZone") != null) return

        val dialog = RoomSettingsFragment()
        val args = Bundle()
        // The new instance gets the control URL and the zone number in its arguments under these
        // two keys.
        args.putString("key_control_url", controlUrl)
        args.putInt("key_zone_num", zone)
        dialog.q0(args)
        dialog.x0(K(), "RoomSettingFragmentForZone")
    }

    /**
     * True only when both AUDIO_SYNC_PRIMARY and AUDIO_SYNC_SECONDARY bits are set. A missing
     * sleepTimer, linkInfo or a gives false. currentZone must be non-null.
     */
    fun hasAudioSyncFlag(): Boolean {
        val linkFlags = currentZone!!.sleepTimer?.linkInfo?.a ?: return false
        return (FeatureFlags.AUDIO_SYNC_PRIMARY and linkFlags) > 0 &&
                (linkFlags and FeatureFlags.AUDIO_SYNC_SECONDARY) > 0
    }

    /**
     * Results for another control URL are ignored. alarmPending is cleared before the snackbar, so
     * a second result for the same URL shows nothing until it is set again.
     */
    fun showAlarmResult(controlUrl: String, status: Boolean) {
        if (this.controlUrl != controlUrl) return
        if (alarmPending) {
            alarmPending = false
            if (status) {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_alarm_completed, 0)
            } else {
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_setup_connection_failed, 0)
            }
        }
    }

    /**
     * A null sleepTimer gives false instead of throwing. currentZone itself must still be
     * non-null.
     */
    fun hasDelayFlag(): Boolean {
        return currentZone!!.sleepTimer.let {
            it != null && (it.flags and FeatureFlags.DELAY_CONTROL) > 0
        }
    }

    fun hasBalancedFlag(): Boolean {
        return currentZone!!.sleepTimer.let {
            it != null && (it.flags and FeatureFlags.BALANCED) > 0
        }
    }

    /**
     * Both the message and the choice list come from the same audioDelayOptions, in the same
     * order. An unrecognised option adds no choice, so choice indexes can be fewer than option
     * indexes.
     */
    fun showAudioDelayDialog() {
        val zone = clientManager.getRoom(zoneNumber, controlUrl) ?: return
        val di: DeviceInfo = zone.features!!
        audioDelayDialog = AlertDialogFragment(G())
        audioDelayDialog!!.setTitle(R.string.text_link_audio_delay)
        var isBalanced = false
        var message = P(R.string.text_link_audio_delay_desc_condition) + "\n\n"
        for (i in 0 until di.zoneSettings[zoneNumber].audioDelayOptions.size) {
            val audioDelay = di.zoneSettings[zoneNumber].audioDelayOptions[i]
            if ("audio_sync" == audioDelay) {
                message += P(R.string.text_link_audio_delay_audio_sync) + "\n"
                message += P(R.string.text_link_audio_delay_desc_audiosync)
            }
            else if ("lip_sync" == audioDelay) {
                message += P(R.string.text_link_audio_delay_lipsync) + "\n"
                message += P(R.string.text_link_audio_delay_desc_lipsync)
            }
            else if ("audio_sync_on" == audioDelay) {
                message += P(R.string.text_link_audio_delay_audio_sync_on) + "\n"
                message += P(R.string.text_link_audio_delay_desc_audio_sync_on)
            }
            else if ("audio_sync_off" == audioDelay) {
                message += P(R.string.text_link_audio_delay_audio_sync_off) + "\n"
                message += P(R.string.text_link_audio_delay_desc_audio_sync_off)
            }
            else if (audioDelay == "balanced") {
                message += P(R.string.text_link_audio_delay_balanced) + "\n"
                message += P(R.string.text_link_audio_delay_balanced_desc)
                isBalanced = true
            }
            // A separator goes only between entries. Three options give two "\n\n" separators and
            // none after the last. An unrecognised option string adds no text but still gets a
            // separator.
            if (i < di.zoneSettings[zoneNumber].audioDelayOptions.size - 1) {
                message += "\n\n"
            }
        }
        audioDelayDialog!!.setMessage(message)
        audioDelayDialog!!.setMessageColor(ContextColors.getColor(k0(), R.color.text_secondary_gray))
        audioDelayDialog!!.setMessageTextSize(M().getDimension(R.dimen.text_xsmall).toInt())
        val padding = M().getDimension(R.dimen.general_8).toInt()
        audioDelayDialog!!.setMessagePadding(padding, padding, padding, padding)
        audioDelayDialog!!.applyMenuBackground()
        if (isBalanced) {
            M().getDimension(R.dimen.general_160)
        }
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        for (audioDelay in di.zoneSettings[zoneNumber].audioDelayOptions) {
            if ("audio_sync" == audioDelay) {
                delayControlItems.add(P(R.string.text_link_audio_delay_audio_sync))
            } else if ("lip_sync" == audioDelay) {
                delayControlItems.add(P(R.string.text_link_audio_delay_lipsync))
            } else if ("audio_sync_on" == audioDelay) {
                delayControlItems.add(P(R.string.text_link_audio_delay_audio_sync_on))
            } else if ("audio_sync_off" == audioDelay) {
                delayControlItems.add(P(R.string.text_link_audio_delay_audio_sync_off))
            } else if (audioDelay == "balanced") {
                delayControlItems.add(P(R.string.text_link_audio_delay_balanced))
            }

            // selectedItem indexes delayControlItems, not the option list, so it takes the last
            // added index. If syncSource.suffix matches no option, index 0 stays selected.
            // syncSource must be non-null or this throws.
            if (audioDelay == zone.syncSource!!.suffix) {
                selectedItem = delayControlItems.size - 1
            }
        }
        audioDelayDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            MultiItemClickListener(delayControlItems, this, 9)
        )
        audioDelayDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(22))
        audioDelayDialog!!.x0(K(), "")
    }

    fun showCannotDeleteError() {
        val dialog = AlertDialogFragment(G())
        dialog.setTitle(R.string.text_link_error_cannot_deleted)
        dialog.setMessage(R.string.text_link_error_desc_cannot_disabled)
        dialog.setPositiveButton(R.string.text_ok,
            DismissListener(19))
        dialog.x0(K(), "")
    }

    fun showFirmwareUpdateDialog() {
        val dialog = AlertDialogFragment(G())
        dialog.setTitle(R.string.text_firmware)
        dialog.setMessage(R.string.text_fw_update_checked_new_firmware)
        dialog.setPositiveButton(R.string.text_ok,
            DismissListener(21))
        dialog.x0(K(), "")
    }

    fun showRebootConfirmation() {
        val dialog = AlertDialogFragment(G())
        dialog.setTitle(R.string.mcss_title_confirmation_reboot)
        dialog.setMessage(R.string.mcss_desc_confirmation_reboot)
        dialog.setPositiveButton(R.string.text_ok,
            DialogClickListener(this, 0))
        dialog.setNegativeButton(R.string.text_cancel,
            DismissListener(18))
        dialog.x0(K(), "")
    }

    /**
     * Same layout as the audio delay dialog. The current choice is matched against
     * syncSource.tagline, and "compressed" and "uncompressed" are the only options recognised.
     */
    fun showAudioQualityDialog() {
        val zone = clientManager.getRoom(zoneNumber, controlUrl) ?: return
        val di: DeviceInfo = zone.features!!
        audioQualityDialog = AlertDialogFragment(G())
        audioQualityDialog!!.setTitle(R.string.text_link_option_audio_quality)
        var message = P(R.string.text_desc_link_delay_control_explanation) + "\n\n"
        for (i in 0 until di.zoneSettings[zoneNumber].audioQualityOptions.size) {
            val audioQuality = di.zoneSettings[zoneNumber].audioQualityOptions[i]
            if ("compressed" == audioQuality) {
                message += P(R.string.text_link_option_aq_compressed) + "\n"
                message += P(R.string.text_link_option_aq_compressed_desc)
            } else if ("uncompressed" == audioQuality) {
                message += P(R.string.text_link_option_aq_noncompressed) + "\n"
                message += P(R.string.text_link_option_aq_noncompressed_desc)
            }

            if (i < di.zoneSettings[zoneNumber].audioQualityOptions.size - 1) {
                message += "\n\n"
            }
        }
        audioQualityDialog!!.setMessage(message)
        audioQualityDialog!!.setMessageColor(ContextColors.getColor(k0(), R.color.text_secondary_gray))
        audioQualityDialog!!.setMessageTextSize(M().getDimension(R.dimen.text_xsmall).toInt())
        val padding = M().getDimension(R.dimen.general_8).toInt()
        audioQualityDialog!!.setMessagePadding(padding, padding, padding, padding)
        audioQualityDialog!!.applyMenuBackground()
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        for (audioQuality in di.zoneSettings[zoneNumber].audioQualityOptions) {
            if ("compressed" == audioQuality) {
                delayControlItems.add(P(R.string.text_link_option_aq_compressed))
            } else if ("uncompressed" == audioQuality) {
                delayControlItems.add(P(R.string.text_link_option_aq_noncompressed))
            }
            // This index points into the built item list, so it stays 0 when tagline matches
            // nothing.
            if (audioQuality == zone.syncSource!!.tagline) {
                selectedItem = delayControlItems.size - 1
            }
        }

        audioQualityDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            RoomOptionClickListener(delayControlItems, this, zone, 1)

        )

        audioQualityDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(24))
        audioQualityDialog!!.x0(K(), "")
    }

    /**
     * The description depends on hasRoomOption("speed") and hasRoomOption("stability"), while the
     * choices come from delayControlOptions. So "standard" can be chosen but has no paragraph.
     */
    fun showDelayControlDialog() {
        val zone = clientManager.getRoom(zoneNumber, controlUrl) ?: return
        delayControlDialog = AlertDialogFragment(G())
        delayControlDialog!!.setTitle(R.string.text_link_delay_control)
        var message = P(R.string.text_desc_link_delay_control_explanation) + "\n\n"
        if (zone.hasRoomOption("speed")) {
            message += P(R.string.text_link_delay_control_speedy) + "\n"
            message += P(R.string.text_link_delay_control_desc_speed)
            message += "\n\n"
        }
        if (zone.hasRoomOption("stability")) {
            message += P(R.string.text_link_delay_control_stable) + "\n"
            message += P(R.string.text_link_delay_control_desc_stable)
        }

        delayControlDialog!!.setMessage(message)

        delayControlDialog!!.setMessageColor(ContextColors.getColor(k0(), R.color.text_secondary_gray))
        delayControlDialog!!.setMessageTextSize(M().getDimension(R.dimen.text_xsmall).toInt())
        val padding = M().getDimension(R.dimen.general_8).toInt()
        delayControlDialog!!.setMessagePadding(padding, padding, padding, padding)
        delayControlDialog!!.applyMenuBackground()
        val delayControlItems = ArrayList<String>()
        var selectedItem = 0
        val di = zone.features!!
        for (audioQuality in di.zoneSettings[zoneNumber].delayControlOptions) {
            if ("standard" == audioQuality) {
                delayControlItems.add(P(R.string.text_link_delay_control_normal))
            } else if ("stability" == audioQuality) {
                delayControlItems.add(P(R.string.text_link_delay_control_stable))
            } else if ("speed" == audioQuality) {
                delayControlItems.add(P(R.string.text_link_delay_control_speedy))
            }
            // The current delay control value is read from syncSource.prefix. With no match, the
            // first item stays selected.
            if (audioQuality == zone.syncSource!!.prefix) {
                selectedItem = delayControlItems.size - 1
            }

        }
        delayControlDialog!!.setSingleChoiceItems(
            delayControlItems,
            selectedItem,
            RoomOptionClickListener(delayControlItems, this, zone, 0)

        )
        delayControlDialog!!.setNegativeButton(R.string.text_close,
            DismissListener(20))
        delayControlDialog!!.x0(K(), "")
    }

    fun showDeleteRoomDialog() {
        val dialog = AlertDialogFragment(G())
        dialog.setTitle(R.string.text_delete_room)

        // The room label is passed as the single format argument. currentZone!! here throws when
        // it is null, before the safe call below runs.
        val desc = StringBuilder()
        desc.append(
            UiHelper.formatSafely(
                P(R.string.text_delete_room_description), *arrayOf(currentZone!!.getRoomLabel(false))))
        // A null roomConfig or mode gives no warning line. Only the exact string "extend_2" adds
        // it.
        if ("extend_2" == currentZone?.roomConfig?.mode) {
            desc.append("\n").append(P(R.string.text_warning_extend2_delete))
        }
        dialog.setMessage(desc.toString())
        dialog.setPositiveButton(R.string.text_delete,
            DialogClickListener(this, 1))
        dialog.setNegativeButton(R.string.text_cancel,
            DismissListener(23))
        dialog.x0(K(), "")
    }
}
