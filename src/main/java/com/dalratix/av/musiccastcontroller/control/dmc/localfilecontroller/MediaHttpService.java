/*
 * Bound Android service behind local-file playback. onCreate creates wake and Wi-Fi locks, an
 * active media session, the transport-action receiver and filter, a notification channel, the
 * shared SessionController and a MediaPlayer, then starts a thread with e_2. showNotification
 * builds the media-style notification and pushes matching metadata and playback state to the
 * session, reading the track path through the binder. notifyCallbacks tells registered listeners
 * the service stopped. onDestroy raises the stop flags and releases the player, session, locks and
 * notification.
 */
package com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Size;

import androidx.activity.e_2;
import androidx.core.app.NotificationCompat;

import com.dalratix.av.musiccastcontroller.R;

import app.http.CallbackListener;
import app.http.MediaHttpBinder;
import app.http.MediaHttpService2;
import app.http.MediaSessionCallback;

import java.io.IOException;
import java.util.ArrayList;

import app.session.SessionController;

import app.bundle.CrashlyticsSettings;

import app.rooms.NotificationUtils;

public class MediaHttpService extends Service 
{
	public static String defaultText = "";
	
	/**
	 * Partial wake lock created in onCreate but not acquired here; onDestroy releases it only
	 * while it is held.
	 */
	public PowerManager.WakeLock wakeLock;
	public MediaSessionCompat mediaSession;
	/**
	 * Wi-Fi lock handled the same way as wakeLock: created in onCreate, released in onDestroy only
	 * if held.
	 */
	public WifiManager.WifiLock wifiLock;
	/**
	 * Built in onCreate together with actionFilter, which lists the PAUSE, PLAY, SKIP, STOP and
	 * BACK actions that the notification buttons and the media-button receiver send.
	 */
	public MediaHttpService$NotificationActionReceiver actionReceiver;
	public IntentFilter actionFilter;
	
	public long position = 0;
	/**
	 * The notification receiver compares this with OK_PLAYING to choose between pauseFile and
	 * isFolder for a pause request.
	 */
	public String playState;
	
	/**
	 * Same object as this; used as the Context for SessionController and the notification builder.
	 */
	public final MediaHttpService serviceContext = this;
	public boolean destroyed = false;

	public NotificationManager notificationManager = null;
	public Notification notification;
	public PendingIntent contentIntent = null;
	/**
	 * Id 0 is used for both notify and cancel, so every showNotification call replaces the same
	 * notification.
	 */
	public int notificationId = 0;
	public int status = 0;
	/**
	 * title and artist keep the text last passed to showNotification, with null stored as an empty
	 * string.
	 */
	public String title;
	public String artist;
	public int errorCode = 0;
	/**
	 * Created in onCreate; its sessionId is passed to getUrl here and to the pause, play, skip and
	 * back binder calls.
	 */
	public SessionController currentTrack;
	public MediaPlayer mediaPlayer;
	/**
	 * Listeners that notifyCallbacks tells onServiceStopped; the list also serves as the lock for
	 * that broadcast.
	 */
	public final RemoteCallbackList callbacks = new RemoteCallbackList<CallbackListener>();
	public boolean isActive;
	/**
	 * While false, showNotification still builds and stores the notification but does not post it.
	 */
	public boolean notificationVisible = false;
	
	/**
	 * Created in the field initializer with this service, so it exists before onCreate runs.
	 */
	public final MediaHttpService2 binder = new MediaHttpBinder(this);

	/** The port of the local media server (0 until it listens); the renderer fetches from it. */
	public int port = 0;
	/** Set to end the media server loop; the loop clears it when it ends. */
	public volatile boolean stopRequested = false;
	/** This service, for the media server loop. */
	public final MediaHttpService service = this;
	/** The session registry the media server serves files for (the same as currentTrack). */
	public SessionController session;
	
	@Override
	public final IBinder onBind(Intent intent)
	{
		// Every bind gets the same binder, whatever the intent.
		return binder.asBinder();
	}

	@Override
	public final void onCreate() 
	{
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Both locks are tagged with the class's simple name.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
   
        WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, this.getClass().getSimpleName());

        this.mediaSession = new MediaSessionCompat(this, "MediaHttpService");
        
        // These flags route media buttons and transport controls to MediaSessionCallback; the
        // session is activated immediately, and showNotification reactivates it if it was
        // deactivated.
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        this.mediaSession.setCallback(new MediaSessionCallback(this));
        this.mediaSession.setActive(true);
        
