package com.dalratix.av.musiccastcontroller.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import artwork.ArtUtils
import colors.ContextColors
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.devices.TempData
import app.search.AlertDialogFragment
import app.discovery.DeviceInfo
import app.dmc.ClickHandler
import app.ui.events.MainEventHandler
import app.animation3.GroupVolumeFragment
import app.alexa.DeviceState
import network.NetworkMonitor
import nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import nowplaying.SourceFragment
import app.nowplaying.TabHostFragment
import presets.PresetPagerFragment
import app.reporting.LocationPrefs
import app.rooms.Checks
import app.rooms.DeviceController
import app.rooms.MyAccountManager
import shortcuts.ShortcutHelper
import app.tasks.ResultListener

/**
 * Holds the selected device and zone in currentDevice and selectedIndex, and passes selection
 * changes on to the fragments it hosts.
 */
class MainActivity : AppCompatActivity(), ResultListener, ClickHandler, View.OnClickListener {
    var anchorView: View? = null
    var appController: DeviceController? = null
    var alertDialog: AlertDialogFragment? = null
    var lastDeviceUdn: String? = null
    var lastUdn: String? = null
    var fadeAnimator: ValueAnimator? = null
    var dialogHelper: MyAccountManager? = null
    var tempData: TempData? = null
    var ixdavanSelectDialog: AlertDialogFragment? = null
    var isDeviceConnected = false
    var currentDevice: DeviceInfo? = null
    var selectedIndex = 0
    @JvmField
    var isSetupComplete = false
    var initialized = true
    val handler = Handler(Looper.getMainLooper())
    var roomSelectedByUser = false
    var isPaused = false
    var eventHandler: MainEventHandler? = null
    var mainTabHostFragment: TabHostFragment? = null
    var pendingZoneNumber = 0
    var headerView: View? = null
    var footerView: View? = null
    var overlayView: View? = null
    var networkMonitor: NetworkMonitor? = null
    var retryCount = 0
    var isDemoMode = false
    var lastSourceIndex = 0
    var pendingRestart = false
    var openPresetsOnSelect = false

