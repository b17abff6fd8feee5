/*
 * Base for overlay screens shown over MainFragment. Creating an overlay's view raises the
 * activity's animationDuration counter and wires a close button to popBackStackSafely. Unless
 * frameTwo is already visible or an animation is running, it also slides the overlay frame in over
 * 300 ms. Popping the last back-stack entry sets shouldRefreshMain first, so the later
 * onDestroyView, which lowers the counter, asks MainFragment to animate the overlay away.
 */
package app.base

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator

import app.nowplaying.MainFragment
import app.nowplaying.SlideFadeListener
import app.nowplaying.VisibilityAnimatorListener

import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity

open class OverlayFragment : QueueFragment() {
    var shouldRefreshMain = false

    open fun popBackStackSafely() {
        try {
            // Popping the last entry leaves only the main screen, so onDestroyView then asks MainFragment to
            // hide the overlay.
            if (parentFragmentManager.backStackEntryCount == 1) {
                shouldRefreshMain = true
            }
            parentFragmentManager.popBackStack()
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val mainActivity = activity as MainActivity
        // Undoes the increment made in onViewCreated, and never takes the count below zero here.
        if (mainActivity.animationDuration > 0) {
            (activity as MainActivity).animationDuration--
        }
        if (shouldRefreshMain) {
            val fragment =
                parentFragmentManager.findFragmentByTag("MainFragment") as MainFragment?
            fragment!!.animateHideOverlay()
        }
    }

    lateinit var contentView: View

    /**
     * Being final, this keeps the counter increment for every subclass, which the decrement in
     * onDestroyView relies on.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.contentView = view
        (activity as MainActivity).animationDuration++
        val close = this.contentView.findViewById<View?>(R.id.btn_close)
        if (close != null) {
            close.setOnClickListener({ v: View? -> popBackStackSafely() })
        }
        val mainFragment =
            (parentFragmentManager.findFragmentByTag("MainFragment") as MainFragment?)!!

        try {
            // A running fade-out is jumped to its end state before the show check runs.
            if (mainFragment.fadeOutAnimator != null && mainFragment.fadeOutAnimator!!.isRunning) {
                mainFragment.fadeOutAnimator!!.end()
            }
            // Only one show animation runs at a time: if frameTwo is already visible or
            // activeAnimator is still running, the overlay appears without a new one.
            if (mainFragment.binding.frameTwo.visibility != View.VISIBLE && (mainFragment.activeAnimator == null || !mainFragment.activeAnimator!!.isRunning)) {
                mainFragment.activeAnimator = ValueAnimator.ofFloat(0f, 1f)
                mainFragment.activeAnimator!!.setDuration(300)
                mainFragment.activeAnimator!!.setInterpolator(DecelerateInterpolator())
                mainFragment.activeAnimator!!.addUpdateListener(
                    SlideFadeListener(
                        mainFragment,
                        1
                    )
                )
                mainFragment.activeAnimator!!.addListener(
                    VisibilityAnimatorListener(
                        mainFragment,
                        1
                    )
                )
                mainFragment.binding.frameTwo.visibility = View.VISIBLE
                mainFragment.activeAnimator!!.start()
            }
        } catch (ignored: Exception) {
        }
    }

    companion object {
        const val DEFAULT_MODE: Int = 0
    }
}
