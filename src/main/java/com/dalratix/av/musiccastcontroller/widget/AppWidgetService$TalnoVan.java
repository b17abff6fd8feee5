/*
 * Shows a volume popup for the zone bound to one widget. onCreate reads the widget id and launch
 * bounds, records a "Volume" event and posts a TalnoVanShowTask. showPopup wires a
 * VolumeController to the zone through the service's shared device manager and opens a WidgetPopup
 * at the anchor. The controller is static so the service can call refreshVolume on status events,
 * and dismissing the popup sends a request to the zone before the close task is posted.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.control.VolumeController;
import com.dalratix.av.musiccastcontroller.control.model.Zone;
import com.dalratix.av.musiccastcontroller.tracking.EventTracker;

public class AppWidgetService$TalnoVan extends FragmentActivity implements PopupWindow.OnDismissListener {
	static boolean visible;
	private Rect sourceBounds;
	int anchorX = 0;
	int anchorY = 0;
	/**
	 * Unlike the play popup, the widget id here belongs to each instance rather than being static.
	 */
	int widgetId = -1;
	/**
	 * Static so refreshVolume, which the service calls without an activity reference, can reach
	 * the controller built by the latest showPopup.
	 */
	static VolumeController volumeController;
	private EventTracker tracker;
	View parentView;
	WidgetPopup popupWindow;
	
	// Builds the volume controls and shows them next to the widget
	static void showPopup(AppWidgetService$TalnoVan popup, View view) {
		// Without a zone, starting the service with a plain intent runs its updateConnectionState,
		// and the activity finishes.
		Zone zone = AppWidgetService.getZoneForWidget(popup.widgetId);
		if (zone != null) {
			View contentView = ((LayoutInflater) popup.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_popup_volume, null);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			volumeController = new VolumeController(contentView.findViewById(R.id.view_volumes));
			volumeController.setTitleVisible(false);
			volumeController.setDeviceManager(AppWidgetService.deviceManager);
			volumeController.setZone(zone.device.getDeviceId(), zone.zoneId);
			if (view != null) {
				popup.popupWindow = new WidgetPopup(view);
				popup.popupWindow.setContentView(contentView);
				popup.popupWindow.setOnDismissListener(popup);
				popup.popupWindow.showAt(popup.anchorX, popup.anchorY);
			}
		} else {
			popup.startService(new Intent(popup, AppWidgetService.class));
			popup.finish();
		}
	}
	
	public static void refreshVolume() {
        // Skips the refresh when the popup isn't marked visible or no controller has been built
        // yet.
        if (visible && volumeController != null) {
        	volumeController.refresh();
        }
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (visible && popupWindow != null) {
        	popupWindow.dismiss();
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new EventTracker(this);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    	
    	setContentView(R.layout.widget_popup_base);
    	Intent intent = this.getIntent();
    	widgetId = this.getIntent().getIntExtra("key_widget_id", -1);
    	
    	this.tracker.sendEvent("Volume");
    	
    	this.sourceBounds = intent.getSourceBounds();
	        if (sourceBounds != null) {
	            anchorX = sourceBounds.left;
	            anchorY = sourceBounds.top;
	        }
	        
    	parentView = findViewById(R.id.parent_view);
    	parentView.post(new TalnoVanShowTask(this));
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground dismisses the popup, which runs onDismiss.
        if (visible && popupWindow != null) {
        	popupWindow.dismiss();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	public void onDismiss() {
		// Sends request 8193 to the zone if it still resolves, then posts TalnoVanCloseTask to the
		// base view; with a null parentView nothing is posted.
		Zone zone = AppWidgetService.getZoneForWidget(widgetId);
		if ( zone != null ) {
   			AppWidgetService.deviceManager.sendRequest(zone.device.getDeviceId(), 8193, zone.zoneId);
		}
		
        if (parentView != null) {
        	parentView.post(new TalnoVanCloseTask(this));
        }
	}
}
