package app.nowplaying

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.animation3.GroupVolumeFragment
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.playback.PlaybackListener
import app.rooms.VolumeController
import app.settings.Helpers
import app.ui.util.UiHelper
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior

class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener,
    View.OnTouchListener {
    var bottomSheetBehavior: LockableBottomSheetBehavior? = null
    var rootView: View? = null
    var controlsView: View? = null
    var controlsView2: View? = null
    var albumArtView: CrossFadeImageView? = null
    var titleScroll: HorizontalAutoScroll? = null
    var artistScroll: HorizontalAutoScroll? = null
    var albumScroll: HorizontalAutoScroll? = null
    var coverArt: ImageView? = null
    var coverView: ImageView? = null
    var coverOverlayView: ImageView? = null
    var sourceIcon: ImageView? = null
    var progressBar: ProgressBar? = null
    var currentTimeText: TextView? = null
    var durationText: TextView? = null
    var seekBar: AppCompatSeekBar? = null
    var footerView: View? = null
    var deezerFlacIcon: ImageView? = null
    var isExpanded = false
    var signalInfoText: TextView? = null
    var appLauncherButton: View? = null
    var appIconView: ImageView? = null
    var remoteControl: VolumeController? = null
    var inputIcon: ImageView? = null
    var albumName: String? = ""
    var artistName: String? = ""
    var artworkKey: String? = ""
    var inputTitle: String? = ""
    var artworkUrl: String? = ""
    val handler = Handler(Looper.getMainLooper())
    var artworkLoader: AlbumArtLoader? = null
    var thumbUpButton : ImageView? = null

    /**
     * The text is cleared first, so any path below that sets nothing leaves it blank. When no tune
     * state is held yet, requestGet(8201) is sent and this call shows no signal text.
     */
    fun updateSignalInfo() {
        signalInfoText!!.text = ""
        if (deviceController.getCurrentClient() != null) {
            if (deviceController.getZoneStatus() != null) {
                if (deviceController.getCurrentClient()!!.hasZoneFeature("signal_info")) {
                    // The FLAC icon is shown only for the "deezer" tag with format "FLAC". It is
                    // hidden for every other tag and when the zone lacks "signal_info".
                    if ("deezer" == deviceController.getZoneStatus()!!.tag) {
                        val signalInfo = Helpers.requireRoomInfoFromFragment(this).tuneState
                        if (signalInfo != null && "FLAC" == signalInfo.format) {
                            deezerFlacIcon!!.setVisibility(View.VISIBLE)
                        } else {
                            deezerFlacIcon!!.setVisibility(View.GONE)
                        }
                        if (signalInfo == null) {
                            deviceController.requestGet(8201)
                        }
                    } else {
                        deezerFlacIcon!!.setVisibility(View.GONE)
                    }
                    // A missing preference counts as true, so signal info shows until the user
                    // turns it off.
                    val displaySignalSetting = requireContext()
                        .getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE)
                        .getBoolean("key_signal_info_display", true)
                    // The "qobuz" tag shows signal info even when the preference is off.
                    if ("qobuz" == deviceController.getZoneStatus()!!.tag
                        || displaySignalSetting
                    ) {
                        val signalInfo = Helpers.requireRoomInfoFromFragment(this).tuneState
                        if (signalInfo != null) {
                            var text = "- - -"
                            // Types 0 and 1 build a format line, 2 to 5 map to fixed error
                            // strings, and any other type uses "format : fs".
                            when (signalInfo.type) {
                                0, 1 -> {
                                    var formatText: String
                                    // When format equals fs, only format is shown. Otherwise the
                                    // parts are joined by " - ", skipping a zero bitrate and an
                                    // empty fs or detail. For example, "MP3", 320, "44.1" and an
                                    // empty detail give "MP3 - 320 kbps - 44.1", with the decimal
                                    // separator localized.
                                    if (signalInfo.format == signalInfo.fs) {
                                        formatText = signalInfo.format
                                    } else {
                                        formatText = signalInfo.format
                                        if (signalInfo.bitrate != 0) {
                                            formatText = "$formatText - ${signalInfo.bitrate} kbps"
                                        }
                                        if (signalInfo.fs != null && signalInfo.fs.isNotEmpty()) {
                                            formatText = formatText + " - " + UiHelper.localizeDecimalSeparator(
                                                signalInfo.fs
                                            )
                                        }
                                        if (signalInfo.detail != null && signalInfo.detail.isNotEmpty()) {
                                            formatText = formatText + " - " + signalInfo.detail
                                        }
                                    }
                                    // An empty result keeps the "- - -" placeholder.
                                    if (formatText.isNotEmpty()) {
                                        text = formatText
                                    }
                                    // A tuner on FM with region2 features replaces the format line
                                    // with stereo or mono. Any other end query keeps the format
                                    // line.
                                    if ("tuner" == deviceController.getZoneStatus()!!.tag) {
                                        if (Helpers.requireRoomInfoFromFragment(this).features!!.region2 != null) {
                                            val group = Helpers.requireRoomInfoFromFragment(this).group
                                            if (group != null && "fm" == group.query) {
                                                if ("stereo" == group.end.query) {
                                                    text = getString(R.string.text_stereo)
                                                } else if ("mono" == group.end.query) {
                                                    text = getString(R.string.text_mono)
                                                }
                                            }
                                        }
                                    }
                                }

                                2 -> text = getString(R.string.text_signal_info_error_check_cable)
                                3 -> text = getString(R.string.text_signal_info_error_check_pc)
                                4 -> text = getString(R.string.text_signal_info_error_disconnect)
                                5 -> text = getString(R.string.text_signal_info_error_check_signal)
                                else -> {
                                    val formatText: String = if (signalInfo.format == signalInfo.fs) {
                                        signalInfo.format
                                    } else {
                                        signalInfo.format + " : " + UiHelper.localizeDecimalSeparator(signalInfo.fs)
                                    }
                                    if (formatText.isNotEmpty()) {
                                        text = formatText
                                    }
                                }
                            }
                            signalInfoText!!.text = text
                        } else {
                            deviceController.requestGet(8201)
                        }
                    }
                } else {
                    deezerFlacIcon!!.setVisibility(View.GONE)
                }
            }
        }
    }


    fun updatePlaybackControls() {
        if (deviceController.getCurrentClient() != null && deviceController.getCurrentClient()!!.isLinkedRoom) {
            binding.groupVolumeArea.visibility = View.VISIBLE
            // A linked room shows group volume and refreshes each controller, iterating over an
            // array of the keys. The sound program button becomes INVISIBLE, not GONE, so it keeps
            // its layout space.
            val fragment: GroupVolumeFragment? = childFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (fragment != null) {
                val map: Map<String, VolumeController> = fragment.controlMap
                for (uuid in map.keys.toTypedArray<String>()) {
                    map[uuid]?.updateInfoVisibility()
                }
            }
            binding.soundProgramButton.visibility = View.INVISIBLE
        } else {
            binding.groupVolumeArea.visibility = View.GONE
            if (deviceController.getCurrentClient() != null && deviceController.getCurrentClient()!!.hasSoundProgram()) {
                binding.soundProgramButton.visibility = View.VISIBLE
            } else {
                binding.soundProgramButton.visibility = View.INVISIBLE
            }
        }
        if (remoteControl !== null) {
            remoteControl!!.updateInfoVisibility()
        }
        updateAudioDropoutNotice()
    }

    fun updateCoverArt() {
        if (deviceController.getCurrentClient() != null) {
            if ((deviceController.getCurrentClient()!!.currentSourceName == "none")) {
                artworkLoader!!.loadArtwork(artworkKey, albumArtView, artworkKey)
            }
        }
    }

    fun updateTrackInfo() {
        // This returns before the views are bound. The scrolls are stopped before their text
        // changes.
        if (artistScroll == null || titleScroll == null) {
            return
        }
        artistScroll!!.stopScroll()
        titleScroll!!.stopScroll()
        albumScroll!!.stopScroll()

        val text: String
        val artistAlbumText: String
        val titleInfoText: String

        // With inputTitle "Radio", artist "A" and album "B", the title is "Radio", the artist line
        // is "A - B" and the album line is "Radio - A - B". With no input title, the title is "A",
        // the artist line is "B" and the album line is "A - B".
        if (!inputTitle.isNullOrEmpty()) {
            titleInfoText = inputTitle!!

            if (artistName.isNullOrEmpty()) {
                if (!albumName.isNullOrEmpty()) {
                    artistAlbumText = albumName!!
                    text = ""
                } else {
                    artistAlbumText = ""
                    text = ""
                }
            } else {
                artistAlbumText = artistName!!
                text = if (!albumName.isNullOrEmpty()) albumName!! else ""
            }
        } else {
            if (artistName.isNullOrEmpty()) {
                titleInfoText = if (!albumName.isNullOrEmpty()) albumName!! else ""
                artistAlbumText = ""
                text = ""
            } else {
                titleInfoText = artistName!!
                artistAlbumText = if (!albumName.isNullOrEmpty()) albumName!! else ""
                text = ""
            }
        }
        // The title line shows text only with no client, a netusb or cd input, or the "demo"
        // artwork key. Otherwise it is blank.
        if (deviceController.getCurrentClient() == null
            || StringUtils.hasInput(this, "netusb")
            || StringUtils.hasInput(this, "cd")
            || "demo" == artworkKey
        ) {
            titleScroll!!.setScrollText(titleInfoText)
        } else {
            titleScroll!!.setScrollText("")
        }
        if (artistAlbumText.isNotEmpty()){
            if (text.isNotEmpty()){
                artistScroll!!.setScrollText("$artistAlbumText - $text")
                albumScroll!!.setScrollText("$titleInfoText - $artistAlbumText - $text")
                }else {
                artistScroll!!.setScrollText(artistAlbumText)
                albumScroll!!.setScrollText("$titleInfoText - $artistAlbumText")
                }
            }else{
            artistScroll!!.setScrollText("")
            albumScroll!!.setScrollText(titleInfoText)
        }

        // Only the line on screen scrolls after 1500 ms: the title when expanded, the combined
        // album line when collapsed.
        if (isBottomSheetExpanded()){
            titleScroll!!.startScrollDelayed(1500)
        }else{
            albumScroll!!.startScrollDelayed(1500)
        }
    }


    fun updateProgress(total: Int, current: Int) {
        var total = total
        if (progressBar!!.visibility == View.VISIBLE) {
            // While playing, a total of 0 keeps the previous max instead of zeroing the bar. This
            // local total is also used in the seek bar check below.
            if (dmcServiceConnection.isPlaying() && total == 0) {
                total = progressBar!!.max
            }
            progressBar!!.max = total
            // Duration is blanked when max is 0 or current is past it. When both bars are visible,
            // the seek bar's result is written last.
            if (progressBar!!.max > 0) {
                if (progressBar!!.max >= current) {
                    progressBar!!.setProgress(current)
                    durationText!!.text = UiHelper.formatDuration(total)
                } else {
                    durationText!!.text = ""
                }
            } else {
                durationText!!.text = ""
            }
        }
        if (seekBar!!.visibility == View.VISIBLE && total != 0) {
            if (isExpanded) {
                if (seekBar!!.max != total) {
                    // A changed length while isExpanded cancels every pending callback on this
                    // handler and clears the flag.
                    handler.removeCallbacksAndMessages(null)
                    isExpanded = false
                }
            }
            seekBar!!.max = total
            if (seekBar!!.max > 0) {
                if (seekBar!!.max >= current) {
                    seekBar!!.setProgress(current)
                    durationText!!.text = UiHelper.formatDuration(total)
                } else {
                    durationText!!.text = ""
                }
            } else {
                durationText!!.text = ""
            }
        }
        // && binds tighter than ||, so -60000 alone blanks the current time. The bluetooth case
        // needs all of its conditions.
        if (!isExpanded){
            if (-60000 == current || deviceController.getCurrentClient() != null
                && Helpers.requireRoomInfoFromFragment(this).deviceStatus.isActive() && deviceController.getZoneStatus() != null
                && "bluetooth" == artworkKey) {
                currentTimeText!!.text = ""
            } else {
                currentTimeText!!.text = UiHelper.formatDuration(current)
            }
        }

    }
}
