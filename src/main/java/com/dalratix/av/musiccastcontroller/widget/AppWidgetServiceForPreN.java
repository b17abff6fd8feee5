/*
 * Handles widget work before O as a started, unbound service. It creates a WidgetService in
 * onCreate, forwards each start command to it, asks to be restarted with START_STICKY, and
 * releases the worker in onDestroy.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.reporting.LocationPrefs;

import app.widget.WidgetService;

public class AppWidgetServiceForPreN  extends Service {
    public WidgetService worker;

    @Override
    public final void onCreate() {
        super.onCreate();
        worker = new WidgetService();
        worker.init(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        LocationPrefs.checkMessage("ForN onStartCommand | " + intent + " | " + flags + " | " + startId);
        worker.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        worker.release();
    }
}
