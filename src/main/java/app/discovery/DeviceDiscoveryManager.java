/*
 * Runs one network device search and collects its results. startSearch reads the local IP and
 * starts an SsdpDiscoveryThread. Renderer URLs from addRenderer go straight to the TaskScheduler
 * as XmlParseTask jobs, while server URLs from addServer are posted to the main thread as
 * SearchTask. Each finished task calls onComplete, which files the device in a list chosen by its
 * result mode, tells the listener and calls dispatchTasks. dispatchTasks re-polls every 4 seconds
 * until the scheduler is drained, then saves the lists through DeviceListStore and posts
 * UpdateTask mode 0. The ready flag lets a new search start only after that point or after reset.
 */
package app.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.oblanex.CompatHelper;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.reporting.LocationPrefs;
import app.model.RoomInfo;
import app.tasks.DeviceListStore;
import app.tasks.ResultListener;
import app.tasks.TaskCallback;
import app.tasks.TaskScheduler;
import app.tasks.XmlParseTask;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceDiscoveryManager implements TaskCallback {
    public final Context context;
    public final DeviceCommander deviceSource;
    public String localIp;
    public final Handler mainHandler;
    /**
     * URLs already queued for renderer parsing, used to drop duplicates; addRenderer stops adding
     * at 52 entries, and matchYxcDevice also adds base URLs here.
     */
    public final ArrayList rendererQueue = new ArrayList();
    /**
     * Server URLs already posted, used to drop duplicates; addServer stops adding at 64 entries.
     */
    public final ArrayList serverQueue = new ArrayList();
    public final ArrayList knownDevices = new ArrayList();
    /**
     * Devices saved as list type 0: mode 0 results with a YXC version, all mode 2 results, and
     * room players matched by matchYxcDevice.
     */
    public final ArrayList<DeviceInfo> foundDevices = new ArrayList<>();
    /**
     * Mode 1 results, saved as list type 1 when the search type is 1 or 2.
     */
    public final ArrayList cacheDevices = new ArrayList();
    /**
     * Non-null mode 3 results.
     */
    public final ArrayList<DeviceInfo> pendingDevices = new ArrayList<>();
    /**
     * Mode 0 devices that lack a YXC version but are receivers or BD players; the listener is not
     * told about them.
     */
    public final ArrayList<DeviceInfo> incompleteDevices = new ArrayList<>();
    /**
     * Names from mode 0 results that had no device under search type 2, each kept once.
     */
    public final ArrayList unresolvedNames = new ArrayList();
    public final Handler serverHandler;
    public final Handler postHandler;
    public final Handler retryHandler;
    /**
     * dispatchTasks keeps polling while this is null, so a search never finishes without a
     * listener.
     */
    public ResultListener listener;
    /**
     * Chooses what dispatchTasks saves: 0 saves foundDevices, 1 saves cacheDevices, 2 saves both.
     */
    public int searchType;
    /**
     * True when no search is running; startSearch does nothing while it is false.
     */
    public boolean ready;
    public boolean stopped;
    /**
     * startSearch clears it, and dispatchTasks keeps polling while it is false.
     */
    public boolean idle;
    public final DeviceListStore sender;
    public boolean enabled;

    /**
     * Every handler is bound to the main looper, so posted SearchTask and UpdateTask runnables run
     * on the UI thread in post order.
     */
    public DeviceDiscoveryManager(Context context, DeviceCommander deviceSource) {
        Checks.checkNotNullParameter(context, "mContext");
        this.context = context;
        this.deviceSource = deviceSource;
        Looper mainLooper = Looper.getMainLooper();
        this.mainHandler = new Handler(mainLooper);
        Looper mainLooper2 = Looper.getMainLooper();
        serverHandler = new Handler(mainLooper2);
        new Handler(Looper.getMainLooper());
        int defaultValue = 0;
        this.ready = true;
        this.idle = true;
        Looper mainLooper3 = Looper.getMainLooper();
        this.postHandler = new Handler(mainLooper3);
        DeviceListStore deviceListStore = new DeviceListStore(context);
        this.sender = deviceListStore;
        this.enabled = true;
        this.retryHandler = new Handler(Looper.getMainLooper());
    }

    @Override // app.tasks.TaskCallback
    public final void onComplete(DeviceInfo deviceInfo, String str, int i, int i2) {
        SharedPreferences.Editor editor;
        ArrayList arrayList;
        boolean notifyListener = true;
        switch (i) {
            case 0:
                // A mode 0 result with no device adds nothing to the device lists and does not
                // notify the listener.
                if (deviceInfo == null) {
                    if (i2 == 2 && str != null) {
                        ArrayList arrayList2 = this.unresolvedNames;
                        if (!arrayList2.contains(str)) {
                            arrayList2.add(str);
                        }
                    }
                    notifyListener = false;
                } else if (!deviceInfo.hasYxcVersion()) {
                    if (deviceInfo.isReceiverSupported() || deviceInfo.isBdPlayer()) {
                        this.incompleteDevices.add(deviceInfo);
                    }
                    notifyListener = false;
                } else {
                    this.foundDevices.add(deviceInfo);
                    LocationPrefs.checkMessage("DeviceFoundSearchType=" + i2 + " :" + deviceInfo.getFriendlyName());
                    // Count how often each device was found per search type, capped at 100000
                    SharedPreferences sharedPreferences = this.context.getSharedPreferences("device_info.dat", 0);
                    // Other i2 values update no counter. Example: a stored count of 4 becomes 5,
                    // while a count of 100000 stays unchanged.
                    switch (i2) {
                        case 0:
                            String udn3 = deviceInfo.getUdn();
                            Checks.checkNotNull(udn3);
                            int i_4 = sharedPreferences.getInt("key_find_count_search_type_ssdp".concat(udn3), 0);
                            if (i_4 < 100000) {
                                editor = sharedPreferences.edit();
                                String udn4 = deviceInfo.getUdn();
                                Checks.checkNotNull(udn4);
                                editor.putInt("key_find_count_search_type_ssdp".concat(udn4), i_4 + 1);
                                // commit writes synchronously on the calling thread.
                                editor.commit();
                                break;
                            }
                            break;
                        case 1:
                            String udn5 = deviceInfo.getUdn();
                            Checks.checkNotNull(udn5);
                            int i_5 = sharedPreferences.getInt("key_find_count_search_type_cache".concat(udn5), 0);
                            if (i_5 < 100000) {
                                editor = sharedPreferences.edit();
                                String udn6 = deviceInfo.getUdn();
                                Checks.checkNotNull(udn6);
                                editor.putInt("key_find_count_search_type_cache".concat(udn6), i_5 + 1);
                                editor.commit();
                                break;
                            }
                            break;
                        case 2:
                            String udn7 = deviceInfo.getUdn();
                            Checks.checkNotNull(udn7);
                            int i_6 = sharedPreferences.getInt("key_find_count_search_type_mdns".concat(udn7), 0);
                            if (i_6 < 100000) {
                                editor = sharedPreferences.edit();
                                String udn8 = deviceInfo.getUdn();
                                Checks.checkNotNull(udn8);
                                editor.putInt("key_find_count_search_type_mdns".concat(udn8), i_6 + 1);
                                editor.commit();
                                break;
                            }
                            break;
                    }
                }
                break;
            case 1:
                if (deviceInfo != null) {
                    this.cacheDevices.add(deviceInfo);
                } else {
                    notifyListener = false;
                }
                break;
            case 2:
                if (deviceInfo == null) {
                    // A null device in mode 2 ends here with an exception instead of being
                    // skipped.
                    Checks.checkNotNull(null);
                    throw null;
                }
                LocationPrefs.checkMessage("add ".concat(deviceInfo.getFriendlyName()));
                if (deviceInfo.hasYxcVersion()) {
                    arrayList = this.foundDevices;
                } else {
                    // Devices without a YXC version are still listed in mode 2, but are flagged as
                    // demo.
                    deviceInfo.demo = true;
                    arrayList = this.foundDevices;
                }
                arrayList.add(deviceInfo);
                break;
            case 3:
                // The listener is still notified in mode 3 when the device is null, so it can
                // receive null.
                if (deviceInfo != null) {
                    this.pendingDevices.add(deviceInfo);
                }
                break;
            default:
                notifyListener = false;
                break;
        }
        // Only results that reached a list (or mode 3) are passed to the listener.
        if (notifyListener) {
            ResultListener resultListener = this.listener;
            if (resultListener != null) {
                Checks.checkNotNull(resultListener);
                resultListener.onResult(deviceInfo);
            }
        }
        // Runs on every result; dispatchTasks first cancels the pending 4-second poll, so polls do
        // not pile up.
        dispatchTasks();
    }

    /**
     * Queues an XmlParseTask in result mode 0 for the URL, with type passed through as the search
     * type. Null URLs, and any URL once 52 are queued, are dropped silently; duplicates are only
     * logged.
     */
    public final void addRenderer(int type, String url) {
        ArrayList arrayList = this.rendererQueue;
        if (url != null && arrayList.size() < 52) {
            if (arrayList.contains(url)) {
                LocationPrefs.checkMessage("Renderer duplicated:".concat(url));
            } else {
                arrayList.add(url);
                LocationPrefs.checkMessage("Renderer addToQueue(Type:" + type + "):" + url);
                XmlParseTask taskXmlParseTask = new XmlParseTask(0, this.localIp, url, this, type);
                TaskScheduler.addTaskAndExecute(taskXmlParseTask);
            }
        }
    }

    /**
     * Posts a SearchTask in mode 0, which becomes an XmlParseTask with result mode 1, instead of
     * parsing immediately. Null URLs, URLs past 64 entries and duplicates are dropped.
     */
    public final void addServer(String url) {
        ArrayList arrayList = this.serverQueue;
        if (url != null && arrayList.size() < 64) {
            if (arrayList.contains(url)) {
                LocationPrefs.checkMessage("Server dupricated:".concat(url));
                return;
            }
            arrayList.add(url);
            Handler handler = this.serverHandler;
            handler.post(new SearchTask(this, url, 0));
        }
    }

    /**
     * Empties the shared static task queue under its own lock, then sets it to null and zeroes the
     * active count, so dispatchTasks sees a drained scheduler. Setting ready lets startSearch run
     * again.
     */
    public final void reset() {
        this.stopped = true;
        ArrayList arrayList = TaskScheduler.taskQueue;
        if (arrayList != null) {
            synchronized (arrayList) {
                ArrayList arrayList2 = TaskScheduler.taskQueue;
                if (arrayList2 != null) {
                    arrayList2.clear();
                }
                TaskScheduler.taskQueue = null;
            }
        }
        TaskScheduler.activeCount = 0;
        this.ready = true;
    }

    /**
     * Decides whether the search is over and, if so, saves the results and signals the listener.
     */
    public final void dispatchTasks() {
        int size;
        Handler handler = this.retryHandler;
        // Removing earlier callbacks keeps at most one pending poll on retryHandler.
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = TaskScheduler.taskQueue;
        if (arrayList != null) {
            size = arrayList.size();
        } else {
            size = 0;
        }
        LocationPrefs.checkWarningMessage("TaskSize=" + size + " Threads=" + TaskScheduler.activeCount);
        ArrayList arrayList2 = TaskScheduler.taskQueue;
        // Example: 3 queued tasks, or 1 active thread, or idle false, or no listener each cause a
        // recheck in 4000 ms.
        if ((arrayList2 != null ? arrayList2.size() : 0) != 0 || TaskScheduler.activeCount != 0 || !this.idle || this.listener == null) {
            // Tasks are still pending or running: check again later
            handler.postDelayed(new UpdateTask(this, 1), 4000L);
            return;
        }
        this.ready = true;
        // Results are stored under the current gateway address, and only when a usable local IP
        // was obtained.
        if (this.localIp != null && !Checks.areEqual(this.localIp, "0.0.0.0")) {
            int i = this.searchType;
            if (i == 0 || i == 2) {
                DeviceListStore deviceListStore = this.sender;
                ArrayList arrayList3 = this.foundDevices;
                deviceListStore.saveRenderers(0, CompatHelper.getGatewayAddress(this.context), arrayList3);
            }
            int i2 = this.searchType;
            if (i2 == 1 || i2 == 2) {
                DeviceListStore deviceListStore2 = this.sender;
                ArrayList arrayList4 = this.cacheDevices;
                deviceListStore2.saveRenderers(1, CompatHelper.getGatewayAddress(this.context), arrayList4);
            }
        }
        Handler handler2 = this.postHandler;
        // Posts UpdateTask mode 0, which calls the listener's onFailure.
        handler2.post(new UpdateTask(this, 0));
    }

    /**
     * Scans the rooms for a zone 0 player whose IP equals ip and whose UDN matches serial. The
     * first match is added to foundDevices and its base URL to rendererQueue, so a later
     * addRenderer for it is treated as a duplicate. Returns false on any null argument or when
     * nothing matches.
     */
    public final boolean matchYxcDevice(String ip, String serial) {
        DeviceCommander controller = this.deviceSource;
        if (controller != null && ip != null && serial != null) {
            DistributionManager clientManager = controller.distributionManager;
            int size = clientManager.roomKeys.size();
            for (int i = 0; i < size; i++) {
                RoomInfo roomInfo = clientManager.getRoom(i);
                if ((roomInfo != null ? roomInfo.device : null) != null && roomInfo.zoneIndex == 0) {
                    DeviceInfo player = roomInfo.device;
                    if (Checks.areEqual(player.ipAddress, ip)) {
                        String udn = player.getUdn();
                        Checks.checkNotNull(udn);
                        if (StringUtils.matches(udn, serial)) {
                            LocationPrefs.checkMessage("isDataCompletedYxcDevice " + ip + '/' + serial);
                            ArrayList arrayList2 = this.foundDevices;
                            // Add the player unless a device with the same UDN is already listed
                            Iterator iterator = arrayList2.iterator();
                            // The loop stops quietly at the first listed device with the same UDN;
                            // only an exhausted iterator adds the player.
                            do {
                                if (!iterator.hasNext()) {
                                    arrayList2.add(player);
                                    break;
                                }
                            } while (!Checks.areEqual(((DeviceInfo) iterator.next()).getUdn(), player.getUdn()));
                            String str = player.baseUrl;
                            if (str != null && !this.rendererQueue.contains(str)) {
                                this.rendererQueue.add(str);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * searchType is stored even when a search is already running, so the running search saves by
     * the new type. cache is passed to the SSDP thread.
     */
    public final void startSearch(int searchType, boolean cache) {
        this.searchType = searchType;
        if (this.ready) {
            CompatHelper.refreshNetworkInfo(this.context);
            this.localIp = CompatHelper.getIpAddress2(this.context);
            String str = this.localIp;
            Checks.checkNotNull(str);
            LocationPrefs.checkDebugMessage("IP:".concat(str));
            this.stopped = false;
            // Clearing ready and idle here makes dispatchTasks keep polling and blocks further
            // startSearch calls until the search completes or reset runs.
            this.idle = false;
            this.ready = false;
            SsdpDiscoveryThread ssdpDiscoveryThread = new SsdpDiscoveryThread(this, cache);
            ssdpDiscoveryThread.start();
        }
    }
}
