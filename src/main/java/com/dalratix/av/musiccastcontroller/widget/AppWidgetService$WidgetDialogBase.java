/*
 * Opens a list dialog from a widget tap, showing either the rooms on the current network or the
 * inputs of the widget's zone, as chosen by the "key_target" extra. onCreate loads the saved state
 * and builds the dialog. Item taps and cancels go to separate listener classes, which receive this
 * activity, the zone or room list, and the dialog. The activity finishes whenever it is paused.
 */
package com.dalratix.av.musiccastcontroller.widget;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.control.AppSettings;
import com.dalratix.av.musiccastcontroller.control.InputOrderStore;
import com.dalratix.av.musiccastcontroller.control.Room;
import com.dalratix.av.musiccastcontroller.control.RoomStore;
import com.dalratix.av.musiccastcontroller.control.model.Zone;
import com.dalratix.av.musiccastcontroller.control.model.ZoneFeatures;
import com.dalratix.av.musiccastcontroller.dialog.ListDialog;
import com.dalratix.av.musiccastcontroller.tracking.EventTracker;
import com.dalratix.av.musiccastcontroller.views.room.InputItem;
import com.dalratix.av.musiccastcontroller.views.room.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppWidgetService$WidgetDialogBase extends FragmentActivity {
	private EventTracker tracker;
	int widgetId = -1;
    /**
     * Keys are the device UDN joined directly to the input id; any non-null value hides that input
     * from the list.
     */
    private HashMap hiddenItems = new HashMap();
    /**
     * Saved input order, keyed the same way as hiddenItems; when it is empty the device's own
     * order is used.
     */
    private List<String> selectedItems = new ArrayList<String>();
    private List<RoomInfo> roomList = new ArrayList<RoomInfo>();
    
	private void showInputDialog() {
    	Zone zone = AppWidgetService.getZoneForWidget(widgetId );
    	if ( zone != null) {
       		ListDialog mPlaybackDialog = new ListDialog(this);
        	mPlaybackDialog.setTitle(zone.getName(false));
    		List<String> itemsId = new ArrayList<String>();
    		List<String> itemsName = new ArrayList<String>();
        	String udn = zone.device.getUdn();
        	List<String> mcFeatureInputList = ((ZoneFeatures)zone.deviceInfo.zones.get(zone.zoneId)).inputList;
            List<InputItem> items = new ArrayList<InputItem>();
            List<InputItem> orderedItems = new ArrayList<InputItem>();
        	// Items are built from the zone's feature input list in device order, dropping
        	// "mc_link" and any hidden input.
        	for (int i = 0; i < mcFeatureInputList.size(); i++) {
        		String inputId  = (String)mcFeatureInputList.get(i);
        		if ( !"mc_link".equals(inputId) ) {
        			int inputIcon = zone.getInputIcon(inputId);
            		if ( hiddenItems.get(udn + inputId) == null) {
            			String inputName = zone.getInputName(inputId);
            			InputItem item = new InputItem(inputIcon, inputName, inputId, zone);
            			items.add(item);
        			}
        		}
        	}
        	
        	// Items in the saved order first, any others in front of them
        	if (selectedItems.size() == 0) {
        		orderedItems.addAll(items);
        	} else {
    			// Each saved key moves its first matching item into orderedItems, and keys with no
    			// match are skipped. Leftover items are inserted at the front in device order:
    			// inputs a, b, c with saved order c, a give c, a, and then b goes first, giving b,
    			// c, a.
    			for (int i = 0; i < selectedItems.size(); i++) {
    				for (int j = 0; j < items.size(); j++) {
    					if ( ((String)selectedItems.get(i)).equals(((InputItem)items.get(j)).getZone().device.getUdn() + ((InputItem)items.get(j)).getInputId())) {
    						orderedItems.add(items.get(j));
    						items.remove(j);
    						break;
    					}
    				}
    			}
        		    		
	    		if (items.size() > 0) {
	    			orderedItems.addAll(0, items);
	    		}
        	}
        	
        	// itemsId and itemsName are filled in parallel, so a tapped index maps to the input id
        	// at the same position.
        	for (InputItem item : orderedItems) {
        		itemsId.add(item.getInputId());
        		itemsName.add(item.getName());
        	}
            mPlaybackDialog.setItems(itemsName, new InputSelectListener(this, zone, itemsId, mPlaybackDialog));
        	mPlaybackDialog.setCancelListener(new InputDialogCancelListener(this));
        	
        	mPlaybackDialog.show(getSupportFragmentManager(), "");
    	} else {
    		
    		// Without a zone, the service is started to reconnect and the activity closes.
    		Intent appIntent = new Intent(this, AppWidgetService.class);
			this.startService(appIntent);
			
    		finish();
    	}
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		this.tracker = new EventTracker(this);
		
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    	
    	setContentView(R.layout.widget_popup_base);
    	widgetId = getIntent().getIntExtra("key_widget_id", -1);
    	
    	// Target 1 shows the room list; any other value, including a missing extra, shows the
    	// input list.
    	switch ( this.getIntent().getIntExtra("key_target", 0) ) { 
    	case 1:
    		
    		List<Room> appRooms = RoomStore.load(this);
            String currentZone = AppSettings.getCurrentNetworkId(this);
            
    		for (Room room : appRooms) {
            	// Only rooms that belong to the current network id are offered.
            	if ( room.belongsTo(currentZone) ) {
            		roomList.add(new RoomInfo(room.getName(), room.getUdn(), room.getZoneId(), room.getDeviceName(), room.getIconId()));
            	}
            }
    		
    		new StringBuilder("showRoomList id=").append(widgetId);
    		
    		// A missing zone starts the service, but the room list is still shown so another room
    		// can be picked.
    		if ( AppWidgetService.getZoneForWidget(widgetId) == null) {
        		Intent appIntent = new Intent(this, AppWidgetService.class);
				this.startService(appIntent);
    		}
    		
       		ListDialog mPlaybackDialog = new ListDialog(this);
        	mPlaybackDialog.setTitle(R.string.text_room_select);
    		List<RoomInfo> orderedRoomList = new ArrayList<RoomInfo>();
    		List<String> itemsName = new ArrayList<String>();
    		
    		if (roomList.size() > 0) {
        		for (RoomInfo roomInfo : roomList) {
        			orderedRoomList.add(roomInfo);
	        		itemsName.add(roomInfo.getName());
        		}
    		} else {
    			// With no rooms, a single null entry labelled as not detected keeps the list
    			// non-empty, and RoomSelectListener receives null at that index.
    			orderedRoomList.add(null);
    			itemsName.add(getString(R.string.text_not_detected));
    		}
            mPlaybackDialog.setItems(itemsName, new RoomSelectListener(this, orderedRoomList, mPlaybackDialog));
        	mPlaybackDialog.setCancelListener(new RoomDialogCancelListener(this));
        	mPlaybackDialog.show(getSupportFragmentManager(), "");
        	
        	this.tracker.sendEvent("Room List");
    		break;
    	default:
    		
    		Zone zone = AppWidgetService.getZoneForWidget(widgetId);
    		if (zone != null) {
    			List<String> inputList = InputOrderStore.loadOrder(this, zone);
    			if ( inputList != null) {
    				selectedItems = inputList;
    			}
    			
    			HashMap inputListHidden = InputOrderStore.loadHidden(this, zone);
    			if ( inputListHidden != null) {
    				hiddenItems = inputListHidden;
    			}
    		} else {
    			// finish is requested here, but showInputDialog still runs; it finds no zone
    			// either, so it starts the service and finishes again.
    			finish();
    		}
    		
    		this.showInputDialog();
    		
    		this.tracker.sendEvent("Input List");
    		break;
    	}
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        // The activity never outlives losing the foreground, so a later widget tap always starts a
        // fresh one.
        finish();
    }
}
