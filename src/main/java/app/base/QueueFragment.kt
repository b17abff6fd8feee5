/*
 * Serves as a base fragment that takes shared controllers from the hosting MainActivity and turns
 * a user's pick, either a cursor row or a file, into a list of MediaStore audio ids plus a start
 * index for playback. playFromCursor and playFileList build that list. playFromCursor may first
 * stop at confirmReplaceQueue's dialog. playSongList then sends the list down one of two device
 * paths and calls refreshNowPlaying. The lateinit controllers are only assigned in onStart, so the
 * play and getter methods must not run before it. createFragmentTransaction and showChildFragment
 * stack child screens over this one.
 */
package app.base

import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import app.util.StringUtils
import app.discovery.DeviceInfo
import app.dmc.DmcController
import dsp.params.DspController
import app.ui.events.MultiActionClickListener
import app.util.FileTypes
import app.model.RoomInfo
import app.nowplaying.NowPlayingFragment
import app.reporting.LocationPrefs
import app.rooms.Account
import app.rooms.DeviceController
import app.rooms.ServerConnection
import app.search.AlertDialogFragment
import app.settings.DialogClickListener
import app.ui.util.UiHelper
import java.io.File

open class QueueFragment : Fragment() {

    lateinit var mDspManager: DspController
    private lateinit var mDisklavierController: ServerConnection
    private lateinit var mDeviceController: DeviceController
    lateinit var myAccountApiManager: Account
    /**
     * Null while the fragment is detached; otherwise the cast assumes the host activity is a
     * MainActivity.
     */
    val currentHandle: DeviceInfo?
        get() = if (activity == null) null else (activity as MainActivity).currentDevice
    val currentZone: RoomInfo?
        get() {
            // A current client is not reported unless a device is also selected.
            currentHandle ?: return null
            return mDeviceController.getCurrentClient()
        }

    /**
     * Set only in onStart, when the zone found from the arguments passes the match check there.
     */
    private var selectedZone: RoomInfo? = null
    private lateinit var mDmcServiceConnection: DmcController

    @JvmField var zoneNum: Int = 0
    @JvmField var controlUrl: String? = null

