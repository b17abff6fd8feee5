/*
 * Runs in the background to keep the home-screen widgets in step with networked audio devices.
 * widgetRooms maps each widget id to the room it shows and is persisted through WidgetRoomStore,
 * with preset widgets marked by the udn "uuid_for_room_preset". A static DeviceManager created in
 * onCreate is shared with the popup activities, and its zone and status callbacks here redraw the
 * matching widgets and refresh any open popup. onStartCommand handles widget buttons and widget
 * add and delete, or else re-checks Wi-Fi and screen state. The service stops itself once no
 * widget of either kind remains.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;
import com.dalratix.av.musiccastcontroller.control.DeviceManager;
import com.dalratix.av.musiccastcontroller.control.GalreRix;
import com.dalratix.av.musiccastcontroller.control.GalreRixManager;
import com.dalratix.av.musiccastcontroller.control.ZoneEventListener;
import com.dalratix.av.musiccastcontroller.control.ZoneStatusListener;
import com.dalratix.av.musiccastcontroller.control.model.Zone;
import com.dalratix.av.musiccastcontroller.control.types.Feature;
import com.dalratix.av.musiccastcontroller.devices.Device;
import com.dalratix.av.musiccastcontroller.devices.DeviceSearcher;
import com.dalratix.av.musiccastcontroller.devices.NetworkUtil;
import com.dalratix.av.musiccastcontroller.devices.search.SearchListener;
import com.dalratix.av.musiccastcontroller.tracking.EventTracker;
import com.dalratix.av.musiccastcontroller.views.room.RoomInfo;

import java.util.HashMap;

public class AppWidgetService extends Service implements ZoneStatusListener, ZoneEventListener, SearchListener {
	/**
	 * Receives the Wi-Fi, screen and app-lifecycle broadcasts registered in onCreate, and is
	 * unregistered in onDestroy.
	 */
	private WidgetStateReceiver wifiReceiver;
	/**
	 * Records whether the last updateConnectionState saw both Wi-Fi and an interactive screen; a
	 * change from false to true triggers a device refresh.
	 */
	private static boolean active = false;
	/**
	 * Maps widget id (Integer) to RoomInfo. It is static so the popups can resolve zones; onCreate
	 * replaces it with the saved map when that map is non-empty, and onDestroy clears it.
	 */
	static HashMap widgetRooms = new HashMap<>();
	private static HashMap deviceCache = new HashMap<>();
	DeviceSearcher zoneControl;
	private GalreRixManager presetManager;
	/**
	 * Shows the progress view on preset widgets while true; updateWidgets only reads it.
	 */
	boolean presetInProgress = false;
	EventTracker tracker;
	/**
	 * Static so the popup and dialog activities send commands over the same connections the
	 * service holds; it is null until onCreate runs.
	 */
	static DeviceManager deviceManager;

	/**
	 * Rebuilds the RemoteViews of every AppWidget and AppWidgetForPreset instance, or, when
	 * paramString is non-null, only those whose room udn equals it. The widget id serves as the
	 * request code, so each widget gets its own PendingIntents. A standard widget ends in one of
	 * four states: no room chosen, Wi-Fi or screen off, zone not found, or full controls.
	 */
	public final void updateWidgets(String paramString) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		ComponentName componentName = new ComponentName(this, AppWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			int id = appWidgetIds[i];
			RoomInfo viewInfo = (RoomInfo) widgetRooms.get(Integer.valueOf(id));
			
			// A null viewInfo passes only when everything is redrawn, so widgets without a room
			// are refreshed only by full updates.
			if ( paramString == null || (viewInfo != null && viewInfo.getUdn().equals(paramString)) ) {
				Zone zoneState = getZoneForWidget(id);
				
				new StringBuilder("updateView ").append(zoneState);
				RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_main);
				
				Intent intent = new Intent(this, MainActivity.class);
				intent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_CLICK");
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setFlags(270532608);
				// viewInfo is non-null here because the filter matched. Udn and zone extras are
				// added only on filtered updates; a full update launches the app without them.
				if (paramString != null) {
					intent.putExtra("com.dalratix.av.musiccastcontroller.udn", paramString);
					intent.putExtra("com.dalratix.av.musiccastcontroller.zone", viewInfo.getZoneId());
				}
				
				// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent
				// instead of creating a second one.
				PendingIntent mainPendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_appicon, mainPendingIntent);
				
				//set Widget buttons
				
				Intent powerIntent = new Intent();
				powerIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_POWER_CLICK");
				powerIntent.putExtra("key_widget_id", id);
				PendingIntent powerPendingIntent = PendingIntent.getService(this, id, powerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Intent popupIntent = new Intent(this, AppWidgetService$TalnoVan.class);
				// Actions keep these PendingIntents apart: inputIntent and roomIntent target the
				// same class with the same request code, and extras don't distinguish
				// PendingIntents, so roomIntent having no action is what separates the two.
				popupIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_VOL_CLICK");
				popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				popupIntent.putExtra("key_widget_id", id);
				PendingIntent volPendingIntent  = PendingIntent.getActivity(this, id, popupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent playIntent = new Intent(this, AppWidgetService$PlayPopup.class);
				playIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_PLAY_CLICK");
				playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				playIntent.putExtra("key_widget_id", id);
				PendingIntent playPendingIntent = PendingIntent.getActivity(this, id, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent inputIntent = new Intent(this, AppWidgetService$WidgetDialogBase.class);
				inputIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_INPUT_CLICK");
				inputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inputIntent.putExtra("key_widget_id", id);
				PendingIntent inputPendingIntent  = PendingIntent.getActivity(this, id, inputIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent roomIntent = new Intent(this, AppWidgetService$WidgetDialogBase.class);
				roomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				roomIntent.putExtra("key_target", 1);
				roomIntent.putExtra("key_widget_id", id);
				PendingIntent roomPendingIntent  = PendingIntent.getActivity(this, id, roomIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent searchIntent = new Intent();
				searchIntent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_SEARCH_CLICK");
				searchIntent.putExtra("key_widget_id", id);
				PendingIntent searchPendingIntent = PendingIntent.getService(this, id, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// The info text always opens the room picker, whatever state the widget ends in.
				remoteViews.setOnClickPendingIntent(R.id.text_widget_info, roomPendingIntent);

				//Check network connection
				if (viewInfo != null) {
					if (this.isWifiConnected() && this.isScreenOn()) {
						// Full controls need the zone to be found and available and to have a
						// status; otherwise the not-found state with a search button is shown.
						if ( zoneState != null && zoneState.isAvailable() && zoneState.status != null) {
							// The stored room name is updated from the live zone, so the warning
							// and not-found texts later show the latest name.
							viewInfo.setName(zoneState.getName(false));
							// Cancelling invalidates the matching PendingIntent already attached
							// to a widget, so disabled buttons stop responding to taps rather than
							// only looking disabled.
							searchPendingIntent.cancel();
							remoteViews.setViewVisibility(R.id.btn_widget_search, View.GONE);
							remoteViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE);
							remoteViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE);
							remoteViews.setTextViewText(R.id.text_widget_info, zoneState.getName(false) + " - " + zoneState.getInputName(zoneState.status.input));

							//Display Zones
							if ( zoneState.hasFunction("power") ) {
								remoteViews.setOnClickPendingIntent(R.id.btn_widget_power, powerPendingIntent);
								remoteViews.setViewVisibility(R.id.btn_widget_power, View.VISIBLE);
								if ( "on".equals(zoneState.status.power) ) {
									remoteViews.setImageViewResource(R.id.btn_widget_power, R.drawable.btn_widget_power_on);
									remoteViews.setOnClickPendingIntent(R.id.btn_widget_volume, volPendingIntent);
									remoteViews.setOnClickPendingIntent(R.id.btn_widget_input, inputPendingIntent);
									remoteViews.setViewVisibility(R.id.widget_mask, View.GONE);
								} else {
									remoteViews.setImageViewResource(R.id.btn_widget_power, R.drawable.btn_widget_power_off);
									volPendingIntent.cancel();
									inputPendingIntent.cancel();
									remoteViews.setViewVisibility(R.id.widget_mask, View.VISIBLE);
								}
							} else {
								powerPendingIntent.cancel();
								remoteViews.setOnClickPendingIntent(R.id.btn_widget_volume, volPendingIntent);
								remoteViews.setOnClickPendingIntent(R.id.btn_widget_input, inputPendingIntent);
								remoteViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE);
								remoteViews.setViewVisibility(R.id.widget_mask, View.GONE);
							}
							
							//Input
							remoteViews.setViewVisibility(R.id.btn_widget_input, View.VISIBLE);
							remoteViews.setImageViewResource(R.id.btn_widget_input, zoneState.getWidgetInputIcon(zoneState.status.input));
							
							//Volume
							if ( ( zoneState.hasFunction("volume") && !zoneState.status.isDisabled(Feature.VOLUME) ) || ( zoneState.hasFunction("mute") && !zoneState.status.isDisabled(Feature.MUTE) ) ) {
								remoteViews.setViewVisibility(R.id.btn_widget_volume, View.VISIBLE);
								if (zoneState.status.mute) {
									remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_mute);
								} else if ( zoneState.hasFunction("volume") && !zoneState.status.isDisabled(Feature.VOLUME) ) {
									int max = zoneState.status.maxVolume;
									// The level is volume as an integer percentage of maxVolume:
									// 40 of 80 gives 50, which is not above 50, so volume_2 is
									// used; 79 of 80 gives 98 (volume_0), and 1 of 200 truncates
									// to 0, which shows the mute icon.
									int current = zoneState.status.volume * 100 / max;
									
									if (current > 75) {
										remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_volume_0);
									} else if (current > 50) {
										remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_volume_1);
									} else if (current > 25) {
										remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_volume_2);
									} else if (current > 0) {
										remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_volume_3);
									} else {
										remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_mute);
									}
								} else {
									remoteViews.setImageViewResource(R.id.btn_widget_volume, R.drawable.btn_widget_volume_0);
								}
							} else {
								remoteViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE);
							}
							
							//Play menu
							if ( "netusb".equals(zoneState.getPlaySource()) || "cd".equals(zoneState.getPlaySource()) ) {
								
								remoteViews.setViewVisibility(R.id.btn_widget_play, View.VISIBLE);
								remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, playPendingIntent);
								
								if ( "netusb".equals(zoneState.getPlaySource()) && zoneState.netUsbInfo != null ) {
									if ( "stop".equals(zoneState.netUsbInfo.playback) ) {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_stop);
									} else if ( "pause".equals(zoneState.netUsbInfo.playback) ) {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_pause);
									} else {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play);
									}
								} else if ( "cd".equals(zoneState.getPlaySource()) && zoneState.cdInfo != null ) {
									if ("stop".equals(zoneState.cdInfo.playback)) {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_stop);
									} else if ("pause".equals(zoneState.cdInfo.playback)) {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_pause);
									} else {
										remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play);
									}
								} else {
									remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_player_play);
								}
								
							} else {
								remoteViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE);
								playPendingIntent.cancel();
							}
						} else {
							// Not-found state: only the search button and the room text stay
							// active, and every other intent is cancelled with its control hidden
							// under the mask.
							remoteViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE);
							remoteViews.setViewVisibility(R.id.btn_widget_search, View.VISIBLE);
							remoteViews.setOnClickPendingIntent(R.id.btn_widget_search, searchPendingIntent);
							remoteViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE);
							remoteViews.setTextViewText(R.id.text_widget_info, viewInfo.getName() + " - " + getString(R.string.text_link_error_not_found));
							powerPendingIntent.cancel();
							volPendingIntent.cancel();
							inputPendingIntent.cancel();
							playPendingIntent.cancel();
							remoteViews.setViewVisibility(R.id.widget_mask, View.VISIBLE);
							remoteViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE);
						}
					} else {
						// Wi-Fi or screen off: the warning text is shown and every button intent,
						// search included, is cancelled.
						remoteViews.setViewVisibility(R.id.btn_widget_search, View.GONE);
						remoteViews.setViewVisibility(R.id.btn_widget_room_select, View.GONE);
						remoteViews.setViewVisibility(R.id.img_widget_musiccast, View.VISIBLE);
						remoteViews.setTextViewText(R.id.text_widget_info, viewInfo.getName() + " - " + getString(R.string.text_warning_wifi));
						searchPendingIntent.cancel();
						powerPendingIntent.cancel();
						volPendingIntent.cancel();
						inputPendingIntent.cancel();
						playPendingIntent.cancel();
						remoteViews.setViewVisibility(R.id.widget_mask, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE);
					}
				} else {
					// No room assigned: only the room-select button and the info text work.
					remoteViews.setViewVisibility(R.id.btn_widget_room_select, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.img_widget_musiccast, View.GONE);
					remoteViews.setViewVisibility(R.id.btn_widget_search, View.GONE);
					remoteViews.setOnClickPendingIntent(R.id.btn_widget_room_select, roomPendingIntent);
					searchPendingIntent.cancel();
					remoteViews.setTextViewText(R.id.text_widget_info, getString(R.string.text_room_is_not_selected));
					
					powerPendingIntent.cancel();
					volPendingIntent.cancel();
					inputPendingIntent.cancel();
					playPendingIntent.cancel();
					remoteViews.setViewVisibility(R.id.widget_mask, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.btn_widget_power, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.btn_widget_volume, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.btn_widget_input, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.btn_widget_play, View.INVISIBLE);
				}
				
				// Replaces the widget's whole layout and click targets with the views built above.
				appWidgetManager.updateAppWidget(id, remoteViews);
			}
		}
		
		int[] widgetForPresetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetForPreset.class));
		for (int i = 0; i < widgetForPresetIds.length; i++) {
			int id = widgetForPresetIds[i];
			RoomInfo viewInfo = (RoomInfo) widgetRooms.get(Integer.valueOf(id));
			
			// Only widgets whose room is the preset marker are drawn; others are skipped. Because
			// their udn is the marker, preset widgets are redrawn only on full updates or when
			// paramString is the marker itself.
			if (paramString == null || (viewInfo != null && viewInfo.getUdn().equals(paramString))) {
				if (viewInfo == null || !"uuid_for_room_preset".equals(viewInfo.getUdn())) {
					continue;
				}
				RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_for_room_preset);
				
				Intent intent = new Intent(this, MainActivity.class);
				intent.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_CLICK");
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setFlags(270532608);
				
				PendingIntent mainPendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_appicon, mainPendingIntent);
				
				//set Widget buttons
				
				Intent presetIntent1 = new Intent();
				presetIntent1.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET1_CLICK");
				presetIntent1.putExtra("key_widget_id", id);
				PendingIntent preset1PendingIntent = PendingIntent.getService(this, id, presetIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

				Intent presetIntent2 = new Intent();
				presetIntent2.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET2_CLICK");
				presetIntent2.putExtra("key_widget_id", id);
				PendingIntent preset2PendingIntent = PendingIntent.getService(this, id, presetIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent presetIntent3 = new Intent();
				presetIntent3.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET3_CLICK");
				presetIntent3.putExtra("key_widget_id", id);
				PendingIntent preset3PendingIntent = PendingIntent.getService(this, id, presetIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent presetIntent4 = new Intent();
				presetIntent4.setAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET4_CLICK");
				presetIntent4.putExtra("key_widget_id", id);
				PendingIntent preset4PendingIntent = PendingIntent.getService(this, id, presetIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				// Buttons 1 to 4 map to preset indices 0 to 3. Each stays clickable, but its mask
				// is shown when the slot is empty or Wi-Fi is down.
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_preset1, preset1PendingIntent);
				if ( presetManager.hasPreset(0) && isWifiConnected() ) {
					remoteViews.setViewVisibility(R.id.widget_mask_preset1, View.INVISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.widget_mask_preset1, View.VISIBLE);
				}
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_preset2, preset2PendingIntent);
				if ( presetManager.hasPreset(1) && isWifiConnected()) {
					remoteViews.setViewVisibility(R.id.widget_mask_preset2, View.INVISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.widget_mask_preset2, View.VISIBLE);
				}
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_preset3, preset3PendingIntent);
				if ( presetManager.hasPreset(2) && isWifiConnected() ) {
					remoteViews.setViewVisibility(R.id.widget_mask_preset3, View.INVISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.widget_mask_preset3, View.VISIBLE);
				}
				remoteViews.setOnClickPendingIntent(R.id.btn_widget_preset4, preset4PendingIntent);
				if ( presetManager.hasPreset(3) && isWifiConnected() ) {
					remoteViews.setViewVisibility(R.id.widget_mask_preset4, View.INVISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.widget_mask_preset4, View.VISIBLE);
				}
				if (presetInProgress) {
					remoteViews.setViewVisibility(R.id.widget_preset_progress, View.VISIBLE);					
				} else {
					remoteViews.setViewVisibility(R.id.widget_preset_progress, View.GONE);
				}
				
				if ( isWifiConnected() ) {
					remoteViews.setViewVisibility(R.id.widget_mask, View.GONE);
				} else {
					remoteViews.setViewVisibility(R.id.widget_mask, View.VISIBLE);
				}
				
				appWidgetManager.updateAppWidget(id, remoteViews);
			}
		}
	}
	
	private boolean isWifiConnected() {
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if ( wifiManager != null && wifiManager.getWifiState() == 3) {
			String myIp = NetworkUtil.getIpAddress(this);
			if ( !myIp.equals("0.0.0.0") ) {
				return true;
			} else {
				return false;
			}
		} else {
			// Wi-Fi disabled
			if (wifiManager != null) {
				wifiManager.getWifiState();
			}
			return false;
		}
	}
	
	/**
	 * From API 20, isInteractive replaces the deprecated isScreenOn; both report whether the
	 * device is awake for the user.
	 */
	private boolean isScreenOn() {
		if ( Build.VERSION.SDK_INT >= 20) {
			return ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).isInteractive();
		} else {
			return ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		}
	}
	
	/**
	 * Aligns device connections with Wi-Fi and screen state, then redraws every widget. When both
	 * are on and the service was inactive, the device manager is refreshed and a search starts if
	 * any widget exists. Otherwise searching stops and all devices are disconnected; the device
	 * list is cleared only when Wi-Fi itself is down, so turning the screen off keeps it.
	 */
	final void updateConnectionState() {
		if (this.isWifiConnected() && this.isScreenOn()) {
			if (!active) {
				deviceManager.refresh((Device)null, 0);
				if (widgetRooms.size() > 0) {
					this.zoneControl.search(0, false);
				}
			}
			active = true;
			
			// Search again unless every widget's zone is already known
			boolean allFound = false;
			// A widget counts as found if its zone resolves or its room is the preset marker. An
			// empty map leaves allFound false, but the size check below then skips the search.
			if (widgetRooms.size() > 0) {
				allFound = true;
				Integer[] widgetIds = (Integer[])widgetRooms.keySet().toArray(new Integer[0]);
	            for (int i = 0; i < widgetIds.length; i++) {
	            	int id = widgetIds[i];
	            	Zone zone = getZoneForWidget(id);
	            	if (zone == null && (widgetRooms.get(id) == null || !"uuid_for_room_preset".equals(((RoomInfo)widgetRooms.get(id)).getUdn()))) {
	            		allFound = false;
	            		break;
	            	}
	            }
			}
            if (!allFound && widgetRooms.size() > 0) {
            	this.zoneControl.search(0, false);
            }
		} else {
			active = false;
			this.zoneControl.stopSearch();
			deviceManager.disconnectAll();
			if (!isWifiConnected()) deviceManager.clearDevices();
		}
		
		// Runs in every branch, so the widgets always show the new state.
		updateWidgets(null);
	}
	
	/**
	 * True when any stored room carries the preset marker udn.
	 */
	static boolean hasGalreRixWidget() {
		boolean result = false;
		Integer[] appWidgetIds = (Integer[])widgetRooms.keySet().toArray(new Integer[0]);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			int id = appWidgetIds[i];
			RoomInfo viewInfo = (RoomInfo)widgetRooms.get(Integer.valueOf(id));
			
			if (viewInfo != null && "uuid_for_room_preset".equals(viewInfo.getUdn())) {
				result = true;
				break;
			}
		}
		return result;
	}
	@Override
	public final void onUpdate() {}
	@Override
	public final void onStateChanged(int state) {}
	/**
	 * Adds a supported device only when its zone 0 is missing or belongs to a device with another
	 * udn, and some widget shows it. Because of isZoneShown, any preset widget makes every device
	 * count as shown.
	 */
	@Override
	public final void onDeviceConnected(Device device) {
		if (device != null && device.isSupported()) {
			Zone zone = deviceManager.findZone(device.getDeviceId(), 0);
			if ( zone == null || !zone.device.getUdn().equals(device.getUdn()) ) {
				if (isZoneShown(device.getUdn())) {
					deviceManager.addDevice(device);
				}
			}
		}
	}
	@Override
	public final void onDeviceStatus(Device device, int statusCode) {
		if (isZoneShown(device.getUdn())) {
			updateWidgets(device.getUdn());
		}
	}
	@Override
	public final void onDeviceChanged(Device device, int statusCode) {}
	@Override
	public final void onDeviceRemoved(String uuid) {}
	@Override
	public final void onPlaybackEvent(String udn, int statusCode, int zoneId) {
		switch (zoneId) {
		case 4103:
		case 4128:
		case 8193:
			Zone zone = deviceManager.findZone(udn, statusCode);
			if (zone != null) {
				updateWidgets(zone.device.getUdn());
				if (AppWidgetService$TalnoVan.visible) {
					AppWidgetService$TalnoVan.refreshVolume();
				}
				if (AppWidgetService$PlayPopup.visible) {
					AppWidgetService$PlayPopup.refreshNowPlaying();
				}
			}
			break;
		case 8196:
			// Reuses the zone variable declared in the first case, since all cases of a switch
			// share one scope.
			zone = deviceManager.findZone(udn, statusCode);
			if (zone != null) {
				updateWidgets(zone.device.getUdn());
			}
			if (AppWidgetService$TalnoVan.visible) {
				AppWidgetService$TalnoVan.refreshVolume();
			}
			break;
		case 24577:
		case 20482:
			zone = deviceManager.findZone(udn, statusCode);
			if (zone != null) {
				updateWidgets(zone.device.getUdn());
			}
			if (AppWidgetService$PlayPopup.visible) {
				AppWidgetService$PlayPopup.refreshNowPlaying();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public final void onZoneChanged(int ptyEventCode, int statusCode) {}
	@Override
	public final void onZoneStatus(String udn, int method) {}
	@Override
	public final void onZoneModeChanged(String udn, int mod, int zoneId) {}
	@Override
	public final void onZoneVolume(String udn, int statusCode) {
		Zone zone = deviceManager.findZone(udn, statusCode);
		if (zone != null && isZoneShown(zone.device.getUdn())) {
			updateWidgets(zone.device.getUdn());
		}
	}
	@Override
	public final void onZoneInfo(String udn, int statusCode) {
		Zone zone = deviceManager.findZone(udn, statusCode);
		if (zone != null && isZoneShown(zone.device.getUdn())) {
			updateWidgets(zone.device.getUdn());
		}
	}
	@Override
	public final void onZoneEvent(String udn, int mod, String info, int zoneEventCode) {}
	@Override
	public final void onZoneEventExtended(String udn, int mod, String info, int zoneId, String zoneName) {}
	@Override
	public IBinder onBind(Intent arg0) {
        return null;
	}
		
	/**
	 * True when some widget's room has this udn, or whenever any preset widget exists, in which
	 * case every device counts as shown. udn must not be null while any widget is stored.
	 */
	private static boolean isZoneShown(String udn) {
		boolean res = false;
		Integer[] appWidgetIds = (Integer[])widgetRooms.keySet().toArray(new Integer[0]);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int id = appWidgetIds[i];
			RoomInfo info = (RoomInfo)widgetRooms.get(id);
			if (info != null && udn.equals(info.getUdn())) {
				res = true;
				break;
			}
		}
		
		
		if (hasGalreRixWidget()) {
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Resolves a widget to its live zone by a linear scan for the room's udn and zone id. Returns
	 * null for -1, for unknown widgets, before deviceManager exists, or when no zone matches.
	 */
	public static Zone getZoneForWidget(int widgetId) {
		Zone zone = null;
		RoomInfo viewInfo = null;
		if (widgetId != -1) {
			viewInfo = (RoomInfo)widgetRooms.get(widgetId);
			
			if ( viewInfo != null ) {
				String udn = viewInfo.getUdn();
				int id = viewInfo.getZoneId();
				if (deviceManager != null) {
		            for (int i = 0; i < deviceManager.getZoneCount(); i++) {
		            	Zone inZone = deviceManager.getZone(i);
		            	if ( inZone != null && inZone.device.getUdn().equals(udn) && inZone.zoneId == id) {
		            		zone = inZone;
		            		break;
		            	}
		            }
		        }
				
				if ( zone != null )  {
					return zone;
				}
			}
		}
		return null;
	}
	
	/**
	 * Toggles power: a zone reporting "on" is sent "standby", and any other value, null included,
	 * is sent "on". Does nothing until both the zone and its status are known.
	 */
	private void changePower(int widgetId) {
		Zone zone = getZoneForWidget(widgetId);
		if ( zone != null ) {
			new StringBuilder("changePower ").append(widgetId).append(" ").append(zone.getName(false));
			if ( zone.status != null ) {
				String power = "on";
        		if ( "on".equals(zone.status.power) ) {
        			power = "standby";
        		}
           		deviceManager.setPower(zone.device.getDeviceId(), zone.zoneId, power, false);
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The device manager is created and registered for both listener roles before the preset
		// manager is given it.
		deviceManager = new DeviceManager(this);
		deviceManager.initialize();
		deviceManager.addListener((ZoneEventListener)this);
		deviceManager.addListener((ZoneStatusListener)this);
		
        this.zoneControl = new DeviceSearcher(this);
        this.zoneControl.setListener(this);
        
        this.presetManager = new GalreRixManager(this);
        this.presetManager.setDeviceManager(deviceManager);
        this.presetManager.setCallback(new GalreRixCallback(this));
        
        this.tracker = new EventTracker(this);
    	
    	this.wifiReceiver = new WidgetStateReceiver(this);
		// Wi-Fi, screen, room-add and app pause and resume broadcasts all go to
		// WidgetStateReceiver.
		IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_ADD");
		intentFilter.addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_PAUSED");
		intentFilter.addAction("com.dalratix.av.musiccastcontroller.widget.ACTION_APP_RESUMED");
		this.registerReceiver(this.wifiReceiver, intentFilter);
		
		HashMap savedRooms = WidgetRoomStore.load(this);
		
		// An empty saved map leaves widgetRooms as it is rather than replacing it.
		if (savedRooms.size() > 0) {
			widgetRooms = savedRooms;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
		// Only the in-memory map is cleared; the saved copy in WidgetRoomStore is not changed
		// here.
		widgetRooms.clear();
		zoneControl.stopSearch();
		deviceManager.disconnectAll();
		deviceManager.clearDevices();
		if (this.wifiReceiver != null) {
			this.unregisterReceiver(this.wifiReceiver);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		new StringBuilder("onStartCommand | ").append(intent).append(" | ").append(flags).append(" | ").append(startId);
		
		// A null intent, as delivered on a sticky restart, skips all handling and the service
		// simply stays running.
		if (intent != null) {
			int appWidgetId = intent.getIntExtra("key_upate_appwidgetid", -1);
			int destroyedId = intent.getIntExtra("key_delete_appwidgetid", -1);
			String uuid = intent.getStringExtra("uuid_for_room_preset_widget");
			
			new StringBuilder("onStartCommand updateID=").append(appWidgetId).append(" deleteID").append(destroyedId);
			// A new widget is registered here only when the intent carries a preset uuid; it gets
			// a RoomInfo with that uuid and zone 0, and the map is saved at once.
			if (appWidgetId != -1 && !widgetRooms.containsKey(appWidgetId)) {
				if (uuid != null) {
					RoomInfo viewInfo = new RoomInfo("", uuid, 0, "", 0);
					widgetRooms.put(appWidgetId, viewInfo);
					WidgetRoomStore.save(this, widgetRooms);
				}
			}
			
			// Deleting a known widget drops its room and saves the map.
			if (destroyedId != -1 && widgetRooms.containsKey(destroyedId)) {
				widgetRooms.remove(destroyedId);
				WidgetRoomStore.save(this, widgetRooms);
			}
			
			// One branch runs per intent; any other action, including plain add or delete
			// notifications, falls through to updateConnectionState.
			if ("com.dalratix.av.musiccastcontroller.widget.ACTION_POWER_CLICK".equals(intent.getAction())) {
				int powerId = intent.getIntExtra("key_widget_id", -1);
				if ( powerId != -1) {
					changePower(powerId);
				}
				this.tracker.sendEvent("Power");
			} else if ("com.dalratix.av.musiccastcontroller.widget.ACTION_SEARCH_CLICK".equals(intent.getAction())){
				new StringBuilder("ACTION_SEARCH_CLICK ").append(this.zoneControl.state);
				// The search starts whatever the current Wi-Fi state is.
				this.zoneControl.search(0, false);
				this.tracker.sendEvent("Search");
			} else if ("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET1_CLICK".equals(intent.getAction())) {
				// Preset buttons 1 to 4 recall indices 0 to 3. The toast shows the preset's name,
				// rooms and sources on separate lines, or an empty-slot message when the index
				// holds no preset, and the tracking event is sent either way.
				if (presetManager.hasPreset(0)) {
					presetManager.recall(0);
					GalreRix preset = presetManager.getPreset(0);
					if (preset != null) {
						Toast.makeText(this, preset.name + "\n" + preset.getRooms() + "\n" + preset.getSources(), Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
				}
				this.tracker.sendEvent("Scene1");
			} else if ("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET2_CLICK".equals(intent.getAction())) {
				if (presetManager.hasPreset(1)) {
					presetManager.recall(1);
					GalreRix preset = presetManager.getPreset(1);
					if (preset != null) {
						Toast.makeText(this, preset.name + "\n" + preset.getRooms() + "\n" + preset.getSources(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
				}
				this.tracker.sendEvent("Scene2");
			} else if ("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET3_CLICK".equals(intent.getAction())) {
				if (presetManager.hasPreset(2)) {
					presetManager.recall(2);
					GalreRix preset = presetManager.getPreset(2);
					if (preset != null) {
						Toast.makeText(this, preset.name + "\n" + preset.getRooms() + "\n" + preset.getSources(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
				}
				this.tracker.sendEvent("Scene3");
			} else if ("com.dalratix.av.musiccastcontroller.widget.ACTION_ROOM_PRESET4_CLICK".equals(intent.getAction())) {
				if (presetManager.hasPreset(3)) {
					presetManager.recall(3);
					GalreRix preset = presetManager.getPreset(3);
					if (preset != null) {
						Toast.makeText(this, preset.name + "\n" + preset.getRooms() + "\n" + preset.getSources(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
				}
				this.tracker.sendEvent("Scene4");
			} else {
				updateConnectionState();
			}
			
			// The installed widget ids of both providers decide whether the service is still
			// needed; with none left it stops itself after handling this intent.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidget.class));
			int[] widgetForPresetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, AppWidgetForPreset.class));
			if ( (widgetIds.length + widgetForPresetIds.length) == 0 ) {
				this.stopSelf();
			}
		}
		// START_STICKY asks the system to restart the service after it is killed, in which case
		// onStartCommand receives a null intent.
		return START_STICKY;
	}
}
