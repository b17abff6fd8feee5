package app.setup

import android.content.DialogInterface
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager

/**
 * "Yes" on the finish page's question whether to add another device (kind 3): the wizard starts
 * over from the model page for the next device.
 */
class SetupClickListener(val fragment: DeviceSetupFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.resetSearchState()
        (fragment.binding.contentView as TouchControlViewPager).setCurrentItem(0, true)
        dialog.dismiss()
    }
}
