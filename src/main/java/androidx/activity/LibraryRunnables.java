/*
 * Runs one of twenty tasks chosen by the integer kind given at construction. run() switches on
 * kind and casts target to the type that case expects, so a kind paired with a target of another
 * type fails with ClassCastException, and kinds outside 0 to 19 do nothing. Four cases hand off to
 * private helpers, and case 17 is the only one that reaches static shared state
 * (RegistrationStore.instance). Case 2 posts this same object again on the next animation frame of
 * the scrolled view and keeps doing so until its scroll ends.
 */
package androidx.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout$LayoutParams;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.w_2;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.r_2;
import com.airbnb.lottie.t_2;
import com.airbnb.lottie.u_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.n9;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.assetpacks.n1_2;
import com.google.android.play.core.assetpacks.o_2;
import com.google.android.play.core.assetpacks.s_2;
import com.google.android.play.core.assetpacks.t1_2;
import com.google.android.play.core.assetpacks.v_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.MediaHttpService;

import binding.MainBinding;
import app.broadcast.BroadcastRegistration;
import app.dmc.CallbackStub;
import app.oblanex.CompatHelper;
import debug.DebugLog;
import app.discovery.DeviceInfo;
import app.http.CallbackTask;
import app.http.DlnaRendererController;
import app.http.MediaRequestHandler;
import app.http.TrackInfo;
import drag.DragHelper;
import drawable.FadingDrawableContainer;
import drawer.DrawerDragCallback;
import fragment.RoomListFragment;
import helper.ViewTarget;
import listeners.ListenerHolder;
import logging.Logs;
import measurement.ActivityTracker;
import app.analytics2.AnalyticsHelper;
import measurement.BackgroundTask;
import measurement.EventLogger;
import measurement.MeasurementFlags;
import measurement.MeasurementLog;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.SessionTimer;
import model.RoomItem;
import app.alexa.NetworkProc;
import app.parser.ResponseParser;
import app.reporting.LocationPrefs;
import app.bundle.ScopedProvider;
import app.rooms.Checks;
import app.rooms.ConnectionListener;
import app.rooms.DeviceController;
import app.rooms.DistributionManager;
import app.rooms.SearchController;
import app.rooms.VolumeController;
import app.rooms.WirelessSetupManager;
import app.session.SessionController;
import sheet.UdpListener;
import app.cynenex.SplitStorageHolder;
import store.RegistrationStore;
import store.StoreInit;
import tasks.ListenerCall;
import tasks.ListenerQueue;
import tasks.TaskListener;
import text.StringUtils;
import view.TaskHandle;
import view.ViewAnimationCompat;
import view.ViewRegistry;
import app.bralavio.QueuedCommand;
import app.bralavio.BralavioController;
import app.bralavio.BralavioStationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Library runnables R8 had merged into e_2 (ComponentActivity menu invalidation, AutoScrollHelper,
 * drag and drawer helpers, LiveData, ProcessLifecycleOwner, ViewPager, Lottie, an executor wrapper,
 * measurement, bottom sheet settling, Play asset-pack cleanup and Firebase internals). The app
 * never builds them; they stay out of the build.
 */
public final class LibraryRunnables implements Runnable {
    /**
     * Selects the case in run(); it is fixed at construction, so one object always runs the same
     * task.
     */
    public final int kind;
    /**
     * Untyped on purpose: each case casts it to its own type, so it has to match what that kind
     * expects.
     */
    public final Object target;

