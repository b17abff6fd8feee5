package app.nowplaying

import a0.l_2
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior
import app.artwork.AlbumArtLoader
import app.artwork.ArtUtils
import app.base.QueueFragment
import app.playback.PlaybackListener
import app.rooms.TunerPanel
import app.settings.Helpers
import app.ui.util.UiHelper

class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener, View.OnTouchListener {
    var bottomNavView: View? = null
    var bottomNavOffset: Int = 0
    val layoutListener = BottomNaviLayoutListener(this)

    var controlsBinding: TunerPanel? = null

    var headerView: View? = null
    var overlayView: View? = null
    var artworkLoader: AlbumArtLoader? = null
    var albumArtView: CrossFadeImageView? = null
    var artworkView: ImageView? = null
    var titleScroll: HorizontalAutoScroll? = null
    var artistScroll: HorizontalAutoScroll? = null
    var albumScroll: HorizontalAutoScroll? = null
    var sourceIcon: ImageView? = null
    var secondaryIcon: ImageView? = null
    var statusText: TextView? = null
    var statusLayout: View? = null
    var bottomSheetBehavior: LockableBottomSheetBehavior? = null
    var volumeLayout: View? = null
    var inputLayout: View? = null
    var inputIcon: ImageView? = null
    var inputText: TextView? = null
    var bottomSheetView: View? = null
    var miniArtworkView: ImageView? = null
    var miniSourceIcon: ImageView? = null
    var isDragging: Boolean = false

    var inputTitle: String = ""
    var albumName: String = ""
    var artistName: String = ""
    var lastInputIndex: Int = -1
    var trackTitle: String = ""
    var discInfo: String? = ""
    var artworkKey: String = ""

