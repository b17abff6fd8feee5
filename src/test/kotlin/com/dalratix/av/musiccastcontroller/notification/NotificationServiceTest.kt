/*
 * Starts NotificationService directly with a LAUNCH_NOTIFICATION intent for the Living Room device
 * at 127.0.0.1. It then presses the notification's buttons, sends media-button broadcasts and
 * drives the volume popup, checking each effect on the device through StandInRooms.elsewhere. The
 * shown and expanded helpers inflate the posted RemoteViews again on every call, so each check
 * sees the latest notification content. The steps build on each other: a station must be playing
 * before pause means stop, a USB folder must be playing before next can skip, and the volume
 * button must be visible before power hides it.
 */
package com.dalratix.av.musiccastcontroller.notification

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.reporting.LocationPrefs
import app.rooms.StandInRooms
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import start.StandIns

/** Job 4: the playback notification of the room on screen, and its buttons sent back to the device. */
@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun theNotificationShowsThePlayingRoomAndItsButtonsReachTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // The grant lets the service post its notification on API levels that check
        // POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        LocationPrefs.setCurrentLocation(app, "a0b0c0d0e0f000000000000000000001")
        // the Living Room plays a station, started from another controller
        StandInRooms.elsewhere("127.0.0.1", "netusb/recallPreset?zone=main&num=1")
        val launch = Intent("com.dalratix.av.musiccast.LAUNCH_NOTIFICATION").setPackage(app.packageName)
            .putExtra("device_description_info", StandInRooms.describe("127.0.0.1")).putExtra("zone", 0)
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(NotificationService::class.java, launch).create().startCommand(0, 1)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notification id 1 is read; contentView is the collapsed layout and bigContentView the
        // expanded one, each applied afresh so no stale view is kept.
        fun shown(id: Int): View? = manager.getNotification(1)?.contentView?.apply(app, null)?.findViewById(id)
        fun expanded(id: Int): View? = manager.getNotification(1)?.bigContentView?.apply(app, null)?.findViewById(id)
        StandInRooms.waitFor(15) { (expanded(R.id.text_notification_title) as TextView?)?.text == "Harbour FM" }

        // a station can be stopped but not paused: its pause button stops it
        expanded(R.id.btn_notification_pause)!!.performClick()
        // A station cannot pause, so the device's playback must read stop rather than pause.
        StandInRooms.waitFor(15) { StandInRooms.elsewhere("127.0.0.1", "netusb/getPlayInfo").getString("playback") == "stop" }
        // a media key pressed once (down, then up) skips one track of a folder
        StandInRooms.elsewhere("127.0.0.1", "netusb/getListInfo?input=usb&list_id=main")
        // Listing the USB folder and playing index 0 puts the room on a track list, so next has a
        // track to skip to.
        StandInRooms.elsewhere("127.0.0.1", "netusb/setListControl?list_id=main&type=play&index=0&zone=main")
        // Both the down and the up event are delivered to the receiver, and together they count as
        // a single press.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            NotificationService.NotificationActionReceiver().onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)))
        }
        StandInRooms.waitFor(15) { StandInRooms.elsewhere("127.0.0.1", "netusb/getPlayInfo").getString("track") != "First Light" }
        // After the first change, 50 rounds of 20 ms give any extra skip time to show up, so the
        // check that follows proves exactly one track was skipped.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertEquals("Low Tide", StandInRooms.elsewhere("127.0.0.1", "netusb/getPlayInfo").getString("track"))
        // volume: a finger held right of the popup bar's thumb raises the volume a step every half second
        shown(R.id.btn_notification_volume)!!.performClick()
        // Robolectric does not start activities by itself, so the intent recorded from the volume
        // button is used to build the popup activity.
        Robolectric.buildActivity(NotificationService.TalnoVanForNotification::class.java, shadowOf(app).nextStartedActivity).setup()
        StandInRooms.waitFor(15) { (NotificationService.TalnoVanForNotification.popupStatus?.volumeSeekbar?.width ?: 0) > 0 }
        val bar = NotificationService.TalnoVanForNotification.popupStatus!!.volumeSeekbar
        val volume = StandInRooms.elsewhere("127.0.0.1", "main/getStatus").getInt("volume")
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width * 0.9f, bar.height / 2f, 0))
        // The repeat runs on main-looper time, so idleFor sets the length of the hold, not the
        // wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width * 0.9f, bar.height / 2f, 0))
        StandInRooms.waitFor(15) { StandInRooms.elsewhere("127.0.0.1", "main/getStatus").getInt("volume") >= volume + 3 }
        // power: the room goes to standby, and the volume button goes away
        shown(R.id.btn_notification_power)!!.performClick()
        // The hidden volume button shows the service redrew after power off; the device must then
        // report standby.
        StandInRooms.waitFor(15) { shown(R.id.btn_notification_volume)?.visibility == View.GONE }
        assertEquals("standby", StandInRooms.elsewhere("127.0.0.1", "main/getStatus").getString("power"))
    }
}
