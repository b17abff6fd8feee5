/*
 * Routes many unrelated callback interfaces through one class: kind records the role an instance
 * was built for, and target holds the object each method casts and acts on. Calling a method whose
 * expected target type differs from the one supplied throws ClassCastException. The secondary
 * constructors fix the pairing. For example, the no-argument form gives kind 11 with a fresh
 * one-count CountDownLatch that onSuccess, onFailure and onCanceled each release, and kind 18
 * builds a SplitSessionState that setResult or setException settles once. The companion object
 * adds asset paths through reflection and caches a GhostView class lookup behind a flag.
 */
package app.cynenex

import accessibility.ViewCommand
import android.content.ClipData
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.h0_2
import androidx.appcompat.widget.v1_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.n0_2
import androidx.viewpager2.widget.ViewPager2
import app.analytics.CallbackProxy
import app.analytics2.AnalyticsComponent
import app.animation2.ContentInfoWrapper
import app.animation2.ErrorEntry
import app.animation2.MenuListener
import app.animation2.SplitSessionState
import app.bundle.AnalyticsForDeviceFragment
import app.nowplaying.NowPlayingFragment
import app.nowplaying.TabHostFragment
import com.google.android.gms.internal.measurement.e1_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.gms.internal.measurement.y0_2
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.g0_2
import com.google.android.material.navigation.k_2
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.play.core.assetpacks.a1_2
import com.google.android.play.core.assetpacks.s_2
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import connector.AnalyticsConnectorImpl
import events.EventLogger
import filter.EventFilter
import insets.InsetsPaddingHelper
import java.io.File
import java.lang.reflect.Method
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import menu.CascadingPopup
import menu.DisplayDataSource
import menu.Event
import menu.MenuInfo
import menu.MenuItemEntry
import menu.MenuRunnable
import menu.PlaybackCommand
import org.json.JSONObject
import tasks.CanceledListener
import tasks.CompletionQueue
import tasks.FailureListener
import tasks.SuccessListener
import transition.AppConfig
import util.CompatUtils

/**
 * kind is read only by perform, toString and the kind-only constructor; every other method depends
 * on target alone, so the kind and target passed in must match how the instance will be used.
 */
