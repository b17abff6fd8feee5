package com.dalratix.av.musiccastcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalratix.av.musiccastcontroller.R;

import app.settings.ItemClickListener;

import app.parser.RoomListLoader;

import app.rooms.ServiceInfo2;

import app.device.ConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import app.analytics2.AnalyticsHelper;

import app.reporting.ServiceController;

import app.alexa.DeviceState;

import app.model.DeviceFeatures;
import app.model.FeatureSet;
import app.model.InputMap;
import app.model.RoomInfo;

import o7.RoomItem;
import o7.SourceItem;

import app.widget.WidgetDismissListener;

import p8.FirmwareChecker;

import v5.FileTypes;

import app.search.AlertDialogFragment;

/**
 * Dialog host for the widget. key_target selects the mode: 1 lists rooms; 2 shows an update toast,
 * restarts the widget service and closes; any other value (default 0) lists the inputs of the
 * widget's room.
 */
public final class AppWidgetServiceManager$WidgetDialogBase extends FragmentActivity {
    public static final int DEFAULT_TARGET = 0;
    public AnalyticsHelper analytics;
    public int widgetId = -1;
    public HashMap hiddenInputs = new HashMap<>();
    public ArrayList preferredOrder = new ArrayList<>();
    public final ArrayList<RoomItem> roomItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.analytics = new AnalyticsHelper(this, 19);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        setContentView(R.layout.widget_popup_base);
        this.widgetId = getIntent().getIntExtra("key_widget_id", -1);
        int target = getIntent().getIntExtra("key_target", 0);
        String event;
        if (target == 1) {
            ArrayList rooms = RoomListLoader.loadRooms(this, ServiceController.getCurrentLocationId(this));
            String currentLocationId = ServiceController.getCurrentLocationId(this);
            Iterator iterator = rooms.iterator();
            while (iterator.hasNext()) {
                ServiceInfo2 param = (ServiceInfo2) iterator.next();
                if (param.matchesServiceId(currentLocationId)) {
                    this.roomItems.add(new RoomItem(param.name, param.type, param.udn, param.version, param.locationID, param.channel));
                }
            }
            // The widget service is started only when this widget has no room yet, and the room
            // list is still shown.
            if (FileTypes.findRoom(this.widgetId) == null) {
                // Android O (API 26) and later use the O-specific service class.
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
            }
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(this);
            alertDialogFragment.setTitle(R.string.text_room_select);
            ArrayList visibleRooms = new ArrayList<>();
            ArrayList labels = new ArrayList<>();
            if (this.roomItems.size() > 0) {
                for (RoomItem roomItem : this.roomItems) {
                    String key = roomItem.udn + roomItem.channel;
                    // Visibility is stored per udn+channel in room_list.dat. A room never set
                    // there counts as visible.
                    if (getSharedPreferences("room_list.dat", 0).getBoolean("key_visibility" + key, true)) {
                        visibleRooms.add(roomItem);
                        // labels stays index-aligned with visibleRooms, so a room without a label
                        // gets "" rather than being skipped.
                        String label = roomItem.label;
                        if (label != null) {
                            labels.add(label);
                            continue;
                        }
                        labels.add("");
                    }
                }
            } else {
                visibleRooms.add(null);
                labels.add(getString(R.string.text_not_detected));
            }
            // When no room is found or every room is hidden, the list holds one null room labelled
            // "not detected", so the dialog always has an entry.
            if (visibleRooms.size() == 0) {
                visibleRooms.add(null);
                labels.add(getString(R.string.text_not_detected));
            }
            alertDialogFragment.setListItems(labels, new ItemClickListener(visibleRooms, this, alertDialogFragment, 9));
            alertDialogFragment.onDismissListener = new WidgetDismissListener(this, 1);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            alertDialogFragment.show(supportFragmentManager, "");
            event = "room_list";
        } else {
            if (target == 2) {
                Toast.makeText(this, R.string.text_setup_update, 0).show();
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
                finish();
                return;
            }
            RoomInfo lastVersion = FileTypes.findRoom(this.widgetId);
            if (lastVersion != null) {
                // The saved order and hidden inputs replace the empty defaults only when the
                // loaders return non-null.
                ArrayList loadPreferredOrder = ConnectionUtils.loadPreferredOrder(this, lastVersion);
                if (loadPreferredOrder != null) {
                    this.preferredOrder = loadPreferredOrder;
                }
                HashMap loadInputMap = ConnectionUtils.loadInputMap(this, lastVersion);
                if (loadInputMap != null) {
                    this.hiddenInputs = loadInputMap;
                }
            } else {
                finish();
            }
            RoomInfo room = FileTypes.findRoom(this.widgetId);
            if (room != null) {
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment(this);
                alertDialogFragment.setTitleText(room.getRoomLabel(false));
                ArrayList params = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                String udn = room.deviceInfo.getUdn();
                DeviceFeatures features = room.features;
                // zoneIndex must be a valid index into featureSets.
                ArrayList featureNames = ((FeatureSet) features.featureSets.get(room.zoneIndex)).featureNames;
                ArrayList sourceItems = new ArrayList<>();
                ArrayList orderedItems = new ArrayList<>();
                int size = featureNames.size();
                for (int i = 0; i < size; i++) {
                    String input = (String) featureNames.get(i);
                    // mc_link and juke are never offered, and neither are inputs that
                    // FirmwareChecker excludes.
                    if (!"mc_link".equals(input) && !"juke".equals(input) && !FirmwareChecker.isExcluded(this, null, input)) {
                        InputMap inputMap = room.inputMap;
                        int inputId;
                        if (inputMap != null) {
                            inputId = inputMap.getValueFor(input);
                        } else {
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
                                    // An override value below zero is ignored, and the default
                                    // icon lookup runs instead.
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
                            if ("tidal".equals(input)) {
                                DeviceFeatures roomFeatures = room.features;
                                // tidal uses the tidal_connect icon only when the device reports
                                // connectId "tidal_connect".
                                String connectId = roomFeatures != null ? roomFeatures.connectId : null;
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
                                    if ("music_play".equals(iconKey)) {
                                        Context context = room.context;
                                        int screenSize;
                                        if (context != null) {
                                            try {
                                                // The low four bits of screenLayout hold the screen
                                                // size class. Sizes 1 (small) and 2 (normal) keep
                                                // the default icon, and larger screens get the
                                                // tablet icon. A null context counts as normal, and
                                                // an exception here falls back to the default icon.
                                                screenSize = context.getResources().getConfiguration().screenLayout & 0xf;
                                            } catch (Exception e) {
                                                break tabletCheck;
                                            }
                                        } else {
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
                                // An input with no default icon gets the generic audio icon.
                                iconId = R.drawable.ic_input_audio_m;
                            }
                        }
                        // Hidden inputs are keyed by udn+input and are left out of the list.
                        if (this.hiddenInputs.get(udn + input) == null) {
                            String title = room.getTranslatedName(input);
                            sourceItems.add(new SourceItem(iconId, title, input, room));
                        }
                    }
                }
                if (this.preferredOrder.isEmpty()) {
                    orderedItems.addAll(sourceItems);
                } else {
                    // Items follow preferredOrder, matched as udn+param. Each key claims at most
                    // one item, and that item is removed, so a duplicate key finds nothing.
                    // Unlisted items go in front: order [U+"spotify", U+"cd"] with sources
                    // [net_radio, cd, spotify] gives [net_radio, spotify, cd].
                    int orderSize = this.preferredOrder.size();
                    for (int i = 0; i < orderSize; i++) {
                        int itemCount = sourceItems.size();
                        for (int j = 0; j < itemCount; j++) {
                            SourceItem sourceItem = (SourceItem) sourceItems.get(j);
                            if (Objects.equals(this.preferredOrder.get(i), sourceItem.room.deviceInfo.getUdn() + sourceItem.param)) {
                                orderedItems.add(sourceItems.get(j));
                                sourceItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (sourceItems.size() > 0) {
                        orderedItems.addAll(0, sourceItems);
                    }
                }
                for (Object item : orderedItems) {
                    SourceItem sourceItem = (SourceItem) item;
                    // params and titles stay index-aligned for the click listener.
                    params.add(sourceItem.param);
                    titles.add(sourceItem.title);
                }
                alertDialogFragment.setListItems(titles, new ItemClickListener(room, params, alertDialogFragment, 8));
                alertDialogFragment.onDismissListener = new WidgetDismissListener(this, 0);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                alertDialogFragment.show(supportFragmentManager, "");
            } else {
                startService(Build.VERSION.SDK_INT >= 26 ? new Intent(this, AppWidgetServiceForO.class) : new Intent(this, AppWidgetServiceForPreN.class));
                finish();
            }
            event = "input_list";
        }
        this.analytics.logWidget(event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Finishing on pause keeps this host from staying behind once the dialog leaves the
        // screen.
        finish();
    }
}
