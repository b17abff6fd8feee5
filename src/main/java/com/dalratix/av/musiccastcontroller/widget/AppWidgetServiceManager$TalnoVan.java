package com.dalratix.av.musiccastcontroller.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;

import app.json.WidgetPopup;

import app.rooms.Controller;
import app.rooms.VolumeController;

import app.analytics2.AnalyticsHelper;

import app.model.RoomInfo;

import app.widget.TalnoVanTask;
import app.widget.WidgetService;

import v5.FileTypes;

/**
 * Unlike PlayPopup, widgetId and popup are per instance here. Only isShowing and volumeController
 * are shared between instances.
 */
public final class AppWidgetServiceManager$TalnoVan extends FragmentActivity implements PopupWindow.OnDismissListener {
    public static boolean isShowing;
    public static VolumeController volumeController;
    public static final FileTypes fileTypes = new FileTypes(16, 0);
    public int popupX;
    public int popupY;
    public Rect sourceBounds;
    public View parentView;
    public WidgetPopup popup;
    public AnalyticsHelper analytics;
    public int widgetId = -1;

    @Override
    public final void onDismiss() {
        // The command goes to the room's zone before the dismiss task is posted. If the widget's
        // room can no longer be found, only the task runs.
        RoomInfo room = FileTypes.findRoom(this.widgetId);
        if (room != null) {
            Controller controller = WidgetService.controller;
            String url = room.deviceInfo.getControlUrl();
            controller.sendCommand(8193, room.zoneIndex, url);
        }
        if (this.parentView != null) {
            this.parentView.post(new TalnoVanTask(this, 0));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isShowing) {
            // This closes the popup on a configuration change, matching onPause.
            if (this.popup != null) {
                this.popup.close();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.analytics = new AnalyticsHelper(this, 19);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        Intent intent = getIntent();
        this.widgetId = getIntent().getIntExtra("key_widget_id", -1);
        // Every launch is logged as "volume", before the bounds or layout are checked.
        this.analytics.logWidget("volume");
        this.sourceBounds = intent.getSourceBounds();
        if (this.sourceBounds != null) {
            this.popupX = this.sourceBounds.left;
            this.popupY = this.sourceBounds.top;
        }
        this.parentView = findViewById(R.id.parent_view);
        if (this.parentView != null) {
            this.parentView.post(new TalnoVanTask(this, 1));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (isShowing) {
            if (this.popup != null) {
                this.popup.close();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