    /**
     * Makes deviceInfo and zoneIndex the current selection and updates the hosted fragments.
     * Nothing happens when deviceInfo is null or the privacy policy has not been accepted.
     */
    fun setDevice(deviceInfo: DeviceInfo?, zoneIndex: Int, isUserSelection: Boolean, isUserSelectedRoom: Boolean) {
        if (deviceInfo == null) return
        val agreementPrefs = getSharedPreferences("user_agreement.dat", MODE_PRIVATE)
        // A missing agreement key reads as false, so nothing can be selected until the flag has
        // been stored as true.
        if (!agreementPrefs.getBoolean("user_agreement_privacy_policy_2", false)) return

        LocationPrefs.checkMessage("setDevice " + deviceInfo.controlUrl)

        val previousDevice = currentDevice

        // Same device means the same control URL and the same zone index. A previous device with a
        // null control URL never counts as the same, so the full switch below runs.
        val sameDevice = previousDevice?.controlUrl != null
            && previousDevice.controlUrl == deviceInfo.controlUrl
            && selectedIndex == zoneIndex
        if (!sameDevice) {
            currentDevice = deviceInfo
            selectedIndex = zoneIndex
            val dc = deviceController
            dc.attachDevice(currentDevice, selectedIndex)

            val serviceConnection = dmcServiceConnection
            // The room found here is handed to the service connection. When no room matches,
            // deviceId becomes null, and setPlaybackId receives that null.
            val room = deviceController.clientManager.findRoom(selectedIndex, currentDevice!!.controlUrl)
            serviceConnection.device = room
            if (room != null) {
                serviceConnection.deviceId = room.deviceInfo.udn
            } else {
                serviceConnection.deviceId = null
            }
            // A RemoteException from the bound service is only logged, so the rest of the switch
            // still runs.
            try {
                if (serviceConnection.isCurrentDeviceListed) {
                    serviceConnection.service!!.setPlaybackId(serviceConnection.deviceId)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            if (dmcServiceConnection.isCurrentDeviceListed) {
                dmcServiceConnection.refreshState()
            }

            // save device UDN; demo devices are stored under separate keys
            val savedUdn = currentDevice!!.udn
            // UDNs with the demo prefix are saved under their own key, so selecting a demo device
            // does not replace the last real device.
            val isDemoDevice = savedUdn != null && savedUdn.startsWith("udid:0000000-000")
            val editor = getSharedPreferences("device_info.dat", MODE_PRIVATE).edit()
            editor.putString(
                if (isDemoDevice) "key_last_device_udn_for_demo" else "key_last_device_udn",
                savedUdn
            )
            // commit() writes synchronously, so the saved UDN is stored before the fragments are
            // refreshed.
            editor.commit()

            // save zone index separately
            val zoneEditor = getSharedPreferences("device_info.dat", MODE_PRIVATE).edit()
            zoneEditor.putInt(
                if (isDemoMode) "key_last_zone_number_for_demo" else "key_last_zone_number",
                zoneIndex
            )
            zoneEditor.commit()

            popChildFragment()

            val nowPlayingAdapter = supportFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment
            if (deviceController.isDeviceConnected) {
                nowPlayingAdapter.updateArtwork(ArtUtils.getArtworkKey(deviceInfo.controlUrl!!))
            }
            if (nowPlayingAdapter.isDetailShown() && isUserSelection) {
                nowPlayingAdapter.closeDetail()
            }
            // These per-device values are cleared so nothing cached for the previous device
            // carries into the updates that follow.
            nowPlayingAdapter.artworkKey = ""
            nowPlayingAdapter.lastInputIndex = -1
            nowPlayingAdapter.discInfo = null
            nowPlayingAdapter.updateNowPlaying()
            nowPlayingAdapter.refreshPlayback()
            nowPlayingAdapter.updateSignalInfo()
            nowPlayingAdapter.updatePlaybackControls()

            val sourceFrag = supportFragmentManager.findFragmentByTag("SourceFragment") as SourceFragment?
            if (sourceFrag != null) {
                sourceFrag.loadRecentInputs()
            }

            if (sourceFrag != null) {
                sourceFrag.refreshRecentPreview()
            }

            val groupFrag = supportFragmentManager.findFragmentByTag("GroupVolumeFragment") as GroupVolumeFragment?
            if (groupFrag != null) {
                groupFrag.rebuildItems()
            }
        }

        // This part runs on every call, including a repeat selection of the same device and zone.
        // Labels, visibility, status requests and shortcuts therefore follow the latest client
        // state even when the block above was skipped.
        val dc = deviceController
        val udn = deviceInfo.controlUrl
        val client = dc.clientManager.findRoom(zoneIndex, udn)
        if (client != null) {
            val fm = supportFragmentManager
            val nowPlaying = fm.findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
            if (nowPlaying != null) {
                // Labels are read from the now-playing fragment's controller, not from the client
                // found above. Each !! throws if that controller has no current client.
                nowPlaying.roomNameText!!.text = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                nowPlaying.binding.artistText2.text = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                nowPlaying.binding.roomButton.contentDescription = nowPlaying.deviceController.currentClient!!.getRoomLabel(true)
                // The zone row is hidden only for a non-main zone that lacks the current-zone
                // feature. Zone 0 always shows it.
                if (nowPlaying.deviceController.currentClient!!.zoneIndex != 0
                    && !nowPlaying.deviceController.currentClient!!.hasCurrentZoneFeature()
                ) {
                    nowPlaying.zoneView!!.visibility = View.GONE
                } else {
                    nowPlaying.zoneView!!.visibility = View.VISIBLE
                }
                nowPlaying.roomBinder!!.bind(nowPlaying.zoneNumber, nowPlaying.deviceInfo!!.controlUrl!!)
                nowPlaying.roomBinder!!.refresh()
            }

            updateHeaderState()

            val mainFragment = fm.findFragmentByTag("MainFragment") as MainFragment?
            mainFragment?.handlePowerOnState()

            if (mainFragment != null) {
                mainFragment.binding.labelEight.setText(mainFragment.deviceController.currentClient!!.getRoomLabel(false))
                mainFragment.updateLinkList()

                run {
                    if (mainFragment.deviceController.currentClient!!.hasSoundProgram()) {
                        mainFragment.binding.dividerMiddle.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.dividerMiddle.visibility = View.INVISIBLE
                    }
                }

                run {
                    if (mainFragment.deviceController.currentClient!!.zoneIndex == 0 || mainFragment.deviceController.currentClient!!.hasCurrentZoneFeature()) {
                        mainFragment.binding.iconSecondary.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.iconSecondary.visibility = View.INVISIBLE
                    }
                }

                run {
                    // && binds tighter than ||. The primary icon shows for any zone with the sleep
                    // feature, and for zone 0 only when the room has the date_and_time, alarm or
                    // multi_alarm service.
                    if (mainFragment.deviceController.currentClient!!.hasZoneFeature("sleep")
                        || mainFragment.deviceController.currentClient!!.hasServiceId("date_and_time") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                        || mainFragment.deviceController.currentClient!!.hasServiceId("alarm") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                        || mainFragment.deviceController.currentClient!!.hasServiceId("multi_alarm") && mainFragment.deviceController.currentClient!!.zoneIndex == 0
                    ) {
                        mainFragment.binding.iconPrimary.visibility = View.VISIBLE
                    } else {
                        mainFragment.binding.iconPrimary.visibility = View.INVISIBLE
                    }
                }
            }

            mainFragment?.refreshRoomPhoto()

            val sourceFragment = fm.findFragmentByTag("SourceFragment") as SourceFragment?
            sourceFragment?.refreshSceneList(zoneIndex, udn!!)

            // Status requests and the input notices are sent only for a user selection.
            if (isUserSelection) {
                roomSelectedByUser = true
                // && binds tighter than ||. The room picker is hidden when it is visible and its
                // fade has not started, or whenever isUserSelectedRoom is false. Otherwise only
                // the now-playing bottom sheet collapses.
                if (mainTabHostFragment!!.roomSelectView!!.visibility == View.VISIBLE
                    && !mainTabHostFragment!!.fadeAnimator!!.isStarted
                    || !isUserSelectedRoom
                ) {
                    mainTabHostFragment!!.hideRoomSelect(isUserSelectedRoom)
                } else {
                    val tabNowPlaying = mainTabHostFragment!!.childFragmentManager
                        .findFragmentById(R.id.layout_fragment_nowplaying) as NowPlayingFragment?
                    tabNowPlaying?.collapseBottomSheet()
                }

                // Grouped rooms: refresh the status of every linked client as well
                if (deviceController.currentClient!!.isGroupServer()) {
                    // Slave rooms are matched by IP address. Any slave not known to the controller
                    // is skipped.
                    val group = deviceController.currentClient!!.groupInfo!!
                    for (slave_info in group.distribution.slaves) {
                        val slaveRoom = deviceController.findRoomByIp(slave_info.ip_address)
                        if (slaveRoom != null) {
                            deviceController.sendZoneCommand(4105, slaveRoom.zoneIndex, slaveRoom.deviceInfo.controlUrl)
                        }
                    }
                }
                deviceController.sendCommand(4105, null)
                if (deviceController.currentClient!!.hasLinkFeature()) {
                    deviceController.sendCommand(4140, null)
                }
                // Each findRoom(...)!! throws if no room is listed for this zone and control URL.
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasSystemFeature("analytics")) {
                    deviceController.sendZoneCommand(4155, zoneIndex, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasZoneFeature("scene_info_for_app")) {
                    deviceController.sendZoneCommand(8211, zoneIndex, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasNetworkFeature("play_queue")) {
                    deviceController.clientManager.loadPlayQueue(zoneIndex, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasNetworkFeature("streaming_service_use")) {
                    // The streaming service and stop_alarm requests always use zone 0, whatever
                    // zone was selected.
                    deviceController.sendZoneCommand(20530, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.hasServiceId("stop_alarm")) {
                    deviceController.sendZoneCommand(40968, 0, deviceInfo.controlUrl)
                }
                if (deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.supportsIxdavan()) {
                    // Ixdavan data is loaded only once. The CD notice below is checked only on a
                    // later selection, after the data is loaded.
                    if (!deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.ixdavan.isLoaded()) {
                        deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!.ixdavan.load(0, null)
                    } else if (deviceController.currentClient?.status != null) {
                        val status = deviceController.currentClient!!.status
                        // Several disc matches for the inserted CD that have not been confirmed yet
                        if ("cd" == status?.input
                            && deviceController.currentClient!!.ixdavan.results.size > 1
                            && !deviceController.currentClient!!.ixdavan.isConfirmed()
                        ) {
                            val controlUrl = deviceController.currentClient!!.deviceInfo.controlUrl
                            val currentZone = deviceController.currentClient!!.zoneIndex
                            showIxdavanNoticeDialog(currentZone, deviceController.currentClient!!.ixdavan, controlUrl)
                        }
                    }
                }
                val input = deviceController.currentClient?.status?.input
                if ("airplay" == input || "spotify" == input) {
                    showExternalControlNotice()
                }
            }

            // This is a one-shot flag, cleared before any check. If the source fragment is absent
            // or the room is not powered on, the preset request is dropped.
            if (openPresetsOnSelect) {
                openPresetsOnSelect = false
                if (sourceFragment != null) {
                    val room = deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)!!
                    if ("on" == room.status?.power) {
                        val presetFragment = PresetPagerFragment()
                        val bundle = Bundle()
                        bundle.putString("key_control_url", sourceFragment.deviceInfo!!.controlUrl)
                        bundle.putInt("key_zone_num", sourceFragment.zoneNumber)
                        presetFragment.arguments = bundle
                        sourceFragment.showChildFragment(null, presetFragment, "PresetPagerFragment")
                    }
                }
            }

            // Launcher shortcuts for the selected room
            if (Build.VERSION.SDK_INT >= 25 && !deviceInfo.isDemo) {
                val room = deviceController.clientManager.findRoom(zoneIndex, deviceInfo.controlUrl)
                if (room != null) {
                    val deviceUdn = deviceInfo.udn
                    val shortcutManager = getSystemService(ShortcutManager::class.java)
                    val shortcuts = ArrayList<ShortcutInfo>()

                    val appIntent = Intent(this, MainActivity::class.java)
                    appIntent.action = "android.intent.action.MAIN"
                    appIntent.addCategory("android.intent.category.LAUNCHER")
                    appIntent.flags = 270532608
                    // Without a UDN the intent carries no extras, so the shortcut only opens the
                    // app.
                    if (deviceUdn != null) {
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                        appIntent.putExtra("com.dalratix.av.musiccastcontroller.mainview", true)
                    }
                    ShortcutHelper.prepareBuilder()
                    val roomShortcut = ShortcutHelper.roomShortcutBuilder(this)
                        .setShortLabel(room.getRoomLabel(false))
                        .setLongLabel(room.getRoomLabel(false))
                        .setIcon(android.support.v4.media.m_2.e(this))
                        .setIntent(appIntent)
                        .build()
                    shortcuts.add(roomShortcut)

                    val nowPlayingIntent = Intent(this, MainActivity::class.java)
                    nowPlayingIntent.action = "android.intent.action.MAIN"
                    nowPlayingIntent.addCategory("android.intent.category.LAUNCHER")
                    nowPlayingIntent.flags = 270532608
                    if (deviceUdn != null) {
                        nowPlayingIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                        nowPlayingIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                    }
                    ShortcutHelper.prepareBuilder()
                    val nowPlayingShortcut = ShortcutHelper.nowPlayingShortcutBuilder(this)
                        .setShortLabel(getString(R.string.text_nowplaying))
                        .setLongLabel(getString(R.string.text_nowplaying))
                        .setIcon(android.support.v4.media.m_2.B(this))
                        .setIntent(nowPlayingIntent)
                        .build()
                    shortcuts.add(nowPlayingShortcut)

                    // The favorites shortcut is added only for rooms with favorites. Otherwise two
                    // shortcuts are published.
                    if (room.hasFavorites()) {
                        val favoritesIntent = Intent(this, MainActivity::class.java)
                        favoritesIntent.action = "android.intent.action.MAIN"
                        favoritesIntent.addCategory("android.intent.category.LAUNCHER")
                        favoritesIntent.flags = 270532608
                        if (deviceUdn != null) {
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.udn", deviceUdn)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.zone", zoneIndex)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.mainview", true)
                            favoritesIntent.putExtra("com.dalratix.av.musiccastcontroller.favorite", true)
                        }
                        ShortcutHelper.prepareBuilder()
                        val favoritesShortcut = ShortcutHelper.favoritesShortcutBuilder(this)
                            .setShortLabel(getString(R.string.text_favorites))
                            .setLongLabel(getString(R.string.text_favorites))
                            .setIcon(android.support.v4.media.m_2.D(this))
                            .setIntent(favoritesIntent)
                            .build()
                        shortcuts.add(favoritesShortcut)
                    }
                    ShortcutHelper.publish(shortcutManager, shortcuts)
                }
            }
        }
    }

    fun refreshNowPlaying() {
        mainTabHostFragment!!.showRoomSelect()
    }

    /**
     * Inputs 0 and 64 are handed to Checks.loadArtwork. Other inputs are built here once and
     * cached under udn + zoneIndex + inputId. For example, udn "abc", zone 1 and input 5 give the
     * key "abc15".
     */
    fun loadZoneArtwork(zoneIndex: Int, inputId: Int, udn: String) {
        if (inputId == 0 || 64 == inputId) {
            Checks.loadArtwork(udn, zoneIndex, inputId, this, false)
            return
        }

        // Check cache first
        if (Checks.getCachedBitmap(this, udn + zoneIndex + inputId, false) != null) return

        if (inputId < 128) {
            // Inputs below 128 use the drawable from DeviceState.colorMap, falling back to -1 when
            // the input has no entry.
            val bitmap = BitmapFactory.decodeResource(resources, DeviceState.colorMap[inputId] ?: -1)
            Checks.saveArtwork(udn, zoneIndex, inputId, bitmap, this, false)
        } else {
            // Inputs from 128 on are drawn as a plain colour tile
            val colorIndex = DeviceState.colorIndex(inputId)
            // A negative colour index returns without caching anything, so the next call tries
            // again.
            if (colorIndex < 0) return
            val bottomSampled = BitmapFactory.decodeResource(resources, R.drawable.img_room_for_color)
                .copy(Bitmap.Config.ARGB_8888, /*isMutable*/ true)
            val canvas = Canvas(bottomSampled)
            canvas.clipRect(0, 0, bottomSampled.width, bottomSampled.height)
            canvas.drawColor(ContextColors.resolve(this, colorIndex))
            Checks.saveArtwork(udn, zoneIndex, inputId, bottomSampled, this, false)
        }
    }
}
