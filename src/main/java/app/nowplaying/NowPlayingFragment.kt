/*
 * Drives the now-playing bottom sheet and its mini player for the room the device controller has
 * selected, or for local playback when getDmcServiceConnection().isCurrentDeviceListed() is true.
 * onCreateView binds every view into fields, and onResume hands the current device controller to
 * the helpers. From then on, updates flow from updateNowPlaying, which notices an input change,
 * through refreshInputLayout, which decides which controls exist for that input, to
 * refreshPlayback, which copies the input's play info into them and ends in updateTrackInfo,
 * updateProgress and the play, repeat and shuffle setters. User input arrives through onClick,
 * onLongClick and onTouch and leaves as sendPut commands, DMC service calls or
 * getDisklavierController().sendCommand. The state these paths share is artworkKey, the three text
 * fields inputTitle, artistName and albumName, and the longPressActive and isExpanded flags that
 * pair a press with its release.
 */
package app.nowplaying

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.provider.MediaStore
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.alexa.DeviceState
import app.alexa.FeatureFlags
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.animation3.GroupChildSelectFragment
import app.animation3.GroupVolumeFragment
import app.artwork.AlbumArtLoader
import app.artwork.BitmapCache
import app.base.QueueFragment
import app.listeners.AddToPlaylistFragment
import app.listeners.DismissClickListener2
import app.model.AudioSettings
import app.model.CachedEntry
import app.model.KeyValue
import app.model.ChannelSettings
import app.model.ParamRange
import app.model.SearchRequest
import app.model.RoomInfo
import app.reporting.LocationPrefs
import app.rooms.GalreRixManager
import app.rooms.ServerConnection
import app.rooms.TunerPanel
import app.rooms.VolumeController
import app.discovery.DeviceInfo
import app.search.AlertDialogFragment
import app.search.OptionMenuFragment
import app.settings.DialogClickListener2
import app.settings.Helpers
import app.ui.DfsOptionFragment
import app.ui.PlayQueueDialogFragment
import app.ui.SoundSettingsFragment
import app.ui.animation.AnimatorUpdateHandler
import app.ui.util.UiHelper
import app.ui2.VolumeStopTask
import app.util.ArtUtils
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.InterceptableFrameLayout
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior
import com.dalratix.av.musiccastcontroller.views.TunerSeekBackground
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Locale
import app.playback.PlaybackListener

