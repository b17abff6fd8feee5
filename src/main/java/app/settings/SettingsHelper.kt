package app.settings

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.base.QueueFragment
import app.model.RoomInfo

/**
 * Small helpers of the dialog button listeners.
 */
object SettingsHelper {

    /**
     * The room the fragment shows. Throws when it shows none, so callers use it only where a room
     * is on screen.
     */
    @JvmStatic
    fun requireRoomInfoFromFragment(fragment: QueueFragment): RoomInfo {
        return fragment.currentZone!!
    }

    @JvmStatic
    fun newIntent(action: String): Intent {
        return Intent(action)
    }

    /**
     * Points intent at url and starts startIntent (the same intent, as the callers pass it) from
     * the fragment.
     */
    @JvmStatic
    fun setDataAndStart(url: String, intent: Intent, fragment: Fragment, startIntent: Intent) {
        intent.data = Uri.parse(url)
        fragment.startActivity(startIntent)
    }
}
