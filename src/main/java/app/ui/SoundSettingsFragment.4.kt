package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.model.RoomInfo
import app.search.AlertDialogFragment
import app.surround.TaskRunnable
import com.dalratix.av.musiccastcontroller.R
import alrefen.AlreFenDialogFragment

class SoundSettingsFragment : ManagedFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    lateinit var binding: SettingsViews
    var activeSeekBarId = 0

    var soundProgramDialog: AlertDialogFragment? = null
    var sleepTimerDialog: AlertDialogFragment? = null
    var toneControlDialog: AlertDialogFragment? = null
    var equalizerDialog2: AlertDialogFragment? = null
    var auro3dDialog: AlertDialogFragment? = null
    var lastUpdateTime = 0L

    var deviceState: RoomInfo? = null

    val handler = Handler(Looper.getMainLooper())
    val actionRunner = TaskRunnable(4, this)

    /**
     * Handles a settings update for one zone. It only acts when arg equals controlUrl and what
     * equals zoneNumber, and it returns early when G() or currentZone is null. Each section below
     * runs only if the zone reports the matching feature.
     */
    override fun onSettingChanged(what: Int, arg: String) {
        G() ?: return
        if (controlUrl == arg && zoneNumber == what) {
            val zone = currentZone ?: return
            if (zone.syncSource !== null) {
                val state = zone.syncSource!!
                if (!zone.hasZoneFeature("sound_program")) {
                } else {
                    binding.label18.text = zone.translateLabel(state.region2)
                    // Finds the index of the current program in programNames. If several entries
                    // match, the last one is checked. If none match, the dialog's checked item is
                    // left as it was.
                    if (soundProgramDialog?.isShown == true) {
                        val zb = zone.status!!
                        val progs = zb.programNames
                        for (i in progs.indices) {
                            if (progs[i] == state.region2) {
                                soundProgramDialog?.setCheckedItem(i)
                            }
                        }
                    }

                    val frag = K().findFragmentByTag("SoundProgramSelectFragment") as SoundProgramSelectDialog?
                    frag?.updateDescription()

                    // The decoder label and row47 appear only when the current program is
                    // "surr_decoder". Any other program hides them together with the auro row.
                    if (zone.hasZoneFeature("surr_decoder_type") && "surr_decoder" == state.region2) {
                        binding.label20.text = DeviceState.getLabel(state.code2)
                        binding.label20.visibility = View.VISIBLE
                        binding.row47.visibility = View.VISIBLE

                        // The auro row is shown only when the decoder is "auro_3d" and the zone
                        // supports at least one of the three auro features. Otherwise the row is
                        // hidden, and an open auro3dDialog is dealt with in the same way as when
                        // the decoder row is hidden.
                        if ("auro_3d" != state.code2 || (!zone.hasZoneFeature("auro_3d_listening_mode") && !zone.hasZoneFeature(
                                "auro_matic_preset"
                            ) && !zone.hasZoneFeature("auro_matic_strength"))
                        ) {
                            binding.row19.visibility = View.GONE
                            auro3dDialog?.let {
                                if (it.isShown) {
                                    it.u0()
                                }
                            }
                        } else {
                            binding.row19.visibility = View.VISIBLE
                            auro3dDialog?.let {
                                if (it.isShown) {
                                    val win =it.window?.decorView
                                    if(win!=null){
                                        updateAuroViews(it.window!!.decorView)
                                    }
                                }
                            }
                        }
                    } else {
                        binding.label20.visibility = View.GONE
                        binding.row47.visibility = View.GONE
                        binding.row19.visibility = View.GONE
                        auro3dDialog?.let {
                            if (it.isShown) {
                                it.u0()
                            }
                        }
                    }
                }

                updateSoundModeEnabled()

                if (zone.hasZoneFeature("surround_3d") && binding.toggle11.isChecked != state.selected) {
                    binding.toggle11.isChecked = state.selected
                }

                if (zone.hasZoneFeature("contents_display") && binding.toggle9.isChecked != state.linked) {
                    binding.toggle9.isChecked = state.linked
                }

                if (zone.hasZoneFeature("pure_direct") && binding.toggle8.isChecked != state.muted) {
                    binding.toggle8.isChecked = state.muted
                }

                if (zone.hasZoneFeature("direct") && binding.toggle4.isChecked != state.active) {
                    binding.toggle4.isChecked = state.active
                }

                if (zone.hasZoneFeature("enhancer") && binding.toggle5.isChecked != state.locked) {
                    binding.toggle5.isChecked = state.locked
                }

                if (zone.hasZoneFeature("tone_control")) {
                    // Seek bars are refreshed only when the last update is older than two seconds
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("tone_control")!!
                        // Skips the seek bar the user is dragging, so an incoming update does not
                        // move it under the finger.
                        if (activeSeekBarId != binding.seekBar7.id) {
                            val toneControl = state
                            // SeekBar progress starts at 0, so the device value is shifted by the
                            // preset minimum. For example, with min -6 and depth 2, progress is 8.
                            binding.seekBar7.progress = toneControl.depth - preset.min
                        }
                        if (activeSeekBarId != binding.seekBar2.id) {
                            val toneControl = state
                            binding.seekBar2.progress = toneControl.rate - preset.min
                        }
                    } else {
                        // Clears every pending callback on this handler before posting, so only
                        // one deferred actionRunner is queued. This holds even when several
                        // sections below reach this branch in the same update.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                    if (zone.hasMultipleOptions()) {
                        var enEq = false
                        var enMen = false
                        val tch = state.title
                        // "auto" and "bypass" dim both rows and disable both seek bars. Any other
                        // value, including an unknown one, is treated as manual.
                        if ("auto" == tch) {
                            binding.label21.setText(R.string.text_tc_eq_auto)
                            binding.row54.alpha = 0.3F
                            binding.row52.alpha = 0.3F
                            binding.seekBar7.isEnabled = enEq
                        } else if ("bypass" == tch) {
                            binding.label21.setText(R.string.text_tc_eq_bypass)
                            binding.row54.alpha = 0.3F
                            binding.row52.alpha = 0.3F
                            binding.seekBar7.isEnabled = enEq
                        } else {
                            enEq = true
                            enMen = true
                            binding.label21.setText(R.string.text_tc_eq_manual)
                            binding.row54.alpha = 1F
                            binding.row52.alpha = 1F
                            binding.seekBar7.isEnabled = enEq
                        }
                        binding.seekBar2.isEnabled = enMen
                        if (toneControlDialog?.isShown == true) {
                            val cm = ArrayList<String>()
                            val progs = if (zone.hasMultipleOptions()) {
                                zone.features!!.featureSets[zone.zoneIndex].soundPrograms
                            } else {
                                null
                            }
                            for (i in progs!!) {
                                cm.add(i)
                            }
                            // Linear search for the current mode. If it is not in the list, the
                            // index falls back to 0 and the first item is checked.
                            var ic = 0
                            val cn = cm.size
                            while (true) {
                                if (ic < cn) {
                                    if (cm[ic] != state.title) {
                                        ic += 1
                                    } else {
                                        break
                                    }
                                } else {
                                    ic = 0
                                    break
                                }
                            }
                            toneControlDialog?.setCheckedItem(ic)
                        }
                    }
                }

                if (zone.hasZoneFeature("equalizer")) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        // The same two-second rule applies here. Each of the three bars is offset
                        // by the same preset minimum.
                        val preset = zone.getPreset("equalizer")
                        if (activeSeekBarId != binding.seekBar3.id) {
                            val rc = state
                            val closeQ = preset!!.min
                            binding.seekBar3.progress = rc.close - closeQ
                        }
                        if (activeSeekBarId != binding.seekBar5.id) {
                            val rc2 = state
                            binding.seekBar5.progress = rc2.height - preset!!.min
                        }
                        if (activeSeekBarId != binding.seekBar4.id) {
                            val rc3 = state
                            binding.seekBar4.progress = rc3.width - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                    if (zone.hasEqualizer()) {
                        val enEq = state.label24
                        if ("auto" == enEq) {
                            binding.label12.setText(R.string.text_tc_eq_auto)
                            binding.row32.alpha = 0.3F
                            binding.row34.alpha = 0.3F
                            binding.row33.alpha = 0.3F
                            binding.seekBar3.isEnabled = false
                            binding.seekBar5.isEnabled = false
                        } else if ("bypass" == enEq) {
                            binding.label12.setText(R.string.text_tc_eq_bypass)
                            binding.row32.alpha = 0.3F
                            binding.row34.alpha = 0.3F
                            binding.row33.alpha = 0.3F
                            binding.seekBar3.isEnabled = false
                            binding.seekBar5.isEnabled = false
                        } else {
                            binding.label12.setText(R.string.text_tc_eq_manual)
                            binding.row32.alpha = 1F
                            binding.row34.alpha = 1F
                            binding.row33.alpha = 1F
                            binding.seekBar3.isEnabled = true
                            binding.seekBar5.isEnabled = true
                        }
                        // seekBar4 follows the same enable rule as seekBar3 and seekBar5: it is
                        // off for "auto" or "bypass" and on otherwise.
                        binding.seekBar4.isEnabled = !("auto" == enEq || "bypass" == enEq)
                        if (equalizerDialog2?.isShown == true) {
                            val cm = ArrayList<String>()
                            val progs = if (zone.hasEqualizer()) {
                                zone.features!!.featureSets[zone.zoneIndex].equalizerModes
                            } else {
                                null
                            }
                            for (i in progs!!) {
                                cm.add(i)
                            }
                            // If the current mode is not in the list, the first entry is checked.
                            var id = 0
                            val ie = cm.size
                            while (true) {
                                if (id < ie) {
                                    if (cm[id] != state.label24) {
                                        id += 1
                                    } else {
                                        break
                                    }
                                } else {
                                    id = 0
                                    break
                                }
                            }
                            equalizerDialog2?.setCheckedItem(id)
                        }
                    }
                }
                if (zone.hasZoneFeature("balance")) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("balance")
                        if (activeSeekBarId != binding.seekBar1.id) {
                            val rc4 = state
                            binding.seekBar1.progress = rc4.right - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                }
                // The subwoofer bar is refreshed from this update only while deviceState is null.
                if (zone.hasZoneFeature("subwoofer_volume") && deviceState == null) {
                    if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                        val preset = zone.getPreset("subwoofer_volume")
                        if (activeSeekBarId != binding.seekBar6.id) {
                            val volume2 = state
                            binding.seekBar6.progress = volume2.level - preset!!.min
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(actionRunner, 2000L)
                    }
                }
                if (zone.hasZoneFeature("dialogue_level")) {
                    binding.label9.text = state.top.toString()
                    val preset = zone.getPreset("dialogue_level")
                    val rows = state.top
                    // The step icons are dimmed and made unclickable at the preset bounds. With
                    // min -3 and max 3, a value of 3 disables icon3 only, and -3 disables icon2
                    // only. A value outside the range disables the icon on that side.
                    if (rows >= preset!!.max) {
                        binding.icon3.alpha = 0.2F
                        binding.icon3.isClickable = false
                    } else {
                        binding.icon3.alpha = 1F
                        binding.icon3.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon2.alpha = 0.2F
                        binding.icon2.isClickable = false
                    } else {
                        binding.icon2.alpha = 1F
                        binding.icon2.isClickable = true
                    }
                }
                if (zone.hasZoneFeature("dts_dialogue_control")) {
                    binding.label11.text = state.bottom.toString()
                    val preset = zone.getPreset("dts_dialogue_control")
                    val rows = state.bottom
                    if (rows >= preset!!.max) {
                        binding.icon7.alpha = 0.2F
                        binding.icon7.isClickable = false
                    } else {
                        binding.icon7.alpha = 1F
                        binding.icon7.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon6.alpha = 0.2F
                        binding.icon6.isClickable = false
                    } else {
                        binding.icon6.alpha = 1F
                        binding.icon6.isClickable = true
                    }
                }
                if (zone.hasZoneFeature("dialogue_lift")) {
                    binding.label10.text = state.padding.toString()
                    val preset = zone.getPreset("dialogue_lift")
                    val rows = state.padding
                    if (rows >= preset!!.max) {
                        binding.icon5.alpha = 0.2F
                        binding.icon5.isClickable = false
                    } else {
                        binding.icon5.alpha = 1F
                        binding.icon5.isClickable = true
                    }
                    if (rows <= preset.min) {
                        binding.icon4.alpha = 0.2F
                        binding.icon4.isClickable = false
                    } else {
                        binding.icon4.alpha = 1F
                        binding.icon4.isClickable = true
                    }
                }
                if (zone.hasZoneFeature("clear_voice") && binding.toggle3.isChecked != state.visible) {
                    binding.toggle3.isChecked = state.visible
                }
                if (zone.hasZoneFeature("bass_extension") && binding.toggle2.isChecked != state.ready) {
                    binding.toggle2.isChecked = state.ready
                }
                if (zone.hasZoneFeature("sleep")) {
                    val m7 = state.sequence
                    // 0 shows the "off" text. Any other value is shown as minutes; for example, 60
                    // becomes "60" followed by the text_min string.
                    if (m7 == 0) {
                        binding.label17.setText(R.string.text_off)
                    } else {
                        binding.label17.text = m7.toString() + P(R.string.text_min)
                    }
                    if (sleepTimerDialog?.isShown == true) {
                        var b11 = 0
                        // Maps 30/60/90/120 to items 1 through 4. Any other value, including 0,
                        // checks item 0.
                        when (state.sequence) {
                            30 -> { b11 = 1 }
                            60 -> { b11 = 2 }
                            90 -> { b11 = 3 }
                            120 -> { b11 = 4 }
                        }
                        sleepTimerDialog?.setCheckedItem(b11)
                    }
                }
                if (zone.hasDeviceFeature("bluetooth_tx_setting")) {
                    // With the "bluetooth" input, row4 is dimmed and an open BluetoothFragment
                    // gets u0().
                    if ("bluetooth" == state.tag) {
                        binding.row4.alpha = 0.3F
                        val fr = K()
                            .findFragmentByTag("BluetoothFragment") as BluetoothFragment?
                        fr?.u0()
                    } else {
                        binding.row4.alpha = 1F
                    }
                }
                if (zone.hasZoneFeature("signal_info")) {
                    // For "qobuz", toggle10 is forced on and locked. For any other input it is
                    // unlocked and restored from the stored preference, which defaults to true.
                    if ("qobuz" == state.tag) {
                        binding.toggle10.isChecked = true
                        binding.toggle10.isEnabled = false
                        binding.row13.isClickable = false
                    } else {
                        binding.toggle10.isEnabled = true
                        binding.row13.isClickable = true
                        val ps = k0().getSharedPreferences(
                            "signal_info_setting.dat",
                            Context.MODE_PRIVATE
                        )
                        val bc = ps.getBoolean("key_signal_info_display", true)
                        binding.toggle10.isChecked = bc
                    }
                }
                if (zone.hasZoneFeature("surround_ai") && binding.toggle12.isChecked != state.enabled) {
                    binding.toggle12.isChecked = state.enabled
                }
                // Sound program rows stay enabled unless surround AI, pure direct, direct or party
                // mode is on. Any one of these disables them.
                var en2 = true
                if (zone.hasZoneFeature("sound_program")) {
                    if (zone.hasZoneFeature("surround_ai") && state.enabled) {
                        en2 = false
                    }
                    if (zone.hasZoneFeature("pure_direct") && state.muted) {
                        en2 = false
                    }
                    if (zone.hasZoneFeature("direct") && state.active) {
                        en2 = false
                    }
                    if (zone.hasDeviceFeature("party_mode") && state.shuffled) {
                        en2 = false
                    }
                    // The alpha is set on one set of rows (44, 48, 20) and clickability on another
                    // (43, 47, 19). Both sets have to change together.
                    if (en2) {
                        binding.row44.alpha = 1F
                        binding.row43.isClickable = true
                        binding.row48.alpha = 1F
                        binding.row47.isClickable = true
                        binding.row20.alpha = 1F
                        binding.row19.isClickable = true
                    } else {
                        binding.row44.alpha = 0.3F
                        binding.row43.isClickable = false
                        binding.row48.alpha = 0.3F
                        binding.row47.isClickable = false
                        binding.row20.alpha = 0.3F
                        binding.row19.isClickable = false

                        // While sound programs are disabled, any open program, auro or DSP edit
                        // dialog is sent u0() so it is not left usable.
                        if (auro3dDialog?.isShown == true) {
                            auro3dDialog?.u0()
                        }
                        if (soundProgramDialog?.isShown == true) {
                            soundProgramDialog?.u0()
                        }
                        val frag = K().findFragmentByTag("SoundProgramSelectFragment") as SoundProgramSelectDialog?
                        frag?.u0()
                        val fleq = K().findFragmentByTag("AlreFenFragment") as AlreFenDialogFragment?
                        fleq?.u0()
                    }
                }

                if (zone.hasZoneFeature("extra_bass") && binding.toggle6.isChecked != state.loud) {
                    binding.toggle6.isChecked = state.loud
                }
                if (zone.hasZoneFeature("adaptive_drc") && binding.toggle1.isChecked != state.quiet) {
                    binding.toggle1.isChecked = state.quiet
                }
                // The party mode toggle is synced only for zone index 0.
                if (zone.hasDeviceFeature("party_mode") && zone.zoneIndex == 0 && binding.toggle7.isChecked != state.shuffled) {
                    binding.toggle7.isChecked = state.shuffled
                }

                if (zone.hasZoneFeature("volume")) {
                    // With HIDE_VOLUME, both the volume row and checkBox1 are hidden. Otherwise
                    // only the row is shown again, and the rest is left to refreshSelectState().
                    if (state.hasFlag(FeatureFlags.HIDE_VOLUME)) {
                        binding.row56.visibility = View.GONE
                        binding.checkBox1.visibility = View.GONE
                    } else {
                        binding.row56.visibility = View.VISIBLE
                        refreshSelectState()
                    }
                }
            }
        }
    }
}