		actionReceiver = new MediaHttpService$NotificationActionReceiver(this);
		actionFilter = new IntentFilter();
        actionFilter.addAction("com.dalratix.av.localfilecontroller.ACTION_PAUSE");
        actionFilter.addAction("com.dalratix.av.localfilecontroller.ACTION_PLAY");
        actionFilter.addAction("com.dalratix.av.localfilecontroller.ACTION_SKIP");
        actionFilter.addAction("com.dalratix.av.localfilecontroller.ACTION_STOP");
        actionFilter.addAction("com.dalratix.av.localfilecontroller.ACTION_BACK");
        
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
  
        /* Create Notification Channel for Android O and above. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// From Android O a low-priority channel, named by the play-notification title string,
        	// is created with its badge hidden.
        	NotificationChannel channel = NotificationUtils.createLowPriorityChannelLegacy(this.getString(R.string.text_music_play_notification_title));
        	NotificationUtils.hideBadge(channel);
        	notificationManager.createNotificationChannel(channel);
        }

        this.currentTrack = new SessionController(serviceContext);
        // session and currentTrack reference the same SessionController, so state written through
        // either is seen by both.
        this.session = this.currentTrack;
        this.mediaPlayer = new MediaPlayer();
        
        // The thread starts last, after currentTrack, session and mediaPlayer are set.
        new Thread(new e_2(28, this)).start();
	}
	
	/**
	 * Start requests are ignored; neither the intent nor startId is read.
	 */
	@Override
	public final void onStart(Intent intent, int startId)
	{
		
	}
	
	@Override
	public final void onDestroy()
	{
	    this.destroyed = true;
	    // Ends the media server loop (it checks the flag at least once a second).
	    this.stopRequested = true;
	    
	    if (this.mediaPlayer != null)
	    {
	    	this.mediaPlayer.release();
	    	// Nulled after release so the released player is not kept.
	    	this.mediaPlayer = null;
	    }
	    
	    if (this.mediaSession != null)
	    {
	    	this.mediaSession.release();
	    }
	    // Each lock is released only when held, because releasing an unheld, reference-counted
	    // lock throws.
	    if (this.wifiLock.isHeld())
	    	this.wifiLock.release();

	    if (this.wakeLock.isHeld())
	    	this.wakeLock.release();
	    
	    // Cancelling id 0 and leaving the foreground with true removes the notification.
	    notificationManager.cancel(notificationId);
	    stopForeground(true);
	}
	