class DispatchingCallbacks(val kind: Int, var target: Any?) : DisplayDataSource, v1_2,
    ContentInfoWrapper, ViewCommand, AppConfig, SuccessListener, FailureListener, CanceledListener, g0_2, EventLogger,
    PlaybackCommand, ErrorEntry, AnalyticsForDeviceFragment, CallbackProxy {
    /**
     * Counts down the latch so a thread waiting on it resumes after cancellation; with the
     * no-argument constructor's latch of count one, whichever of onSuccess, onFailure or
     * onCanceled runs first releases it.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Copies the bottom, left and right insets into the helper before applyInsets, so it pads with
     * the new values; the top inset is not copied. The insets are returned unchanged rather than
     * consumed.
     */
    override fun onApplyInsets(view: View, insets: MenuListener): MenuListener {
        (target as InsetsPaddingHelper).bottomInset = insets.bottomInset()
        (target as InsetsPaddingHelper).leftInset = insets.leftInset()
        (target as InsetsPaddingHelper).rightInset = insets.rightInset()
        (target as InsetsPaddingHelper).applyInsets()
        return insets
    }

    /**
     * Kind 7 treats target as a DrawerLayout and returns true only when both checks on it pass and
     * b is called. Every other kind treats target as an i_2 and passes it one less than the
     * ViewPager2's o value, always returning true.
     */
    override fun perform(view: View): Boolean {
        return when (kind) {
            7 -> {
                val drawerLayout = target as DrawerLayout
                val gravity = view
                if (DrawerLayout.k(gravity) && drawerLayout.g(gravity) != 2) {
                    drawerLayout.b(gravity)
                    true
                } else {
                    false
                }
            }
            else -> {
                val pager = target as androidx.viewpager2.widget.i_2
                pager.s((view as ViewPager2).o - 1)
                true
            }
        }
    }

    /**
     * Forwards the opened submenu to the window callback held by target with feature id 108; true
     * is returned even when that callback is null and nothing is forwarded.
     */
    override fun onSubMenuOpened(menu: Event): Boolean {
        (target as h0_2).w.callback?.onMenuOpened(108, menu)
        return true
    }

    override fun setVisibility(param: Int) {
        (target as View).visibility = param
    }

    /**
     * Logs the bundle under origin clx and name _ae only when neither is in the filter's blocked
     * sets and the bundle holds none of the keys in blockedParams; a match on any single key
     * suppresses it.
     */
    override fun onEvent(bundle: Bundle) {
        val connector = target as AnalyticsConnectorImpl
        if ((EventFilter.blockedOrigins.contains("clx") || EventFilter.blockedEvents.contains("_ae")).not()) {
            val event = EventFilter.blockedParams
            // Set true on the first listed key found in the bundle, and the loop stops there.
            var hasAllParams = false
            for (i in 0 until event.o) {
                val param = event[i] as String
                val contains = bundle.containsKey(param)
                if (contains) {
                    hasAllParams = true
                    break
                }
            }
            if (hasAllParams.not()) {
                // The bundle is modified in place, so the caller's bundle also carries _r
                // afterwards.
                bundle.putLong("_r", 1L)
                val client = connector.sdk.client as e1_2
                client.b(y0_2(client, "clx", "_ae", bundle, true))
            }
        }
    }

    /**
     * Finds menu among menuInfos by identity and schedules a MenuRunnable 200 ms later carrying
     * the following entry, or null when menu is last. For example, with three infos and menu at
     * index 1, nextInfo is index 2; at index 2 it is null. When menu is not listed, nothing is
     * scheduled, but pending messages are still cleared.
     */
    override fun f(menu: Event, item: MenuItemEntry) {
        val dispatcher = target as CascadingPopup
        // A null token removes every callback and message, so a runnable posted by an earlier call
        // for any menu is dropped before the new one is posted.
        dispatcher.handler.removeCallbacksAndMessages(null)
        val size = dispatcher.menuInfos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (dispatcher.menuInfos[index] as MenuInfo).menu) {
                break
            }
            index++
        }
        if (index == -1) return
        val next = index + 1
        val nextInfo: MenuInfo? = if (next < dispatcher.menuInfos.size) {
            dispatcher.menuInfos[next] as MenuInfo
        } else {
            null
        }
        val runnable = MenuRunnable(this, nextInfo, item, menu, 0)
        val LONG_PRESS_TIMEOUT = 200
        val uptimeMillis = SystemClock.uptimeMillis()
        val intervalMillis = LONG_PRESS_TIMEOUT.toLong()
        // Using menu as the token lets k cancel just this menu's pending runnable.
        dispatcher.handler.postAtTime(runnable, menu, uptimeMillis + intervalMillis)
    }

    override fun onMenuClosed(event: Event, flag: Boolean) {
        (target as h0_2).x(event)
    }

    /**
     * Drops only callbacks posted with this menu as token, leaving runnables scheduled for other
     * menus in place.
     */
    override fun k(menu: Event, item: MenuItem) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Passes the target provider's value, which must be an s_2, to a1_2 on every call; nothing is
     * cached here.
     */
    override fun get(): Any {
        return a1_2((target as AnalyticsForDeviceFragment).get() as s_2)
    }

    /**
     * Shows only the container for the chosen tab, then mirrors the selection onto the other
     * navigation widget. When the bottom bar is visible, the rail is updated; otherwise the bottom
     * bar is updated and the now-playing sheet is collapsed. Nothing happens when navigationBar.p
     * is null, and the result is always false.
     */
    override fun onMenuItemSelected(menu: Event, item: MenuItem): Boolean {
        val navigationBar = target as k_2
        if (navigationBar.p != null) {
            val activity = navigationBar.p as TabHostFragment
            when (item.itemId) {
                R.id.navigation_main -> {
                    // Choosing main while its container is already visible pops a child fragment
                    // through MainActivity instead of changing visibility.
                    when ((activity.binding.mainContainer as FrameLayout).visibility) {
                        View.VISIBLE -> {
                            (activity.G() as MainActivity).popChildFragment()
                        }
                        else -> {
                            (activity.binding.mainContainer as FrameLayout).visibility = View.VISIBLE
                        }
                    }
                    (activity.binding.routineContainer as FrameLayout).visibility = View.GONE
                    (activity.binding.settingsContainer as FrameLayout).visibility = View.GONE
                }
                R.id.navigation_routine -> {
                    (activity.binding.mainContainer as FrameLayout).visibility = View.GONE
                    (activity.binding.routineContainer as FrameLayout).visibility = View.VISIBLE
                    (activity.binding.settingsContainer as FrameLayout).visibility = View.GONE
                }
                R.id.navigation_settings -> {
                    (activity.binding.mainContainer as FrameLayout).visibility = View.GONE
                    (activity.binding.routineContainer as FrameLayout).visibility = View.GONE
                    (activity.binding.settingsContainer as FrameLayout).visibility = View.VISIBLE
                }
            }
            when ((activity.binding.bottomNavigation as BottomNavigationView).visibility) {
                View.VISIBLE -> {
                    // The other widget is left untouched when its m.r is 0 or already equals the
                    // chosen id; only a different id leads to calling c.
                    when ((activity.binding.navigationRail as NavigationRailView).m.r) {
                        0 -> {
                            //  Do Nothing
                        }
                        item.itemId -> {
                            //  Do Nothing
                        }
                        else -> {
                            (activity.binding.navigationRail as NavigationRailView).c(item.itemId)
                        }
                    }
                }
                else -> {
                    when ((activity.binding.bottomNavigation as BottomNavigationView).m.r) {
                        0 -> {
                            //  Do Nothing
                        }
                        item.itemId -> {
                            //  Do Nothing
                        }
                        else -> {
                            (activity.binding.bottomNavigation as BottomNavigationView).c(item.itemId)
                        }
                    }
                    // Looked up by the tag NowPlayingFragment; when no fragment is found, the
                    // collapse is skipped.
                    val nowPlayingView =
                        activity.K().D("NowPlayingFragment") as NowPlayingFragment?
                    nowPlayingView?.collapseBottomSheet()
                }
            }
        }
        return false
    }

    /**
     * Stores the bottom inset when m0 is set, and the left and right insets into u0 and t0 when n0
     * and o0 are set. A change in u0 or t0 is the only thing that cancels e0 and calls M and L.
     * For example, if u0 is 0 and the new left inset is 24, the calls run, and the same insets
     * arriving again change nothing. A bottom-only change never triggers them.
     */
    override fun n(view: View, insets: MenuListener, padding: n0_2): MenuListener {
        val fabAnimationInProgress: Boolean
        val layoutAnimationInProgress: Boolean
        with ((target as BottomAppBar)) {
            if (m0) {
                s0 = insets.bottomInset()
            }
            val rightPaddingChanged: Boolean
            if (n0) {
                rightPaddingChanged = u0 != insets.leftInset()
                u0 = insets.leftInset()
            } else {
                rightPaddingChanged = false
            }
            val bottomPaddingChanged: Boolean
            if (o0) {
                bottomPaddingChanged = t0 != insets.rightInset()
                t0 = insets.rightInset()
            } else {
                bottomPaddingChanged = false
            }
            fabAnimationInProgress = rightPaddingChanged
            layoutAnimationInProgress = bottomPaddingChanged
        }
        if (fabAnimationInProgress || layoutAnimationInProgress) {
            (target as BottomAppBar).e0?.cancel()
            (target as BottomAppBar).M()
            (target as BottomAppBar).L()
        }
        return insets
    }

    /**
     * The check and both writes happen under lock, so concurrent setResult and setException calls
     * leave exactly one outcome. A later call returns early without flushing, and the queue is
     * flushed only after the lock is released.
     */
    fun setException(param: Exception) {
        val sessionState: SplitSessionState = target as SplitSessionState
        synchronized(sessionState.lock) {
            when (sessionState.completed) {
                true -> return
                else -> {
                    sessionState.completed = true
                    sessionState.exception = param
                }
            }
        }
        (sessionState.completionQueue as CompletionQueue).flush(sessionState)
    }

    /**
     * Mirrors setException but stores a result; whichever of the two runs first wins, and the
     * other is ignored.
     */
    fun setResult(param: Any?) {
        val sessionState: SplitSessionState = target as SplitSessionState
        synchronized(sessionState.lock) {
            when (sessionState.completed) {
                true -> return
                else -> {
                    sessionState.completed = true
                    sessionState.result = param
                }
            }
        }
        (sessionState.completionQueue as CompletionQueue).flush(sessionState)
    }

    override fun onSuccess(param: Any?) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Replaces any existing value under key; Android's JSONObject removes the key when value is
     * null and throws JSONException for NaN or infinite numbers.
     */
    fun putJson(value: Any?, key: String) {
        (target as JSONObject).put(key, value)
    }

    override fun onFailure(param: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Only kind 5, built from a ContentInfo, prints the wrapped value; other kinds fall back to
     * the identity string.
     */
    override fun toString(): String {
        return when (kind) {
            5 -> "ContentInfoCompat{" + target as ContentInfo + "}"
            else -> super.toString()
        }
    }

    /**
     * clip, flags, source and contentInfo read straight from target, so they need target to be a
     * ContentInfo, a platform type present only from API 31.
     */
    override fun clip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun flags(): Int {
        return (target as ContentInfo).flags
    }

    override fun source(): Int {
        return (target as ContentInfo).source
    }

    override fun onMenuModeChange(menu: Event) {
        // Do Nothing
    }

    override fun reserveTransition(viewGroup: ViewGroup, view: View) {
        // Do Nothing
    }

    override fun contentInfo(): ContentInfo {
        return target as ContentInfo
    }

    /**
     * Calls i(false) only when l returns true for the typeface; otherwise nothing happens.
     */
    override fun applyTypeface(typeface: Typeface) {
        val helper = target as com.google.android.material.internal.b_2
        when (helper.l(typeface)) {
            true -> helper.i(false)
        }
    }

    constructor() : this(11, CountDownLatch(1))

    /**
     * Kind 18 gets a fresh SplitSessionState for setResult and setException, and kind 20 a fresh
     * JSONObject for putJson. Any other kind leaves target null, so methods that cast it fail.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            18 -> SplitSessionState()
            20 -> JSONObject()
            else -> {
                null
            }
        }
    )

    companion object {
        // Adds each file's path to the context's AssetManager by invoking addAssetPath
        // reflectively and logs the returned cookie; the class-wide lock serialises concurrent
        // calls, and an empty set does nothing.
        @JvmStatic
        fun addAssetPaths(context: Context, set: HashSet<File>) {
            synchronized(DispatchingCallbacks::class.java) {
                val assetManager: AssetManager = context.assets
                for (file in set) {
                    val cookie: Int = CompatUtils.invokeMethod(
                        assetManager,
                        "addAssetPath",
                        Int::class.javaObjectType,
                        String::class.java,
                        file.path
                    ) as Int
                    Log.d("CyneNex", "addAssetPath completed with $cookie")
                }
            }
        }

        // loadGhostViewClass sets sGhostViewClassFetched after trying, even when the class is
        // missing, so ghostViewClass then stays null for every later call.
        @JvmField
        var ghostViewClass: Class<*>? = null
        @JvmField
        var sGhostViewClassFetched = false
        @JvmField
        var sGhostHolderAddMethod: Method? = null
        @JvmField
        var sAddGhostMethodFetched = false
        @JvmField
        var sRemoveGhostMethod: Method? = null
        @JvmField
        var sRemoveGhostMethodFetched = false

        // Returns at once while the flag is set; a missing class is logged at info level rather
        // than thrown.
        @JvmStatic
        fun loadGhostViewClass() {
            if (sGhostViewClassFetched) {
                return
            } else {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (e: ClassNotFoundException) {
                    Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e)
                }
                sGhostViewClassFetched = true
            }
        }
    }

    constructor(component: AnalyticsComponent) : this(10, component) {
        CompatUtils.checkNotNull(component)
    }

    constructor(component: k3_2) : this(4, component)

    /**
     * Kind 5 is the value toString checks for when printing this ContentInfo.
     */
    constructor(info: ContentInfo) : this(5, info)
}
