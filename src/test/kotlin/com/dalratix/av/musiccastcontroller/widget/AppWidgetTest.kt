package com.dalratix.av.musiccastcontroller.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.items.RoomItem
import app.rooms.StandInRooms
import app.widget.WidgetService
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Job 3: a home-screen widget shows the room picked for it, and its power button turns that room on at the device. */
@RunWith(RobolectricTestRunner::class)
class AppWidgetTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun theWidgetShowsItsRoomAndItsPowerButtonTurnsItOn() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(AppWidget::class.java, R.layout.widget_main)
        // the room picker's choice: the Living Room, zone 0 of the first stand-in device
        WidgetService.targetMap[id] = RoomItem("Living Room", "", StandInRooms.describe("127.0.0.1").udn, 0, "", 0)
        val service = Robolectric.buildService(AppWidgetServiceForPreN::class.java).create()
        service.withIntent(Intent().putExtra("key_upate_appwidgetid", id)).startCommand(0, 1)
        fun shown(viewId: Int): View = widgets.getViewFor(id).findViewById(viewId)
        try {
            StandInRooms.waitFor(30) { (shown(R.id.text_widget_info) as TextView).text == "Living Room - Net Radio" }

            shown(R.id.btn_widget_power).performClick()
            service.withIntent(shadowOf(app).allStartedServices.last()).startCommand(0, 2)
            StandInRooms.waitFor(15) { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getString("power") == "on" }

            // the volume popup stays open while a held finger raises the volume (the device's volume events refresh it)
            StandInRooms.waitFor(15) { shown(R.id.btn_widget_volume).visibility == View.VISIBLE }
            // the volume button's intent (PendingIntent.getActivity: the popup activity for this widget)
            Robolectric.buildActivity(AppWidgetServiceManager.TalnoVan::class.java,
                Intent(app, AppWidgetServiceManager.TalnoVan::class.java).putExtra("key_widget_id", id)).setup()
            StandInRooms.waitFor(15) { (AppWidgetServiceManager.TalnoVan.volumeController?.volumeSeekbar?.width ?: 0) > 0 }
            val bar = AppWidgetServiceManager.TalnoVan.volumeController!!.volumeSeekbar
            val volume = ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume")
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width * 0.9f, bar.height / 2f, 0))
            StandInRooms.waitFor(15) { ShellSteps.standIn("127.0.0.1", "/v1/main/getStatus").getInt("volume") >= volume + 3 }
            assertTrue(bar.isShown)
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width * 0.9f, bar.height / 2f, 0))
        } finally {
            service.destroy()
        }
    }
}
