/*
 * Runs the task chosen by the integer l, casting m to the type each branch expects; values other
 * than 1 to 4, 6 to 9 and 14 do nothing. Branch 3 recreates an Activity through a reflective path
 * with lifecycle callbacks when the needed handles exist, and falls back to plain recreate().
 * Branch 14 finds the first highlighted item among a grid's visible cells and queues a fetch when
 * its position has changed.
 */
package androidx.activity

import android.app.Activity
import android.os.Build
import callbacks.EventCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.installations.FirebaseInstallations
import compat.ActivityCallbacks
import compat.RecreateCompat
import events.EventSource
import network.UdpListener
import registry.EventRegistry
import statuses.BrowseItem
import util.StringUtils
import app.listeners.AddToPlaylistFragment
import app.reporting.LocationPrefs

/**
 * Library runnables R8 had merged into b_2 (ComponentDialog and FullyDrawnReporter lambdas,
 * ActivityRecreator, a Firebase event registration, SideSheet settling, two text-field end icon
 * lambdas, Firebase installations) and a grid fetch that nothing posts. The app never builds them;
 * they stay out of the build.
 */
class LibraryRunnables2(@JvmField val l: Int, @JvmField val m: Any?) : Runnable {

    override fun run() {
        when (l) {
            1 -> {
                j_2.a(m as j_2)
                return
            }
            2 -> {
                (m as o_2).b()
                return
            }
            3 -> {
                val activity = m as Activity
                // A finishing Activity is left alone.
                if (!activity.isFinishing) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate(); return
                    }
                    // On API 26 and 27 the reflective performRecreateMethod is required; on every
                    // version below 28 at least one lifecycle method handle must exist.
                    val oreoFix = (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)
                    var reflectionWorked = false
                    // Any missing prerequisite or failure falls back to a plain recreate()
                    if ((!oreoFix || RecreateCompat.performRecreateMethod != null) &&
                        (RecreateCompat.lifecycleMethod != null || RecreateCompat.legacyLifecycleMethod != null)) {
                        try {
                            // If the token or thread field reads null, reflectionWorked stays
                            // false and the plain recreate() at the end is used.
                            val tokenObj = RecreateCompat.tokenField.get(activity)
                            val threadObj = if (tokenObj != null) RecreateCompat.activityThreadField.get(activity) else null
                            if (tokenObj != null && threadObj != null) {
                                val application = activity.application
                                val activityCallbacks = ActivityCallbacks(activity)
                                // The callbacks are registered, and a task holding them and the
                                // token is posted, before the recreate call runs.
                                application.registerActivityLifecycleCallbacks(activityCallbacks)
                                val handler = RecreateCompat.mainHandler
                                handler.post(android.support.v4.media.g_2(activityCallbacks, tokenObj, 3))
                                try {
                                    if (oreoFix) {
                                        RecreateCompat.performRecreateMethod?.invoke(
                                            threadObj, tokenObj, null, null, 0, false, null, null, false, false
                                        )
                                    } else {
                                        activity.recreate()
                                    }
                                    // Set only when the call returns normally. The finally block
                                    // still posts the task with the application and callbacks when
                                    // the call throws.
                                    reflectionWorked = true
                                } finally {
                                    handler.post(android.support.v4.media.g_2(application, activityCallbacks, 4))
                                }
                            }
                        } catch (e: Throwable) {
                            // Any Throwable from the reflective path leads to the plain recreate()
                            // below.
                            reflectionWorked = false
                        }
                    }
                    if (!reflectionWorked) {
                        activity.recreate()
                    }
                }
                return
            }
            4 -> {
                val eventSource = m as EventSource
                (eventSource.registry as EventRegistry).register(EventCallback(5, eventSource))
                return
            }
            6 -> {
                val udpListener = m as UdpListener
                // stopped is cleared first. While sw.h() returns true, applyTimeout runs with the
                // stored timeout; otherwise s is called only if the sheet's h is 2.
                udpListener.stopped = false
                val sheet = udpListener.listener as SideSheetBehavior<*>
                val sw = sheet.i
                if (sw != null && sw.h()) {
                    udpListener.applyTimeout(udpListener.timeout)
                } else if (sheet.h == 2) {
                    sheet.s(udpListener.timeout)
                }
                return
            }
            7 -> {
                (m as com.google.android.material.textfield.d_2).t(true)
                return
            }
            8 -> {
                val menu = m as com.google.android.material.textfield.i_2
                // The popup state read once is both passed to t and stored in m, so both see the
                // same value.
                val isShowing = menu.h.isPopupShowing
                menu.t(isShowing)
                menu.m = isShowing
                return
            }
            9 -> {
                FirebaseInstallations.b(m as FirebaseInstallations)
                return
            }
            14 -> {
                val fragment = m as AddToPlaylistFragment
                val firstVisible = fragment.gridView!!.firstVisiblePosition
                val lastVisible = fragment.gridView!!.lastVisiblePosition
                // Both ends are inclusive: first = 10 and last = 14 gives 5 cells.
                val visibleCount = lastVisible - firstVisible + 1
                LocationPrefs.checkMessage(
                    "getArroundLineData first=$firstVisible, last=$lastVisible, visible=$visibleCount"
                )
                for (i in 0 until visibleCount) {
                    val absPosition = firstVisible + i
                    // Positions at or past the grid's current count are skipped.
                    if (absPosition < fragment.gridView!!.count) {
                        val item = fragment.gridView!!.getItemAtPosition(absPosition) as BrowseItem
                        // The first highlighted visible item ends the scan; later ones are not
                        // looked at.
                        if (item.isHighlighted) {
                            StringUtils.logValue("getArroundLineData position=", absPosition)
                            // A fetch is queued only when the highlighted position differs from
                            // the last one, so repeated runs with the same highlight do not fetch
                            // again.
                            if (fragment.lastHighlight != absPosition) {
                                fragment.lastHighlight = absPosition
                                fragment.browseController!!.queueFetch(absPosition, true)
                            }
                            return
                        }
                    }
                }
                return
            }
            else -> return
        }
    }
}
