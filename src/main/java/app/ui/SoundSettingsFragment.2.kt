package app.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CompoundButton
import android.widget.SeekBar
import app.alexa.DeviceState
import app.base.ManagedFragment
import app.binding.SettingsViews
import app.search.AlertDialogFragment
import app.settings.MultiItemClickListener
import com.dalratix.av.musiccastcontroller.R

// Sound settings of a zone. Opens the dialogs for auro 3D, equalizer, sleep timer,
// sound program, speaker A/B and tone control.
class SoundSettingsFragment : ManagedFragment(),
    CompoundButton.OnCheckedChangeListener,
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    lateinit var binding: SettingsViews

    var lastUpdateTime: Long = 0
    var activeSeekBarId: Int = 0
    var soundProgramPending: Boolean = false

    var soundProgramDialog: AlertDialogFragment? = null
    var sleepTimerDialog: AlertDialogFragment? = null
    var pendingDialog: AlertDialogFragment? = null
    var toneControlDialog: AlertDialogFragment? = null
    var equalizerDialog2: AlertDialogFragment? = null
    var equalizerDialog: AlertDialogFragment? = null
    var auro3dDialog: AlertDialogFragment? = null

    /**
     * A null dialog leaves the layout untouched. Width -1 is MATCH_PARENT and height -2 is
     * WRAP_CONTENT, so the dialog spans the window width and sizes to its content.
     */
    fun applyDialogLayout(dialog: Dialog?, mode: Int) {
        if (dialog != null) {
            val window = dialog.window!!
            val params = window.attributes
            params.gravity = Gravity.CENTER
            params.width = -1
            params.height = -2
            window.setAttributes(params)
            val layout =
                fragmentView!!.findViewById<View>(R.id.layout_outputselect_base)
            val margin = layout.layoutParams as MarginLayoutParams
            // Mode 2 uses small top and bottom margins with wide side margins (4 and 80). Every
            // other mode uses wide top and bottom margins with small side margins (40 and 4).
            if (mode == 2) {
                margin.topMargin = resources.getDimension(R.dimen.general_4).toInt()
                margin.bottomMargin =
                    resources.getDimension(R.dimen.general_4).toInt()
                margin.leftMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
                margin.rightMargin =
                    resources.getDimension(R.dimen.general_80).toInt()
            } else {
                margin.topMargin =
                    resources.getDimension(R.dimen.general_40).toInt()
                margin.bottomMargin =
                    resources.getDimension(R.dimen.general_40).toInt()
                margin.leftMargin = resources.getDimension(R.dimen.general_4).toInt()
                margin.rightMargin =
                    resources.getDimension(R.dimen.general_4).toInt()
            }
            // Changed margins take effect only after a new layout pass.
            layout.requestLayout()
        }
    }

    /**
     * checkBox1 is shown only when shouldShowPercentVolume(false) is true. While toggle13 is
     * unchecked it is disabled and dimmed to 30% alpha. Its checked state comes from
     * shouldShowPercentVolume(true).
     */
    fun refreshSelectState() {
        val room = currentZone
        if (room!!.shouldShowPercentVolume(false)) {
            this.binding.checkBox1.setVisibility(View.VISIBLE)
            this.binding.checkBox1.setAlpha(if (binding.toggle13.isChecked()) 1.0f else 0.3f)
            this.binding.checkBox1.setEnabled(binding.toggle13.isChecked())
            this.binding.checkBox1.setChecked(currentZone!!.shouldShowPercentVolume(true))
            return
        }
        binding.checkBox1.setVisibility(View.GONE)
    }

    fun showAuro3dSettings() {
        // A visible dialog of the same kind is dismissed before its reference is replaced, so two
        // copies never stack.
        if (auro3dDialog != null && auro3dDialog!!.isShown()) {
            auro3dDialog!!.dismissDialog(false, false)
        }
        auro3dDialog = AlertDialogFragment(requireContext())
        auro3dDialog!!.setTitle(R.string.text_auro_3d_settings)
        val inflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams") val body =
            inflater.inflate(R.layout.view_auro3d_settings, null as ViewGroup?)
        updateAuroViews(body)
        auro3dDialog!!.setContentView(body)
        auro3dDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(7))
        auro3dDialog!!.show(parentFragmentManager, "")
    }

    fun showEqualizer() {
        if (equalizerDialog2 != null && equalizerDialog2!!.isShown()) {
            equalizerDialog2!!.dismissDialog(false, false)
        }
        val room = deviceManager!!.clientManager
            .findRoom(zoneNumber, controlUrl)
        if (room != null) {
            equalizerDialog2 = AlertDialogFragment(requireContext())
            equalizerDialog2!!.setTitle(R.string.text_equalizer)
            // keys holds the display text and labels holds the raw mode strings handed to
            // ValueSelectListener. Any mode other than "auto" or "bypass" is shown with the manual
            // text.
            val keys = ArrayList<String>()
            val labels = ArrayList<String>()
            val modeList = if (room.hasEqualizerModes()) room.features!!.zones[room.zoneIndex]!!.equalizerModes else null
            for (key in modeList!!) {
                keys.add(getString(if (key == "auto") R.string.text_auto else if (key == "bypass") R.string.text_tc_eq_bypass else R.string.text_tc_eq_manual))
                labels.add(key)
            }
            // Finds the position of the current mode in labels, falling back to 0 when it is
            // absent. For example, with labels [auto, manual, bypass] and current "bypass",
            // selected is 2. With current "eco", selected is 0.
            var selected = 0
            val it2 = labels.iterator()
            while (true) {
                if (it2.hasNext()) {
                    if (it2.next() == room.syncSource!!.label24) {
                        break
                    }
                    selected++
                } else {
                    selected = 0
                    break
                }
            }
            equalizerDialog2!!.setSingleChoiceItems(keys, selected, ValueSelectListener(labels, this, 1))
            equalizerDialog2!!.setNegativeButton(R.string.text_close, CancelClickListener(4))
            equalizerDialog2!!.show(parentFragmentManager, "")
        }
    }

    fun showSleepTimer() {
        if (sleepTimerDialog != null && sleepTimerDialog!!.isShown()) {
            sleepTimerDialog!!.dismissDialog(false, false)
        }
        val room = deviceManager!!.clientManager
            .findRoom(zoneNumber, controlUrl)
        if (room != null) {
            sleepTimerDialog = AlertDialogFragment(requireContext())
            sleepTimerDialog!!.setTitle(R.string.text_sleep)
            sleepTimerDialog!!.setMessage(R.string.text_settings_desc_sleep_timer)
            val entries = ArrayList<String>()
            entries.add(getString(R.string.text_off))
            entries.add("30" + getString(R.string.text_min))
            entries.add("60" + getString(R.string.text_min))
            entries.add("90" + getString(R.string.text_min))
            entries.add("120" + getString(R.string.text_min))
            // Only 30, 60, 90 and 120 have entries. Any other value, including 0, preselects Off
            // at index 0.
            val index = when (room.syncSource!!.sequence) {
                30 -> 1
                60 -> 2
                90 -> 3
                120 -> 4
                else -> 0
            }
            sleepTimerDialog!!.setSingleChoiceItems(entries, index, MultiItemClickListener(room, 10, this))
            sleepTimerDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(3))
            sleepTimerDialog!!.show(parentFragmentManager, "")
        }
    }

    fun showSoundProgram() {
        // The dialog opens only while the flag is set. Clearing it first means repeated calls show
        // nothing until the flag is set again.
        if (soundProgramPending) {
            soundProgramPending = false
            if (soundProgramDialog != null && soundProgramDialog!!.isShown()) {
                soundProgramDialog!!.dismissDialog(false, false)
            }
            val room = deviceManager!!.clientManager
                .findRoom(zoneNumber, controlUrl)
            if (room != null) {
                // Devices with their own program screen get it instead of the plain list.
                if (room.playback.isSoundProgramAvailable()) {
                    val fragment = SoundProgramSelectFragment()
                    val args = Bundle()
                    args.putString("key_control_url", room.playback.getControlUrl())
                    args.putInt("key_zone_num", zoneNumber)
                    fragment.setArguments(args)
                    fragment.show(parentFragmentManager, "SoundProgramSelectFragment")
                    return
                }
                soundProgramDialog = AlertDialogFragment(requireContext())
                soundProgramDialog!!.setTitle(R.string.text_sound_program)
                soundProgramDialog!!.setMessage(R.string.text_settings_desc_sound_program)
                val settings = room.roomSettings
                val entries = ArrayList<String>()
                var index: Int
                // Without room settings the list comes from DeviceState.textResource. Each entry
                // uses the mapped text when present and the raw key otherwise.
                if (settings == null) {
                    var index2 = 0
                    for (key in DeviceState.textResource.keys.toTypedArray<String>()) {
                        entries.add(
                            if (key != null) DeviceState.textResource[key] ?: key else "")
                        if (key == room.syncSource!!.region2) {
                            // If several entries match, the last one is preselected. With no match
                            // the index stays 0.
                            index2 = entries.size - 1
                        }
                    }
                    index = index2
                } else {
                    index = 0
                    // Entries follow programKeys order, so index lines up with the settings passed
                    // to MultiItemClickListener.
                    for (setting in settings.programKeys) {
                        entries.add(room.translateLabel(setting)!!)
                        if (setting == room.syncSource!!.region2) {
                            index = entries.size - 1
                        }
                    }
                }
                soundProgramDialog!!.setSingleChoiceItems(entries, index, MultiItemClickListener(this, 11, settings))
                soundProgramDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(8))
                soundProgramDialog!!.setKeyListener(VolumeKeyListener(this, 1))
                soundProgramDialog!!.show(parentFragmentManager, "")
            }
        }
    }

    fun showSpeakerAb() {
        if (pendingDialog != null && pendingDialog!!.isShown()) {
            pendingDialog!!.dismissDialog(false, false)
        }
        val room = deviceManager!!.clientManager
            .findRoom(zoneNumber, controlUrl)
        if (room != null) {
            pendingDialog = AlertDialogFragment(requireContext())
            pendingDialog!!.setTitle(R.string.text_speaker_ab)
            pendingDialog!!.setMessage(R.string.text_settings_desc_speaker_ab)
            val entries = ArrayList<String>()
            entries.add(getString(R.string.text_ypao_a))
            entries.add(getString(R.string.text_ypao_b))
            entries.add(getString(R.string.text_ypao_a_plus_b))
            entries.add(getString(R.string.text_off))
            // Index order matches the entries: A=0, B=1, A+B=2, Off=3. When zoneNames is null, A
            // is preselected.
            var index = 0
            val ab = room.zoneNames
            if (ab != null) {
                val a = ab.speakerA
                val b = ab.speakerB
                // Both flags set gives A+B (2), only A gives 0, only B gives 1, and neither gives
                // Off (3).
                index = if (a && b) {
                    2
                } else if (a) {
                    0
                } else {
                    if (b) 1 else 3
                }
            }
            pendingDialog!!.setSingleChoiceItems(entries, index, SpeakerSettings(this, 1))
            pendingDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(5))
            pendingDialog!!.show(parentFragmentManager, "")
        }
    }

    fun showToneControl() {
        if (toneControlDialog != null && toneControlDialog!!.isShown()) {
            toneControlDialog!!.dismissDialog(false, false)
        }
        val room = deviceManager!!.clientManager
            .findRoom(zoneNumber, controlUrl)
        if (room != null) {
            toneControlDialog = AlertDialogFragment(requireContext())
            toneControlDialog!!.setTitle(R.string.text_tone_control)
            val keys = ArrayList<String>()
            // Same split as the equalizer: keys holds display text and labels holds the raw tone
            // control modes.
            val labels = ArrayList<String>()
            val modeList = if (room.hasMultipleOptions()) room.features!!.zones[room.zoneIndex]!!.toneControlModes else null
            for (key in modeList!!) {
                keys.add(getString(if (key == "auto") R.string.text_auto else if (key == "bypass") R.string.text_tc_eq_bypass else R.string.text_tc_eq_manual))
                labels.add(key)
            }
            // Preselects the position of the current tone mode. An unknown mode falls back to the
            // first entry, index 0.
            var selected = 0
            var it = labels.iterator()
            while (true) {
                if (it.hasNext()) {
                    if (it.next() == room.syncSource!!.title) {
                        break
                    }
                    selected++
                } else {
                    selected = 0
                    break
                }
            }
            toneControlDialog!!.setSingleChoiceItems(keys, selected, ValueSelectListener(labels, this, 0))
            toneControlDialog!!.setNegativeButton(R.string.text_close, CancelClickListener(1))
            toneControlDialog!!.show(parentFragmentManager, "")
        }
    }

}
