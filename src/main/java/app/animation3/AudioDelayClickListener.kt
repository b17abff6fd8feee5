package app.animation3

import android.view.View
import android.widget.AdapterView
import app.model.RoomInfo

/**
 * Row tap in GroupVolumeFragment's link audio delay choice. The rows follow [values] (the zone's
 * link_audio_delay options the dialog lists); the picked one is sent to [room] (setLinkAudioDelay)
 * and the dialog closes.
 */
class AudioDelayClickListener(
    private val values: List<String>,
    private val fragment: GroupVolumeFragment,
    private val room: RoomInfo
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val value = values.getOrNull(position) ?: return
        fragment.deviceController.sendRequest(room.device!!.getControlUrl(), 0x200B, room.zoneIndex, value)
        fragment.audioDelayFragment?.dismiss()
    }
}
