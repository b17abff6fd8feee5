package app.nowplaying

import android.view.View
import com.dalratix.av.musiccastcontroller.R
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of R.layout.fragment_nowplaying: the views NowPlayingFragment and its callers reach
 * through `binding`.
 */
class ControlBinding(
    val rootLayout: View,
    val content: ConstraintLayout,
    val roomButton: View,
    val textRoomName: TextView,
    val linkButton: View,
    val playPauseLayout: View,
    val groupVolumeArea: View,
    val btnGroupVolume: ImageView,
    val soundSettingButton: View,
    val serviceLogo: ImageView
) {
    // Other screens name the same views by their role.
    val artistText2: TextView get() = textRoomName
    val playButtonLayout: View get() = playPauseLayout
    val flipView: ImageView get() = btnGroupVolume
    /** The sound button, shown only for rooms with a sound program. */
    val soundProgramButton: View get() = soundSettingButton

    companion object {
        @JvmStatic
        fun bind(view: View): ControlBinding {
            return ControlBinding(
                view.findViewById(R.id.layout_nowplaying),
                view.findViewById(R.id.content),
                view.findViewById(R.id.layout_room_button),
                view.findViewById(R.id.text_room_name),
                view.findViewById(R.id.btn_link_nowplaying),
                view.findViewById(R.id.layout_play_pause),
                view.findViewById(R.id.layout_group_volume_area),
                view.findViewById(R.id.btn_group_volume),
                view.findViewById(R.id.btn_sound_setting_mini),
                view.findViewById(R.id.img_service_logo)
            )
        }
    }
}