    /**
     * Returns -1 when the cursor is null, has no row for this exact DATA path, or lacks the _ID
     * column. If several rows match, the first one in title order wins.
     */
    fun getSongIdFromPath(path: String): Long {
        var id = -1L
        val cursor = requireActivity()
            .contentResolver
            .query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media._ID),
                MediaStore.Audio.Media.DATA + "=?",
                arrayOf(path),
                MediaStore.Audio.Media.TITLE + " ASC",
            )
        cursor?.apply {
            if (moveToFirst()) {
                var columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                if (columnIndex >= 0) {
                    id = getString(columnIndex).toLong()
                }
            }
            close()
        }
        LocationPrefs.checkMessage("getSongIdFromPath=$id $path")
        return id
    }

    fun getZoneNum(): Int {
        // When detached this returns ZONE_NONE (0) instead of the activity's selected index.
        return if (activity == null) ZONE_NONE else (activity as MainActivity).selectedIndex
    }

    /**
     * Returns the transaction uncommitted, so the caller commits it; showFra must be non-null or
     * the !! throws.
     */
    fun createFragmentTransaction(hideFra: Fragment?, showFra: Fragment?, containerViewId: Int, tag: String?): FragmentTransaction {
        val fm = parentFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (hideFra != null) {
            // Uses slide animations when a fragment is being covered, and no enter or pop-exit
            // animation when the new fragment is the first one.
            fragmentTransaction.setCustomAnimations(
                R.anim.list_open,
                R.anim.list_exit,
                R.anim.list_back_open,
                R.anim.list_back_exit,
            )
        } else {
            fragmentTransaction.setCustomAnimations(
                R.anim.no_animation,
                R.anim.list_exit,
                R.anim.list_back_open,
                R.anim.no_animation,
            )
        }
        // The old fragment is hidden rather than removed, so popping the back stack shows it again
        // with its state intact.
        hideFra?.let { fragmentTransaction.hide(it) }
        if (tag != null) {
            fragmentTransaction.add(containerViewId, showFra!!, tag)
        } else {
            fragmentTransaction.add(containerViewId, showFra!!, null)
        }
        fragmentTransaction.addToBackStack(null)
        return fragmentTransaction
    }

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent) {}

    /**
     * Shows the now-playing panel only when its bottom sheet is not already expanded; update
     * additionally asks the activity to refresh its contents.
     */
    fun refreshNowPlaying(update: Boolean) {
        (parentFragmentManager
            .findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?)
            ?.takeUnless { it.isBottomSheetExpanded }
            ?.showNowPlayingIfHidden()

        if (update && activity != null) {
            (activity as MainActivity).updateNowPlaying()
        }
    }

    fun playSongList(pos: Int, songList: MutableList<String?>) {
        // An empty list or no selected device makes this a no-op. Past this check,
        // getCurrentClient() must be non-null, or the !! throws.
        if ((songList.size <= 0) || currentHandle == null) {
            return
        }
        val sourceId = mDeviceController.getCurrentClient()!!.syncSource?.tag
        // The first branch runs only when the sync source tag is not "server" and the device is
        // not a network device. It stages the list, start position and streaming flag on the
        // connection, marks the controller paused and sends a PUT. The other branch sends "server"
        // only to network devices, then hands the queue over directly.
        if ("server" != sourceId && !mDeviceController.isNetworkDevice()) {
            val connection = mDmcServiceConnection
            StringUtils.concat("setPlayListForWaitingInput ", pos)
            connection.streaming = true
            connection.updateDeviceSelection(connection.device, true)
            try {
                connection.service.prepareDevice(connection.deviceId)
            } catch (e: RemoteException) {
            }
            connection.sortType = pos
            connection.items = songList
            mDeviceController.paused = true
            mDeviceController.sendPut(0x2006, "server&mode=autoplay_disabled")
        } else {
            if (mDeviceController.isNetworkDevice()) {
                mDeviceController.sendPut(0x2006, "server")
            }
            mDmcServiceConnection.setPlayQueue(pos, songList)
        }
        refreshNowPlaying(true)
    }

    /**
     * pos ends up as the selected row's index within songList, not within the cursor. For example,
     * with selPos 5 and rows 1 and 3 not playable, pos drops to 3. A cursor over 30000 rows starts
     * reading at the selected row, so pos becomes 0, and the list is capped at 30000 ids either
     * way.
     */
    fun playFromCursor(cursor: Cursor, selPos: Int) {
        var pos = selPos
        val songList = ArrayList<String?>()
        if (cursor.moveToPosition(pos)) {
            val columnIndex = cursor.getColumnIndex("_data")
            if (columnIndex >= 0) {
                // If the selected row itself is not playable, a snackbar is shown and songList
                // stays empty, so the method returns below.
                if (FileTypes.isPlayable(cursor.getString(columnIndex))) {
                    val startPos: Int = if (cursor.count > 30000) pos else 0
                    pos -= startPos
                    if (cursor.moveToPosition(startPos)) {
                        // Prefer the audio_id column when present, else fall back to _id
                        val audioIdIndex = cursor.getColumnIndex("audio_id")
                        if (audioIdIndex >= 0) {
                            do {
                                if (FileTypes.isPlayable(cursor.getString(columnIndex))) {
                                    songList.add(
                                        java.lang.Long.toString(cursor.getLong(audioIdIndex)),
                                    )
                                } else if (cursor.position < selPos) {
                                    // Only skipped rows before the selection shift the index;
                                    // skipped rows after it do not.
                                    pos -= 1
                                }
                            } while ((songList.size < 30000) && cursor.moveToNext())
                        } else {
                            val idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                            do {
                                if (FileTypes.isPlayable(cursor.getString(columnIndex))) {
                                    songList.add(
                                        java.lang.Long.toString(cursor.getLong(idIndex)),
                                    )
                                } else if (cursor.position < selPos) {
                                    pos -= 1
                                }
                            } while ((songList.size < 30000) && cursor.moveToNext())
                        }
                    }
                } else {
                    UiHelper.showActivitySnackbarRes(
                        activity,
                        R.string.text_android_browse_unable_to_play,
                        0,
                    )
                }
            }
        }
        // A true result means the confirmation dialog is showing, and playback is left to its
        // positive listener, which receives the list and position.
        if ((songList.size <= 0) || confirmReplaceQueue(pos, songList)) {
            return
        }
        playSongList(pos, songList)
    }

    /**
     * Keeps only regular playable files that resolve to a MediaStore id. pos is the kept index of
     * selectPath. The method returns false if nothing resolved or the selected file was dropped,
     * and unlike playFromCursor it never asks before replacing the queue.
     */
    fun playFileList(selectPath: String?, listToPlay: ArrayList<File>): Boolean {
        var pos = -1
        val songList = mutableListOf<String?  >()
        for (file in listToPlay) {
            if (file.isFile && FileTypes.isPlayable(file.path)) {
                val id = getSongIdFromPath(file.path)
                if (id >= 0) {
                    songList.add(java.lang.Long.toString(id))
                    if (file.path == selectPath) {
                        pos = songList.size - 1
                    }
                }
            }
        }
        if ((songList.size <= 0) || (pos < 0)) {
            return false
        }
        playSongList(pos, songList)
        return true
    }

    fun confirmReplaceQueue(pos: Int, songList: ArrayList<String?>): Boolean {
        // Asks only when the current zone already has queue items; otherwise the caller plays at
        // once.
        if (currentZone == null || !currentZone!!.hasPlayQueueItems()) {
            return false
        }
        val alertFragment = AlertDialogFragment(activity)
        alertFragment.setMessage(getString(R.string.text_confirm_clear_play_queue))
        alertFragment.setPositiveButton(R.string.text_yes, MultiActionClickListener(this, songList, pos, alertFragment, 2))
        alertFragment.setNegativeButton(R.string.text_no, DialogClickListener(2, alertFragment))
        alertFragment.show(parentFragmentManager, "")
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onStart() {
        super.onStart()
        // All controllers are re-read from the activity on every start, so they always refer to
        // the activity's current instances.
        mDeviceController = (activity as MainActivity).deviceController
        mDmcServiceConnection = (activity as MainActivity).dmcServiceConnection
        mDisklavierController = (activity as MainActivity).mDisklavierController

        myAccountApiManager = (activity as MainActivity)
            .usMyAccountApiManager

        /**
         * DSP Manager
         */
        mDspManager = (activity as MainActivity).mDspManager

        if (arguments != null) {
            // Zone number defaults to 0 and the control URL to null. Without a URL, no zone lookup
            // happens.
            zoneNum = requireArguments().getInt("key_zone_num", 0)
            controlUrl = requireArguments().getString("key_control_url", null)
            val url = controlUrl
            if (url != null) {
                val curClient = mDeviceController.clientManager.findZone(zoneNum, url)
                // A found zone is adopted when none is selected yet, or when it sits on the same
                // device id as the current selection.
                if ((curClient != null) &&
                    ((selectedZone == null) || ((selectedZone!!.device.getId() == curClient.device.getId()) && (zoneNum == zoneNum)))
                ) {
                    controlUrl = url
                    selectedZone = mDeviceController.clientManager.findZone(zoneNum, url)
                }
            }
        }
    }

    fun showChildFragment(aft: Fragment?, showFra: OverlayFragment?, tag: String?) {
        // Nothing is shown while aft is present but not added, hidden, without a window token, or
        // not visible.
        if ((aft != null) && (!aft.isAdded || aft.isHidden || (aft.view == null || aft.view!!.windowToken == null) || aft.view!!.visibility != View.VISIBLE)) {
            return
        } else if ((aft == null) && (parentFragmentManager.backStackEntryCount > 0)) {
            // With no aft and a non-empty back stack, the same request is retried through PostedTask
            // after 500 ms.
            Handler(Looper.getMainLooper())
                .postDelayed(PostedTask(this, aft, showFra, tag), 500L)
        } else {
            // aft is hidden behind the new overlay in the child container, and the step is
            // recorded on the back stack.
            createFragmentTransaction(aft, showFra, R.id.layout_fragment_child, tag).commit()
        }
    }

    val deviceController: DeviceController
        /**
         * The explicit JvmName stops this getter's JVM signature from clashing with
         * getDeviceController() below; the same applies to the next two properties.
         */
        @JvmName("deviceControllerProperty") get() = mDeviceController

    fun getDeviceController(): DeviceController {
        return mDeviceController
    }

    val disklavierController: ServerConnection
        @JvmName("disklavierControllerProperty") get() = mDisklavierController

    fun getDisklavierController(): ServerConnection {
        return mDisklavierController
    }

    val dmcServiceConnection: DmcController
        @JvmName("dmcServiceConnectionProperty") get() = mDmcServiceConnection

    fun getDmcServiceConnection(): DmcController {
        return mDmcServiceConnection
    }

    fun getDspManager(): DspController {
        return mDspManager
    }

    companion object {
        /**
         * Returned by getZoneNum when no activity is attached.
         */
        const val ZONE_NONE = 0
    }
}
