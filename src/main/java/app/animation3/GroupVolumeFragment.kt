/*
 * Shows a panel of volume rows for the current room's linked group and keeps the rows in step with
 * device state. expand rebuilds the rows from deviceController's current client, animates the
 * panel over 300 ms and restarts a 10-second hideRunnable delay; collapse runs the reverse
 * animation. rebuildItems makes one row per room through createRoomItemView, which files each
 * row's VolumeController and view in controlMap and viewMap under one shared key.
 * updateItemVisibility, refreshItemVolume and isAnyControlHeld find rows through those maps, and
 * updateAudioDelayLabel drives the optional audio delay row at the top.
 */
package app.animation3

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.alexa.ViewUtils
import app.analytics2.AnalyticsHelper
import app.model.ChannelSettings
import app.model.ClientEntry
import app.model.RoomInfo
import app.model.ZoneInfo
import app.base.QueueFragment
import app.nowplaying.NowPlayingFragment
import app.rooms.DispatcherHolder
import app.rooms.VolumeController
import app.search.AlertDialogFragment
import app.settings.MultiAnimatorListener
import app.ui.util.UiHelper
import app.volume.VolumeChangeListener
import com.dalratix.av.musiccastcontroller.R

/**
 * グループ音量の表示と操作を行うFragment
 * @see [VolumeController]
 */

class GroupVolumeFragment : QueueFragment() {

    lateinit var groupVolumeView: View
    lateinit var layoutBase: View
    lateinit var volumeList: LinearLayout
    lateinit var audioDelayView: View
    /**
     * Stays null until rebuildItems builds the audio delay row, so updateAudioDelayLabel does
     * nothing before then; audioDelayView is always assigned before this field, so reading it
     * after the null check is sound.
     */
    var audioDelayValue: TextView? = null

    /**
     * Shared by expand and collapse; each cancels a running animation before replacing it, so two
     * animations never drive the panel at once.
     */
    var animator: ValueAnimator? = null
    /**
     * Keyed by the room's control URL with its zone index appended, e.g. URL "ctrl" and zone 1
     * give "ctrl1"; rebuildItems clears it and createRoomItemView refills it.
     */
    val controlMap = HashMap<String, VolumeController>()
    /**
     * Uses the same keys as controlMap and holds the whole row view, so updateItemVisibility can
     * reach the power layout and sound button of a row.
     */
    val viewMap = HashMap<String, View>()
    val handler = Handler(Looper.getMainLooper())
    val hideRunnable = androidx.activity.b_2(17, this)

