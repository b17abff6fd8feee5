package app.listeners

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Hands a device reply (MainActivityCallbackManager.onUpdateResult: zone, command code, control
 * URL) to the open list screens that show what it brought: presets, tuner presets, recents, the
 * device playlists, the CD tracks and the radio directory's sign-in.
 */
object BrowseListUpdater {
    fun onUpdate(activity: FragmentActivity, zone: Int, command: Int, controlUrl: String?) {
        forEach(activity.supportFragmentManager) { f ->
            // the sort dialogs have no view of their own (onCreateDialog), the lists have one
            if (!f.isAdded || (f.view == null && f !is DialogFragment)) return@forEach
            when (command) {
                // netusb/getPresetInfo
                0x5001 -> when (f) {
                    is PresetListFragment -> f.refreshPresets()
                    is PresetSortFragment -> f.reloadPresets(controlUrl)
                }
                // tuner/getPresetInfo (common, am, fm, dab)
                0x4001, 0x400C, 0x400D, 0x400E -> when (f) {
                    is PresetListFragment2 -> f.refreshPresets()
                    is TunerPresetSortFragment -> f.reloadPresets(controlUrl)
                }
                // netusb/getRecentInfo
                0x5018 -> if (f is FavoritesRecentsFragment) f.refreshTrackList()
                // netusb/getMcPlaylistName, getMcPlaylist
                0x502A, 0x5026 -> when (f) {
                    is PlaylistFragment -> f.refreshList()
                    is GalreRixSortFragment -> if (controlUrl != null) f.reloadPresets(controlUrl)
                }
                // cd/getPlayInfo
                0x6001 -> if (f is ListBrowseFragment) f.refreshList()
                // netusb/getCredentials: the directory token of the room the radio screen browses
                0x501B -> if (f is NetRadioFragment && zone == f.zoneNum && controlUrl == f.controlUrl) {
                    f.applySearchQuery(f.currentZone?.alarm?.name)
                }
            }
        }
    }

    private fun forEach(fm: FragmentManager, action: (Fragment) -> Unit) {
        for (f in fm.fragments) {
            action(f)
            if (f.isAdded) forEach(f.childFragmentManager, action)
        }
    }
}
