/*
 * Drives the room preset widget, following the same update and delete flow as the plain widget
 * provider. Each service intent also carries the fixed extra "uuid_for_room_preset_widget" =
 * "uuid_for_room_preset", so the shared services can tell this widget's work apart. From O onward,
 * work is queued on AppWidgetServiceForO and followed by a package-limited ACTION_WIDGET_UPDATED
 * broadcast; below O, AppWidgetServiceForPreN is started. Every callback passes a
 * "MCCWidget"-tagged message to LocationPrefs.checkMessageWithTag.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;

import app.reporting.LocationPrefs;

public class AppWidgetForPreset extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class routes the broadcast to the matching callback below before this message
        // is emitted.
        super.onReceive(context, intent);
        LocationPrefs.checkMessageWithTag("MCCWidget", "onReceive " + intent.getAction());
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LocationPrefs.checkMessageWithTag("MCCWidget", "onUpdate " + Arrays.toString(appWidgetIds));

        // -1 means the host did not pass exactly one id, e.g. an update of [3,9] forwards -1,
        // while [3] forwards 3.
        int widgetId = -1;
        if (appWidgetIds.length == 1) {
            widgetId = appWidgetIds[0];
            LocationPrefs.checkMessageWithTag("MCCWidget", "WidgetID=" + widgetId);
        }

        // A null context skips the service hand-off entirely.
        if (context != null) {
            LocationPrefs.checkMessageWithTag("MCCWidget", "start service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent intent = new Intent(context, AppWidgetServiceForO.class);
                intent.putExtra("key_upate_appwidgetid", widgetId);
                // A fixed marker value, added to the same intent as the widget id, so one service
                // can serve both widget kinds.
                intent.putExtra("uuid_for_room_preset_widget", "uuid_for_room_preset");
                AppWidgetServiceForO.enqueueIntent(context, intent);

                // Sent after queueing the work, and limited to this app's package so only its own
                // receivers get it.
                Intent broardIntent = new Intent();
                broardIntent.setPackage(context.getPackageName());
                broardIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_WIDGET_UPDATED");
                context.sendBroadcast(broardIntent);

            } else {
                final Intent intent = new Intent(context, AppWidgetServiceForPreN.class);
                intent.setPackage(context.getPackageName());
                // Both branches send the same two extras; only the way the service is launched
                // differs by API level.
                intent.putExtra("key_upate_appwidgetid", widgetId);
                intent.putExtra("uuid_for_room_preset_widget", "uuid_for_room_preset");
                context.startService(intent);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        if (newOptions != null) {
            // Missing keys read as 0, and these sizes only feed the message below, not the layout.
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
        // Only a single-id deletion reaches the service; a batch deletion is only reported.
        if (context != null && appWidgetIds.length == 1) {
            LocationPrefs.checkMessageWithTag("MCCWidget", "start service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent intent = new Intent(context, AppWidgetServiceForO.class);
                intent.putExtra("key_delete_appwidgetid", appWidgetIds[0]);
                // Sent with the delete key rather than the update key, so the service handles
                // removal.
                intent.putExtra("uuid_for_room_preset_widget", "uuid_for_room_preset");
                AppWidgetServiceForO.enqueueIntent(context, intent);

                Intent broardIntent = new Intent();
                broardIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_WIDGET_UPDATED");
                broardIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broardIntent);

            } else {
                // Unlike the plain widget, the pre-O delete here forwards both the deleted id and
                // the preset marker.
                final Intent intent = new Intent(context, AppWidgetServiceForPreN.class);
                intent.putExtra("key_delete_appwidgetid", appWidgetIds[0]);
                intent.putExtra("uuid_for_room_preset_widget", "uuid_for_room_preset");
                context.startService(intent);
            }

        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first preset widget is placed, and onDisabled after the last one is
        // removed.
        LocationPrefs.checkMessageWithTag("MCCWidget", "widget onEnabled " + context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        LocationPrefs.checkMessageWithTag("MCCWidget", "widget Disabled " + context);
    }

}
