package app.ui

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.model.ParamRange
import app.model.RoomInfo
import app.model.ZoneInfo
import com.dalratix.av.musiccastcontroller.R

// Sound settings: the seek bars for balance, tone control, equalizer and subwoofer volume,
// their value labels, sending changes to the device and logging when a seek bar is released.
class SoundSettingsFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    lateinit var binding: SettingsViews
    var activeSeekBarId = 0
    var lastUpdateTime: Long = 0
    var deviceState: RoomInfo? = null
    var analytics: AnalyticsHelper? = null
    val handler = Handler(Looper.getMainLooper())

    override fun onConfigurationChanged(newConfig: Configuration) {
        O = true
        // Lays out the dialog again for the new orientation.
        applyDialogLayout(q0, newConfig.orientation)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears every pending callback and message on the main-thread handler so none of them
        // runs after the dialog is gone.
        this.handler.removeCallbacksAndMessages(null as Any?)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        var str: String
        // With no current zone, nothing is shown or sent.
        if (this.currentZone != null) {
            when (seekBar.id) {
                R.id.seekBar_balance -> {
                    val paramName = currentZone!!.getPreset("balance")
                    // The seek bar's progress is an offset from the range minimum, so the value is
                    // progress + min. With a balance minimum of -10, progress 13 gives 3 ("Right
                    // 3"), progress 4 gives -6 ("Left 6") and progress 10 gives "0".
                    val newYes = Integer.valueOf(this.binding.seekBarBalance.progress + paramName!!.min)
                    str = if (newYes!!.toInt() > 0) {
                        "Right ${newYes}"
                    } else {
                        if (newYes.toInt() != 0) {
                            "Left ${Math.abs(newYes.toInt())}"
                        } else {
                            "${newYes}"
                        }
                    }
                    binding.textBalance.setText(str)
                }
                R.id.seekBar_bass -> {
                    // Bass and treble share the "tone_control" range, so the same progress gives
                    // the same value on both.
                    val paramName2 = currentZone!!.getPreset("tone_control")
                    val newYes2 = Integer.valueOf(this.binding.seekBarBass.progress + paramName2!!.min)
                    str = if (newYes2!!.toInt() > 0) {
                        "+${newYes2}"
                    } else {
                        "${newYes2}"
                    }
                    binding.textBass.text = str
                }
                R.id.seekBar_high -> {
                    // High, low and mid all take their minimum from the "equalizer" range.
                    val paramName3 = currentZone!!.getPreset("equalizer")
                    val newYes3 = Integer.valueOf(this.binding.seekBarHigh.progress + paramName3!!.min)
                    str = if (newYes3!!.toInt() > 0) {
                        "+${newYes3}"
                    } else {
                        "${newYes3}"
                    }
                    binding.textHigh.text = str
                }
                R.id.seekBar_low -> {
                    val paramName4 = currentZone!!.getPreset("equalizer")
                    val newYes4 = Integer.valueOf(this.binding.seekBarLow.progress + paramName4!!.min)
                    str = if (newYes4!!.toInt() > 0) {
                        "+${newYes4}"
                    } else {
                        "${newYes4}"
                    }
                    binding.textLow.text = str
                }
                R.id.seekBar_mid -> {
                    val paramName5 = currentZone!!.getPreset("equalizer")
                    val newYes5 = Integer.valueOf(this.binding.seekBarMid.progress + paramName5!!.min)
                    str = if (newYes5!!.toInt() > 0) {
                        "+${newYes5}"
                    } else {
                        "${newYes5}"
                    }
                    binding.textMid.text = str
                }
                R.id.seekBar_treble -> {
                    val paramName6 = currentZone!!.getPreset("tone_control")
                    val newYes6 = Integer.valueOf(this.binding.seekBarTreble.progress + paramName6!!.min)
                    str = if (newYes6!!.toInt() > 0) {
                        "+${newYes6}"
                    } else {
                        "${newYes6}"
                    }
                    binding.textTreble.text = str
                }
            }
            // Only changes made by the user's touch are sent to the device; progress set from code
            // updates the labels above and nothing else.
            if (fromUser) {
                when (seekBar.id) {
                    R.id.seekBar_balance -> {
                        val paramName3 = currentZone!!.getPreset("balance")
                        this.deviceManager!!.sendRequest(
                            this.controlUrl,
                            12296,
                            this.zoneNumber,
                            Integer.valueOf(this.binding.seekBarBalance.progress + paramName3!!.min).toInt()
                        )
                    }
                    R.id.seekBar_bass -> {
                        var intValue = currentZone!!.getPreset("tone_control")!!
                            .min + this.binding.seekBarBass.progress
                        this.deviceManager!!.setTone(
                            this.zoneNumber,
                            intValue,
                            this.controlUrl,
                            "bass"
                        )
                    }
                    R.id.seekBar_high -> {
                        var intValue3 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBarHigh.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue3,
                            this.controlUrl,
                            "high"
                        )
                    }
                    R.id.seekBar_low -> {
                        var intValue4 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBarLow.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue4,
                            this.controlUrl,
                            "low"
                        )
                    }
                    R.id.seekBar_mid -> {
                        var intValue5 = currentZone!!.getPreset("equalizer")!!
                            .min + this.binding.seekBarMid.progress
                        this.deviceManager!!.setFrequencyLevel(
                            this.zoneNumber,
                            intValue5,
                            this.controlUrl,
                            "mid"
                        )
                    }
                    R.id.seekBar_subwoofer -> {
                        val intValue7: Int
                        var roomInfo: RoomInfo? = this.deviceState
                        // With deviceState set, the subwoofer volume is sent to that device instead
                        if (roomInfo != null) {
                            // The range comes from the first zone of deviceState's volume
                            // parameter, not from the current zone's subwoofer preset, so progress
                            // 0 maps to that volume minimum.
                            val paramName5 =
                                (roomInfo.features!!.zones.get(0) as ZoneInfo).params["volume"] as ParamRange?
                            intValue7 =
                                Integer.valueOf(this.binding.seekBarSubwoofer.progress + paramName5!!.min).toInt()
                            this.deviceManager!!.setVolumeForDevice(
                                0,
                                intValue7,
                                this.deviceState!!.device.deviceId()
                            )
                            // Returning here means lastUpdateTime is not stamped for a send that
                            // goes through setVolumeForDevice.
                            return
                        }
                        intValue7 = Integer.valueOf(
                            currentZone!!.getPreset("subwoofer_volume")!!
                                .min + this.binding.seekBarSubwoofer.progress
                        ).toInt()
                        this.deviceManager!!.sendRequest(
                            this.controlUrl,
                            12301,
                            this.zoneNumber,
                            intValue7
                        )
                    }
                    R.id.seekBar_treble -> {
                        var intValue6 = currentZone!!.getPreset("tone_control")!!
                            .min + this.binding.seekBarTreble.progress
                        this.deviceManager!!.setTone(
                            this.zoneNumber,
                            intValue6,
                            this.controlUrl,
                            "treble"
                        )
                    }
                    else -> {
                        return
                    }
                }
                // Stamped only after a request went out; seek bars without a case return earlier
                // and leave it unchanged.
                this.lastUpdateTime = System.currentTimeMillis()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Holds the id of the seek bar being dragged; onStopTrackingTouch resets it to -1, meaning
        // none.
        this.activeSeekBarId = seekBar.id
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val str: String
        this.activeSeekBarId = -1
        var tag = this.currentZone!!.modelInfo!!.tag
        // Null when no screen name has been stored under this key; it is passed on to the log as
        // is.
        var str3 =
            k0().getSharedPreferences("AnalyticsTransitionScreen", 0).getString("AnalyticsTransitionScreen", null)
        // The subwoofer seek bar has no label case in onProgressChanged but still gets its own
        // event name here.
        when (seekBar.id) {
            R.id.seekBar_balance -> {
                str = "sound_balance"
            }
            R.id.seekBar_bass -> {
                str = "tone_control_bass"
            }
            R.id.seekBar_high -> {
                str = "equalizer_high"
            }
            R.id.seekBar_low -> {
                str = "equalizer_low"
            }
            R.id.seekBar_mid -> {
                str = "equalizer_mid"
            }
            R.id.seekBar_subwoofer -> {
                str = "sound_subwoofer_volume"
            }
            R.id.seekBar_treble -> {
                str = "tone_control_treble"
            }
            else -> {
                // A seek bar without an event name logs nothing, though activeSeekBarId has
                // already been reset.
                return
            }
        }
        // Logged once per release, not on every progress change while dragging.
        this.analytics!!.logSoundSettings(str, str3, tag)
    }

}