	/**
	 * Builds the notification and updates the media session in one pass. state OK_PLAYING gives a
	 * pause button and STATE_PLAYING; any other value gives a play button and STATE_PAUSED. alert
	 * only adds the title as ticker text. The notification is posted only when notificationVisible
	 * is set.
	 */
	public final void showNotification(String title, String text, String state, boolean alert)
	{
		if (title == null) title = "";
		
		if (text == null) text = "";
		
		// Compared with the previous notification, but the result is not used.
		boolean skip = title.equals(this.title) && text.equals(this.artist);
		
		this.title = title;
		this.artist = text;
		
			String filePath = null;
			try {
				// On RemoteException filePath stays null, and the default album art is used
				// further down.
				filePath = binder.getUrl((String) this.currentTrack.sessionId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		   
			Bundle bundle = new Bundle();
	        // Every action intent carries key_bundle_extra set to this package, which the
	        // notification receiver requires before it acts.
	        bundle.putString("key_bundle_extra", getPackageName());
			
	        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
	        // added; FLAG_UPDATE_CURRENT refreshes the extras of a matching existing
	        // PendingIntent.
	        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
	        
			// All five PendingIntents use request code 0 but differ by action, so each remains a
			// separate PendingIntent.
			PendingIntent actionStop = PendingIntent.getBroadcast
					(this, 
					0, 
					new Intent("com.dalratix.av.localfilecontroller.ACTION_STOP").putExtras(bundle).setPackage(this.getPackageName()), 
					flag);
			
	        PendingIntent actionPlay = PendingIntent.getBroadcast
	           (this, 
	        	0,
	        	new Intent("com.dalratix.av.localfilecontroller.ACTION_PLAY").putExtras(bundle).setPackage(this.getPackageName()),
	        	flag);
	        
	        PendingIntent actionPause = PendingIntent.getBroadcast
	           (this, 
	        	0,
	        	new Intent("com.dalratix.av.localfilecontroller.ACTION_PAUSE").putExtras(bundle).setPackage(this.getPackageName()),
	        	flag);	       
	        
	        PendingIntent actionSkip = PendingIntent.getBroadcast
	    	   (this, 
		        0,
		        new Intent("com.dalratix.av.localfilecontroller.ACTION_SKIP").putExtras(bundle).setPackage(this.getPackageName()),
		        flag);
	        
	        PendingIntent actionBack = PendingIntent.getBroadcast
	     	   (this, 
	 	        0,
	 	        new Intent("com.dalratix.av.localfilecontroller.ACTION_BACK").putExtras(bundle).setPackage(this.getPackageName()),
	 	        flag);
	    
	        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
	        
	        ArrayList<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();
	        String label = getString(R.string.text_stop);
		    if (TextUtils.isEmpty("custom_action_stop")) {
		    	throw new IllegalArgumentException("You must specify an action to build a CustomAction.");
		    }
		    // An empty stop label would throw here and abort the whole notification update.
		    if (TextUtils.isEmpty(label)) {
		    	throw new IllegalArgumentException("You must specify a name to build a CustomAction.");
		    }
		    // This custom stop action is added only to the session's playback state, not to the
		    // notification.
		    actions.add(new PlaybackStateCompat.CustomAction.Builder("custom_action_stop", label, R.drawable.ic_round_close_24).build());
	        
	        NotificationCompat.Builder b = new NotificationCompat.Builder(serviceContext, "channel_id_1");
	        b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	        b.setSmallIcon(R.drawable.localfilecontroller_statusbar_icon_2);	        
	         
	        // Actions are added in order back, play-or-pause, next, stop, giving them indexes 0 to
	        // 3.
	        b.addAction(R.drawable.ic_round_skip_previous_24, getString(R.string.text_preview), actionBack);     
	        
	        long playBack = 0;
	        int base = 0;
	        if ("OK_PLAYING".equals(state)) {
	        
	            b.addAction(R.drawable.ic_round_pause_24, getString(R.string.text_pause), actionPause);
	            // Both branches stamp the current elapsed time; it becomes the update time of the
	            // playback state.
	            playBack = SystemClock.elapsedRealtime();
	            base = PlaybackStateCompat.STATE_PLAYING;
	        }
	        else {
	        	
	            b.addAction(R.drawable.ic_round_play_arrow_24, getString(R.string.text_play), actionPlay);
	            playBack = SystemClock.elapsedRealtime();
	            base = PlaybackStateCompat.STATE_PAUSED;
	        }
	        
	        b.addAction(R.drawable.ic_round_skip_next_24, getString(R.string.text_next), actionSkip);
	        b.addAction(R.drawable.ic_round_close_24, getString(R.string.text_stop), actionStop);
	        
	        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
	        // Compact view shows indexes 1, 2 and 3 (play-or-pause, next and stop), so back
	        // appears only in the expanded view.
	        style.setShowActionsInCompactView(1, 2, 3);
	        style.setMediaSession(this.mediaSession.getSessionToken());
	    	    
	            b.setStyle(style);
	        
	        b.setContentTitle(title);
	        b.setContentText(artist);
	        
	        Bitmap decodeBit = null;
            
	        // On Android Q and later a thumbnail of the MediaStore audio item is loaded. Earlier
	        // versions look up that item's ALBUM_ID and decode the album's ALBUM_ART file. Misses
	        // fall back to a resource from CrashlyticsSettings.randomAlbumArtResource().
	        if (filePath != null && !filePath.equals(""))
	        {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The thumbnail is requested as a square of R.dimen.general_100 pixels on each
                    // side.
                    Size thumbSize = new Size((int)getResources().getDimension(R.dimen.general_100), (int)getResources().getDimension(R.dimen.general_100));
                    try {
                        // filePath is used as a MediaStore audio row id, appended to the external
                        // audio URI; the pre-Q query matches it against _ID the same way.
                        Uri fileUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filePath);
                        decodeBit = getContentResolver().loadThumbnail(fileUri, thumbSize, null);
                    } catch (IOException e) {
                        decodeBit = BitmapFactory.decodeResource(getResources(), CrashlyticsSettings.randomAlbumArtResource());
                    }
                }
                else {
                    String albumName = "";

                    Cursor trackCursor = getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID},
                            MediaStore.Audio.Media._ID + " = ?",
                            new String[] {filePath},
                            null);
                    if(trackCursor == null || trackCursor.getCount() == 0)
                    {
                        decodeBit = BitmapFactory.decodeResource(getResources(), CrashlyticsSettings.randomAlbumArtResource());
                    }
                    else
                    {
                        String albumId = null;
                        // Only the first matching row is read.
                        trackCursor.moveToNext();
                        int myCol = trackCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        // When the ALBUM_ID column is absent, albumId is empty and the default art
                        // is used.
                        if (myCol < 0)
                        {
                            albumId = "";
                        }
                        else
                        {
                            albumId = trackCursor.getString(myCol);
                        }
                        trackCursor.close();
                        if (albumId != null && !albumId.equals(""))
                        {
                            String[] projection = new String[]
                                    {
                                            MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS
                                    };

                            String selection_album = MediaStore.Audio.Albums._ID + "=?";
                            String[] selectionArgs_album = new String[]{albumId};

                            Cursor cursor = null;
                            ContentResolver resolver = getContentResolver();

                            cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection_album, selectionArgs_album, null);

                            // An album with no row, no ALBUM_ART column or an undecodable file
                            // leaves decodeBit null and falls through to the default art.
                            if (cursor.moveToFirst())
                            {
                                int i = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                                if (i >= 0)
                                {
                                    albumName = cursor.getString(i);
                                }
                                else
                                {
                                    albumName = null;
                                }
                                try
                                {
                                    if (albumName != null)
                                        decodeBit = BitmapFactory.decodeFile(albumName);

                                }
                                catch (OutOfMemoryError localOutOfMemoryError)
                                {
                                    decodeBit = null;
                                }
                            }

                            cursor.close();

                            if (decodeBit == null)
                            {
                                decodeBit = BitmapFactory.decodeResource(getResources(), CrashlyticsSettings.randomAlbumArtResource());
                            }
                        }
                        else
                        {
                            decodeBit = BitmapFactory.decodeResource(getResources(), CrashlyticsSettings.randomAlbumArtResource());
                        }
                    }
                }
	        }
	        else
	        {
	            decodeBit = BitmapFactory.decodeResource(getResources(), CrashlyticsSettings.randomAlbumArtResource());
	        }
            
            // The large icon may be scaled down; the metadata keeps the original bitmap.
            Bitmap largeIcon = decodeBit;
            if (decodeBit != null) {
            	// Before O_MR1, art larger than the compat maximum is scaled to fit with its
            	// aspect ratio kept; Math.max(1, ...) avoids dividing by zero. Example: 1000x500
            	// art with a 320x320 limit gives ratio min(0.32, 0.64) = 0.32, so the icon becomes
            	// 320x160.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            		Resources res = getResources();
                    int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (decodeBit.getWidth() > width || decodeBit.getHeight() > height) {
                        // Resize bitmap if it's too large and the icon would be scaled down
                        double ratio = Math.min((double) width / Math.max(1, decodeBit.getWidth()),
                                (double) height / Math.max(1, decodeBit.getHeight()));
                        int scaledWidth = (int) Math.ceil(decodeBit.getWidth() * ratio);
                        int scaledHeight = (int) Math.ceil(decodeBit.getHeight() * ratio);
                        largeIcon = Bitmap.createScaledBitmap(decodeBit, scaledWidth, scaledHeight, true);
                    }
            	}           	
            }     
	           
	        b.setLargeIcon(largeIcon);
	        
	        metadataBuilder.putString("android.media.metadata.TITLE", title);
	        metadataBuilder.putString("android.media.metadata.ARTIST", artist);
	        metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", decodeBit);

	        if (alert) {
				b.setTicker(title);
	        }

	        long currentTime = System.currentTimeMillis();
	        b.setWhen(currentTime);

	        // contentIntent starts null, and then tapping the notification body does nothing.
	        b.setContentIntent(contentIntent);

	        if (!this.mediaSession.isActive()) {
	            this.mediaSession.setActive(true);
	        }
	        
	        this.mediaSession.setMetadata(metadataBuilder.build());  
	        // Position -1 marks it unknown, with speed 1.0 and playBack as the update time; the
	        // standard stop action and the custom stop action are both offered.
	        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setState(base, -1L, 1.0f, playBack).setActions(
	        		PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
	        		| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
	        for (PlaybackStateCompat.CustomAction action : actions) {
	        	stateBuilder.addCustomAction(action);
	        }
	        this.mediaSession.setPlaybackState(stateBuilder.build());
	        // The notification is kept in this field even when it is not posted.
	        this.notification = b.build();
	        
	        if (this.notificationVisible)
	        	notificationManager.notify(notificationId, this.notification);
	}
	
	
	
	/**
	 * Tells each registered listener onServiceStopped. Locking on the list keeps two calls from
	 * overlapping a beginBroadcast/finishBroadcast pair. A RemoteException from one listener is
	 * skipped so the rest are still told, and the outer catch swallows anything else.
	 */
	public final void notifyCallbacks()
	{
		synchronized(this.callbacks)
		{
		  try
		  {
			  int count = this.callbacks.beginBroadcast();
		  
			  for(int i = 0; i < count; i++)
			  {
				  try
				  {
					  ((CallbackListener)this.callbacks.getBroadcastItem(i)).onServiceStopped();
				  }
				  catch (RemoteException e)
				  {
				  }
			  }
		  
			  this.callbacks.finishBroadcast();
		  }
		  catch(Exception e)
		  {
			  
		  }
		}
	}
	
}
