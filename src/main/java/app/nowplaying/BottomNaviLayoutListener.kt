/*
 * Keeps the now-playing bottom sheet sized to sit above the bottom navigation view, recomputing on
 * every global layout pass.
 */
package app.nowplaying

import android.view.ViewTreeObserver
import app.util.StringUtils
import com.dalratix.av.musiccastcontroller.R

class BottomNaviLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    val owner: NowPlayingFragment

    constructor(owner: NowPlayingFragment) {
        this.owner = owner
    }

    override fun onGlobalLayout() {
        val fragment = owner
        // Layout passes that arrive after the fragment has lost its activity are skipped.
        if (null == fragment.activity) {
            return
        }
        val measuredHeight = fragment.bottomNavView?.measuredHeight as Int
        // Work is done only when the nav height changes. For example, if general_64 is 168 px and
        // the nav measures 147 px, the sheet height and peek both become 315.
        if (fragment.bottomNavOffset != measuredHeight) {
            StringUtils.log("setBottomNaviHeight ", measuredHeight)
            fragment.bottomNavOffset = measuredHeight
            val peekHeight = fragment.resources.getDimension(R.dimen.general_64).toInt() + fragment.bottomNavOffset
            val layoutParams = fragment.bottomSheetView!!.layoutParams
            layoutParams?.height = peekHeight
            fragment.bottomSheetBehavior?.peekHeight = peekHeight
        }
    }
}
