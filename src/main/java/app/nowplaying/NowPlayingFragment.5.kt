package app.nowplaying

import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import app.alexa.DeviceState
import app.artwork.AlbumArtLoader
import app.base.QueueFragment
import app.playback.PlaybackListener
import app.reporting.LocationPrefs
import app.rooms.GalreRixManager
import app.rooms.TunerPanel
import app.rooms.VolumeController
import app.settings.Helpers
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.FlingNowPlaying
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll
import com.dalratix.av.musiccastcontroller.views.LockableBottomSheetBehavior
import java.util.Locale

class NowPlayingFragment : QueueFragment(), View.OnClickListener, PlaybackListener, View.OnLongClickListener, View.OnTouchListener {

    var remoteControl: VolumeController? = null
    var controlsBinding: TunerPanel? = null
    var rootLayout: View? = null
    var nowPlayingView: FlingNowPlaying? = null
    var artworkLoader: AlbumArtLoader? = null
    var albumArtView: CrossFadeImageView? = null
    var titleScroll: HorizontalAutoScroll? = null
    var artistScroll: HorizontalAutoScroll? = null
    var albumScroll: HorizontalAutoScroll? = null
    var previousButton: ImageView? = null
    var playPauseButton: ImageView? = null
    var sourceIcon: ImageView? = null
    var nextButton: ImageView? = null
    var elapsedTimeText: TextView? = null
    var controlBar: View? = null
    var bottomSheetBehavior: LockableBottomSheetBehavior? = null
    var bottomSheetView: View? = null
    var shuffleButton: ImageView? = null
    var totalTimeText: TextView? = null
    var imageCache: GalreRixManager? = null
    var progressBar: ProgressBar? = null
    var repeatButton: ImageView? = null
    var seekBar: AppCompatSeekBar? = null
    var favoriteButton: ImageView? = null

