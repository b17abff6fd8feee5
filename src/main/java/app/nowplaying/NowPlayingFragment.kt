package app.nowplaying

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.alexa.FeatureFlags
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.binding.ControlBinding
import app.device.RoomInfoUtils
import app.playback.PlaybackListener
import app.rooms.GalreRixManager
import app.rooms.TunerPanel
import app.rooms.VolumeController
import app.search.AlertDialogFragment
import app.sheet.TaggedValue
import app.tasks.BackgroundTask
import app.ui.SoundSettingsFragment
import app.ui2.VolumeStopTask
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior

/**
 * Now playing screen, shown in a bottom sheet with a mini player.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener,
    PlaybackListener, View.OnLongClickListener,
    View.OnTouchListener {
    var needsInit = true


    var artworkKey = ""
    var seekEnabled = false


    var rootView: View? = null


    var appLauncherButton: View? = null


    var flingNowPlayingDk: FlingNowPlaying? = null

    var inputIcon: ImageView? = null

    var artistText: TextView? = null


    var albumText: TextView? = null


    var subtitleText: TextView? = null


    var disklavierInfoLayout: View? = null

    var disklavierPauseButton: View? = null


    var repeatSlot: TextView? = null


    var contentView: View? = null


    var titleScroll: HorizontalAutoScroll? = null


    var artistScroll: HorizontalAutoScroll? = null


    var albumScroll: HorizontalAutoScroll? = null


    var playButton: ImageView? = null


    var miniPlayButton: ImageView? = null


    var miniNextButton: ImageView? = null


    var progressBar: ProgressBar? = null


    var artworkView: ImageView? = null


    var coverView: ImageView? = null


    var deezerFlacIcon: ImageView? = null


    var bottomSheetView: View? = null


    var footerView: View? = null


    var thumbUpButton: ImageView? = null


    var thumbDownButton: ImageView? = null


    var bottomSheetBehavior: LockableBottomSheetBehavior? = null

    var imageCache: GalreRixManager? = null


    var rootLayout: InterceptableFrameLayout? = null


    var seekBar: AppCompatSeekBar? = null


    var currentTimeText: TextView? = null


    var durationText: TextView? = null


    var btnFmFrame: FrameLayout? = null


    var btnAmFrame: FrameLayout? = null

    var fullPlayerFrame: FrameLayout? = null

    var signalInfoText: TextView? = null


    var btnBackRew: ImageView? = null


    var btnGoFf: ImageView? = null


    var controlsLayout: View? = null

    lateinit var binding: ControlBinding


    var controlsBinding: TunerPanel? = null


    var disklavierInfoLayout_ov: View? = null

    var disklavierPauseButton_ov: View? = null


    var controlsView: View? = null


    var controlsView2: View? = null


    var contentView_ov: View? = null


    var controlsView3: View? = null


    var nowPlayingView: FlingNowPlaying? = null


    var artworkLoader: AlbumArtLoader? = null

    var repeatButton: ImageView? = null


    var coverImageView: ImageView? = null


    var coverOverlayView: ImageView? = null


    var miniCoverImage: ImageView? = null


    var badgeIcon: ImageView? = null


    var titleText: TextView? = null


    var miniTitleText: TextView? = null


    var inputNameText: TextView? = null


    var backgroundView: View? = null


    var netusbView: View? = null


    var currentMode = ""
    var thumbsStatus = ""
    var discInfo = ""

    var mode = -1


    var volumeContainer: FrameLayout? = null


    var remoteControl: VolumeController? = null


    var sourceIcon: ImageView? = null

    var artistName = ""
    var albumName = ""

    var lastInputIndex = 0

    var coverState = 0

    val handler = Handler(Looper.getMainLooper())
    var albumArtOverlayText: TextView? = null

    var isExpanded = false


    var isPlaying = false


    var isMuted = false

    var albumArtView: CrossFadeImageView? = null

    var playerStateCopy: AlertDialogFragment? = null
    var playerStateCopyDialog: AlertDialogFragment? = null

    var pendingTask: BackgroundTask? = null

    var songId = ""
    var artistId = ""
    var albumId = ""
    var longPressActive = false
    val bottomSheetCallback = TaggedValue(1, this)
    val layoutListener = NowPlayingLayoutListener(this)

    /**
     * Volume keys act only on the selected device with power "on", a "volume" zone feature and no
     * VOLUME_LOCKED flag; any other key code returns without showing the popup.
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent) {
        // Throws if remoteControl has not been set before a key event arrives.
        val volumeController = remoteControl!!
        val searchInfo = isBottomSheetExpanded()
        val roomSession = volumeController.session
        // Returns unless the session has a current client whose device id equals the controller's
        // inputId.
        if (roomSession == null || roomSession.getCurrentClient() == null ||
            RoomInfoUtils.requireRoomInfoFromService(roomSession).deviceInfo.getDeviceId() != volumeController.inputId
        ) {
            return
        }
        if (roomSession.getZoneStatus() == null) {
            return
        }
        val zoneStatus = roomSession.getZoneStatus()!!
        if ("on" != zoneStatus.power) return
        val room = roomSession.getCurrentClient()!!
        if (!room.hasZoneFeature("volume")) return
        if ((zoneStatus.hasFlag(FeatureFlags.VOLUME_LOCKED))) return
        val soundSettingsOpen: Boolean = volumeController.context is MainActivity && (volumeController.context as MainActivity).B.g()
            .D("SoundFragment") as SoundSettingsFragment? != null
        val seekBar = volumeController.volumeSeekbar
        when(keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Only a press that finds the seek bar enabled moves the volume; it is disabled
                // right away, so repeats before the stop task runs do not step again.
                if (seekBar.enabled) {
                    seekBar.enabled = false
                    // Twice the maximum lies past the top of the range, the counterpart of 0 for
                    // volume down.
                    seekBar.touchProgress = 2.0f * seekBar.max
                    seekBar.stepUp()
                }
                // Passing null clears every pending callback and message on this handler, so
                // during key repeat the stop task is pushed back and runs only 100 ms after the
                // last press.
                seekBar.uiHandler.removeCallbacksAndMessages(null)
                seekBar.uiHandler.postDelayed(
                    VolumeStopTask(seekBar, 1), 100L
                )
                // The popup is skipped when the sheet is expanded or playback is active, unless
                // the sound settings fragment is open.
                if ((searchInfo || volumeController.isPlaybackActive()) && !soundSettingsOpen) {
                    return
                }
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (seekBar.enabled) {
                    seekBar.enabled = false
                    seekBar.touchProgress = 0.0f
                    seekBar.stepDown()
                }
                seekBar.uiHandler.removeCallbacksAndMessages(null)
                seekBar.uiHandler.postDelayed(
                    VolumeStopTask(seekBar, 0), 100L
                )
                if ((searchInfo || volumeController.isPlaybackActive()) && !soundSettingsOpen) {
                    return
                }
            }
            else -> return
        }
        volumeController.showPopup()
    }

    // Shows the link, Bluetooth or Juke notice text, or the DFS audio dropout banner.
    fun updateAudioDropoutNotice() {
        val room = getDeviceController().getCurrentClient()
        if (G() == null || room == null || room.syncSource == null) return
        val zoneSettings = room.status
        val ducked = zoneSettings != null && zoneSettings.dfsActive
        val prefs = k0().getSharedPreferences("dont_show_again.dat", 0)
        // Throws if the device has no system id.
        val p = room.deviceInfo.getSystemId()!!
        // Dismissal is stored per system id, so dismissing on one system leaves the banner enabled
        // for others.
        val dismissed = prefs.getBoolean("dfs_audio_dropout$p", false)
        val playInfo = RoomInfoUtils.requireRoomInfoFromFragment(this).playInfo
        var showBanner = false
        var showOverlay = false
        if (("netusb" == room.getCurrentSourceName()) && (playInfo != null &&
                    playInfo.hasFlag(FeatureFlags.JUKE_UNPAID))
        ) {
            albumArtOverlayText!!.setText(R.string.text_juke_unpaid_nowplaying_desc)
            showOverlay = true
        }
        if (!showOverlay) {
            val room2 = getDeviceController().getCurrentClient()
            // Link availability is checked only for linked rooms that are not the link server and
            // have a sync source.
            if (room2 != null && !room2.deviceInfo.isLinkServer() && room2.syncSource != null && room2.isLinkedRoom) {
                val tag = room2.syncSource!!.tag
                val features = room2.features
                var linkAllowed = false
                // linkAllowed stays false when the sync source tag has no entry in the inputs or
                // that entry is unsupported.
                if (tag != null && features != null && features.inputs != null &&
                    features.inputs!![tag] != null && features.inputs!![tag]!!.supported
                ) {
                    linkAllowed = if ("netusb" == room2.getCurrentSourceName()) {
                        val netusbInfo = RoomInfoUtils.requireRoomInfoFromFragment(this).playInfo
                        // With no play info the link counts as allowed; otherwise it needs
                        // NETUSB_LINK and zone autoPlay.
                        netusbInfo == null || (netusbInfo.hasFlag(FeatureFlags.NETUSB_LINK) &&
                                getDeviceController().getZoneStatus()!!.autoPlay)
                    } else {
                        room2.syncSource!!.autoPlay
                    }
                }
                if (!linkAllowed) {
                    if ("airplay" == room.syncSource!!.tag) {
                        albumArtOverlayText!!.setText(
                            StringBuilder().append(
                                P(R.string.text_link_not_available)
                            ).append(" (").append(room.getTranslatedName(artworkKey))
                                .append(')').toString()
                        )
                    } else {
                        albumArtOverlayText!!.setText(R.string.text_link_not_available)
                    }
                    showOverlay = true
                }
            }
        }
        // A null rating does not count as false, so only an explicit false shows the Bluetooth
        // notice.
        if (!showOverlay && room.syncSource!!.rating == false) {
            if ("no_scms_support" == room.syncSource!!.note) {
                albumArtOverlayText!!.setText(R.string.text_bluetooth_cannot_transmit_scms)
            } else {
                albumArtOverlayText!!.setText(R.string.text_bluetooth_cannot_transmit)
            }
            showOverlay = true
        }
        // The banner needs the "dfs_option" feature, the master role, DFS active and no stored
        // dismissal.
        if (!showOverlay && room.hasDeviceFeature("dfs_option") && room.isMasterRole && ducked && !dismissed) {
            showBanner = true
        }
        // At most one of the banner and the overlay text is visible.
        if (showBanner) {
            backgroundView!!.visibility = View.VISIBLE
            albumArtOverlayText!!.visibility = View.GONE
        } else if (showOverlay) {
            albumArtOverlayText!!.visibility = View.VISIBLE
            backgroundView!!.visibility = View.GONE
        } else {
            albumArtOverlayText!!.visibility = View.GONE
            backgroundView!!.visibility = View.GONE
        }
    }

    fun collapseBottomSheet() {
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun isBottomSheetExpanded(): Boolean {
        // Dragging, settling and other states count as not expanded.
        return bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED
    }

    fun scrollMarqueeById(t: Int) {
        // Each id starts a different scroll view; the first after 1500 ms, the others after 1000
        // ms. Unknown ids do nothing.
        when (t) {
            R.id.scroll_playcontent_artist_album -> {
                titleScroll!!.startScrollDelayed(1500)
            }
            R.id.scroll_playcontent_song -> {
                artistScroll!!.startScrollDelayed(1000)
            }
            R.id.scroll_song_miniplayer -> {
                albumScroll!!.startScrollDelayed(1000)
            }
        }
    }

    /**
     * No-op if the tab host or its Q is null; the sheet expands only when the mask view exists and
     * is GONE.
     */
    fun showNowPlayingIfHidden() {
        val mainTab = K().D("MainTabHostFragment") as MainTabHostFragment?
        if (mainTab == null ||
            mainTab.Q == null
        ) return
        val mask = mainTab.Q!!.findViewById<View>(R.id.view_mask_nowplaying)
        if (mask != null && mask.visibility == View.GONE) {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }


    companion object {
        const val INITIAL_STATE = 0

        // Moves and resizes the cover art between its mini player and full player positions.
        @JvmStatic
        fun animateCoverArt(fragment: NowPlayingFragment, fraction: Float) {
            val startWidth = fragment.miniCoverImage!!.width
            val startHeight = fragment.miniCoverImage!!.height
            val startTopMargin =
                (fragment.miniCoverImage!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val startLeftMargin =
                (fragment.miniCoverImage!!.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            val startBottomMargin =
                (fragment.miniCoverImage!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val startRightMargin =
                (fragment.miniCoverImage!!.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            val endWidth = fragment.nowPlayingView!!.coverImage.width
            val endHeight = fragment.nowPlayingView!!.coverImage.height
            // The full player's top is the frame top plus the top margins of coverFrame,
            // nowPlayingView and contentView, so each nested offset is counted.
            val coverOffset =
                (fragment.nowPlayingView!!.coverFrame.layoutParams as ViewGroup.MarginLayoutParams).topMargin +
                        (fragment.nowPlayingView!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin +
                        (fragment.contentView!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val endTopMargin = fragment.fullPlayerFrame!!.top + coverOffset
            // Left, bottom and right use only coverFrame's margins.
            val endLeftMargin =
                (fragment.nowPlayingView!!.coverFrame.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            val endBottomMargin =
                (fragment.nowPlayingView!!.coverFrame.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val endRightMargin =
                (fragment.nowPlayingView!!.coverFrame.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            val layoutParams = fragment.albumArtView!!.layoutParams
            // For example a height going from 48 to 300 at fraction 0.5 gives (300 - 48) * 0.5 +
            // 48 = 174; toInt truncates toward zero.
            layoutParams.height = ((endHeight - startHeight) * fraction + startHeight).toInt()
            layoutParams.width = ((endWidth - startWidth) * fraction + startWidth).toInt()
            val marginParams = layoutParams as ViewGroup.MarginLayoutParams
            marginParams.topMargin = ((endTopMargin - startTopMargin) * fraction + startTopMargin).toInt()
            marginParams.leftMargin = ((endLeftMargin - startLeftMargin) * fraction + startLeftMargin).toInt()
            marginParams.bottomMargin = ((endBottomMargin - startBottomMargin) * fraction + startBottomMargin).toInt()
            marginParams.rightMargin = (fraction * (endRightMargin - startRightMargin) + startRightMargin).toInt()
            // Changed layout params take effect only on the next layout pass, which this requests.
            fragment.albumArtView!!.requestLayout()
        }
    }
}
