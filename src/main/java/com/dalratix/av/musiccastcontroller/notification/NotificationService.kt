/*
 * Keeps a foreground notification and a media session in step with one zone of a networked device.
 * onStartCommand receives the device and zone and hands them to a DeviceCommander held in a static
 * field. The controller's change callbacks then feed updateTrackInfo, updateStatus and
 * updateChannelIndex. These compare the new data with the last shown values and call
 * updateNotification only on a change. updateNotification rebuilds the RemoteViews, media metadata
 * and playback state from scratch. Button taps return as package-scoped broadcasts to
 * NotificationActionReceiver, which turns them into controller commands; the volume button opens
 * the TalnoVanForNotification popup activity instead.
 */
package com.dalratix.av.musiccastcontroller.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.RemoteViews

import androidx.appcompat.app.c0_2
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

import app.alexa.FeatureFlags
import app.analytics2.AnalyticsHelper
import app.artwork.ImageCallback
import app.artwork.ImageLoader
import app.bundle.CrashlyticsSettings
import app.discovery.DeviceInfo
import app.json.AmazonMusicConfig
import app.reporting.LocationPrefs
import app.rooms.ChangeListener
import app.rooms.DeviceCommander
import app.rooms.NetworkCallback
import app.rooms.VolumeController
import app.settings.Helpers
import app.talnovan.TalnoVanRunnable

/**
 * The service is its own controller listener, client-manager callback and image callback, so the
 * controller's and the image loader's updates reach it only through the overrides below; most of
 * those callback overrides are empty.
 */
class NotificationService : Service(), ChangeListener, ImageCallback, NetworkCallback {

    /**
     * The controller lives in a static field so that NotificationActionReceiver and the popup
     * activity can reach it without a service reference. This includes the receiver instance that
     * handles media buttons. onCreate replaces it with a new instance each time the service is
     * created.
     */
    companion object {
        @JvmField
        var musicCastController: DeviceCommander? = null
    }

    /**
     * True only between an onStartCommand that carried extras and clearNotification;
     * updateNotification, onValueChanged and onUpdateResult do nothing while it is false.
     */
    var running = false
    /**
     * Created in onCreate; onLoginResult may switch it to remote volume handling, and onDestroy
     * deactivates and releases it.
     */
    var mediaSession: MediaSessionCompat? = null
    /**
     * Non-null only after onLoginResult installed it; from then on updateStatus keeps its
     * currentVolume equal to the zone's bandwidth.
     */
    var volumeProvider: NotificationVolumeProvider? = null
    /**
     * Set in onCreate only for Android N and later; only then does loaded album art toggle the
     * background image view.
     */
    var showAlbumArtBackground = false
    /**
     * NotificationActionReceiver logs each handled notification action through it by name.
     */
    var commandSender: AnalyticsHelper? = null
    var notificationManager: NotificationManagerCompat? = null
    /**
     * The last built notification; onStartCommand passes it to startForeground, so
     * updateNotification must have run before that call.
     */
    var notification: Notification? = null
    var actionReceiver: NotificationActionReceiver? = null
    /**
     * Registered in onCreate for the two Wi-Fi broadcasts and unregistered in onDestroy.
     */
    var wifiReceiver: c0_2? = null

    /**
     * Control URL and zone of the attached device, taken from the start intent; onUpdateResult
     * ignores updates for any other pair.
     */
    var deviceControlUrl: String? = null
    var zoneNumber = 0

    /**
     * These fields hold what the notification last showed. updateStatus compares the zone's tag,
     * name, bandwidth and stereo against input, power, volume and muted, and updateTrackInfo
     * compares title, artist and playback; a mismatch triggers a rebuild.
     */
    var muted = false
    var albumArt: Bitmap? = null
    var title = ""
    var artist = ""
    var playback = ""
    var input = ""
    var power = ""
    /**
     * Starting at -1 makes the first real value differ and trigger a rebuild, unless that value is
     * itself -1.
     */
    var volume = -1
    var channelIndex = -1
    /**
     * Holds the albumArtId whose art was last requested; updateStatus resets it to -1 so the art
     * is requested again.
     */
    var lastTrackIndex = -1

    // ImageCallback
    override fun onLoading() {}

    /**
     * Receives the art requested in updateTrackInfo; a null bitmap clears the art, and the rebuild
     * then falls back to a placeholder drawable.
     */
    override fun onLoaded(artwork: Bitmap?) {
        albumArt = artwork
        updateNotification()
    }

    /**
     * Account and registration results are not used by this service.
     */
    override fun onAccountLoaded(statusCode: Int, requestId: Int, controlUrl: String, type: String, result: String) {}
    override fun onAccountError(statusCode: Int, requestId: Int, controlUrl: String, message: String) {}

    /**
     * Installs a volume provider only when the "use_notification_volume_provider" preference is
     * true. It is seeded with the sync channel's volume and bandwidth. syncChannel!! throws if the
     * room has no sync source. The provider is kept so updateStatus can compare its current volume with later
     * bandwidth values.
     */
    override fun onLoginResult(statusCode: Int, controlUrl: String) {
        // The !! relies on onCreate, which creates the controller before setting this service as
        // the client-manager callback.
        val controller = musicCastController!!
        val room = controller.clientManager.findRoom(statusCode, controlUrl)
        if (room != null) {
            // Runs for every login of a found room, whether or not a volume provider is installed
            // afterwards.
            updateChannelIndex()
            val syncChannel = room.syncSource
            if (room.hasZoneFeature("volume") && !syncChannel!!.hasFlag(FeatureFlags.VOLUME_DISABLED)) {
                val volumePercentage = syncChannel.volume
                val currentVolume = syncChannel.bandwidth
                // Reads the private preference file "option.dat"; the default false leaves the
                // session's local volume handling in place.
                val useVolumeProviderMethod = getSharedPreferences("option.dat", 0).getBoolean("use_notification_volume_provider", false)
                if (useVolumeProviderMethod) {
                    volumeProvider = NotificationVolumeProvider(volumePercentage, currentVolume)
                    // setPlaybackToRemote makes the session report remote playback, so hardware
                    // volume keys adjust this provider while the session is active; a later login
                    // replaces the provider.
                    mediaSession!!.setPlaybackToRemote(
                        volumeProvider ?: throw IllegalArgumentException("volumeProvider may not be null!")
                    )
                }
            }
        }
    }

