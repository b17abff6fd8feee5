/*
 * Turns a hardware media-button broadcast into one of this package's transport broadcasts, chosen
 * by key code when the key is released. It then resends that broadcast to this app with the
 * original extras attached.
 */
package com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MediaHttpService$MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if ((intent != null) && (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)))
		{
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT); 
			
			// Only the release half of a press is handled, so one press sends one broadcast
			// instead of two.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				Bundle bundle = intent.getExtras();
				int keyCode = event.getKeyCode(); 
				Intent intent2 = null;
				
				// Play/pause and key code 127 both map to ACTION_PAUSE and 126 maps to
				// ACTION_PLAY; any other key leaves intent2 null, so nothing is sent.
				switch (keyCode) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					intent2 = new android.content.Intent("com.dalratix.av.localfilecontroller.ACTION_PAUSE");
					break;
				case 126:
					intent2 = new android.content.Intent("com.dalratix.av.localfilecontroller.ACTION_PLAY");
					break;
				case 127:
					intent2 = new android.content.Intent("com.dalratix.av.localfilecontroller.ACTION_PAUSE");
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					intent2 = new android.content.Intent("com.dalratix.av.localfilecontroller.ACTION_SKIP");
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					intent2 = new android.content.Intent("com.dalratix.av.localfilecontroller.ACTION_BACK");
					break;		
				}					
				
				if (intent2 != null) {
					intent2.putExtras(bundle);
					// Setting the package limits delivery of the translated broadcast to this
					// app's receivers.
					intent2.setPackage(context.getPackageName());
					context.sendBroadcast(intent2);
				}
			}
		}
	}
}
