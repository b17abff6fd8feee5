package app.nowplaying

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.base.QueueFragment
import app.model.AudioSettings
import app.playback.PlaybackListener
import app.util.StringUtils
import g0.j_2

/**
 * Now-playing screen. The update methods read their views through !!, so each one throws
 * NullPointerException if it is called before those views are assigned.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener, View.OnTouchListener {

    var artistText: TextView? = null
    var repeatSlot: TextView? = null
    var albumArtOverlayText: TextView? = null
    var coverArt: ImageView? = null
    var appLauncherButton: View? = null
    var backgroundView: View? = null
    var coverView: ImageView? = null
    var miniPlayButton: ImageView? = null
    var playButton: ImageView? = null
    var repeatButton: ImageView? = null
    var thumbUpButton: ImageView? = null
    var mCurrentMode: String? = ""


    /**
     * Sets the icon and accessibility label of both the full and mini play buttons. A null
     * audioSettings, a playback state other than "play", or a device with neither STOP nor PAUSE
     * all end with the play icon.
     */
    fun updatePlayButton(audioSettings: AudioSettings?) {
        // Stays text_play on every path that reaches the fall-through, because the stop and pause
        // branches return early.
        var string = app.commun.R.string.text_play
        if (audioSettings != null) {
            // Devices that can stop but not pause show a stop button while playing
            if (audioSettings.supports(FeatureFlags.STOP) && !audioSettings.supports(FeatureFlags.PAUSE)) {
                if ("play" == audioSettings.playback) {
                    playButton!!.setImageResource(app.commun.R.drawable.ic_round_stop_24)
                    miniPlayButton!!.setImageResource(app.commun.R.drawable.ic_round_stop_24)
                    string = app.commun.R.string.text_stop
                    StringUtils.applyLabel(playButton, this, string)
                    StringUtils.applyLabel(miniPlayButton, this, string)
                    return
                }
            } else if (audioSettings.supports(FeatureFlags.PAUSE)) {
                // This branch is also reached when STOP and PAUSE are both supported, so such a
                // device shows pause rather than stop.
                if ("play" == audioSettings.playback) {
                    playButton!!.setImageResource(app.commun.R.drawable.ic_round_pause_24)
                    miniPlayButton!!.setImageResource(app.commun.R.drawable.ic_round_pause_24)
                    string = app.commun.R.string.text_pause
                    StringUtils.applyLabel(playButton, this, string)
                    StringUtils.applyLabel(miniPlayButton, this, string)
                    return
                }
            }
        }
        // Fall-through for every non-playing or unsupported case.
        playButton!!.setImageResource(app.commun.R.drawable.ic_round_play_arrow_24)
        miniPlayButton!!.setImageResource(app.commun.R.drawable.ic_round_play_arrow_24)
        StringUtils.applyLabel(playButton, this, string)
        StringUtils.applyLabel(miniPlayButton, this, string)
    }

    /**
     * Shows the repeat state on repeatButton and writes its label into artistText.
     */
    fun updateRepeatButton(repeatStatus: Int, repeatMode: String) {
        // Whether repeat is active; decides the style and colour of the label
        var isOn = true
        // While the service connection is up, only the numeric status is used and repeatMode is
        // ignored. Status 1 means one, 2 means all, and any other value means off.
        if (dmcServiceConnection.isConnected()) {
            if (repeatStatus != 1) {
                when (repeatStatus) {
                    2 -> {
                        repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
                        repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
                        repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_all)}")
                        artistText!!.setText(app.commun.R.string.text_all)
                    }
                    else -> {
                        repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
                        repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.customGray1))
                        repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_off)}")
                        artistText!!.setText(app.commun.R.string.text_off)
                        isOn = false
                    }
                }
            } else {
                repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
                repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
                repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_one)}")
                artistText!!.setText(app.commun.R.string.text_one)
            }
        } else if ("all" == repeatMode) {
            repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_all)}")
            artistText!!.setText(app.commun.R.string.text_all)
        } else if ("one" == repeatMode) {
            repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_one)}")
            artistText!!.setText(app.commun.R.string.text_one)
        } else if ("folder" == repeatMode) {
            repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_folder)}")
            artistText!!.setText(app.commun.R.string.text_folder)
        } else if ("a-b" == repeatMode) {
            repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_ab)}")
            artistText!!.setText(app.commun.R.string.text_ab)
        } else {
            repeatButton!!.setImageResource(app.commun.R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(j_2.b(k0(), app.commun.R.color.customGray1))
            repeatButton!!.setContentDescription("${P(app.commun.R.string.text_repeat)} ${P(app.commun.R.string.text_off)}")
            artistText!!.setText(app.commun.R.string.text_off)
            isOn = false
        }
        val repeatText = this.artistText
        // The early return keeps the active style and tint from being overwritten by the off style
        // below.
        if (isOn) {
            // Style argument 1 marks an active mode and 0 marks off. The label colour follows the
            // same tint as the button.
            ViewUtils.setTextStyle(repeatText, 1, this.artistText!!)
            artistText!!.setTextColor(j_2.b(k0(), app.commun.R.color.tint_color))
            return
        }
        ViewUtils.setTextStyle(repeatText, 0, this.artistText!!)
        artistText!!.setTextColor(j_2.b(k0(), app.commun.R.color.customGray1))
    }

    /**
     * Shows the shuffle state on coverView and writes its label into repeatSlot.
     */
    fun updateShuffleButton(shuffleStatus: Int, shuffleMode: String) {
        // Whether shuffle is active; decides the style and colour of the label
        var isOn = true
        // While connected, only status 1 counts as on. Every other status shows off, and
        // shuffleMode is ignored.
        if (dmcServiceConnection.isConnected()) {
            if (shuffleStatus != 1) {
                coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
                coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.customGray1))
                coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_off)}")
                repeatSlot!!.setText(app.commun.R.string.text_off)
                isOn = false
            } else {
                coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
                coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
                coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_on)}")
                repeatSlot!!.setText(app.commun.R.string.text_on)
            }
        } else if ("on" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_on)}")
            repeatSlot!!.setText(app.commun.R.string.text_on)
        } else if ("off" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.customGray1))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_off)}")
            repeatSlot!!.setText(app.commun.R.string.text_off)
            isOn = false
        } else if ("songs" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_android_browse_songs)}")
            repeatSlot!!.setText(app.commun.R.string.text_android_browse_songs)
        } else if ("albums" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_android_browse_albums)}")
            repeatSlot!!.setText(app.commun.R.string.text_android_browse_albums)
        } else if ("folder" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_folder)}")
            repeatSlot!!.setText(app.commun.R.string.text_folder)
        } else if ("program" == shuffleMode) {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${P(app.commun.R.string.text_program)}")
            repeatSlot!!.setText(app.commun.R.string.text_program)
        } else {
            coverView!!.setImageResource(app.commun.R.drawable.btn_player_shuffle)
            coverView!!.setColorFilter(j_2.b(k0(), app.commun.R.color.tint_color))
            // The raw mode string is appended after the localized "shuffle" text, so it is not
            // translated.
            coverView!!.setContentDescription("${P(app.commun.R.string.text_shuffle)} ${shuffleMode}")
            repeatSlot!!.setText(shuffleMode)
        }
        val shuffleText = this.repeatSlot
        // As in the repeat method, returning here keeps the off style below from replacing the
        // active one.
        if (isOn) {
            ViewUtils.setTextStyle(shuffleText, 1, this.repeatSlot!!)
            repeatSlot!!.setTextColor(j_2.b(k0(), app.commun.R.color.tint_color))
            return
        }
        ViewUtils.setTextStyle(shuffleText, 0, this.repeatSlot!!)
        repeatSlot!!.setTextColor(j_2.b(k0(), app.commun.R.color.customGray1))
    }
}