    override fun onFetchResult(deviceInfo: DeviceInfo?, returnCode: Int) {}
    override fun onRegistrationResult(returnCode: Int, source: Int, controlUrl: String) {}
    /**
     * Called for every change the controller reports, without the URL and zone filter of
     * onUpdateResult. Change 20482 refreshes track info, 8193 refreshes status and 4128 refreshes
     * the input index; any other code is ignored.
     */
    override fun onValueChanged(changeType: Int) {
        if (!running) return
        when (changeType) {
            20482 -> updateTrackInfo()
            8193 -> updateStatus()
            4128 -> updateChannelIndex()
            else -> {}
        }
    }
    override fun onDeviceInfo(returnCode: Int, controlUrl: String) {}
    override fun onTokenReceived(controlUrl: String) {}
    override fun onStatusChanged(requestType: Int, controlUrl: String) {}
    override fun onRangeChanged(minVolume: Int, maxVolume: Int) {}
    override fun onAssetList(deviceInfo: DeviceInfo?, requestType: Int) {}
    /**
     * Only updates for the attached device and zone pass; unlike onValueChanged, this has no
     * input-index case.
     */
    override fun onUpdateResult(zone: Int, changeType: Int, controlUrl: String) {
        if (!running || controlUrl != deviceControlUrl || zoneNumber != zone) return
        when (changeType) {
            20482 -> updateTrackInfo()
            8193 -> updateStatus()
            else -> {}
        }
    }

    /**
     * The service is started, never bound; returning null refuses binding.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        val isAndroid24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        showAlbumArtBackground = isAndroid24
        notificationManager = NotificationManagerCompat.from(this)

        // Channels exist only from O; on older versions NotificationCompat ignores the builder's
        // channel id.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannels.createChannel(getString(R.string.text_room_control_notification_title))
            NotificationChannels.configure(channel)
            val nm = getSystemService("notification") as NotificationManager
            nm.createNotificationChannel(channel)
        }

        // The runtime instance holds the service, so the named actions can reach packageName,
        // commandSender and clearNotification.
        actionReceiver = NotificationActionReceiver(this)

        // Each broadcast PendingIntent built in updateNotification uses one of these actions.
        // ACTION_VOLUME is listed too, though the notification's volume button launches the popup
        // activity directly.
        val intentFilter = IntentFilter().apply {
            addAction("com.dalratix.av.musiccast.ACTION_PAUSE")
            addAction("com.dalratix.av.musiccast.ACTION_PLAY")
            addAction("com.dalratix.av.musiccast.ACTION_SKIP")
            addAction("com.dalratix.av.musiccast.ACTION_STOP")
            addAction("com.dalratix.av.musiccast.ACTION_BACK")
            addAction("com.dalratix.av.musiccast.ACTION_POWER")
            addAction("com.dalratix.av.musiccast.ACTION_VOLUME")
            addAction("com.dalratix.av.musiccast.ACTION_SEEK_FORWARD")
            addAction("com.dalratix.av.musiccast.ACTION_SEEK_BACKWARD")
            addAction("android.intent.action.MEDIA_BUTTON")
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, matching the package
        // set on each notification intent.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        wifiReceiver = c0_2(2, this)
        // Listens for both the Wi-Fi enable-state and the network-state broadcasts.
        val intentFilter2 = IntentFilter("android.net.wifi.WIFI_STATE_CHANGED").apply {
            addAction("android.net.wifi.STATE_CHANGE")
        }
        ContextCompat.registerReceiver(this, wifiReceiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED)

        // A fresh controller for each service instance. Listener and callback both point here, so
        // onValueChanged and the client-manager overrides receive its updates. Polling starts
        // before onStartCommand attaches any device.
        musicCastController = DeviceCommander(this)
        musicCastController!!.apply {
            sendZoneId = false
            clientManager.autoReconnect = false
            listener = this@NotificationService
            clientManager.callback = this@NotificationService
            enablePolling()
        }

        // Media-button intents name the receiver class as their component, rather than the
        // instance registered above.
        val mediaButtonName = ComponentName(this, NotificationActionReceiver::class.java)
        var mediaButtonFlags = PendingIntent.FLAG_UPDATE_CURRENT
        // From S a PendingIntent must declare its mutability, so the immutable flag is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaButtonFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        val buttonIntent = Intent("android.intent.action.MEDIA_BUTTON").apply { component = mediaButtonName }
        val mediaPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, mediaButtonFlags)

        // The session gets the receiver component and pending intent above, and is activated only
        // after its flags and callback are set.
        mediaSession = MediaSessionCompat(this, "NotificationService", mediaButtonName, mediaPendingIntent)
        mediaSession!!.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession!!.setCallback(MediaSessionCallback())
        mediaSession!!.setActive(true)

        // Used by the receiver to log notification actions.
        commandSender = AnalyticsHelper(this, 19)
    }

    override fun onDestroy() {
        // clearNotification first sets running to false, so any callback that arrives during the
        // rest of teardown skips its rebuild.
        clearNotification()

        actionReceiver?.let { unregisterReceiver(it) }
        wifiReceiver?.let { unregisterReceiver(it) }

        // Listener and callback are cleared before polling stops and the device disconnects, so
        // the controller holds no reference back to this service during disconnect.
        musicCastController?.apply {
            listener = null
            clientManager.callback = null
            disablePolling()
            disconnect()
            clearDevices()
        }

        // The session is deactivated before it is released.
        mediaSession?.apply {
            isActive = false
            release()
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart with a null intent, or an intent without extras, changes nothing here.
        if (intent?.extras != null) {
            // running must be true before updateNotification, which otherwise returns at once and
            // leaves notification null for startForeground.
            running = true
            updateNotification()
            // The notification is built before the device is attached, so it reflects whatever
            // client the controller already holds. Later callbacks replace it under the same id 1.
            startForeground(1, notification)

            // The start intent must carry a DeviceInfo under "device_description_info"; "zone"
            // defaults to 0 when absent.
            val deviceInfo = intent.getSerializableExtra("device_description_info") as DeviceInfo
            deviceControlUrl = deviceInfo.getControlUrl()
            zoneNumber = intent.getIntExtra("zone", 0)

            // Connect, refresh the device entry, then attach it to the zone. From then on, change
            // callbacks for this URL and zone pass the filter in onUpdateResult.
            musicCastController!!.apply {
                connect(null, 0)
                updateDevice(deviceInfo)
                attachDevice(deviceInfo, zoneNumber)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Used by onDestroy and the STOP action. Id 1 matches the id given to startForeground, and
     * stopForeground(true) removes the notification as well.
     */
    fun clearNotification() {
        running = false
        notificationManager!!.cancel(1)
        stopForeground(true)
    }

