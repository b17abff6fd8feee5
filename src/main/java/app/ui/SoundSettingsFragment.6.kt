package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.logging.checkLogMessage
import app.nowplaying.NowPlayingFragment
import app.search.AlertDialogFragment
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import alrefen.AlreFenDialogFragment

// Sound settings panel: each row's click applies the change to the device and records it for analytics.
class SoundSettingsFragment
    : ManagedFragment()
    , CompoundButton.OnCheckedChangeListener
    , View.OnClickListener
    , SeekBar.OnSeekBarChangeListener {

    lateinit var binding: SettingsViews

    var soundProgramDialog: AlertDialogFragment? = null
    var sleepTimerDialog: AlertDialogFragment? = null
    var equalizerDialog: AlertDialogFragment? = null
    var toneControlDialog: AlertDialogFragment? = null
    var pendingDialog: AlertDialogFragment? = null
    var auro3dDialog: AlertDialogFragment? = null
    var soundItem8: AlertDialogFragment? = null

    var soundProgramPending = false


    var analytics: AnalyticsHelper? = null

    // Any open settings dialog or tagged child fragment swallows the click, so quick repeated taps
    // cannot stack a second dialog over the first.
    override fun onClick(v: View) {
        try {
            if (soundProgramDialog?.isShown() == true) return
            if (sleepTimerDialog?.isShown() == true) return
            if (equalizerDialog?.isShown() == true) return
            if (soundItem8?.isShown() == true) return
            // These tags must match the ones passed to show() below ("BluetoothFragment",
            // "RemoteControlFragment", "AlreFenFragment", "YpaoSettingFragment"). If one side is
            // renamed, the guard stops working.
            if(parentFragmentManager.findFragmentByTag("BluetoothFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("RemoteControlFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("SoundProgramSelectFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("AlreFenFragment") != null) return
            if(parentFragmentManager.findFragmentByTag("YpaoSettingFragment") != null) return

            // A null zone or modelInfo throws here. The catch at the end swallows it, so the click
            // does nothing and nothing is logged to analytics.
            val zone = currentZone!!
            val tag = zone.modelInfo!!.tag
            val nowPlayingFragment = parentFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            val slideupIsShown = nowPlayingFragment?.isBottomSheetExpanded == true
            // Analytics records whether the click came from the expanded now-playing sheet or from
            // the main screen.
            val sourceName = if (slideupIsShown) "now_playing" else "main"

            // Each branch that reaches the analytics call must assign this. Branches that return
            // early (DSP edit, close, unknown ids) send no event.
            var analyticsName: String
            // 各種セッティングへの分岐
            when(v.id) {
                // The checkbox changes its own state, so this row only records analytics.
                R.id.checkbox_percent_volume -> {
                    analyticsName = "information_display_volume_%"
                }
                R.id.btn_bluetooth_setting -> {
                    // With a "bluetooth" sync source an error snackbar is shown instead of the
                    // dialog, but the click is still logged. A null syncSource throws and is
                    // caught below.
                    if ("bluetooth" == currentZone!!.syncSource!!.tag) {
                        UiHelper.showViewSnackbarRes(fragmentView, R.string.text_bluetooth_tx_error, 0)
                    } else {
                        val dialog = BluetoothFragment()
                        val args = Bundle()
                        args.putString("key_control_url", currentZone!!.deviceInfo.controlUrl)
                        args.putInt("key_zone_num", zoneNumber)
                        dialog.arguments = args
                        dialog.show(parentFragmentManager, "BluetoothFragment")
                    }
                    analyticsName = "bluetooth_bt_transmission"
                }
                R.id.btn_remote_control -> {
                    val dialog = RemoteControlDialog()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.deviceInfo.controlUrl)
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "RemoteControlFragment")
                    analyticsName = "misc_remote"
                }
                R.id.btn_volume_info -> {
                    // 情報画面ボリューム欄表示に切り替え
                    val isDisplayVolumeInfo = !binding.toggle13.isChecked
                    binding.toggle13.isChecked = isDisplayVolumeInfo
                    val prefs: SharedPreferences = requireContext().getSharedPreferences("volume_info_setting.dat", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("key_volume_info_display", isDisplayVolumeInfo)
                    // commit() writes synchronously, so the value is stored before
                    // updatePlaybackControls runs.
                    editor.commit()

                    val fragment = parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    if (fragment != null) {
                        if (deviceManager!!.currentClient != null) {
                            fragment.updatePlaybackControls()
                        }
                    }
                    // When volume info is hidden, checkBox1 is dimmed to 0.3 alpha and disabled.
                    // The two stay in step with toggle13.
                    if (binding.toggle13.isChecked) {
                        binding.checkBox1.alpha = 1.0f
                    } else {
                        binding.checkBox1.alpha = 0.3f
                    }
                    binding.checkBox1.isEnabled = binding.toggle13.isChecked
                    analyticsName = "information_display_volume"
                }
                R.id.btn_signal_info -> {
                    // 情報画面信号情報添付
                    val addSignalInfo = !binding.toggle10.isChecked
                    binding.toggle10.isChecked = addSignalInfo
                    // With a "qobuz" sync source the toggle flips on screen but the stored
                    // preference keeps its old value. A null syncSource compares unequal here, so
                    // the value is saved.
                    if ("qobuz" != currentZone!!.syncSource?.tag) {
                        val prefs: SharedPreferences = requireContext().getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = prefs.edit()
                        editor.putBoolean("key_signal_info_display", addSignalInfo)
                        editor.commit()
                    }

                    val fragment = parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                    if (fragment != null && deviceManager!!.currentClient?.deviceInfo?.controlUrl == controlUrl) {
                        fragment.updateSignalInfo()
                    }
                    analyticsName = "information_audio_information"
                }
                R.id.btn_party_mode -> {
                    val isActive = !binding.toggle7.isChecked
                    binding.toggle7.isChecked = isActive
                    val source = currentZone!!.syncSource
                    // The same pattern is used for every toggle row below. The request is sent
                    // only when the cached field differs from the new state, or when there is no
                    // cached source. The cache is updated before sending, so a second identical
                    // click sends nothing.
                    if (source == null || source.shuffled != isActive) {
                        source?.shuffled = isActive
                        deviceManager!!.sendRequest(controlUrl, 4151, zoneNumber, isActive)
                        // Party mode, direct, surround AI and pure direct also call
                        // onSettingChanged. The other toggles do not.
                        onSettingChanged(zoneNumber, controlUrl)
                    }
                    analyticsName = "avr_settings_party_mode"
                }
                R.id.btn_screen_on -> {
                    val isActive = !binding.toggle9.isChecked
                    binding.toggle9.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.linked != isActive) {
                        source?.linked = isActive
                        deviceManager!!.sendRequest(controlUrl, 8208, zoneNumber, isActive)
                    }
                    analyticsName = "avr_settings_main_unit_screen"
                }
                R.id.layout_edit_sound_program -> {
                    val dialog = AlreFenDialogFragment()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.deviceInfo.controlUrl)
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "AlreFenFragment")
                    // Returns before analytics, so opening the DSP editor is never logged.
                    return
                }
                R.id.layout_sound_program -> {
                    // The flag is raised before the command is sent, so it is already set when any
                    // reply is handled.
                    soundProgramPending = true
                    deviceManager!!.sendCommand(8199, zoneNumber, controlUrl)
                    analyticsName = "sound_sound_program"
                }
                R.id.btn_auro_matic_preset -> {
                    // Only "next" is sent. The device picks the following value, and nothing is
                    // cached locally.
                    deviceManager!!.sendRequest(controlUrl, 8213, zoneNumber, "next")
                    analyticsName = "auro3d_setup_auro_matic_preset"
                }
                R.id.btn_listening_mode -> {
                    deviceManager!!.sendRequest(controlUrl, 8212, zoneNumber, "next")
                    analyticsName = "auro3d_setup_listening_mode"
                }
                R.id.btn_adaptive_drc -> {
                    val isActive = !binding.toggle1.isChecked
                    binding.toggle1.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.quiet != isActive) {
                        source?.quiet = isActive
                        deviceManager!!.sendRequest(controlUrl, 12307, zoneNumber, isActive)
                    }
                    analyticsName = "sound_adaptive_drc"
                }
                R.id.btn_bass_extension -> {
                    val isActive = !binding.toggle2.isChecked
                    binding.toggle2.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.ready != isActive) {
                        source?.ready = isActive
                        deviceManager!!.sendRequest(controlUrl, 12302, zoneNumber, isActive)
                    }
                    analyticsName = "sound_bass_extension"
                }
                R.id.btn_clear_voice -> {
                    val isActive = !binding.toggle3.isChecked
                    binding.toggle3.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.visible != isActive) {
                        source?.visible = isActive
                        deviceManager!!.sendRequest(controlUrl, 12299, zoneNumber, isActive)
                    }
                    analyticsName = "sound_clear_voice"
                }
                R.id.btn_direct -> {
                    val isActive = !binding.toggle4.isChecked
                    binding.toggle4.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.active != isActive) {
                        source?.active = isActive
                        deviceManager!!.sendRequest(controlUrl, 12300, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                        // ダイレクトON時の通知
                        if (isActive && currentZone!!.roomStatus != null && (currentZone!!.roomStatus!!.partial || currentZone!!.roomStatus!!.strict || currentZone!!.roomStatus!!.loose)) {
                            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_direct_on_notice, 0)
                        }
                    }
                    analyticsName = "sound_direct"
                }
                R.id.btn_enhancer -> {
                    val isActive = !binding.toggle5.isChecked
                    binding.toggle5.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.locked != isActive) {
                        source?.locked = isActive
                        deviceManager!!.sendRequest(controlUrl, 12292, zoneNumber, isActive)
                    }
                    analyticsName = "sound_enhancer"
                }
                R.id.btn_dialogue_level_minus -> {
                    // A null syncSource or a null preset throws and is caught below.
                    val current = currentZone!!.syncSource!!.top
                    val preset = currentZone!!.getPreset("dialogue_level")
                    // Steps by one inside the preset bounds. With min -3: at -3 nothing is sent,
                    // at 0 the value -1 is sent. top is not changed here, so two taps before the
                    // zone state refreshes both send the same value.
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12297, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dialogue_level_minus"
                }
                R.id.btn_dialogue_level_plus -> {
                    val current = currentZone!!.syncSource!!.top
                    val preset = currentZone!!.getPreset("dialogue_level")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12297, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dialogue_level_plus"
                }
                R.id.btn_dialogue_lift_minus -> {
                    // Same bounded step as the dialogue level, but on padding with the
                    // "dialogue_lift" preset.
                    val current = currentZone!!.syncSource!!.padding
                    val preset = currentZone!!.getPreset("dialogue_lift")
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12298, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dialogue_lift_minus"
                }
                R.id.btn_dialogue_lift_plus -> {
                    val current = currentZone!!.syncSource!!.padding
                    val preset = currentZone!!.getPreset("dialogue_lift")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12298, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dialogue_lift_plus"
                }
                R.id.btn_dts_dialogue_minus -> {
                    // Same bounded step, but on bottom with the "dts_dialogue_control" preset.
                    val current = currentZone!!.syncSource!!.bottom
                    val preset = currentZone!!.getPreset("dts_dialogue_control")
                    if (preset!!.min < current) {
                        deviceManager!!.sendRequest(controlUrl, 12308, zoneNumber, current - 1)
                    }
                    analyticsName = "sound_dts_dialogue_control_minus"
                }
                R.id.btn_dts_dialogue_plus -> {
                    val current = currentZone!!.syncSource!!.bottom
                    val preset = currentZone!!.getPreset("dts_dialogue_control")
                    if (current < preset!!.max) {
                        deviceManager!!.sendRequest(controlUrl, 12308, zoneNumber, current + 1)
                    }
                    analyticsName = "sound_dts_dialogue_control_plus"
                }
                R.id.layout_surr_decoder_type -> {
                    // "toggle" lets the device switch the decoder type. No local state is read or
                    // written.
                    deviceManager!!.sendRequest(controlUrl, 12305, zoneNumber, "toggle")
                    analyticsName = "sound_surround_decoder_type"
                }
                R.id.btn_extra_bass -> {
                    val isActive = !binding.toggle6.isChecked
                    binding.toggle6.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.loud != isActive) {
                        source?.loud = isActive
                        deviceManager!!.sendRequest(controlUrl, 12306, zoneNumber, isActive)
                    }
                    analyticsName = "sound_extra_bass"
                }
                R.id.layout_sleep -> {
                    showSleepTimer()
                    analyticsName = "sleep"
                }
                R.id.layout_equalizer_mode -> {
                    showEqualizer()
                    analyticsName = "equalizer_mode"
                }
                R.id.btn_surround_3d -> {
                    val isActive = !binding.toggle11.isChecked
                    binding.toggle11.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.selected != isActive) {
                        source?.selected = isActive
                        deviceManager!!.sendRequest(controlUrl, 12303, zoneNumber, isActive)
                    }
                    analyticsName = "sound_3d_surround"
                }
                R.id.btn_surround_ai -> {
                    val isActive = !binding.toggle12.isChecked
                    binding.toggle12.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.enabled != isActive) {
                        source?.enabled = isActive
                        deviceManager!!.sendRequest(controlUrl, 12304, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                    }
                    analyticsName = "sound_surround_ai"
                }
                R.id.btn_puredirect -> {
                    val isActive = !binding.toggle8.isChecked
                    binding.toggle8.isChecked = isActive
                    val source = currentZone!!.syncSource
                    if (source == null || source.muted != isActive) {
                        source?.muted = isActive
                        deviceManager!!.sendRequest(controlUrl, 12291, zoneNumber, isActive)
                        onSettingChanged(zoneNumber, controlUrl)
                        // ピュアダイレクトON時の通知
                        if (isActive && currentZone!!.roomStatus != null && (currentZone!!.roomStatus!!.partial || currentZone!!.roomStatus!!.strict || currentZone!!.roomStatus!!.loose)) {
                            UiHelper.showViewSnackbarRes(fragmentView, R.string.text_pure_direct_on_notice, 0)
                        }
                    }
                    analyticsName = "sound_pure_direct"
                }
                R.id.layout_tone_control_mode -> {
                    showToneControl()
                    analyticsName = "tone_control_mode"
                }
                R.id.layout_speaker_ab -> {
                    showSpeakerAb()
                    analyticsName = "speaker_ab"
                }
                R.id.btn_close -> {
                    // 閉じるボタン押下
                    closeFragment()
                    return
                }
                R.id.layout_video_adjustment -> {
                    showVideoAdjustDialog()
                    analyticsName = "avr_settings_video_adjustment"
                }
                R.id.layout_auro3d_settings -> {
                    // Auro-3D is not among the guards at the top, so a second open is blocked
                    // here.
                    if (auro3dDialog?.isShown() == true) {
                        return
                    }
                    showAuro3dSettings()
                    analyticsName = "sound_auro3d_setup"
                }
                R.id.layout_ypao_setting -> {
                    val dialog = YpaoSettingsDialogFragment()
                    val args = Bundle()
                    args.putString("key_control_url", currentZone!!.deviceInfo.controlUrl)
                    args.putInt("key_zone_num", zoneNumber)
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "YpaoSettingFragment")
                    analyticsName = "ypao_speaker_setup"
                }
                R.id.btn_ypao_volume -> {
                    // YPAOボリュームON/OFF切り替え
                    if (binding.toggle14.isEnabled) {
                        val isActive = !binding.toggle14.isChecked
                        binding.toggle14.isChecked = isActive
                        val tunerInfo = currentZone!!.tunerInfo
                        // Uses the toggle pattern on tunerInfo. If tunerInfo is null the request
                        // is still sent, and there is no cache to update.
                        if (tunerInfo == null || tunerInfo.ypaoVolumeEnabled != isActive) {
                            currentZone!!.tunerInfo?.ypaoVolumeEnabled = isActive
                            deviceManager!!.sendRequest(controlUrl, 45066, zoneNumber, isActive)
                        }
                        analyticsName = "sound_ypao_volume"
                    } else {
                        // トグルが無効の場合はダイアログを表示
                        showYpaoVolumeDialog()
                        analyticsName = "sound_ypao_volume"
                    }
                }
                else -> {
                    return
                }
            }
            // Runs after the device request has gone out. A null analytics helper throws, is
            // caught, and loses only this event.
            analytics!!.logSoundSettings(analyticsName, sourceName, tag)
        } catch (ex: Exception) {
            // Any exception is only logged. Steps already taken, such as a flipped toggle, a sent
            // request or a shown dialog, are not undone.
            checkLogMessage("SoundDialogFragment onClick Exception")
        }
    }
}
