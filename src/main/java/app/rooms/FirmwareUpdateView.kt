/*
 * Shows one room's firmware update as a card and keeps the outcome of that update. The constructor
 * inflates the layout, fills in the room's name and picture, and builds the timeout runnable that
 * marks the update failed. Each progress report goes to updateProgress, which reads the values
 * from the room's model info and passes them to updateTotal. updateTotal draws both bars, the
 * texts and the status line. updateDone, lastProgress and pendingText hold the result, and
 * statusListener is told of a failure once.
 */
package app.rooms

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import app.model.RoomInfo
import app.reporting.LocationPrefs
import app.settings.Helpers
import com.dalratix.av.musiccastcontroller.R

class FirmwareUpdateView(activity: FragmentActivity, roomInfo: RoomInfo?) : FrameLayout(activity) {
    @JvmField
    val uiHandler: Handler = Handler(Looper.getMainLooper())
    /** Posted (again) by the update dialog on each report; runs after three silent minutes. */
    @JvmField
    val updateCallback: Runnable
    @JvmField
    val activity: Activity
    @JvmField
    val room: RoomInfo?
    @JvmField
    val statusText: TextView
    @JvmField
    val mainProgress: ProgressBar
    @JvmField
    val subProgress: ProgressBar
    @JvmField
    val progressMainText: TextView
    @JvmField
    val progressSubText: TextView
    @JvmField
    var hasFlag: Boolean = false
    /**
     * Becomes true on the first updateProgress call and is never cleared here.
     */
    @JvmField
    var hasProgress: Boolean = false
    /**
     * True only after a report whose total is exactly 10000 (a full main bar); any later lower
     * report sets it back to false.
     */
    @JvmField
    var updateDone: Boolean = false
    /**
     * Only the timeout writes this, setting it to 2, so a second run of the timeout does not
     * report the failure again.
     */
    @JvmField
    var lastProgress: Int = 0
    @JvmField
    var pendingText: String? = null
    @JvmField
    var statusListener: UpdateCallback? = null
    @JvmField
    var count: Int = 0

    /** The status line (the update dialog's name for statusText). */
    val text_status: TextView
        get() = statusText

    init {
        // The device has not reported for three minutes: the row counts as failed (code -1).
        val clickListener = Runnable {
            statusText.setText(R.string.text_fw_update_fail_update)
            pendingText = "-1"
            // With no room, the pending flag and the listener call are both skipped; only the
            // texts change.
            room?.fwUpdatePending = false
            if (lastProgress != 2) {
                lastProgress = 2
                room?.let { statusListener?.onUpdateFailure(it.deviceInfo.controlUrl) }
            }
        }
        this.updateCallback = clickListener

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the card spans the parent's width and its
        // height wraps the content.
        layoutParams = FrameLayout.LayoutParams(-1, -2)
        this.activity = activity
        room = roomInfo

        val layoutInflater = activity.layoutInflater
        // Inflated without a parent; it is attached by addView at the end of init, after every
        // field is bound.
        val view = layoutInflater.inflate(R.layout.view_fw_update, null)

        val roomNameText = view.findViewById<TextView>(R.id.text_fwupdate_roomname)
        statusText = view.findViewById<TextView>(R.id.text_fwupdate_status)
        progressMainText = view.findViewById<TextView>(R.id.text_fwupdate_progress_main)
        progressSubText = view.findViewById<TextView>(R.id.text_fwupdate_progress_sub)
        mainProgress = view.findViewById<ProgressBar>(R.id.progress_fwupdate_main)
        subProgress = view.findViewById<ProgressBar>(R.id.progress_fwupdate_sub)
        val roomPhoto = view.findViewById<ImageView>(R.id.img_room_photo)
        val cardView = view.findViewById<CardView>(R.id.cardView)

        if (roomInfo != null) {
            roomNameText.text = roomInfo.getRoomLabel(false)

            // Throws if the room has no features object.
            val features = roomInfo.features!!
            hasFlag = features.updateCancelable

            val inputMap = roomInfo.inputMap
            val zoneIndex = if (inputMap != null) {
                inputMap.getZoneValue(roomInfo.zoneIndex)
            } else {
                0
            }

            // The key is a plain string join. For example, UDN "X", zoneIndex 1 and zone value 64
            // give "X164".
            val cacheKey = roomInfo.deviceInfo.getUdn() + roomInfo.zoneIndex + zoneIndex
            // Only a zone value of exactly 64 sets this flag for the bitmap lookup; a missing
            // inputMap gives 0, so it stays false.
            val isActive = zoneIndex == 64

            val bitmap: Bitmap? = Checks.loadRoomBitmap(activity, cacheKey, isActive)
            if (bitmap != null) {
                roomPhoto.setImageBitmap(bitmap)
            } else {
                roomPhoto.setImageResource(R.drawable.img_room_00)
            }
        }

        addView(view)
    }

    fun updateProgress(roomInfo: RoomInfo) {
        hasProgress = true

        // Throws if the room has no model info.
        val firmwareState = roomInfo.modelInfo!!
        val gaDisc = firmwareState.track
        val gaModuleTVolume = firmwareState.rating
        // The whole disc value goes on as the first count, and its last three digits (nDiscTotal)
        // go on as the second.
        val bReboot = firmwareState.disc
        val nDiscTotal = firmwareState.disc % 1000

        LocationPrefs.checkMessage("FWupdate total_progress=$gaDisc")

        // With background download, a total of 7500 becomes (7500 - 5000) * 2 = 5000, shown as
        // 50.0%. Without that feature the same 7500 is drawn as-is (75.0%).
        if (
            roomInfo.hasDeviceFeature("background_download") &&
            gaDisc >= 5000
        ) {
            updateTotal((gaDisc - 5000) * 2, gaModuleTVolume, bReboot, nDiscTotal)
            return
        }

        updateTotal(gaDisc, gaModuleTVolume, bReboot, nDiscTotal)
    }

    private fun updateTotal(
        progress: Int,
        volume: Int,
        updatingChecksumD: Int,
        updatingChecksum: Int
    ) {
        // The main bar runs from 0 to 10000, so dividing by 100 gives a percentage. For example,
        // 2500 is shown as "25.0%".
        val percent = progress.toFloat() / 100.0f
        val progressText = activity.getString(R.string.text_fw_update_total) + percent + "%"
        progressMainText.text = progressText

        mainProgress.max = 10000
        mainProgress.progress = progress

        subProgress.visibility = View.VISIBLE
        subProgress.max = 100
        subProgress.progress = volume

        progressSubText.visibility = View.VISIBLE

        // For example, disc 2003 gives 2003 / 1000 = 2 and 2003 % 1000 = 3. Since 3 is below 64,
        // the fixed "32" is used, and the text so far is "40%(2/32" for a sub value of 40.
        val updatingChecksumStr = if (updatingChecksum >= 64) {
            Helpers.concatIndexedKey("", updatingChecksum, "")
        } else {
            "32"
        }

        val progressBar = StringBuilder()
            .append(volume)
            .append('%')
            .append('(')
            .append(updatingChecksumD / 1000)
            .append('/')
            .append(updatingChecksumStr)

        // The closing parenthesis and the target view are passed to Helpers.appendToView, which
        // completes the sub text.
        Helpers.appendToView(progressBar, ')', progressSubText)

        if (progress == 10000) {
            statusText.setText(R.string.text_fw_update_update_complete)
            updateDone = true
        } else {
            statusText.setText(R.string.text_fw_update_updateing)
            updateDone = false
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