    /**
     * Rebuilds the notification and session state from the current controller data in one of three
     * cases. With no client or sync source, it shows the app-name layout with only a close button.
     * A powered-on "netusb" source with playback info adds the expanded layout with transport
     * buttons and track text. Anything else gets the compact room layout with the input icon as
     * session artwork.
     */
    fun updateNotification() {
        if (!running) return
        val notificationBuilder = NotificationCompat.Builder(this, "channel_id_2")
        
        // FLAG_UPDATE_CURRENT makes each rebuild replace the extras of the existing PendingIntent
        // with the same action, instead of creating a new one.
        var semaphoreFlags = PendingIntent.FLAG_UPDATE_CURRENT
        val metadataExtras = Bundle()
        val mediaMetadataBuilder = MediaMetadataCompat.Builder()
        val customActions = ArrayList<PlaybackStateCompat.CustomAction>()
        // Every broadcast carries the package name under "key_bundle_extra";
        // NotificationActionReceiver ignores broadcasts whose value differs.
        metadataExtras.putString("key_bundle_extra", packageName)
        val extrasBundle = metadataExtras

        val stopIntent = Intent("com.dalratix.av.musiccast.ACTION_STOP").putExtras(extrasBundle).setPackage(packageName)

        // From S a mutability flag is required: U and later use immutable intents, while S through
        // T use mutable ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            semaphoreFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            }
        }