    var albumName = ""
    var artistName = ""
    var inputTitle = ""
    var lastInputIndex = -1
    var currentMode = ""
    var discInfo: String? = ""
    var needsInit = true
    var artworkKey: String = ""
    /**
     * Does nothing while local music playback is active, because handleUpdate drives the screen in
     * that mode. The rest runs only when the current room has a sync source.
     */
    fun updateNowPlaying() {
        if (dmcServiceConnection.isMusicPlayActive()) {
            return
        }
        val roomInfo =  deviceController.currentRoom()
        if (roomInfo?.syncSource != null) {
            updateAudioDropoutNotice()
            updateSignalInfo()
            val source = roomInfo.syncSource!!
            val activeKey = source.tag
            if (activeKey != null) {
                // Input-specific state is reset only when the source key changes. Repeated calls
                // for the same source only refresh the notices and the app link.
                if (artworkKey != activeKey) {
                    // Index -1 and a null discInfo keep the previous source's track position and
                    // disc data from carrying over.
                    lastInputIndex = -1
                    discInfo = null
                    artworkKey = activeKey
                    refreshInputLayout()
                    // For the "netusb" input, the old track text and play state are cleared and
                    // artwork is reloaded with an empty name and index -1 before new status
                    // arrives.
                    if ("netusb" == roomInfo.currentInputId()) {
                        albumName = ""
                        artistName = ""
                        inputTitle = ""
                        updatePlayState(null)
                        artworkLoader!!.loadArtwork(artworkKey, albumArtView, "", lastInputIndex, false)
                    }
                    deviceController.refreshStatus()
                    if (roomInfo.status.isDmrActive()) {
                        refreshPlayback()
                    }
                    // The service logo is tappable only for the "spotify" key. For other keys the
                    // listener, clickability and content description are all removed, so
                    // accessibility announces no action.
                    if ("spotify" == artworkKey) {
                        nowPlayingView?.serviceLogo?.setOnClickListener { view -> this.onClick(view) }
                        nowPlayingView?.serviceLogo?.contentDescription =
                            P(R.string.text_spotify_open)
                    } else {
                        nowPlayingView?.serviceLogo?.setOnClickListener(null)
                        nowPlayingView?.serviceLogo?.isClickable = false
                        nowPlayingView?.serviceLogo?.contentDescription = null
                    }
                }
            }
            refreshAppLink()
        }
    }
    /**
     * Controllers are assigned before the first update call, because updateNowPlaying and the
     * refresh calls use deviceController through them.
     */
    override fun c0() {
        super.c0()
        imageCache!!.roomController = deviceController
        artworkLoader!!.session = deviceController
        // needsInit makes this reset run once per fragment instance, not on every call. With empty
        // fields the album line reads " -  - ".
        if (needsInit) {
            needsInit = false
            inputTitle = ""
            artistName = ""
            albumName = ""
            artworkKey = ""
            titleScroll!!.setScrollText(inputTitle)
            albumScroll!!.setScrollText("$inputTitle - $artistName - $albumName")
            artistScroll!!.setScrollText("$artistName - $albumName")
            updateProgress(0, 0)
            updatePlayButton(null)
            updateRepeatButton(0, "off")
            updateShuffleButton(0, "off")
        }
        controlsBinding!!.commander = deviceController
        controlsBinding!!.baseFragment = this
        remoteControl!!.session = deviceController
        updateBottomNav(M().configuration.orientation)
        updateNowPlaying()
        remoteControl!!.refreshState()
        refreshPlayback()
    }
    /**
     * Updates are ignored unless local music playback is active. The type codes are 1 state
     * (String), 0 media id, 4 playlist (List), 2 repeat (Int), 3 shuffle (Int) and 5 index (Int).
     */
    fun handleUpdate(updateType: Int, updateObject: Any?) {
        if (dmcServiceConnection.isMusicPlayActive()) {
            // Setting the key to "music_play" makes updateNowPlaying see a key change once device
            // playback resumes, unless the source tag is also "music_play".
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
                        val cursor = k0().contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            arrayOf("album", "artist", "title", "duration", "_data"),
                            "_id = ?", arrayOf(updateObject.toString()), null)
                        // If the id is not in MediaStore, the room is resynced and the screen
                        // falls back to device status.
                        if (cursor == null || cursor.count == 0) {
                            cursor?.close()
                            val roomInfo =  deviceController.currentRoom()
                            dmcServiceConnection.syncRoom(roomInfo, false)
                            updateNowPlaying()
                        } else {
                            // Only the first matching row is read.
                            cursor.moveToNext()
                            // The old and new track fields are compared and replaced under one
                            // lock.
                            synchronized(this) {
                                val oldAlbum = albumName
                                val oldArtist = artistName
                                val oldTitle = inputTitle
                                val albumCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)
                                // A missing column (index below 0) or a null value becomes "".
                                albumName = (if (albumCol < 0) "" else cursor.getString(albumCol)) ?: ""
                                val artistCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)
                                artistName = (if (artistCol < 0) "" else cursor.getString(artistCol)) ?: ""
                                val titleCol = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)
                                inputTitle = (if (titleCol < 0) "" else cursor.getString(titleCol)) ?: ""
                                val dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                                // Lowercased with a fixed locale so the extension checks ignore
                                // case on any device locale, for example "SONG.FLAC" becomes
                                // "song.flac".
                                val fileName = if (dataCol < 0) "" else cursor.getString(dataCol).lowercase(Locale.ENGLISH)
                                val durationColumn =  cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)
                                if (durationColumn >= 0) {
                                    deviceController.currentRoom()
                                    var duration = cursor.getInt(durationColumn).toLong()
                                    // Disable the progress control if duration is unknown or file is wav or flac
                                    if (duration > 0 && !fileName.endsWith(".wav") && !fileName.endsWith(".wave") && !fileName.endsWith(".flac") && !fileName.endsWith(".fla")) {
                                        seekBar!!.visibility = View.VISIBLE
                                        progressBar!!.visibility = View.GONE
                                    } else {
                                        seekBar!!.visibility = View.GONE
                                        progressBar!!.visibility = View.VISIBLE
                                    }
                                    // Duration is in milliseconds and is passed as whole seconds,
                                    // so 245999 becomes 245.
                                    updateProgress((duration / 1000).toInt(), 0)
                                } else {
                                    seekBar!!.visibility = View.GONE
                                    progressBar!!.visibility = View.VISIBLE
                                    updateProgress(0, 0)
                                }
                                // Track text is redrawn only when album, artist or title actually
                                // changed.
                                if ((albumName != oldAlbum) || (artistName != oldArtist) || (inputTitle != oldTitle)) {
                                    updateTrackInfo()
                                }
                                // While DMR is active, title and artist are copied into the room
                                // and the room list row is refreshed, if that fragment exists.
                                if (deviceController.currentRoom() != null) {
                                    if (deviceController.currentRoom()!!.status.isDmrActive()) {
                                        deviceController.currentRoom()!!.dmrTitle = inputTitle
                                        deviceController.currentRoom()!!.dmrArtist = artistName
                                        deviceController.currentRoom()!!
                                        val roomList = K().D("RoomlistFragment") as RoomListFragment?
                                        if (roomList != null) {
                                            val roomStatus = deviceController.currentRoom()!!.status.inputName()!!
                                            roomList.updateRoomStatus(deviceController.currentRoom()!!.zoneIndex, roomStatus, false)
                                        }
                                    }
                                }
                            }
                            cursor.close()
                        }
                        if (deviceController.currentRoom() != null &&
                            Helpers.requireRoomInfoFromFragment(this).status.isDmrActive()
                        ) {
                            Helpers.requireRoomInfoFromFragment(this).dmrMediaId = updateObject.toString()
                        }
                        // Artwork is requested for every id update, even when no MediaStore row
                        // was found.
                        artworkLoader!!.loadArtwork("music_play", albumArtView, updateObject)
                    }

                    4 -> {
                        if (updateObject is List<*>) {
                            LocationPrefs.checkWarningMessage("UPDATE_PLAYLIST size=${updateObject.size}")
                            // A new playlist invalidates the stored index.
                            lastInputIndex = -1
                        }
                    }

                    2 -> {
                        LocationPrefs.checkWarningMessage("UPDATE_REPEAT $updateObject")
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
                // A null update object clears the track text and play state, whatever the type.
                albumName = ""
                artistName = ""
                inputTitle = ""
                updatePlayState(null)
            }
        }
    }


    /**
     * During local playback the icon is always shown. Otherwise it is shown only for "netusb" with
     * a positive input id, or for "cd" when the room has a TOC.
     */
    fun updateSourceIcon() {
        if (dmcServiceConnection.isMusicPlayActive()) {
            sourceIcon!!.visibility = View.VISIBLE
            sourceIcon!!.setImageResource(DeviceState.getInputIconS(G(), "music_play"))
        } else {
            if (!StringUtils.isCurrentInput(this, "netusb") ||
                Helpers.requireRoomInfoFromFragment(this).getInputId(artworkKey) <= 0
            ) {
                if ("cd" != artworkKey) {
                    sourceIcon!!.visibility = View.GONE
                    return
                }
                if (!deviceController.currentRoom()!!.hasToc()) {
                    sourceIcon!!.visibility = View.GONE
                    return
                }
            }
            sourceIcon!!.visibility = View.VISIBLE
            // The value from getInputId is used directly as the image resource.
            sourceIcon!!.setImageResource(deviceController.currentRoom()!!.getInputId(artworkKey))
        }
    }


}
