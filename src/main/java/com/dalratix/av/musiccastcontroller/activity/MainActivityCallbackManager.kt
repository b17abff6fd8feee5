package com.dalratix.av.musiccastcontroller.activity

import androidx.appcompat.widget.AppCompatCheckBox
import app.discovery.DeviceInfo
import app.nowplaying.NowPlayingFragment
import app.nowplaying.SourceFragment
import app.reporting.LocationPrefs
import app.rooms.ChangeListener
import app.rooms.DeviceController
import app.rooms.NetworkCallback
import app.search.AlertDialogFragment
import app.surround.McSurroundMenuFragment
import app.surround.SurroundBuildFragment
import com.dalratix.av.musiccastcontroller.R
import app.ui.DiagnosticsDialog
import app.ui.DisklavierSettingsDialog
import app.ui.PlayQueueDialogFragment
import app.ui.SoundSettingsFragment
import app.ui.DismissListener
import app.ui.events.MainEventHandler
import app.ui.events.MultiActionClickListener

/**
 * Receives the replies of the room manager (all rooms) and of the device controller (the room on
 * screen) and passes them on to the screens MainActivity hosts.
 */
class MainActivityCallbackManager(val activity: MainActivity, val controller: DeviceController) :
    NetworkCallback, ChangeListener {

    /**
     * A room of this zone and control URL got new data: its views are redrawn, and while the
     * splash is up the search result is checked again.
     */
    override fun onUpdateResult(requestType: Int, status: Int, response: String?) {
        if (activity.isFinishing) {
            return
        }
        if (response != null) {
            activity.updateDevice(requestType, response)
        }
        (activity.supportFragmentManager.findFragmentByTag("SoundFragment") as SoundSettingsFragment?)?.onUpdateResult(requestType, status, response)
        (activity.supportFragmentManager.findFragmentByTag("DiagnosticsFragment") as DiagnosticsDialog?)?.onUpdateResult(status)
        // 20513 is the play queue (a page of it, or a new playing index): the open queue screen redraws.
        if (status == 20513) (activity.supportFragmentManager.findFragmentByTag("PlayQueueFragment") as PlayQueueDialogFragment?)?.updatePlayQueue()
        // 4101: the device keeps no network in standby (its reply was not "on"): the user confirms the standby.
        if (status == 4101 && response != null) confirmStandby(requestType, response)
        // 4144: the player-piano link was saved; its open settings screen goes on (or closes).
        if (status == 4144) (activity.supportFragmentManager.findFragmentByTag("DisklavierSettingFragment") as DisklavierSettingsDialog?)?.onConnectionChecked(true)
        // the open list screens (presets, recents, playlists, CD tracks, radio) follow the reply
        app.listeners.BrowseListUpdater.onUpdate(activity, requestType, status, response)
        // 8211: a room's scene names; the scene rows of the room on screen show them.
        if (status == 8211 && response != null) (activity.supportFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?)?.refreshSceneControl(requestType, response)
        // 8193 is the zone status, which carries the power state of the room on screen.
        if (status == 8193 && response == activity.currentDevice?.controlUrl && requestType == activity.selectedIndex) {
            activity.updatePowerState()
        }
        // The room on screen: its now-playing view follows the new data (input, play info).
        if (response == activity.currentDevice?.controlUrl && requestType == activity.selectedIndex) {
            (activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?)?.onRoomDataChanged()
        }
        if (!activity.isSplashHidden()) {
            activity.removeSplashIfReady(false)
        }
    }

    /**
     * Asks before a standby the device at [controlUrl] could not be woken from (no network in
     * standby); Ok sends it with force, and the box stops the question (MultiActionClickListener kind 0).
     */
    private fun confirmStandby(zone: Int, controlUrl: String) {
        val check = AppCompatCheckBox(activity)
        check.setText(R.string.text_do_not_show_again)
        val dialog = AlertDialogFragment(activity)
        dialog.setMessage(R.string.text_power_off_with_network_standby_off)
        dialog.setContentView(check)
        dialog.setPositiveButton(R.string.text_ok, MultiActionClickListener(check, MainEventHandler(activity), controlUrl, zone))
        dialog.setNegativeButton(R.string.text_cancel, DismissListener(0))
        dialog.show(activity.supportFragmentManager, "")
    }

    /**
     * A room was added to the manager: the lists are rebuilt and the location choice, if open,
     * gets the new location.
     */
    override fun onAssetList(deviceInfo: DeviceInfo?, requestType: Int) {
        if (activity.isFinishing) {
            return
        }
        activity.refreshFragments(false)
        activity.updateLocationDialog()
        if (!activity.isSplashHidden()) {
            activity.removeSplashIfReady(false)
        }
    }

    /**
     * [requestType] is the play time (seconds) the device at [response] reports (net/USB or CD):
     * the room on screen keeps it in the play info of its input and its now-playing view shows it.
     */
    override fun onDeviceInfo(requestType: Int, response: String?) {
        LocationPrefs.checkMessage("onDeviceInfo $requestType $response")
        val room = controller.currentClient
        if (room != null && response == activity.currentDevice?.controlUrl) {
            if ("cd" == room.getCurrentSourceName()) room.cdPlayInfo?.playTime = requestType else room.playInfo?.playTime = requestType
            (activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?)?.onRoomDataChanged()
        }
    }

    override fun onFetchResult(deviceInfo: DeviceInfo?, requestType: Int) {
        val controlUrl = deviceInfo?.controlUrl ?: return
        activity.updateDevice(requestType, controlUrl)
    }

    override fun onLoginResult(requestType: Int, response: String?) {
        if (response != null) {
            activity.updateDevice(requestType, response)
        }
    }

    override fun onRegistrationResult(requestType: Int, status: Int, response: String?) {
        LocationPrefs.checkMessage("onRegistrationResult $requestType $status")
        if (requestType == 4144) (activity.supportFragmentManager.findFragmentByTag("DisklavierSettingFragment") as DisklavierSettingsDialog?)?.onConnectionChecked(false)
        activity.refreshFragments(false)
    }

    override fun onTokenReceived(token: String?) {
        LocationPrefs.checkMessage("onTokenReceived")
        activity.refreshFragments(false)
    }

    override fun onAccountError(requestType: Int, status: Int, response: String?, detail: String?) {
        LocationPrefs.checkLogMessage("onAccountError $requestType $status $detail")
        activity.refreshFragments(false)
    }

    override fun onAccountLoaded(requestType: Int, status: Int, response: String?, detail: String?, extra: String?) {
        LocationPrefs.checkMessage("onAccountLoaded $requestType $status")
        // 32776 is the result of a surround (pairing) control request: status is its error code,
        // response the control URL, detail "build" or "release", extra the result text.
        if (requestType == 32776) {
            val fm = activity.supportFragmentManager
            if ("release" == detail) {
                (fm.findFragmentByTag("McSurroundMenuFragment") as McSurroundMenuFragment?)?.onReleaseResult(status, response, extra)
            } else {
                (fm.findFragmentByTag("McSurroundBuildFragment") as SurroundBuildFragment?)?.onBuildResult(status, response, extra)
            }
            return
        }
        activity.refreshFragments(false)
    }

    override fun onStatusChanged(requestType: Int, response: String?) {
        if (response != null) {
            activity.updateDevice(requestType, response)
        }
    }

    /**
     * The volume range of the room on screen changed.
     */
    override fun onRangeChanged(minVolume: Int, maxVolume: Int) {
        activity.updateNowPlaying()
    }

    /**
     * The room on screen answered request [volume] (its command code); now playing and, for a
     * status reply, the power overlay follow it.
     */
    override fun onValueChanged(volume: Int) {
        activity.updateNowPlaying()
        app.listeners.BrowseListUpdater.onUpdate(activity, controller.zone, volume, controller.device?.getControlUrl())
        // A preset list the now-playing option menu asked for.
        (activity.supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?)?.onPresetInfo(volume)
        if (volume == 8193) {
            activity.updatePowerState()
        }
    }
}
