package app.nowplaying

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.playback.PlaybackListener
import app.settings.Helpers
import app.ui.util.UiHelper
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll

class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener, View.OnTouchListener {

    var artworkLoader: AlbumArtLoader? = null

    var artworkView: ImageView? = null
    var sourceIcon: ImageView? = null
    var artistText: TextView? = null
    var currentTimeText: TextView? = null
    var durationText: TextView? = null
    var progressBar: ProgressBar? = null
    var subtitleText: TextView? = null

    var btnGoFf: ImageView? = null
    var btnBackRew: ImageView? = null
    var btnFmFrame: FrameLayout? = null
    var btnAmFrame: FrameLayout? = null

    var netusbControlLayout: View? = null
    var controlsView: View? = null
    var nowPlayingView: FlingNowPlaying? = null
    var flingNowPlayingDk: FlingNowPlaying? = null
    /**
     * "demo" is the one value checked here. It shows the footer and the full transport layout even
     * without a service connection.
     */
    var artworkKey: String = ""

    var albumName: String = ""

    var albumArtView: CrossFadeImageView? = null
    var albumArtOverlayText: TextView? = null
    var thumbUpButton: ImageView? = null
    var thumbDownButton: ImageView? = null


    var playButton: ImageView? = null
    var miniPlayButton: ImageView? = null
    var miniNextButton: ImageView? = null

    var repeatButton: ImageView? = null
    var repeatSlot: TextView? = null
    var coverView: ImageView? = null
    var cdView: View? = null
    var netusbView: View? = null
    var inputIcon: ImageView? = null

    var artistScroll: HorizontalAutoScroll? = null

    var appLauncherButton: View? = null
    var footerView: View? = null

    var albumText: TextView? = null

    var seekBar: AppCompatSeekBar? = null

    var isExpanded: Boolean = false

