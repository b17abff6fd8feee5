package com.dalratix.av.musiccastcontroller.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;

import app.json.WidgetPopup;

import app.analytics2.AnalyticsHelper;

import app.alexa.FeatureFlags;

import app.model.CdStatus;
import app.model.PlayInfo;
import app.model.RoomInfo;

import app.widget.PlayPopupTask;
import app.widget.WidgetService;

import v5.FileTypes;

/**
 * Popup activity opened from a widget tap. The view fields, popup, isShowing, widgetId and
 * lastState are static, so all instances share them and a new launch overwrites the previous one's
 * values.
 */
public final class AppWidgetServiceManager$PlayPopup extends FragmentActivity implements PopupWindow.OnDismissListener, View.OnClickListener, View.OnLongClickListener {
    public static WidgetPopup popup;
    public static boolean isShowing;
    public static int widgetId = -1;
    public static ImageView artworkView;
    public static ImageView playStateIcon;
    public static ImageView backIcon;
    public static ImageView forwardIcon;
    public static View controlPanel;
    public static View seekPanel;
    public static TextView titleText;
    public static TextView artistText;
    public static TextView albumText;
    public static TextView roomText;
    public static int lastState = -1;
    public int popupX;
    public int popupY;
    public Rect sourceBounds;
    public View parentView;
    public AnalyticsHelper analytics;

    // Command 20483 drives the network/USB player, 24578 the CD player.
    @Override
    public final void onClick(View v) {
        // Every button looks the room up again by widgetId. When no room is found, nothing is sent
        // and nothing is logged.
        switch (v.getId()) {
            case R.id.btn_back_rew: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    // Only "netusb" and "cd" sources get a command. For any other source no
                    // request is sent, but the tap is still logged below.
                    if ("netusb".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 20483, zone, "previous");
                    } else if ("cd".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 24578, zone, "previous");
                    }
                    analytics.logWidget("previous");
                }
                return;
            }
            case R.id.btn_go_ff: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    if ("netusb".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 20483, zone, "next");
                    } else if ("cd".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 24578, zone, "next");
                    }
                    analytics.logWidget("next");
                }
                return;
            }
            case R.id.btn_pause: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    if ("netusb".equals(room.getCurrentSourceName())) {
                        PlayInfo playInfo = room.playInfo;
                        // Without play info no request is sent, yet the press is still logged as
                        // "play".
                        if (playInfo != null) {
                            if ("play".equals(playInfo.playState)) {
                                // While playing, net_radio, siriusxm and radiko are stopped rather
                                // than paused. Any other netusb source is paused.
                                if (!"net_radio".equals(playInfo.sourceId) && !"siriusxm".equals(playInfo.sourceId) && !"radiko".equals(playInfo.sourceId)) {
                                    WidgetService.controller.sendRequest(url, 20483, zone, "pause");
                                } else {
                                    WidgetService.controller.sendRequest(url, 20483, zone, "stop");
                                }
                            } else {
                                WidgetService.controller.sendRequest(url, 20483, zone, "play");
                            }
                        }
                    } else if ("cd".equals(room.getCurrentSourceName())) {
                        CdStatus cdStatus = room.cdStatus;
                        if (cdStatus != null) {
                            // For CD only the "play" state pauses. Every other state, including
                            // pause and stop, sends play.
                            if ("play".equals(cdStatus.playState)) {
                                WidgetService.controller.sendRequest(url, 24578, zone, "pause");
                            } else {
                                WidgetService.controller.sendRequest(url, 24578, zone, "play");
                            }
                        }
                    }
                    analytics.logWidget("play");
                }
                return;
            }
            case R.id.btn_seek_bwd: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    // Seeking always uses the network/USB command, whatever the current source is.
                    WidgetService.controller.sendRequest(url, 20483, zone, "seek_backward");
                    analytics.logWidget("seek_backward");
                }
                return;
            }
            case R.id.btn_seek_fwd: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    WidgetService.controller.sendRequest(url, 20483, zone, "seek_forward");
                    analytics.logWidget("seek_forward");
                }
                return;
            }
            case R.id.btn_stop: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    if ("netusb".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 20483, zone, "stop");
                    } else if ("cd".equals(room.getCurrentSourceName())) {
                        WidgetService.controller.sendRequest(url, 24578, zone, "stop");
                    }
                    analytics.logWidget("stop");
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
            case R.id.btn_play_header: {
                // This is logged before any check, so it also counts long presses that end up
                // doing nothing.
                analytics.logWidget("play_longpress");
                RoomInfo room = FileTypes.findRoom(widgetId);
                String url = room != null && room.deviceInfo != null ? room.deviceInfo.getControlUrl() : null;
                int zone = room != null ? room.zoneIndex : 0;
                // With no room or no sync source, the long press is not consumed and no stop is
                // sent.
                if ((room != null ? room.syncSource : null) == null) {
                    return false;
                }
                int command;
                if ("netusb".equals(room.getCurrentSourceName())) {
                    PlayInfo playInfo = room.playInfo;
                    // A netusb stop is sent only when the play info carries the stop flag.
                    if (playInfo == null || !playInfo.hasFlag(FeatureFlags.stopFlag)) {
                        return false;
                    }
                    // The toast appears only on the branches that go on to send stop.
                    Toast.makeText(this, R.string.text_stop, 0).show();
                    command = 20483;
                } else if ("cd".equals(room.getCurrentSourceName())) {
                    Toast.makeText(this, R.string.text_stop, 0).show();
                    command = 24578;
                } else {
                    return false;
                }
                WidgetService.controller.sendRequest(url, command, zone, "stop");
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change closes an open popup instead of keeping it across the change.
        if (isShowing) {
            if (popup != null) {
                popup.close();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        Intent intent = getIntent();
        // The extra falls back to -1 when the intent does not carry it.
        widgetId = getIntent().getIntExtra("key_widget_id", -1);
        // lastState is static, so each new popup resets it here.
        lastState = -1;
        this.analytics = new AnalyticsHelper(this, 19);
        // These are the bounds the launcher reports for the tapped widget, and the popup origin is
        // their top-left corner. When the intent has no bounds, popupX and popupY stay 0.
        this.sourceBounds = intent.getSourceBounds();
        if (this.sourceBounds != null) {
            this.popupX = this.sourceBounds.left;
            this.popupY = this.sourceBounds.top;
        }
        this.parentView = findViewById(R.id.parent_view);
        if (this.parentView != null) {
            // Posting to the parent view runs the task on the UI thread once the content view is
            // attached, not inside onCreate. Nothing is queued if the view is missing.
            this.parentView.post(new PlayPopupTask(this, 1));
        }
    }

    @Override
    public final void onDismiss() {
        if (this.parentView != null) {
            // The dismissal work is queued the same way and is skipped if the parent view was
            // never found.
            this.parentView.post(new PlayPopupTask(this, 0));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the foreground also closes an open popup, so it does not outlive the pause.
        if (isShowing) {
            if (popup != null) {
                popup.close();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
