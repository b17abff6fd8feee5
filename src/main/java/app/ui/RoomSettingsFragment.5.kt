package app.ui

import android.view.View
import android.widget.TextView
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.ParamRange
import app.search.AlertDialogFragment
import com.dalratix.av.musiccastcontroller.R

// Room settings screen; refreshes the link, audio delay, audio quality, dimmer and allow
// controls from the current room state.
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    /**
     * Must be assigned before any update method runs, because reading a lateinit property earlier
     * throws.
     */
    lateinit var binding: ZoneSettingsBinding

    var dimmerLabel: TextView? = null
    var dimmerValueText: TextView? = null
    var dimmerPlusButton: View? = null
    var linkTopDivider: View? = null
    var dividerView: View? = null
    var audioDelayValueText: TextView? = null
    var linkAudioQualityValueText: TextView? = null
    var allowText: TextView? = null

    var dfsRowTop: View? = null
    var dfsRow: View? = null
    var dfsValueText: TextView? = null
    var dfsRowBottom: View? = null
    var streamingServiceRow: View? = null

    var dimmerMinusButton: View? = null

    // Audio Delay
    var audioDelayDialog: AlertDialogFragment? = null
    // Link Audio Quality
    var audioQualityDialog: AlertDialogFragment? = null
    var delayControlDialog: AlertDialogFragment? = null

    /**
     * Refreshes only when updatedUrl equals this screen's controlUrl. Device settings are applied
     * for any zone number, while link settings are applied only for this screen's own zone.
     */
    fun updateLinkSettings(zoneNumber: Int, updatedUrl: String?) {
        if (controlUrl == updatedUrl) {
            val zi = currentZone!!.zoneNames
            if (zi != null) {
                if (currentZone!!.hasDeviceFeature("auto_power_standby")) {
                    binding.autoPowerStandbySwitch.isChecked = zi.autoPowerStandby
                }
                currentZone!!.hasDeviceFeature("speaker_style")
                if (currentZone!!.hasDeviceFeature("dimmer")) {
                    // A negative dimmer level means automatic
                    if (zi.dimmer < 0) {
                        // Negative levels show the auto text instead of a number.
                        dimmerValueText!!.setText(R.string.text_auto)
                    } else {
                        dimmerValueText!!.text = zi.dimmer.toString()
                    }
                    // The dimmer range bounds the buttons. For example, with min 0 and max 3, a
                    // level of 3 greys out plus at 0.2 alpha and makes it unclickable, while minus
                    // stays active. A negative (auto) level is at or below any min of 0 or more,
                    // so it disables minus.
                    val param = currentZone!!.features!!.deviceParams["dimmer"] as ParamRange?
                    if (zi.dimmer >= param!!.max) {
                        dimmerPlusButton!!.alpha = 0.2f
                        dimmerPlusButton!!.isClickable = false
                    } else {
                        dimmerPlusButton!!.alpha = 1.0f
                        dimmerPlusButton!!.isClickable = true
                    }
                    if (zi.dimmer <= param.min) {
                        dimmerMinusButton!!.alpha = 0.2f
                        dimmerMinusButton!!.isClickable = false
                    } else {
                        dimmerMinusButton!!.alpha = 1.0f
                        dimmerMinusButton!!.isClickable = true
                    }
                }
                if (currentZone!!.hasDeviceFeature("zone_b_volume_sync")) {
                    binding.zoneBVolumeSyncSwitch.isChecked = zi.zoneBVolumeSync
                }
                if (currentZone!!.hasDeviceFeature("auto_play")) {
                    binding.autoPlaySwitch.isChecked = zi.autoPlay
                }
            }

            // The link section reads capabilities by the incoming zone number, so it runs only for
            // this screen's zone.
            if (this.zoneNumber == zoneNumber) {
                if (currentZone!!.hasZoneFeature("link_control")) {
                    val stringId = when (currentZone!!.syncSource!!.linkControl) {
                        "stability" ->
                            R.string.text_link_delay_control_stable
                        "speed" ->
                            R.string.text_link_delay_control_speedy
                        "standard" ->
                            R.string.text_link_delay_control_normal
                        else -> 0
                    }
                    // An unknown mode maps to 0, so the label is cleared instead of calling
                    // setText with an invalid resource id.
                    if (stringId != 0) {
                        dimmerLabel!!.setText(stringId)
                    } else {
                        dimmerLabel!!.text = ""
                    }

                    // Rebuild the open dialog's labels and check the current mode
                    delayControlDialog?.let { dlg ->
                        if (dlg.shown) {
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            for (modeString in currentZone!!.features!!.zoneCapabilities[zoneNumber].linkControlModes) {
                                if ("standard" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_normal))
                                } else if ("stability" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_stable))
                                } else if ("speed" == modeString) {
                                    labels.add(getString(R.string.text_link_delay_control_speedy))
                                }
                                if (modeString == currentZone!!.syncSource!!.linkControl) {
                                    // The index is a position among recognised modes only, because
                                    // unrecognised modes add no label. If no mode matches the
                                    // current one, item 0 stays checked.
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                }
                if (currentZone!!.hasZoneFeature("link_audio_delay")) {
                    val audioSync = currentZone!!.syncSource!!.linkAudioDelay
                    if ("lip_sync" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_lipsync)
                    } else if ("audio_sync" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync)
                    } else if ("audio_sync_on" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync_on)
                    } else if ("audio_sync_off" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_audio_sync_off)
                    } else if ("balanced" == audioSync) {
                        audioDelayValueText!!.setText(R.string.text_link_audio_delay_balanced)
                    } else {
                        audioDelayValueText!!.text = ""
                    }
                    audioDelayDialog?.let { dlg ->
                        if (dlg.shown) {
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            for (modeString in currentZone!!.features!!.zoneCapabilities[zoneNumber].linkAudioDelayModes) {
                                if ("audio_sync" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync))
                                } else if ("lip_sync" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_lipsync))
                                } else if ("audio_sync_on" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync_on))
                                } else if ("audio_sync_off" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_audio_sync_off))
                                } else if ("balanced" == modeString) {
                                    labels.add(getString(R.string.text_link_audio_delay_balanced))
                                }
                                if (modeString == audioSync) {
                                    // As with link control, the index counts only modes that
                                    // produced a label.
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                    // This runs after the delay text is set above, so a stability link replaces
                    // that text with the disabled text. It also dims the row and closes an open
                    // delay dialog, which the user cannot use in this state.
                    if (!currentZone!!.syncSource!!.usesStabilityLink(currentZone)) {
                        binding.linkAudioDelayRow.alpha = 1.0f
                    } else {
                        audioDelayValueText!!.setText(R.string.text_vo_disable)
                        binding.linkAudioDelayRow.alpha = 0.3f
                        audioDelayDialog?.let { dlg ->
                            if (dlg.shown) {
                                dlg.dismissInternal(false, false)
                            }
                        }
                    }
                }
                if (currentZone!!.hasZoneFeature("link_audio_quality")) {
                    val quality = currentZone!!.syncSource!!.linkAudioQuality
                    if ("compressed" == quality) {
                        linkAudioQualityValueText!!.setText(R.string.text_link_option_aq_compressed)
                    } else if ("uncompressed" == quality) {
                        linkAudioQualityValueText!!.setText(R.string.text_link_option_aq_noncompressed)
                    } else {
                        linkAudioQualityValueText!!.text = ""
                    }
                    audioQualityDialog?.let { dlg ->
                        if (dlg.shown) {
                            val labels: MutableList<String> = ArrayList()
                            var labelIndex = 0
                            val list = currentZone!!.features!!.zoneCapabilities[zoneNumber].linkAudioQualityModes
                            for (i in list.indices) {
                                val modeString = list[i]
                                if ("compressed" == modeString) {
                                    labels.add(getString(R.string.text_link_option_aq_compressed))
                                } else if ("uncompressed" == modeString) {
                                    labels.add(getString(R.string.text_link_option_aq_noncompressed))
                                }
                                if (modeString == quality) {
                                    // Unknown quality modes add no label, so the checked index
                                    // skips them. It stays 0 when nothing matches.
                                    labelIndex = labels.size - 1
                                }
                            }
                            dlg.setCheckedItem(labelIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the master speaker drives the divider. Nothing changes when the URL differs or there is
     * no line state.
     */
    fun updateStandbyVisibility(controlUrl: String) {
        if (this.controlUrl == controlUrl) {
            if (currentZone!!.isMasterSpeaker) {
                val info = currentZone!!.lineState
                if (info != null) {
                    // INVISIBLE hides the divider but keeps its space, so the rows below do not
                    // shift between standby and on.
                    linkTopDivider!!.visibility = if (info.isStandby) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }


    /**
     * The device must support the streaming feature and the URL must match. Without playlist
     * state, the current text and icon are left as they are.
     */
    fun updateAllowState(sourceUrl: String?) {
        if (currentZone!!.hasFeature("streaming_service_use")) {
            if (controlUrl == sourceUrl) {
                currentZone!!.playlistState?.let {
                    // The flag checked with a null argument decides the text, and the icon's alpha
                    // drops to 0.3 when the flag is not set.
                    if (it.isFlagSetFor(null)) {
                        allowText!!.setText(R.string.text_allow)
                        binding.allowIcon.alpha = 1.0f
                    } else {
                        allowText!!.setText(R.string.text_not_allow)
                        binding.allowIcon.alpha = 0.3f
                    }
                }
            }
        }
    }

}
