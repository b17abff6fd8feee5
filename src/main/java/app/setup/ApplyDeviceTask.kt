package app.setup

import android.content.DialogInterface
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager

/**
 * "No" on the wizard's offer to join the saved network (kind 4): the wizard goes on to the
 * network list page instead.
 */
class ApplyDeviceTask(val fragment: DeviceSetupFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        (fragment.binding.contentView as TouchControlViewPager).setCurrentItem(3, true)
        dialog.dismiss()
    }
}
