/*
 * Runs one of several deferred tasks chosen by kind. The tasks are: closing a lingering menu
 * dialog with a failure toast, ending a user-adjustment hold and refreshing controls, closing a
 * progress dialog, re-sending a device command, re-fetching sound settings, refreshing seek bars,
 * or starting a horizontal text scroll. Most branches re-check state the target owns, such as
 * dialog visibility, flags or the device id, because it may have changed between posting and
 * running. The scroll branch measures the text, doubles it for wrap-around and starts a linear
 * ValueAnimator whose callbacks go to AnimatorUpdateHandler and MultiAnimatorListener. When there
 * is nothing to scroll, it stops the view and tells its listener instead.
 */
package app.surround

import android.animation.ValueAnimator
import android.text.Layout
import android.view.accessibility.AccessibilityManager
import android.view.animation.LinearInterpolator
import app.nowplaying.NowPlayingFragment
import app.settings.MultiAnimatorListener
import app.ui.AccountManageFragment
import app.ui.RoomSettingsFragment
import app.ui.SoundSettingsFragment
import app.ui.YpaoSettingsDialogFragment
import app.ui.animation.AnimatorUpdateHandler
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll

/**
 * Runnable that is posted with a delay.
 *
 * @param kind Selects which task runs, so one Runnable class serves several callers.
 * @param target The fragment or view the selected task works on.
 */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {
    /**
     * Each branch casts target to the type its kind expects, so a mismatched kind and target
     * throws ClassCastException. Branches 0, 1, 3, 4 and 5 do nothing when the fragment has no activity.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as McSurroundMenuFragment
                if (fragment.activity != null) {
                    val dialog = fragment.menuDialog
                    // The failure is reported only if the menu dialog is still showing when the
                    // delay expires; a dialog already closed leaves nothing to do.
                    if (dialog != null && dialog.isShowing) {
                        fragment.menuDialog!!.dismiss()
                        UiHelper.showToast(fragment.activity, R.string.text_delete_surround_failed, 0)
                    }
                }
            }
            1 -> {
                val fragment = target as SurroundSettingsFragment
                // userAdjusting is cleared before updateControls runs, so the refresh sees the
                // adjustment as over; when the flag is already false, the controls are left
                // untouched.
                if (fragment.activity != null && fragment.userAdjusting) {
                    fragment.userAdjusting = false
                    fragment.updateControls()
                }
            }
            // This branch has no activity check; only the dialog's showing state guards the
            // dismiss.
            2 -> {
                val fragment = target as AccountManageFragment
                val dialog = fragment.progressDialog
                if (dialog != null && dialog.isShowing) {
                    try {
                        fragment.progressDialog?.dismiss()
                    } catch (e: IllegalArgumentException) {
                        // the dialog's window may already be gone
                    }
                }
            }
            3 -> {
                val fragment = target as RoomSettingsFragment
                if (fragment.activity != null) {
                    val client = fragment.requestClient
                    if (client != null) {
                        val deviceId = fragment.deviceId
                        if (deviceId != null) {
                            // The command goes out only when both a request client and a device id
                            // exist, and it carries the fragment's current zone.
                            client.sendCommand(4105, fragment.zone, deviceId)
                        }
                    }
                }
            }
            4 -> {
                val fragment = target as SoundSettingsFragment
                if (fragment.deviceId != null && fragment.activity != null) {
                    val deviceId = fragment.deviceId
                    // Settings are re-fetched for the current zone; nothing happens while no
                    // device id is set.
                    fragment.getSettings(fragment.zone, deviceId!!)
                }
            }
            5 -> {
                val fragment = target as YpaoSettingsDialogFragment
                // pendingUpdate is cleared first, so a later run of this kind refreshes again only
                // if something sets the flag anew.
                if (fragment.activity != null && fragment.pendingUpdate) {
                    fragment.pendingUpdate = false
                    fragment.updateSeekBarHandlers(fragment.deviceId)
                }
            }
            else -> {
                val scroll = target as HorizontalAutoScroll
                // The pause flag is cleared even when this run ends up stopping the scroll rather
                // than animating.
                scroll.scrollPaused = false
                val manager = scroll.context.getSystemService("accessibility") as AccessibilityManager
                val distance: Int
                if (scroll.findTextView() != null) {
                    val text = scroll.findTextView()!!.text.toString()
                    // Scrolling happens only when the measured text is wider than the view and
                    // touch exploration is off; otherwise distance stays 0 and the scroll is
                    // stopped.
                    if (Layout.getDesiredWidth(text, scroll.findTextView()!!.paint).toInt() > scroll.width
                        && !manager.isTouchExplorationEnabled) {
                        // the text is shown twice so the scroll can wrap around seamlessly
                        val doubled = scroll.currentText + "      " + scroll.currentText
                        // distance is the width of one copy plus the spacer, so animating from 0
                        // to distance moves the doubled text exactly one period, leaving the
                        // second copy where the first began.
                        val single = scroll.currentText + "      "
                        scroll.findTextView()!!.text = doubled
                        distance = Layout.getDesiredWidth(single, scroll.findTextView()!!.paint).toInt()
                    } else {
                        distance = 0
                    }
                } else {
                    distance = 0
                }
                if (distance > 0) {
                    val animator = ValueAnimator.ofInt(0, distance)
                    scroll.scrollAnimator = animator
                    // Integer arithmetic with the division done first, for example distance 301,
                    // scrollStep 4 and scrollSpeed 20 give 301/4 = 75, then 75*20 = 1500 ms; a
                    // distance below scrollStep gives 0 ms.
                    val duration = distance / scroll.scrollStep * scroll.scrollSpeed
                    animator!!.duration = duration.toLong()
                    // A linear interpolator keeps the scroll speed constant across the whole run.
                    scroll.scrollAnimator!!.interpolator = LinearInterpolator()
                    scroll.scrollAnimator!!.addUpdateListener(AnimatorUpdateHandler(7, scroll))
                    scroll.scrollAnimator!!.addListener(MultiAnimatorListener(5, scroll))
                    scroll.scrollAnimator!!.start()
                } else {
                    // After stopping, scrollListener must be a non-null NowPlayingFragment, or the
                    // cast throws.
                    scroll.stopScroll()
                    (scroll.scrollListener!! as NowPlayingFragment).onScrollFinished(scroll.id)
                }
            }
        }
    }
}
