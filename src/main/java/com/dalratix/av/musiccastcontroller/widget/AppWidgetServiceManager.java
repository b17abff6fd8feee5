/*
 * Runs the home-screen widget's popup screens as short-lived activities. Each one reads its widget
 * id from the launching intent's "key_widget_id" extra and looks up the room for it through
 * FileTypes.findRoom. PlayPopup and TalnoVan keep the tapped widget's bounds as an anchor, then
 * post a PlayPopupTask or TalnoVanTask to their root view; those tasks read and write the static
 * state through the nested Companion classes. WidgetDialogBase instead shows an
 * AlertDialogFragment that lists rooms or inputs, and it finishes as soon as it is paused.
 * Commands go out through the static WidgetService.controller, which is dereferenced directly, so
 * it must be set before any button is pressed.
 */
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
import app.json.AmazonMusicConfig;
import app.analytics2.AnalyticsHelper;
import app.alexa.FeatureFlags;
import app.model.CdPlayInfo;
import app.model.AudioSettings;
import app.model.RoomInfo;
import app.widget.PlayPopupTask;
import app.widget.WidgetService;
import app.util.FileTypes;
import app.rooms.DeviceCommander;
import app.rooms.VolumeController;
import app.widget.TalnoVanTask;
import android.content.Context;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import app.settings.ItemClickListener;
import app.parser.ResponseParser;
import app.rooms.ServiceInfo2;
import app.device.ConnectionUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import app.reporting.LocationPrefs;
import app.alexa.DeviceState;
import app.model.DeviceInfo;
import app.model.ZoneInfo;
import app.model.ServiceIndex;
import app.items.RoomItem;
import app.items.SourceItem;
import app.widget.WidgetDismissListener;
import p8.FirmwareChecker;
import app.search.AlertDialogFragment;

/**
 * The widget popup activities: PlayPopup (transport), TalnoVan (volume) and WidgetDialogBase
 * (room and input lists).
 */
public final class AppWidgetServiceManager {

/**
 * Popup activity opened from a widget tap. The view fields, popupPlayer, isShowing, widgetId and
 * lastSelectedId are static, so all instances share them and a new launch overwrites the previous one's
 * values.
 */
public static final class PlayPopup extends FragmentActivity implements PopupWindow.OnDismissListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * The popup window currently shown. It is stored through Companion.setPopupPlayer, and the
     * class only dismisses it, from onConfigurationChanged and onPause, and only while isShowing
     * is true.
     */
    public static AmazonMusicConfig popupPlayer;
    /**
     * Changed only through Companion.setPlayerActive. Both dismiss paths test it before they touch
     * popupPlayer.
     */
    public static boolean isShowing;
    /**
     * Stays -1 until onCreate reads the extra, and -1 is also what a launch without the extra
     * stores. The room that FileTypes.findRoom returns for this id decides, at every press,
     * whether anything is sent.
     */
    public static int widgetId = -1;
    /**
     * These view fields are filled only through the Companion setters. onClick identifies its
     * buttons by view id, not through these references.
     */
    public static ImageView albumArtImage;
    public static ImageView iconLeft;
    public static ImageView iconRight;
    public static ImageView iconCenter;
    public static View headerView;
    public static View footerView;
    public static TextView titleText;
    public static TextView subtitleText;
    public static TextView statusText;
    public static TextView infoText;
    /**
     * Reset to -1 by every onCreate; nothing else in this class reads it.
     */
    public static int lastSelectedId = -1;
    /**
     * The top-left corner of the intent's source bounds. It stays 0,0 when the launch carries no
     * bounds.
     */
    public int popupX;
    public int popupY;
    public Rect sourceBounds;
    public View parentView;
    /**
     * Created in onCreate; each handled button logs one event name through it.
     */
    public AnalyticsHelper analytics;

