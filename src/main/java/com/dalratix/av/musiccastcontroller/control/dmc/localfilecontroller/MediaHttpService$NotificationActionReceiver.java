/*
 * Carries out the transport broadcasts on the owning service. An intent is acted on only if its
 * extras name this package under key_bundle_extra. Each action then becomes a call on the
 * service's binder, keyed by the current track's sessionId. ACTION_STOP also clears binder state,
 * tells registered callbacks, and stops the service.
 */
package com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.RemoteException;

public class MediaHttpService$NotificationActionReceiver extends BroadcastReceiver {
	public final MediaHttpService service;
	public MediaHttpService$NotificationActionReceiver(final MediaHttpService pService)
	{
		this.service = pService;
	}
	
	@Override
	public final void onReceive(final Context pContext, final Intent pIntent) 
	{
		
		// Nothing happens until the service's binder exists; intents without extras, or naming
		// another package, are dropped silently.
		if ((pIntent != null) && (this.service.binder != null))
		{
			BaseBundle bundle = pIntent.getExtras();
		
			if (bundle != null)
			{
				String packageName = bundle.getString("key_bundle_extra");
			
				if ((packageName != null) && (packageName.equals(this.service.getPackageName())))
				{
					try
					{	 
						if (pIntent.getAction().equals("com.dalratix.av.localfilecontroller.ACTION_PAUSE"))
						{
							// Pause acts as a toggle: when playState is OK_PLAYING it calls
							// pauseFile, otherwise it calls isFolder, which is the same call
							// ACTION_PLAY makes.
							if ("OK_PLAYING".equals(this.service.playState))
							{
								this.service.binder.pauseFile((String) this.service.currentTrack.sessionId);
							}
							else
							{
								this.service.binder.isFolder((String) this.service.currentTrack.sessionId);
							}
						}
						else if (pIntent.getAction().equals("com.dalratix.av.localfilecontroller.ACTION_PLAY"))
						{
							this.service.binder.isFolder((String) this.service.currentTrack.sessionId);
						}
						else if (pIntent.getAction().equals("com.dalratix.av.localfilecontroller.ACTION_SKIP"))
						{
							this.service.binder.removeFile((String) this.service.currentTrack.sessionId);
						}
						else if (pIntent.getAction().equals("com.dalratix.av.localfilecontroller.ACTION_BACK"))
						{
							this.service.binder.seekTo((String) this.service.currentTrack.sessionId, 0L);
						}
						else if (pIntent.getAction().equals("com.dalratix.av.localfilecontroller.ACTION_STOP"))
						{
							// Stop passes null and false to the binder, then notifies callbacks
							// while the service is still running, and calls stopSelf last.
							this.service.binder.deleteFile(null);
							this.service.binder.scanFolder(null);
							this.service.binder.setShuffle(false);
							this.service.notifyCallbacks();
							this.service.stopSelf();
						}
					}
					catch (RemoteException e)
					{
						// A RemoteException from any binder call is only printed, and the
						// remaining steps of that action are skipped.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
