package app.nowplaying

import app.alexa.FeatureFlags
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.animation.AnimatorUpdateHandler
import app.artwork.AlbumArtLoader
import app.artwork.BitmapCache
import app.base.QueueFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior
import playback.PlaybackListener
import app.search.AlertDialogFragment
import app.settings.Helpers

/**
 * Now-playing screen; it is itself the click, long-click, touch and playback listener for its
 * views.
 */
class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener, View.OnTouchListener {

    lateinit var rootView: View

    lateinit var bottomSheetBehavior: LockableBottomSheetBehavior<View>
    lateinit var coverArt: ImageView
    var artistName: String = ""

    lateinit var thumbDownButton: ImageView
    lateinit var coverView: ImageView
    var artworkKey = ""
    lateinit var titleScroll: HorizontalAutoScroll
    lateinit var artistScroll: HorizontalAutoScroll
    lateinit var albumText: TextView
    lateinit var artistText2: TextView
    lateinit var albumScroll: HorizontalAutoScroll
    var currentMode: String = ""
    lateinit var repeatSlot: TextView
    lateinit var sourceIcon: ImageView
    lateinit var controlsView: View
    lateinit var nowPlayingView: FlingNowPlaying
    lateinit var volumeContainer: FrameLayout
    lateinit var artworkLoader: AlbumArtLoader
    lateinit var albumArtView: CrossFadeImageView
    lateinit var controlsView3: View
    lateinit var disklavierInfoLayout: View
    lateinit var appLauncherButton: View
    lateinit var subtitleText: TextView
    lateinit var appIconView: ImageView