    // Command 20483 drives the network/USB player, 24578 the CD player.
    @Override
    public final void onClick(View v) {
        // Each branch looks the room up again at press time. A room that has gone since the popup
        // opened makes the press a no-op, and nothing is logged for it.
        switch (v.getId()) {
            case R.id.btn_back_rew: {
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    // The current source picks the command target. A room on any source other than
                    // netusb or cd sends nothing, but the press is still logged below.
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
                // Toggles playback. For netusb it reads room.playInfo and for cd it reads
                // room.cdPlayInfo; when that status object is null, nothing is sent but "play" is
                // still logged.
                RoomInfo room = FileTypes.findRoom(widgetId);
                if (room != null) {
                    String url = room.deviceInfo.getControlUrl();
                    int zone = room.zoneIndex;
                    if ("netusb".equals(room.getCurrentSourceName())) {
                        AudioSettings playInfo = room.playInfo;
                        if (playInfo != null) {
                            if ("play".equals(playInfo.playback)) {
                                // A playing stream from net_radio, siriusxm or radiko is stopped
                                // rather than paused. Examples: playing net_radio sends "stop",
                                // playing a USB track sends "pause", and any state other than
                                // "play" sends "play".
                                if (!"net_radio".equals(playInfo.input) && !"siriusxm".equals(playInfo.input) && !"radiko".equals(playInfo.input)) {
                                    WidgetService.controller.sendRequest(url, 20483, zone, "pause");
                                } else {
                                    WidgetService.controller.sendRequest(url, 20483, zone, "stop");
                                }
                            } else {
                                WidgetService.controller.sendRequest(url, 20483, zone, "play");
                            }
                        }
                    } else if ("cd".equals(room.getCurrentSourceName())) {
                        CdPlayInfo cdStatus = room.cdPlayInfo;
                        if (cdStatus != null) {
                            // The CD player only toggles between pause and play; there is no
                            // radio-style stop branch here.
                            if ("play".equals(cdStatus.playback)) {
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
                    // Seeking always uses command 20483, whatever the current source is, so a room
                    // on cd also gets the network player's command.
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
                // Ids other than the listed buttons are ignored.
                return;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
            // A long press on either play button stops playback. The header button has no branch
            // in onClick.
            case R.id.btn_play_header: {
                analytics.logWidget("play_longpress");
                RoomInfo room = FileTypes.findRoom(widgetId);
                // url is null when the room or its deviceInfo is missing, and zone falls back to 0
                // when the room is missing.
                String url = room != null && room.deviceInfo != null ? room.deviceInfo.getControlUrl() : null;
                int zone = room != null ? room.zoneIndex : 0;
                // Returns false, sending nothing, when there is no room or the room has no
                // syncSource.
                if ((room != null ? room.syncSource : null) == null) {
                    return false;
                }
                int command;
                if ("netusb".equals(room.getCurrentSourceName())) {
                    AudioSettings playInfo = room.playInfo;
                    // On netusb, the stop needs the stop feature flag in playInfo; without it, or
                    // with no playInfo, the press is not handled.
                    if (playInfo == null || !playInfo.hasFlag(FeatureFlags.stopFlag)) {
                        return false;
                    }
                    Toast.makeText(this, R.string.text_stop, 0).show();
                    command = 20483;
                } else if ("cd".equals(room.getCurrentSourceName())) {
                    Toast.makeText(this, R.string.text_stop, 0).show();
                    command = 24578;
                } else {
                    return false;
                }
                // Both handled sources end here, with the command chosen above and "stop"; the
                // toast has already been shown.
                WidgetService.controller.sendRequest(url, command, zone, "stop");
                // True consumes the long press. Every false return leaves it unconsumed, so the
                // view's ordinary click handling can still follow.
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
        // A configuration change closes the open popup; the activity itself keeps running.
        if (isShowing) {
            if (popupPlayer != null) {
                popupPlayer.dismiss();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before the content view, so the layout is inflated under these window flags.
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        Intent intent = getIntent();
        widgetId = getIntent().getIntExtra("key_widget_id", -1);
        // lastSelectedId is static, so each new popup resets it here.
        lastSelectedId = -1;
        this.analytics = new AnalyticsHelper(this, 19);
        // The rectangle of the tapped widget on screen, when the launcher supplies one.
        this.sourceBounds = intent.getSourceBounds();
        if (this.sourceBounds != null) {
            this.popupX = this.sourceBounds.left;
            this.popupY = this.sourceBounds.top;
        }
        this.parentView = findViewById(R.id.parent_view);
        if (this.parentView != null) {
            // Posting defers the task until the view is attached and its message queue runs it.
            // This path uses mode 1; onDismiss uses mode 0.
            this.parentView.post(new PlayPopupTask(this, 1));
        }
    }

    @Override
    public final void onDismiss() {
        // The dismiss work also goes through PlayPopupTask, with mode 0, on the same view.
        if (this.parentView != null) {
            this.parentView.post(new PlayPopupTask(this, 0));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the activity closes the popup, so it cannot stay over another screen.
        if (isShowing) {
            if (popupPlayer != null) {
                popupPlayer.dismiss();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * The getters expose the anchor and root view to PlayPopupTask, which receives this activity.
     */
    public final View getParentView() {
        return parentView;
    }

    public final int getAnchorX() {
        return popupX;
    }

    public final int getAnchorY() {
        return popupY;
    }

    /**
     * The shared state under the names PlayPopupTask uses (PlayPopup.Companion.x()).
     */
    public static final class Companion {
        /**
         * Companion holds static accessors only, so every call reads or writes the fields shared
         * by all PlayPopup instances.
         */
        public static AmazonMusicConfig getPopupPlayer() {
            return popupPlayer;
        }

        public static void setPopupPlayer(AmazonMusicConfig player) {
            popupPlayer = player;
        }

        public static void setPlayerActive(boolean active) {
            isShowing = active;
        }

        public static int getWidgetId() {
            return widgetId;
        }

        public static ImageView getIconLeft() {
            return iconLeft;
        }

        public static void setIconLeft(ImageView view) {
            iconLeft = view;
        }

        public static void setIconCenter(ImageView view) {
            iconCenter = view;
        }

        public static void setIconRight(ImageView view) {
            iconRight = view;
        }

        public static void setHeaderView(View view) {
            headerView = view;
        }

        public static void setFooterView(View view) {
            footerView = view;
        }

        public static void setStatusText(TextView view) {
            statusText = view;
        }

        public static void setInfoText(TextView view) {
            infoText = view;
        }

        public static void setTitleText(TextView view) {
            titleText = view;
        }

        public static void setSubtitleText(TextView view) {
            subtitleText = view;
        }

        public static void setAlbumArt(ImageView view) {
            albumArtImage = view;
        }
    }
}

/**
 * Unlike PlayPopup, widgetId and popup are per instance here. Only isShowing, volumeController
 * and current (the last created instance) are shared between instances.
 */
public static final class TalnoVan extends FragmentActivity implements PopupWindow.OnDismissListener {
    /**
     * Shared by all instances. refreshVolume and both dismiss paths check it.
     */
    public static boolean isShowing;
    /**
     * Stored through Companion.setVolumeHelper. refreshVolume uses it only while the popup shows.
     */
    public static VolumeController volumeController;
    /**
     * The most recently created instance. Each onCreate overwrites it, and nothing in this class
     * clears it.
     */
    public static TalnoVan current;
    /**
     * One shared Settings object that Companion.getDefaultSettings hands out.
     */
    public static final Settings defaultSettings = new Settings();
    public int popupX;
    public int popupY;
    public Rect sourceBounds;
    public View parentView;
    public AmazonMusicConfig popup;
    public AnalyticsHelper analytics;
    public int widgetId = -1;

    /**
     * Brings the open volume popup up to date: a status or volume event from the device
     * (WidgetService.onUpdateResult 8193/8196) moves its bar and text to the device's volume, as
     * the older AppWidgetService's refreshVolume did. The popup stays open, so a held raise goes on.
     */
    public static void refreshVolume() {
        // Does nothing when no popup shows or no controller has been stored, so a device event
        // that arrives after the popup closed is dropped.
        if (isShowing && volumeController != null) {
            volumeController.refreshState();
        }
    }

    @Override
    public final void onDismiss() {
        // On close, the room is looked up again and command 8193 goes to its zone at the room's
        // control URL. If the room is gone, only the mode 0 task is posted.
        RoomInfo room = FileTypes.findRoom(this.widgetId);
        if (room != null) {
            DeviceCommander controller = WidgetService.controller;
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
            if (this.popup != null) {
                this.popup.dismiss();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before any other setup, so current points at this instance even if a later step
        // fails.
        current = this;
        this.analytics = new AnalyticsHelper(this, 19);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        Intent intent = getIntent();
        this.widgetId = getIntent().getIntExtra("key_widget_id", -1);
        // The volume popup is logged once when it opens, whereas PlayPopup logs each button press.
        this.analytics.logWidget("volume");
        this.sourceBounds = intent.getSourceBounds();
        if (this.sourceBounds != null) {
            this.popupX = this.sourceBounds.left;
            this.popupY = this.sourceBounds.top;
        }
        this.parentView = findViewById(R.id.parent_view);
        if (this.parentView != null) {
            // As in PlayPopup, the popup is built by a task posted to the attached root view, here
            // with mode 1.
            this.parentView.post(new TalnoVanTask(this, 1));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // This instance closes only its own popup, but the check uses the shared isShowing flag.
        if (isShowing) {
            if (this.popup != null) {
                this.popup.dismiss();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public final View getParentView() {
        return parentView;
    }

    public final int getWidgetId() {
        return widgetId;
    }

    public final int getAnchorX() {
        return popupX;
    }

    public final int getAnchorY() {
        return popupY;
    }

    public final AmazonMusicConfig getPlayer() {
        return popup;
    }

    /**
     * Called by TalnoVanTask to hand over the popup it created, which onPause and
     * onConfigurationChanged later dismiss.
     */
    public final void setPlayer(AmazonMusicConfig player) {
        popup = player;
    }

    /**
     * The shared state of the volume popup: whether it shows, and hide() to bring its volume up to date.
     */
    public static final class Settings {
        public final boolean isShowing() {
            return isShowing;
        }

        /**
         * hide() closes nothing; it only refreshes the volume display through refreshVolume, under
         * the same showing check.
         */
        public final void hide() {
            TalnoVan.refreshVolume();
        }
    }

    /**
     * The shared state under the names TalnoVanTask uses (TalnoVan.Companion.x()).
     */
    public static final class Companion {
        /**
         * Static accessors for TalnoVanTask over the fields shared by all TalnoVan instances.
         */
        public static Settings getDefaultSettings() {
            return defaultSettings;
        }

        public static void setPlayerActive(boolean active) {
            isShowing = active;
        }

        public static VolumeController getVolumeHelper() {
            return volumeController;
        }

        public static void setVolumeHelper(VolumeController helper) {
            volumeController = helper;
        }
    }
}

public static final class WidgetDialogBase extends FragmentActivity {
    /**
     * The default value of the "key_target" extra. Any value other than 1 (room list) and 2 (setup
     * update) shows the input list.
     */
    public static final int DEFAULT_TARGET = 0;
    public AnalyticsHelper analytics;
    public int widgetId = -1;
    /**
     * Inputs hidden by the user, keyed by device UDN plus input name; any non-null value hides
     * that input.
     */
    public HashMap hiddenInputs = new HashMap<>();
    /**
     * Saved input order as UDN plus input keys. An empty list keeps the zone's own input order.
     */
    public ArrayList preferredOrder = new ArrayList<>();
    public final ArrayList<RoomItem> roomItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.analytics = new AnalyticsHelper(this, 19);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        this.widgetId = getIntent().getIntExtra("key_widget_id", -1);
        // Chooses which of the three screens this launch shows.
        int target = getIntent().getIntExtra("key_target", 0);
        String event;
        if (target == 1) {
            // Loads the rooms saved for the current location, then keeps only the entries whose
            // service id matches that same location id.
            ArrayList rooms = ResponseParser.loadRooms(this, LocationPrefs.getCurrentLocationId(this));
            String currentLocationId = LocationPrefs.getCurrentLocationId(this);
            Iterator iterator = rooms.iterator();
            while (iterator.hasNext()) {
                ServiceInfo2 param = (ServiceInfo2) iterator.next();
                if (param.matchesServiceId(currentLocationId)) {
                    this.roomItems.add(new RoomItem(param.name, param.type, param.url, param.version, param.label, param.channel));
                }
            }
            // When the widget's room is not known yet, the widget service is started; the class is
            // picked by SDK level 26. The room list is still shown.
            if (FileTypes.findRoom(this.widgetId) == null) {
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
            }
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(this);
            alertDialogFragment.setTitle(R.string.text_room_select);
            ArrayList visibleRooms = new ArrayList<>();
            ArrayList labels = new ArrayList<>();
            if (this.roomItems.size() > 0) {
                for (RoomItem roomItem : this.roomItems) {
                    String key = roomItem.udn + roomItem.channel;
                    // A room is listed unless its visibility preference, keyed by UDN plus
                    // channel, was set to false; a missing preference counts as visible.
                    if (getSharedPreferences("room_list.dat", 0).getBoolean("key_visibility" + key, true)) {
                        visibleRooms.add(roomItem);
                        String label = roomItem.getLabel();
                        if (label != null) {
                            labels.add(label);
                            continue;
                        }
                        // A null label becomes "", so labels and visibleRooms keep the same length
                        // and a tapped row's position picks the matching room.
                        labels.add("");
                    }
                }
            } else {
                // With no rooms at all, one null entry stands for the "not detected" row, keeping
                // both lists aligned.
                visibleRooms.add(null);
                labels.add(getString(R.string.text_not_detected));
            }
            // The same single placeholder row is used when every room is hidden.
            if (visibleRooms.size() == 0) {
                visibleRooms.add(null);
                labels.add(getString(R.string.text_not_detected));
            }
            alertDialogFragment.setListItems(labels, new ItemClickListener(visibleRooms, this, alertDialogFragment, 9));
            alertDialogFragment.setDismissListener(new WidgetDismissListener(this, 1));
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            alertDialogFragment.show(supportFragmentManager, "");
            event = "room_list";
        } else {
            if (target == 2) {
                // Target 2 only shows the toast, restarts the widget service and finishes, without
                // logging an event.
                Toast.makeText(this, R.string.text_setup_update, 0).show();
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
                finish();
                return;
            }
            // The saved order and hidden-input map are loaded only when a room exists; null
            // results keep the empty defaults.
            RoomInfo lastVersion = FileTypes.findRoom(this.widgetId);
            if (lastVersion != null) {
                ArrayList loadPreferredOrder = ConnectionUtils.loadPreferredOrder(this, lastVersion);
                if (loadPreferredOrder != null) {
                    this.preferredOrder = loadPreferredOrder;
                }
                HashMap loadInputMap = ConnectionUtils.loadInputMap(this, lastVersion);
                if (loadInputMap != null) {
                    this.hiddenInputs = loadInputMap;
                }
            } else {
                // finish() only schedules the close. Execution continues, and the second lookup
                // below decides whether a dialog is built.
                finish();
            }
            RoomInfo room = FileTypes.findRoom(this.widgetId);
            if (room != null) {
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment(this);
                alertDialogFragment.setTitleText(room.getRoomLabel(false));
                ArrayList params = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                String udn = room.deviceInfo.getUdn();
                DeviceInfo features = room.features;
                // The input names of the zone the room is on, in the device's order.
                ArrayList featureNames = ((ZoneInfo) features.zones.get(room.zoneIndex)).inputList;
                ArrayList sourceItems = new ArrayList<>();
                ArrayList orderedItems = new ArrayList<>();
                int size = featureNames.size();
                for (int i = 0; i < size; i++) {
                    String input = (String) featureNames.get(i);
                    // Inputs named mc_link or juke, and any input FirmwareChecker excludes, are
                    // never listed.
                    if (!"mc_link".equals(input) && !"juke".equals(input) && !FirmwareChecker.isExcluded(this, null, input)) {
                        ServiceIndex inputMap = room.inputMap;
                        int inputId;
                        if (inputMap != null) {
                            inputId = inputMap.getValueFor(input);
                        } else {
                            // Without an input map the id is 0, which skips the override lookup
                            // below.
                            inputId = 0;
                        }
                        int iconId;
                        resolveIcon:
                        {
                            // An icon registered for the input id wins over the default icon of the source name.
                            if (inputId > 0) {
                                HashMap overrideIcons = DeviceState.overrideIcons;
                                if (overrideIcons.get(inputId) != null) {
                                    Object icon = overrideIcons.get(inputId);
                                    // A negative override does not apply. Example: override 5 for
                                    // an input id gives icon 5, while -1 falls through to the
                                    // default icon of the source name.
                                    if (((Number) icon).intValue() >= 0) {
                                        if (overrideIcons.get(inputId) != null) {
                                            Object icon1 = overrideIcons.get(inputId);
                                            iconId = ((Number) icon1).intValue();
                                            break resolveIcon;
                                        }
                                        iconId = -1;
                                        break resolveIcon;
                                    }
                                }
                            }
                            String iconKey;
                            // Tidal uses the "tidal_connect" icon key only when the room's
                            // tidalMode is "tidal_connect"; otherwise the plain input name is the
                            // key.
                            if ("tidal".equals(input)) {
                                DeviceInfo roomFeatures = room.features;
                                String connectId = roomFeatures != null ? roomFeatures.tidalMode : null;
                                iconKey = "tidal_connect";
                                if (!"tidal_connect".equals(connectId)) {
                                    iconKey = input;
                                }
                            } else {
                                iconKey = input;
                            }
                            HashMap defaultIcons = DeviceState.defaultIcons;
                            if (defaultIcons.get(iconKey) != null) {
                                tabletCheck:
                                {
                                    // music_play gets the tablet icon on larger screens and its
                                    // default icon otherwise.
                                    if ("music_play".equals(iconKey)) {
                                        Context context = room.context;
                                        int screenSize;
                                        if (context != null) {
                                            try {
                                                // screenLayout & 0xf is Android's screen-size class,
                                                // where 1 is small and 2 is normal, so sizes 3 and 4
                                                // give the tablet icon.
                                                screenSize = context.getResources().getConfiguration().screenLayout & 0xf;
                                            } catch (Exception e) {
                                                // If the resources cannot be read, the tablet check
                                                // is skipped and the default music_play icon is
                                                // used.
                                                break tabletCheck;
                                            }
                                        } else {
                                            // A room without a context counts as a normal-size
                                            // screen.
                                            screenSize = 2;
                                        }
                                        if (screenSize != 1 && screenSize != 2) {
                                            iconId = R.drawable.ic_input_tablet_m;
                                            break resolveIcon;
                                        }
                                    }
                                }
                                Object icon = defaultIcons.get(iconKey);
                                iconId = ((Number) icon).intValue();
                            } else {
                                // Any input without a default icon gets the generic audio icon.
                                iconId = R.drawable.ic_input_audio_m;
                            }
                        }
                        // Hidden inputs get their icon resolved but are not added.
                        if (this.hiddenInputs.get(udn + input) == null) {
                            String title = room.getTranslatedName(input);
                            sourceItems.add(new SourceItem(iconId, title, input, room));
                        }
                    }
                }
                // Items named in the saved order come first, in that order. Example: with saved
                // order [U+hdmi1, U+tuner] and inputs tuner, hdmi1, usb, the result is usb, hdmi1,
                // tuner.
                if (this.preferredOrder.isEmpty()) {
                    orderedItems.addAll(sourceItems);
                } else {
                    int orderSize = this.preferredOrder.size();
                    for (int i = 0; i < orderSize; i++) {
                        int itemCount = sourceItems.size();
                        for (int j = 0; j < itemCount; j++) {
                            SourceItem sourceItem = (SourceItem) sourceItems.get(j);
                            if (Objects.equals(this.preferredOrder.get(i), sourceItem.roomInfo.deviceInfo.getUdn() + sourceItem.param)) {
                                orderedItems.add(sourceItems.get(j));
                                // Removing the matched item and breaking at once keeps the index
                                // loop valid. A duplicate key in the saved order then finds no
                                // second match.
                                sourceItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (sourceItems.size() > 0) {
                        // Inputs missing from the saved order, such as ones added since it was
                        // stored, are placed before the ordered ones.
                        orderedItems.addAll(0, sourceItems);
                    }
                }
                // params and titles stay index-aligned, so a tapped row's position selects the
                // matching input name.
                for (Object item : orderedItems) {
                    SourceItem sourceItem = (SourceItem) item;
                    params.add(sourceItem.param);
                    titles.add(sourceItem.label);
                }
                alertDialogFragment.setListItems(titles, new ItemClickListener(room, params, alertDialogFragment, 8));
                alertDialogFragment.setDismissListener(new WidgetDismissListener(this, 0));
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                alertDialogFragment.show(supportFragmentManager, "");
            } else {
                // With no room for the widget, the service is started to look for it and no dialog
                // is shown.
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
                finish();
            }
            // Logged for the input path even when the activity is already finishing.
            event = "input_list";
        }
        this.analytics.logWidget(event);
    }

    @Override
    public final void onPause() {
        // The dialog activity lives only while in the foreground; pausing it closes it.
        super.onPause();
        finish();
    }
}

}
