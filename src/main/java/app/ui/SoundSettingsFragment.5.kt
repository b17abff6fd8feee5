package app.ui

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.model.RoomInfo
import app.nowplaying.NowPlayingFragment
import com.dalratix.av.musiccastcontroller.R

class SoundSettingsFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    lateinit var binding: SettingsViews
    var deviceState: RoomInfo? = null

    // Dims and disables the percent-volume toggle when the device reports YPAO volume as off,
    // and keeps the toggle's checked state in sync with the device.
    fun updateVolumeView(url: String) {
        // Ignore updates that belong to a device other than the one this screen controls.
        if (controlUrl != url) return
        currentZone?.let { device ->
            if (device.tunerInfo == null) return
            if (device.hasDeviceFeature("ypao_setting")) {
                if (!device.tunerInfo!!.ypaoVolumeEnabled) {
                    binding.toggle14.isEnabled = false
                    binding.row17.alpha = 0.3f
                } else {
                    binding.toggle14.isEnabled = true
                    binding.row17.alpha = 1.0f
                }
            } else {
                binding.toggle14.isEnabled = true
                binding.row17.alpha = 1.0f
            }

            if (binding.toggle14.isChecked != device.tunerInfo!!.percentVolume) {
                binding.toggle14.isChecked = device.tunerInfo!!.percentVolume
            }
        }
    }

    override fun onStart() {
        super.onStart()
        currentZone?.let {
            refreshSoundSettings()
            onSettingChanged(zoneNumber, controlUrl)
            updateSpeakerAndPresetText(controlUrl)
            if (it.hasDeviceFeature("video_preset")) {
                deviceManager?.sendCommand(0x100f, zoneNumber, controlUrl)
            }
            if (it.hasDeviceFeature("ypao_volume")) {
                // Apply the cached state first so the toggle is correct before the 0xb008 request
                // is answered.
                updateVolumeView(controlUrl)
                deviceManager?.sendCommand(0xb008, zoneNumber, controlUrl)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (currentZone == null) return
        when (buttonView.id) {
            R.id.checkbox_percent_volume -> {
                // %Vol
                requireContext().getSharedPreferences("volume_info_setting.dat", Context.MODE_PRIVATE)
                    .edit().apply {
                        putBoolean("key_volume_is_percent", isChecked)
                        // commit() writes synchronously, so the stored value is already saved when
                        // the rebind below runs.
                        commit()
                    }

                // 音量調整内容が変更されたので、UI に変更を反映させる
                (parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?)?.let {
                    // Rebind only while a client is connected; otherwise the now-playing screen is
                    // left unchanged.
                    if (deviceManager!!.currentClient != null) {
                        it.remoteControl!!.bind(it.zoneNumber, it.deviceInfo!!.controlUrl!!)
                    }
                }
            }

            else -> {
            }
        }
    }
}
