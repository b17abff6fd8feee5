package app.alexa

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ListView
import app.ui.AlexaSetupFragment
import app.ui.CcsDevelopmentFragment
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.ShellSteps
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StandIns

/** Job 5: the voice-assistant sign-in link goes to the endpoint picked in the developer settings, and the gateway's answer signs the app in. */
@RunWith(RobolectricTestRunner::class)
class VoiceSignInTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun theSignInLinkGoesToThePickedEndpointAndItsAnswerSignsTheAppIn() {
        val app = RuntimeEnvironment.getApplication()
        val activity = ShellSteps.started()
        // a development build (its debug link) offers the developer endpoints: the user turns them on and picks Tester
        app.getSharedPreferences("debug_development", 0).edit().putBoolean("cloud", true).commit()
        val endpoints = CcsDevelopmentFragment().apply { show(activity.supportFragmentManager, "CcsDevelopmentFragment") }
        ShellSteps.idle()
        endpoints.binding.btnUseDevelopment.performClick()
        (endpoints.binding.listEndpoints as ListView).performItemClick(null, endpoints.items.indexOf("ccs_tester"), 0)
        endpoints.dismiss()

        val setup = AlexaSetupFragment().apply { arguments = Bundle().apply { putString("setup_target", "target_alexa") } }
        setup.show(activity.supportFragmentManager, "AlexaSetupFragment")
        ShellSteps.idle()
        setup.dialog!!.findViewById<View>(R.id.text_alexa_signin).performClick()
        val link = shadowOf(app).nextStartedActivity.data.toString()
        assertEquals("https://tester.gateway.example/tester/skill/token", link.substringBefore('?'))

        // the browser: the gateway signs the user in and sends the browser back to the app
        val browser = URL(link).openConnection() as HttpURLConnection
        browser.instanceFollowRedirects = false
        val back = Uri.parse(browser.getHeaderField("Location"))
        ShellSteps.controller.newIntent(Intent(Intent.ACTION_VIEW, back))
        ShellSteps.idle()
        assertEquals(back.getQueryParameter("access_token"), app.getSharedPreferences("alexa_setup.dat", 0).getString("alexa_token", null))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("AlexaRegistrationFragment"))
    }
}