    fun updateBottomNav(visibility: Int) {
        // Track info is refreshed before the layout is rebuilt, so the new constraints apply to
        // current content.
        updateTrackInfo()

        val topView = binding.content
        // The constraint set starts from the current layout of the content view, and nothing
        // changes on screen until it is applied below.
        val cs = l_2().also {
            it.e(topView)
        }
        if (!UiHelper.isLargeScreenLayout(requireContext()) && UiHelper.isWideLandscapeScreen(requireActivity())) {
            // Landscape: controller on the right, pager beside it
            cs.f(R.id.layout_viewpager, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.f(R.id.layout_viewpager, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
            cs.f(R.id.layout_viewpager, ConstraintSet.RIGHT, R.id.layout_controls, ConstraintSet.LEFT)
            cs.f(R.id.layout_viewpager, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)

            // width of the controller on landscape
            cs.g(R.id.layout_controls, resources.getDimension(R.dimen.general_320).toInt())

            cs.j(R.id.layout_controls).d.d = 0

            // constraints for the controller
            cs.f(R.id.layout_controls, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            cs.d(1)
            cs.f(R.id.layout_controls, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)
            cs.f(R.id.layout_controls, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
        } else {
            // otherwise: controller below the pager
            cs.f(R.id.layout_viewpager, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.f(R.id.layout_viewpager, ConstraintSet.TOP, R.id.btn_nowplaying_options, ConstraintSet.BOTTOM)
            cs.f(R.id.layout_viewpager, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            cs.f(R.id.layout_viewpager, ConstraintSet.BOTTOM, R.id.layout_controls, ConstraintSet.TOP)

            // fill controller width
            cs.g(R.id.layout_controls, 0)

            cs.j(R.id.layout_controls).d.d = -2

            // constraints for the controller
            cs.f(R.id.layout_controls, ConstraintSet.RIGHT, R.id.content, ConstraintSet.RIGHT)
            cs.f(R.id.layout_controls, ConstraintSet.LEFT, R.id.content, ConstraintSet.LEFT)
            cs.f(R.id.layout_controls, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM)
            cs.d(3)
        }
        // All constraint edits above take effect together here.
        cs.b(topView)

        // adapt the tuner panel's text size and item widths to the screen
        controlsBinding?.let { panel ->
            val textSize = if (!UiHelper.isLargeScreenLayout(panel.fragment!!.requireActivity()) &&
                UiHelper.isWideLandscapeScreen(panel.fragment!!.requireActivity())) {
                panel.fragment!!.resources.getDimension(R.dimen.general_64)
            } else {
                panel.fragment!!.resources.getDimension(R.dimen.general_88)
            }
            panel.frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // This is the negation of the landscape-controller test above, also requiring at least
            // 600 width, so fixed-width items only appear when the controller sits below the pager
            // on a wide enough screen.
            val fixedWidth = (UiHelper.isLargeScreenLayout(panel.fragment!!.requireActivity()) ||
                !UiHelper.isWideLandscapeScreen(panel.fragment!!.requireActivity())) &&
                UiHelper.isWidthAtLeast(panel.fragment!!.requireActivity(), 600.0f)
            for (item in listOf(panel.firstItem, panel.secondItem, panel.fourthItem, panel.fifthItem, panel.thirdItem)) {
                val params = item.layoutParams as LinearLayout.LayoutParams
                // Fixed mode gives each item a general_96 width with no weight. Otherwise the
                // items share the row equally through weight 1 and width 0.
                if (fixedWidth) {
                    params.width = panel.fragment!!.resources.getDimension(R.dimen.general_96).toInt()
                    params.weight = 0.0f
                } else {
                    params.width = 0
                    params.weight = 1.0f
                }
                // The params object is assigned back so the changed width and weight reach the
                // view.
                item.layoutParams = params
            }
        }

        // If the tab host fragment is not found, the bottom navigation handling is skipped
        // entirely.
        val mainFragment = parentFragmentManager.findFragmentByTag("MainTabHostFragment") as TabHostFragment?
        mainFragment?.let {
            bottomNavView = it.view?.findViewById(R.id.bottom_nav_view)
            val observer = bottomNavView?.viewTreeObserver
            when (visibility) {
                // Visibility 2 stops the global-layout listener, resets bottomNavOffset to 0 and
                // fixes the sheet height to general_64, with the same value on the view and the
                // behavior.
                2 -> {
                    observer?.removeOnGlobalLayoutListener(layoutListener)
                    bottomNavOffset = 0
                    val height = resources.getDimension(R.dimen.general_64).toInt()
                    bottomSheetView!!.layoutParams?.height = height
                    bottomSheetBehavior?.B(height)
                }
                else -> {
                    observer?.removeOnGlobalLayoutListener(layoutListener)
                    // Removing before adding keeps exactly one registration of layoutListener,
                    // however often this method runs with a visibility other than 2.
                    observer?.addOnGlobalLayoutListener(layoutListener)
                    if (isBottomSheetExpanded) {
                        // The visibility is only written when it differs from the wanted value. An
                        // expanded sheet hides the bottom navigation, and a collapsed one shows
                        // it.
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
        // Nothing happens, not even the service binding, while the controller is disconnected.
        if (!deviceController.isConnected()) {
            return
        }

        // outside server mode, hand the current device to the service connection
        if (deviceController.currentConnection()!!.tag != "server") {
            dmcServiceConnection.bind(deviceController.currentDevice(), false)
        }

        // Only a demo connection goes on to update the volume, metadata and UI.
        if (deviceController.currentConnection()!!.tag == "demo") {
            deviceController.notifyEvent(0x2006, "demo")

            // refresh UI
            lastInputIndex = -1
            discInfo = null
            refreshInputLayout()
            val currentDevice = deviceController.currentDevice()!!
            val controlUrl = currentDevice.info.controlUrl()
            // update volumeLevel value and title
            var volLevel = volume
            // Clamp into 0..15 before storing, e.g. 20 becomes 15 and -3 becomes 0.
            if (volLevel > 15) {
                volLevel = 15
            }
            if (volLevel < 0) {
                volLevel = 0
            }
            // Any control URL not listed writes to the slot-0 demo volume.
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
            val demoIdx = ArtUtils.demoIndexOf(controlUrl)
            // update input title and artist/album title
            inputTitle = ArtUtils.demoTitle(demoIdx)
            artistName = ArtUtils.demoArtist(demoIdx)
            // Indices outside 0..15 fall back to "Demo".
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
            albumScroll!!.setScrollText(inputTitle + " - " + artistName)
            artistScroll!!.setScrollText(artistName + " - " + albumName)
            // Progress is set to 0 of 0.
            updateProgress(0, 0)
            // The play, repeat and shuffle buttons are only refreshed when a device and its play
            // info are both available.
            if (deviceController.currentDevice() != null && Helpers.roomInfo(this).playInfo != null) {
                val playInfo = Helpers.roomInfo(this).playInfo
                updatePlayButton(playInfo)
                updateRepeatButton(0, playInfo!!.repeat)
                updateShuffleButton(0, playInfo.shuffle)
            }
            artworkLoader!!.loadArtwork("demo", albumArtView, Helpers.roomInfo(this).info.controlUrl())

            // update room list
            val roomListFragment = parentFragmentManager.findFragmentByTag("RoomlistFragment") as RoomListFragment?
            roomListFragment!!.updateRooms(false)
        }
    }
}