    /**
     * Set outside this file; while it is shown, updateAudioDelayLabel keeps its checked item in
     * step with the device or dismisses it.
     */
    @JvmField
    var audioDelayFragment: AlertDialogFragment? = null
    lateinit var adapter: AnalyticsHelper

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /** アニメション */
    fun expand() {
        // Acts only for a current client that is a linked room; a room that is not linked gets no
        // panel.
        if (deviceController.currentClient != null) {
            val roomInfo = deviceController.currentClient
            val isLinkedRoom = roomInfo!!.isLinkedRoom

            if(isLinkedRoom) {
                layoutBase.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)

                // The tag lookup may return null when that fragment isn't attached, so the call is
                // skipped through the safe call.
                val fm = parentFragmentManager
                val f =
                    fm.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
                f?.setGroupVolumeExpanded(true)

                val roomInfo = deviceController.currentClient
                roomInfo!!.status!!

                // Rows are rebuilt and the animation runs only when the panel is not already
                // visible; a repeated call on an open panel only restarts the timer.
                if (groupVolumeView.visibility != View.VISIBLE) {
                    // the rows follow the group as it is now (rooms linked since the room was chosen)
                    rebuildItems()
                    if ((animator != null) && animator!!.isRunning) {
                        animator!!.cancel()
                    }
                    // Animates from the panel's current height down to 0, e.g. 600 to 0 over 300
                    // ms; onCreateView leaves the panel INVISIBLE rather than GONE, so it has a
                    // measured height to start from.
                    animator = ValueAnimator.ofInt(groupVolumeView.height, 0)
                    animator!!.duration = 300
                    animator!!.interpolator = AccelerateDecelerateInterpolator()
                    animator!!.addUpdateListener(TranslationAnimationListener(this,0))
                    groupVolumeView.visibility = View.VISIBLE
                    animator!!.start()
                }
                // Clearing every pending message first means each call restarts the countdown:
                // calls at 0 s and 4 s run hideRunnable once, at 14 s.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(hideRunnable, (10 * 1000).toLong())
            }
        }
    }


    fun collapse() {
        // A collapse on a panel that isn't visible does nothing, and collapse itself leaves the
        // visibility unchanged.
        if (groupVolumeView.visibility == View.VISIBLE) {

            val fm = parentFragmentManager
            val f =
                fm.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
            f?.setGroupVolumeExpanded(false)

            if ((animator != null) && animator!!.isRunning) {
                animator!!.cancel()
            }
            // Runs the opposite range from expand, 0 up to the panel height.
            animator = ValueAnimator.ofInt(0, groupVolumeView.height)
            animator!!.duration = 300
            animator!!.interpolator = AccelerateDecelerateInterpolator()
            animator!!.addUpdateListener(TranslationAnimationListener(
                this,1))
            animator!!.addListener(MultiAnimatorListener(
                1,this))
            animator!!.start()
        }
    }

    fun updateAudioDelayLabel(pickupZone: String?) {

        // All three must hold: the label row exists, there is a current client, and it has a
        // syncSource.
        if (audioDelayValue != null  && (deviceController.currentClient != null) && (deviceController.currentClient?.syncSource  != null)) {

            val roomInfo = deviceController.currentClient
            // Only the current room's own control URL updates the label; a call for any other room
            // is ignored.
            val isEqual = roomInfo!!.device!!.getControlUrl() == pickupZone

            if (isEqual) {
                val currentZones = deviceController.currentClient?.syncSource

                // Maps the five known suffixes to their texts; any other suffix blanks the label.
                if ("lip_sync" == currentZones!!.suffix) {
                    audioDelayValue!!.setText(R.string.text_link_audio_delay_lipsync)
                } else if ("audio_sync" == currentZones!!.suffix) {
                    audioDelayValue!!.setText(R.string.text_link_audio_delay_audio_sync)
                } else if ("audio_sync_on" == currentZones!!.suffix) {
                    audioDelayValue!!.setText(R.string.text_link_audio_delay_audio_sync_on)
                } else if ("audio_sync_off" == currentZones!!.suffix) {
                    audioDelayValue!!.setText(R.string.text_link_audio_delay_audio_sync_off)
                } else if ("balanced" == currentZones!!.suffix) {
                    audioDelayValue!!.setText(R.string.text_link_audio_delay_balanced)
                } else {
                    audioDelayValue!!.text = ""
                }
                if (audioDelayFragment != null && audioDelayFragment!!.isShown()) {
                    // The list is rebuilt in the dialog's order and keeps only the five known
                    // values, so positions match what the dialog shows. For example, ["lip_sync",
                    // "x", "audio_sync"] with suffix "audio_sync" gives two items and position 1;
                    // with no match the position stays 0.
                    val items: MutableList<String> = ArrayList()
                    var checkedPosition = 0
                    val zonesVector = deviceController.currentClient!!.features!!.zones

                    val zones = zonesVector[zoneNum] as ZoneInfo

                    for (value in zones.linkAudioDelayList) {
                        if ("audio_sync" == value) {
                            items.add(this.getString(R.string.text_link_audio_delay_audio_sync))
                        } else if ("lip_sync" == value) {
                            items.add(this.getString(R.string.text_link_audio_delay_lipsync))
                        }else if ("audio_sync_on" == value) {
                            items.add(this.getString(R.string.text_link_audio_delay_audio_sync_on))
                        }else if ("audio_sync_off" == value) {
                            items.add(this.getString(R.string.text_link_audio_delay_audio_sync_off))
                        }else if ("balanced" == value) {
                            items.add(this.getString(R.string.text_link_audio_delay_balanced))
                        }

                        if (value == currentZones!!.suffix) {
                            checkedPosition = items.size - 1
                        }
                    }

                    audioDelayFragment!!.setCheckedItem(checkedPosition)
                }

                deviceController.currentClient?.syncSource!!
                // This check runs after the label text is set, so a true result replaces that text
                // with the disabled text, dims the row to 0.3 alpha and closes an open dialog.
                val bool = ChannelSettings.usesStabilityLink(deviceController.currentClient)
                if (bool) {
                    audioDelayValue!!.setText(R.string.text_vo_disable)
                    audioDelayView.alpha = 0.3f
                    if (audioDelayFragment != null && audioDelayFragment!!.isShown()) {
                        audioDelayFragment!!.dismiss()
                    }
                } else {
                    audioDelayView.alpha = 1F
                }
            }
        }
    }

    /**
     * Stops at the first row whose mute button is pressed or whose seekbar is being dragged; with
     * no rows it returns false.
     */
    fun isAnyControlHeld(): Boolean {
        var isHeld = false
        val uuids = controlMap.keys.toTypedArray<String>()
        for (i in uuids.indices) {
            val uuid = uuids[i]
            val controller = controlMap[uuid]!!
            if (controller.muteButton.isPressed ||
                controller.volumeSeekbar.isDragging
            ) {
                isHeld = true
                break
            }
        }
        return isHeld
    }


    fun updateMasterVolumeVisibility() {
        // The master volume text is hidden only on a wide landscape screen that is not a
        // large-screen layout. onResume and onConfigurationChanged both call this, so it follows
        // rotation.
        if (UiHelper.isWideLandscapeScreen(activity) && !UiHelper.isLargeScreenLayout(activity)) {
            groupVolumeView.findViewById<View>(R.id.text_master_volume).visibility = View.GONE
        } else {
            groupVolumeView.findViewById<View>(R.id.text_master_volume).visibility = View.VISIBLE
        }
    }

    /** 画面作成 */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, which is why the size is set right after through ViewUtils.
        groupVolumeView = inflater.inflate(R.layout.fragment_groupvolume, null)
        ViewUtils.setLayoutSize(groupVolumeView!!,-1,-1);
        layoutBase = groupVolumeView.findViewById(R.id.layout_groupvolume_base)
        volumeList = groupVolumeView.findViewById(R.id.layout_groupvolume_list)

        // Starts INVISIBLE, which is the state expand checks before it rebuilds rows and animates.
        groupVolumeView.visibility = View.INVISIBLE
        // A tap beside the rows closes the panel.
        groupVolumeView.setOnClickListener { collapse() }
        groupVolumeView.viewTreeObserver.addOnGlobalLayoutListener(WidthLayoutListener(0, this))
        adapter = AnalyticsHelper(requireActivity(),19)
        return groupVolumeView
    }

    override fun onResume() {
        super.onResume()
        val orientation = resources.configuration.orientation
        updateMasterVolumeVisibility()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateMasterVolumeVisibility()
    }


    /** 音量一覧を作り直す */
    fun rebuildItems() {
        // Does nothing without a current client, or when that client is not a linked room.
        if (deviceController.currentClient != null) {
            val roomInfo = deviceController.currentClient

            val isLinked = roomInfo!!.isLinkedRoom
            if (!isLinked)
                return

            val status = deviceController.currentClient!!.status!!
            // Clearing the views and both maps together keeps them matched; keys from an earlier
            // group don't survive a rebuild.
            volumeList.removeAllViews()

            controlMap.clear()
            viewMap.clear()

            // 音声補正
            var hasEq4Mode = deviceController.currentClient!!.hasZoneFeature("link_audio_delay")
            // Added first, so it sits above every room row, and only when the zone has the
            // link_audio_delay feature.
            if (hasEq4Mode) {
                val roomInfo = deviceController.currentClient

                audioDelayView = View.inflate(activity, R.layout.view_audio_delay, null)
                audioDelayView.setOnClickListener(RoomClickListener(
                    roomInfo!!, this,0))
                audioDelayValue = audioDelayView.findViewById(R.id.text_audio_delay_value)
                updateAudioDelayLabel(roomInfo.device!!.getControlUrl())
                volumeList.addView(audioDelayView)
            }


            // The current room's own row always comes next, ahead of the rooms linked to it.
            volumeList.addView(createRoomItemView(deviceController.currentClient!!))
            updateItemVisibility(deviceController.currentClient!!.zoneIndex, deviceController.currentClient!!.device!!.getControlUrl())

            // 子部屋の情報をすべてadd
            if (deviceController.currentClient!!.countLinkedRooms() > 0) {

                // Checks every zone of the current room's own device, 0 to zoneCount minus 1, and
                // adds those zones that are children of the current room.
                val id = deviceController.currentClient!!.device!!.getControlUrl()
                val maxZone = deviceController.currentClient?.features?.zoneCount!!

                for (zone in 0 until maxZone) {

                    val roomInfo = deviceController!!.clientManager.getRoomByKey(zone,id)
                    if(roomInfo != null ) {
                        val isParent = roomInfo!!.isChildOf(deviceController.currentClient!!)
                        if (isParent) {
                            volumeList.addView(createRoomItemView(roomInfo))
                            updateItemVisibility(roomInfo!!.zoneIndex, roomInfo!!.device!!.getControlUrl())
                        }
                    }
                }
            }

            // コントロール
            val clients = status.clientList
            val size = clients.size
            for (i in 0 until size) {
                val addr = (clients[i] as ClientEntry).ipAddress

                for (j in 0 until deviceController.clientManager.getRoomCount()) {
                    val device = deviceController.clientManager.getRoom(j)

                    if(device != null) {
                        if (device!!.device!!.ipAddress == addr) {

                            val ple =
                                (device!!.isPlayable()) && (device!!.isControllable())
                            if (ple) {

                                var isChild = device!!.isChildOf(deviceController.currentClient!!)
                                if (isChild) {

                                    volumeList.addView(createRoomItemView(device!!))
                                    updateItemVisibility(device!!.zoneIndex, device!!.device!!.getControlUrl())
                                }
                            }
                        }
                    }
                }
            }
            // Asks for a new layout so the panel measures the new rows.
            volumeList.requestLayout()
        }
    }

    /**
     * 電源状態に応じて項目の表示を更新する
     */
    fun updateItemVisibility(index: Int, pickupZone: String?) {
        // Builds the same key that createRoomItemView stored; a null pickupZone throws here.
        val uuid = pickupZone!! + index
        if (viewMap.containsKey(uuid)) {
            val view = viewMap[uuid]
            val btnSound = view!!.findViewById<View>(R.id.btn_sound_setting)
            val layoutPower = view.findViewById<View>(R.id.layout_groupvolume_power)
            val layoutVolume: View = view.findViewById<View>(R.id.include_volume)
            val roomInfo = deviceController.clientManager.getRoomByKey(index, pickupZone)

            // Without the power feature, the power overlay is hidden and the volume controls stay
            // reachable for accessibility.
            var hasPower = roomInfo != null && roomInfo.hasZoneFeature("power")
            if (hasPower) {
                //　電源onの設定
                var isOn = "on" == roomInfo!!.syncSource!!.name
                if (isOn) {
                    layoutPower.visibility = View.GONE
                    layoutVolume.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)
                    if (roomInfo!!.hasSoundProgram()) { //<-- 音声プログラムが存在any
                        btnSound.visibility = View.VISIBLE //　表示
                    }
                } else {
                    layoutPower.visibility = View.VISIBLE
                    layoutVolume.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)

                    if (roomInfo!!.hasSoundProgram()) { //<-- 音声プログラムが存在any
                        btnSound.visibility = View.INVISIBLE //<-- invisible
                    }
                }
            } else {
                layoutPower.visibility = View.GONE
                layoutVolume.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)
            }
        }


        // Runs even when no row matched the key; refreshItemVolume then finds nothing and returns.
        refreshItemVolume(index, pickupZone!!)
    }

    /**
     * Asks the matching row's controller to refresh its state; an unknown key is ignored.
     */
    fun refreshItemVolume(index: Int, pickupZone: String?) {
        val uuid = pickupZone!! + index
        if(controlMap.containsKey(uuid))
            controlMap[uuid]!!.refreshState()
    }

    /**
     * Returns the row without adding it; callers add it to volumeList. The row's controller and
     * view are stored under the control URL plus zone index key, and a second row for the same
     * room replaces the first in both maps.
     */
    fun createRoomItemView(roomInfo: RoomInfo) : View {
        val view: View = View.inflate(activity, R.layout.view_groupvolume_client, null)
        val view1 = view.findViewById<TextView>(R.id.text_roomName)
        view1.text = roomInfo.getRoomLabel(false)

        val view2 = view.findViewById<View>(R.id.include_volume);
        val view3 = view.findViewById<View>(R.id.btn_sound_setting);
        view3.setOnClickListener(RoomClickListener(roomInfo!!,this,1))
        // The sound button stays in the layout as INVISIBLE, not GONE, when the room has no sound
        // program, so the row keeps its width.
        view3!!.visibility = if (!roomInfo.hasSoundProgram()) View.INVISIBLE else View.VISIBLE

        val view4 = view.findViewById<View>(R.id.btn_groupvolume_power);
        view4.setOnClickListener(RoomClickListener(roomInfo!!,this,2))


        val controller = VolumeController(view2)
        controller!!.session = deviceController!!
        val m_id = roomInfo!!.device
        // Binds the controller to this room's zone index and control URL, the same pair that makes
        // up its map key.
        controller!!.bind(roomInfo!!.zoneIndex,m_id!!.getControlUrl())

        val eventListener = VolumeChangeListener(3, this)

        controller!!.listener = DispatcherHolder(eventListener)

        val key = m_id!!.getControlUrl()+roomInfo!!.zoneIndex

        controlMap.put(key,controller)
        viewMap.put(key,view)

        return view
    }

}