    public LibraryRunnables(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads f and resets it to the static w_2.k inside one block locked on a, so the read and the
     * reset are one step for any other code that locks a. The old value is then passed to i after
     * the lock is released, so i does not run while a is held.
     */
    private void drainPendingState() {
        Object liveValue_2;
        synchronized (((w_2) this.target).a) {
            liveValue_2 = ((w_2) this.target).f;
            ((w_2) this.target).f = w_2.k;
        }
        ((w_2) this.target).i(liveValue_2);
    }

    /**
     * Nothing happens when d is null. When d holds a direct value in a, each registered listener
     * receives it. Otherwise the static u_2.a is called with the target and d's field b.
     */
    private void notifyListeners() {
        if (((u_2) this.target).d == null) {
            return;
        }
        t_2 v4Holder_2 = ((u_2) this.target).d;
        Object directV4Value_2 = v4Holder_2.a;
        if (directV4Value_2 != null) {
            Object listenerMutex_2 = (u_2) this.target;
            synchronized (listenerMutex_2) {
                // Iterates over a copy of the listener list taken while holding the target's
                // monitor, so a listener that changes the list during the loop does not disturb
                // this pass.
                Iterator<r_2> listenerIterator_2 = new ArrayList(((u_2) this.target).a).iterator();
                while (listenerIterator_2.hasNext()) {
                    ((r_2) listenerIterator_2.next()).a(directV4Value_2);
                }
            }
            return;
        }
        u_2.a((u_2) this.target, v4Holder_2.b);
    }

    /**
     * Calls onComplete while still holding the ListenerCall's lock, so other code that locks it
     * waits until the callback returns; a null listener is skipped.
     */
    private void stopCurrentWork() {
        synchronized (((ListenerCall) this.target).lock) {
            TaskListener currentTaskV4_2 = (TaskListener) ((ListenerCall) this.target).listener;
            if (currentTaskV4_2 != null) {
                currentTaskV4_2.onComplete();
            }
        }
    }

    /**
     * Creates RegistrationStore.instance at most once, under the class lock, from the target
     * Context, then enables it outside the lock. Two threads racing here get the same instance.
     */
    private void enableSharedInstance() {
        Context storageContext_2 = (Context) this.target;
        BroadcastRegistration observerV4_2;
        synchronized (RegistrationStore.class) {
            if (RegistrationStore.instance == null) {
                // Reading StoreInit.INSTANCE makes sure StoreInit's class initialization has run
                // before the store is built.
                StoreInit reporterBridge_2 = StoreInit.INSTANCE;
                RegistrationStore.instance = new RegistrationStore(storageContext_2);
            }
            observerV4_2 = RegistrationStore.instance;
        }
        observerV4_2.setEnabled(true);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Only an IllegalStateException whose message is exactly the
                    // onSaveInstanceState text is swallowed, because that action can no longer run
                    // once state is saved. Any other message is rethrown, including a null
                    // message, since TextUtils.equals treats null as unequal to the text.
                    ComponentActivity.i((ComponentActivity) this.target);
                } catch (IllegalStateException illegalFragmentError_2) {
                    if (!TextUtils.equals(illegalFragmentError_2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw illegalFragmentError_2;
                    }
                }
                return;
            case 1: {
                FadingDrawableContainer toolbarDrawable_2 = (FadingDrawableContainer) this.target;
                toolbarDrawable_2.animate(true);
                // Invalidating after animate(true) makes the drawable redraw with the state that
                // was just started.
                toolbarDrawable_2.invalidateSelf();
                return;
            }
            case 2: {
                androidx.core.widget.i_2 scrollHelper_2 = (androidx.core.widget.i_2) this.target;
                // One frame of an auto-scroll loop. When z is false the task simply returns and is
                // not posted again.
                if (scrollHelper_2.z) {
                    // The first frame after x is set restarts the scroller's clock: start e and
                    // last-frame f become now, end g becomes -1 (no end set yet), and h becomes
                    // 0.5.
                    if (scrollHelper_2.x) {
                        scrollHelper_2.x = false;
                        androidx.core.widget.a_2 scrollerV4_2 = scrollHelper_2.l;
                        long nowV4_2 = AnimationUtils.currentAnimationTimeMillis();
                        scrollerV4_2.e = nowV4_2;
                        scrollerV4_2.g = -1L;
                        scrollerV4_2.f = nowV4_2;
                        scrollerV4_2.h = 0.5f;
                    }
                    androidx.core.widget.a_2 activeScroller_2 = scrollHelper_2.l;
                    // The scroll counts as finished only once an end time g has been set and more
                    // than i ms have passed since then.
                    boolean finishedScroll_2 = activeScroller_2.g > 0L && AnimationUtils.currentAnimationTimeMillis() > activeScroller_2.g + activeScroller_2.i;
                    // Clearing z ends the loop; it also ends when e() returns false.
                    if (finishedScroll_2 || !scrollHelper_2.e()) {
                        scrollHelper_2.z = false;
                    } else {
                        // Sent once per scroll because y is cleared first: an ACTION_CANCEL event
                        // (action 3) at 0,0 tells the view to drop its own touch handling while it
                        // is auto-scrolled.
                        if (scrollHelper_2.y) {
                            scrollHelper_2.y = false;
                            long scrollCancelTime_2 = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent_2 = MotionEvent.obtain(scrollCancelTime_2, scrollCancelTime_2, 3, 0.0f, 0.0f, 0);
                            scrollHelper_2.n.onTouchEvent(cancelEvent_2);
                            cancelEvent_2.recycle();
                        }
                        // f stays 0 until the clock has been started, so this guards against
                        // computing a delta with no reference time.
                        if (activeScroller_2.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long timeX_2 = AnimationUtils.currentAnimationTimeMillis();
                        float elapsedEase_2 = activeScroller_2.a(timeX_2);
                        long frameDelta_2 = timeX_2 - activeScroller_2.f;
                        // Storing now as f makes the next frame's delta count from this frame.
                        activeScroller_2.f = timeX_2;
                        // The factor 4x − 4x² peaks at 1 when x = 0.5 and is 0 at x = 0 and x = 1.
                        // For example, with a(t) = 0.5, a frame of 16 ms and d = 2, the amount is
                        // 16 × 1.0 × 2 = 32; with a(t) = 0.25 it is 16 × 0.75 × 2 = 24. The cast
                        // truncates toward zero.
                        androidx.core.widget.j_2.b(scrollHelper_2.B, (int) (frameDelta_2 * ((elapsedEase_2 * 4.0f) + (((-4.0f) * elapsedEase_2) * elapsedEase_2)) * activeScroller_2.d));
                        View scrollTarget_2 = scrollHelper_2.n;
                        WeakHashMap viewMetadataMapV4_2 = ViewRegistry.viewMap;
                        // Posting this same Runnable for the next animation frame keeps the loop
                        // running until z is cleared.
                        ViewAnimationCompat.postOnAnimation(scrollTarget_2, this);
                    }
                }
                return;
            }
            case 3:
                ((DragHelper) this.target).setDragState(0);
                return;
            case 4: {
                DrawerDragCallback closeDrawerTaskV4_2 = (DrawerDragCallback) this.target;
                // The drag helper's edgeSize decides how far the drawer pane is brought into view.
                int slideOffsetV4_2 = closeDrawerTaskV4_2.dragHelper.edgeSize;
                // Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT; the pane on the task's own
                // side is looked up.
                boolean openingLeftV4_2 = closeDrawerTaskV4_2.gravity == 3;
                View drawerPaneV4_2 = closeDrawerTaskV4_2.drawerLayout.d(openingLeftV4_2 ? 3 : 5);
                // Target left edge of the pane. A left pane 300 wide with edge 20 goes to −300 +
                // 20 = −280, leaving 20 visible. A right pane in a layout 1080 wide goes to 1080 −
                // 20 = 1060.
                int edgeAnchorV4_2 = openingLeftV4_2 ? (drawerPaneV4_2 != null ? -drawerPaneV4_2.getWidth() : 0) + slideOffsetV4_2 : closeDrawerTaskV4_2.drawerLayout.getWidth() - slideOffsetV4_2;
                // The pane only moves when it lies further out than the anchor (left of it for a
                // left pane, right of it for a right pane) and g(pane) returns 0. A null pane is
                // never moved.
                if (drawerPaneV4_2 != null
                        && (openingLeftV4_2 && drawerPaneV4_2.getLeft() < edgeAnchorV4_2 || !openingLeftV4_2 && drawerPaneV4_2.getLeft() > edgeAnchorV4_2)
                        && closeDrawerTaskV4_2.drawerLayout.g(drawerPaneV4_2) == 0) {
                    DrawerLayout$LayoutParams drawerParamsV4_2 = (DrawerLayout$LayoutParams) drawerPaneV4_2.getLayoutParams();
                    closeDrawerTaskV4_2.dragHelper.slideViewTo(drawerPaneV4_2, edgeAnchorV4_2, drawerPaneV4_2.getTop());
                    drawerParamsV4_2.c = true;
                    closeDrawerTaskV4_2.drawerLayout.invalidate();
                    // The pane on the opposite side is closed through b, so only the one being
                    // peeked stays out.
                    int enterX_2 = closeDrawerTaskV4_2.gravity == 3 ? 5 : 3;
                    DrawerLayout closeTargetV4_2 = closeDrawerTaskV4_2.drawerLayout;
                    View oppositePaneV4_2 = closeTargetV4_2.d(enterX_2);
                    if (oppositePaneV4_2 != null) {
                        closeTargetV4_2.b(oppositePaneV4_2);
                    }
                    // C makes sure this is done only once: every child receives an ACTION_CANCEL
                    // so touches already in progress on the content end, and then C is set.
                    if (!closeTargetV4_2.C) {
                        long closeCancelTime_2 = SystemClock.uptimeMillis();
                        MotionEvent closeCancelEvent_2 = MotionEvent.obtain(closeCancelTime_2, closeCancelTime_2, 3, 0.0f, 0.0f, 0);
                        int drawerChildCount_2 = closeTargetV4_2.getChildCount();
                        for (int drawerChildIndex_2 = 0; drawerChildIndex_2 < drawerChildCount_2; drawerChildIndex_2++) {
                            closeTargetV4_2.getChildAt(drawerChildIndex_2).dispatchTouchEvent(closeCancelEvent_2);
                        }
                        closeCancelEvent_2.recycle();
                        closeTargetV4_2.C = true;
                    }
                }
                return;
            }
            case 5:
                StringUtils.checkTarget(this.target);
                SystemClock.uptimeMillis();
                throw null;
            case 6:
                drainPendingState();
                return;
            case 7: {
                b0_2 processLifecycleOwner_2 = (b0_2) this.target;
                // When m is 0, n is set and ON_PAUSE is dispatched through q.
                if (processLifecycleOwner_2.m == 0) {
                    processLifecycleOwner_2.n = true;
                    processLifecycleOwner_2.q.e(androidx.lifecycle.k_2.ON_PAUSE);
                }
                // ON_STOP also needs n, so it follows a pause from this run or an earlier one.
                // With m and l both 0, a single run dispatches ON_PAUSE and then ON_STOP, and sets
                // o.
                if (processLifecycleOwner_2.l == 0 && processLifecycleOwner_2.n) {
                    processLifecycleOwner_2.q.e(androidx.lifecycle.k_2.ON_STOP);
                    processLifecycleOwner_2.o = true;
                }
                return;
            }
            case 8: {
                ViewPager detachedPager_2 = (ViewPager) this.target;
                detachedPager_2.y(0);
                detachedPager_2.q();
                return;
            }
            case 9:
                notifyListeners();
                return;
            case 10:
                // Any Exception from the wrapped task is logged under "Executor" and goes no
                // further than this call; Errors are not caught and still propagate.
                try {
                    ((Runnable) this.target).run();
                } catch (Exception backgroundError_2) {
                    Logs.logError("Executor", "Background execution failure.", backgroundError_2);
                }
                return;
            case 11: {
                BackgroundTask appForegroundPayload_2 = (BackgroundTask) this.target;
                j3_2 backgroundGuardian_2 = appForegroundPayload_2.monitor;
                long foregroundStampMillis_2 = appForegroundPayload_2.timestampMillis;
                ((ActivityTracker) backgroundGuardian_2.n).checkOnWorkerThread();
                MeasurementLog backgroundLog_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).log;
                MeasurementService.requireLog(backgroundLog_2);
                backgroundLog_2.debugChannel.log("Application going to the background");
                MeasurementPrefs backgroundPrefs_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).prefs;
                MeasurementService.requirePrefs(backgroundPrefs_2);
                backgroundPrefs_2.backgroundedFlag.set(true);
                ActivityTracker activityTracker_2 = (ActivityTracker) backgroundGuardian_2.n;
                activityTracker_2.checkOnWorkerThread();
                activityTracker_2.inBackground = true;
                // Unless the config reports itself disabled, the pending session timeout is
                // cancelled and a session is recorded with the payload's elapsed time.
                if (!((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).config.isDisabled()) {
                    SessionTimer sessionTimer_2 = ((ActivityTracker) backgroundGuardian_2.n).sessionTimer;
                    long elapsedMillis_2 = appForegroundPayload_2.elapsedMillis;
                    sessionTimer_2.pendingTimeout.cancel();
                    ((ActivityTracker) backgroundGuardian_2.n).sessionTimer.recordSession(false, false, elapsedMillis_2);
                }
                n9.m.l.b();
                // With the BACKGROUND_TIMESTAMP flag on, the timestamp is only written to the
                // verbose log. Otherwise an "_ab" event with origin "auto" and an empty Bundle is
                // logged at that timestamp.
                if (((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).config.isEnabled(null, MeasurementFlags.BACKGROUND_TIMESTAMP)) {
                    MeasurementLog timestampLog_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).log;
                    MeasurementService.requireLog(timestampLog_2);
                    timestampLog_2.verboseChannel.logValue(Long.valueOf(foregroundStampMillis_2), "Application backgrounded at: timestamp_millis");
                } else {
                    EventLogger eventLogger_2 = ((MeasurementService) ((ActivityTracker) backgroundGuardian_2.n).service).eventLogger;
                    MeasurementService.requireEventLogger(eventLogger_2);
                    eventLogger_2.logEvent(foregroundStampMillis_2, new Bundle(), "auto", "_ab");
                }
                return;
            }
            case 12:
                stopCurrentWork();
                return;
            case 13: {
                UdpListener udpListener_2 = (UdpListener) this.target;
                // posted is cleared first so that another settle step can be scheduled.
                udpListener_2.posted = false;
                DragHelper sheetDragHelper_2 = ((BottomSheetBehavior) udpListener_2.behavior).M;
                // While the drag helper is still settling, settle is called again with the same
                // targetState. Once it stops, D(targetState) runs only if L is 2.
                if (sheetDragHelper_2 != null && sheetDragHelper_2.continueSettling()) {
                    udpListener_2.settle(udpListener_2.targetState);
                } else {
                    BottomSheetBehavior sheetBehaviorV4_2 = (BottomSheetBehavior) udpListener_2.behavior;
                    if (sheetBehaviorV4_2.L == 2) {
                        sheetBehaviorV4_2.D(udpListener_2.targetState);
                    }
                }
                return;
            }
            case 14: {
                View focusTarget_2 = (View) this.target;
                ((InputMethodManager) focusTarget_2.getContext().getSystemService("input_method")).showSoftInput(focusTarget_2, 1);
                return;
            }
            case 15: {
                s_2 splitCleanup_2 = (s_2) this.target;
                ArrayList<File> oldSplitDirs_2 = splitCleanup_2.i();
                int splitDirCount_2 = oldSplitDirs_2.size();
                for (int splitDirIndex_2 = 0; splitDirIndex_2 < splitDirCount_2; splitDirIndex_2++) {
                    File splitDir_2 = oldSplitDirs_2.get(splitDirIndex_2);
                    // File.listFiles returns null for something that is not a directory or cannot
                    // be read, and such entries are skipped.
                    if (splitDir_2.listFiles() != null) {
                        s_2.b(splitDir_2);
                        long stagnantVersion_2 = s_2.c(splitDir_2);
                        // A marker is written only when the directory's version differs from
                        // b.a(). For example, with b.a() = 5 and a directory version of 4, the
                        // marker is dir/4/stale.tmp; equal versions get none.
                        if (splitCleanup_2.b.a() != stagnantVersion_2) {
                            String splitVersionName_2 = String.valueOf(stagnantVersion_2);
                            File stalenessDir_2 = new File(splitDir_2, splitVersionName_2);
                            File stalenessFileV4_2 = new File(stalenessDir_2, "stale.tmp");
                            try {
                                stalenessFileV4_2.createNewFile();
                            } catch (IOException creationError_2) {
                                // A marker that cannot be created is logged, and the loop still
                                // goes on to the directory's entries.
                                s_2.c.d("Could not write staleness marker.", new Object[0]);
                            }
                        }
                        // s_2.b is applied to the directory itself above and then to each entry
                        // listed here.
                        for (File serviceSplitFile_3 : splitDir_2.listFiles()) {
                            s_2.b(serviceSplitFile_3);
                        }
                    }
                }
                return;
            }
            case 16: {
                n1_2 forcedServiceUpdate_2 = (n1_2) this.target;
                t1_2 serviceFacade_2 = (t1_2) ((ScopedProvider) forcedServiceUpdate_2.b).get();
                s_2 serviceStorage_2 = forcedServiceUpdate_2.a;
                HashMap serviceVersionMap_2 = new HashMap();
                HashMap updateSessionMap_2 = new HashMap();
                try {
                    // Keeps each entry from i() for which d(name) returns non-null, keyed by name.
                    // An IOException ends the scan early, but the entries found so far are still
                    // processed.
                    for (File serviceSplitFile4_2 : (ArrayList<File>) serviceStorage_2.i()) {
                        v_2 updateSessionV4_2 = serviceStorage_2.d(serviceSplitFile4_2.getName());
                        if (updateSessionV4_2 != null) {
                            updateSessionMap_2.put(serviceSplitFile4_2.getName(), updateSessionV4_2);
                        }
                    }
                } catch (IOException malformedSplitError_2) {
                    s_2.c.d("Could not process directory while scanning installed packs: %s", new Object[]{malformedSplitError_2});
                }
                for (String splitModuleName_2 : (Set<String>) updateSessionMap_2.keySet()) {
                    // The version code is truncated to int and then used as a subdirectory name. A
                    // module with code 7 has its value read from k()/module/7 and stored as a
                    // Long.
                    int splitVersionCode_2 = (int) s_2.c(new File(serviceStorage_2.k(), splitModuleName_2));
                    File splitModuleDir_2 = new File(serviceStorage_2.k(), splitModuleName_2);
                    serviceVersionMap_2.put(splitModuleName_2, Long.valueOf(s_2.c(new File(splitModuleDir_2, String.valueOf(splitVersionCode_2)))));
                }
                // The map of versions is passed to c. Two listeners are then queued on the
                // returned handle, each paired with an executor from provider d: first one
                // wrapping the storage, then o_2.m.
                TaskHandle forcedProgressTask_2 = serviceFacade_2.c(serviceVersionMap_2);
                ScopedProvider executorProvider_2 = (ScopedProvider) forcedServiceUpdate_2.d;
                Executor storageExecutor_2 = (Executor) executorProvider_2.get();
                ViewTarget storageListener_2 = new ViewTarget(serviceStorage_2);
                ((ListenerQueue) forcedProgressTask_2.listeners).add(new ListenerHolder(storageExecutor_2, storageListener_2));
                forcedProgressTask_2.flush();
                Executor completionExecutor_2 = (Executor) executorProvider_2.get();
                ((ListenerQueue) forcedProgressTask_2.listeners).add(new ListenerHolder(completionExecutor_2, o_2.m));
                forcedProgressTask_2.flush();
                return;
            }
            case 17:
                enableSharedInstance();
                return;
            case 18:
                try {
                    ((SplitStorageHolder) this.target).storage.cleanup();
                } catch (Exception storageError_2) {
                    Log.e("CyneNex", "Failed to cleanup cynenex storage", storageError_2);
                }
                return;
            case 19:
                ((ThreadLocal) ((MainBinding) this.target).threadFlag).set(Boolean.TRUE);
                return;
            default:
                return;
        }
    }
}
