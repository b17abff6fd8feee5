package com.dalratix.av.musiccastcontroller.activity

import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import app.model.DeviceInfo2
import app.setup.DeviceSetupFragment
import com.dalratix.av.musiccastcontroller.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StandIns

/** Shell job 7: the setup wizard offers the models of the downloaded catalogue and walks to the "press connect" step. */
@RunWith(RobolectricTestRunner::class)
class SetupWizardTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun theWizardOffersTheCataloguedModelsAndReachesTheConnectStep() {
        val activity = ShellSteps.started()
        activity.findViewById<View>(R.id.btn_add_new_device).performClick()
        ShellSteps.idle()
        val wizard = (activity.supportFragmentManager.findFragmentByTag("DeviceSetupFragment") as DeviceSetupFragment).dialog!!
        val models = wizard.findViewById<ListView>(R.id.listview_model)
        assertEquals(listOf("AVR-100", "SPK-20"), (0 until models.adapter.count).map { (models.adapter.getItem(it) as DeviceInfo2).modelName })

        models.performItemClick(models.getChildAt(0), 0, 0)
        wizard.findViewById<View>(R.id.btn_wizard_model_next).performClick()
        wizard.findViewById<View>(R.id.btn_wizard_power_next).performClick()
        ShellSteps.idle()
        assertEquals(2, wizard.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(2, wizard.findViewById<ProgressBar>(R.id.progressBar_connect).progress)
    }
}
