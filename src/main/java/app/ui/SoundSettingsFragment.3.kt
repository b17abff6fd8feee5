package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.surround.TaskRunnable
import com.dalratix.av.musiccastcontroller.R
import dsp.params.ProgramNames
import app.model.RoomInfo

class SoundSettingsFragment : ManagedFragment(),
    CompoundButton.OnCheckedChangeListener,
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    companion object {
        @JvmField
        val DEFAULT_SOUND_ITEM_ID: Int = 0
    }

    var activeSeekBarId: Int = 0
    var soundProgramPending: Boolean = false
    var lastUpdateTime: Long = 0L
    val handler: Handler = Handler(Looper.getMainLooper())
    val actionRunner: TaskRunnable = TaskRunnable(4, this)

    lateinit var binding: SettingsViews
    var deviceState: RoomInfo? = null
    var analytics: AnalyticsTracker? = null
    var equalizerDialog: AlertDialogFragment? = null
    var pendingDialog: AlertDialogFragment? = null
    var soundItem8: AlertDialogFragment? = null

    fun showVideoAdjustDialog() {
        // The previous dialog is dismissed before the reference is replaced, so only one of these
        // dialogs stays tracked.
        if (pendingDialog?.isShown == true) {
            pendingDialog!!.dismissDialog(false, false)
        }

        // With no room info for this zone no dialog is shown.
        val state = deviceManager!!.clientManager.getRoomInfo(zoneNumber, controlUrl)
        state?.let {
            val dialog = AlertDialogFragment(requireContext())
            pendingDialog = dialog

            dialog.setTitle(R.string.text_settings_video_adjustment)
            dialog.setMessage(R.string.text_settings_desc_video_adjustment)

            val entries = ArrayList<String>()
            val presetCount = it.deviceInfo!!.presetCount
            var p = 1
            // Labels run from preset 1 to presetCount; a count of zero gives an empty list.
            while (p <= presetCount) {
                entries.add(getString(R.string.text_preset) + " " + p)
                p++
            }

            // Preset numbers are 1-based and list indexes are 0-based, so preset 3 selects entry
            // 2.
            val selection = it.extended!!.presetNumber - 1
            dialog.setSingleChoiceItems(entries, selection, SpeakerSettings(this, 0))
            dialog.setNegativeButton(R.string.text_close, CancelClickListener(2))
            dialog.show(parentFragmentManager, "")
        }
    }

    fun showYpaoVolumeDialog() {
        val existingDialog = soundItem8

        if (existingDialog?.isShown == true) {
            existingDialog.dismissDialog(false, false)
        }

        val currentState = deviceManager!!.clientManager.getRoomInfo(zoneNumber, controlUrl)
        currentState?.let {
            val dialog = AlertDialogFragment(requireContext())
            soundItem8 = dialog

            dialog.setTitle(R.string.text_ypao_ypao_volume)
            dialog.setMessage(R.string.text_warning_ypao_disable)
            dialog.setPositiveButton(R.string.text_ypao_speaker_setup, DialogClickListener2(it, 28, this))
            dialog.setNegativeButton(R.string.text_cancel, CancelClickListener(6))
            dialog.show(parentFragmentManager, "")
        }
    }

    fun updateAuroViews(view: View) {
        val currentZoneState = deviceManager!!.clientManager.getRoomInfo(zoneNumber, controlUrl)
        val signalInfo = currentZoneState?.signalInfo

        if (currentZoneState != null && signalInfo != null) {
            val hasAuro3dListeningMode = currentZoneState.hasZoneFeature("auro_3d_listening_mode")

            if (hasAuro3dListeningMode) {
                val listeningButton = view.findViewById<View>(R.id.btn_listening_mode)
                listeningButton.setOnClickListener(this)

                val param = view.findViewById<TextView>(R.id.text_listening_mode)
                val summary = signalInfo.summary
                // A summary outside the three known modes shows empty text.
                val modeText = when (summary) {
                    "auro_3d" -> getString(R.string.text_auro_3d_listening_mode_auro_3d)
                    "surround" -> getString(R.string.text_auro_3d_listening_mode_surround)
                    "native" -> getString(R.string.text_auro_3d_listening_mode_native)
                    else -> ""
                }
                param.setText(modeText)
            } else {
                // Without the feature the button is hidden, not disabled.
                view.findViewById<View>(R.id.btn_listening_mode).visibility = View.GONE
            }

            val hasAuroMaticPreset = currentZoneState.hasZoneFeature("auro_matic_preset")
            if (hasAuroMaticPreset) {
                val presetButton = view.findViewById<View>(R.id.btn_auro_matic_preset)
                presetButton.setOnClickListener(this)

                val param = view.findViewById<TextView>(R.id.text_auro_matic_preset)
                val summary = signalInfo.description
                val presetText = when (summary) {
                    "large" -> getString(R.string.text_auro_matic_preset_large)
                    "speech" -> getString(R.string.text_auro_matic_preset_speech)
                    "movie" -> getString(R.string.text_auro_matic_preset_movie)
                    "medium" -> getString(R.string.text_auro_matic_preset_medium)
                    "small" -> getString(R.string.text_auro_matic_preset_small)
                    else -> ""
                }
                param.setText(presetText)
            } else {
                view.findViewById<View>(R.id.btn_auro_matic_preset).visibility = View.GONE
            }

            val hasAuroMaticStrength = currentZoneState.hasZoneFeature("auro_matic_strength")
            if (hasAuroMaticStrength) {
                val value = view.findViewById<TextView>(R.id.text_auro_matic_strength_value)
                value.setText(signalInfo.identifier.toString())

                val bar = view.findViewById<SeekBar>(R.id.seekBar_auro_matic_strength)
                val range = currentZoneState.getPreset("auro_matic_strength")
                if (range != null) {
                    // The bar counts from zero, so the device range is shifted by min. For min -5
                    // and max 5 the bar max is 10, and a value of 2 becomes progress 7.
                    bar.setMax(range.max - range.min)

                    // Within 2 s of lastUpdateTime the bar is left alone and actionRunner is
                    // rescheduled for 2 s later instead. Outside that window the bar follows the
                    // device only when it is not activeSeekBarId, so a bar being dragged is not
                    // moved under the user's finger.
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        if (activeSeekBarId != bar.id) {
                            bar.setProgress(signalInfo.identifier - range.min)
                        }
                    } else {
                        // Passing null clears every pending callback and message on this handler,
                        // so a burst of updates ends in a single actionRunner run 2 s after the
                        // latest one.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }

                    bar.setOnSeekBarChangeListener(LevelSeekListener(bar, range, value, this))
                }
            } else {
                view.findViewById<View>(R.id.layout_auro_matic_strength).visibility = View.GONE
            }
        }
    }

    override fun refreshZoneSettings(controlUrl: String) {
        // Ignore updates for another device URL, or while the main room is not paired.
        if (this.controlUrl != controlUrl || !currentZone!!.isMainRoomPaired()) {
            return
        }
        // Go on only when exactly one of "deviceState is set" and "slave_subwoofer entry holds" is true
        if (deviceState == null || currentZone!!.isWorkingEntry("slave_subwoofer")) {
            if (deviceState != null || !currentZone!!.isWorkingEntry("slave_subwoofer")) {
                return
            }
        }
        // The sound rows are rebuilt first, and the speaker and preset labels are refreshed after
        // them.
        refreshSoundSettings()
        onSettingChanged(zoneNumber, controlUrl)
        updateSpeakerAndPresetText(controlUrl)
    }

    override fun updateSoundModeEnabled() {
        val zoneInfo = currentZone!!
        val signalInfo = zoneInfo.signalInfo
        val extendedInfo = zoneInfo.extended

        // The row is hidden when signal or extended data is missing, the zone entry is invalid,
        // the sound_program feature is absent, or the current program has no category.
        if (signalInfo == null || extendedInfo == null || !zoneInfo.zoneInfo.isValidEntry() || !zoneInfo.hasZoneFeature("sound_program") || ProgramNames.getCategory(ProgramNames.resolveProgramName(signalInfo.cueName)).length <= 0) {
            binding.row29.setVisibility(View.GONE)
            return
        }

        binding.row29.setVisibility(View.GONE)
        // Each feature and state pair disables the row only when both the feature exists and its
        // state is set. An active tuning state disables it too.
        val enabled = (!(zoneInfo.hasZoneFeature("surround_ai") && signalInfo.isConnected) && !(zoneInfo.hasZoneFeature("pure_direct") && signalInfo.isLockState) && !(zoneInfo.hasZoneFeature("direct") && signalInfo.isOverInitState) && !(zoneInfo.hasDeviceFeature("party_mode") && signalInfo.isStereo)) && !extendedInfo.isTuningActive

        // A disabled row stays visible but is dimmed to 30% and stops taking clicks.
        binding.row29.setAlpha(if (enabled) 1.0f else 0.3f)
        binding.row29.setClickable(enabled)
    }

    fun updateSpeakerAndPresetText(controlUrl: String) {
        if (this.controlUrl != controlUrl) {
            return
        }

        val zoneInfo = currentZone!!
        val extendedInfo = zoneInfo.extended
        if (extendedInfo != null) {
            val supportsSpeakerA = zoneInfo.hasDeviceFeature("speaker_a")
            if (supportsSpeakerA) {

                if (zoneInfo.hasDeviceFeature("speaker_b")) {
                    val speakerAEnabled = extendedInfo.isSpeakerA
                    val speakerBEnabled = extendedInfo.isSpeakerB
                    val speakerLabel: String
                    // Dialog indexes are 0 for A, 1 for B, 2 for A+B and 3 for off. 3 stays only
                    // when neither speaker is on.
                    var selectedItem = 3
                    if (speakerAEnabled) {
                        if (speakerBEnabled) {
                            speakerLabel = getString(R.string.text_ypao_a_plus_b)
                            selectedItem = 2
                        } else {
                            speakerLabel = getString(R.string.text_ypao_a)
                            selectedItem = 0
                        }
                    } else if (speakerBEnabled) {
                        speakerLabel = getString(R.string.text_ypao_b)
                        selectedItem = 1
                    } else {
                        speakerLabel = getString(R.string.text_off)
                    }
                    binding.row20.setText(speakerLabel)
                    // An open dialog gets its checked item moved so it matches the device.
                    if (equalizerDialog?.isShown == true) {
                        equalizerDialog!!.setCheckedItem(selectedItem)
                    }
                }
            }
            if (zoneInfo.hasDeviceFeature("video_preset")) {
                val presetLabel = getString(R.string.text_preset) + " " + extendedInfo.presetNumber
                binding.row24.setText(presetLabel)
                if (pendingDialog?.isShown == true) {
                    // Same 1-based to 0-based shift as the preset list.
                    pendingDialog!!.setCheckedItem(extendedInfo.presetNumber - 1)
                }
            }
            updateSoundModeEnabled()
        }
    }

    fun updateSeekBarProgress(controlUrl: String) {
        // Calls for a different zone id, or before deviceState is set, are ignored.
        if (deviceState == null || deviceState!!.zoneInfo.getZoneId() != controlUrl) {
            return
        }
        val signalInfo = deviceState!!.signalInfo
        if (signalInfo != null) {
            binding.seekBar6.setProgress(signalInfo.volume)
        }
    }
}
