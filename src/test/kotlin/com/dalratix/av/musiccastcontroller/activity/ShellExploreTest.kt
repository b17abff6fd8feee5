package com.dalratix.av.musiccastcontroller.activity

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

@RunWith(RobolectricTestRunner::class)
class ShellExploreTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("in_app_review.dat", 0).edit().putInt("launch_count", 4).putLong("launch_period_start_time", System.currentTimeMillis() - 30L * 86400000).commit()
        val activity = ShellSteps.started()
        ShellSteps.waitUntil(3) { false.also { ShellSteps.idle() } || true }
        println("EXPLORE bound=" + shadowOf(app).boundServiceConnections.map { it.javaClass.name } + " started=" + shadowOf(app).allStartedServices)
        Thread.sleep(2000); ShellSteps.idle()
        println("EXPLORE bound=" + shadowOf(app).boundServiceConnections.map { it.javaClass.name })
    }
}