/**
 * Now playing screen, shown in a bottom sheet with a mini player.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener,
    PlaybackListener, View.OnLongClickListener,
    View.OnTouchListener {
    /**
     * Read by onResume. While it is true, the next resume blanks the three text lines, the
     * progress and the play, repeat and shuffle buttons before the first refresh, then clears the
     * flag so later resumes keep what is already shown.
     */
    var needsInit = true

    /**
     * Key of the input whose artwork was last requested. In refreshInputLayout, "demo" shows the
     * footer and the full transport layout even without a service connection.
     */
    @JvmField
    var artworkKey = ""

    /** The Disklavier web-link panel, shown in place of the now-playing view. */
    var rootView: View? = null

    /**
     * refreshAppLink shows this button in two cases: for the web link of an enabled sync state, or
     * for a launcher stored in "launch_edit.dat" under the room and input key. A click in onClick
     * opens that link in a custom tab or starts the stored component.
     */
    var appLauncherButton: View? = null

    /** Subtitle of the app launcher button: the saved device name or the web-link label. */
    var appLauncherText: TextView? = null

    /**
     * Icon of appLauncherButton. It holds the tinted web-link drawable, the other app's activity
     * icon as a bitmap taken from or put into BitmapCache, or null when neither applies.
     */
    var appIconView: ImageView? = null

    /**
     * Every branch of refreshInputLayout that runs with a current client makes this visible.
     */
    var inputIcon: ImageView? = null

    /**
     * refreshAppLink shows this with rootView and controlsView3 in web-link mode and hides all
     * three otherwise.
     */
    @JvmField
    var disklavierInfoLayout: View? = null

    /** The Disklavier panel's swipe view; gets the touches while disklavierInfoLayout shows. */
    @JvmField
    var flingNowPlayingDk: FlingNowPlaying? = null

    /** The frame around nowPlayingView (layout_viewpager). */
    @JvmField
    var viewpagerLayout: View? = null

    /**
     * Full-player song line. updateTrackInfo fills it, and the marquee chain through
     * onScrollFinished makes it take turns with artistScroll.
     */
    var titleScroll: HorizontalAutoScroll? = null

    /**
     * Full-player line for artist and album, joined with " - " by updateTrackInfo.
     */
    var artistScroll: HorizontalAutoScroll? = null

    /**
     * Mini player line that holds title, artist and album in one string. scrollMarqueeById
     * restarts its marquee after each pass it reports.
     */
    var albumScroll: HorizontalAutoScroll? = null

    /**
     * Label beside the input icon. updateSourceDisplay fills it with the input name, the demo text
     * or this device's own name, and hides it for streaming services, which show a logo instead.
     */
    var albumText: TextView? = null

    /**
     * updatePlayButton, updatePlayState and the CD branch of refreshPlayback set the icons and
     * descriptions of playButton and miniPlayButton together, so the full and mini players show
     * the same state.
     */
    var playButton: ImageView? = null

    var miniPlayButton: ImageView? = null

    var miniNextButton: ImageView? = null

    /**
     * Plain progress, used where seeking is not offered. refreshPlayback and handleUpdate show
     * either this bar or seekBar, never both in the same pass.
     */
    var progressBar: ProgressBar? = null

    /**
     * Visible only for a CD with a TOC, where refreshInputLayout also gives the album art a bottom
     * margin. Every refreshInputLayout with a client first hides it and resets that margin.
     */
    var artworkView: ImageView? = null

    /** Input icon drawn over the cover art (the tuner icon), set by SourceIconUpdater. */
    @JvmField
    var coverArt: ImageView? = null

    /**
     * updateSignalInfo shows this only when the zone tag is "deezer" and the tune state's format
     * is "FLAC". It hides it for every other tag and when the room lacks signal info.
     */
    var deezerFlacIcon: ImageView? = null

    /**
     * The mini player view. In landscape updateBottomNav gives it the same height as the sheet's
     * peek height, so the collapsed sheet shows exactly the mini player.
     */
    @JvmField
    var bottomSheetView: View? = null

    var footerView: View? = null

    var thumbUpButton: ImageView? = null

    var thumbDownButton: ImageView? = null

    /**
     * onCreateView casts the result of BottomSheetBehavior.from, so the layout has to declare a
     * LockableBottomSheetBehavior on layout_nowplaying. Its state alone decides
     * isBottomSheetExpanded.
     */
    var bottomSheetBehavior: LockableBottomSheetBehavior? = null

    /**
     * Built in onCreate. onResume sets its roomController to the current device controller before
     * any refresh runs.
     */
    var imageCache: GalreRixManager? = null

    /**
     * Root of the sheet. It holds the StateHolder set in onCreateView and anchors every snackbar
     * this fragment shows.
     */
    var rootLayout: InterceptableFrameLayout? = null

    /**
     * Seekable progress, with drags handled by PlaybackSeekListener. While isExpanded is set,
     * updateProgress leaves the elapsed-time text alone so the drag owns it.
     */
    var seekBar: AppCompatSeekBar? = null

    @JvmField
    var currentTimeText: TextView? = null

    var durationText: TextView? = null

    var btnFmFrame: FrameLayout? = null

    var btnAmFrame: FrameLayout? = null

    /**
     * Same view as viewpagerLayout, since both take layout_viewpager. animateCoverArt reads its
     * top to find where the full-size cover sits.
     */
    var fullPlayerFrame: FrameLayout? = null

    var signalInfoText: TextView? = null

    /**
     * Previous or rewind. A click steps back; a long press can start fast reverse on net or CD
     * inputs, and onTouch sends the matching end command on release.
     */
    var btnBackRew: ImageView? = null

    var btnGoFf: ImageView? = null

    @JvmField
    var controlsLayout: View? = null

    /**
     * Assigned first thing in onCreateView. Any access before that throws
     * UninitializedPropertyAccessException, so the getters and updates that use it need the view
     * to exist.
     */
    lateinit var binding: ControlBinding

    /**
     * Created in onCreateView, but its commander and mBaseFragment are set only in onResume. The
     * tuner branch of refreshPlayback leaves the panel untouched until mBaseFragment and its
     * currentZone are set.
     */
    var controlsBinding: TunerPanel? = null

    /** The Disklavier transport buttons, shown with rootView. */
    var controlsView3: View? = null

    var contentView: View? = null

    @JvmField
    var nowPlayingView: FlingNowPlaying? = null

    /**
     * Every artwork load draws into this view, and animateCoverArt moves and resizes it between
     * the mini and full cover positions.
     */
    var albumArtView: CrossFadeImageView? = null

    /**
     * Loads artwork into albumArtView from an input key plus a URL, id or tag. Its callback
     * SourceIconUpdater sets coverArt when a load reports back.
     */
    var artworkLoader: AlbumArtLoader? = null

    var repeatButton: ImageView? = null

    var repeatLabel: TextView? = null

    var shuffleButton: ImageView? = null

    var shuffleLabel: TextView? = null

    /**
     * Service logo. For each source, updateSourceDisplay shows either this or coverOverlayView
     * (the input icon), depending on whether the source id is one of DeviceState.streamingSources.
     */
    var coverImageView: ImageView? = null

    var coverOverlayView: ImageView? = null

    /**
     * animateCoverArt interpolates from this view's current size and margins, so they define the
     * collapsed cover position.
     */
    var miniCoverImage: ImageView? = null

    /**
     * Bound to layout_tuner_control. refreshInputLayout shows it, together with cdView, only for
     * the tuner input.
     */
    var netusbView: View? = null

    /**
     * Bound to layout_tuner_info. It is visible only in the tuner branch of refreshInputLayout and
     * hidden in every other branch.
     */
    var cdView: View? = null

    var netusbControlLayout: View? = null

    /**
     * The skip frames replace btnBackRew and btnGoFf when the play info carries a skip flag. Their
     * text views then show the number of seconds that refreshPlayback copies from the play info.
     */
    var skipBackwardFrame: FrameLayout? = null

    var skipForwardFrame: FrameLayout? = null

    var skipBackwardText: TextView? = null

    var skipForwardText: TextView? = null

    /**
     * refreshPlayback hides this button when the play info carries MENU_HIDDEN and shows it
     * otherwise.
     */
    var menuButton: ImageView? = null

    /**
     * Kept so that refreshPlayback can dismiss a prompt that is still showing, either before it
     * shows a new one or once the auto-stop flag has cleared.
     */
    var autoStopDialog: AlertDialogFragment? = null

    /**
     * Returns cdToc. showOptionMenu reads a non-empty value as a known TOC when it decides whether
     * to offer the lookup entry.
     */
    val currentMode: String? get() = cdToc
    /**
     * CD cover URL that refreshPlayback last handled. Setting it to null makes the next comparison
     * see a change, so the cover is reloaded.
     */
    var discInfo: String? = ""
    var inputTitle = ""
    /**
     * Id of the artwork last loaded for the net input. It starts at -1, and refreshPlayback loads
     * artwork only when the play info brings a different id.
     */
    var albumArtId = -1
    /**
     * TOC string of the disc in the tray. A new non-empty value starts a metadata lookup; "" means
     * there is no disc or the drive is not ready.
     */
    var cdToc = ""

    @JvmField
    var volumeContainer: FrameLayout? = null

    var remoteControl: VolumeController? = null

    var sourceIcon: ImageView? = null

    var artistName = ""
    var albumName = ""

    /**
     * Passed to artworkLoader with net artwork loads. It is reset to -1 on every input change, in
     * the demo switch and when a new local playlist arrives.
     */
    var lastInputIndex = -1

    /**
     * Main-thread handler. refreshPlayback removes all its callbacks when the track changes, and
     * updateProgress does so when the seek bar's max changes during a drag.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * When this is true, a track change in refreshPlayback removes every handler callback and
     * clears the flag; when false the handler is left alone.
     */
    var hasPendingCallbacks = false
    var albumArtOverlayText: TextView? = null

    /**
     * True while the user drags the seek bar and for a short time after, so progress updates do
     * not move the bar under the finger.
     */
    @JvmField
    var isExpanded = false

    /**
     * The DFS banner (layout_dfs_notice). updateAudioDropoutNotice shows it only when none of the
     * overlay texts applies.
     */
    var backgroundView: View? = null

    var bottomNavView: View? = null
    /**
     * updateBottomNav sets this to 0 in landscape, when it removes layoutListener.
     */
    var bottomNavOffset: Int = 0

    /**
     * Created in onCreate. Every tracked action calls logNowPlaying with a category, an action
     * key, the input tag and the model name.
     */
    lateinit var tracker: AnalyticsHelper

    /**
     * onLongClick sets this when a hold action starts, such as disklavier repeat or fast forward.
     * onTouch acts on release only while it is set, then clears it, so each start command gets one
     * end command.
     */
    var longPressActive = false
    /**
     * Registered on bottomSheetBehavior in onCreateView.
     */
    val bottomSheetCallback = NowPlayingSheetCallback(this)
    val layoutListener = BottomNaviLayoutListener(this)
    /**
     * Same view as bottomSheetView, since both take layout_miniplayer.
     */
    var miniPlayerView: View? = null

    /** Name of the item an option-menu action (bookmark, add track ...) was sent for. */
    var selectedItemName: String? = null
    /** Set by the option menu while the preset list it asked for is awaited; recall or store. */
    var presetRequested = false
    /**
     * Tells onPresetInfo whether to recall or to store. It picks the menu title and the listener
     * kind: 3 or 4 for a recall, 0 or 2 for a store.
     */
    var presetRecall = false
    /** Set by the option menu while the streaming-quality choices it asked for are awaited. */
    var qualityRequested = false

    /**
     * The preset list the option menu asked for came back ([command]: 20481 the net/USB presets,
     * 16385 the common tuner presets): one row per preset ("N. name", empty slots as such); a pick
     * stores the playing content there, or recalls it when the menu asked for a recall.
     */
    fun onPresetInfo(command: Int) {
        // A reply is ignored when no preset list was asked for, or when the view is gone.
        if (!presetRequested || view == null) return
        // Without a current room the method returns with presetRequested still set, so a later
        // reply can still open the menu.
        val room = getDeviceController().currentClient ?: return
        val items = ArrayList<String>()
        val kind: Int
        if (command == 20481) {
            val presets = room.remote?.presets ?: return
            for (i in presets.indices) {
                val preset = presets[i] as KeyValue
                // Rows are numbered from 1: the preset at index 0 becomes "1. " followed by its
                // value, or by the empty-slot text when its key is "unknown".
                items.add("${i + 1}. " + if ("unknown" == preset.key) getString(R.string.text_empty) else preset.value)
            }
            // kind tells PresetItemClickListener which of the four store or recall actions a pick
            // starts.
            kind = if (presetRecall) 3 else 0
        } else if (command == 16385) {
            val presets = room.tunerPresetCommon ?: return
            for (i in presets.entries.indices) {
                val preset = presets.entries[i] as CachedEntry
                // A tuner preset without a label falls back to its name and band joined by a
                // space; an "unknown" name gives the empty-slot text instead.
                items.add("${i + 1}. " + if ("unknown" == preset.name) getString(R.string.text_empty) else preset.label ?: "${preset.name} ${preset.band}")
            }
            kind = if (presetRecall) 4 else 2
        } else {
            // Any other command returns with presetRequested still set, so the matching reply can
            // still arrive.
            return
        }
        // The flag is cleared only once a list is built, so a second reply does not open a second
        // menu.
        presetRequested = false
        val menu = OptionMenuFragment()
        val args = Bundle()
        args.putStringArray("items", items.toTypedArray())
        args.putString("title", getString(if (presetRecall) R.string.text_favorites_recall else R.string.text_add_to_favorites))
        menu.arguments = args
        // The listener gets the menu and the kind chosen above; the title set just before tells
        // the user whether a pick recalls or stores.
        menu.setItemClickListener(PresetItemClickListener(this, menu, kind))
        menu.show(parentFragmentManager, null)
    }

    /**
     * Inflates the layout and binds every view field. All later code reads these fields with !!,
     * so nothing that touches them may run before this method has returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_nowplaying, container, false)
        binding = ControlBinding.bind(view)
        rootLayout = view.findViewById(R.id.layout_nowplaying)
        bottomSheetView = view.findViewById(R.id.layout_miniplayer)
        // BottomSheetBehavior.from throws when the view has no behavior inside a
        // CoordinatorLayout. The cast then fails unless that behavior is a
        // LockableBottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(rootLayout!!) as LockableBottomSheetBehavior
        bottomSheetBehavior!!.addBottomSheetCallback(bottomSheetCallback)
        // fullPlayerFrame and viewpagerLayout are both bound to layout_viewpager below.
        fullPlayerFrame = view.findViewById(R.id.layout_viewpager)
        contentView = binding.content
        miniPlayerView = view.findViewById(R.id.layout_miniplayer)
        miniCoverImage = view.findViewById(R.id.img_miniplayer_cover)
        albumArtView = view.findViewById(R.id.img_albumart_anim)
        nowPlayingView = view.findViewById(R.id.fling_nowplaying)
        artworkView = view.findViewById(R.id.img_nowplaying_artwork)
        coverArt = view.findViewById(R.id.img_nowplaying_cover_icon)
        coverImageView = view.findViewById(R.id.img_nowplaying_service)
        coverOverlayView = view.findViewById(R.id.img_nowplaying_input)
        albumText = view.findViewById(R.id.text_nowplaying_input)
        albumArtOverlayText = view.findViewById(R.id.text_albumart_overlay)
        backgroundView = view.findViewById(R.id.layout_dfs_notice)
        rootView = view.findViewById(R.id.layout_disklavier)
        disklavierInfoLayout = view.findViewById(R.id.layout_disklavier_info)
        flingNowPlayingDk = view.findViewById(R.id.fling_nowplaying_dk)
        viewpagerLayout = view.findViewById(R.id.layout_viewpager)
        // StateHolder gets this fragment, so the frame's callbacks can reach the fields bound
        // here.
        rootLayout!!.stateHolder = StateHolder(this)
        controlsView3 = view.findViewById(R.id.layout_disklavier_controls)
        controlsLayout = view.findViewById(R.id.layout_controls)
        titleScroll = view.findViewById(R.id.scroll_playcontent_song)
        artistScroll = view.findViewById(R.id.scroll_playcontent_artist_album)
        albumScroll = view.findViewById(R.id.scroll_song_miniplayer)
        sourceIcon = view.findViewById(R.id.img_source_icon)
        inputIcon = view.findViewById(R.id.img_input_icon)
        signalInfoText = view.findViewById(R.id.text_signal_info)
        deezerFlacIcon = view.findViewById(R.id.img_deezer_flac)
        progressBar = view.findViewById(R.id.progress_nowplaying)
        seekBar = view.findViewById(R.id.seekbar_nowplaying)
        currentTimeText = view.findViewById(R.id.text_current_time)
        durationText = view.findViewById(R.id.text_duration)
        netusbControlLayout = view.findViewById(R.id.layout_netusb_control)
        repeatButton = view.findViewById(R.id.btn_repeat)
        repeatLabel = view.findViewById(R.id.text_repeat)
        shuffleButton = view.findViewById(R.id.btn_shuffle)
        shuffleLabel = view.findViewById(R.id.text_shuffle)
        thumbUpButton = view.findViewById(R.id.btn_thumb_up)
        thumbDownButton = view.findViewById(R.id.btn_thumb_down)
        skipBackwardFrame = view.findViewById(R.id.layout_skip_backward)
        skipForwardFrame = view.findViewById(R.id.layout_skip_forward)
        skipBackwardText = view.findViewById(R.id.text_skip_backward)
        skipForwardText = view.findViewById(R.id.text_skip_forward)
        btnBackRew = view.findViewById(R.id.btn_back_rew)
        btnGoFf = view.findViewById(R.id.btn_go_ff)
        playButton = view.findViewById(R.id.btn_pause)
        miniPlayButton = view.findViewById(R.id.btn_play_header)
        miniNextButton = view.findViewById(R.id.btn_next_header)
        menuButton = view.findViewById(R.id.btn_more_option)
        cdView = view.findViewById(R.id.layout_tuner_info)
        netusbView = view.findViewById(R.id.layout_tuner_control)
        btnAmFrame = view.findViewById(R.id.btn_am)
        btnFmFrame = view.findViewById(R.id.btn_fm)
        footerView = view.findViewById(R.id.layout_footer)
        appLauncherButton = view.findViewById(R.id.btn_nowplaying_app_launcher)
        appIconView = view.findViewById(R.id.img_app_launcher)
        appLauncherText = view.findViewById(R.id.text_app_launcher)
        volumeContainer = view.findViewById(R.id.layout_volume)

        // Every control goes through onClick; the held buttons also report long presses and
        // their release.
        for (id in intArrayOf(
            R.id.text_room_name, R.id.btn_nowplaying_close, R.id.handle, R.id.view_minibar_text_mask,
            R.id.btn_more_option, R.id.btn_queue, R.id.btn_sound_setting_mini, R.id.btn_pause,
            R.id.btn_play_header, R.id.btn_back_rew, R.id.btn_go_ff, R.id.btn_next_header,
            R.id.btn_repeat, R.id.btn_shuffle, R.id.btn_thumb_up, R.id.btn_thumb_down,
            R.id.btn_seek_bwd, R.id.btn_seek_fwd, R.id.btn_disklavier_plus, R.id.btn_disklavier_minus,
            R.id.btn_disklavier_pause, R.id.btn_disklavier_prev, R.id.btn_disklavier_next,
            R.id.btn_nowplaying_app_launcher, R.id.btn_link_nowplaying, R.id.btn_group_volume,
            R.id.btn_dfs_dont_show_again, R.id.btn_dfs_option
        )) {
            // findViewById returns null for an id that is missing from the layout, so every id
            // listed has to exist there for this loop to succeed.
            view.findViewById<View>(id).setOnClickListener(this)
        }
        for (id in intArrayOf(
            R.id.btn_disklavier_minus, R.id.btn_disklavier_pause, R.id.btn_disklavier_plus,
            R.id.btn_pause, R.id.btn_play_header, R.id.btn_go_ff, R.id.btn_back_rew
        )) {
            // These seven buttons also report long presses to onLongClick, which uses them for
            // stop, disklavier repeat and fast forward or reverse.
            view.findViewById<View>(id).setOnLongClickListener(this)
        }
        for (id in intArrayOf(R.id.btn_disklavier_minus, R.id.btn_disklavier_plus, R.id.btn_go_ff, R.id.btn_back_rew)) {
            // The four hold buttons also go to onTouch. It sees the release, ends what the long
            // press started and consumes the event so no click follows.
            view.findViewById<View>(id).setOnTouchListener(this)
        }
        seekBar!!.setOnSeekBarChangeListener(PlaybackSeekListener(this))
        // Each HorizontalAutoScroll calls onScrollFinished with its own id after a pass, which
        // keeps the marquee chain running.
        titleScroll!!.scrollListener = this
        artistScroll!!.scrollListener = this
        albumScroll!!.scrollListener = this
        controlsBinding = TunerPanel(view)
        remoteControl = VolumeController(view.findViewById(R.id.view_volumes))
        // ScreenLayoutListener is called on every layout pass of nowPlayingView, not only the
        // first.
        nowPlayingView!!.viewTreeObserver.addOnGlobalLayoutListener(ScreenLayoutListener(this))
        return view
    }

    /** Called by HorizontalAutoScroll when its text needed no scrolling. */
    fun onScrollFinished(viewId: Int) {
        // The finished view's id decides which marquee starts next; see scrollMarqueeById.
        scrollMarqueeById(viewId)
    }


    /**
     * Handles hardware volume keys for the room the volume controller shows. The gates below
     * return quietly when there is no session or room, when the device differs, when the zone
     * status is missing or not "on", when the room has no volume feature, or when the volume is
     * locked. A press steps the slider, a VolumeStopTask ends the step after 100 ms, and the popup
     * appears unless the sheet is expanded or playback is active; an open sound settings dialog
     * shows it anyway.
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent) {
        val volumeController = remoteControl!!
        val searchInfo = isBottomSheetExpanded
        val roomSession = volumeController.session
        // The device of the session's current room has to match the controller's inputId, so keys
        // act only on the room the volume controller shows.
        if (roomSession == null || roomSession.getCurrentClient() == null ||
            Helpers.requireRoomInfoFromService(roomSession).device!!.getDeviceId() != volumeController.inputId
        ) {
            return
        }
        if (roomSession.zoneStatus == null) {
            return
        }
        val zoneStatus = roomSession.zoneStatus!!
        if ("on" != zoneStatus.name) return
        val room = roomSession.getCurrentClient()!!
        if (!room.hasZoneFeature("volume")) return
        if ((zoneStatus.hasFlag(FeatureFlags.VOLUME_LOCKED))) return
        val soundSettingsOpen: Boolean = volumeController.context is MainActivity && (volumeController.context as MainActivity).supportFragmentManager
            .findFragmentByTag("SoundFragment") as SoundSettingsFragment? != null
        val seekBar = volumeController.volumeSeekbar
        when(keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Only the first press of a burst steps. It disables the bar, aims touchProgress
                // past the end (twice max for up, 0 for down) and steps once; presses that arrive
                // while the bar is disabled only restart the stop timer.
                if (seekBar!!.enabled) {
                    seekBar!!.enabled = false
                    seekBar!!.touchProgress = 2.0f * seekBar!!.max
                    seekBar!!.stepUp()
                }
                // Every press removes the pending stop task and posts a new one, so holding or
                // repeating the key keeps the step going until 100 ms after the last press.
                seekBar!!.uiHandler.removeCallbacksAndMessages(null)
                seekBar!!.uiHandler.postDelayed(
                    VolumeStopTask(seekBar, 1), 100L
                )
                // Example: sheet collapsed, nothing playing, sound settings closed falls through
                // to showPopup. With the sheet expanded and sound settings closed the method
                // returns without a popup; with sound settings open the popup shows in every case.
                if ((searchInfo || volumeController.isPlaybackActive()) && !soundSettingsOpen) {
                    return
                }
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (seekBar!!.enabled) {
                    seekBar!!.enabled = false
                    seekBar!!.touchProgress = 0.0f
                    seekBar!!.stepDown()
                }
                seekBar!!.uiHandler.removeCallbacksAndMessages(null)
                seekBar!!.uiHandler.postDelayed(
                    VolumeStopTask(seekBar, 0), 100L
                )
                if ((searchInfo || volumeController.isPlaybackActive()) && !soundSettingsOpen) {
                    return
                }
            }
            else -> return
        }
        // Reached only for the up and down keys; any other key code returned in the else branch
        // above.
        volumeController.showPopup()
    }

    // Shows the link, Bluetooth or Juke notice text, or the DFS audio dropout banner.
    fun updateAudioDropoutNotice() {
        // Nothing changes unless an activity, a current room and its sync source exist; otherwise
        // the banner and the overlay keep their last visibility.
        val room = getDeviceController().getCurrentClient()
        if (activity == null || room == null || room.syncSource == null) return
        val zoneSettings = room.status
        val ducked = zoneSettings != null && zoneSettings.audioDropout
        // The dismissal is stored per device UDN, so choosing "don't show again" on one speaker
        // leaves the banner active for the others.
        val prefs = requireActivity().getSharedPreferences("dont_show_again.dat", 0)
        val p = room.device!!.getUdn()!!
        val dismissed = prefs.getBoolean("dfs_audio_dropout$p", false)
        val playInfo = Helpers.requireRoomInfoFromFragment(this).playInfo
        // The checks run in priority order, each only while showOverlay is still false: the
        // unpaid-service text, then link not available, then transmission blocked. The banner
        // comes last and needs all three overlay checks to have failed.
        var showBanner = false
        var showOverlay = false
        // First check: the net input with a play info that carries JUKE_UNPAID.
        if (("netusb" == room.getCurrentSourceName()) && (playInfo != null &&
                    playInfo.hasFlag(FeatureFlags.JUKE_UNPAID))
        ) {
            albumArtOverlayText!!.setText(R.string.text_juke_unpaid_nowplaying_desc)
            showOverlay = true
        }
        if (!showOverlay) {
            val room2 = getDeviceController().getCurrentClient()
            // The link check applies only to a linked room that is not the server room.
            if (room2 != null && !room2.isServerRoom() && room2.syncSource != null && room2.isLinkedRoom) {
                val tag = room2.syncSource!!.tag
                val features = room2.features
                var linkAllowed = false
                // linkAllowed starts false and can become true only when the input named by the
                // sync tag has distributionEnable. A missing tag, feature set or input entry
                // leaves it false, and the link text is shown.
                if (tag != null && features != null && features.inputs != null &&
                    features.inputs!![tag] != null && features.inputs!![tag]!!.distributionEnable
                ) {
                    // For the net input, the link is allowed when there is no play info, or when
                    // NETUSB_LINK is set and the zone status is on autoPlay. For any other input
                    // the sync source's autoPlay decides.
                    linkAllowed = if ("netusb" == room2.getCurrentSourceName()) {
                        val netusbInfo = Helpers.requireRoomInfoFromFragment(this).playInfo
                        netusbInfo == null || (netusbInfo.hasFlag(FeatureFlags.NETUSB_LINK) &&
                                getDeviceController().zoneStatus!!.autoPlay)
                    } else {
                        room2.syncSource!!.autoPlay
                    }
                }
                if (!linkAllowed) {
                    // The "airplay" tag appends the translated name of artworkKey in parentheses,
                    // giving the link-not-available text followed by " (name)".
                    if ("airplay" == room.syncSource!!.tag) {
                        albumArtOverlayText!!.setText(
                            StringBuilder().append(
                                getString(R.string.text_link_not_available)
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
        // rating == false matches only an explicit false; a null rating leaves this text hidden.
        if (!showOverlay && room.syncSource!!.rating == false) {
            if ("no_scms_support" == room.syncSource!!.note) {
                albumArtOverlayText!!.setText(R.string.text_bluetooth_cannot_transmit_scms)
            } else {
                albumArtOverlayText!!.setText(R.string.text_bluetooth_cannot_transmit)
            }
            showOverlay = true
        }
        // The banner needs the device feature "dfs_option", the master role, audioDropout in the
        // zone status, and no dismissal stored for this UDN.
        if (!showOverlay && room.hasDeviceFeature("dfs_option") && room.isMasterRole() && ducked && !dismissed) {
            showBanner = true
        }
        // At most one of the two views is visible; when neither flag is set both are hidden.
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

    // The names MainActivity uses for these members.

    /** The sheet is expanded (the full player shows). */
    fun isDetailShown(): Boolean = isBottomSheetExpanded

    fun closeDetail() = collapseBottomSheet()

    fun collapse() = collapseBottomSheet()

    /**
     * Sets the artwork key ("demo" for a demo device, "" for the others) and shows a demo device's
     * artwork; the others get theirs with their next play info (refreshArtwork is the CD cover's).
     */
    fun updateArtwork(key: String) {
        // The key is stored first so that later play-info refreshes compare against it. Only
        // "demo" loads artwork here, from the control URL of the room's device; other keys wait
        // for their play info.
        artworkKey = key
        if ("demo" == key) {
            artworkLoader!!.loadArtwork(key, albumArtView, Helpers.requireRoomInfoFromFragment(this).device!!.getControlUrl())
        }
    }

    /** Hardware volume keys, forwarded by the activity. */
    fun onVolumeKeyDown(keyCode: Int, event: KeyEvent) = handleKeyEvent(keyCode, event)

    /** The room name in the sheet header. */
    val roomNameText: TextView?
        get() = binding.artistText2

    /** The volume row of the current zone. */
    val zoneView: View?
        get() = view?.findViewById(R.id.layout_volume)

    /** The volume controls of the current zone. */
    val roomBinder: VolumeController?
        get() = remoteControl

    val zoneNumber: Int
        get() = zoneNum

    val deviceInfo: DeviceInfo?
        get() = currentHandle

    /**
     * Only STATE_EXPANDED counts; dragging, settling and collapsed states all read false, and the
     * property throws before onCreateView has set the behavior.
     */
    val isBottomSheetExpanded: Boolean
        get() {
        return bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A ping-pong between the full-player lines. When the artist line finishes, the title restarts
     * after 1500 ms; when the title finishes, the artist line restarts after 1000 ms. The mini
     * player line restarts itself after 1000 ms, and unknown ids start nothing.
     */
    fun scrollMarqueeById(t: Int) {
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
     * No-op if the tab host or its view is null; the sheet expands only when the mask view exists
     * and is GONE.
     */
    fun showNowPlayingIfHidden() {
        val mainTab = parentFragmentManager.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
        if (mainTab == null ||
            mainTab.view == null
        ) return
        // findViewById returns null when the tab host layout has no mask view, and then the sheet
        // stays as it is.
        val mask = mainTab.view!!.findViewById<View>(R.id.view_mask_nowplaying)
        if (mask != null && mask.visibility == View.GONE) {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }


    /** The tuner band now playing on the current room ("am", "fm" or "dab"), or null. */
    val currentSource: String?
        get() = getDeviceController().currentClient?.tunerPlayInfo?.query

    /**
     * The station a user label is stored for: the DAB service id on DAB, else the FM frequency
     * (0 without tuner play info).
     */
    val serviceNumber: Int
        get() {
            val info = getDeviceController().currentClient?.tunerPlayInfo ?: return 0
            // Any band other than "dab", including "am", returns end.minor.
            return if ("dab" == info.query) info.settings.kind else info.end.minor
        }

    /**
     * The tuned station is stored as a preset: the preset number the device reports for the
     * current band (am, fm or dab) is set.
     */
    private fun isPresetStored(tunerInfo: SearchRequest): Boolean {
        // Example: band "fm" with end.major 3 gives true, with end.major 0 gives false, and any
        // band other than the three listed gives false.
        return when (tunerInfo.query) {
            "am" -> tunerInfo.start.major > 0
            "fm" -> tunerInfo.end.major > 0
            "dab" -> tunerInfo.settings.id > 0
            else -> false
        }
    }

    companion object {
        const val INITIAL_STATE = 0

        // Moves and resizes the cover art between its mini player and full player positions.
        @JvmStatic
        fun animateCoverArt(fragment: NowPlayingFragment, fraction: Float) {
            // Interpolates size and margins linearly, from the mini cover at fraction 0 to the
            // full cover at fraction 1. Both covers have to be laid out first; before layout their
            // widths read 0.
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
            val endWidth = fragment.nowPlayingView!!.albumArt.width
            val endHeight = fragment.nowPlayingView!!.albumArt.height
            val coverOffset =
                (fragment.nowPlayingView!!.albumArtLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin +
                        (fragment.nowPlayingView!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin +
                        (fragment.contentView!!.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // The full cover's top is the frame's top plus three nested top margins: those of the
            // album-art layout, of nowPlayingView and of contentView.
            val endTopMargin = fragment.fullPlayerFrame!!.top + coverOffset
            val endLeftMargin =
                (fragment.nowPlayingView!!.albumArtLayout.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            val endBottomMargin =
                (fragment.nowPlayingView!!.albumArtLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            val endRightMargin =
                (fragment.nowPlayingView!!.albumArtLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            val layoutParams = fragment.albumArtView!!.layoutParams
            // Each value is start + (end - start) * fraction, truncated by toInt. Example: start
            // 48, end 300, fraction 0.25 gives 48 + 252 * 0.25 = 111.
            layoutParams.height = ((endHeight - startHeight) * fraction + startHeight).toInt()
            layoutParams.width = ((endWidth - startWidth) * fraction + startWidth).toInt()
            val marginParams = layoutParams as ViewGroup.MarginLayoutParams
            marginParams.topMargin = ((endTopMargin - startTopMargin) * fraction + startTopMargin).toInt()
            marginParams.leftMargin = ((endLeftMargin - startLeftMargin) * fraction + startLeftMargin).toInt()
            marginParams.bottomMargin = ((endBottomMargin - startBottomMargin) * fraction + startBottomMargin).toInt()
            marginParams.rightMargin = (fraction * (endRightMargin - startRightMargin) + startRightMargin).toInt()
            // The params are changed in place, so requestLayout is needed for the new size and
            // margins to show.
            fragment.albumArtView!!.requestLayout()
        }
    }

    /**
     * Lays the sheet out for the current screen: it places the pager and the controls, sizes the
     * tuner panel and sets the mini player height. Callers pass an orientation, so the value 2
     * tested below is Configuration.ORIENTATION_LANDSCAPE.
     */
    fun updateBottomNav(visibility: Int) {
        // The texts are refreshed and the marquees restarted before the constraints change.
        updateTrackInfo()

        val topView = binding.content
        // Cloning the current constraints keeps every constraint that is not reconnected or
        // cleared below.
        val cs = ConstraintSet().also {
            it.clone(topView)
        }
        if (!UiHelper.isLargeScreenLayout(requireContext()) && UiHelper.isWideLandscapeScreen(requireActivity())) {
            // Landscape: controller on the right, pager beside it
            cs.connect(R.id.layout_viewpager, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.connect(R.id.layout_viewpager, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
            cs.connect(R.id.layout_viewpager, ConstraintSet.RIGHT, R.id.layout_controls, ConstraintSet.LEFT)
            cs.connect(R.id.layout_viewpager, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)

            // width of the controller on landscape
            cs.constrainWidth(R.id.layout_controls, resources.getDimension(R.dimen.general_320).toInt())

            // Height 0 is MATCH_CONSTRAINT: the controls fill the height between the options
            // button and the bottom of the content.
            cs.constrainHeight(R.id.layout_controls, 0)

            // constraints for the controller
            cs.connect(R.id.layout_controls, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            // Clearing LEFT leaves the fixed-width column anchored only to the right edge.
            cs.clear(R.id.layout_controls, ConstraintSet.LEFT)
            cs.connect(R.id.layout_controls, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)
            cs.connect(R.id.layout_controls, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
        } else {
            // otherwise: controller below the pager
            cs.connect(R.id.layout_viewpager, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.connect(R.id.layout_viewpager, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
            cs.connect(R.id.layout_viewpager, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            cs.connect(R.id.layout_viewpager, ConstraintSet.BOTTOM, R.id.layout_controls, ConstraintSet.TOP)

            // fill controller width
            cs.constrainWidth(R.id.layout_controls, 0)

            // -2 is WRAP_CONTENT: the controls take their natural height at the bottom.
            cs.constrainHeight(R.id.layout_controls, -2)

            // constraints for the controller
            cs.connect(R.id.layout_controls, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            cs.connect(R.id.layout_controls, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.connect(R.id.layout_controls, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)
            // With TOP cleared the controls sit at the bottom, and the pager's bottom follows
            // their top.
            cs.clear(R.id.layout_controls, ConstraintSet.TOP)
        }
        cs.applyTo(topView)

        // adapt the tuner panel's text size and item widths to the screen
        controlsBinding?.let { panel ->
            val textSize = if (!UiHelper.isLargeScreenLayout(panel.mBaseFragment!!.requireActivity()) &&
                UiHelper.isWideLandscapeScreen(panel.mBaseFragment!!.requireActivity())) {
                panel.mBaseFragment!!.resources.getDimension(R.dimen.general_64)
            } else {
                panel.mBaseFragment!!.resources.getDimension(R.dimen.general_88)
            }
            panel.freqText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // Outside the side-by-side layout, on a screen that UiHelper.isWideScreen accepts at
            // 600, each button gets the fixed general_96 width and weight 0. Otherwise width 0
            // with weight 1 shares the row equally among the five.
            val fixedWidth = (UiHelper.isLargeScreenLayout(panel.mBaseFragment!!.requireActivity()) ||
                !UiHelper.isWideLandscapeScreen(panel.mBaseFragment!!.requireActivity())) &&
                UiHelper.isWideScreen(panel.mBaseFragment!!.requireActivity(), 600.0f)
            for (item in listOf(panel.btnTunerBack, panel.btnAm, panel.btnDab, panel.btnTunerNext, panel.btnFm)) {
                val params = item.layoutParams as LinearLayout.LayoutParams
                if (fixedWidth) {
                    params.width = panel.mBaseFragment!!.resources.getDimension(R.dimen.general_96).toInt()
                    params.weight = 0.0f
                } else {
                    params.width = 0
                    params.weight = 1.0f
                }
                // Assigning layoutParams again makes the row measure with the new width and
                // weight.
                item.layoutParams = params
            }
        }

        val mainFragment = parentFragmentManager.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
        mainFragment?.let {
            bottomNavView = it.view?.findViewById(R.id.bottom_nav_view)
            val observer = bottomNavView?.viewTreeObserver
            when (visibility) {
                // In landscape the layout listener is removed, the offset reset, and the mini
                // player and the peek height both set to general_64.
                2 -> {
                    observer?.removeOnGlobalLayoutListener(layoutListener)
                    bottomNavOffset = 0
                    val height = resources.getDimension(R.dimen.general_64).toInt()
                    bottomSheetView!!.layoutParams?.height = height
                    bottomSheetBehavior?.peekHeight = height
                }
                else -> {
                    // Removing before adding keeps a single listener however often this method
                    // runs.
                    observer?.removeOnGlobalLayoutListener(layoutListener)
                    observer?.addOnGlobalLayoutListener(layoutListener)
                    // The bottom navigation is INVISIBLE (keeping its space) while the sheet is
                    // expanded and VISIBLE otherwise; the checks skip writes that would change
                    // nothing.
                    if (isBottomSheetExpanded) {
                        if (bottomNavView!!.visibility != View.INVISIBLE) {
                            bottomNavView!!.visibility = View.INVISIBLE
                        }
                    } else if (bottomNavView!!.visibility != View.VISIBLE) {
                        bottomNavView!!.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Internal handler to set the volume for Demo device
     */
    fun setDemoVolume(volume: Int) {
        // Without a connection nothing happens, not even the demo switch.
        if (!getDeviceController().connected) {
            return
        }

        // outside server mode, hand the current device to the service connection
        if (getDeviceController().currentClient!!.syncSource!!.tag != "server") {
            getDmcServiceConnection().updateDeviceSelection(getDeviceController().currentClient, false)
        }

        // The rest runs only when the current room's sync tag is "demo".
        if (getDeviceController().currentClient!!.syncSource!!.tag == "demo") {
            getDeviceController().sendPut(0x2006, "demo")

            // refresh UI
            lastInputIndex = -1
            discInfo = null
            refreshInputLayout()
            val currentDevice = getDeviceController().currentClient!!
            val controlUrl = currentDevice.device!!.getControlUrl()
            // update volumeLevel value and title
            var volLevel = volume
            // The level is clamped to 0..15: 20 becomes 15 and -3 becomes 0.
            if (volLevel > 15) {
                volLevel = 15
            }
            if (volLevel < 0) {
                volLevel = 0
            }
            // The control URL picks one of five ArtUtils slots, and any other URL writes slot 0.
            when (controlUrl) {
                "ControlUrlDemo0" -> {
                    ArtUtils.demoVolume0 = volLevel
                }
                "ControlUrlDemo1" -> {
                    ArtUtils.demoVolume1 = volLevel
                }
                "ControlUrlDemo2" -> {
                    ArtUtils.demoVolume2 = volLevel
                }
                "ControlUrlDemo3" -> {
                    ArtUtils.demoVolume3 = volLevel
                }
                "ControlUrlDemo4" -> {
                    ArtUtils.demoVolume4 = volLevel
                }
                else -> {
                    ArtUtils.demoVolume0 = volLevel
                }
            }
            // The demo index comes from the control URL, not from the level; title, artist and
            // album all follow that index.
            val demoIdx = ArtUtils.demoIndexOf(controlUrl)
            // update input title and artist/album title
            inputTitle = ArtUtils.demoTitle(demoIdx)
            artistName = ArtUtils.demoArtist(demoIdx)
            // Indices outside 0..15 give "Demo" as the album.
            albumName = when (demoIdx) {
                0 -> "Colors"
                1 -> "Butterfly"
                2 -> "My Life"
                3 -> "BEETHOVEN The Symphonies"
                4 -> "BACH Cello Suites"
                5 -> "SKY BLUE"
                6 -> "Jazz Night"
                7 -> "Classics"
                8 -> "GIG"
                9 -> "JUMP!"
                10 -> "LEGEND OF ROCK"
                11 -> "LIVE IN NEWYORK"
                12 -> "OUT OF THE BLUE"
                13 -> "Piano Solo"
                14 -> "Pop Melody Maker"
                15 -> "REFLECTION"
                else -> "Demo"
            }

            // update artwork
            artworkKey = "demo"

            // update UI
            titleScroll!!.setScrollText(inputTitle)
            // The mini line shows "title - artist" and the full artist line "artist - album".
            albumScroll!!.setScrollText(inputTitle + " - " + artistName)
            artistScroll!!.setScrollText(artistName + " - " + albumName)
            updateProgress(0, 0)
            // Buttons follow the room's play info only when it exists; otherwise they keep their
            // last state.
            if (getDeviceController().currentClient != null && Helpers.requireRoomInfoFromFragment(this).playInfo != null) {
                val playInfo = Helpers.requireRoomInfoFromFragment(this).playInfo
                updatePlayButton(playInfo)
                updateRepeatButton(0, playInfo!!.repeat)
                updateShuffleButton(0, playInfo.shuffle)
            }
            artworkLoader!!.loadArtwork("demo", albumArtView, Helpers.requireRoomInfoFromFragment(this).device!!.getControlUrl())

            // update room list
            val roomListFragment = parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
            roomListFragment!!.updateRooms(false)
        }
    }

    /**
     * Picks what stands for the source beside the cover. Local playback shows this device's name
     * with the "music_play" icon; demo mode and non-streaming inputs show the input icon and name;
     * streaming ids show only the service logo. updateSourceIcon runs last in each case.
     */
    fun updateSourceDisplay(sourceId: String, hasProvider: Boolean) {
        if (hasProvider) {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(DeviceState.getInputIconS(activity, "music_play"))
            albumText!!.visibility = View.VISIBLE
            albumText!!.text = DeviceState.getThisDeviceName(activity)
            albumText!!.contentDescription = DeviceState.getThisDeviceName(activity)
        } else if (getDeviceController().isDemoMode) {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(getDeviceController().currentClient!!.getSourceId(sourceId))
            albumText!!.visibility = View.VISIBLE
            if (sourceId != "demo") {
                albumText!!.text = getDeviceController().currentClient!!.getInputName(sourceId)
                albumText!!.contentDescription = getDeviceController().currentClient!!.getInputName(sourceId)
            } else {
                albumText!!.setText(R.string.text_demo)
                albumText!!.contentDescription = getString(R.string.text_demo)
            }
        } else if (sourceId in DeviceState.streamingSources) {
            coverImageView!!.visibility = View.VISIBLE
            // A streaming id without an entry in logoIcons falls back to resource 0.
            coverImageView!!.setImageResource(((DeviceState.logoIcons[sourceId] as Int?) ?: 0))
            coverOverlayView!!.visibility = View.GONE
            albumText!!.visibility = View.GONE
            coverImageView!!.contentDescription = getDeviceController().currentClient!!.getInputName(sourceId)
        } else {
            coverImageView!!.visibility = View.GONE
            coverOverlayView!!.visibility = View.VISIBLE
            coverOverlayView!!.setImageResource(getDeviceController().currentClient!!.getSourceId(sourceId))
            albumText!!.visibility = View.VISIBLE
            albumText!!.text = getDeviceController().currentClient!!.getInputName(sourceId)
            albumText!!.contentDescription = getDeviceController().currentClient!!.getInputName(sourceId)
        }
        updateSourceIcon()
    }

    /**
     * Builds the option menu for what is playing. optionList holds the labels and actions the
     * keys, added in pairs so that index i of one matches index i of the other;
     * OptionItemClickListener maps a picked row back through actions. Device entries are skipped
     * in local playback, which gets its own entries further down.
     */
    fun showOptionMenu() {
        val albumArtInfo = Helpers.requireRoomInfoFromFragment(this).playInfo
        val optionList: ArrayList<String> = ArrayList<String>()
        val actions: ArrayList<String> = ArrayList<String>()
        if (!getDmcServiceConnection().isCurrentDeviceListed()) {
            StringUtils.addMenuEntry(this, R.string.text_create_new_routine, optionList, actions, "create_new_routine")
        }
        if (!getDmcServiceConnection().isCurrentDeviceListed()) {
            // Station creation needs the net input, the CREATE_STATION flag and the "pandora" key.
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.CREATE_STATION) && "pandora" == artworkKey) {
                StringUtils.addMenuEntry(
                    this,
                    R.string.text_pandora_create_station_from_artist,
                    optionList,
                    actions,
                    "create_station_from_artist"
                )
                StringUtils.addMenuEntry(
                    this,
                    R.string.text_pandora_create_station_from_track,
                    optionList,
                    actions,
                    "create_station_from_track"
                )
            }
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.BOOKMARK)) {
                val stringId: Int
                // The bookmark label depends on the service key, but the action is "bookmark"
                // whichever label is chosen.
                if ("net_radio" == artworkKey) {
                    val deviceFeatures = Helpers.requireRoomInfoFromFragment(this).features!!
                    stringId = if ("airable" == deviceFeatures.netRadioType) {
                        R.string.text_add_netradio_favorite
                    } else if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_favorite
                    } else if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_favorite
                    } else {
                        R.string.text_add_bookmark
                    }
                } else {
                    stringId = if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_favorite
                    } else if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_favorite
                    } else {
                        R.string.text_add_bookmark
                    }
                }
                optionList.add(getString(stringId))
                actions.add("bookmark")
            }
            // The label depends on the service key, with the generic add-track text as the
            // fallback.
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_TRACK)) {
                val stringId: Int =
                    if ("rhapsody" == artworkKey) {
                        R.string.text_rhapsody_add_track
                    } else if ("napster" == artworkKey) {
                        R.string.text_napster_add_track
                    } else if ("pandora" == artworkKey) {
                        R.string.text_pandora_add_track
                    } else if ("juke" == artworkKey) {
                        R.string.text_juke_add_track
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_favorite_track
                    } else {
                        R.string.text_service_add_track
                    }
                optionList.add(getString(stringId))
                actions.add("add_track")
            }
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_ALBUM)) {
                val stringId: Int =
                    if ("rhapsody" == artworkKey) {
                        R.string.text_rhapsody_add_album
                    } else if ("napster" == artworkKey) {
                        R.string.text_napster_add_album
                    } else if ("juke" == artworkKey) {
                        R.string.text_juke_add_album
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_favorite_album
                    } else {
                        R.string.text_service_add_album
                    }
                optionList.add(getString(stringId))
                actions.add("add_album")
            }
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_PLAYLIST)) {
                val stringId: Int =
                    if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_subscribe
                    } else {
                        R.string.text_service_add_playlist
                    }
                optionList.add(getString(stringId))
                actions.add("add_playlist")
            }
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.MARK_TIRED) && "pandora" == artworkKey) {
                StringUtils.addMenuEntry(this, R.string.text_pandora_tired_this_track, optionList, actions, "mark_tired")
                StringUtils.addMenuEntry(this, R.string.text_pandora_why_this_track, optionList, actions, "why_this_track")
            }
            // This entry depends only on the input and the key, not on any play-info flag.
            if (StringUtils.isCurrentInput(this, "netusb") && "qobuz" == artworkKey) {
                StringUtils.addMenuEntry(this, R.string.text_qobuz_streaming_quality, optionList, actions, "set_quality")
            }
            if (StringUtils.isCurrentInput(this, "netusb") && "amazon_music" == artworkKey && Helpers.requireRoomInfoFromFragment(this).features!!.amazonMusicQuality) {
                StringUtils.addMenuEntry(this, R.string.text_audio_quality, optionList, actions, "audio_quality")
            }
            if (StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.ADD_TO_PLAYLIST)) {
                val stringId: Int =
                    if ("deezer" == artworkKey) {
                        R.string.text_deezer_add_to_playlist
                    } else if ("tidal" == artworkKey) {
                        R.string.text_tidal_add_to_playlist
                    } else if ("qobuz" == artworkKey) {
                        R.string.text_qobuz_add_to_playlist
                    } else {
                        R.string.text_service_add_to_playlist
                    }
                optionList.add(getString(stringId))
                actions.add("add_to_playlist")
            }
            // Leaving this block early skips the tuner favorites entries while a DAB initial scan runs.
            run presetMenu@{
                // Tuner entries need an input other than the net one and no demo mode. The else
                // branch covers the net input and demo mode, where a generic favourites entry is
                // added unless the key is "airplay", "mc_link" or "cd"; other inputs get nothing
                // from this block.
                if (!StringUtils.isCurrentInput(this, "netusb") && !getDeviceController().isDemoMode) {
                    if ("tuner" == artworkKey) {
                        val tunerFeatures = Helpers.requireRoomInfoFromFragment(this).features!!.tuner
                        val tunerStatus = Helpers.requireRoomInfoFromFragment(this).tunerPlayInfo
                        if (tunerFeatures != null && tunerStatus != null) {
                            var isShowBookmarkTuner = true
                            val features = tunerFeatures.names
                            val bandType = tunerStatus.query
                            // FM auto preset: while it runs (partial) only the cancel entry is
                            // offered and the favourites entries are withheld; otherwise the start
                            // entry is added.
                            if ("fm" == bandType && features.contains("fm_auto_preset")) {
                                if (tunerStatus.partial) {
                                    isShowBookmarkTuner = false
                                    StringUtils.addMenuEntry(
                                        this,
                                        R.string.text_auto_preset_memory_cancel,
                                        optionList,
                                        actions,
                                        "tuner_cancel_fm_auto_preset"
                                    )
                                } else {
                                    StringUtils.addMenuEntry(
                                        this,
                                        R.string.text_auto_preset_memory,
                                        optionList,
                                        actions,
                                        "tuner_start_fm_auto_preset"
                                    )
                                }
                            }
                            if (features.contains("rds") && "fm" == bandType) {
                                StringUtils.addMenuEntry(this, R.string.text_rds_information, optionList, actions, "rds_information")
                            }
                            if ("dab" == bandType) {
                                val dabStatus = tunerStatus.settings
                                if (dabStatus != null) {
                                    if (features.contains("dab_initial_scan")) {
                                        // Initial scan: while it runs the cancel entry is offered;
                                        // while tune aid runs the favourites are withheld;
                                        // otherwise the start entry is added.
                                        if ("initial_scan" == dabStatus.title) {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_initial_scan_cancel,
                                                optionList,
                                                actions,
                                                "dab_cancel_initial_scan"
                                            )
                                        } else if ("tune_aid" == dabStatus.title) {
                                            isShowBookmarkTuner = false
                                        } else {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_initial_scan,
                                                optionList,
                                                actions,
                                                "dab_start_initial_scan"
                                            )
                                        }
                                    }
                                    // During an initial scan the block ends here, so neither
                                    // tune-aid nor favourites entries appear. Example: DAB with
                                    // both features and title "initial_scan" yields only the
                                    // cancel-scan entry.
                                    if (features.contains("dab_tune_aid")) {
                                        if ("initial_scan" == dabStatus.title) {
                                            return@presetMenu
                                        }
                                        if ("tune_aid" == dabStatus.title) {
                                            StringUtils.addMenuEntry(
                                                this,
                                                R.string.text_dab_tuneaid_cancel,
                                                optionList,
                                                actions,
                                                "dab_cancel_tune_aid"
                                            )
                                        } else {
                                            StringUtils.addMenuEntry(this, R.string.text_dab_tuneaid, optionList, actions, "dab_start_tune_aid")
                                        }
                                    }
                                }
                            }
                            if (isShowBookmarkTuner) {
                                StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_tuner_preset")
                                StringUtils.addMenuEntry(this, R.string.text_favorites_recall, optionList, actions, "recall_tuner_preset")
                            }
                        } else {
                            StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_tuner_preset")
                            StringUtils.addMenuEntry(this, R.string.text_favorites_recall, optionList, actions, "recall_tuner_preset")
                        }
                    }
                } else if ("airplay" != artworkKey && "mc_link" != artworkKey && "cd" != artworkKey) {
                    StringUtils.addMenuEntry(this, R.string.text_add_to_favorites, optionList, actions, "add_preset")
                }
            }
            val roomInfo: RoomInfo = getDeviceController().currentClient!!
            // The playlist entry needs both the room feature and the play-info flag, and the net
            // input.
            if (roomInfo.hasFeature("mc_playlist") && StringUtils.isCurrentInput(this, "netusb") && albumArtInfo != null && albumArtInfo.hasFlag(FeatureFlags.MC_PLAYLIST)) {
                StringUtils.addMenuEntry(this, R.string.text_add_to_musiccast_playlist, optionList, actions, "add_mc_playlist")
            }
        }

        // In local playback the local playlist entry needs read storage permission (granted, or
        // not asked for below Android M) and a non-empty playId.
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            val activity = getActivity() as MainActivity
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) &&
                getDmcServiceConnection().playId != null &&
                getDmcServiceConnection().playId.isNotEmpty()
            ) {
                StringUtils.addMenuEntry(this, R.string.text_android_browse_add, optionList, actions, "add_local_playlist")
            }
        }

        // Share is offered for the net input and for local playback.
        if (StringUtils.isCurrentInput(this, "netusb") || getDmcServiceConnection().isCurrentDeviceListed()) {
            StringUtils.addMenuEntry(this, R.string.text_share, optionList, actions, "share")
        }

        // CD: with a TOC, "get" is offered when a TOC string is known and no lookup results are
        // pending, and "select" when more than one result is pending; exactly one pending result
        // offers neither. Stop and tray entries are added for every CD.
        if (StringUtils.isCurrentInput(this, "cd")) {
            val roomInfo: RoomInfo = getDeviceController().currentClient!!
            if (roomInfo.hasToc()) {
                if (!currentMode.isNullOrEmpty()
                    && Helpers.requireRoomInfoFromFragment(this).adapter.pendingResults.isEmpty()
                ) {
                    StringUtils.addMenuEntry(this, R.string.text_ixdavan_get, optionList, actions, "cd_toc_get")
                } else if (Helpers.requireRoomInfoFromFragment(this).adapter.pendingResults.size > 1) {
                    StringUtils.addMenuEntry(this, R.string.text_ixdavan_select, optionList, actions, "cd_toc_select")
                }
            }
            StringUtils.addMenuEntry(this, R.string.text_stop, optionList, actions, "cd_stop")
            StringUtils.addMenuEntry(this, R.string.text_tray_open_close, optionList, actions, "cd_tray")
        }
        // The !! needs a sync source even when the menu is built for local playback.
        val channelSettings: ChannelSettings? = Helpers.requireRoomInfoFromFragment(this).syncSource
        val roomTag = channelSettings!!.tag
        val zone = Helpers.requireRoomInfoFromFragment(this).getCurrentZoneId()
        val fragment = OptionMenuFragment()
        val bundle = Bundle()
        bundle.putStringArray("items", optionList.toTypedArray())
        fragment.arguments = bundle
        // The listener keeps the play info, tag and zone as they were when the menu opened, not as
        // they are when a row is picked.
        val listener = OptionItemClickListener(actions, this, albumArtInfo, roomTag, zone, fragment)
        fragment.setItemClickListener(listener)
        // refreshPlayback dismisses the menu by this tag when the track changes.
        fragment.show(parentFragmentManager, "OptionMenuFragment")
    }

    /**
     * Creates the helpers that need an activity but no views; requireActivity throws if the
     * fragment is not attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageCache = GalreRixManager(activity)
        artworkLoader = AlbumArtLoader(requireActivity())
        // SourceIconUpdater receives the loader's results and sets coverArt.
        artworkLoader!!.callback = SourceIconUpdater(this)
        tracker = AnalyticsHelper(requireActivity(), 19)
    }

    /**
     * The link button shows this dialog when the current room has the slave speaker role; the
     * positive button passes that room to DialogClickListener2.
     */
    fun showResetSpeakerDialog(roomInfo: RoomInfo) {
        val dialog = AlertDialogFragment(activity)
        dialog.setTitle(R.string.text_reset_this_speaker_setting)
        dialog.setMessage(R.string.text_reset_not_available_mc_surround_setting_desc)
        dialog.setPositiveButton(R.string.text_ok, DialogClickListener2(this, 11, roomInfo))
        dialog.setNegativeButton(R.string.text_cancel, DialogDismissListener2(3))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Maps six menu action keys to PlaybackMenuClickListener codes 1 to 6: start and cancel of the
     * DAB initial scan, of DAB tune aid and of FM auto preset, in that order. Any other key
     * returns without a dialog.
     */
    fun showConfirmDialog(mode: String) {
        val dialog = AlertDialogFragment(activity)
        val posListener: PlaybackMenuClickListener
        when {
            "dab_start_initial_scan" == mode -> {
                dialog.setTitle(R.string.text_dab_initial_scan)
                dialog.setMessage(R.string.text_dab_desc_start_initial_scan)
                posListener = PlaybackMenuClickListener(this, 1)
            }
            "dab_cancel_initial_scan" == mode -> {
                dialog.setTitle(R.string.text_dab_initial_scan_cancel)
                dialog.setMessage(R.string.text_dab_cancel_initial_scan)
                posListener = PlaybackMenuClickListener(this, 2)
            }
            "dab_start_tune_aid" == mode -> {
                dialog.setTitle(R.string.text_dab_tuneaid)
                dialog.setMessage(R.string.text_dab_desc_start_tune_aid)
                posListener = PlaybackMenuClickListener(this, 3)
            }
            "dab_cancel_tune_aid" == mode -> {
                dialog.setTitle(R.string.text_dab_tuneaid_cancel)
                dialog.setMessage(R.string.text_dab_cancel_tuneaid)
                posListener = PlaybackMenuClickListener(this, 4)
            }
            "tuner_start_fm_auto_preset" == mode -> {
                dialog.setTitle(R.string.text_auto_preset_memory)
                dialog.setMessage(R.string.text_desc_auto_preset_memory_start)
                posListener = PlaybackMenuClickListener(this, 5)
            }
            "tuner_cancel_fm_auto_preset" == mode -> {
                dialog.setTitle(R.string.text_auto_preset_memory_cancel)
                dialog.setMessage(R.string.text_desc_auto_preset_memory_cancel)
                posListener = PlaybackMenuClickListener(this, 6)
            }
            else -> return
        }
        dialog.setPositiveButton(R.string.text_yes, posListener)
        dialog.setNegativeButton(R.string.text_no, DialogDismissListener2(5))
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Chooses between the web-link panel and the normal view, and fills the app launcher button.
     * It needs an activity, a current room and a zone status, and does nothing without them.
     */
    fun refreshAppLink() {
        if (activity == null || getDeviceController().currentClient == null || getDeviceController().zoneStatus == null) {
            return
        }
        val s2 = Helpers.requireRoomInfoFromFragment(this).device!!.getUdn()
        val room = getDeviceController().currentClient!!.zoneIndex
        val inputId = getDeviceController().zoneStatus!!.tag
        // The key is the UDN, the zone index and the input tag joined without separators, e.g.
        // "abc" + 1 + "tuner" gives "abc1tuner". onClick's launcher branch builds the same key to
        // read these entries.
        val key = s2 + room + inputId
        val prefs = requireActivity().getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE)

        val packageName = prefs.getString("launch_edit_package$key", null)
        val className = prefs.getString("launch_edit_name$key", null)
        prefs.getString("launch_edit_url$key", null)
        val deviceName = prefs.getString("launch_edit_device_name$key", null)

        val disklavier = Helpers.requireRoomInfoFromFragment(this).syncState
        if (disklavier != null && disklavier.enable) {
            if (disklavier.input == getDeviceController().zoneStatus!!.tag) {
                getDisklavierController().setServerUrl("http://" + Helpers.requireRoomInfoFromFragment(this).syncState!!.disklavierIpAddress)
                getDisklavierController()
                appLauncherButton!!.visibility = View.VISIBLE
                appLauncherText!!.text = getString(R.string.text_web_link)
                appIconView!!.setImageResource(R.drawable.ic_disklavier)
                appIconView!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                nowPlayingView!!.visibility = View.INVISIBLE
                rootView!!.visibility = View.VISIBLE
                disklavierInfoLayout!!.visibility = View.VISIBLE
                controlsView3!!.visibility = View.VISIBLE
                return
            }
        }
        // Stop the Disklavier connection
        val controller = getDisklavierController()
        // Leaving web-link mode clears the URL and the queued handler messages, then releases and
        // drops the network object when there is one.
        controller.serverUrl = null
        controller.handler.removeCallbacksAndMessages(null)
        val process = controller.network
        if (process != null) {
            process.release(false)
            controller.network = null
        }
        getDisklavierController()
        // Normale Ansicht aktivieren
        nowPlayingView!!.visibility = View.VISIBLE
        rootView!!.visibility = View.GONE
        disklavierInfoLayout!!.visibility = View.GONE
        controlsView3!!.visibility = View.GONE
        appIconView!!.clearColorFilter()
        // A launcher button appears only when both package and class were stored and the package
        // is one of the two listed.
        if (packageName != null && className != null && ("com.dalratix.av.avcontroller" == packageName || "com.dalratix.npcontroller" == packageName)
        ) {
            appLauncherButton!!.visibility = View.VISIBLE
            try {
                val activityInfo =
                    requireActivity().packageManager.getActivityInfo(ComponentName(packageName, className), 0)
                var bitmap: Bitmap? = null
                // The subtitle is the saved device name, or empty when none was saved.
                appLauncherText!!.text = if (deviceName == null) "" else deviceName
                val imageKey = packageName.plus(className)
                // Icons are cached under package plus class name, so an activity's icon is loaded
                // and rendered only when the cache has no entry for it.
                val cached = BitmapCache.get(imageKey)
                if (cached == null) {
                    val icon: Drawable = activityInfo.loadIcon(requireActivity().packageManager)
                    // Nine-patch, layer and adaptive icons have no single bitmap, so they are
                    // drawn onto an ARGB_8888 bitmap of their intrinsic size. The adaptive check
                    // is guarded because that class exists from API 26.
                    if (icon is NinePatchDrawable || icon is LayerDrawable || (Build.VERSION.SDK_INT >= 26 && icon is AdaptiveIconDrawable)) {
                        val width = icon.intrinsicWidth
                        val height = icon.intrinsicHeight

                        bitmap = Bitmap.createBitmap(
                            width,
                            height,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bitmap)
                        icon.setBounds(0, 0, width, height)
                        icon.draw(canvas)
                        BitmapCache.put(imageKey, bitmap)
                    } else if (icon is BitmapDrawable) {
                        bitmap = icon.bitmap
                        BitmapCache.put(imageKey, bitmap)
                    }
                } else {
                    bitmap = cached
                }
                // Other drawable types give no bitmap: the icon is cleared but the button stays
                // visible.
                if (bitmap != null) {
                    appIconView!!.setImageBitmap(bitmap)
                    return
                }
                appIconView!!.setImageDrawable(null)
                return
            } catch (exc: Exception) {
            }
        }
        // Reached when no launcher applies or when the try block threw, e.g. getActivityInfo
        // failing because the stored app is not installed.
        appLauncherButton!!.visibility = View.GONE
        appIconView!!.setImageDrawable(null)
    }

    /**
     * Binds the playback-mode and streaming-quality choices inside the given view from the room's
     * playbackQueue.second. When the view is null or that value is missing, nothing is changed.
     */
    fun bindAudioOptions(view: View?) {
        if (view == null) {
            return
        }
        val playbackModeLayout = view.findViewById<View>(R.id.layout_playback_mode)
        val atmosBtn = view.findViewById<View>(R.id.btn_playback_mode_dolby_atmos)
        val normalBtn = view.findViewById<View>(R.id.btn_playback_mode_stereo)
        val atmosRadioBtn =
            view.findViewById<RadioButton>(R.id.radiobutton_dolby_atmos)
        val stereoRadioBtn =
            view.findViewById<RadioButton>(R.id.radiobutton_stereo)

        val streamingQualityLayout = view.findViewById<View>(R.id.layout_streaming_quality)
        val uhdButton = view.findViewById<View>(R.id.btn_streaming_quality_hd_uhd)
        val normalbtn = view.findViewById<View>(R.id.btn_streaming_quality_standard)
        val uhdRadioButton =
            view.findViewById<RadioButton>(R.id.radiobutton_hd_uhd)
        val normalRadioButton =
            view.findViewById<RadioButton>(R.id.radiobutton_standard)

        val amazonmusic = Helpers.requireRoomInfoFromFragment(this).playbackQueue
        if (amazonmusic != null && amazonmusic.second != null) {
            val device = Helpers.requireRoomInfoFromFragment(this).features!!
            // The mode row shows only when the device feature is set and there is at least one
            // option.
            if (device.amazonMusicPlaybackMode && !amazonmusic.second!!.playbackModeOptions
                    .isEmpty()) {
                playbackModeLayout.visibility = View.VISIBLE
                // "dolby_atmos" checks the first radio and "stereo" the second; any other value
                // leaves both unchecked.
                if ("dolby_atmos" == amazonmusic.second!!.playback) {
                    atmosRadioBtn.isChecked = true
                    stereoRadioBtn.isChecked = false
                } else {
                    val isStereo = "stereo" == amazonmusic.second!!.playback
                    atmosRadioBtn.isChecked = false
                    stereoRadioBtn.isChecked = isStereo
                }
                // An option with the PLAYBACK_MODE mask gets a SourceClickListener (codes 0 to 3
                // across the four buttons) and full alpha; without the mask its button is made
                // unclickable at 0.3 alpha. Options with other names are ignored.
                for (p in amazonmusic.second!!.playbackModeOptions) {
                    if (p.name == "dolby_atmos") {
                        if (p.hasMask(FeatureFlags.PLAYBACK_MODE)) {
                            atmosBtn.setOnClickListener(SourceClickListener(this, p, 0))
                            atmosBtn.alpha = 1.0f
                        } else {
                            atmosBtn.isClickable = false
                            atmosBtn.alpha = 0.3f
                        }
                    }
                    if (p.name == "stereo") {
                        if (p.hasMask(FeatureFlags.PLAYBACK_MODE)) {
                            normalBtn.setOnClickListener(SourceClickListener(this, p, 1))
                            normalBtn.alpha = 1.0f
                        } else {
                            normalBtn.isClickable = false
                            normalBtn.alpha = 0.3f
                        }
                    }
                }
            } else {
                playbackModeLayout.visibility = View.GONE
            }
            val device2 = Helpers.requireRoomInfoFromFragment(this).features!!
            // Quality follows the same rules: "hd_ultrahd" checks the first radio and "standard"
            // the second.
            if (device2.amazonMusicQuality && !amazonmusic.second!!.qualityOptions
                    .isEmpty()) {
                streamingQualityLayout.visibility = View.VISIBLE
                if ("hd_ultrahd" == amazonmusic.second!!.quality) {
                    uhdRadioButton.isChecked = true
                    normalRadioButton.isChecked = false
                } else {
                    val isStandard = "standard" == amazonmusic.second!!.quality
                    uhdRadioButton.isChecked = false
                    normalRadioButton.isChecked = isStandard
                }
                for (p in amazonmusic.second!!.qualityOptions) {
                    if (p.name == "hd_ultrahd") {
                        if (p.hasMask(FeatureFlags.STREAMING_QUALITY)) {
                            uhdButton.setOnClickListener(
                                SourceClickListener(this, p, 2)
                            )
                            uhdButton.alpha = 1.0f
                        } else {
                            uhdButton.isClickable = false
                            uhdButton.alpha = 0.3f
                        }
                    }
                    if (p.name == "standard") {
                        if (p.hasMask(FeatureFlags.STREAMING_QUALITY)) {
                            normalbtn.setOnClickListener(
                                SourceClickListener(this, p, 3)
                            )
                            normalbtn.alpha = 1.0f
                        } else {
                            normalbtn.isClickable = false
                            normalbtn.alpha = 0.3f
                        }
                    }
                }
                return
            } else {
                streamingQualityLayout.visibility = View.GONE
                return
            }
        }
    }

    /**
     * Loads the CD cover from the lookup adapter's coverArt under the current artworkKey.
     */
    fun refreshArtwork() {
        artworkLoader!!.loadArtwork(artworkKey, albumArtView, Helpers.requireRoomInfoFromFragment(this).adapter.coverArt)
    }

    /**
     * For a linked room, the group volume arrow flips to 180 or back to 0 over 200 ms. For any
     * other room the container background is cleared and the arrow reset without animation.
     */
    fun setGroupVolumeExpanded(groupVolumeExpanded: Boolean) {
        if (getDeviceController().currentClient != null && getDeviceController().currentClient!!.isLinkedRoom()) {
            val animator: ValueAnimator
            if (groupVolumeExpanded) {
                // Starting from the current rotationX lets a quick second tap turn back from the
                // angle already reached.
                animator = ValueAnimator.ofInt(binding.btnGroupVolume.rotationX.toInt(), 180)
                binding.btnGroupVolume.contentDescription = getString(R.string.text_vo_close_group_volume)
            } else {
                animator = ValueAnimator.ofInt(binding.btnGroupVolume.rotationX.toInt(), 0)
                binding.btnGroupVolume.contentDescription = getString(R.string.text_vo_open_group_volume)
            }
            animator.duration = 200
            animator.addUpdateListener(AnimatorUpdateHandler(5, this))
            animator.start()
            return
        }
        volumeContainer!!.background = null
        binding.btnGroupVolume.rotation = 0.0f
        binding.btnGroupVolume.contentDescription = getString(R.string.text_vo_open_group_volume)
    }

    /**
     * Stops the three marquees and saves whether the sheet was expanded under
     * "nowplaying_is_opened".
     */
    override fun onPause() {
        super.onPause()
        titleScroll!!.stopScroll()
        artistScroll!!.stopScroll()
        albumScroll!!.stopScroll()
        // commit writes synchronously, so the flag is stored by the time onPause returns.
        val editor = requireActivity().getSharedPreferences("option.dat", Context.MODE_PRIVATE)
            .edit()
        editor.putBoolean(
            "nowplaying_is_opened",
            bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED
        )
        editor.commit()
    }

    /**
     * Refreshes the view for the room's input and does nothing in local playback. The dropout
     * notice and signal info refresh on every call with a sync source; the input layout only when
     * the sync tag differs from artworkKey. refreshAppLink runs whenever a sync source exists.
     */
    fun updateNowPlaying() {
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            return
        }
        val roomInfo =  getDeviceController().currentClient
        if (roomInfo?.syncSource != null) {
            updateAudioDropoutNotice()
            updateSignalInfo()
            val source = roomInfo.syncSource!!
            val activeKey = source.tag
            if (activeKey != null) {
                // Example: artworkKey "tuner" and tag "netusb" reset the state, redo the layout,
                // clear the texts and artwork, and poll the device.
                if (artworkKey != activeKey) {
                    lastInputIndex = -1
                    discInfo = null
                    artworkKey = activeKey
                    refreshInputLayout()
                    if ("netusb" == roomInfo.getCurrentSourceName()) {
                        albumName = ""
                        artistName = ""
                        inputTitle = ""
                        updatePlayState(null)
                        // An empty URL and id -1 clear the previous cover.
                        artworkLoader!!.loadArtwork(artworkKey, albumArtView, "", lastInputIndex, false)
                    }
                    // pollInfo asks the device for fresh data after the input change.
                    getDeviceController().pollInfo()
                    if (getDmcServiceConnection().isDeviceListed(roomInfo)) {
                        refreshPlayback()
                    }
                    // Only the "spotify" key makes the logo clickable, and its clicks go to
                    // onClick.
                    if ("spotify" == artworkKey) {
                        binding.serviceLogo.setOnClickListener { view -> this.onClick(view) }
                        binding.serviceLogo.contentDescription =
                            getString(R.string.text_spotify_open)
                    } else {
                        binding.serviceLogo.setOnClickListener(null)
                        binding.serviceLogo.isClickable = false
                        binding.serviceLogo.contentDescription = null
                    }
                }
            }
            refreshAppLink()
        }
    }
    /**
     * The room on screen got new data (its zone status, its link group or the play info of its
     * input): the input layout follows a changed input, then the playback views the new play info.
     */
    fun onRoomDataChanged() {
        if (view == null) return
        // updateNowPlaying goes first because it may switch the layout and run refreshPlayback
        // itself; the volume row and the playback state then follow the new data.
        updateNowPlaying()
        // the volume row (level, mute) follows the room's new status
        remoteControl?.refreshState()
        refreshPlayback()
        // a room that joined or left a link group shows or hides the group volume
        updatePlaybackControls()
    }

    /**
     * Connects the helpers to the current device controller, applies the one-time reset, then
     * refreshes the layout, the input, the volume row and the playback, in that order.
     */
    override fun onResume() {
        super.onResume()
        imageCache!!.roomController = getDeviceController()
        artworkLoader!!.session = getDeviceController()
        if (needsInit) {
            needsInit = false
            inputTitle = ""
            artistName = ""
            albumName = ""
            artworkKey = ""
            titleScroll!!.setScrollText(inputTitle)
            // With all three texts empty the mini line reads " -  - " until the first refresh
            // fills it.
            albumScroll!!.setScrollText("$inputTitle - $artistName - $albumName")
            artistScroll!!.setScrollText("$artistName - $albumName")
            updateProgress(0, 0)
            updatePlayButton(null)
            updateRepeatButton(0, "off")
            updateShuffleButton(0, "off")
        }
        // These are set before refreshPlayback, whose tuner branch reads mBaseFragment.
        controlsBinding!!.commander = getDeviceController()
        controlsBinding!!.mBaseFragment = this
        remoteControl!!.session = getDeviceController()
        // Passes the current orientation; see updateBottomNav for the meaning of 2.
        updateBottomNav(resources.configuration.orientation)
        updateNowPlaying()
        remoteControl!!.refreshState()
        refreshPlayback()
    }
    /**
     * Handles updates pushed by the local playback service, and only while the local device is
     * current. Type 0 carries a media id, 1 a state string, 2 repeat, 3 shuffle, 4 a playlist and
     * 5 an index. Each call first switches the key to "music_play" and redoes the layout and app
     * link; a null object clears the texts and the play state.
     */
    fun handleUpdate(updateType: Int, updateObject: Any?) {
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            artworkKey = "music_play"
            refreshInputLayout()
            refreshAppLink()
            if (updateObject != null) {
                when (updateType) {
                    1 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_STATE $updateObject")
                        updatePlayState(updateObject as String)
                    }

                    0 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_ID $updateObject")
                        // Looks up album, artist, title, duration and path in MediaStore by _id.
                        val cursor = requireActivity().contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            arrayOf("album", "artist", "title", "duration", "_data"),
                            "_id = ?", arrayOf(updateObject.toString()), null)
                        // An unknown id drops the local selection and brings back the room's own
                        // view.
                        if (cursor == null || cursor.count == 0) {
                            cursor?.close()
                            val roomInfo =  getDeviceController().currentClient
                            getDmcServiceConnection().updateDeviceSelection(roomInfo, false)
                            updateNowPlaying()
                        } else {
                            cursor.moveToNext()
                            // The field reads and writes below run while holding this fragment's
                            // monitor.
                            synchronized(this) {
                                val oldAlbum = albumName
                                val oldArtist = artistName
                                val oldTitle = inputTitle
                                val albumCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)
                                // A missing column or a null value gives "".
                                albumName = (if (albumCol < 0) "" else cursor.getString(albumCol)) ?: ""
                                val artistCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)
                                artistName = (if (artistCol < 0) "" else cursor.getString(artistCol)) ?: ""
                                val titleCol = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)
                                inputTitle = (if (titleCol < 0) "" else cursor.getString(titleCol)) ?: ""
                                val dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                                // Lowercased with Locale.ENGLISH so the extension checks ignore
                                // case: "Track.FLAC" ends with ".flac".
                                val fileName = if (dataCol < 0) "" else cursor.getString(dataCol).lowercase(Locale.ENGLISH)
                                val durationColumn =  cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)
                                if (durationColumn >= 0) {
                                    getDeviceController().currentClient
                                    // The duration is in ms; the division below turns it into
                                    // seconds, e.g. 245000 gives 245.
                                    var duration = cursor.getInt(durationColumn).toLong()
                                    // Disable the progress control if duration is unknown or file is wav or flac
                                    if (duration > 0 && !fileName.endsWith(".wav") && !fileName.endsWith(".wave") && !fileName.endsWith(".flac") && !fileName.endsWith(".fla")) {
                                        // The seek bar needs a positive duration and an extension
                                        // other than wav, wave, flac or fla; the progress bar is
                                        // used otherwise.
                                        seekBar!!.visibility = View.VISIBLE
                                        progressBar!!.visibility = View.GONE
                                    } else {
                                        seekBar!!.visibility = View.GONE
                                        progressBar!!.visibility = View.VISIBLE
                                    }
                                    updateProgress((duration / 1000).toInt(), 0)
                                } else {
                                    seekBar!!.visibility = View.GONE
                                    progressBar!!.visibility = View.VISIBLE
                                    updateProgress(0, 0)
                                }
                                // The texts are refreshed only when one of them changed, so the
                                // marquees are not restarted on every update.
                                if ((albumName != oldAlbum) || (artistName != oldArtist) || (inputTitle != oldTitle)) {
                                    updateTrackInfo()
                                }
                                if (getDeviceController().currentClient != null) {
                                    // A listed room gets the title and artist as its DMR fields,
                                    // and its entry in the room list is refreshed.
                                    if (getDmcServiceConnection().isDeviceListed(getDeviceController().currentClient)) {
                                        getDeviceController().currentClient!!.dmrTitle = inputTitle
                                        getDeviceController().currentClient!!.dmrArtist = artistName
                                        getDeviceController().currentClient!!
                                        val roomList = parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
                                        if (roomList != null) {
                                            val roomStatus = getDeviceController().currentClient!!.device!!.getControlUrl()!!
                                            roomList.updateRoomStatus(getDeviceController().currentClient!!.zoneIndex, roomStatus, false)
                                        }
                                    }
                                }
                            }
                            cursor.close()
                        }
                        if (getDeviceController().currentClient != null &&
                            getDmcServiceConnection().isDeviceListed(Helpers.requireRoomInfoFromFragment(this))
                        ) {
                            // The media id is kept on the room while it is listed.
                            Helpers.requireRoomInfoFromFragment(this).dmrMediaId = updateObject.toString()
                        }
                        artworkLoader!!.loadArtwork("music_play", albumArtView, updateObject)
                    }

                    4 -> {
                        if (updateObject is List<*>) {
                            LocationPrefs.checkWarningMessage("UPDATE_PLAYLIST size=${updateObject.size}")
                            // A new playlist resets lastInputIndex; other object types are
                            // ignored.
                            lastInputIndex = -1
                        }
                    }

                    2 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_REPEAT $updateObject")
                        // In local playback repeat is an Int: 1 means one, 2 means all, anything
                        // else off (see updateRepeatButton).
                        updateRepeatButton(updateObject as Int, null)
                    }

                   3 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_SHUFFLE $updateObject")
                        updateShuffleButton(updateObject as Int, null)
                    }

                   5 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_INDEX $updateObject")
                        updateObject as Int
                    }
                }
            } else {
                albumName = ""
                artistName = ""
                inputTitle = ""
                updatePlayState(null)
            }
        }
    }

    /**
     * In local playback the icon is "music_play". Otherwise it shows for the net input when the
     * key maps to an input id above 0, or for the "cd" key when the disc has a TOC; every other
     * case hides it.
     */
    fun updateSourceIcon() {
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            sourceIcon!!.visibility = View.VISIBLE
            sourceIcon!!.setImageResource(DeviceState.getInputIconS(activity, "music_play"))
        } else {
            if (!StringUtils.isCurrentInput(this, "netusb") ||
                Helpers.requireRoomInfoFromFragment(this).getInputId(artworkKey) <= 0
            ) {
                if ("cd" != artworkKey) {
                    sourceIcon!!.visibility = View.GONE
                    return
                }
                if (!getDeviceController().currentClient!!.hasToc()) {
                    sourceIcon!!.visibility = View.GONE
                    return
                }
            }
            sourceIcon!!.visibility = View.VISIBLE
            sourceIcon!!.setImageResource(getDeviceController().currentClient!!.getInputId(artworkKey))
        }
    }

    /**
     * Reads the current room's play info and brings the controls and texts in line with it, with
     * separate paths for local playback, net, tuner, CD, demo and other inputs.
     */
    fun refreshPlayback() {
        // Only the CD branch clears this, when album, artist and title are unchanged, which skips
        // updateTrackInfo at the end of that branch.
        var changed = true
        // Stays null unless the tuner branch reads a station name from the panel. When set, it
        // replaces inputTitle.
        var stationName: String? = null
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            val room = getDeviceController().currentClient
            if (room?.syncSource != null) {
                val playInfo = room.netUsbPlayInfo
                if (playInfo != null) {
                    LocationPrefs.checkMessage(
                        "checkMusicPlayMode mode=" + getDmcServiceConnection().isCurrentDeviceListed() +
                            "  mp=" + playInfo.hasFlag(FeatureFlags.MUSIC_PLAY) +
                            "  dmr=" + playInfo.hasFlag(FeatureFlags.DMR) +
                            "  waiting=" + (getDmcServiceConnection().playIndex != -1)
                    )
                    // The device has left MUSIC_PLAY mode and is not a distribution client. A
                    // waiting play index is then replayed as an id update; without one, local
                    // playback is dropped.
                    if (!playInfo.hasFlag(FeatureFlags.MUSIC_PLAY) && !room.isDistributionClient()) {
                        if (getDmcServiceConnection().playIndex != -1) {
                            handleUpdate(0, getDmcServiceConnection().playId)
                        } else {
                            getDmcServiceConnection().updateDeviceSelection(room, false)
                            updateNowPlaying()
                        }
                    } else {
                        // artworkKey is the key later passed to artworkLoader!!.load. It is also
                        // compared to pick the auto-stop message.
                        artworkKey = "music_play"
                    }
                    // When local playback has play info, the method returns here before the input
                    // branches below.
                    return
                }
            }
        }
        // Reached outside local playback, or in local playback when the room has no sync source or
        // no net play info.
        val room = getDeviceController().currentClient
        if (room?.syncSource != null) {
            var artUrl = ""
            if (StringUtils.isCurrentInput(this, "netusb")) {
                val playInfo = room.playInfo
                if (playInfo != null) {
                    // Each refresh while autoStopped stays set dismisses any prompt still showing
                    // and shows a new one.
                    if (playInfo.autoStopped) {
                        if (room.playInfo != null) {
                            val shownDialog = autoStopDialog
                            if (shownDialog != null && shownDialog.dialog?.isShowing == true) {
                                shownDialog.dismiss()
                            }
                            val title = getString(R.string.text_auto_stopped_title)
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
                        val shownDialog = autoStopDialog
                        if (shownDialog != null && shownDialog.dialog?.isShowing == true) {
                            shownDialog.dismiss()
                        }
                    }
                    // Skip-by-seconds buttons replace the next/previous buttons
                    if (!playInfo.hasFlag(FeatureFlags.SKIP_BACKWARD) &&
                        !playInfo.hasFlag(FeatureFlags.SKIP_FORWARD)
                    ) {
                        skipBackwardFrame!!.visibility = View.GONE
                        skipForwardFrame!!.visibility = View.GONE
                        // Without skip flags, NEXT shows the next button and FAST_FORWARD picks
                        // the fast-forward icon over the skip icon. INVISIBLE keeps the full
                        // player's spacing, while the mini next button goes GONE.
                        if (playInfo.hasFlag(FeatureFlags.NEXT)) {
                            btnGoFf!!.visibility = View.VISIBLE
                            miniNextButton!!.visibility = View.VISIBLE
                            nowPlayingView!!
                            if (playInfo.hasFlag(FeatureFlags.FAST_FORWARD)) {
                                btnGoFf!!.setImageResource(R.drawable.ic_round_fast_forward_24)
                            } else {
                                btnGoFf!!.setImageResource(R.drawable.ic_round_skip_next_24)
                            }
                        } else {
                            btnGoFf!!.visibility = View.INVISIBLE
                            miniNextButton!!.visibility = View.GONE
                            nowPlayingView!!
                        }
                        if (playInfo.hasFlag(FeatureFlags.PREVIOUS)) {
                            btnBackRew!!.visibility = View.VISIBLE
                            nowPlayingView!!
                            if (playInfo.hasFlag(FeatureFlags.FAST_REWIND)) {
                                btnBackRew!!.setImageResource(R.drawable.ic_round_fast_rewind_24)
                            } else {
                                btnBackRew!!.setImageResource(R.drawable.ic_round_skip_previous_24)
                            }
                        } else {
                            btnBackRew!!.visibility = View.INVISIBLE
                            nowPlayingView!!
                        }
                    } else {
                        // Skip mode: e.g. SKIP_FORWARD with 30 seconds shows the forward frame
                        // with "30". A missing flag keeps that frame's space as INVISIBLE.
                        btnGoFf!!.visibility = View.GONE
                        btnBackRew!!.visibility = View.GONE
                        miniNextButton!!.visibility = View.GONE
                        if (playInfo.hasFlag(FeatureFlags.SKIP_BACKWARD)) {
                            skipBackwardFrame!!.visibility = View.VISIBLE
                            skipBackwardText!!.text = playInfo.skipBackwardSeconds.toString()
                        } else {
                            skipBackwardFrame!!.visibility = View.INVISIBLE
                        }
                        if (playInfo.hasFlag(FeatureFlags.SKIP_FORWARD)) {
                            skipForwardFrame!!.visibility = View.VISIBLE
                            skipForwardText!!.text = playInfo.skipForwardSeconds.toString()
                        } else {
                            skipForwardFrame!!.visibility = View.INVISIBLE
                        }
                    }
                    // Without PLAY_PAUSE both play buttons and their layout stay in place but are
                    // invisible.
                    if (playInfo.hasFlag(FeatureFlags.PLAY_PAUSE)) {
                        binding.playPauseLayout.visibility = View.VISIBLE
                        playButton!!.visibility = View.VISIBLE
                        miniPlayButton!!.visibility = View.VISIBLE
                    } else {
                        binding.playPauseLayout.visibility = View.INVISIBLE
                        playButton!!.visibility = View.INVISIBLE
                        miniPlayButton!!.visibility = View.INVISIBLE
                    }
                    // Rating sources show thumbs instead of repeat/shuffle
                    if (playInfo.hasFlag(FeatureFlags.RATING)) {
                        repeatButton!!.visibility = View.GONE
                        repeatLabel!!.visibility = View.GONE
                        shuffleButton!!.visibility = View.GONE
                        shuffleLabel!!.visibility = View.GONE
                        thumbDownButton!!.visibility = View.VISIBLE
                        thumbUpButton!!.visibility = View.VISIBLE
                    } else {
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        // Repeat and shuffle each show only when their flag is set.
                        if (playInfo.hasFlag(FeatureFlags.REPEAT)) {
                            repeatButton!!.visibility = View.VISIBLE
                            repeatLabel!!.visibility = View.VISIBLE
                        } else {
                            repeatButton!!.visibility = View.GONE
                            repeatLabel!!.visibility = View.GONE
                        }
                        if (playInfo.hasFlag(FeatureFlags.SHUFFLE)) {
                            shuffleButton!!.visibility = View.VISIBLE
                            shuffleLabel!!.visibility = View.VISIBLE
                        } else {
                            shuffleButton!!.visibility = View.GONE
                            shuffleLabel!!.visibility = View.GONE
                        }
                    }
                    // The seek bar needs SEEK and a positive total time; otherwise the plain
                    // progress bar shows.
                    if (playInfo.hasFlag(FeatureFlags.SEEK) && playInfo.totalTime > 0) {
                        seekBar!!.visibility = View.VISIBLE
                        seekBar!!.isEnabled = true
                        progressBar!!.visibility = View.GONE
                    } else {
                        seekBar!!.visibility = View.GONE
                        progressBar!!.visibility = View.VISIBLE
                    }
                    updateAudioDropoutNotice()
                    if (playInfo.hasFlag(FeatureFlags.MENU_HIDDEN)) {
                        menuButton!!.visibility = View.GONE
                    } else {
                        menuButton!!.visibility = View.VISIBLE
                    }
                    updatePlayButton(playInfo)
                    updateRepeatButton(0, playInfo.repeat)
                    updateShuffleButton(0, playInfo.shuffle)
                    // Rating states: thumbs up wins, so with both THUMBS_UP and THUMBS_DOWN set,
                    // up shows on and down off.
                    var thumbUpRes = R.drawable.btn_player_thumb_up_off
                    var thumbDownRes = R.drawable.btn_player_thumb_down_off
                    if (playInfo.hasFlag(FeatureFlags.RATING)) {
                        if (playInfo.hasFlag(FeatureFlags.THUMBS_UP)) {
                            thumbDownButton!!.setImageResource(R.drawable.btn_player_thumb_down_off)
                            thumbUpRes = R.drawable.btn_player_thumb_up_on
                        } else {
                            if (playInfo.hasFlag(FeatureFlags.THUMBS_DOWN)) {
                                thumbDownRes = R.drawable.btn_player_thumb_down_on
                            }
                            thumbDownButton!!.setImageResource(thumbDownRes)
                        }
                    } else {
                        thumbDownButton!!.setImageResource(thumbDownRes)
                    }
                    thumbUpButton!!.setImageResource(thumbUpRes)
                    // A change in any of the three texts counts as a new track. The option menu
                    // and pending handler callbacks go, and while expanded the add-to-playlist
                    // dialog too. A null value in the play info keeps the old text.
                    if (albumName != playInfo.album || artistName != playInfo.artist || inputTitle != playInfo.track) {
                        (parentFragmentManager.findFragmentByTag("OptionMenuFragment") as OptionMenuFragment?)?.dismiss()
                        if (hasPendingCallbacks) {
                            handler.removeCallbacksAndMessages(null)
                            hasPendingCallbacks = false
                        }
                        if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                            (parentFragmentManager.findFragmentByTag("AddToPlaylistFragment") as AddToPlaylistFragment?)
                                ?.dismiss()
                        }
                        val track = playInfo.track
                        if (track != null) {
                            inputTitle = track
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
                    // Progress follows every refresh, whether or not the track changed.
                    updateProgress(playInfo.totalTime, playInfo.playTime)
                    if (currentHandle != null) {
                        val host = currentHandle!!.ipAddress
                        val albumArtPath = playInfo.albumArtUrl
                        if (albumArtPath != null && albumArtPath.length > 0) {
                            artUrl = "http://" + host + playInfo.albumArtUrl
                        }
                        val artId = playInfo.albumArtId
                        // Artwork loads only when the id differs from the last one loaded.
                        if (albumArtId != artId) {
                            albumArtId = artId
                            artworkLoader!!.loadArtwork(artworkKey, albumArtView, artUrl, albumArtId, false)
                        }
                    }
                }
            } else if (StringUtils.isCurrentInput(this, "tuner")) {
                // Tuner: the title starts as the translated input name and is replaced by the
                // station name when the panel returns one.
                val source = room.syncSource!!
                inputTitle = room.getTranslatedName(source.tag) ?: ""
                artistName = ""
                albumName = ""
                updateTrackInfo()
                updateProgress(0, 0)
                val panel = controlsBinding!!
                val panelFragment = panel.mBaseFragment
                if (panelFragment != null && panelFragment.currentZone != null) {
                    val features = Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).features!!
                    val tunerFeatures = features.tuner
                    if (tunerFeatures != null) {
                        val bands = tunerFeatures.names
                        // Counts the bands among am, fm and dab. With more than one, each present
                        // band shows, except that with dab the AM button is GONE; with one or
                        // none, am and fm are invisible and dab is gone. Example: am, fm and dab
                        // show only fm and dab.
                        var bandCount = if (bands.contains("am")) 1 else 0
                        if (bands.contains("fm")) {
                            bandCount++
                        }
                        val count = if (bands.contains("dab")) bandCount + 1 else bandCount
                        val dabButton = panel.btnDab
                        val fmButton = panel.btnFm
                        val amButton = panel.btnAm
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
                        val tunerInfo = Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo
                        if (tunerInfo != null) {
                            if (panel.mBaseFragment!!.currentZone != null) {
                                // The queue button is visible only with the play_queue feature and
                                // a band other than dab.
                                val queueButton = panel.btnQueue
                                if (panel.mBaseFragment!!.currentZone!!.features != null) {
                                    if (panel.mBaseFragment!!.currentZone!!.hasFeature("play_queue")) {
                                        if (Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.query != "dab") {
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
                            // The preset marker follows isPresetStored for the current band.
                            val presetIcon = panel.rootView.findViewById<View>(R.id.ic_nowplaying_tuner_preset)
                            if (isPresetStored(tunerInfo)) {
                                presetIcon.visibility = View.VISIBLE
                            } else {
                                presetIcon.visibility = View.GONE
                            }
                            val isFm = Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.query == "fm"
                            val ranges = tunerFeatures.entries
                            val rootLayout = panel.rootView
                            val dabView = panel.dabInfoLayout
                            val tunedIndicator = panel.tunedIcon
                            val seekProgress = panel.tunerSeekBar
                            run rangeUpdate@{
                                val max: Int
                                val min: Int
                                val step: Int
                                val background: TunerSeekBackground
                                if (isFm) {
                                    dabView.visibility = View.GONE
                                    val range = ranges["fm"] as ParamRange
                                    max = range.max
                                    min = range.min
                                    step = range.step
                                    // Example: min 87500, max 108000, step 50 give 410 steps; a
                                    // frequency of 98000 then gives progress (98000 - 87500) / 50
                                    // = 210.
                                    val steps = (max - min) / step
                                    if (seekProgress.max != steps) {
                                        seekProgress.max = steps
                                    }
                                    if (Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo != null) {
                                        if (Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.end != null) {
                                            val fmStatus = Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.end!!
                                            if (fmStatus.flag) {
                                                tunedIndicator.visibility = View.VISIBLE
                                            } else {
                                                tunedIndicator.visibility = View.INVISIBLE
                                            }
                                            // While the user drags the tuner bar, its progress is
                                            // not moved.
                                            if (!panel.isSeekTracking) {
                                                seekProgress.progress = (fmStatus.minor - min) / step
                                            }
                                        }
                                    }
                                    background = rootLayout!!.findViewById<View>(R.id.tunerSeekBackground)
                                        as TunerSeekBackground
                                    // spare1 to spare3 hold the last range drawn; when it is
                                    // unchanged the ticks are not rebuilt.
                                    if (panel.spare1 == min && panel.spare2 == max && panel.spare3 == step) {
                                        return@rangeUpdate
                                    }
                                } else {
                                    // DAB shows its info layout and hides the tuned indicator. Any
                                    // band other than am, fm or dab leaves the views as they are.
                                    if (Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.query != "am") {
                                        if (Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.query == "dab") {
                                            tunedIndicator.visibility = View.INVISIBLE
                                            dabView.visibility = View.VISIBLE
                                        }
                                        return@rangeUpdate
                                    }
                                    dabView.visibility = View.GONE
                                    val range = ranges["am"] as ParamRange
                                    max = range.max
                                    min = range.min
                                    step = range.step
                                    val steps = (max - min) / step
                                    if (seekProgress.max != steps) {
                                        seekProgress.max = steps
                                    }
                                    val amStatus = Helpers.requireRoomInfoFromHost(panel.mBaseFragment!!).tunerPlayInfo!!.start
                                    if (amStatus.flag) {
                                        tunedIndicator.visibility = View.VISIBLE
                                    } else {
                                        tunedIndicator.visibility = View.INVISIBLE
                                    }
                                    if (!panel.isSeekTracking) {
                                        seekProgress.progress = (amStatus.minor - min) / step
                                    }
                                    background = rootLayout!!.findViewById<View>(R.id.tunerSeekBackground)
                                        as TunerSeekBackground
                                    if (panel.spare1 == min && panel.spare2 == max && panel.spare3 == step) {
                                        return@rangeUpdate
                                    }
                                }
                                // Redraw the scale only when the band range changed
                                panel.spare1 = min
                                panel.spare2 = max
                                panel.spare3 = step
                                background.buildTicks(min, max, step)
                            }
                            // updateTunerInfo's return value becomes the title when it is not
                            // null.
                            stationName = panel.updateTunerInfo()
                        }
                    }
                }
                if (stationName != null) {
                    inputTitle = stationName
                }
                updateSignalInfo()
            } else if (StringUtils.isCurrentInput(this, "cd")) {
                // Without CD play info the whole CD branch is skipped and nothing changes.
                val cdPlayInfo = room.cdPlayInfo
                if (cdPlayInfo != null) {
                    run status@{
                        // Ready: a new TOC string starts a lookup when it is non-empty and differs
                        // from the adapter's current TOC.
                        if ("ready" == cdPlayInfo.deviceStatus) {
                            val toc = cdPlayInfo.toc
                            if (toc != null && cdToc != toc) {
                                cdToc = cdPlayInfo.toc
                                if (cdToc.length > 0 &&
                                    Helpers.requireRoomInfoFromFragment(this).adapter.currentToc != cdPlayInfo.toc
                                ) {
                                    // Look up the disc metadata for the new TOC
                                    Helpers.requireRoomInfoFromFragment(this).adapter.lookupAsync(1, cdToc)
                                }
                            }
                            if (Helpers.requireRoomInfoFromFragment(this).adapter.currentAlbum != null) {
                                val album = Helpers.requireRoomInfoFromFragment(this).adapter.currentAlbum!!
                                // Track numbers start at 1, so track 3 reads index 2; a number
                                // outside the list gives the track text followed by the number.
                                val index = cdPlayInfo.trackNumber - 1
                                val tracks = album.images
                                val title = if (index >= 0 && index < tracks.size) {
                                    tracks[cdPlayInfo.trackNumber - 1].url
                                } else {
                                    getString(R.string.text_track) + " " + cdPlayInfo.trackNumber
                                }
                                // Identical texts set changed to false, which skips
                                // updateTrackInfo below.
                                if (albumName == album.title && artistName == album.artist && inputTitle == title) {
                                    changed = false
                                } else {
                                    inputTitle = title
                                    artistName = album.artist
                                    albumName = album.title
                                }
                                val cdArtUrl = album.getCoverArt()
                                // The cover reloads when the URL changed and either the adapter
                                // has cover art or the URL is null.
                                if (discInfo != cdArtUrl &&
                                    (cdArtUrl != null && Helpers.requireRoomInfoFromFragment(this).adapter.coverArt != null ||
                                        cdArtUrl == null)
                                ) {
                                    discInfo = cdArtUrl
                                    refreshArtwork()
                                }
                            } else {
                                // Without album data the title is the track text with its number,
                                // or the formatted disc time when the number is 0 or less.
                                inputTitle = if (cdPlayInfo.trackNumber > 0) {
                                    getString(R.string.text_track) + " " + cdPlayInfo.trackNumber
                                } else {
                                    UiHelper.formatDuration(cdPlayInfo.discTime)
                                }
                                val artist = cdPlayInfo.artist
                                // The artist line joins artist, album and track with " - ",
                                // skipping empty parts: artist "A", no album, track "T" gives "A -
                                // T".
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
                                val title = cdPlayInfo.track
                                if (title != null && title.length > 0) {
                                    if (text.length > 0) {
                                        text += " - "
                                    }
                                    text += cdPlayInfo.track
                                }
                                artistName = text
                                albumName = ""
                                discInfo = null
                                if (getDeviceController().currentClient!!.isControllable) {
                                    refreshArtwork()
                                }
                            }
                        } else {
                            // Not ready, and any other non-ready state, clear the texts and the
                            // TOC. Only a controllable room goes on to refresh the sources, reset
                            // the lookup adapter and reload the cover.
                            if ("not_ready" == cdPlayInfo.deviceStatus) {
                                inputTitle = ""
                                artistName = ""
                                albumName = ""
                                cdToc = ""
                                discInfo = null
                                if (!getDeviceController().currentClient!!.isControllable) {
                                    return@status
                                }
                            } else {
                                inputTitle = getString(R.string.text_no_disc)
                                artistName = ""
                                albumName = ""
                                cdToc = ""
                                discInfo = null
                                if (!getDeviceController().currentClient!!.isControllable) {
                                    return@status
                                }
                            }
                            (activity as MainActivity).refreshSources()
                            getDeviceController().currentClient!!.adapter.reset()
                            refreshArtwork()
                        }
                    }
                    // "play" shows the pause icon; any other state shows play.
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
                    StringUtils.setContentDescription(button, this, descriptionRes)
                    StringUtils.setContentDescription(miniPlayButton, this, descriptionRes)
                    updateRepeatButton(0, cdPlayInfo.repeat)
                    updateShuffleButton(0, cdPlayInfo.shuffle)
                    // updateTrackInfo runs unless the album data matched the texts exactly.
                    if (changed) {
                        updateTrackInfo()
                    }
                    updateProgress(cdPlayInfo.totalTime, cdPlayInfo.playTime)
                }
            } else {
                // Demo: only the buttons follow the play info. Other inputs show the translated
                // input name as title with zero progress.
                val source = room.syncSource!!
                if ("demo" == source.tag) {
                    val playInfo = room.playInfo
                    if (playInfo != null) {
                        updatePlayButton(playInfo)
                        updateRepeatButton(0, playInfo.repeat)
                        updateShuffleButton(0, playInfo.shuffle)
                    }
                } else {
                    updateProgress(0, 0)
                    val currentSource = room.syncSource!!
                    inputTitle = room.getTranslatedName(currentSource.tag) ?: ""
                    artistName = ""
                    albumName = ""
                    updateTrackInfo()
                }
            }
        }
    }

    /**
     * Answer to the auto-stop prompt: playback of the net input starts again.
     */
    fun resumeAfterAutoStop() {
        // 0x5003 equals 20483, the same command the play button sends for the net input.
        getDeviceController().sendPut(0x5003, "play")
    }

    /**
     * STOP without PAUSE shows stop while playing, PAUSE shows pause while playing, and anything
     * else, including null, shows play. Example: STOP and PAUSE both set with playback "play"
     * shows pause.
     */
    fun updatePlayButton(audioSettings: AudioSettings?) {
        var string = R.string.text_play
        if (audioSettings != null) {
            // Devices that can stop but not pause show a stop button while playing
            if (audioSettings.hasFlag(FeatureFlags.STOP) && !audioSettings.hasFlag(FeatureFlags.PAUSE)) {
                if ("play" == audioSettings.playback) {
                    playButton!!.setImageResource(R.drawable.ic_round_stop_24)
                    miniPlayButton!!.setImageResource(R.drawable.ic_round_stop_24)
                    string = R.string.text_stop
                    StringUtils.setContentDescription(playButton, this, string)
                    StringUtils.setContentDescription(miniPlayButton, this, string)
                    return
                }
            } else if (audioSettings.hasFlag(FeatureFlags.PAUSE)) {
                if ("play" == audioSettings.playback) {
                    playButton!!.setImageResource(R.drawable.ic_round_pause_24)
                    miniPlayButton!!.setImageResource(R.drawable.ic_round_pause_24)
                    string = R.string.text_pause
                    StringUtils.setContentDescription(playButton, this, string)
                    StringUtils.setContentDescription(miniPlayButton, this, string)
                    return
                }
            }
        }
        playButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
        miniPlayButton!!.setImageResource(R.drawable.ic_round_play_arrow_24)
        StringUtils.setContentDescription(playButton, this, string)
        StringUtils.setContentDescription(miniPlayButton, this, string)
    }

    /**
     * Shows the repeat state on repeatButton and writes its label into repeatLabel.
     */
    fun updateRepeatButton(repeatStatus: Int, repeatMode: String?) {
        // Whether repeat is active; decides the style and colour of the label
        var isOn = true
        // Local playback reads the Int status (1 one, 2 all, anything else off); every other
        // source reads the mode string ("all", "one", "folder", "a-b", anything else off).
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            if (repeatStatus != 1) {
                when (repeatStatus) {
                    2 -> {
                        repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
                        repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                        repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_all)}")
                        repeatLabel!!.setText(R.string.text_all)
                    }
                    else -> {
                        repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
                        repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.customGray1))
                        repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_off)}")
                        repeatLabel!!.setText(R.string.text_off)
                        isOn = false
                    }
                }
            } else {
                repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
                repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_one)}")
                repeatLabel!!.setText(R.string.text_one)
            }
        } else if ("all" == repeatMode) {
            repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_all)}")
            repeatLabel!!.setText(R.string.text_all)
        } else if ("one" == repeatMode) {
            repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_one)}")
            repeatLabel!!.setText(R.string.text_one)
        } else if ("folder" == repeatMode) {
            repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_folder)}")
            repeatLabel!!.setText(R.string.text_folder)
        } else if ("a-b" == repeatMode) {
            repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_ab)}")
            repeatLabel!!.setText(R.string.text_ab)
        } else {
            repeatButton!!.setImageResource(R.drawable.btn_player_repeat)
            repeatButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.customGray1))
            repeatButton!!.setContentDescription("${getString(R.string.text_repeat)} ${getString(R.string.text_off)}")
            repeatLabel!!.setText(R.string.text_off)
            isOn = false
        }
        // When on, the label gets style 1 and the tint color; when off, style 0 and gray.
        val repeatText = this.repeatLabel
        if (isOn) {
            ViewUtils.setTextStyle(repeatText, 1, this.repeatLabel!!)
            repeatLabel!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            return
        }
        ViewUtils.setTextStyle(repeatText, 0, this.repeatLabel!!)
        repeatLabel!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.customGray1))
    }

    /**
     * Shows the shuffle state on shuffleButton and writes its label into shuffleLabel.
     */
    fun updateShuffleButton(shuffleStatus: Int, shuffleMode: String?) {
        // Whether shuffle is active; decides the style and colour of the label
        var isOn = true
        // In local playback status 1 is on and anything else off.
        if (getDmcServiceConnection().isCurrentDeviceListed()) {
            if (shuffleStatus != 1) {
                shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
                shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.customGray1))
                shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_off)}")
                shuffleLabel!!.setText(R.string.text_off)
                isOn = false
            } else {
                shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
                shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_on)}")
                shuffleLabel!!.setText(R.string.text_on)
            }
        } else if ("on" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_on)}")
            shuffleLabel!!.setText(R.string.text_on)
        } else if ("off" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.customGray1))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_off)}")
            shuffleLabel!!.setText(R.string.text_off)
            isOn = false
        } else if ("songs" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_android_browse_songs)}")
            shuffleLabel!!.setText(R.string.text_android_browse_songs)
        } else if ("albums" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_android_browse_albums)}")
            shuffleLabel!!.setText(R.string.text_android_browse_albums)
        } else if ("folder" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_folder)}")
            shuffleLabel!!.setText(R.string.text_folder)
        } else if ("program" == shuffleMode) {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${getString(R.string.text_program)}")
            shuffleLabel!!.setText(R.string.text_program)
        } else {
            shuffleButton!!.setImageResource(R.drawable.btn_player_shuffle)
            shuffleButton!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            shuffleButton!!.setContentDescription("${getString(R.string.text_shuffle)} ${shuffleMode}")
            // An unrecognised mode is shown as written and styled as on.
            shuffleLabel!!.setText(shuffleMode)
        }
        val shuffleText = this.shuffleLabel
        if (isOn) {
            ViewUtils.setTextStyle(shuffleText, 1, this.shuffleLabel!!)
            shuffleLabel!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tint_color))
            return
        }
        ViewUtils.setTextStyle(shuffleText, 0, this.shuffleLabel!!)
        shuffleLabel!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.customGray1))
    }

    fun updateSignalInfo() {
        // Cleared first, so a failed gate below leaves no stale text.
        signalInfoText!!.text = ""
        if (getDeviceController().currentClient != null) {
            if (getDeviceController().zoneStatus != null) {
                // Needs a client, a zone status and the "signal_info" zone feature; without the
                // feature the FLAC icon is hidden.
                if (getDeviceController().currentClient!!.hasZoneFeature("signal_info")) {
                    // For this tag the FLAC icon follows the tune state's format, and a missing
                    // tune state is requested with sendGet(8201).
                    if ("deezer" == getDeviceController().zoneStatus!!.tag) {
                        val signalInfo = Helpers.requireRoomInfoFromFragment(this).tuneState
                        if (signalInfo != null && "FLAC" == signalInfo.format) {
                            deezerFlacIcon!!.setVisibility(View.VISIBLE)
                        } else {
                            deezerFlacIcon!!.setVisibility(View.GONE)
                        }
                        if (signalInfo == null) {
                            getDeviceController().sendGet(8201, null)
                        }
                    } else {
                        deezerFlacIcon!!.setVisibility(View.GONE)
                    }
                    // The user setting defaults to true; the "qobuz" tag shows the text whatever
                    // the setting says.
                    val displaySignalSetting = requireContext()
                        .getSharedPreferences("signal_info_setting.dat", Context.MODE_PRIVATE)
                        .getBoolean("key_signal_info_display", true)
                    if ("qobuz" == getDeviceController().zoneStatus!!.tag
                        || displaySignalSetting
                    ) {
                        val signalInfo = Helpers.requireRoomInfoFromFragment(this).tuneState
                        if (signalInfo != null) {
                            var text = "- - -"
                            // Example for error 0 or 1: format "PCM", bitrate 0, fs "44.1 kHz",
                            // bit "24 bit" gives "PCM - 44.1 kHz - 24 bit", with bitrate 0 left
                            // out and the decimal separator localized. When format equals fs the
                            // format stands alone, and an empty result keeps "- - -".
                            when (signalInfo.error) {
                                0, 1 -> {
                                    var formatText: String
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
                                        if (signalInfo.bit != null && signalInfo.bit.isNotEmpty()) {
                                            formatText = formatText + " - " + signalInfo.bit
                                        }
                                    }
                                    if (formatText.isNotEmpty()) {
                                        text = formatText
                                    }
                                    // FM on the tuner input replaces the text with stereo or mono
                                    // when the band's label says so.
                                    if ("tuner" == getDeviceController().zoneStatus!!.tag) {
                                        if (Helpers.requireRoomInfoFromFragment(this).features!!.tuner != null) {
                                            val group = Helpers.requireRoomInfoFromFragment(this).tunerPlayInfo
                                            if (group != null && "fm" == group.query) {
                                                if ("stereo" == group.end.label) {
                                                    text = getString(R.string.text_stereo)
                                                } else if ("mono" == group.end.label) {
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
                                    // Other error codes show "format : fs", or the format alone
                                    // when both are equal.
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
                            // Without a tune state it is requested, and the text stays empty for
                            // now.
                            getDeviceController().sendGet(8201, null)
                        }
                    }
                } else {
                    deezerFlacIcon!!.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Linked room: group volume shown, every group member's row refreshed, sound program button
     * hidden. Other rooms: group volume gone and the sound program button shown only when the room
     * has a sound program. Ends with the room's own row and the dropout notice.
     */
    fun updatePlaybackControls() {
        if (getDeviceController().currentClient != null && getDeviceController().currentClient!!.isLinkedRoom) {
            binding.groupVolumeArea.visibility = View.VISIBLE
            val fragment: GroupVolumeFragment? = parentFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (fragment != null) {
                val map: Map<String, VolumeController> = fragment.controlMap
                // The keys are copied to an array before iterating over them.
                for (uuid in map.keys.toTypedArray<String>()) {
                    map[uuid]?.updateInfoVisibility()
                }
            }
            binding.soundProgramButton.visibility = View.INVISIBLE
        } else {
            binding.groupVolumeArea.visibility = View.GONE
            if (getDeviceController().currentClient != null && getDeviceController().currentClient!!.hasSoundProgram()) {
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

    /**
     * Acts only for source name "none", loading artwork with artworkKey as both key and source.
     */
    fun updateCoverArt() {
        if (getDeviceController().currentClient != null) {
            if ((getDeviceController().currentClient!!.currentSourceName == "none")) {
                artworkLoader!!.loadArtwork(artworkKey, albumArtView, artworkKey)
            }
        }
    }

    /**
     * Writes three lines: title, artist line and the mini line ("title - artist line"). Examples:
     * "T", "A", "B" give "T", "A - B" and "T - A - B"; no title, artist "A", album "B" give "A",
     * "B" and "A - B"; all empty gives three blank lines.
     */
    fun updateTrackInfo() {
        // Both are null before onCreateView, and the method then does nothing.
        if (artistScroll == null || titleScroll == null) {
            return
        }
        artistScroll!!.stopScroll()
        titleScroll!!.stopScroll()
        albumScroll!!.stopScroll()

        val text: String
        val artistAlbumText: String
        val titleInfoText: String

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
        // With a client on any other input the title line stays blank, while the artist and mini
        // lines still show their text.
        if (getDeviceController().currentClient == null
            || StringUtils.isCurrentInput(this, "netusb")
            || StringUtils.isCurrentInput(this, "cd")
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

        // Expanded starts the title marquee and collapsed the mini line, each after 1500 ms.
        if (isBottomSheetExpanded){
            titleScroll!!.startScrollDelayed(1500)
        }else{
            albumScroll!!.startScrollDelayed(1500)
        }
    }

    /**
     * Updates the progress bar, the seek bar and the time labels from total and current, in the
     * unit UiHelper.formatDuration takes.
     */
    fun updateProgress(total: Int, current: Int) {
        var total = total
        if (progressBar!!.visibility == View.VISIBLE) {
            // In local playback an unknown total (0) while playing keeps the previous max.
            if ("OK_PLAYING" == getDmcServiceConnection().playStatus && total == 0) {
                total = progressBar!!.max
            }
            progressBar!!.max = total
            if (progressBar!!.max > 0) {
                // A current value beyond the total leaves the bar untouched and blanks the
                // duration, e.g. total 200 and current 250.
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
        // The seek bar is updated only with a non-zero total.
        if (seekBar!!.visibility == View.VISIBLE && total != 0) {
            // A new total during a drag ends the drag guard and drops pending handler callbacks.
            if (isExpanded) {
                if (seekBar!!.max != total) {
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
        // During a drag the elapsed time is left to the drag. The value -60000 blanks it, and so
        // does a ready "bluetooth" input.
        if (!isExpanded){
            if (-60000 == current || getDeviceController().currentClient != null
                && Helpers.requireRoomInfoFromFragment(this).isReady() && getDeviceController().zoneStatus != null
                && "bluetooth" == artworkKey) {
                currentTimeText!!.text = ""
            } else {
                currentTimeText!!.text = UiHelper.formatDuration(current)
            }
        }

    }

    /**
     * Sets which controls exist for the input and loads that input's artwork; without a current
     * client nothing happens.
     */
    fun refreshInputLayout() {
        val deviceController = getDeviceController()

        getDeviceController().currentClient?.let {
            when {
                // The footer shows for a net source with play_queue or for the "demo" key, and is
                // INVISIBLE otherwise.
                it.hasNetusbSource() && getDeviceController().currentClient!!.hasFeature("play_queue") -> {
                    footerView!!.visibility = View.VISIBLE
                }

                "demo" == artworkKey -> {
                    footerView!!.visibility = View.VISIBLE
                }

                else -> {
                    footerView!!.visibility = View.INVISIBLE
                }
            }
            // Reset here; the CD branch adds them back when a TOC exists.
            artworkView!!.visibility = View.GONE
            nowPlayingView!!.albumArt.layoutParams.let { params ->
                (params as ViewGroup.MarginLayoutParams)
                params.bottomMargin = 0
            }
            // Device inputs; the else branch covers local playback and demo.
            if (!getDmcServiceConnection().isCurrentDeviceListed() && artworkKey != "demo") {
                val roomInfo = Helpers.requireRoomInfoFromFragment(this)
                val tag = roomInfo.syncSource!!.tag
                updateSourceDisplay(tag, false)
                // Net input: the transport is hidden here, and refreshPlayback shows it again from
                // the play-info flags, but this branch does not call refreshPlayback itself.
                if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                    inputIcon!!.visibility = View.VISIBLE
                    netusbControlLayout!!.visibility = View.VISIBLE
                    cdView!!.visibility = View.GONE
                    netusbView!!.visibility = View.GONE
                    getDeviceController().currentClient?.let {

                        miniPlayButton!!.visibility = View.VISIBLE
                        miniNextButton!!.visibility = View.GONE
                        btnGoFf!!.visibility = View.GONE
                        btnBackRew!!.visibility = View.GONE
                        btnAmFrame!!.visibility = View.GONE
                        btnFmFrame!!.visibility = View.GONE
                        repeatButton!!.visibility = View.GONE
                        repeatLabel!!.visibility = View.GONE
                        shuffleButton!!.visibility = View.GONE
                        shuffleLabel!!.visibility = View.GONE
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        currentTimeText!!.visibility = View.VISIBLE
                        artistScroll!!.visibility = View.VISIBLE
                        durationText!!.visibility = View.VISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                    }
                } else {
                    // Tuner: the mini transport and times are hidden and the tuner views shown.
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
                        // CD: full transport with fast-forward and rewind icons, repeat and
                        // shuffle, and no thumbs.
                        inputIcon!!.visibility = View.VISIBLE
                        netusbControlLayout!!.visibility = View.VISIBLE
                        cdView!!.visibility = View.GONE
                        netusbView!!.visibility = View.GONE

                        // With a TOC the CD cover comes through refreshArtwork; without one the
                        // input artwork is loaded by tag.
                        if (getDeviceController().currentClient!!.hasToc()) refreshArtwork()
                        else artworkLoader!!.loadArtwork(tag, albumArtView, tag)

                        miniPlayButton!!.visibility = View.VISIBLE
                        miniNextButton!!.visibility = View.VISIBLE
                        playButton!!.visibility = View.VISIBLE
                        binding.playButtonLayout.visibility = View.VISIBLE
                        btnGoFf!!.visibility = View.VISIBLE
                        btnGoFf!!.setImageResource(R.drawable.ic_round_fast_forward_24)
                        btnBackRew!!.visibility = View.VISIBLE
                        btnBackRew!!.setImageResource(R.drawable.ic_round_fast_rewind_24)
                        btnAmFrame!!.visibility = View.GONE
                        btnFmFrame!!.visibility = View.GONE
                        repeatButton!!.visibility = View.VISIBLE
                        repeatLabel!!.visibility = View.VISIBLE
                        shuffleButton!!.visibility = View.VISIBLE
                        shuffleLabel!!.visibility = View.VISIBLE
                        thumbDownButton!!.visibility = View.GONE
                        thumbUpButton!!.visibility = View.GONE
                        currentTimeText!!.visibility = View.VISIBLE

                        if (getDeviceController().currentClient!!.hasToc()) {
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
                        // Returns after its own refreshPlayback call, so that call is not repeated
                        // below.
                        refreshPlayback()
                        return
                    } else {
                        // Other inputs: transport and times hidden, and the input artwork loaded
                        // by tag.
                        inputIcon!!.visibility = View.VISIBLE
                        miniPlayButton!!.visibility = View.INVISIBLE
                        miniNextButton!!.visibility = View.INVISIBLE
                        artistScroll!!.visibility = View.INVISIBLE
                        currentTimeText!!.visibility = View.INVISIBLE
                        durationText!!.visibility = View.INVISIBLE
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                        netusbControlLayout!!.visibility = View.INVISIBLE
                        cdView!!.visibility = View.GONE
                        netusbView!!.visibility = View.GONE
                        artworkLoader!!.loadArtwork(tag, albumArtView, tag)
                    }
                    // Tuner and the other inputs refresh their state right after the layout.
                    refreshPlayback()
                }
            } else {
                // Local playback and demo get the full transport with skip icons.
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
                repeatLabel!!.visibility = View.VISIBLE
                shuffleButton!!.visibility = View.VISIBLE
                shuffleLabel!!.visibility = View.VISIBLE
                thumbDownButton!!.visibility = View.GONE
                thumbUpButton!!.visibility = View.GONE
                artistScroll!!.visibility = View.VISIBLE
                when {
                    getDmcServiceConnection().isCurrentDeviceListed() ->
                        updateSourceDisplay("demo", true)
                    else ->
                        updateSourceDisplay("demo", false)
                }
                currentTimeText!!.visibility = View.VISIBLE

                // Local playback keeps seekBar if handleUpdate already made it visible.
                if (getDmcServiceConnection().isCurrentDeviceListed()) {
                    // keep the seek bar if it is already shown
                    durationText!!.visibility = View.VISIBLE
                    if (seekBar!!.visibility == View.VISIBLE) {
                        progressBar!!.visibility = View.GONE
                        seekBar!!.visibility = View.VISIBLE
                    } else {
                        progressBar!!.visibility = View.VISIBLE
                        seekBar!!.visibility = View.GONE
                    }
                } else {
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
     * Applies the state string from local playback. "OK_PLAYING" shows pause and
     * "OK_PAUSED_PLAYBACK" shows play, both with the seek bar enabled. Anything else, including
     * null, shows play, disables and zeroes the seek bar, resets the elapsed time and clears the
     * drag guard.
     */
    fun updatePlayState(playState: String?) {
        when {
            "OK_PLAYING" == playState -> {
                playButton!!.setImageResource(R.drawable.ic_round_pause_24)
                miniPlayButton!!.setImageResource(R.drawable.ic_round_pause_24)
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
                isExpanded = false
                updateTrackInfo()
                return
            }
        }
        seekBar!!.isEnabled = true
        updateTrackInfo()
    }

    /**
     * Handles every click registered in onCreateView. Exceptions are caught, including those from
     * the !! at the top when there is no current room or sync source, so such clicks only log a
     * line.
     */
    override fun onClick(view: View) {
        try {
            val client = getDeviceController().getCurrentClient()!!
            val zone = client.syncSource!!
            val modeTag = zone.tag
            val modelName = getDeviceController().currentClient!!.device!!.getDisplayModelName()

            // The action key sent to the tracker.
            var saveKey = "None"

            when (view.id) {
                R.id.text_room_name, R.id.btn_nowplaying_close -> {
                    collapseBottomSheet()
                }
                R.id.handle, R.id.view_minibar_text_mask -> {
                    showNowPlayingIfHidden()
                }
                R.id.btn_more_option -> {
                    val info = getDeviceController().getCurrentClient()!!.playInfo
                    // The menu opens in demo mode, when the play info lacks MORE_OPTION, or for
                    // "tuner". Without play info on other inputs no menu opens, but the click is
                    // still logged.
                    if (getDeviceController().isDemoMode || info != null && !info.hasFlag(FeatureFlags.MORE_OPTION) || "tuner" == artworkKey) {
                        showOptionMenu()
                    }

                    tracker!!.logNowPlaying("function", "option", modeTag, modelName)
                }
                R.id.btn_queue -> {
                    // check existing
                    if (parentFragmentManager.findFragmentByTag("PlayQueueFragment") == null) {
                        // Opens the queue only if none is already shown under "PlayQueueFragment".
                        val newFragment = PlayQueueDialogFragment()
                        val args = Bundle()
                        args.putString("key_control_url", currentHandle!!.getControlUrl())
                        args.putInt("key_zone_num", getZoneNum())
                        newFragment.arguments = args
                        newFragment.show(parentFragmentManager, "PlayQueueFragment")
                    }

                    tracker!!.logNowPlaying("function", "queue", modeTag, modelName)
                }
                R.id.btn_sound_setting_mini -> {
                    // Already open: the method returns before logging.
                    if (parentFragmentManager.findFragmentByTag("SoundFragment") != null) {
                        return
                    }

                    val newFragment = SoundSettingsFragment()
                    val args = Bundle()
                    args.putString("key_control_url", currentHandle!!.getControlUrl())
                    args.putInt("key_zone_num", getZoneNum())
                    newFragment.arguments = args
                    newFragment.show(parentFragmentManager, "SoundFragment")

                    // Logged only when the click came from the expanded sheet.
                    if (isBottomSheetExpanded) {
                        tracker!!.logNowPlaying("function", "sound_settings", modeTag, modelName)
                    }
                }
                R.id.btn_pause, R.id.btn_play_header -> {
                    // Routing order: the DMC connection wins, then an offline client, then the
                    // live mode. The offline path picks cd or non-cd from artworkKey, whereas the
                    // online path reads getMode().
                    if (getDmcServiceConnection().isCurrentDeviceListed()) {
                        getDmcServiceConnection().togglePlayback()
                    } else if (getDeviceController().getCurrentClient()!!.isOffline()) {
                        // Offline: the "cd" key sends 24578 and any other key 20483, toggling only
                        // between play and pause.
                        if ("cd" == artworkKey) {
                            val cdInfo = getDeviceController().currentClient!!.cdPlayInfo
                            if (cdInfo != null) {
                                if ("play" == cdInfo.playback) {
                                    getDeviceController().sendPut(24578, "pause")
                                } else {
                                    getDeviceController().sendPut(24578, "play")
                                }
                            }
                        } else {
                            val net = getDeviceController().getCurrentClient()!!.playInfo
                            if (net != null) {
                                if ("play" != net.playback) {
                                    getDeviceController().sendPut(20483, "play")
                                } else {
                                    getDeviceController().sendPut(20483, "pause")
                                }
                            }
                        }
                    } else {
                        val current = getDeviceController().getCurrentClient()
                        if (current != null) {
                            if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                                val netInfo = current.playInfo
                                if (netInfo != null) {
                                    // Online net input: not playing sends play; playing sends
                                    // pause if PAUSE is set, else stop if STOP is set, else
                                    // nothing.
                                    if ("play" != netInfo.playback) {
                                        getDeviceController().sendPut(20483, "play")
                                    } else if (netInfo.hasFlag(FeatureFlags.PAUSE)) {
                                        getDeviceController().sendPut(20483, "pause")
                                    } else if (netInfo.hasFlag(FeatureFlags.STOP)) {
                                        getDeviceController().sendPut(20483, "stop")
                                    }
                                }
                            } else if ("cd" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                                val cdInfo = current.cdPlayInfo
                                if (cdInfo != null) {
                                    if ("play" == cdInfo.playback) {
                                        getDeviceController().sendPut(24578, "pause")
                                    } else {
                                        getDeviceController().sendPut(24578, "play")
                                    }
                                }
                            }
                        }
                    }

                    saveKey = if (view.id == R.id.btn_play_header) "play_miniplayer" else "play"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_back_rew -> { // previous track
                    // Outside local playback the click is logged only when a net or CD command was
                    // sent; demo mode still moves the demo content.
                    var isHandled = false

                    saveKey = "previous"

                    if (getDmcServiceConnection().isCurrentDeviceListed()) {
                        getDmcServiceConnection().previous()
                    } else {
                        if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(20483, "previous")
                            isHandled = true
                        } else if ("cd" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(24578, "previous")
                            isHandled = true
                        }

                        // Demo mode moves to the previous demo content through setDemoVolume.
                        if (getDeviceController().isDemoMode) {
                            val checkUrl = getDeviceController().currentClient!!.device!!.getControlUrl()!!
                            setDemoVolume(ArtUtils.previousDemoVolume(checkUrl))
                        }

                        if (!isHandled) {
                            return
                        }
                    }

                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_go_ff, R.id.btn_next_header -> { // next track
                    var isHandled = false

                    saveKey = "next"

                    if (getDmcServiceConnection().isCurrentDeviceListed()) {
                        getDmcServiceConnection().next()
                    } else {
                        if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(20483, "next")

                            isHandled = true
                        } else if ("cd" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(24578, "next")
                            isHandled = true
                        }

                        if (getDeviceController().isDemoMode) {
                            val checkUrl = getDeviceController().currentClient!!.device!!.getControlUrl()!!
                            setDemoVolume(ArtUtils.nextDemoVolume(checkUrl))
                        }

                        if (!isHandled) {
                            return
                        }
                    }

                    if (view.id == R.id.btn_next_header) {
                        saveKey = "next_miniplayer"
                    }

                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_repeat -> {
                    // Sends a null body. Offline picks the command by key, online by source name;
                    // other inputs send nothing but the click is still logged.
                    if (getDmcServiceConnection().isCurrentDeviceListed()) {
                        getDmcServiceConnection().toggleRepeat()
                    } else if (getDeviceController().currentClient!!.isOffline()) {
                        if ("cd" == artworkKey) {
                            getDeviceController().sendPut(24580, null)
                        } else {
                            getDeviceController().sendPut(20485, null)
                        }
                    } else {
                        if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(20485, null)
                        } else if ("cd" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(24580, null)
                        }
                    }
                    tracker!!.logNowPlaying("play_control", "repeart", modeTag, modelName)
                }
                R.id.btn_shuffle -> {
                    if (getDmcServiceConnection().isCurrentDeviceListed()) {
                        getDmcServiceConnection().toggleShuffle()
                    } else if (getDeviceController().currentClient!!.isOffline()) {
                        if ("cd" == artworkKey) {
                            // As with repeat, a null body lets the device toggle shuffle itself.
                            // The offline case picks the cd or net command by artworkKey.
                            getDeviceController().sendPut(24581, null)
                        } else {
                            getDeviceController().sendPut(20486, null)
                        }
                    } else {
                        if ("netusb" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(20486, null)
                        } else if ("cd" == getDeviceController().currentClient!!.getCurrentSourceName()) {
                            getDeviceController().sendPut(24581, null)
                        }
                    }
                    tracker!!.logNowPlaying("play_control", "shuffle", modeTag, modelName)
                }
                R.id.btn_thumb_up -> {
                    getDeviceController().sendPut(20492, "thumbs_up")

                    // For the "amazon_music" key, a snackbar follows when the play info lacked the
                    // flag before this press.
                    if ("amazon_music" == artworkKey) {
                        val info = getDeviceController().currentClient!!.playInfo
                        if (info != null && !info.hasFlag(FeatureFlags.THUMBS_UP)) {
                            UiHelper.showViewSnackbar(
                                rootLayout,
                                getString(R.string.text_amazon_music_thumbs_up_desc),
                                0
                            )
                        }
                    }

                    tracker!!.logNowPlaying("play_control", "thumbs_up", modeTag, modelName)
                }
                R.id.btn_thumb_down -> {
                    getDeviceController().sendPut(20492, "thumbs_down")

                    if ("amazon_music" == artworkKey) {
                        val info = getDeviceController().currentClient!!.playInfo
                        if (info != null && !info.hasFlag(FeatureFlags.THUMBS_DOWN)) {
                            UiHelper.showViewSnackbar(
                                rootLayout,
                                getString(R.string.text_amazon_music_thumbs_down_desc),
                                0
                            )
                        }
                    }

                    tracker!!.logNowPlaying("play_control", "thumbs_down", modeTag, modelName)
                }
                R.id.btn_seek_bwd -> {
                    // Sent for any input, without a flag check.
                    getDeviceController().sendPut(20483, "seek_backward")

                    tracker!!.logNowPlaying("play_control", "seek_backward", modeTag, modelName)
                }
                R.id.btn_seek_fwd -> {
                    getDeviceController().sendPut(20483, "seek_forward")

                    tracker!!.logNowPlaying("play_control", "seek_forward", modeTag, modelName)
                }
                R.id.btn_disklavier_plus -> {
                    // stop any pending auto-repeat before sending the step
                    val controller = getDisklavierController()
                    // Clearing active and the handler ends any repeat left from an earlier long
                    // press before the single step.
                    controller.active = false
                    controller.handler.removeCallbacksAndMessages(null)
                    controller.sendCommand(65540)
                    saveKey = "disklavier_plus"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_minus -> {
                    val controller = getDisklavierController()
                    controller.active = false
                    controller.handler.removeCallbacksAndMessages(null)
                    controller.sendCommand(65541)
                    saveKey = "disklavier_minus"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_pause -> {
                    // A single press sends 65539; a long press sends 65543 instead (see
                    // onLongClick).
                    getDisklavierController().sendCommand(65539)
                    saveKey = "disklavier_play"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_prev -> {
                    getDisklavierController().sendCommand(65542)
                    saveKey = "disklavier_previous"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_disklavier_next -> {
                    getDisklavierController().sendCommand(65537)
                    saveKey = "disklavier_next"
                    tracker!!.logNowPlaying("play_control", saveKey, modeTag, modelName)
                }
                R.id.btn_nowplaying_app_launcher -> {
                    // The web link takes precedence; a stored component is launched with the
                    // stored uuid if there is one, else with the stored URL.
                    if (activity != null
                        && getDeviceController().getCurrentClient() != null
                        && getDeviceController().zoneStatus != null
                    ) {
                        val packageKey: String?
                        val nameKey: String?
                        val urlKey: String?
                        val uuidKey: String?
                        val editInfoUid = getDeviceController().currentClient!!.device!!.getUdn() +
                                getDeviceController().getCurrentClient()!!.zoneIndex +
                                getDeviceController().zoneStatus!!.tag

                        val appPref = requireContext().getSharedPreferences(
                            "launch_edit.dat",
                            Context.MODE_PRIVATE
                        )

                        // Read with the same key that refreshAppLink builds.
                        packageKey = appPref.getString("launch_edit_package$editInfoUid", null)
                        nameKey = appPref.getString("launch_edit_name$editInfoUid", null)
                        urlKey = appPref.getString("launch_edit_url$editInfoUid", null)
                        uuidKey = appPref.getString("launch_edit_uuid$editInfoUid", null)

                        val syncInfo = getDeviceController().getCurrentClient()!!.syncState
                        if (syncInfo != null
                            && syncInfo.enable
                            && syncInfo.input == getDeviceController().zoneStatus!!.tag
                        ) {
                            (activity as MainActivity).openCustomTab(
                                Color.BLACK,
                                "http://" + getDeviceController().currentClient!!.syncState!!.disklavierIpAddress
                            )
                        } else if (packageKey != null && nameKey != null) {
                            if (uuidKey != null) {
                                (activity as MainActivity).launchComponentWithUrl(
                                    packageKey,
                                    nameKey,
                                    uuidKey
                                )
                            } else {
                                (activity as MainActivity).launchComponentWithUrl(
                                    packageKey,
                                    nameKey,
                                    urlKey
                                )
                            }
                        }
                    }

                    tracker!!.logNowPlaying("function", "app_launcher", modeTag, modelName)
                }
                R.id.btn_link_nowplaying -> {
                    val isSuppressAnalytics = (activity as MainActivity).analyticsSuppressed
                    // Linking is allowed when analyticsSuppressed is true or more than one client
                    // is playing.
                    if (isSuppressAnalytics || getDeviceController().countPlayingClients() > 1) {
                        // If a server entry for this room's zone index (0 to 3) is working, the
                        // else branch shows why linking is refused.
                        if (!(getDeviceController().getCurrentClient()!!.isWorkingEntry("server")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 0
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_main")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 1
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone2")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 2
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone3")
                            || getDeviceController().getCurrentClient()!!.zoneIndex == 3
                            && getDeviceController().getCurrentClient()!!.isWorkingEntry("server_zone4"))
                        ) {
                            // A room still being built shows the processing dialog.
                            if (getDeviceController().currentClient!!.isBuildingRoom()) {
                                val dlg = AlertDialogFragment(activity)
                                dlg.setTitle(R.string.text_link_processing)
                                dlg.setMessage(R.string.text_desc_link_processing)
                                dlg.setPositiveButton(
                                    R.string.text_ok,
                                    DismissClickListener2(28)
                                )
                                dlg.show(parentFragmentManager, "")
                            } else if (!getDeviceController().getCurrentClient()!!.hasPendingZone() &&
                                !getDeviceController().getCurrentClient()!!.hasOtherRoomActive()
                            ) {
                                // A room in the slave speaker role gets the reset speaker dialog.
                                if (getDeviceController().currentClient!!.isSlaveSpeakerRole()) {
                                    showResetSpeakerDialog(getDeviceController().currentClient!!)
                                } else {
                                    val synchronizing = getDeviceController().getCurrentClient()!!.syncState

                                    var target: RoomInfo? = null
                                    // A target is looked for only when a sync is active, its input
                                    // equals artworkKey, and its macAddress is not the literal
                                    // "000000000000". Otherwise target stays null and the current
                                    // client is offered as the sole parent.
                                    if (synchronizing != null
                                        && synchronizing.enable
                                        && artworkKey == synchronizing.input
                                        && "000000000000" != synchronizing.pairMacAddress
                                    ) {

                                        for (i in 0 until getDeviceController().getClientCount()) {
                                            val candidate = getDeviceController().getClient(i)
                                            if (candidate != null &&
                                                candidate.isControllable &&
                                                candidate.isDefaultZoneFor(
                                                    synchronizing.pairMacAddress,
                                                    synchronizing.disklavierIpAddress
                                                )
                                            ) {
                                                // the first matching device decides, even if its input differs
                                                target = if (candidate.syncState!!.input == candidate.syncSource!!.tag) candidate else null
                                                break
                                            }
                                        }
                                    }

                                    // With a target, the processing dialog shows if either room is
                                    // being built; otherwise the child select dialog opens.
                                    if (target != null) {
                                        if (getDeviceController().currentClient!!.isBuildingRoom() ||
                                            target.isBuildingRoom()
                                        ) {
                                            val dlg = AlertDialogFragment(activity)
                                            dlg.setTitle(R.string.text_link_processing)
                                            dlg.setMessage(R.string.text_desc_link_processing)
                                            dlg.setPositiveButton(
                                                R.string.text_ok,
                                                DialogDismissListener2(0)
                                            )
                                            dlg.show(parentFragmentManager, "")
                                        } else {
                                            // Only one GroupChildSelectFragment at a time.
                                            if (parentFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                                                return
                                            }

                                            val newFragment = GroupChildSelectFragment()
                                            val args = Bundle()
                                            // For modes other than output_primary and
                                            // output_secondary the target is the parent and the
                                            // current room comes next; those two modes reverse the
                                            // order.
                                            if (synchronizing!!.mode != "output_primary" &&
                                                synchronizing.mode != "output_secondary"
                                            ) {
                                                args.putString(
                                                    "parent_control_url",
                                                    target.device!!.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone",
                                                    target.zoneIndex
                                                )

                                                args.putString(
                                                    "parent_control_url_next",
                                                    getDeviceController().currentClient!!.device!!.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone_next",
                                                    getDeviceController().getCurrentClient()!!.zoneIndex
                                                )
                                            } else {
                                                args.putString(
                                                    "parent_control_url",
                                                    getDeviceController().currentClient!!.device!!.getControlUrl()
                                                )
                                                args.putInt(
                                                    "parent_zone",
                                                    getDeviceController().currentClient!!.zoneIndex
                                                )

                                                args.putString("parent_control_url_next", target.device!!.getControlUrl())
                                                args.putInt("parent_zone_next", target.zoneIndex)
                                            }
                                            args.putInt(
                                                "target",
                                                1
                                            )

                                            newFragment.arguments = args
                                            newFragment.show(
                                                parentFragmentManager,
                                                "GroupChildSelectFragment"
                                            )
                                        }
                                    } else {
                                        // Without a target the current room is offered as the only
                                        // parent.
                                        if (parentFragmentManager.findFragmentByTag("GroupChildSelectFragment") != null) {
                                            return
                                        }

                                        val newFragment = GroupChildSelectFragment()
                                        val args = Bundle()
                                        args.putString(
                                            "parent_control_url",
                                            getDeviceController().currentClient!!.device!!.getControlUrl()
                                        )
                                        args.putInt(
                                            "parent_zone",
                                            getDeviceController().currentClient!!.zoneIndex
                                        )
                                        newFragment.arguments = args
                                        newFragment.show(
                                            parentFragmentManager,
                                            "GroupChildSelectFragment"
                                        )
                                    }
                                }
                            } else {
                                val dlg = AlertDialogFragment(activity)
                                dlg.setTitle(R.string.text_link_error_cannot_be_linked)
                                dlg.setMessage(R.string.text_link_error_desc_not_same_group)
                                dlg.setPositiveButton(
                                    R.string.text_ok,
                                    DismissClickListener2(29)
                                )
                                dlg.show(parentFragmentManager, "")
                            }
                        } else {
                            // Server reasons: "not_implemented", "mc_surround" (where the pair
                            // flag picks the surround or stereo text), or the generic text
                            // otherwise.
                            val s2 = getDeviceController().getCurrentClient()!!.getListItems("server")
                            if (s2 != null && s2.contains("not_implemented")) {
                                UiHelper.showViewSnackbarRes(
                                    rootLayout,
                                    R.string.text_link_error_desc_not_implemented,
                                    0
                                )
                            } else if (s2 != null && s2.contains("mc_surround")) {
                                if (getDeviceController().getCurrentClient()!!
                                        .getPairFlag("master_surround_pair")
                                ) {
                                    UiHelper.showViewSnackbarRes(
                                        rootLayout,
                                        R.string.text_link_error_desc_mc_surround_surr,
                                        0
                                    )
                                } else {
                                    UiHelper.showViewSnackbarRes(
                                        rootLayout,
                                        R.string.text_link_error_desc_mc_surround_stereo,
                                        0
                                    )
                                }
                            } else {
                                UiHelper.showViewSnackbarRes(
                                    rootLayout,
                                    R.string.text_link_error_not_selectable,
                                    0
                                )
                            }
                        }
                    } else { // needed two rooms at least
                        val dlg = AlertDialogFragment(activity)
                        dlg.setTitle(R.string.text_link_not_available)
                        dlg.setMessage(R.string.text_link_error_single_device)
                        dlg.setPositiveButton(
                            R.string.text_ok,
                            DialogDismissListener2(1)
                        )
                        dlg.show(parentFragmentManager, "")
                    }

                    if (view.id == R.id.btn_link_nowplaying) {
                        tracker!!.logNowPlaying("function", "link", modeTag, modelName)
                    }
                }
                R.id.btn_group_volume -> {
                    // Toggles the group volume panel; without a GroupVolumeFragment nothing
                    // happens.
                    if (getDeviceController().getCurrentClient() == null || !getDeviceController().getCurrentClient()!!.isLinkedRoom()) {
                        return
                    }

                    val fragment = parentFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
                    if (fragment != null) {
                        if ((fragment.groupVolumeView!!.visibility) == View.VISIBLE) {
                            fragment.collapse()
                        } else {
                            fragment.expand()
                        }
                    }
                }
                R.id.btn_dfs_dont_show_again -> {
                    val prefs = requireContext().getSharedPreferences("dont_show_again.dat", Context.MODE_PRIVATE)
                    val edit = prefs.edit()
                    val uid = getDeviceController().currentClient!!.device!!.getUdn()!!
                    // Per-UDN flag read by updateAudioDropoutNotice, which hides the banner in the
                    // refresh below.
                    edit.putBoolean("dfs_audio_dropout" + uid, true)
                    edit.commit()
                    updateAudioDropoutNotice()
                }
                R.id.btn_dfs_option -> {
                    // Only one DfsOptionFragment at a time.
                    if (parentFragmentManager.findFragmentByTag("DfsOptionFragment") != null) {
                        return
                    }

                    val newDfsFragment = DfsOptionFragment()
                    val args = Bundle()
                    args.putString(
                        "key_control_url",
                        currentHandle!!.getControlUrl()
                    )
                    args.putInt("key_zone_num", getZoneNum())
                    newDfsFragment.arguments = args
                    newDfsFragment.show(
                        parentFragmentManager,
                        "DfsOptionFragment"
                    )
                }
                else -> {}
            }
        } catch (e: Exception) {
            // The exception is swallowed; only this log line remains.
            LocationPrefs.checkLogMessage("NowPlaying onClick Exception")
        }
    }


    /**
     * The new orientation goes to updateBottomNav.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBottomNav(newConfig.orientation)
    }

    /**
     * Handles long presses. Returning true consumes the press and no click follows; false lets the
     * click run on release unless onTouch consumed the up event, which it does for the holds that
     * set longPressActive.
     */
    override fun onLongClick(v: View): Boolean {
        // Unlike onClick there is no try block, so a current room with a sync source is required.
        val currentRoom = getDeviceController().currentClient!!
        val tag = currentRoom.syncSource!!.tag
        val input = Helpers.requireRoomInfoFromFragment(this).device!!.getDisplayModelName()
        when (v.id) {
            R.id.btn_disklavier_minus -> {
                longPressActive = true
                val controller: ServerConnection = disklavierController
                // clear pending messages before sending the new command
                controller.active = false
                controller.handler.removeCallbacksAndMessages(null)
                controller.active = true
                controller.sendCommand(65541)
                tracker.logNowPlaying("play_control", "disklavier_minus_longpress", tag, input)
            }
            R.id.btn_disklavier_pause -> {
                // disklavier stop given a long press
                getDisklavierController().sendCommand(65543)
                // Stop from a long press of the pause button; returning true keeps the click from
                // following.
                UiHelper.showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                tracker.logNowPlaying("play_control", "disklavier_play_longpress", tag, input)
                return true
            }
            R.id.btn_disklavier_plus -> {
                longPressActive = true
                val controller: ServerConnection = disklavierController
                // clear pending messages before sending the new command
                controller.active = false
                controller.handler.removeCallbacksAndMessages(null)
                controller.active = true
                controller.sendCommand(65540)
                tracker.logNowPlaying("play_control", "disklavier_plus_longpress", tag, input)
            }
            // Net input with STOP sends stop (through the DMC service in local playback, else
            // 20483). CD always stops. Other inputs fall through with false, so the click plays or
            // pauses.
            R.id.btn_pause -> {
                // stop given a long press
                val roomInfo = getDeviceController().currentClient ?: return false
                roomInfo.syncSource ?: return false
                when {
                    StringUtils.isCurrentInput(this, "netusb") -> {
                        if (roomInfo.playInfo?.hasFlag(FeatureFlags.STOP) == true) {
                            UiHelper.showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                            if (getDmcServiceConnection().isCurrentDeviceListed()) {
                                getDmcServiceConnection().sendStop()
                            } else {
                                getDeviceController().sendPut(20483, "stop")
                            }
                            tracker.logNowPlaying("play_control", "play_longpress", tag, input)
                            return true
                        }
                    }
                    StringUtils.isCurrentInput(this, "cd") -> {
                        UiHelper.showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                        getDeviceController().sendPut(24578, "stop")
                        tracker.logNowPlaying("play_control", "play_longpress", tag, input)
                        return true
                    }
                }
            }
            R.id.btn_play_header -> {
                // stop given a long press
                val roomInfo = getDeviceController().currentClient ?: return false
                roomInfo.syncSource ?: return false
                when {
                    StringUtils.isCurrentInput(this, "netusb") -> {
                        if (roomInfo.playInfo?.hasFlag(FeatureFlags.STOP) == true) {
                            UiHelper.showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                            if (getDmcServiceConnection().isCurrentDeviceListed()) {
                                getDmcServiceConnection().sendStop()
                            } else {
                                getDeviceController().sendPut(20483, "stop")
                            }
                            tracker.logNowPlaying("play_control", "play_miniplayer_longpress", tag, input)
                            return true
                        }
                    }
                    StringUtils.isCurrentInput(this, "cd") -> {
                        UiHelper.showViewSnackbarRes(rootLayout, R.string.text_stop, 0)
                        getDeviceController().sendPut(24578, "stop")
                        tracker.logNowPlaying("play_control", "play_miniplayer_longpress", tag, input)
                        return true
                    }
                }
            }
            R.id.btn_go_ff -> {
                val roomInfo = getDeviceController().currentClient ?: return false
                when {
                    StringUtils.isCurrentInput(this, "netusb") && !getDmcServiceConnection().isCurrentDeviceListed() -> {
                        // Net input outside local playback with FAST_FORWARD starts the hold.
                        // Without the flag nothing starts, so on release onTouch returns false and
                        // the click skips to the next track.
                        if (roomInfo.playInfo?.hasFlag(FeatureFlags.FAST_FORWARD) == true) {
                            longPressActive = true
                            getDeviceController().sendPut(20483, "fast_forward_start")
                            tracker.logNowPlaying("play_control", "next_longpress", tag, input)
                        }
                    }
                    // CD starts fast forward without a flag check.
                    StringUtils.isCurrentInput(this, "cd") -> {
                        longPressActive = true
                        getDeviceController().sendPut(24578, "fast_forward_start")
                        tracker.logNowPlaying("play_control", "next_longpress", tag, input)
                    }
                }
            }
            R.id.btn_back_rew -> {
                val roomInfo = getDeviceController().currentClient ?: return false
                when {
                    StringUtils.isCurrentInput(this, "netusb") && !getDmcServiceConnection().isCurrentDeviceListed() -> {
                        if (roomInfo.playInfo?.hasFlag(FeatureFlags.FAST_REVERSE) == true) {
                            longPressActive = true
                            getDeviceController().sendPut(20483, "fast_reverse_start")
                            tracker.logNowPlaying("play_control", "previous_longpress", tag, input)
                        }
                    }
                    StringUtils.isCurrentInput(this, "cd") -> {
                        longPressActive = true
                        getDeviceController().sendPut(24578, "fast_reverse_start")
                        tracker.logNowPlaying("play_control", "previous_longpress", tag, input)
                    }
                }
            }
            else -> {}
        }
        // Holds that started also return false; onTouch consumes their release instead.
        return false
    }

    /**
     * Ends holds, and acts only on release events: up, cancel and outside.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            when (v.id) {
                R.id.btn_disklavier_minus, R.id.btn_disklavier_plus -> {
                    // A press that was never held returns false, so the normal click runs.
                    if (longPressActive) {
                        longPressActive = false
                        val controller: ServerConnection = disklavierController
                        controller.active = false
                        controller.handler.removeCallbacksAndMessages(null)
                    } else {
                        return false
                    }
                }
                R.id.btn_go_ff -> {
                    getDeviceController().currentClient ?: return false
                    when {
                        StringUtils.isCurrentInput(this, "netusb") -> {
                            if (longPressActive) {
                                longPressActive = false
                                // The end command is sent only when a hold was started.
                                getDeviceController().sendPut(20483, "fast_forward_end")
                            } else {
                                return false
                            }
                        }
						StringUtils.isCurrentInput(this, "cd") -> {
							if (longPressActive) {
								longPressActive = false
								getDeviceController().sendPut(24578, "fast_forward_end")
							} else {
								return false
							}
						}
						else -> return false
                    }
                }
                R.id.btn_back_rew -> {
                    getDeviceController().currentClient ?: return false
                    when {
                        StringUtils.isCurrentInput(this, "netusb") -> {
                            if (longPressActive) {
                                longPressActive = false
                                getDeviceController().sendPut(20483, "fast_reverse_end")
                            } else {
                                return false
                            }
                        }
                        StringUtils.isCurrentInput(this, "cd") -> {
                            if (longPressActive) {
                                longPressActive = false
                                getDeviceController().sendPut(24578, "fast_reverse_end")
                            } else {
                                return false
                            }
                        }
                        else -> return false
                    }
                }
                else -> return false
            }
            // The release is consumed: the pressed state and any pending long press are cleared,
            // and returning true stops the view from performing a click.
            v.isPressed = false
            v.cancelLongPress()
            return true
        }
        return false
    }
}
