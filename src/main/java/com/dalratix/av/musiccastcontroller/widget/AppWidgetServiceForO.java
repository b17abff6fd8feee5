/*
 * Runs widget work on Android O and later as a JobIntentService that wraps a WidgetService.
 * onCreate builds and inits the worker, each queued intent goes to its handleStartCommand, and
 * onDestroy releases it.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.reporting.LocationPrefs;

import app.widget.WidgetService;

public class AppWidgetServiceForO extends JobIntentService {
    /**
     * Only valid between onCreate and onDestroy.
     */
    public WidgetService worker;

    /**
     * Every caller must reuse the same job id, 1000, for this class.
     */
    public static void enqueueIntent(Context context, Intent work) {
        ComponentName componentName = new ComponentName(context, AppWidgetServiceForO.class);
        // enqueueWork takes the class lock, fixes the job id on the work enqueuer and queues the
        // intent.
        JobIntentService.enqueueWork(context, componentName, 1000, work);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        WidgetService worker = this.worker;
        LocationPrefs.checkMessageWithTag("MCCWidget", "onHandleWork | " + intent);
        // Runs on the JobIntentService background thread; the zero flags and start id stand in for
        // a plain start.
        worker.handleStartCommand(0, 0, intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        worker = new WidgetService();
        worker.init(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        LocationPrefs.checkMessage("ForO onStartCommand | " + intent + " | " + flags + " | " + startId);
        worker.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        worker.release();
    }
}
