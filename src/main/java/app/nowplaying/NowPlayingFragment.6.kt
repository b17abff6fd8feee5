package app.nowplaying

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.control.PlaybackListener
import app.device.RoomLookup
import app.format.TimeFormatter
import app.listeners.AddToPlaylistFragment
import app.log.Logger
import app.playinfo.PlaybackAttributes
import app.rooms.TunerPanel
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.ui.util.UiHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior
import com.dalratix.av.musiccastcontroller.views.TunerSeekBackground

// This file shows part of the NowPlayingFragment class. This part refreshes the
// playback display for each source: music play, netusb, tuner, CD and demo.
// Used here, declared in other parts:
//   fun updateAudioDropoutNotice()
//   fun getBinding(): ControlBinding
//   fun refreshArtwork()
//   fun updateNowPlaying()
//   fun handleUpdate(i: Int, o: Any?)
//   fun updatePlayButton(audio: AudioSettings)
//   fun updateRepeatButton(i: Int, s: String)
//   fun updateShuffleButton(i: Int, s: String)
//   fun updateSignalInfo()
//   fun updateTrackInfo()
//   fun updateProgress(i: Int, j: Int)
//   fun resumeAfterAutoStop()
class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener,
    View.OnLongClickListener, View.OnTouchListener {

    var btnGoFf: ImageView? = null
    var btnBackRew: ImageView? = null
    var skipBackwardFrame: FrameLayout? = null
    var skipForwardFrame: FrameLayout? = null
    var skipBackwardText: TextView? = null
    var skipForwardText: TextView? = null
    var tunerPanel: TunerPanel? = null
    var autoStopDialog: AlertDialogFragment? = null
    var rootView: View? = null
    var backgroundView: View? = null
    var nowPlayingView: FlingNowPlaying? = null
    var albumArtLoader: AlbumArtLoader? = null
    var albumArtView: CrossFadeImageView? = null
    var repeatLabel: TextView? = null
    var shuffleLabel: TextView? = null
    var albumText: TextView? = null
    var albumScroll: HorizontalAutoScroll? = null
    var sourceIcon: ImageView? = null
    var inputIcon: ImageView? = null
    var qualityIcon: ImageView? = null
    var appIconView: ImageView? = null
    var artistText: TextView? = null
    var appLauncherButton: View? = null
    var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    var coverOverlayView: ImageView? = null
    var contentView: View? = null
    var coverImageView: ImageView? = null
    var miniPlayButton: ImageView? = null
    var miniNextButton: ImageView? = null
    var menuButton: ImageView? = null
    var controlsView: View? = null
    var progressBar: ProgressBar? = null
    var repeatButton: ImageView? = null
    var shuffleButton: ImageView? = null
    var thumbDownButton: ImageView? = null
    var seekBar: AppCompatSeekBar? = null
    var thumbUpButton: ImageView? = null
    var hasPendingCallbacks = false
    var playButton: ImageView? = null
    var albumName = ""
    var artistName = ""
    var trackName = ""
    var albumArtId = -1
    var cdToc = ""
    var discInfo: String? = ""
    val handler = Handler(Looper.getMainLooper())
    var artworkKey = ""

    /**
     * Refreshes the now-playing view from the current room. Music play mode is checked first, then
     * netusb, tuner, CD, demo and other inputs. Nothing changes when the room or its syncSource is
     * null.
     */
    fun updatePlaybackInfo() {
        // Only the CD branch clears this. It does so when album, artist and track all match the
        // stored names, which skips updateTrackInfo.
        var changed = true
        // Stays null unless the tuner branch reads a station name from the panel. When set, it
        // replaces trackName.
        var stationName: String? = null
        if (getMusicPlayState().isMusicPlayMode()) {
            val room = getDeviceController().getCurrentRoom()
            if (room?.syncSource != null) {
                val playInfo = room.netUsbPlayInfo
                if (playInfo != null) {
                    Logger.debug(
                        "checkMusicPlayMode mode=" + getMusicPlayState().isMusicPlayMode() +
                            "  mp=" + playInfo.hasAttribute(PlaybackAttributes.MUSIC_PLAY) +
                            "  dmr=" + playInfo.hasAttribute(PlaybackAttributes.DMR) +
                            "  waiting=" + (getMusicPlayState().waitingIndex != -1)
                    )
                    // Once the device stops reporting MUSIC_PLAY, a room that is not a
                    // distribution client leaves music play mode. A waiting item (waitingIndex !=
                    // -1) goes to handleUpdate. Otherwise the stored state is restored and the
                    // whole view is rebuilt.
                    if (!playInfo.hasAttribute(PlaybackAttributes.MUSIC_PLAY) && !room.distribution.isClient()) {
                        if (getMusicPlayState().waitingIndex != -1) {
                            handleUpdate(0, getMusicPlayState().pendingData)
                        } else {
                            getMusicPlayState().restore(room, false)
                            updateNowPlaying()
                        }
                    } else {
                        // artworkKey is the key later passed to albumArtLoader.load. It is also
                        // compared to pick the auto-stop message.
                        artworkKey = "music_play"
                    }
                    // While in music play mode with play info present, none of the per-input
                    // layout below is applied.
                    return
                }
            }
        }
        val room = getDeviceController().getCurrentRoom()
        if (room?.syncSource != null) {
            var artUrl = ""
            if (UiHelper.isInput(this, "netusb")) {
                val playInfo = room.netUsbPlayInfo
                if (playInfo != null) {
                    // Any dialog already showing is dismissed before a new one is built, so
                    // repeated auto-stopped updates never stack dialogs. A new dialog appears only
                    // when a net USB player exists.
                    if (playInfo.autoStopped) {
                        if (getDeviceController().getNetUsbPlayer() != null) {
                            val shownDialog = autoStopDialog
                            if (shownDialog != null && shownDialog.isShowing) {
                                shownDialog.dismiss()
                            }
                            val title = getString(R.string.text_auto_stopped_title)
                            // artworkKey holds the key of the artwork last requested. It selects
                            // the source-specific auto-stop text.
                            val message = if ("pandora" == artworkKey) {
                                getString(R.string.text_pandora_auto_stopped)
                            } else {
                                getString(R.string.text_auto_stopped_desc)
                            }
                            autoStopDialog = AlertDialogFragment(activity)
                            autoStopDialog!!.setTitle(title)
                            autoStopDialog!!.setMessage(message)
                            autoStopDialog!!.setPositiveButton(R.string.text_yes) { _, _ -> resumeAfterAutoStop() }
                            autoStopDialog!!.setNegativeButton(R.string.text_no) { _, _ -> }
                            autoStopDialog!!.show(parentFragmentManager, "")
                        }
                    } else {
                        // Once playback is no longer auto-stopped, a leftover prompt is closed.
                        val shownDialog = autoStopDialog
                        if (shownDialog != null && shownDialog.isShowing) {
                            shownDialog.dismiss()
                        }
                    }
                    // Skip-by-seconds buttons replace the next/previous buttons
                    if (!playInfo.hasAttribute(PlaybackAttributes.SKIP_BACKWARD) &&
                        !playInfo.hasAttribute(PlaybackAttributes.SKIP_FORWARD)
                    ) {
                        // Without skip-by-seconds, next/previous are shown. A missing NEXT makes
                        // the large button INVISIBLE, which keeps its layout space, while the mini
                        // button is GONE.
                        skipBackwardFrame!!.visibility = View.GONE
                        skipForwardFrame!!.visibility = View.GONE
                        if (playInfo.hasAttribute(PlaybackAttributes.NEXT)) {
                            btnGoFf!!.visibility = View.VISIBLE
                            miniNextButton!!.visibility = View.VISIBLE
                            nowPlayingView!!
                            if (playInfo.hasAttribute(PlaybackAttributes.FAST_FORWARD)) {
                                btnGoFf!!.setImageResource(R.drawable.ic_round_fast_forward_24)
                            } else {
                                btnGoFf!!.setImageResource(R.drawable.ic_round_skip_next_24)
                            }
                        } else {
                            btnGoFf!!.visibility = View.INVISIBLE
                            miniNextButton!!.visibility = View.GONE
                            nowPlayingView!!
                        }
                        if (playInfo.hasAttribute(PlaybackAttributes.PREVIOUS)) {
                            btnBackRew!!.visibility = View.VISIBLE
                            nowPlayingView!!
                            if (playInfo.hasAttribute(PlaybackAttributes.FAST_REWIND)) {
                                btnBackRew!!.setImageResource(R.drawable.ic_round_fast_rewind_24)
                            } else {
                                btnBackRew!!.setImageResource(R.drawable.ic_round_skip_previous_24)
                            }
                        } else {
                            btnBackRew!!.visibility = View.INVISIBLE
                            nowPlayingView!!
                        }
                    } else {
                        // In skip mode, a missing skip side is INVISIBLE so the other keeps its
                        // position. The label shows the seconds, for example 15 gives "15".
                        btnGoFf!!.visibility = View.GONE
                        btnBackRew!!.visibility = View.GONE
                        miniNextButton!!.visibility = View.GONE
                        if (playInfo.hasAttribute(PlaybackAttributes.SKIP_BACKWARD)) {
                            skipBackwardFrame!!.visibility = View.VISIBLE
                            skipBackwardText!!.text = playInfo.skipBackwardSeconds.toString()
                        } else {
                            skipBackwardFrame!!.visibility = View.INVISIBLE
                        }
                        if (playInfo.hasAttribute(PlaybackAttributes.SKIP_FORWARD)) {
                            skipForwardFrame!!.visibility = View.VISIBLE
                            skipForwardText!!.text = playInfo.skipForwardSeconds.toString()
                        } else {
                            skipForwardFrame!!.visibility = View.INVISIBLE
                        }
                    }
                    if (playInfo.hasAttribute(PlaybackAttributes.PLAY_PAUSE)) {
                        getBinding().playPauseLayout.visibility = View.VISIBLE
                        playButton!!.visibility = View.VISIBLE
                        miniPlayButton!!.visibility = View.VISIBLE
                    } else {
                        getBinding().playPauseLayout.visibility = View.INVISIBLE
                        playButton!!.visibility = View.INVISIBLE
                        miniPlayButton!!.visibility = View.INVISIBLE
                    }
                    // Rating sources show thumbs instead of repeat/shuffle
                    if (playInfo.hasAttribute(PlaybackAttributes.RATING)) {
                        repeatButton!!.visibility = View.GONE
                        repeatLabel!!.visibility = View.GONE
                        shuffleButton!!.visibility = View.GONE
                        shuffleLabel!!.visibility = View.GONE
                        thumbDownButton!!.visibility = View.VISIBLE
                        thumbUpButton!!.visibility = View.VISIBLE
                    } else {
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        if (playInfo.hasAttribute(PlaybackAttributes.REPEAT)) {
                            repeatButton!!.visibility = View.VISIBLE
                            repeatLabel!!.visibility = View.VISIBLE
                        } else {
                            repeatButton!!.visibility = View.GONE
                            repeatLabel!!.visibility = View.GONE
                        }
                        if (playInfo.hasAttribute(PlaybackAttributes.SHUFFLE)) {
                            shuffleButton!!.visibility = View.VISIBLE
                            shuffleLabel!!.visibility = View.VISIBLE
                        } else {
                            shuffleButton!!.visibility = View.GONE
                            shuffleLabel!!.visibility = View.GONE
                        }
                    }
                    // The seek bar appears only when SEEK is set and totalTime is above zero. A
                    // zero total shows the plain progress bar instead.
                    if (playInfo.hasAttribute(PlaybackAttributes.SEEK) && playInfo.totalTime > 0) {
                        seekBar!!.visibility = View.VISIBLE
                        seekBar!!.isEnabled = true
                        progressBar!!.visibility = View.GONE
                    } else {
                        seekBar!!.visibility = View.GONE
                        progressBar!!.visibility = View.VISIBLE
                    }
                    updateAudioDropoutNotice()
                    if (playInfo.hasAttribute(PlaybackAttributes.MENU_HIDDEN)) {
                        menuButton!!.visibility = View.GONE
                    } else {
                        menuButton!!.visibility = View.VISIBLE
                    }
                    updatePlayButton(playInfo)
                    updateRepeatButton(0, playInfo.repeat)
                    updateShuffleButton(0, playInfo.shuffle)
                    // Both thumbs default to off. THUMBS_UP takes precedence: when both flags are
                    // set, only thumb up is shown on.
                    var thumbUpRes = R.drawable.btn_player_thumb_up_off
                    var thumbDownRes = R.drawable.btn_player_thumb_down_off
                    if (playInfo.hasAttribute(PlaybackAttributes.RATING)) {
                        if (playInfo.hasAttribute(PlaybackAttributes.THUMBS_UP)) {
                            thumbDownButton!!.setImageResource(R.drawable.btn_player_thumb_down_off)
                            thumbUpRes = R.drawable.btn_player_thumb_up_on
                        } else {
                            if (playInfo.hasAttribute(PlaybackAttributes.THUMBS_DOWN)) {
                                thumbDownRes = R.drawable.btn_player_thumb_down_on
                            }
                            thumbDownButton!!.setImageResource(thumbDownRes)
                        }
                    } else {
                        thumbDownButton!!.setImageResource(thumbDownRes)
                    }
                    thumbUpButton!!.setImageResource(thumbUpRes)
                    // A change in any stored name counts as a new track. Menus tied to the old
                    // track are closed, pending handler work is dropped, and then only non-null
                    // names are stored.
                    if (albumName != playInfo.album || artistName != playInfo.artist || trackName != playInfo.track) {
                        (parentFragmentManager.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?)?.dismiss()
                        if (hasPendingCallbacks) {
                            // Passing null removes every pending runnable and message on this
                            // handler, not just those for the old track.
                            handler.removeCallbacksAndMessages(null)
                            hasPendingCallbacks = false
                        }
                        // The playlist picker is dismissed only while the bottom sheet is
                        // expanded.
                        if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                            (parentFragmentManager.findFragmentByTag("AddToPlaylistFragment") as AddToPlaylistFragment?)
                                ?.dismiss()
                        }
                        val track = playInfo.track
                        if (track != null) {
                            trackName = track
                        }
                        val artist = playInfo.artist
                        if (artist != null) {
                            artistName = artist
                        }
                        val album = playInfo.album
                        if (album != null) {
                            albumName = album
                        }
                        updateTrackInfo()
                    }
                    updateProgress(playInfo.totalTime, playInfo.playTime)
                    if (getDeviceInfo() != null) {
                        val host = getDeviceInfo()!!.ipAddress
                        val albumArtPath = playInfo.albumArtUrl
                        if (albumArtPath != null && albumArtPath.length > 0) {
                            artUrl = "http://" + host + playInfo.albumArtUrl
                        }
                        val artId = playInfo.albumArtId
                        // Artwork is reloaded only when the id changes. The initial -1 makes the
                        // first reported id load. A new URL under the same id does not reload.
                        if (albumArtId != artId) {
                            albumArtId = artId
                            albumArtLoader!!.load(artworkKey, albumArtView, artUrl, albumArtId, false)
                        }
                    }
                }
            } else if (UiHelper.isInput(this, "tuner")) {
                // The tuner shows the translated source name until a station name replaces it at
                // the end.
                val source = room.syncSource!!
                trackName = room.getTranslatedName(source.tag)
                artistName = ""
                albumName = ""
                updateTrackInfo()
                updateProgress(0, 0)
                val panel = tunerPanel!!
                val panelFragment = panel.fragment
                if (panelFragment != null && panelFragment.getRoomInfo() != null) {
                    val features = RoomLookup.forFragment(panel.fragment).features!!
                    val tunerFeatures = features.tuner
                    if (tunerFeatures != null) {
                        val bands = tunerFeatures.bands
                        // The counted bands decide whether band buttons appear. With am and fm the
                        // count is 2 and both show. With fm alone it is 1 and all are hidden. When
                        // dab is present the AM button is GONE even if am is listed, so am+fm+dab
                        // shows only FM and DAB.
                        var bandCount = if (bands.contains("am")) 1 else 0
                        if (bands.contains("fm")) {
                            bandCount++
                        }
                        val count = if (bands.contains("dab")) bandCount + 1 else bandCount
                        val dabButton = panel.dabButton
                        val fmButton = panel.fmButton
                        val amButton = panel.amButton
                        if (count > 1) {
                            if (bands.contains("am")) {
                                amButton.visibility = View.VISIBLE
                            } else {
                                amButton.visibility = View.INVISIBLE
                            }
                            if (bands.contains("fm")) {
                                fmButton.visibility = View.VISIBLE
                            } else {
                                fmButton.visibility = View.INVISIBLE
                            }
                            if (bands.contains("dab")) {
                                dabButton.visibility = View.VISIBLE
                                amButton.visibility = View.GONE
                            } else {
                                dabButton.visibility = View.GONE
                            }
                        } else {
                            amButton.visibility = View.INVISIBLE
                            fmButton.visibility = View.INVISIBLE
                            dabButton.visibility = View.GONE
                        }
                        val tunerInfo = RoomLookup.forFragment(panel.fragment).tunerPlayInfo
                        if (tunerInfo != null) {
                            // The queue button is visible only when the feature list is loaded,
                            // play_queue is supported and the band is not dab. When getRoomInfo()
                            // is null, its visibility is left as it was.
                            if (panel.fragment!!.getRoomInfo() != null) {
                                val queueButton = panel.queueButton
                                if (panel.fragment!!.getRoomInfo()!!.isFeatureListLoaded()) {
                                    if (panel.fragment!!.getRoomInfo()!!.isFunctionSupported("play_queue")) {
                                        if (RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.band != "dab") {
                                            queueButton.visibility = View.VISIBLE
                                        } else {
                                            queueButton.visibility = View.INVISIBLE
                                        }
                                    } else {
                                        queueButton.visibility = View.INVISIBLE
                                    }
                                } else {
                                    queueButton.visibility = View.INVISIBLE
                                }
                            }
                            val presetIcon = panel.presetIcon
                            // The preset icon shows only when the current station is stored as a
                            // preset.
                            if (tunerInfo.presetStored) {
                                presetIcon.visibility = View.VISIBLE
                            } else {
                                presetIcon.visibility = View.GONE
                            }
                            val isFm = RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.band == "fm"
                            val ranges = tunerFeatures.ranges
                            val rootLayout = panel.rootLayout
                            val dabView = panel.dabView
                            val tunedIndicator = panel.tunedIndicator
                            val seekProgress = panel.seekProgress
                            // return@rangeUpdate leaves only this block, not the method, so the
                            // station name below is still read after an early exit.
                            run rangeUpdate@{
                                val max: Int
                                val min: Int
                                val step: Int
                                val background: TunerSeekBackground
                                if (isFm) {
                                    dabView.visibility = View.GONE
                                    val range = ranges["fm"]!!
                                    max = range.max
                                    min = range.min
                                    step = range.step
                                    // Integer division gives the number of seek positions,
                                    // dropping any remainder. With min 100, max 200 and step 5 the
                                    // bar gets max 20, and a frequency of 150 maps to progress
                                    // (150 - 100) / 5 = 10.
                                    val steps = (max - min) / step
                                    if (seekProgress.max != steps) {
                                        seekProgress.max = steps
                                    }
                                    if (RoomLookup.forFragment(panel.fragment).tunerPlayInfo != null) {
                                        if (RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.fmStatus != null) {
                                            val fmStatus = RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.fmStatus!!
                                            if (fmStatus.tuned) {
                                                tunedIndicator.visibility = View.VISIBLE
                                            } else {
                                                tunedIndicator.visibility = View.INVISIBLE
                                            }
                                            // While the user drags the seek bar (isSeeking), the
                                            // reported frequency does not overwrite the position
                                            // being dragged.
                                            if (!panel.isSeeking) {
                                                seekProgress.progress = (fmStatus.frequency - min) / step
                                            }
                                        }
                                    }
                                    background = rootLayout.findViewById<View>(R.id.tunerSeekBackground)
                                        as TunerSeekBackground
                                    // rangeMin, rangeMax and rangeStep on the panel hold the last
                                    // range passed to the background. When all three match,
                                    // setRange is skipped.
                                    if (panel.rangeMin == min && panel.rangeMax == max && panel.rangeStep == step) {
                                        return@rangeUpdate
                                    }
                                } else {
                                    // A band that is neither FM nor AM sets no range. For DAB the
                                    // DAB view is shown and the tuned indicator hidden. For any
                                    // other band these views keep their last state.
                                    if (RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.band != "am") {
                                        if (RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.band == "dab") {
                                            tunedIndicator.visibility = View.INVISIBLE
                                            dabView.visibility = View.VISIBLE
                                        }
                                        return@rangeUpdate
                                    }
                                    dabView.visibility = View.GONE
                                    val range = ranges["am"]!!
                                    max = range.max
                                    min = range.min
                                    step = range.step
                                    val steps = (max - min) / step
                                    if (seekProgress.max != steps) {
                                        seekProgress.max = steps
                                    }
                                    val amStatus = RoomLookup.forFragment(panel.fragment).tunerPlayInfo!!.amStatus
                                    if (amStatus.tuned) {
                                        tunedIndicator.visibility = View.VISIBLE
                                    } else {
                                        tunedIndicator.visibility = View.INVISIBLE
                                    }
                                    if (!panel.isSeeking) {
                                        seekProgress.progress = (amStatus.frequency - min) / step
                                    }
                                    background = rootLayout.findViewById<View>(R.id.tunerSeekBackground)
                                        as TunerSeekBackground
                                    if (panel.rangeMin == min && panel.rangeMax == max && panel.rangeStep == step) {
                                        return@rangeUpdate
                                    }
                                }
                                // Redraw the scale only when the band range changed
                                panel.rangeMin = min
                                panel.rangeMax = max
                                panel.rangeStep = step
                                background.setRange(min, max, step)
                            }
                            stationName = panel.getStationName()
                        }
                    }
                }
                // A station name from the panel overrides the source name set above.
                if (stationName != null) {
                    trackName = stationName
                }
                updateSignalInfo()
            } else if (UiHelper.isInput(this, "cd")) {
                val cdPlayInfo = room.cdPlayInfo
                if (cdPlayInfo != null) {
                    run status@{
                        if ("ready" == cdPlayInfo.deviceStatus) {
                            val toc = cdPlayInfo.toc
                            // cdToc caches the last TOC, so an unchanged disc is not looked up on
                            // every update. A lookup is requested only for a non-empty TOC the
                            // provider is not already on.
                            if (toc != null && cdToc != toc) {
                                cdToc = cdPlayInfo.toc
                                if (cdToc.length > 0 &&
                                    RoomLookup.current(this).cdInfoProvider.currentToc != cdPlayInfo.toc
                                ) {
                                    // Look up the disc metadata for the new TOC
                                    RoomLookup.current(this).cdInfoProvider.request(1, cdToc)
                                }
                            }
                            if (RoomLookup.current(this).cdInfoProvider.album != null) {
                                val album = RoomLookup.current(this).cdInfoProvider.album!!
                                // CD track numbers start at 1. An index outside the album's track
                                // list, such as track 0 giving -1, falls back to "Track N".
                                val index = cdPlayInfo.track - 1
                                val tracks = album.tracks
                                val title = if (index >= 0 && index < tracks.size) {
                                    tracks[cdPlayInfo.track - 1].title
                                } else {
                                    getString(R.string.text_track) + " " + cdPlayInfo.track
                                }
                                // Matching names leave changed false, so updateTrackInfo is not
                                // called below.
                                if (albumName == album.title && artistName == album.artist && trackName == title) {
                                    changed = false
                                } else {
                                    trackName = title
                                    artistName = album.artist
                                    albumName = album.title
                                }
                                val cdArtUrl = album.getArtUrl()
                                // A new art URL is applied only once the provider holds artwork,
                                // or when the URL is null, which clears it.
                                if (discInfo != cdArtUrl &&
                                    (cdArtUrl != null && RoomLookup.current(this).cdInfoProvider.artwork != null ||
                                        cdArtUrl == null)
                                ) {
                                    discInfo = cdArtUrl
                                    refreshArtwork()
                                }
                            } else {
                                // Without disc metadata, a positive track number shows "Track N".
                                // Otherwise the formatted disc length is shown.
                                trackName = if (cdPlayInfo.track > 0) {
                                    getString(R.string.text_track) + " " + cdPlayInfo.track
                                } else {
                                    TimeFormatter.format(cdPlayInfo.discLength)
                                }
                                val artist = cdPlayInfo.artist
                                // Non-empty artist, album and title are joined with " - ". An
                                // empty artist with album "B" and title "C" gives "B - C".
                                var text = if (artist != null && artist.length > 0) {
                                    "" + cdPlayInfo.artist
                                } else {
                                    ""
                                }
                                val album = cdPlayInfo.album
                                if (album != null && album.length > 0) {
                                    if (text.length > 0) {
                                        text += " - "
                                    }
                                    text += cdPlayInfo.album
                                }
                                val title = cdPlayInfo.title
                                if (title != null && title.length > 0) {
                                    if (text.length > 0) {
                                        text += " - "
                                    }
                                    text += cdPlayInfo.title
                                }
                                artistName = text
                                albumName = ""
                                // Reset so the next metadata with an art URL passes the comparison
                                // above.
                                discInfo = null
                                if (getDeviceController().getCurrentRoom()!!.isCurrent()) {
                                    refreshArtwork()
                                }
                            }
                        } else {
                            // On not ready or no disc, the names and TOC are cleared so a
                            // reinserted disc is looked up again. For a room that is not current,
                            // sources and the provider are left alone, but the play button is
                            // still updated below.
                            if ("not_ready" == cdPlayInfo.deviceStatus) {
                                trackName = ""
                                artistName = ""
                                albumName = ""
                                cdToc = ""
                                discInfo = null
                                if (!getDeviceController().getCurrentRoom()!!.isCurrent()) {
                                    return@status
                                }
                            } else {
                                trackName = getString(R.string.text_no_disc)
                                artistName = ""
                                albumName = ""
                                cdToc = ""
                                discInfo = null
                                if (!getDeviceController().getCurrentRoom()!!.isCurrent()) {
                                    return@status
                                }
                            }
                            (activity as MainActivity).refreshSources()
                            getDeviceController().getCurrentRoom()!!.cdInfoProvider.clear()
                            refreshArtwork()
                        }
                    }
                    // Only "play" shows the pause icon. Every other playback state shows the play
                    // icon.
                    val playback = cdPlayInfo.playback
                    val button: ImageView?
                    val descriptionRes: Int
                    if ("play" == playback) {
                        playButton!!.setImageResource(R.drawable.ic_round_pause_24)
                        miniPlayButton!!.setImageResource(R.drawable.ic_round_pause_24)
                        button = playButton
                        descriptionRes = R.string.text_pause
                    } else {
                        "pause" == playback
                        descriptionRes = R.string.text_play
                        playButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                        miniPlayButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                        button = playButton
                    }
                    // Both the main and mini buttons get the same description, which names the
                    // action a tap performs.
                    UiHelper.setContentDescription(button, this, descriptionRes)
                    UiHelper.setContentDescription(miniPlayButton, this, descriptionRes)
                    updateRepeatButton(0, cdPlayInfo.repeat)
                    updateShuffleButton(0, cdPlayInfo.shuffle)
                    if (changed) {
                        updateTrackInfo()
                    }
                    updateProgress(cdPlayInfo.totalTime, cdPlayInfo.playTime)
                }
            } else {
                // The demo source updates only the buttons and leaves the track text. Any other
                // input shows its translated name with zero progress.
                val source = room.syncSource!!
                if ("demo" == source.tag) {
                    val playInfo = room.netUsbPlayInfo
                    if (playInfo != null) {
                        updatePlayButton(playInfo)
                        updateRepeatButton(0, playInfo.repeat)
                        updateShuffleButton(0, playInfo.shuffle)
                    }
                } else {
                    updateProgress(0, 0)
                    val currentSource = room.syncSource!!
                    trackName = room.getTranslatedName(currentSource.tag)
                    artistName = ""
                    albumName = ""
                    updateTrackInfo()
                }
            }
        }
    }
}
