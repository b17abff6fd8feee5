/*
 * Handles home-screen widget callbacks and hands the actual work to a background service. Every
 * callback passes a message tagged "MCCWidget" to LocationPrefs.checkMessageWithTag. On update and
 * delete, from Android O onward, an intent is queued on AppWidgetServiceForO and then an
 * ACTION_WIDGET_UPDATED broadcast is sent inside this package. Below O, AppWidgetServiceForPreN is
 * started directly. A widget id is forwarded only when the host passes exactly one id.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.settings.Helpers;

import java.util.Arrays;

import app.reporting.LocationPrefs;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base onReceive dispatches to onUpdate, onDeleted and the other callbacks, so those
        // run inside this call before the message below.
        super.onReceive(context, intent);
        LocationPrefs.checkMessageWithTag("MCCWidget", "onReceive " + intent.getAction());
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LocationPrefs.checkMessageWithTag("MCCWidget", "onUpdate " + Arrays.toString(appWidgetIds));

        // Stays -1 unless exactly one id arrives: [4] sends 4, while [] or [4,7] send -1.
        int widgetId = -1;
        if (appWidgetIds.length == 1) {
            widgetId = appWidgetIds[0];
            LocationPrefs.checkMessageWithTag("MCCWidget", "WidgetID=" + widgetId);
        }

        // With no context no service can be reached, so only the message above is emitted.
        if (context != null) {
            LocationPrefs.checkMessageWithTag("MCCWidget", "start service");
            // From O onward, background apps cannot freely start services, so the work goes
            // through the JobIntentService queue instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent intent = new Intent(context, AppWidgetServiceForO.class);
                intent.putExtra("key_upate_appwidgetid", widgetId);
                AppWidgetServiceForO.enqueueIntent(context, intent);

                Intent broardIntent = new Intent();
                // Limiting the broadcast to this package keeps it from reaching receivers in other
                // apps.
                broardIntent.setPackage(context.getPackageName());
                broardIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_WIDGET_UPDATED");
                context.sendBroadcast(broardIntent);

            } else {
                final Intent intent = new Intent(context, AppWidgetServiceForPreN.class);
                intent.setPackage(context.getPackageName());
                intent.putExtra("key_upate_appwidgetid", widgetId);
                // The pre-O update passes the same id extra as the O branch.
                context.startService(intent);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        if (newOptions != null) {
            // getInt returns 0 for any size key the bundle lacks, and these values are only used
            // to build the message.
            int appWidgetMinWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int appWidgetMinHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int appWidgetMaxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int appWidgetMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            LocationPrefs.checkMessageWithTag("MCCWidget", "onAppWidgetOptionsChanged " + appWidgetMinWidth + ":" + appWidgetMinHeight + " - " + appWidgetMaxWidth + ":" + appWidgetMaxHeight);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LocationPrefs.checkMessageWithTag("MCCWidget", "onDeleted " + Arrays.toString(appWidgetIds));
        // Deletion acts only when exactly one id is given; with several ids, only the message is
        // emitted.
        if (context != null && appWidgetIds.length == 1) {
            LocationPrefs.checkMessageWithTag("MCCWidget", "start service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent intent = new Intent(context, AppWidgetServiceForO.class);
                // Uses the delete key, so the service can tell removal from update.
                intent.putExtra("key_delete_appwidgetid", appWidgetIds[0]);
                AppWidgetServiceForO.enqueueIntent(context, intent);
                // The action intent comes from Helpers.createActionIntent and is then limited to
                // this package before it is sent.
                Intent broardIntent = Helpers.createActionIntent("com.dalratix.av.musiccastcontroller.widget.ACTION_WIDGET_UPDATED");
                broardIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broardIntent);
            } else {
                // This pre-O start carries no extras, unlike the O branch above.
                context.startService(new Intent(context, AppWidgetServiceForPreN.class));
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The framework calls onEnabled when the first instance of this provider is placed, and
        // onDisabled after the last is removed.
        LocationPrefs.checkMessageWithTag("MCCWidget", "widget onEnabled " + context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        LocationPrefs.checkMessageWithTag("MCCWidget", "widget Disabled " + context);
    }
}
