package app.nowplaying

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Follows the now-playing bottom sheet: while it slides, the cover art moves between its mini
 * player and full player positions and the mini player fades; once it settles, the bottom
 * navigation and the scrolling text line follow the new state.
 */
class NowPlayingSheetCallback(val fragment: NowPlayingFragment) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            NowPlayingFragment.animateCoverArt(fragment, if (newState == BottomSheetBehavior.STATE_EXPANDED) 1.0f else 0.0f)
            // The faded-out mini player lies over the full player's top bar: it takes no touches
            // while the sheet is expanded.
            fragment.miniPlayerView?.visibility = if (newState == BottomSheetBehavior.STATE_EXPANDED) View.INVISIBLE else View.VISIBLE
            fragment.updateBottomNav(fragment.resources.configuration.orientation)
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // slideOffset runs from 0 (collapsed) to 1 (expanded); negative values mean hiding.
        val fraction = if (slideOffset < 0.0f) 0.0f else slideOffset
        fragment.miniPlayerView?.alpha = 1.0f - fraction
        if (fraction < 1.0f) fragment.miniPlayerView?.visibility = View.VISIBLE
        NowPlayingFragment.animateCoverArt(fragment, fraction)
    }
}
