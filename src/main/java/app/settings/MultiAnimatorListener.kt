/*
 * Carries out the animation start and end work for several unrelated screens with one listener
 * type. kind picks the branch, and target is cast to the type that branch expects, so a mismatched
 * pair throws ClassCastException. Only kinds 0 and 4 act on start. Cancel and repeat do nothing,
 * although on Android a cancelled animator still calls onAnimationEnd. Kind 0 finishes the splash
 * sequence on MainActivity, kinds 1, 3 and 4 hide views, kind 2 returns TabHostFragment to the
 * main tab, and any other kind reports a finished marquee scroll.
 */
package app.settings

import android.animation.Animator
import android.content.Context
import android.view.View
import app.nowplaying.MainFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.TabHostFragment
import app.animation3.GroupVolumeFragment
import app.ui.PlayQueueDialogFragment
import app.ui.UserRegistrationDialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigationrail.NavigationRailView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.CrossFadeImageView
import com.dalratix.av.musiccastcontroller.views.HorizontalAutoScroll

class MultiAnimatorListener(val kind: Int, val target: Any) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                // Dialog animation finished
                val ac = target as MainActivity
                // Pairs with the start callback, which set this flag to true.
                ac.awaitingPermission = false
                // Everything below runs only while a splash dialog is still held, so the counters
                // and prompts run once per splash.
                if (ac.splashDialog != null) {
                    try {
                        // dismiss can throw when the activity state no longer allows it; the
                        // reference is cleared in either case.
                        ac.splashDialog!!.dismiss()
                    } catch (ise: Exception) {
                        // Ignore
                    }
                    ac.splashDialog = null

                    // A new app version (or a due reminder) offers the account screen once, in the
                    // US region while not signed in.
                    if (ac.usMyAccountApiManager.needsVersionCheck()) {
                        // The installed versionName and the check time are recorded in
                        // us_my_account.dat before the dialog is shown.
                        ac.usMyAccountApiManager.context.getSharedPreferences("us_my_account.dat", Context.MODE_PRIVATE).edit()
                            .putString("last_checked_version", ac.packageManager.getPackageInfo(ac.packageName, 128).versionName)
                            .putLong("last_checked_time", System.currentTimeMillis()).apply()
                        UserRegistrationDialogFragment().show(ac.supportFragmentManager, "UserRegistrationUsMyAccountFragment")
                    }
                    // When analytics are suppressed, neither launch counter moves, but the
                    // registration or review prompt below is still attempted.
                    if (!ac.analyticsSuppressed) {
                        // Track usage for in-app review.
                        val reviewPrefs = ac.inAppReviewManager.context.getSharedPreferences("in_app_review.dat", Context.MODE_PRIVATE)
                        // The period start is written only once, while the stored value is still
                        // the default 0.
                        if (reviewPrefs.getLong("launch_period_start_time", 0) == 0L) {
                            reviewPrefs.edit().putLong("launch_period_start_time", System.currentTimeMillis()).apply()
                        }

                        // A read-then-write increment: a stored 4 becomes 5.
                        val launchCount = reviewPrefs.getInt("launch_count", 0)
                        reviewPrefs.edit().putInt("launch_count", launchCount+1).apply()

                        // Count launches for user registration.
                        val registrationPrefs = ac.userRegistrationPopupManager.context.getSharedPreferences(
                            "user_registration_rev2", Context.MODE_PRIVATE)
                        // A separate counter in user_registration_rev2, incremented the same way.
                        val launchCountRecurring = registrationPrefs.getInt("launch_count", 0)
                        registrationPrefs.edit().putInt("launch_count", launchCountRecurring+1).apply()
                    }
                    // With the splash gone, the registration prompt or the review request may
                    // follow.
                    ac.showUserRegistrationIfPossible()
                }
            }
            // INVISIBLE keeps the view's space in the layout, unlike the GONE used in kind 3.
            1 -> {
                // Hide the group volume view
                (target as GroupVolumeFragment).groupVolumeView!!.visibility = View.INVISIBLE
            }
            // The selection goes to whichever navigation view is visible, the bottom bar or the
            // rail.
            2 -> {
                (target as TabHostFragment).apply {
                    // Select the main navigation item if another one is selected
                    if (navigationItemId != R.id.navigation_main) {
                        (if (binding.bottomNav.visibility == View.VISIBLE) binding.bottomNav
                            else binding.navRail).selectedItemId = R.id.navigation_main
                    }

                    // An IllegalStateException stops the remaining steps; if popChildFragment
                    // throws, for example, the scroll position is not reset.
                    try {
                        parentFragmentManager.findFragmentById(R.id.layout_fragment_nowplaying)?.let  {
                            (it as NowPlayingFragment).collapseBottomSheet()
                        }
                        (activity as MainActivity).popChildFragment()
                        parentFragmentManager.findFragmentByTag("MainFragment")?.let {
                            (it as MainFragment).resetScrollPosition()
                        }
                    } catch (exc: IllegalStateException) {
                        // Ignore
                    }
                }
            }
            3 -> (target as PlayQueueDialogFragment).editDoneLayout!!.visibility = View.GONE
            4 -> {
                // Hide the view that is now behind
                (target as CrossFadeImageView).apply {
                    (if (frontVisible) backView else frontView)!!.visibility = View.INVISIBLE
                }
            }
            else -> {
                // Tell the listener which scroll view finished
                (target as HorizontalAutoScroll).apply {
                    (scrollListener as NowPlayingFragment).scrollMarqueeById(id)
                }
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            0 -> (target as MainActivity).awaitingPermission = true
            // Both images are made visible for the cross-fade, and the one named by frontVisible
            // is raised above the other. The end callback then hides the one left behind.
            4 -> (target as CrossFadeImageView).apply {
                frontView!!.visibility = View.VISIBLE
                backView!!.visibility = View.VISIBLE
                (if (frontVisible) frontView else backView)!!.bringToFront()
                // bringToFront changes the child order, and requestLayout makes the parent lay the
                // views out again.
                requestLayout()
            }
        }
    }
}
