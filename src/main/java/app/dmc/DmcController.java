/*
 * Binds to the media HTTP service as a ServiceConnection and drives local-file playback for the
 * selected room through calls keyed by deviceId. Control calls act only when the service is bound
 * and the current room's key, its UDN followed by the zone index, is in dmcKeyList. Several of
 * them then push opcodes 0 to 5 through notifyUi to the now-playing fragment. refreshState and
 * setPlayQueue use the service without a null check, so onServiceConnected must have run first.
 * Status flowing back through CallbackStub and StatusUpdateTask updates playId and playStatus
 * here.
 */
package app.dmc;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.discovery.DeviceInfo;
import app.http.MediaHttpBinder;
import app.http.MediaHttpService2;
import app.http.MediaHttpServiceProxy;
import app.model.RoomInfo;
import app.nowplaying.NowPlayingFragment;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DmcController implements ServiceConnection {
    public Context context;
    /**
     * Start index of the current queue. setPlayQueue sets it, and StatusUpdateTask resets it to -1
     * when OK_PLAYING arrives while streaming is false.
     */
    public int sortType;
    /**
     * Null before onServiceConnected and again after onServiceDisconnected. Most control calls
     * check for null first.
     */
    public MediaHttpService2 service;
    public String deviceId;
    public CallbackStub callbackStub;
    /**
     * While true, a queue held in sortType and items waits for the room input. playWaitingQueue
     * clears the flag and sends the queue.
     */
    public boolean streaming;
    /**
     * Time in milliseconds of the last reportProgress call. The gap since this time becomes the
     * seek value.
     */
    public long lastUpdateTime;
    public List items;
    public Handler handler;
    public ClickHandler activity;
    public RoomInfo device;
    /**
     * Keys of rooms under local-file control, each being the device UDN with the zone index
     * appended as text. saveDmcKeys persists this list.
     */
    public ArrayList dmcKeyList;
    public String playId;
    /**
     * Last known status string, such as OK_PLAYING. StatusUpdateTask calls equals on it, so it
     * must be non-null before a status arrives.
     */
    public String playStatus;
    public int playIndex;

    /**
     * Drops the update when no activity is attached or the current room is unlisted. Otherwise it
     * looks up the now-playing fragment and forwards opcodes 0 to 5 only. refreshState shows their
     * use: 0 url, 1 status, 2 file count, 3 type, 4 list, 5 index.
     */
    public final void notifyUi(int opcode, Object data) {
        NowPlayingFragment nowPlayingSlideFragment;
        if (this.activity == null || !isCurrentDeviceListed()) {
            return;
        }
        ClickHandler clickHandler = this.activity;
        // Requires the attached ClickHandler to be a MainActivity, or the cast throws.
        MainActivity mainActivity = (MainActivity) clickHandler;
        nowPlayingSlideFragment = (NowPlayingFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_nowplaying);
        if (nowPlayingSlideFragment != null && (opcode == 0 || opcode == 1 || opcode == 2 || opcode == 3 || opcode == 4 || opcode == 5)) {
            nowPlayingSlideFragment.handleUpdate(opcode, data);
        }
    }

    /** Sends an update to the now-playing screen (the name the service callbacks use). */
    public final void dispatch(int opcode, Object data) {
        notifyUi(opcode, data);
    }

    /** Skips to the next item of the local-file queue. */
    public final void next() {
        // Delegates to sendStop, which asks the service to remove the file for deviceId.
        sendStop();
    }

    /** Goes back to the previous item, or restarts the current one once it has played a while. */
    public final void previous() {
        // Delegates to reportProgress, which seeks by the time elapsed since its last call.
        reportProgress();
    }

    /**
     * Shows the unable-to-play notice first when the service reports the device not playable, and
     * then calls removeFile anyway.
     */
    public final void sendStop() {
        if (isCurrentDeviceListed() && this.service != null) {
            try {
                if (isCurrentDeviceListed() && !this.service.isPlayable(this.deviceId)) {
                    showUnableToPlayNotification();
                }
                this.service.removeFile(this.deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is built by string concatenation: a UDN of uuid:abc and zone 1 give uuid:abc1.
     * Returns false when there is no room or no device info.
     */
    public final boolean isCurrentDeviceListed() {
        RoomInfo roomInfo = this.device;
        if (roomInfo != null && roomInfo.deviceInfo != null) {
            return this.dmcKeyList.contains(this.device.deviceInfo.getUdn() + this.device.zoneIndex);
        }
        return false;
    }

    /**
     * Applies the same key test as isCurrentDeviceListed to any given room.
     */
    public final boolean isDeviceListed(RoomInfo room) {
        if (room != null && room.deviceInfo != null) {
            return this.dmcKeyList.contains(room.deviceInfo.getUdn() + room.zoneIndex);
        }
        return false;
    }

    /**
     * Pauses only when the last status is exactly OK_PLAYING. Any other status, including a pause,
     * stop or error string, leads to isFolder on the service, after the notice if the device is
     * not playable.
     */
    public final void togglePlayback() {
        if (isCurrentDeviceListed() && this.service != null) {
            try {
                if ("OK_PLAYING".equals(this.playStatus)) {
                    this.service.pauseFile(this.deviceId);
                } else {
                    if (isCurrentDeviceListed() && !this.service.isPlayable(this.deviceId)) {
                        showUnableToPlayNotification();
                    }
                    this.service.isFolder(this.deviceId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulls the url, index, metadata, file list, count and type from the service and pushes them
     * to the UI in the order 4, 0, 5, 1, 2, 3. A null url or negative index is still sent to the
     * UI but leaves playId or playIndex unchanged. The service must be bound.
     */
    public final void refreshState() {
        try {
            String url = this.service.getUrl(this.deviceId);
            int index = this.service.getIndex(this.deviceId);
            String metadata = this.service.getMetadata(this.deviceId);
            ArrayList list = this.service.listFiles(this.deviceId);
            // A null status becomes OK_STOPPED so playStatus never holds null afterwards.
            if (metadata == null) {
                metadata = "OK_STOPPED";
            }
            notifyUi(4, list);
            if (url != null) {
                this.playId = url;
            }
            notifyUi(0, url);
            if (index >= 0) {
                this.playIndex = index;
            }
            notifyUi(5, Integer.valueOf(index));
            this.playStatus = metadata;
            notifyUi(1, metadata);
            notifyUi(2, Integer.valueOf(this.service.getFileCount(this.deviceId)));
            notifyUi(3, Integer.valueOf(this.service.getType(this.deviceId)));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles the value from getFileCount through 0 to 1, 1 to 2, and 2 to 0, while any other value
     * passes through unchanged. The result goes to selectItem and to the UI as opcode 2, and a
     * RemoteException is swallowed silently.
     */
    public final void toggleRepeat() {
        if (isCurrentDeviceListed() && this.service != null) {
            try {
                int fileCount = this.service.getFileCount(this.deviceId);
                int i = fileCount;
                if (fileCount != 0) {
                    if (fileCount != 1) {
                        if (fileCount == 2) {
                            i = 0;
                        }
                    } else {
                        i = 2;
                    }
                } else {
                    i = 1;
                }
                this.service.selectItem(i, this.deviceId);
                notifyUi(2, Integer.valueOf(i));
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Seeks by the milliseconds elapsed since the previous call and then restarts the clock. For
     * example, calls at 10,000 and 12,500 send 2,500.
     */
    public final void reportProgress() {
        if (isCurrentDeviceListed() && this.service != null) {
            long currentTimeMillis = System.currentTimeMillis() - this.lastUpdateTime;
            // This second clock read may be slightly later than the one used for the gap, so those
            // few milliseconds are not counted in either interval.
            this.lastUpdateTime = System.currentTimeMillis();
            try {
                if (isCurrentDeviceListed() && !this.service.isPlayable(this.deviceId)) {
                    showUnableToPlayNotification();
                }
                this.service.seekTo(this.deviceId, currentTimeMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores dmcKeyList as the JSON object {"dmc_key_list":[...]} under the key dmc_mode in the
     * localbrowse_play_info.dat preferences. commit writes synchronously.
     */
    public final void saveDmcKeys(Context context) {
        try {
            JSONObject jSONObject = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < this.dmcKeyList.size(); i++) {
                jSONArray.put((String) this.dmcKeyList.get(i));
            }
            jSONObject.put("dmc_key_list", jSONArray);
            String jSONObject2 = jSONObject.toString();
            SharedPreferences.Editor edit = context.getSharedPreferences("localbrowse_play_info.dat", 0).edit();
            edit.putString("dmc_mode", jSONObject2);
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With z true, it adds the room's key once and refreshes the count and type in the UI. With z
     * false, it acts only if the key was present: it removes the key and, unless another zone of
     * the same device is still listed, calls deleteFile and scanFolder for deviceId.
     */
    public final void updateDeviceSelection(RoomInfo room, boolean z) {
        if (this.service == null || room == null) {
            return;
        }
        ArrayList arrayList = this.dmcKeyList;
        boolean z2 = false;
        Iterator it = arrayList.iterator();
        // Scans the whole list, so z2 ends true if the key occurs anywhere in it.
        while (it.hasNext()) {
            if (((String) it.next()).equals(room.deviceInfo.getUdn() + room.zoneIndex)) {
                z2 = true;
            }
        }
        if (z || z2) {
            try {
                if (z) {
                    if (!arrayList.contains(room.deviceInfo.getUdn() + room.zoneIndex)) {
                        arrayList.add(room.deviceInfo.getUdn() + room.zoneIndex);
                    }
                    // notifyUi drops these updates when the current room, rather than the added
                    // one, is unlisted.
                    notifyUi(2, Integer.valueOf(this.service.getFileCount(this.deviceId)));
                    notifyUi(3, Integer.valueOf(this.service.getType(this.deviceId)));
                    return;
                }
                if (arrayList.contains(room.deviceInfo.getUdn() + room.zoneIndex)) {
                    arrayList.remove(room.deviceInfo.getUdn() + room.zoneIndex);
                }
                // For example, a two-zone device with U0 and U1 listed keeps U1 after U0 is
                // removed, so the service calls are skipped. Single-zone devices always reach
                // those calls.
                if (room.features.zoneCount > 1) {
                    boolean z3 = false;
                    for (int i = 0; i < room.features.zoneCount; i++) {
                        if (arrayList.contains(room.deviceInfo.getUdn() + i)) {
                            z3 = true;
                        }
                    }
                    if (z3) {
                        return;
                    }
                }
                this.service.deleteFile(this.deviceId);
                this.service.scanFolder(this.deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records flag as both sortType and playIndex, and items[flag] as playId. It then lists the
     * current room, shows the list, and passes deviceId, flag and items to updateFileList whether
     * or not the device is playable. A flag outside the list throws in items.get after the first
     * two fields have changed.
     */
    public final void setPlayQueue(int flag, List items) {
        this.sortType = flag;
        // The queue plays from flag on: the room is in music play mode before the service first reports the item.
        this.playIndex = flag;
        this.playId = (String) items.get(flag);
        updateDeviceSelection(this.device, true);
        notifyUi(4, items);
        try {
            if (this.service.isPlayable(this.deviceId)) {
                this.service.updateFileList(this.deviceId, flag, items);
            } else {
                showUnableToPlayNotification();
                this.service.updateFileList(this.deviceId, flag, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QueueFragment left the play queue (sortType, items) waiting while the room's input switches to
     * the app's media server (streaming); once the room reports that input, the queue goes out.
     */
    public final void playWaitingQueue(String input) {
        // Runs once per pending queue: streaming is cleared before resending, so a later server
        // report does nothing until streaming is set again.
        if (this.streaming && "server".equals(input) && this.items != null) {
            this.streaming = false;
            setPlayQueue(this.sortType, this.items);
        }
    }

    /**
     * Flips type 0 to 1 and 1 to 0, while other values pass unchanged to setFlag and to the UI as
     * opcode 3. A RemoteException is ignored.
     */
    public final void toggleShuffle() {
        if (isCurrentDeviceListed() && this.service != null) {
            try {
                int type = this.service.getType(this.deviceId);
                if (type == 0) {
                    type = 1;
                } else if (type == 1) {
                    type = 0;
                }
                this.service.setFlag(type, this.deviceId);
                notifyUi(3, Integer.valueOf(type));
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns early without a bound service, room or device info, for a demo-address device, or
     * when the service now reports the device playable. Otherwise it builds a PendingIntent that
     * launches this app and an app-name/version (Android) string, and passes them to openMedia
     * with the device's transport and event URLs and message resource ids.
     */
    public final void showUnableToPlayNotification() {
        RoomInfo roomInfo;
        DeviceInfo deviceInfo;
        String str;
        Context context = this.context;
        if (this.service == null || (roomInfo = this.device) == null || (deviceInfo = roomInfo.deviceInfo) == null || deviceInfo.isDemoIpAddress()) {
            return;
        }
        try {
            if (this.service.isPlayable(this.deviceId)) {
                return;
            }
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntentForPackage != null) {
                launchIntentForPackage.addFlags(2097152);
                launchIntentForPackage.setPackage(null);
            }
            // A different flag value is passed on API level 31 and later.
            PendingIntent activity = PendingIntent.getActivity(context, 0, launchIntentForPackage, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
            try {
                String packageName = context.getPackageName();
                str = context.getString(R.string.app_name) + "/" + context.getPackageManager().getPackageInfo(packageName, 128).versionName + " (Android)";
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version part falls back to 1.00.
                str = context.getString(R.string.app_name) + "/1.00 (Android)";
            }
            this.service.openMedia(this.device.deviceInfo.avTransportControlUrl, this.device.deviceInfo.eventSubUrl, this.device.deviceInfo.getUdn(), activity, R.string.app_name, R.string.text_android_browse_unable_to_play, R.string.text_warning_connect_device, 127, str);
        } catch (RemoteException e2) {
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        MediaHttpService2 mediaHttpService2;
        int i = MediaHttpBinder.defaultMode;
        if (binder == null) {
            mediaHttpService2 = null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.dalratix.av.musiccastcontroller.control.dmc.localfilecontroller.IMediaHttpService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof MediaHttpService2)) {
                MediaHttpServiceProxy mediaHttpServiceProxy = new MediaHttpServiceProxy();
                mediaHttpServiceProxy.remote = binder;
                mediaHttpService2 = mediaHttpServiceProxy;
            } else {
                mediaHttpService2 = (MediaHttpService2) queryLocalInterface;
            }
        }
        this.service = mediaHttpService2;
        try {
            mediaHttpService2.setShuffle(false);
            this.service.registerListener(this.callbackStub);
            refreshState();
        } catch (RemoteException e) {
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Later control calls then do nothing because of their service null checks.
        this.service = null;
    }
}