    /**
     * Sets control visibility for the current input. Does nothing when there is no current device.
     * Every view field must be set beforehand, or the !! asserts throw.
     */
    fun refreshInputLayout() {
        val deviceController = deviceController

        deviceController.currentDevice()?.let {
            when {
                // The footer shows for a netusb source with a play queue, or in demo mode.
                // INVISIBLE otherwise keeps its space in the layout.
                it.hasNetusbSource() && deviceController.currentDevice()!!.hasFeature("play_queue") -> {
                    footerView!!.visibility = View.VISIBLE
                }

                "demo" == artworkKey -> {
                    footerView!!.visibility = View.VISIBLE
                }

                else -> {
                    footerView!!.visibility = View.INVISIBLE
                }
            }
            // Every call first hides the artwork and zeroes its bottom margin. Only the cd branch
            // with a track-listed device puts them back, so a margin from an earlier cd state
            // cannot carry over.
            artworkView!!.visibility = View.GONE
            nowPlayingView!!.albumArt.layoutParams.let { params ->
                (params as ViewGroup.MarginLayoutParams)
                params.bottomMargin = 0
            }
            // Only a disconnected service outside demo mode picks the layout from the device
            // input. A connected service or the "demo" key takes the full transport layout in the
            // else branch.
            if (!dmcServiceConnection.isConnected() && artworkKey != "demo") {
                val roomInfo = Helpers.requireRoomInfoFromFragment(this)
                // Throws if the room info carries no status.
                val tag = roomInfo.status!!.input
                updateSourceDisplay(tag, false)
                // netusb is matched on the device's source name, while tuner and cd go through
                // StringUtils.isCurrentInput.
                if ("netusb" == deviceController.currentDevice()!!.getCurrentSourceName()) {
                    inputIcon!!.visibility = View.VISIBLE
                    netusbControlLayout!!.visibility = View.VISIBLE
                    cdView!!.visibility = View.GONE
                    netusbView!!.visibility = View.GONE
                    deviceController.currentDevice()?.let {

                        miniPlayButton!!.visibility = View.VISIBLE
                        miniNextButton!!.visibility = View.GONE
                        btnGoFf!!.visibility = View.GONE
                        btnBackRew!!.visibility = View.GONE
                        btnAmFrame!!.visibility = View.GONE
                        btnFmFrame!!.visibility = View.GONE
                        repeatButton!!.visibility = View.GONE
                        repeatSlot!!.visibility = View.GONE
                        coverView!!.visibility = View.GONE
                        subtitleText!!.visibility = View.GONE
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        currentTimeText!!.visibility = View.VISIBLE
                        artistScroll!!.visibility = View.VISIBLE
                        durationText!!.visibility = View.VISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                    }
                } else {
                    if (StringUtils.isCurrentInput(this, "tuner")) {
                        inputIcon!!.visibility = View.VISIBLE
                        miniPlayButton!!.visibility = View.INVISIBLE
                        miniNextButton!!.visibility = View.INVISIBLE
                        currentTimeText!!.visibility = View.INVISIBLE
                        durationText!!.visibility = View.INVISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                        netusbControlLayout!!.visibility = View.GONE
                        cdView!!.visibility = View.VISIBLE
                        netusbView!!.visibility = View.VISIBLE
                        artworkLoader!!.loadArtwork(tag, albumArtView, tag)
                    } else if (StringUtils.isCurrentInput(this, "cd")) {
                        inputIcon!!.visibility = View.VISIBLE
                        netusbControlLayout!!.visibility = View.VISIBLE
                        cdView!!.visibility = View.GONE
                        netusbView!!.visibility = View.GONE

                        // Track-listed cd devices get artwork via refreshArtwork. Otherwise
                        // artwork is looked up by the input tag.
                        if (deviceController.currentDevice()!!.isTrackListed) refreshArtwork()
                        else artworkLoader!!.loadArtwork(tag, albumArtView, tag)

                        miniPlayButton!!.visibility = View.VISIBLE
                        miniNextButton!!.visibility = View.VISIBLE
                        playButton!!.visibility = View.VISIBLE
                        binding.playButtonLayout.visibility = View.VISIBLE
                        btnGoFf!!.visibility = View.VISIBLE
                        // The same two buttons serve as fast forward and rewind for cd, but as
                        // skip next and previous in the connected or demo layout. The icon must
                        // therefore be set on each pass.
                        btnGoFf!!.setImageResource(R.drawable.ic_round_fast_forward_24)
                        btnBackRew!!.visibility = View.VISIBLE
                        btnBackRew!!.setImageResource(R.drawable.ic_round_fast_rewind_24)
                        btnAmFrame!!.visibility = View.GONE
                        btnFmFrame!!.visibility = View.GONE
                        repeatButton!!.visibility = View.VISIBLE
                        repeatSlot!!.visibility = View.VISIBLE
                        coverView!!.visibility = View.VISIBLE
                        subtitleText!!.visibility = View.VISIBLE
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        currentTimeText!!.visibility = View.VISIBLE

                        // Restores the artwork and the bottom margin that were cleared at the top
                        // of this method.
                        if (deviceController.currentDevice()!!.isTrackListed) {
                            artworkView!!.visibility = View.VISIBLE
                            nowPlayingView!!.albumArt.layoutParams.let { params ->
                                (params as ViewGroup.MarginLayoutParams)
                                params.bottomMargin = resources.getDimensionPixelSize(R.dimen.general_18)
                            }
                        }

                        artistScroll!!.visibility = View.VISIBLE
                        durationText!!.visibility = View.VISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                        refreshPlayback()
                        // Returning here keeps refreshPlayback to one call for the cd case. Tuner
                        // and other inputs fall through to the shared call below.
                        return
                    } else {
                        inputIcon!!.visibility = View.VISIBLE
                        miniPlayButton!!.visibility = View.INVISIBLE
                        miniNextButton!!.visibility = View.INVISIBLE
                        artistScroll!!.visibility = View.INVISIBLE
                        currentTimeText!!.visibility = View.INVISIBLE
                        durationText!!.visibility = View.INVISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                        // INVISIBLE rather than GONE keeps the control row's space, so the layout
                        // does not shift.
                        netusbControlLayout!!.visibility = View.INVISIBLE
                        cdView!!.visibility = View.GONE
                        netusbView!!.visibility = View.GONE
                        artworkLoader!!.loadArtwork(tag, albumArtView, tag)
                    }
                    refreshPlayback()
                }
            } else {
                albumArtOverlayText!!.visibility = View.GONE
                inputIcon!!.visibility = View.VISIBLE
                binding.playButtonLayout.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                miniPlayButton!!.visibility = View.VISIBLE
                miniNextButton!!.visibility = View.VISIBLE
                btnGoFf!!.visibility = View.VISIBLE
                btnGoFf!!.setImageResource(R.drawable.ic_round_skip_next_24)
                btnBackRew!!.visibility = View.VISIBLE
                btnBackRew!!.setImageResource(R.drawable.ic_round_skip_previous_24)
                btnAmFrame!!.visibility = View.GONE
                btnFmFrame!!.visibility = View.GONE
                repeatButton!!.visibility = View.VISIBLE
                repeatSlot!!.visibility = View.VISIBLE
                coverView!!.visibility = View.VISIBLE
                subtitleText!!.visibility = View.VISIBLE
                thumbDownButton!!.visibility = View.GONE
                thumbUpButton!!.visibility = View.GONE
                artistScroll!!.visibility = View.VISIBLE
                when {
                    dmcServiceConnection.isConnected() ->
                        updateSourceDisplay("demo", true)
                    else ->
                        updateSourceDisplay("demo", false)
                }
                currentTimeText!!.visibility = View.VISIBLE

                if (dmcServiceConnection.isConnected()) {
                    // keep the seek bar if it is already shown
                    durationText!!.visibility = View.VISIBLE
                    // The seek bar's current visibility is the only record of whether it was
                    // shown. Exactly one of it and the progress bar stays visible.
                    if (seekBar!!.visibility == View.VISIBLE) {
                        progressBar!!.visibility = View.GONE
                        seekBar!!.visibility = View.VISIBLE
                    } else {
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                    }
                } else {
                    // Here the key is "demo" with no service connection. Duration stays hidden and
                    // only the progress bar shows.
                    durationText!!.visibility = View.INVISIBLE
                    progressBar!!.visibility = View.VISIBLE
                    seekBar!!.visibility = View.GONE
                }
                netusbControlLayout!!.visibility = View.VISIBLE
                cdView!!.visibility = View.GONE
                netusbView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Only "OK_PLAYING" shows the pause icon. "OK_PAUSED_PLAYBACK" shows play but keeps the seek
     * bar enabled and its position. Any other string, including an empty one, resets the playback
     * display.
     */
    fun updatePlayState(playState: String) {
        when {
            "OK_PLAYING" == playState -> {
                playButton!!.setImageResource(R.drawable.ic_round_pause_24)
                miniPlayButton!!.setImageResource(R.drawable.ic_round_pause_24)
                // Content descriptions follow the icon, so the button announces the action it
                // performs.
                StringUtils.setContentDescription(playButton, this, R.string.text_pause)
                StringUtils.setContentDescription(miniPlayButton, this, R.string.text_pause)
            }
            "OK_PAUSED_PLAYBACK" == playState -> {
                playButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                miniPlayButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                StringUtils.setContentDescription(playButton, this, R.string.text_play)
                StringUtils.setContentDescription(miniPlayButton, this, R.string.text_play)
            }
            else -> {
                playButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                miniPlayButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
                StringUtils.setContentDescription(playButton, this, R.string.text_play)
                StringUtils.setContentDescription(miniPlayButton, this, R.string.text_play)
                // not playing: disable and reset the seek bar and elapsed time
                seekBar!!.isEnabled = false
                seekBar!!.progress = 0
                currentTimeText!!.text = UiHelper.formatDuration(0)
                // Collapses the expanded state whenever playback is neither playing nor paused.
                isExpanded = false
                updateTrackInfo()
                // Skips the enable below, so the seek bar stays disabled until a playing or paused
                // state arrives.
                return
            }
        }
        seekBar!!.isEnabled = true
        updateTrackInfo()
    }
}
