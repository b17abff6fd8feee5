/*
 * Checks that the application class applies the theme stored in app_theme.dat: the default night
 * mode starts as follow-system, and after MODE_NIGHT_YES is saved, another onCreate call switches
 * the default to yes.
 */
package com.dalratix.av.musiccastcontroller.devices

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TempDataTest {
    @Test
    fun appliesTheSavedThemeAtStart() {
        val app = RuntimeEnvironment.getApplication() as TempData
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

        app.getSharedPreferences("app_theme.dat", Context.MODE_PRIVATE).edit()
            .putInt("key_app_theme", AppCompatDelegate.MODE_NIGHT_YES).commit()
        // onCreate is called by hand because Robolectric already ran it once, before the
        // preference was written.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
