/*
 * Shows a floating transport-control popup for the zone bound to one home-screen widget and sends
 * playback commands for that zone. onCreate reads the widget id and the widget's screen bounds,
 * then posts a PlayPopupShowTask to the base layout. showPopup inflates the controls, keeps them
 * in static fields and opens a WidgetPopup at the anchor. Because the views, widget id and
 * visibility flag are static, the service can call refreshNowPlaying without an activity reference
 * to redraw the track text, buttons and art. Each tap looks up the zone again and sends commands
 * through the service's shared device manager.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.control.model.CdPlayInfo;
import com.dalratix.av.musiccastcontroller.control.model.NetUsbPlayInfo;
import com.dalratix.av.musiccastcontroller.control.model.Zone;
import com.dalratix.av.musiccastcontroller.control.types.Feature;
import com.dalratix.av.musiccastcontroller.image.AlbumArtLoader;
import com.dalratix.av.musiccastcontroller.tracking.EventTracker;
import com.dalratix.av.musiccastcontroller.util.TimeFormatter;

public class AppWidgetService$PlayPopup extends FragmentActivity implements PopupWindow.OnDismissListener, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Control views are held in static fields so the static refreshNowPlaying can reach them; each
	 * showPopup call reassigns them from a freshly inflated layout.
	 */
	static ImageView playPauseButton;
    static ImageView fastForwardButton;
    static ImageView rewindButton;
    static ImageView stopButton;
    static ImageView albumArt;
    static TextView infoLine1;
    static TextView infoLine2;
    /**
     * Widget id read from the launching intent's "key_widget_id" extra; -1 means none, and
     * getZoneForWidget returns null for it, so every lookup then fails.
     */
    static int widgetId = -1;
 	/**
 	 * Static so refreshNowPlaying can dismiss the popup when the source has no controls; it is
 	 * replaced whenever showPopup gets a non-null anchor view.
 	 */
 	static WidgetPopup popupWindow;
 	/**
 	 * Gates refreshNowPlaying and the dismiss calls in onPause and onConfigurationChanged; while
 	 * it is false, refreshes driven by the service are ignored.
 	 */
 	static boolean visible;
 	/**
 	 * Album-art id last loaded into albumArt. Art is reloaded only when the reported id differs,
 	 * and onCreate resets this to -1 so the first refresh after opening loads art unless the
 	 * reported id is itself -1.
 	 */
 	private static int lastAlbumId = -1;
 	
 	private EventTracker tracker;
 	View parentView;
 	
 	private Rect sourceBounds;
 	/**
 	 * Screen position of the launching widget, taken from the top-left of the intent's source
 	 * bounds; it stays 0,0 when the launcher supplies no bounds.
 	 */
 	int anchorX = 0;
 	int anchorY = 0;
 	
 	// Builds the playback controls and shows them next to the widget
 	static void showPopup(AppWidgetService$PlayPopup popup, View view) {
 		// Without a resolvable zone (no room for the widget, or the zone isn't in the device
 		// list), starting AppWidgetService with a plain intent makes its onStartCommand run
 		// updateConnectionState, and this activity finishes.
 		if (AppWidgetService.getZoneForWidget(widgetId) != null) {
 			View contentView = ((LayoutInflater) popup.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_popup_play, null);
 			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
 			
 			// Only the play/pause button takes long clicks, which send stop; the other buttons
 			// react only to single taps through onClick.
 			playPauseButton = (ImageView) contentView.findViewById(R.id.btn_pause);
 			playPauseButton.setOnClickListener(popup);
 			playPauseButton.setOnLongClickListener(popup);
 			fastForwardButton = (ImageView) contentView.findViewById(R.id.btn_go_ff);
 			fastForwardButton.setOnClickListener(popup);
 			rewindButton = (ImageView) contentView.findViewById(R.id.btn_back_rew);
 			rewindButton.setOnClickListener(popup);
 			stopButton = (ImageView) contentView.findViewById(R.id.btn_stop);
 			stopButton.setOnClickListener(popup);
 			infoLine1 = (TextView) contentView.findViewById(R.id.text_widget_playinfo);
 			infoLine2 = (TextView) contentView.findViewById(R.id.text_widget_playinfo2);
 			albumArt = (ImageView) contentView.findViewById(R.id.img_widget_albumart);
 			
 			// A null anchor view still inflates and caches the controls but opens no window, so
 			// popupWindow keeps its previous value.
 			if (view != null) {
 				popupWindow = new WidgetPopup(view);
 				popupWindow.setContentView(contentView);
 				popupWindow.setOnDismissListener(popup);
 				popupWindow.showAt(popup.anchorX, popup.anchorY);
 			}
 		} else {
 			popup.startService(new Intent(popup, AppWidgetService.class));
 			popup.finish();
 		}
 	}
 	
 	/**
 	 * Redraws the open popup from the bound zone's current state and does nothing unless visible
 	 * is set and the zone resolves. A netusb source fills in track, artist and album, sets
 	 * per-feature button visibility and loads album art. A cd source shows a track counter or play
 	 * time. Any other source hides the controls and dismisses the popup.
 	 */
 	public static void refreshNowPlaying() {
         if (visible && AppWidgetService.getZoneForWidget(widgetId) != null) {
        	 
             if ("netusb".equals(AppWidgetService.getZoneForWidget(widgetId).getPlaySource())) {
 				// netUsbInfo can still be null before the first status arrives; in that case only
 				// the play icon is reset and the rest of the popup is left unchanged.
 				NetUsbPlayInfo playback = AppWidgetService.getZoneForWidget(widgetId).netUsbInfo;
 	    		if (playback != null) {
         			infoLine1.setText(playback.track);
         			// The second line joins artist and album with " - " only when both are
         			// present: artist "A" and album "B" give "A - B", a null artist with album "B"
         			// gives "B", and an empty album leaves just the artist.
         			String info = "";
         			if (playback.artist != null) {
         				info = playback.artist;
         			}
         			if (playback.album != null && playback.album.length() > 0) {
         				if (info.length() > 0) {
         					info = info + " - ";
         				}
         				info = info + playback.album;
         			}
         			infoLine2.setText(info);
         			
                     // INVISIBLE hides an unsupported button but keeps its space in the layout.
                     if (playback.isSupported(Feature.NEXT)) {
                     	fastForwardButton.setVisibility(View.VISIBLE);
                     } else {
                     	fastForwardButton.setVisibility(View.INVISIBLE);
                     }

                     if (playback.isSupported(Feature.PREVIOUS)) {
                     	rewindButton.setVisibility(View.VISIBLE);
                     } else {
                     	rewindButton.setVisibility(View.INVISIBLE);
                     }

                     if (playback.isSupported(Feature.PLAY)) {
                     	playPauseButton.setVisibility(View.VISIBLE);
                     } else {
                     	playPauseButton.setVisibility(View.INVISIBLE);
                     }
 	    		} else {
 	    			playPauseButton.setImageResource(R.drawable.btn_player_play);
 	    			return;
 	    		}
 	    		
                 // Icon choice: a source that can stop but not pause shows the stop icon while
                 // playing and the play icon otherwise. A source that can pause shows pause only
                 // while playing. With neither feature the play icon is shown.
                 if (playback.isSupported(Feature.STOP) && !playback.isSupported(Feature.PAUSE)) {
                     if ("play".equals(playback.playback)) {
                     	playPauseButton.setImageResource(R.drawable.btn_player_stop);
                     } else {
                     	playPauseButton.setImageResource(R.drawable.btn_player_play);
                     }
                 } else {
                     if (playback.isSupported(Feature.PAUSE)) {
                         if ("play".equals(playback.playback)) {
                         	playPauseButton.setImageResource(R.drawable.btn_player_pause);
                         } else if ("pause".equals(playback.playback)) {
                         	playPauseButton.setImageResource(R.drawable.btn_player_play);
                         } else {
                         	playPauseButton.setImageResource(R.drawable.btn_player_play);
                         }
                     } else {
                     	playPauseButton.setImageResource(R.drawable.btn_player_play);
                     }
                 }
                 
                 String serverName = AppWidgetService.getZoneForWidget(widgetId).device.getIpAddress();
                 String sourceName = AppWidgetService.getZoneForWidget(widgetId).status.input;
                 String url = "";
                 if (playback.albumArtUrl != null && playback.albumArtUrl.length() > 0) {
                 	url = "http://" + serverName + playback.albumArtUrl;
                 }
                 // Art is reloaded only when albumArtId changes, so repeated status events for the
                 // same track don't restart the download. A placeholder is set first, a separate
                 // one for the "pandora" input, so the previous track's art isn't left showing
                 // while the loader runs.
                 if (lastAlbumId != playback.albumArtId) {
                 	lastAlbumId = playback.albumArtId;
                 	
                 	if ("pandora".equals(sourceName)) {
                 		albumArt.setImageResource(R.drawable.img_noalbumart_for_pandora);
                     } else {
                     	albumArt.setImageResource(R.drawable.img_noalbumart);
                     }
                         
                 	// The loader runs on AsyncTask's shared thread pool instead of the default
                 	// serial executor. Its constructor gets the URL with "for_nowplaying"
                 	// appended, and execute gets the bare URL.
                 	new AlbumArtLoader(albumArt.getContext(), albumArt, url + "for_nowplaying", sourceName, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                 }
                 
             } else if ("cd".equals(AppWidgetService.getZoneForWidget(widgetId).getPlaySource())) {
             	CdPlayInfo cdState = AppWidgetService.getZoneForWidget(widgetId).cdInfo;
         		// For a CD the art is always the CD input icon, and nothing is fetched.
         		albumArt.setImageResource(R.drawable.ic_input_cd_s);
         		
             	if ("ready".equals(cdState.deviceStatus)) {
             		
         			// A positive track number shows as "track/total", so track 3 of 12 gives
         			// "3/12"; otherwise the play time is formatted through TimeFormatter.
         			if (cdState.trackNumber > 0) {
         				infoLine1.setText(cdState.trackNumber + "/" + cdState.totalTracks);
         			} else {
         				infoLine1.setText(TimeFormatter.format(cdState.playTime));
         			}
         			// Title, artist and album are joined with " - ", skipping null or empty parts:
         			// title "T" and album "L" with no artist give "T - L".
         			String infoText = "";
                     if (cdState.title != null && cdState.title.length() > 0) {
                         infoText = "" + cdState.title;
                     }
                     if (cdState.artist != null && cdState.artist.length() > 0) {
                         if (infoText.length() > 0) {
                             infoText = infoText + " - ";
                         }
                         infoText = infoText + cdState.artist;
                     }
                     if (cdState.album != null && cdState.album.length() > 0) {
                         if (infoText.length() > 0) {
                             infoText = infoText + " - ";
                         }
                         infoText = infoText + cdState.album;
                     }
         			infoLine2.setText(infoText);
         			
                 } else {
                     // "not_ready" shows the loading text; every other status that isn't "ready"
                     // is treated as no disc.
                     if ("not_ready".equals(cdState.deviceStatus)) {
         				infoLine1.setText(R.string.text_menu_loading);
         				infoLine2.setText("");
                     } else {
         				infoLine1.setText(R.string.text_no_disc);
         				infoLine2.setText("");
                     }
                 }
             	
     			// For a CD, play/pause, next and previous are always shown, and the stop button's
     			// visibility is left as it was. The icon shows pause only while playing.
     			playPauseButton.setVisibility(View.VISIBLE);
             	fastForwardButton.setVisibility(View.VISIBLE);
             	rewindButton.setVisibility(View.VISIBLE);
                 if ("play".equals(cdState.playback)) {
                 	playPauseButton.setImageResource(R.drawable.btn_player_pause);
                 } else if ("pause".equals(cdState.playback)) {
                 	playPauseButton.setImageResource(R.drawable.btn_player_play);
                 } else {
                 	playPauseButton.setImageResource(R.drawable.btn_player_play);
                 }
                 
             } else {
             	// Sources other than netusb and cd have no controls here, so the buttons are
             	// hidden and the popup is dismissed, which in turn runs onDismiss.
             	playPauseButton.setVisibility(View.INVISIBLE);
             	fastForwardButton.setVisibility(View.INVISIBLE);
             	rewindButton.setVisibility(View.INVISIBLE);
             	popupWindow.dismiss();
             }
         }
     }
 	
     @Override
 	public void onDismiss() {
         if (parentView != null) {
         	parentView.post(new PlayPopupCloseTask(this));
         }
 	}
     
     @Override
     public void onClick(View view) {
         int id = view.getId();
         if (id != R.id.btn_back_rew) {
             if (id != R.id.btn_stop) {
                 if (id != R.id.btn_pause) {
                     if (id != R.id.btn_go_ff) {
                         return;
                     }
                     
                     Zone zone = AppWidgetService.getZoneForWidget(widgetId);
         			if ( zone != null ) {
                        String udn = zone.device.getDeviceId();
                        int zoneId = zone.zoneId;
         				if ( "netusb".equals(zone.getPlaySource()) ) {
            					AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"next");
         				} else if ( "cd".equals(zone.getPlaySource()) ) {
                         	AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"next");
         				}
         				
         				tracker.sendEvent("FF");
         			}
                     return;
                 }
                 
                 Zone zone = AppWidgetService.getZoneForWidget(widgetId);
     			if ( zone != null) {
                    String udn = zone.device.getDeviceId();
                    int zoneId = zone.zoneId;
                     if ("netusb".equals(zone.getPlaySource())) {
                     	NetUsbPlayInfo playback = zone.netUsbInfo;
                         if (playback != null) {
                             if ("play".equals(playback.playback)) {
                                 // While playing, the inputs "net_radio", "siriusxm" and "radiko"
                                 // are sent "stop" instead of "pause", and other inputs are
                                 // paused. Any state other than "play", including null, sends
                                 // "play".
                                 if (playback.input.equals("net_radio") || playback.input.equals("siriusxm") || playback.input.equals("radiko")) {
                            			AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"stop");
                                 } else {
                            			AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"pause");
                                 }
                             } else {
                             	AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"play");
                             }
                         }
                     } else if ("cd".equals(zone.getPlaySource())) {
                     	if ( zone.cdInfo != null ) {
                             // For a CD only "play" maps to pause; every other state sends play.
                             if ("play".equals(zone.cdInfo.playback)) {
                            		AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"pause");
                             } else {
                             	AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"play");
                             }
                     	}
                     }
         			
         			tracker.sendEvent("Play");
     			}
                 return;
             }
             
             Zone zone = AppWidgetService.getZoneForWidget(widgetId);
 			if ( zone != null) {
                String udn = zone.device.getDeviceId();
                int zoneId = zone.zoneId;
 				if ( "netusb".equals(zone.getPlaySource()) ) {
            			AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"stop");
             	} else if ("cd".equals(zone.getPlaySource())) {
             		AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"stop");
             	}
 				
				tracker.sendEvent("Stop");
 			}
             return;
         }
         
         
         Zone zone = AppWidgetService.getZoneForWidget(widgetId);
 			if ( zone != null ) {
                String udn = zone.device.getDeviceId();
                int zoneId = zone.zoneId;
 				if ( "netusb".equals(zone.getPlaySource()) ) {
        				AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"previous");
 				} else if ( "cd".equals(zone.getPlaySource()) ) {
                 	AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"previous");
 				}
 				
 				tracker.sendEvent("Rew");
 			}
     }
     
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         // On API 21 and later the layout may extend under the status and navigation bars.
         if (Build.VERSION.SDK_INT >= 21) {
             getWindow().getDecorView().setSystemUiVisibility(
                     View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
         }
     	
     	setContentView(R.layout.widget_popup_base);
     	Intent intent = this.getIntent();
     	widgetId = this.getIntent().getIntExtra("key_widget_id", -1);
     	lastAlbumId = -1;
     	
     	this.tracker = new EventTracker(this);
     	
     	// getSourceBounds gives the tapped widget's rectangle in screen coordinates when the
     	// launcher supplies one; its top-left corner becomes the popup anchor.
     	this.sourceBounds = intent.getSourceBounds();
	        if (sourceBounds != null) {
	            anchorX = sourceBounds.left;
	            anchorY = sourceBounds.top;
	        }
	        
     	parentView = findViewById(R.id.parent_view);
     	parentView.post(new PlayPopupShowTask(this));
     }
     
     @Override
     public boolean onLongClick(View view) {
     	switch (view.getId()) {
         case R.id.btn_pause:
         case R.id.btn_play_header:
             Zone zone = AppWidgetService.getZoneForWidget(widgetId);
 			if ( zone != null && zone.status != null) {
                String udn = zone.device.getDeviceId();
                int zoneId = zone.zoneId;
 				if ( "netusb".equals(zone.getPlaySource()) ) {
 					NetUsbPlayInfo playback = zone.netUsbInfo;
     	    		if (playback != null && playback.isSupported(Feature.STOP)) {
     	    			Toast toast = Toast.makeText(this, R.string.text_stop, Toast.LENGTH_SHORT);
     	    			toast.setGravity(Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.general_148) );
     	    			toast.show();
            			AppWidgetService.deviceManager.sendCommand(udn, 20483, zoneId, (Object)"stop");
            			return true;
     	    		}
             	} else if ("cd".equals(zone.getPlaySource())) {
			            Toast toast = Toast.makeText(this, R.string.text_stop, Toast.LENGTH_SHORT);
			            toast.setGravity(Gravity.BOTTOM, 0, (int) getResources().getDimension(R.dimen.general_148) );
                 toast.show();
             		AppWidgetService.deviceManager.sendCommand(udn, 24578, zoneId, (Object)"stop");
             		return true;
             	}
 			}
         }
     	return false;
     }
     
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         if (visible && popupWindow != null) {
         	popupWindow.dismiss();
         }
     }
     
     @Override
     protected void onPause() {
         super.onPause();
         if (visible && popupWindow != null) {
         	popupWindow.dismiss();
         }
     }
     @Override
     protected void onResume() {
     	super.onResume();
     }
}