    /**
     * Shows a yes/no confirmation for a DAB or FM tuner operation. An unknown mode returns without
     * showing any dialog. The codes 1 to 6 given to the positive listener tell it which operation
     * was confirmed.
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
        dialog.show(childFragmentManager, "")
    }

    /**
     * Needs an attached activity, a selected room and a selected input; if any is missing, the
     * views are left as they are.
     */
    fun refreshAppLink() {
        if (activity == null || getDeviceController().selectedRoom() == null || getDeviceController().selectedInput() == null) {
            return
        }
        val s2 = Helpers.requireRoomInfoFromFragment(this).device.deviceId()
        val room = getDeviceController().selectedRoom()!!.roomIndex
        val inputId = getDeviceController().selectedInput()!!.id
        // Saved launcher entries are kept per device, room and input by joining the three values
        // as text, e.g. device "dev", room 2, input "net_radio" gives "dev2net_radio".
        val key = s2 + room + inputId
        val prefs = requireActivity().getSharedPreferences("launch_edit.dat", Context.MODE_PRIVATE)

        val packageName = prefs.getString("launch_edit_package$key", null)
        val className = prefs.getString("launch_edit_name$key", null)
        prefs.getString("launch_edit_url$key", null)
        val deviceName = prefs.getString("launch_edit_device_name$key", null)

        val disklavier = Helpers.requireRoomInfoFromFragment(this).disklavier
        // Disklavier takes precedence over any saved launcher app. When its input is the selected
        // one, its web-link panel replaces the now-playing view and the method returns.
        if (disklavier != null && disklavier.enabled) {
            if (disklavier.inputId == getDeviceController().selectedInput()!!.id) {
                getDisklavierController().start("http://" + Helpers.requireRoomInfoFromFragment(this).disklavier!!.host)
                getDisklavierController()
                appLauncherButton.visibility = View.VISIBLE
                subtitleText.text = getString(R.string.text_web_link)
                appIconView.setImageResource(R.drawable.ic_disklavier)
                appIconView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.tint_color))
                nowPlayingView.visibility = View.INVISIBLE
                rootView.visibility = View.VISIBLE
                disklavierInfoLayout.visibility = View.VISIBLE
                controlsView3.visibility = View.VISIBLE
                return
            }
        }
        // Stop the Disklavier connection
        val controller = getDisklavierController()
        controller.serverUrl = null
        controller.handler.removeCallbacksAndMessages(null)
        val process = controller.process
        if (process != null) {
            process.cancel(false)
            controller.process = null
        }
        getDisklavierController()
        // Normale Ansicht aktivieren
        nowPlayingView.visibility = View.VISIBLE
        rootView.visibility = View.GONE
        disklavierInfoLayout.visibility = View.GONE
        controlsView3.visibility = View.GONE
        appIconView.clearColorFilter()
        // Only these two packages, with a saved class name, get a launcher button; any other saved
        // entry hides it.
        if (packageName != null && className != null && ("com.dalratix.av.avcontroller" == packageName || "com.dalratix.npcontroller" == packageName)
        ) {
            appLauncherButton.visibility = View.VISIBLE
            try {
                // Throws if the saved app is no longer installed; the catch then falls through to
                // hiding the button.
                val activityInfo =
                    requireActivity().packageManager.getActivityInfo(ComponentName(packageName, className), 0)
                var bitmap: Bitmap? = null
                subtitleText.text = if (deviceName == null) "" else deviceName
                // Icons are cached per package plus class, so the package manager is only asked on
                // a cache miss.
                val imageKey = packageName.plus(className)
                val cached = BitmapCache.get(imageKey)
                if (cached == null) {
                    val icon: Drawable = activityInfo.loadIcon(requireActivity().packageManager)
                    // These drawable types have no single backing bitmap, so they are drawn at
                    // intrinsic size into a new ARGB_8888 bitmap. The version check guards
                    // AdaptiveIconDrawable, which exists only from API 26. A non-positive
                    // intrinsic size makes createBitmap throw, which ends in the hidden-button
                    // path.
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
                        // A BitmapDrawable's own bitmap is cached and shown directly, without
                        // drawing a copy.
                        bitmap = icon.bitmap
                        BitmapCache.put(imageKey, bitmap)
                    }
                } else {
                    bitmap = cached
                }
                if (bitmap != null) {
                    appIconView.setImageBitmap(bitmap)
                    return
                }
                // Any other drawable type yields no bitmap: the button stays visible with an empty
                // icon.
                appIconView.setImageDrawable(null)
                return
            } catch (exc: Exception) {
            }
        }
        // Reached when no supported app is saved or the icon lookup threw.
        appLauncherButton.visibility = View.GONE
        appIconView.setImageDrawable(null)
    }

    /**
     * Binds the playback-mode and streaming-quality choices. It does nothing for a null view or
     * when there is no second element in amazonMusic. When that element is present, capabilities
     * must be non-null.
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

        val amazonmusic = Helpers.requireRoomInfoFromFragment(this).amazonMusic
        if (amazonmusic != null && amazonmusic.second != null) {
            val device = Helpers.requireRoomInfoFromFragment(this).capabilities!!
            if (device.playbackModeSupported && !amazonmusic.second!!.playback_mode_value_list
                    .isEmpty()) {
                playbackModeLayout.visibility = View.VISIBLE
                // Only "dolby_atmos" or "stereo" checks a radio button; any other value leaves
                // both unchecked.
                if ("dolby_atmos" == amazonmusic.second!!.playback_mode) {
                    atmosRadioBtn.isChecked = true
                    stereoRadioBtn.isChecked = false
                } else {
                    val isStereo = "stereo" == amazonmusic.second!!.playback_mode
                    atmosRadioBtn.isChecked = false
                    stereoRadioBtn.isChecked = isStereo
                }
                for (p in amazonmusic.second!!.playback_mode_value_list) {
                    if (p.name == "dolby_atmos") {
                        // Options lacking the mask are dimmed to 0.3 and made non-clickable.
                        // Setting a click listener makes a view clickable again, so a later rebind
                        // with the mask re-enables the button. Codes 0 to 3 tell the listener
                        // which button was pressed.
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
            val device2 = Helpers.requireRoomInfoFromFragment(this).capabilities!!
            if (device2.streamingQualitySupported && !amazonmusic.second!!.quality_value_list
                    .isEmpty()) {
                streamingQualityLayout.visibility = View.VISIBLE
                // Same rule as playback mode: only "hd_ultrahd" or "standard" checks a radio
                // button.
                if ("hd_ultrahd" == amazonmusic.second!!.quality) {
                    uhdRadioButton.isChecked = true
                    normalRadioButton.isChecked = false
                } else {
                    val isStandard = "standard" == amazonmusic.second!!.quality
                    uhdRadioButton.isChecked = false
                    normalRadioButton.isChecked = isStandard
                }
                for (p in amazonmusic.second!!.quality_value_list) {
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

    fun refreshArtwork() {
        artworkLoader.load(artworkKey, albumArtView, Helpers.requireRoomInfoFromFragment(this).appSettings.artworkSize)
    }

    fun setGroupVolumeExpanded(groupVolumeExpanded: Boolean) {
        // Only linked rooms animate the group-volume button. The angle runs from its current value
        // to 180 (expanded) or 0 (collapsed) over 200 ms, so a call during a running animation
        // continues from the present angle.
        if (getDeviceController().selectedRoom() != null && getDeviceController().selectedRoom()!!.isLinkedRoom()) {
            val animator: ValueAnimator
            if (groupVolumeExpanded) {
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
        // Non-linked rooms get an immediate reset with no animation.
        volumeContainer.background = null
        binding.btnGroupVolume.rotation = 0.0f
        binding.btnGroupVolume.contentDescription = getString(R.string.text_vo_open_group_volume)
    }

    /**
     * Stops the auto-scrolling text and records whether the sheet was fully expanded. Collapsed,
     * dragging, settling and half-expanded states all store false. commit() writes synchronously,
     * so the value is stored before this method returns.
     */
    override fun onPause() {
        super.onPause()
        titleScroll.stopScroll()
        artistScroll.stopScroll()
        albumScroll.stopScroll()
        val editor = requireActivity().getSharedPreferences("option.dat", Context.MODE_PRIVATE)
            .edit()
        editor.putBoolean(
            "nowplaying_is_opened",
            bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
        )
        editor.commit()
    }
}