        // All these PendingIntents share request code 0. They stay distinct because their actions
        // differ, so ACTION_PLAY and ACTION_PAUSE, for example, never collapse into one token.
        val stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, semaphoreFlags)

        
        val playPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_PLAY").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        
        val pausePendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_PAUSE").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        
        val skipPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_SKIP").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        val backPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_BACK").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        val powerPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_POWER").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        
        val fwdPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_SEEK_FORWARD").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        val backwardPendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent("com.dalratix.av.musiccast.ACTION_SEEK_BACKWARD").putExtras(extrasBundle).setPackage(packageName),
            semaphoreFlags
        )

        // The volume button starts the popup activity directly; FLAG_ACTIVITY_NEW_TASK is needed
        // because the launch comes from outside an activity.
        val volumeIntent = Intent(this, TalnoVanForNotification::class.java).apply {
            action = "com.dalratix.av.musiccast.ACTION_VOLUME"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            `package` = packageName
        }
        // Each later cancel() on one of these tokens disables that button until the next rebuild
        // creates the token again.
        val volumePendingIntent = PendingIntent.getActivity(this, 0, volumeIntent, semaphoreFlags)

        // Defaults for the no-device case: STATE_NONE, position and update time 0, speed 0 and no
        // actions.
        var playbackStateActions: Long = 0
        var playbackPosition: Long = 0
        var updateTime: Long = 0
        var pState: Int = PlaybackStateCompat.STATE_NONE
        var speed = 0.0f
        val controller = musicCastController

        // The device branches run only with a controller, a current client and a sync source;
        // otherwise the minimal layout further down is built.
        if (controller != null && controller.currentClient != null && Helpers.requireRoomInfoFromService(controller).syncSource!=null) {
            val room = Helpers.requireRoomInfoFromService(controller)
            val roomName = room.getRoomLabel(false)
            val syncChannel = room.syncSource
            // The sync channel's tag is the input id used for the icon, the translated name and
            // the "siriusxm" and "pandora" checks.
            val inputId = syncChannel!!.tag

            val detailedInputStatus = room.playInfo
            
            // getInputId yields a drawable resource id, which feeds both the layout image and the
            // bitmap below.
            val imageId = room.getInputId(inputId)
            
            // BitmapFactory cannot decode a vector resource, so VectorDrawable and VectorDrawableCompat are drawn
            // onto an ARGB_8888 bitmap at their intrinsic size. iconBitmap is only used as artwork
            // in the compact-only branch.
            val drawable:Drawable? = ContextCompat.getDrawable(this, imageId)
            val iconBitmap: Bitmap = if (drawable is VectorDrawableCompat || drawable is VectorDrawable) {
                val bitmap = Bitmap.createBitmap(
                    drawable!!.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            } else {
                BitmapFactory.decodeResource(resources, imageId)
            }

            // The compact layout is always set in the device branches; the expanded layout below
            // is added on top only for playable sources.
            val zoneStatus = RemoteViews(packageName, R.layout.notification_layout)
            zoneStatus.setImageViewResource(R.id.img_notification_input, imageId)
            zoneStatus.setTextViewText(R.id.text_notification_room, roomName)
            zoneStatus.setTextViewText(R.id.text_notification_input, room.getTranslatedName(inputId))
            zoneStatus.setOnClickPendingIntent(R.id.btn_notification_power, powerPendingIntent)
            zoneStatus.setViewVisibility(R.id.btn_notification_power, View.VISIBLE)
            zoneStatus.setOnClickPendingIntent(R.id.btn_notification_volume, volumePendingIntent)
            zoneStatus.setOnClickPendingIntent(R.id.btn_notification_close, stopPendingIntent)

            // Any name other than "on" hides the volume button and cancels its intent; the power
            // icon is the same drawable either way.
            if ("on" == syncChannel.name) {
                zoneStatus.setImageViewResource(R.id.btn_notification_power, R.drawable.ic_round_power_settings_new_24)
                // The volume button appears when volume or mute is usable. If stereo is true, it
                // shows the off icon. Otherwise, with an enabled volume feature, bandwidth 0 or
                // less gives the off icon and bandwidth 35 gives the up icon. Every other case
                // gives the up icon.
                if ((room.hasZoneFeature("volume") && !syncChannel.hasFlag(FeatureFlags.VOLUME_DISABLED)) || (room.hasZoneFeature("mute") && !syncChannel.hasFlag(FeatureFlags.MUTE_DISABLED))) {
                    zoneStatus.setViewVisibility(R.id.btn_notification_volume, View.VISIBLE)
                    if (syncChannel.stereo) {
                        zoneStatus.setImageViewResource(
                            R.id.btn_notification_volume,
                            R.drawable.ic_round_volume_off_24
                        )
                    } else if (room.hasZoneFeature("volume")) {
                        if (!syncChannel.hasFlag(FeatureFlags.VOLUME_DISABLED)) {
                            if (syncChannel.bandwidth <= 0) {
                                zoneStatus.setImageViewResource(
                                    R.id.btn_notification_volume,
                                    R.drawable.ic_round_volume_off_24
                                )
                            } else {
                                zoneStatus.setImageViewResource(
                                    R.id.btn_notification_volume,
                                    R.drawable.ic_round_volume_up_24
                                )
                            }
                        } else {
                            zoneStatus.setImageViewResource(
                                R.id.btn_notification_volume,
                                R.drawable.ic_round_volume_up_24
                            )
                        }
                    } else {
                        zoneStatus.setImageViewResource(
                            R.id.btn_notification_volume,
                            R.drawable.ic_round_volume_up_24
                        )
                    }
                } else {
                    zoneStatus.setViewVisibility(R.id.btn_notification_volume, View.GONE)
                    // Cancelling the token means the hidden button no longer fires.
                    volumePendingIntent.cancel()
                }
            } else {
                zoneStatus.setImageViewResource(R.id.btn_notification_power, R.drawable.ic_round_power_settings_new_24)
                zoneStatus.setViewVisibility(R.id.btn_notification_volume, View.GONE)
                volumePendingIntent.cancel()
            }

            notificationBuilder.setContentTitle(getString(R.string.app_name))
            notificationBuilder.setSmallIcon(R.drawable.localfilecontroller_statusbar_icon_2)
            notificationBuilder.setCustomContentView(zoneStatus)
            val nowMillis = System.currentTimeMillis()
            notificationBuilder.setWhen(nowMillis)
            // Tapping the notification body opens MainActivity.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(
                this,
                0,
                Intent(this, MainActivity::class.java),
                semaphoreFlags
            ))

            // The expanded layout needs power on, the "netusb" source and playback info without
            // NO_PLAYBACK_INFO; this check is what keeps detailedInputStatus non-null below.
            if ("on" == syncChannel.name && "netusb" == room.getCurrentSourceName() && detailedInputStatus != null && !detailedInputStatus.hasFlag(FeatureFlags.NO_PLAYBACK_INFO)) {
                val statusMeta = RemoteViews(packageName, R.layout.notification_layout_big)
                statusMeta.setImageViewResource(R.id.img_notification_input, imageId)
                statusMeta.setTextViewText(R.id.text_notification_room, roomName)
                statusMeta.setTextViewText(R.id.text_notification_input, room.getTranslatedName(inputId))
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_power, powerPendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_volume, volumePendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_close, stopPendingIntent)

                // The same power and volume rules as the compact layout, applied to the expanded
                // one.
                if ("on" == syncChannel.name) {
                    statusMeta.setImageViewResource(R.id.btn_notification_power, R.drawable.ic_round_power_settings_new_24)
                    if ((room.hasZoneFeature("volume") &&
                                !syncChannel.hasFlag(FeatureFlags.VOLUME_DISABLED)) ||
                        (room.hasZoneFeature("mute") &&
                                !syncChannel.hasFlag(FeatureFlags.MUTE_DISABLED))) {
                        statusMeta.setViewVisibility(R.id.btn_notification_volume, View.VISIBLE)
                        if (syncChannel.stereo) {
                            statusMeta.setImageViewResource(R.id.btn_notification_volume, R.drawable.ic_round_volume_off_24)
                        } else if (room.hasZoneFeature("volume")) {
                            if (!syncChannel.hasFlag(FeatureFlags.VOLUME_DISABLED)) {
                                if (syncChannel.bandwidth <= 0) {
                                    statusMeta.setImageViewResource(R.id.btn_notification_volume, R.drawable.ic_round_volume_off_24)
                                } else {
                                    statusMeta.setImageViewResource(R.id.btn_notification_volume, R.drawable.ic_round_volume_up_24)
                                }
                            } else {
                                statusMeta.setImageViewResource(R.id.btn_notification_volume, R.drawable.ic_round_volume_up_24)
                            }
                        } else {
                            statusMeta.setImageViewResource(R.id.btn_notification_volume, R.drawable.ic_round_volume_up_24)
                        }
                    } else {
                        statusMeta.setViewVisibility(R.id.btn_notification_volume, View.GONE)
                        volumePendingIntent.cancel()
                    }
                } else {
                    statusMeta.setImageViewResource(R.id.btn_notification_power, R.drawable.ic_round_power_settings_new_24)
                    statusMeta.setViewVisibility(R.id.btn_notification_volume, View.GONE)
                    volumePendingIntent.cancel()
                }

                // Artwork order: the loaded bitmap first. Failing that, input "pandora" gets
                // img_noalbumart_for_pandora, and any other input gets a resource from
                // randomAlbumArtResource. The choice also goes into the session metadata as a
                // bitmap.
                if (albumArt != null) {

                    statusMeta.setImageViewBitmap(R.id.img_notification_albumart, albumArt)
                    mediaMetadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", albumArt)
                    // On N and later the background view shows only for input "siriusxm"; on older
                    // versions the layout's own visibility is left as it is.
                    if (showAlbumArtBackground) {
                        statusMeta.setViewVisibility(R.id.img_notification_albumart_background, if ("siriusxm" == inputId) View.VISIBLE else View.GONE)
                    }
                } else if ("pandora" == inputId) {
                    statusMeta.setImageViewResource(R.id.img_notification_albumart, R.drawable.img_noalbumart_for_pandora)
                    mediaMetadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", BitmapFactory.decodeResource(resources, R.drawable.img_noalbumart_for_pandora))
                } else {
                    statusMeta.setImageViewResource(R.id.img_notification_albumart, CrashlyticsSettings.randomAlbumArtResource())
                    mediaMetadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", BitmapFactory.decodeResource(resources, CrashlyticsSettings.randomAlbumArtResource()))
                }

                // title and artist are the values cached by updateTrackInfo; updateStatus may have
                // reset them to empty strings.
                statusMeta.setTextViewText(R.id.text_notification_title, title)
                statusMeta.setTextViewText(R.id.text_notification_sub, artist)
                
                mediaMetadataBuilder.putString("android.media.metadata.TITLE", title)
                mediaMetadataBuilder.putString("android.media.metadata.ARTIST", artist)

                statusMeta.setOnClickPendingIntent(R.id.btn_notification_pause, pausePendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_play, playPendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_next, skipPendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_prev, backPendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_seek_bwd, backwardPendingIntent)
                statusMeta.setOnClickPendingIntent(R.id.btn_notification_seek_fwd, fwdPendingIntent)

                // Only "play" shows the pause button. "pause" and any other value show the play
                // button: "pause" gives STATE_PAUSED, and everything else, including the empty
                // string updateStatus leaves, gives STATE_STOPPED.
                if ("play" == playback) {
                    statusMeta.setViewVisibility(R.id.btn_notification_pause, View.VISIBLE)
                    statusMeta.setViewVisibility(R.id.btn_notification_play, View.GONE)
                    pState = PlaybackStateCompat.STATE_PLAYING
                    updateTime = SystemClock.elapsedRealtime()
                    // With the PAUSE flag the button shows the pause icon and the action mask is
                    // 2L; without it, the stop icon and 1L.
                    if (detailedInputStatus.hasFlag(FeatureFlags.PAUSE)) {
                        statusMeta.setImageViewResource(R.id.btn_notification_pause, R.drawable.ic_round_pause_24)
                        playbackStateActions = 2L
                    } else {
                        statusMeta.setImageViewResource(R.id.btn_notification_pause, R.drawable.ic_round_stop_24)
                        playbackStateActions = 1L
                    }
                } else {
                    statusMeta.setViewVisibility(R.id.btn_notification_play, View.VISIBLE)
                    statusMeta.setViewVisibility(R.id.btn_notification_pause, View.GONE)
                    if ("pause" == playback) {
                        pState = PlaybackStateCompat.STATE_PAUSED
                        updateTime = SystemClock.elapsedRealtime()
                    } else {
                        pState = PlaybackStateCompat.STATE_STOPPED
                        updateTime = SystemClock.elapsedRealtime()
                    }
                    // When the play button shows, the mask starts at 4L.
                    playbackStateActions = 4L
                }
                
                // Seek support replaces track skipping: if either seek flag is set, next and
                // previous are hidden and no skip action is added. For example, SEEK_FORWARD alone
                // shows only the forward button, labelled with seekForwardStep.
                if (detailedInputStatus.hasFlag(FeatureFlags.SEEK_FORWARD) || detailedInputStatus.hasFlag(FeatureFlags.SEEK_BACKWARD)) {
                    statusMeta.setViewVisibility(R.id.btn_notification_next, View.GONE)
                    statusMeta.setViewVisibility(R.id.btn_notification_prev, View.GONE)
                    if (detailedInputStatus.hasFlag(FeatureFlags.SEEK_FORWARD)) {
                        statusMeta.setViewVisibility(R.id.btn_notification_seek_fwd, View.VISIBLE)
                        statusMeta.setTextViewText(R.id.text_seek_fwd, detailedInputStatus.seekForwardStep.toString())
                    } else {
                        statusMeta.setViewVisibility(R.id.btn_notification_seek_fwd, View.GONE)
                    }
                    if (detailedInputStatus.hasFlag(FeatureFlags.SEEK_BACKWARD)) {
                        statusMeta.setViewVisibility(R.id.btn_notification_seek_bwd, View.VISIBLE)
                        statusMeta.setTextViewText(R.id.text_seek_bwd, detailedInputStatus.seekBackwardStep.toString())
                    } else {
                        statusMeta.setViewVisibility(R.id.btn_notification_seek_bwd, View.GONE)
                    }
                } else {
                    // Without seek flags, next and previous each appear, and add their skip action
                    // to the mask, only when their own flag is set.
                    statusMeta.setViewVisibility(R.id.btn_notification_seek_fwd, View.GONE)
                    statusMeta.setViewVisibility(R.id.btn_notification_seek_bwd, View.GONE)
                    if (detailedInputStatus.hasFlag(FeatureFlags.NEXT)) {
                        statusMeta.setViewVisibility(R.id.btn_notification_next, View.VISIBLE)
                        playbackStateActions = playbackStateActions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    } else {
                        statusMeta.setViewVisibility(R.id.btn_notification_next, View.GONE)
                    }
                    if (detailedInputStatus.hasFlag(FeatureFlags.PREVIOUS)) {
                        statusMeta.setViewVisibility(R.id.btn_notification_prev, View.VISIBLE)
                        playbackStateActions = playbackStateActions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    } else {
                        statusMeta.setViewVisibility(R.id.btn_notification_prev, View.GONE)
                    }
                }
                notificationBuilder.setCustomBigContentView(statusMeta)
                playbackPosition = -1L
            } else {
                // Compact case: the transport tokens are cancelled because their buttons are not
                // shown, while power and close stay live.
                backPendingIntent.cancel()
                pausePendingIntent.cancel()
                playPendingIntent.cancel()
                skipPendingIntent.cancel()
                backwardPendingIntent.cancel()
                fwdPendingIntent.cancel()
                // The session shows the room name as title, the translated input name as artist
                // and the input icon as artwork, in STATE_PLAYING.
                mediaMetadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", iconBitmap)
                mediaMetadataBuilder.putString("android.media.metadata.TITLE", roomName)
                mediaMetadataBuilder.putString("android.media.metadata.ARTIST", room.getTranslatedName(inputId))
                updateTime = SystemClock.elapsedRealtime()
                playbackPosition = -1L
                pState = PlaybackStateCompat.STATE_PLAYING
            }
            // Both device branches report speed 1.0.
            speed = 1.0f
        } else {
            notificationBuilder.setSmallIcon(R.drawable.localfilecontroller_statusbar_icon_2)
            notificationBuilder.setContentTitle(getString(R.string.app_name))
            val nowMillis = System.currentTimeMillis()
            notificationBuilder.setWhen(nowMillis)
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this,0,Intent(this,MainActivity::class.java),
                semaphoreFlags))

            // Only the app name and the close button are shown here.
            val texts = RemoteViews(packageName, R.layout.notification_layout)
            texts.setTextViewText(R.id.text_notification_room, getString(R.string.app_name))
            texts.setViewVisibility(R.id.btn_notification_volume, View.GONE)
            texts.setViewVisibility(R.id.btn_notification_power, View.GONE)
            texts.setOnClickPendingIntent(R.id.btn_notification_close, stopPendingIntent)

            notificationBuilder.setCustomContentView(texts)
            // Buttons that are hidden have their tokens cancelled; the close button's token is
            // kept.
            powerPendingIntent.cancel()
            volumePendingIntent.cancel()
            backPendingIntent.cancel()
            pausePendingIntent.cancel()
            playPendingIntent.cancel()
            skipPendingIntent.cancel()
            // Position and update time are both 0, alongside the STATE_NONE and speed 0 defaults.
            playbackPosition = 0
            updateTime = playbackPosition
        }
        // Metadata and playback state are replaced on every rebuild, in all three cases.
        mediaSession!!.setMetadata(mediaMetadataBuilder.build())
        mediaSession!!.setPlaybackState(PlaybackStateCompat.Builder()
            .setState(pState, playbackPosition, speed, updateTime)
            .setActions(playbackStateActions)
            .build())

        // From N the custom views sit inside the system decoration and the timestamp is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val style: NotificationCompat.Style = NotificationCompat.DecoratedCustomViewStyle()
            notificationBuilder.setStyle(style)
            notificationBuilder.setShowWhen(false)
        }

        notificationBuilder.setChannelId("channel_id_2")
        notification = notificationBuilder.build()

        // Without the grant the notification is only stored; onStartCommand still passes it to
        // startForeground.
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            val manager = notificationManager!!
            val builtNotification = notification!!
            // NotificationManagerCompat queues side-channel notifications itself and posts the
            // others directly.
            manager.notify(1, builtNotification)
        }
    }

    /**
     * Acts only for the "netusb" source with playback info. It refreshes the cached title, artist
     * and playback, and requests new album art when albumArtId changes.
     */
    fun updateTrackInfo() {
        val controller = musicCastController!!
        if (controller.currentClient != null && Helpers.requireRoomInfoFromService(controller).syncSource !=null) {
            val room = controller.currentClient!!
            if ("netusb" == room.getCurrentSourceName()) {
                val detailedInputStatus = Helpers.requireRoomInfoFromService(controller).playInfo
                if (detailedInputStatus != null) {
                    val nullableTitle = detailedInputStatus.title
                    val nullableArtist = detailedInputStatus.artist
                    val nullableAlbum = detailedInputStatus.album

                    val newTitle: String
                    val newArtist: String
                    // Worked cases: title "T", artist "A", album "B" gives "T" over "A - B". With
                    // no title it gives "A" over "B". Album "B" alone gives "B" with an empty
                    // second line. All empty gives two empty strings.
                    when {
                        !nullableTitle.isNullOrEmpty() -> {
                            newTitle = nullableTitle
                            newArtist = when {
                                !nullableArtist.isNullOrEmpty() && !nullableAlbum.isNullOrEmpty() -> "$nullableArtist - $nullableAlbum"
                                !nullableArtist.isNullOrEmpty() -> nullableArtist
                                !nullableAlbum.isNullOrEmpty() -> nullableAlbum
                                else -> ""
                            }
                        }
                        !nullableArtist.isNullOrEmpty() -> {
                            newTitle = nullableArtist
                            newArtist = if (!nullableAlbum.isNullOrEmpty()) nullableAlbum else ""
                        }
                        else -> {
                            newTitle = if (!nullableAlbum.isNullOrEmpty()) nullableAlbum else ""
                            newArtist = ""
                        }
                    }

                    // Rebuilds only on a visible change; a repeated update with the same text and
                    // playback string posts nothing.
                    if (newTitle != title || newArtist != artist || detailedInputStatus.playback != playback) {
                        title = newTitle
                        artist = newArtist
                        playback = detailedInputStatus.playback!!
                        updateNotification()
                    }

                    // Art is reloaded only when albumArtId differs from the last one requested;
                    // updateStatus resets the cache to -1 to force a reload.
                    if (lastTrackIndex != detailedInputStatus.albumArtId) {
                        lastTrackIndex = detailedInputStatus.albumArtId
                        if (!detailedInputStatus.albumArtUrl.isNullOrEmpty()) {
                            val albumArtUrl = "http://" + Helpers.requireRoomInfoFromService(controller).deviceInfo.ipAddress + detailedInputStatus.albumArtUrl
                            // The loader gets the URL with lastTrackIndex appended, along with
                            // albumArtTag and this service as callback; the result arrives in
                            // onLoaded, which rebuilds.
                            val imageLoader = ImageLoader(applicationContext, null, null, albumArtUrl + lastTrackIndex, detailedInputStatus.albumArtTag, this)
                            imageLoader.pendingId = CrashlyticsSettings.randomAlbumArtResource()
                            imageLoader.loadImage(albumArtUrl)
                        } else {
                            // With no art path, the bitmap is cleared and the notification rebuilt
                            // so a placeholder shows.
                            albumArt = null
                            updateNotification()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after login and for change 4128. It looks up the zone's current tag in the room's
     * inputMap and rebuilds only when the index differs, for example from -1 to 3.
     */
    fun updateChannelIndex() {
        val controller = musicCastController!!
        if (controller.zoneStatus != null 
            && controller.zoneStatus!!.tag != null
            && Helpers.requireRoomInfoFromService(controller).inputMap != null) {

            val newIndex = Helpers.requireRoomInfoFromService(controller).inputMap!!.getValueFor(controller.zoneStatus!!.tag)

            if (channelIndex != newIndex) {
                channelIndex = newIndex
                updateNotification()
            }
        }
    }

    /**
     * Called for change 8193, including the one the popup reports when it closes.
     */
    fun updateStatus() {
        val controller = musicCastController!!
        val zoneStatus = controller.zoneStatus
        if (zoneStatus != null) {
            // Any status update closes an open volume popup first.
            val talnoVan = TalnoVanForNotification.Companion.sharedHelper
            if (talnoVan.isPopupShowing()) {
                talnoVan.dismissPopup()
            }

            // Keeps the remote volume provider equal to the device's bandwidth, so volume changes
            // made elsewhere are followed; the log line names the new value.
            if (volumeProvider != null && volumeProvider!!.currentVolume != zoneStatus.bandwidth) {
                LocationPrefs.checkMessage("setCurrentVolume " + zoneStatus.bandwidth)
                volumeProvider!!.currentVolume = zoneStatus.bandwidth
            }

            // A change of input, power, volume or mute clears all track data. For example, volume
            // 30 to 31 empties title and artist, sets playback to "" and sets lastTrackIndex to
            // -1. The next updateTrackInfo then refreshes both the text and the art.
            if (zoneStatus.tag != input || zoneStatus.name != power || zoneStatus.bandwidth != volume || zoneStatus.stereo != muted) {
                input = zoneStatus.tag!!
                power = zoneStatus.name!!
                volume = zoneStatus.bandwidth
                muted = zoneStatus.stereo
                albumArt = null
                lastTrackIndex = -1
                artist = ""
                title = ""
                playback = ""
                updateNotification()
            }
        }
    }

    /**
     * Media keys act only on ACTION_DOWN, so a press and release send one command, and other key
     * codes are ignored. Named actions pass only when "key_bundle_extra" equals the service's
     * package name, and each one logs its name through commandSender.
     */
    class NotificationActionReceiver() : BroadcastReceiver() {
        /**
         * Set when the service registers this receiver at runtime. The instance Android creates
         * from the manifest (the media session's media-button receiver) has none and only handles
         * MEDIA_BUTTON, which needs only the controller.
         */
        lateinit var service: NotificationService

        constructor(service: NotificationService) : this() {
            this.service = service
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Without a controller, every broadcast is dropped.
            if (musicCastController != null) {
                LocationPrefs.checkMessage("NotificationActionReceiver onReceive " + intent.action)
                val controller = musicCastController!!
                if ("android.intent.action.MEDIA_BUTTON" == intent.action) {
                    val keyEvent = intent.getParcelableExtra<KeyEvent>("android.intent.extra.KEY_EVENT")
                    if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                        when (keyEvent.keyCode) {
                            KeyEvent.KEYCODE_MEDIA_STOP -> controller.sendPut(20483, "stop")
                            KeyEvent.KEYCODE_MEDIA_NEXT -> controller.sendPut(20483, "next")
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> controller.sendPut(20483, "previous")
                            KeyEvent.KEYCODE_MEDIA_PLAY -> controller.sendPut(20483, "play")
                            KeyEvent.KEYCODE_MEDIA_PAUSE -> controller.sendPut(20483, "pause")
                        }
                    }
                } else {
                    val extras = intent.extras
                    if (extras != null) {
                        val target = extras.getString("key_bundle_extra")
                        if (target != null && target == service.packageName) {
                            val room = controller.currentClient
                            val action = intent.action
                            
                            // Playback info with STOP but not PAUSE turns pause into a stop
                            // command. With no playInfo, or with the PAUSE flag, it sends "pause".
                            // With no room nothing is sent, but the action is still logged.
                            if ("com.dalratix.av.musiccast.ACTION_PAUSE" == action) {
                                if (room != null) {
                                    val playInfo = room.playInfo
                                    if (playInfo != null && playInfo.hasFlag(FeatureFlags.STOP) && !playInfo.hasFlag(FeatureFlags.PAUSE)) {
                                        controller.sendPut(20483, "stop")
                                    } else {
                                        controller.sendPut(20483, "pause")
                                    }
                                }
                                service.commandSender!!.logNotification("pause")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_PLAY" == action) {
                                controller.sendPut(20483, "play")
                                service.commandSender!!.logNotification("play")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_SKIP" == action) {
                                controller.sendPut(20483, "next")
                                service.commandSender!!.logNotification("next")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_BACK" == action) {
                                controller.sendPut(20483, "previous")
                                service.commandSender!!.logNotification("previous")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_SEEK_FORWARD" == action) {
                                controller.sendPut(20483, "seek_forward")
                                service.commandSender!!.logNotification("seek_forward")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_SEEK_BACKWARD" == action) {
                                controller.sendPut(20483, "seek_backward")
                                service.commandSender!!.logNotification("seek_backward")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_STOP" == action) {
                                // Removes the notification and ends the service; stopSelf leads to
                                // onDestroy, which tears down the controller and the session.
                                service.clearNotification()
                                service.stopSelf()
                                service.commandSender!!.logNotification("stop")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_POWER" == action) {
                                if (room != null) {
                                    if (controller.zoneStatus != null) {
                                        // Toggles from the controller's current zone status: "on"
                                        // becomes "standby", and any other name turns the zone on.
                                        val newPowerState = if ("on" == controller.zoneStatus?.name) "standby" else "on"
                                        controller.setPowerState(room.zoneIndex, room.deviceInfo.getControlUrl(), newPowerState, false)
                                    }
                                }
                                service.commandSender!!.logNotification("power")
                                
                            } else if ("com.dalratix.av.musiccast.ACTION_VOLUME" == action) {
                                // Opens the same popup as the notification's volume button;
                                // starting it from the service context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                val volumeIntent = Intent(service,
                                    TalnoVanForNotification::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                service.startActivity(volumeIntent)
                                service.commandSender!!.logNotification("volume")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Activity behind the notification's volume button. It records itself in the companion's
     * current field, takes its anchor from the launching intent, and on popup dismissal reports
     * change 8193 so the service runs updateStatus.
     */
    class TalnoVanForNotification : FragmentActivity(), PopupWindow.OnDismissListener {
        /**
         * Bounds of the tapped view when the launching intent carries them; otherwise anchorX and
         * anchorY stay 0.
         */
        var anchorBounds: Rect? = null
        var anchorX = 0
        var anchorY = 0
        var volumeCommandSender: AnalyticsHelper? = null
        var parentView: View? = null
        var popupHelper: AmazonMusicConfig? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Stored so that dismissPopup and isPopupShowing reach this instance; a newer instance
            // replaces it.
            current = this
            volumeCommandSender = AnalyticsHelper(this, 19)
            // Lets the layout extend under the status and navigation bars.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            setContentView(R.layout.widget_popup_base)

            anchorBounds = intent.sourceBounds
            if (anchorBounds != null) {
                anchorX = anchorBounds!!.left
                anchorY = anchorBounds!!.top
            }

            parentView = findViewById(R.id.parent_view)
            if (parentView != null) {
                // Posted to the parent view, so it runs on the UI thread after the view is
                // attached; it gets 0 here and 1 in onDismiss.
                parentView!!.post(TalnoVanRunnable(this, 0))
            }
        }

        override fun onResume() {
            super.onResume()
        }

        /**
         * Leaving the foreground closes the popup when the shared isShowing flag is set.
         */
        override fun onPause() {
            super.onPause()
            if (isShowing) {
                if (popupHelper != null) {
                    popupHelper!!.dismiss()
                }
            }
        }

        /**
         * Sends command 8193 for the current zone, then reports change 8193 to the listener. While
         * the service runs, that listener is the service, so updateStatus runs.
         */
        override fun onDismiss() {
            val controller = musicCastController!!
            val room = controller.currentClient
            if (room != null) {
                val deviceControlUrl = room.deviceInfo.getControlUrl()
                val zoneNumber = room.zoneIndex
                controller.sendCommand(8193, zoneNumber, deviceControlUrl)
                controller.listener?.onValueChanged(8193)
            }
            parentView?.post(TalnoVanRunnable(this, 1))
        }

        /**
         * A configuration change closes a showing popup.
         */
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            if (isShowing && popupHelper != null) {
                popupHelper!!.dismiss()
            }
        }

        /**
         * Static state shared by all popup instances. updateStatus dismisses the popup through
         * dismissPopup.
         */
        companion object {
            /**
             * The popup activity last created; dismissPopup closes its popup.
             */
            @JvmField
            var current: TalnoVanForNotification? = null

            /**
             * The companion itself: updateStatus asks it whether the popup shows and closes it.
             */
            val sharedHelper = this

            /**
             * Needs both the shared isShowing flag and a popup on the current activity.
             */
            fun isPopupShowing(): Boolean = isShowing && current?.popupHelper != null

            fun dismissPopup() {
                current?.popupHelper?.dismiss()
            }

            @JvmField
            var popupStatus: VolumeController? = null
            /**
             * Shared by every instance and read by onPause, onConfigurationChanged and
             * isPopupShowing.
             */
            @JvmField
            var isShowing: Boolean = false
        }
    }
}
