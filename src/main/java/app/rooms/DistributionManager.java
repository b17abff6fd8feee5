/*
 * Keeps the table of discovered devices and their per-zone rooms, and turns user actions and
 * periodic polls into queued device commands. Rooms live in rooms under the key control URL plus
 * zone index. roomKeys holds the same keys in insertion order for index access, while devices and
 * deviceUrls hold one entry per control URL. Reads go through sendCommandWithArg and writes
 * through putRequest; both divert to DemoRoomController when the URL has no real device, and
 * otherwise queue on a NetworkProc picked by the URL's position in deviceUrls. Replies come back
 * through onResult, which hands them to the put or response handler. Group changes are built here
 * as JSON bodies for remove and release requests.
 */
package app.rooms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.alexa.CommandClient;
import app.alexa.NetworkProc;
import app.bundle.CrashlyticsSettings;
import app.discovery.DeviceInfo;
import app.events.StatusUpdateTask;
import app.model.CategoryStore;
import app.model.ChannelSettings;
import app.model.ClientEntry;
import app.model.CountedList;
import app.model.GroupInfo;
import app.model.MapHolder;
import app.model.ProgramList;
import app.model.RoomInfo;
import app.model.StationInfo;
import app.model.TextList;
import app.model.ZoneInfo;
import app.reporting.LocationPrefs;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultHandler.Receiver so that the uiCallback built in the constructor delivers
 * NetworkProc results to onResult.
 */
public final class DistributionManager implements ResultHandler.Receiver {

    /**
     * Copied into a NetworkProc's config only when getNetworkProc creates it, so a later change
     * reaches only processors made afterwards.
     */
    public int appPort;
    /**
     * Receives update, asset-list and result notifications; every use in this class checks it for
     * null first, so it may stay unset.
     */
    public NetworkCallback listener;
    public final Context mContext;
    public final DeviceCommander mDeviceController;

    /**
     * Discovered devices keyed by control URL; isOffline treats a URL missing here as having no
     * real device.
     */
    public final HashMap<String, DeviceInfo> devices = new HashMap<>();
    /**
     * RoomInfo per zone, keyed by the control URL with the zone number appended: a URL u with zone
     * 2 gives the key u + "2".
     */
    public final HashMap rooms = new HashMap();
    /**
     * The same keys as rooms, in the order they were added; getRoom and every index loop walk this
     * list, so its size is the room count.
     */
    public final ArrayList roomKeys = new ArrayList();
    /**
     * Control URLs in discovery order; a URL's position here picks its NetworkProc slot, so
     * removing one shifts the slot of every URL after it.
     */
    public final ArrayList deviceUrls = new ArrayList();
    /**
     * NetworkProc per slot number from 0 to 127, created on first use by getNetworkProc and shared
     * by every URL that maps to that slot.
     */
    public final HashMap networkProcs = new HashMap();
    /**
     * Built with this manager as its receiver, so its messages end up in onResult.
     */
    public final ResultHandler uiCallback;
    public final Handler handler;
    /**
     * Keys (URL + zone) of rooms with a volume put in flight; while a key is listed, further
     * setRoomVolume calls only record the value in pendingVolumes.
     */
    public final ArrayList pendingVolumeKeys;
    /**
     * Per pending key: -1 while no newer volume has been asked for since the put went out,
     * otherwise the most recent requested volume.
     */
    public final HashMap pendingVolumes;
    /** Set while the app is in the background: put replies then trigger no follow-up reads. */
    public boolean suspended;
    /**
     * Set at first and when a volume drag ends; the next group volume change snapshots the volumes
     * and clears it, and while it is clear a volume-only event is not announced (8196).
     */
    public boolean started = true;
    /**
     * Read on every syncRoomStates round; when false that method sends nothing, so polling stops
     * without touching the rooms.
     */
    public boolean pollingEnabled = true;
    /**
     * Its queued callbacks are cleared at the start of updateGroupClients and releaseDistribution,
     * so nothing posted earlier runs after a group change starts.
     */
    public final Handler syncHandler;
    public final Handler volumeHandler;
    public final ScanTimerTask scanTask;
    /**
     * Runs the CommandRunnable that startDistribution posts, either 2000 ms later or as soon as
     * the main loop is free.
     */
    public final Handler delayHandler;
    /**
     * Only stored and read back through getAutoReconnect and setAutoReconnect in this class.
     */
    public boolean notificationsEnabled = true;
    public final ScanTimerTask rescanTask;
    public final androidx.activity.e_2 pendingTask;
    /**
     * Given this manager at construction; getDiscovery returns it.
     */
    public final RoomVolumeController roomVolumeController;
    public final ResponseHandler responseHandler;
    public final PutResponseHandler putResponseHandler;
    /**
     * Built with the context and this manager; reads and writes for URLs that isOffline reports go
     * here instead of to a NetworkProc.
     */
    public final DemoRoomController demoRoomController;
    /**
     * With currentZone, names one room that syncRoomStates leaves out of its per-zone read and its
     * input queries.
     */
    public DeviceInfo currentDevice;
    public int currentZone;
    /**
     * Read only through isSyncing in this class.
     */
    public boolean busy;
    /**
     * When set, refreshGroupName does nothing and syncRoomStates polls rooms even when they are
     * not controllable; isStandbyMode reports it.
     */
    public boolean lowFrequency;
    /**
     * When set, correctDistributionState returns at once without checking any group.
     */
    public boolean distributionBusy;

    /**
     * All four Handlers are bound to the main looper, so the tasks posted to them run one at a
     * time on the UI thread; the helper controllers all get this manager as their back reference.
     */
    public DistributionManager(Context mContext, DeviceCommander mDeviceController) {
        this.mContext = mContext;
        this.mDeviceController = mDeviceController;
        this.uiCallback = new ResultHandler(this);
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingVolumeKeys = new ArrayList();
        this.pendingVolumes = new HashMap();
        this.syncHandler = new Handler(Looper.getMainLooper());
        this.volumeHandler = new Handler(Looper.getMainLooper());
        this.scanTask = new ScanTimerTask(this, 0);
        this.delayHandler = new Handler(Looper.getMainLooper());
        this.rescanTask = new ScanTimerTask(this, 1);
        this.pendingTask = new androidx.activity.e_2(25, this);
        this.roomVolumeController = new RoomVolumeController(this);
        this.responseHandler = new ResponseHandler(mContext, this);
        this.putResponseHandler = new PutResponseHandler(this);
        this.demoRoomController = new DemoRoomController(mContext, this);
    }

    /** The demo's name for sendCommand. */
    public static void requestUpdate(DistributionManager manager, String controlUrl, int command, int zoneIndex) {
        sendCommand(manager, controlUrl, command, zoneIndex);
    }

    /**
     * Queues a read with no argument; the offline and missing-processor rules of
     * sendCommandWithArg apply unchanged.
     */
    public static void sendCommand(DistributionManager manager, String controlUrl, int command, int zoneIndex) {
        manager.sendCommandWithArg(command, zoneIndex, controlUrl, null);
    }

    /**
     * Takes removeClients out of the group led by the room at controlUrl and zoneIndex, keeping a
     * device in the group while some of its used zones stay; addClients only adds to the zone
     * count of a client's device. When sendRemove is set, one remove request listing client IP
     * addresses goes to the server first. Then every removed room is released or switched off, one
     * room at a time.
     */
    public final void updateGroupClients(String controlUrl, int zoneIndex, String groupId, boolean sendRemove,
            RoomInfo[] removeClients, RoomInfo[] addClients) {
        // Drops anything still queued on syncHandler before the group is changed.
        this.syncHandler.removeCallbacksAndMessages(null);
        try {
            if (sendRemove) {
                JSONObject request = new JSONObject();
                request.put("group_id", groupId);
                JSONArray clientList = new JSONArray();
                List<Object> addresses = new ArrayList<>();
                request.put("type", "remove");
                // The zone field is added only when the server room exists and its current zone id
                // is not "main"; otherwise the body carries just group_id, type and client_list.
                if (this.getRoomByKey(zoneIndex, controlUrl) != null) {
                    RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
                    if (!Objects.equals("main", room.getCurrentZoneId())) {
                        RoomInfo zoneRoom = this.getRoomByKey(zoneIndex, controlUrl);
                        request.put("zone", zoneRoom.getCurrentZoneId());
                    }
                }

                // For this client's device, matched by UDN, usedZones is countMatchingRooms plus
                // the addClients zones on multi-zone devices, and removedOnDevice counts the
                // removeClients rooms on the same device.
                for (RoomInfo client : removeClients) {
                    int addedOnDevice = 0;
                    for (RoomInfo added : addClients) {
                        app.model.DeviceInfo features = added.features;
                        if (features.zoneCount > 1 && Objects.equals(added.device.getUdn(), client.device.getUdn())) {
                            addedOnDevice++;
                        }
                    }

                    int usedZones = client.countMatchingRooms() + addedOnDevice;
                    int removedOnDevice = 0;
                    for (RoomInfo removed : removeClients) {
                        if (Objects.equals(removed.device.getUdn(), client.device.getUdn())) {
                            removedOnDevice++;
                        }
                    }

                    // An address is listed only for a client on a control URL other than the
                    // server's, only when the removed zones cover every used zone of its device,
                    // and only once per IP. For example, usedZones 2 with removedOnDevice 1 keeps
                    // that device in the group.
                    if (!Objects.equals(client.device.getControlUrl(), controlUrl) && usedZones <= removedOnDevice
                            && !addresses.contains(client.device.ipAddress)) {
                        clientList.put(client.device.ipAddress);
                        addresses.add(client.device.ipAddress);
                    }
                }

                request.put("client_list", clientList);
                String body = request.toString();
                // With no address to remove, no request goes out at all.
                if (clientList.length() > 0) {
                    this.putRequest(controlUrl, 32770, zoneIndex, body);
                }
            }

            // UDNs of devices already sent an empty group id, so a device with several removed
            // zones gets that request once.
            List<Object> releasedDevices = new ArrayList<>();
            for (RoomInfo client : removeClients) {
                int addedOnDevice = 0;
                for (RoomInfo added : addClients) {
                    app.model.DeviceInfo features = added.features;
                    if (features.zoneCount > 1 && Objects.equals(added.device.getUdn(), client.device.getUdn())) {
                        addedOnDevice++;
                    }
                }

                int usedZones = client.countMatchingRooms() + addedOnDevice;
                int removedOnDevice = 0;
                for (RoomInfo removed : removeClients) {
                    if (Objects.equals(removed.device.getUdn(), client.device.getUdn())) {
                        removedOnDevice++;
                    }
                }

                // A zone on the server's own device that plays main_sync is moved to another input
                // and put in standby. The device gets an empty group id only when no used zone
                // stays, and the loop then moves on to the next client.
                if (Objects.equals(client.device.getControlUrl(), controlUrl) && zoneIndex != client.zoneIndex) {
                    app.model.DeviceInfo features = client.features;
                    if (features.zoneCount > 1) {
                        ChannelSettings syncSource = client.syncSource;
                        if (syncSource != null && Objects.equals("main_sync", syncSource.tag)) {
                            this.selectAuxAndStandby(client);
                            if (usedZones <= removedOnDevice && !releasedDevices.contains(client.device.getUdn())) {
                                JSONObject request = new JSONObject();
                                request.put("group_id", "");
                                this.putRequest(client.device.getControlUrl(), 32771, client.zoneIndex, request.toString());
                                releasedDevices.add(client.device.getUdn());
                            }
                            continue;
                        }
                    }
                }

                // Other zones of this multi-zone device stay grouped (for example usedZones 3
                // against removedOnDevice 1), so only this zone is moved off and put in standby.
                if (usedZones > removedOnDevice) {
                    app.model.DeviceInfo features = client.features;
                    if (features.zoneCount > 1) {
                        this.selectAuxAndStandby(client);
                        continue;
                    }
                }

                // Otherwise the whole device leaves: an empty group_id is put on the client's own
                // zone, once per UDN.
                if (!releasedDevices.contains(client.device.getUdn())) {
                    JSONObject request = new JSONObject();
                    request.put("group_id", "");
                    this.putRequest(client.device.getControlUrl(), 32771, client.zoneIndex, request.toString());
                    releasedDevices.add(client.device.getUdn());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the name only when the zone 0 room exists, is playable and its modelInfo.longitude is
     * at least 1.1; the name goes out as the raw value, not as JSON.
     */
    public final void putGroupName(String controlUrl, String groupName) {
        if (this.getRoomByKey(0, controlUrl) != null) {
            RoomInfo room = this.getRoomByKey(0, controlUrl);
            if (room.isPlayable()) {
                room = this.getRoomByKey(0, controlUrl);
                StationInfo modelInfo = room.modelInfo;
                if (modelInfo.longitude >= 1.1F) {
                    LocationPrefs.checkMessage("putGroupName " + controlUrl + " " + groupName);
                    this.putRequest(controlUrl, 32775, 0, groupName);
                }
            }
        }
    }

    /**
     * For offline URLs, only the demo room is updated. Otherwise a non-forced standby, with the
     * preference below unset, queues a read with id 33558533 in place of the put. That id equals
     * 33554432 | 4101, the id sendCommandWithArg would build for that read.
     */
    public final void sendStandby(int zoneIndex, String controlUrl, String power, boolean force) {
        try {
            if (this.isOffline(controlUrl)) {
                DemoRoomController demo = this.demoRoomController;
                if (demo != null) {
                    demo.updateRoomValue(controlUrl, 8194, zoneIndex, power);
                }

                return;
            }

            // Mode 0 is Context.MODE_PRIVATE; a missing key reads as false, so the check runs
            // until the preference is stored as true.
            boolean dontShowAgain = this.mContext.getSharedPreferences("dont_show_again.dat", 0)
                    .getBoolean("network_standby", false);
            if (!dontShowAgain && !force && Objects.equals("standby", power)) {
                NetworkProc proc = this.getNetworkProc(controlUrl);
                proc.enqueue(controlUrl, true, 33558533, 4101, zoneIndex, null);
            } else {
                NetworkProc proc = this.getNetworkProc(controlUrl);
                proc.enqueueUncached(controlUrl, 8194, zoneIndex, power);
                RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
                // A room that is missing, or whose sourceName is anything but "on", gets a
                // StatusUpdateTask one second later. Errors anywhere in this method are swallowed.
                if (!Objects.equals("on", room != null ? room.sourceName : null)) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new StatusUpdateTask(power, this, controlUrl, zoneIndex), 1000L);
                }
            }
        } catch (Exception e) {
            // errors while sending the power request are ignored
        }
    }

    /**
     * Counts the clients to report: a fixed 9 when a master speaker is linked, otherwise the sum
     * of clientList sizes over all linked rooms that have a status. For example, two linked
     * servers with 2 and 3 clients give 5.
     */
    public final void startDistribution(String controlUrl, int zoneIndex, boolean delay, boolean hasMasterSpeaker) {
        int numClients;
        if (hasMasterSpeaker) {
            numClients = 9;
        } else {
            numClients = 0;
            for (int i = 0, count = roomKeys.size(); i < count; i++) {
                RoomInfo roomInfo = getRoom(i);
                if ((roomInfo != null ? roomInfo.status : null) != null && roomInfo.isLinkedRoom()) {
                    GroupInfo status = roomInfo.status;
                    numClients += status.clientList.size();
                }
            }
        }

        StringUtils.logWithValue("putStartDistribution num=", numClients);
        // With delay true, CommandRunnable runs after 2000 ms; with false, it is posted without a
        // delay.
        int delayMillis = delay ? 2000 : 0;
        this.delayHandler.postDelayed(new CommandRunnable(this, controlUrl, zoneIndex, numClients, 1), delayMillis);
    }

    /**
     * Accepts volume only from 0 up to syncSource.volume inclusive and stores it in
     * syncSource.bandwidth; rooms without a syncSource are ignored. With a limit of 50, both 60
     * and -1 are only logged.
     */
    public final void setRoomVolume(int zoneIndex, int volume, String controlUrl) {
        if (this.getRoomByKey(zoneIndex, controlUrl) != null) {
            RoomInfo roomInfo2 = this.getRoomByKey(zoneIndex, controlUrl);
            if (roomInfo2.syncSource != null) {
                RoomInfo roomInfo3 = this.getRoomByKey(zoneIndex, controlUrl);
                ChannelSettings syncSource = roomInfo3.syncSource;
                if (volume > syncSource.volume) {
                    StringUtils.logWithValue("the value exceed the max volume :", volume);
                } else if (volume < 0) {
                    StringUtils.logWithValue("the value fall the min volume :", volume);
                } else {
                    syncSource.bandwidth = volume;
                    // Same URL + zone key format as in rooms.
                    String key = controlUrl + zoneIndex;
                    // The first call sends the put and marks the key with -1. Calls made while it
                    // is pending overwrite the stored value, so only the newest volume is kept;
                    // they do not send it here.
                    if (!this.pendingVolumeKeys.contains(key)) {
                        LocationPrefs.checkMessage("room Volume put " + key);
                        this.pendingVolumes.put(key, -1);
                        this.pendingVolumeKeys.add(key);
                        this.putRequest(controlUrl, 8196, zoneIndex, volume);
                    } else {
                        LocationPrefs.checkWarningMessage("room volume pending " + volume);
                        this.pendingVolumes.put(key, volume);
                    }
                    // The listener hears the change right away in both cases, before any reply
                    // arrives.
                    NetworkCallback roomListener = this.listener;
                    if (roomListener != null) {
                        roomListener.onUpdateResult(zoneIndex, 8196, controlUrl);
                    }
                }
            }
        }
    }

    /**
     * Acts on multi-zone rooms only. It picks aux, then v_aux, then the fallback below, and puts
     * that input if one was found. It then always puts standby; with no suitable input, only
     * standby is sent.
     */
    public final void selectAuxAndStandby(RoomInfo room) {
        app.model.DeviceInfo features = room.features;
        if (features.zoneCount > 1) {
            String input = "aux";
            if (!((ZoneInfo) room.features.zones.get(room.zoneIndex)).inputList.contains("aux")) {
                input = "v_aux";
                if (!((ZoneInfo) room.features.zones.get(room.zoneIndex)).inputList.contains("v_aux")) {
                    input = null;
                    // fall back to the last source without a device type that is not main_sync
                    for (String name : (ArrayList<String>) ((ZoneInfo) room.features.zones.get(room.zoneIndex)).inputList) {
                        app.model.DeviceInfo.Input source = room.features.inputs.get(name);
                        if (Objects.equals("none", source.playInfoType) && !Objects.equals("main_sync", name)) {
                            input = name;
                        }
                    }
                }
            }

            if (input != null) {
                this.putRequest(room.device.getControlUrl(), 8198, room.zoneIndex, input);
            }

            this.putRequest(room.device.getControlUrl(), 8194, room.zoneIndex, "standby");
        }
    }

    /**
     * Walks zones 0 to zoneCount-1 of the device, and the highest linked zone wins: with zones 1
     * and 2 linked, zone 2's label becomes the name. Without a linked zone, a stored group name is
     * cleared with an empty name unless it starts with "(Linked)".
     */
    public final void refreshGroupName(int zoneIndex, String controlUrl) {
        if (this.lowFrequency) {
            return;
        }

        RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
        app.model.DeviceInfo features = room.features;
        int zoneCount = features.zoneCount;
        int linkedZone = -1;
        for (int zone = 0; zone < zoneCount; zone++) {
            RoomInfo zoneRoom = this.getRoomByKey(zone, controlUrl);
            if (zoneRoom.isLinkedRoom()) {
                linkedZone = zone;
            }
        }

        if (linkedZone >= 0) {
            RoomInfo linkedRoom = this.getRoomByKey(linkedZone, controlUrl);
            this.putGroupName(controlUrl, linkedRoom.getRoomLabel(true));
        } else {
            RoomInfo mainRoom = this.getRoomByKey(0, controlUrl);
            if (mainRoom.status != null) {
                RoomInfo statusRoom = this.getRoomByKey(0, controlUrl);
                GroupInfo status = statusRoom.status;
                if ((status != null ? status.groupName : null) != null) {
                    RoomInfo nameRoom = this.getRoomByKey(0, controlUrl);
                    GroupInfo nameStatus = nameRoom.status;
                    String groupName = nameStatus.groupName;
                    if (!groupName.startsWith("(Linked)")) {
                        this.putGroupName(controlUrl, "");
                    }
                }
            }
        }
    }

    /**
     * Registers or refreshes the room for one zone and queues its first reads. A known key only
     * gets the new features, marks the zone 0 room unavailable and calls onAssetList; a new key
     * creates the RoomInfo. Zone 0 queues the device-wide reads, each zone queues its own 8193
     * read, and the zone numbered zoneCount - 1 queues a final group of reads on zone 0.
     */
    public final void addRoom(DeviceInfo deviceInfo, app.model.DeviceInfo deviceFeatures, int zoneIndex) {
        String key = deviceInfo.getControlUrl() + zoneIndex;

        if (this.roomKeys.contains(key) && this.getRoomByKey(zoneIndex, deviceInfo.getControlUrl()) != null) {
            RoomInfo room = this.getRoomByKey(zoneIndex, deviceInfo.getControlUrl());
            room.features = deviceFeatures;
            RoomInfo mainRoom = this.getRoomByKey(0, deviceInfo.getControlUrl());
            mainRoom.available = false;
            NetworkCallback roomListener = this.listener;
            if (roomListener != null) {
                roomListener.onAssetList(deviceInfo, zoneIndex);
            }
        } else {
            this.roomKeys.add(key);
            RoomInfo room = new RoomInfo(mContext, deviceInfo, mDeviceController);
            room.zoneIndex = zoneIndex;
            room.features = deviceFeatures;
            this.rooms.put(key, room);
        }

        // Fills deviceState with mcPlaylistNum single-space placeholders only when it is still
        // null; for example, 3 gives three " " entries.
        if (deviceFeatures.netusbFuncList.contains("mc_playlist") && deviceFeatures.mcPlaylistNum > 0) {
            RoomInfo room = this.getRoomByKey(zoneIndex, deviceInfo.getControlUrl());
            if (room.deviceState == null) {
                TextList names = new TextList();
                int itemCount = deviceFeatures.mcPlaylistNum;
                for (int i = 0; i < itemCount; i++) {
                    names.addText(" ");
                }

                RoomInfo target = this.getRoomByKey(zoneIndex, deviceInfo.getControlUrl());
                target.deviceState = names;
            }
        }

        if (zoneIndex == 0) {
            sendCommand(this, deviceInfo.getControlUrl(), 4120, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 4103, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 4097, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 4105, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 4111, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 28677, zoneIndex);
            sendCommand(this, deviceInfo.getControlUrl(), 4099, zoneIndex);
            // The optional reads depend on the device's function lists, the ccsSupported flag and
            // the clock categories.
            if (deviceFeatures.funcList.contains("disklavier_settings")) {
                sendCommand(this, deviceInfo.getControlUrl(), 4143, zoneIndex);
            }

            if (deviceFeatures.funcList.contains("analytics")) {
                sendCommand(this, deviceInfo.getControlUrl(), 4155, zoneIndex);
            }

            if (deviceFeatures.netusbFuncList.contains("mc_playlist")) {
                sendCommand(this, deviceInfo.getControlUrl(), 20522, zoneIndex);
            }

            if (deviceFeatures.netusbFuncList.contains("streaming_service_use")) {
                sendCommand(this, deviceInfo.getControlUrl(), 20530, zoneIndex);
            }

            if (deviceFeatures.ccsSupported) {
                sendCommand(this, deviceInfo.getControlUrl(), 49155, zoneIndex);
            }

            CategoryStore categories = deviceFeatures.clock;
            if (categories != null && categories.names.contains("stop_alarm")) {
                sendCommand(this, deviceInfo.getControlUrl(), 40968, zoneIndex);
            }
        }

        sendCommand(this, deviceInfo.getControlUrl(), 8193, zoneIndex);
        if (zoneIndex == deviceFeatures.zoneCount - 1) {
            sendCommand(this, deviceInfo.getControlUrl(), 20482, 0);
            sendCommand(this, deviceInfo.getControlUrl(), 32769, 0);
            sendCommand(this, deviceInfo.getControlUrl(), 4128, 0);
            // The clock read also needs the zone 0 room to exist and to offer the date_and_time
            // service.
            if (this.getRoomByKey(0, deviceInfo.getControlUrl()) != null) {
                RoomInfo mainRoom = this.getRoomByKey(0, deviceInfo.getControlUrl());
                if (mainRoom.hasServiceId("date_and_time")) {
                    sendCommand(this, deviceInfo.getControlUrl(), 40961, 0);
                }
            }
        }
    }

    /**
     * Repairs group state in two passes over all rooms. Each fix only queues requests, so the
     * rooms' status fields are unchanged until replies arrive.
     */
    public final void correctDistributionState() {
        if (this.distributionBusy) {
            return;
        }

        int count = this.roomKeys.size();
        for (int i = 0; i < count; i++) {
            RoomInfo server = this.getRoom(i);
            // First pass: each working server room (zone 0, or a room with a current zone feature)
            // checks every client IP it lists against the first playable room found on that IP.
            if (server.isPlayable() && server.isControllable() && (server.zoneIndex == 0 || server.hasCurrentZoneFeature())) {
                GroupInfo status = server.status;
                if (status != null && "working".equals(status.status) && server.isServerRoom()) {
                    ArrayList clients = status.clientList;
                    for (ClientEntry entry : (ArrayList<ClientEntry>) clients) {
                        String address = entry.ipAddress;
                        int roomCount = this.roomKeys.size();
                        for (int j = 0; j < roomCount; j++) {
                            RoomInfo client = this.getRoom(j);
                            if (client.isPlayable() && Objects.equals(client.device.ipAddress, address)) {
                                // That room is accepted as it is when it is controllable and
                                // either belongs to this server or has matching rooms, or when it
                                // is a slave speaker or slave room.
                                if (client.isControllable() && (client.isChildOf(server) || client.countMatchingRooms() > 0)
                                        || client.isSlaveSpeaker() || client.isSlaveRoom()) {
                                    break;
                                }
                                GroupInfo clientStatus = client.status;
                                // A room on that IP still working in a group is removed from this
                                // server, and distribution is restarted at once, with
                                // hasMasterSpeaker computed as startDistribution expects.
                                if (clientStatus != null && "working".equals(clientStatus.status)) {
                                    LocationPrefs.checkMessage("correctDistributionState remove=" + address + " "
                                            + client.getRoomLabel(false));
                                    this.updateGroupClients(server.device.getControlUrl(), server.zoneIndex, status.groupId,
                                            true, new RoomInfo[]{client}, new RoomInfo[0]);
                                    String controlUrl = server.device.getControlUrl();
                                    int zoneIndex = server.zoneIndex;
                                    int size = this.roomKeys.size();
                                    boolean hasMasterSpeaker = false;
                                    for (int k = 0; k < size; k++) {
                                        RoomInfo other = this.getRoom(k);
                                        if (other != null && other.isControllable() && other.isMasterSpeaker() && other.isLinked()) {
                                            hasMasterSpeaker = true;
                                            break;
                                        }
                                    }
                                    this.startDistribution(controlUrl, zoneIndex, false, hasMasterSpeaker);
                                }
                                // Only the first playable room on the IP is looked at, whether or
                                // not it was acted on.
                                break;
                            }
                        }
                    }

                    // A server left with no clients and no linked rooms is released.
                    if (clients.size() == 0 && server.countLinkedRooms() == 0) {
                        LocationPrefs.checkMessage("correctDistributionState release=".concat(server.getRoomLabel(false)));
                        String controlUrl = server.device.getControlUrl();
                        this.releaseDistribution(server.zoneIndex, controlUrl);
                    }
                }
            }
        }

        // Second pass: working rooms that are not linked rooms, whose role is neither client nor
        // server and whose group id differs from the constant tested, go through
        // updateGroupClients with no server URL and sendRemove false. Only its per-client loop
        // then runs.
        int count2 = this.roomKeys.size();
        for (int i = 0; i < count2; i++) {
            RoomInfo room = this.getRoom(i);
            if (room.isPlayable() && room.isControllable()) {
                GroupInfo status = room.status;
                if (status != null && "working".equals(status.status) && !room.isLinkedRoom()
                        && !Objects.equals("00000000000000000000000000000000", status.groupId)
                        && !Objects.equals("client", status.role) && !Objects.equals("server", status.role)) {
                    LocationPrefs.checkMessage("correctDistributionState correct=".concat(room.getRoomLabel(false)));
                    this.updateGroupClients(null, 0, null, false, new RoomInfo[]{room}, new RoomInfo[0]);
                }
            }
        }
    }

    /**
     * Forgets a room only when it is not playable. It drops the room and its key, plus the device
     * entry and URL for the whole control URL; keys for other zones of that URL stay.
     */
    public final void removeRoom(int zoneIndex, String controlUrl) {
        String key = controlUrl + zoneIndex;
        if (this.rooms.containsKey(key)) {
            Object room = this.rooms.get(key);
            if (!((RoomInfo) room).isPlayable()) {
                if (this.rooms.containsKey(key)) {
                    this.rooms.remove(key);
                }

                if (this.roomKeys.contains(key)) {
                    this.roomKeys.remove(key);
                }

                if (this.devices.containsKey(controlUrl)) {
                    this.devices.remove(controlUrl);
                }

                if (this.deviceUrls.contains(controlUrl)) {
                    this.deviceUrls.remove(controlUrl);
                }
            }
        }
    }

    /**
     * The read path: for offline URLs the demo controller fills the room. Otherwise the command is
     * queued with its code OR'd with 33554432 as the first id and the plain code as the second,
     * together with the zone and the optional argument. Any exception is logged with the command
     * and dropped.
     */
    public final void sendCommandWithArg(int command, int zoneIndex, String controlUrl, String argument) {
        try {
            if (this.isOffline(controlUrl)) {
                DemoRoomController demo = this.demoRoomController;
                if (demo != null) {
                    demo.initRoomState(command, zoneIndex, controlUrl);
                }

                return;
            }

            if (this.getNetworkProc(controlUrl) == null) {
                LocationPrefs.checkLogMessage("get mNetworkProc null " + command);
                return;
            }

            NetworkProc proc = this.getNetworkProc(controlUrl);
            proc.enqueue(controlUrl, true, command | 33554432, command, zoneIndex, argument);
        } catch (Exception e) {
            LocationPrefs.checkLogMessage("get Exception " + command);
        }
    }

    public final Handler getHandler() {
        return this.syncHandler;
    }

    public final HashMap<String, DeviceInfo> getDeviceMap() {
        return this.devices;
    }

    public final NetworkCallback getListener() {
        return this.listener;
    }

    /**
     * Banks are 0-based here and 1-based in the request: bank 0 is sent as bank=1 with index=0.
     * Offline, a CountedList with count bank+1 is stored under that count in the room's cache map,
     * and the listener is told right away.
     */
    public final void recallBank(int zoneIndex, int bank, String controlUrl) {
        if (this.isOffline(controlUrl)) {
            CountedList entry = new CountedList();
            entry.count = bank + 1;
            RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
            if (room != null) {
                MapHolder cache = room.cache;
                if (cache != null) {
                    cache.map.put(entry.count, entry);
                }
            }

            NetworkCallback roomListener = this.listener;
            if (roomListener != null) {
                roomListener.onUpdateResult(zoneIndex, 20518, controlUrl);
            }

            return;
        }

        this.sendCommandWithArg(20518, zoneIndex, controlUrl,
                CrashlyticsSettings.buildQueryString("bank", String.valueOf(bank + 1), "index", String.valueOf(0)));
    }

    /**
     * Offline, the room gets a new ProgramList named user with kind 0 and selection -1, and the
     * listener hears 20513 at once. Online, index 13 asks for the page starting at 8, index 7 for
     * page 0, and a negative index sends an empty argument.
     */
    public final void setPlaylistIndex(int zoneIndex, int index, String controlUrl) {
        if (this.isOffline(controlUrl)) {
            ProgramList programs = new ProgramList();
            programs.kind = 0;
            programs.selected = -1;
            programs.name = "user";
            if (this.getRoomByKey(zoneIndex, controlUrl) != null) {
                RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
                room.queueInfo = programs;
            }

            NetworkCallback roomListener = this.listener;
            if (roomListener != null) {
                roomListener.onUpdateResult(zoneIndex, 20513, controlUrl);
            }

            return;
        }

        // the list is requested in pages of 8 entries
        this.sendCommandWithArg(20513, zoneIndex, controlUrl,
                index >= 0 ? CrashlyticsSettings.buildQueryString("index", String.valueOf(index - index % 8)) : "");
    }

    public final HashMap getPendingVolumes() {
        return this.pendingVolumes;
    }

    /**
     * Sends at most one source-specific read per device for each of netusb, tuner and cd, on the
     * lowest zone using that source. A read already pending still counts as done, so later zones
     * are not tried; for example, zones 0 and 1 both on netusb query only zone 0.
     */
    public final void queryInputs(String controlUrl) {
        RoomInfo mainRoom = this.getRoomByKey(0, controlUrl);
        app.model.DeviceInfo features = mainRoom.features;
        int zoneCount = features.zoneCount;
        boolean netusbPending = true;
        boolean tunerPending = true;
        boolean cdPending = true;

        for (int zone = 0; zone < zoneCount; zone++) {
            RoomInfo room = this.getRoomByKey(zone, controlUrl);
            String source = room.getCurrentSourceName();
            if (Objects.equals("netusb", source) && netusbPending) {
                NetworkProc proc = this.getNetworkProc(controlUrl);
                if (!proc.hasPendingCommand(20482, zone, controlUrl)) {
                    this.sendCommandWithArg(20482, zone, controlUrl, null);
                }

                netusbPending = false;
            }

            if (Objects.equals("tuner", source) && tunerPending) {
                NetworkProc proc = this.getNetworkProc(controlUrl);
                if (!proc.hasPendingCommand(16386, zone, controlUrl)) {
                    this.sendCommandWithArg(16386, zone, controlUrl, null);
                }

                tunerPending = false;
            }

            if (Objects.equals("cd", source) && cdPending) {
                NetworkProc proc = this.getNetworkProc(controlUrl);
                if (!proc.hasPendingCommand(24577, zone, controlUrl)) {
                    this.sendCommandWithArg(24577, zone, controlUrl, null);
                }

                cdPending = false;
            }
        }
    }

    public final int getRoomCount() {
        return this.roomKeys.size();
    }

    public final RoomInfo getRoom(int index) {
        // An index past the end gives null; a negative index reaches ArrayList.get, which throws.
        return this.roomKeys.size() > index ? (RoomInfo) this.rooms.get(this.roomKeys.get(index)) : null;
    }

    public final RoomInfo getRoomByKey(int zoneIndex, String controlUrl) {
        // The key is the control URL followed by the zone number; a missing key gives null.
        return (RoomInfo) this.rooms.get(controlUrl + zoneIndex);
    }

    /**
     * Goes through getNetworkProc, so asking creates the URL's processor if it did not exist.
     */
    public final boolean hasPendingRequest(int command, int zoneIndex, String controlUrl) {
        NetworkProc proc = this.getNetworkProc(controlUrl);
        return proc.hasPendingCommand(command, zoneIndex, controlUrl);
    }

    /**
     * Unknown URLs count as offline, so commands for them go to the demo controller.
     */
    public final boolean isOffline(String controlUrl) {
        DeviceInfo device = (DeviceInfo) this.devices.get(controlUrl);
        return device == null || device.isDemoIpAddress();
    }

    public final boolean isSyncing() {
        return this.busy;
    }

    public final ArrayList getPendingVolumeKeys() {
        return this.pendingVolumeKeys;
    }

    public final boolean isStandbyMode() {
        return this.lowFrequency;
    }

    /**
     * The slot is the URL's deviceUrls index modulo 128. A URL not in the list (index -1) lands in
     * slot 127, and index 130 maps to slot 2, sharing the processor of index 2. A new processor
     * gets the app name and version as its user agent, falling back to 1.00 when the package is
     * not found, plus the current appPort.
     */
    public final NetworkProc getNetworkProc(String netUrl) {
        // devices are spread over 128 worker slots by their position in the device list
        int index = this.deviceUrls.indexOf(netUrl);
        int threadNumber = 0;
        for (int i = 0; i < 128; i++) {
            if ((index - i) % 128 == 0) {
                threadNumber = i;
                break;
            }
        }

        if (!this.networkProcs.containsKey(threadNumber)) {
            LocationPrefs.checkMessage("networkProc make ThreadNumber=" + threadNumber);
            Integer key = threadNumber;
            Context context = this.mContext;
            NetworkProc proc = new NetworkProc(this.uiCallback);
            CommandClient config = proc.config;
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 128);
                config.userAgent = context.getString(R.string.app_name) + "/" + packageInfo.versionName + " (Android)";
            } catch (PackageManager.NameNotFoundException e) {
                config.userAgent = context.getString(R.string.app_name) + "/1.00 (Android)";
            }

            config.appPort = this.appPort;
            this.networkProcs.put(key, proc);
        }

        return (NetworkProc) this.networkProcs.get(threadNumber);
    }

    /**
     * One poll round over every ready room of an online device; nothing is sent while polling is
     * off. Each read is guarded by hasPendingCommand, so repeated rounds do not stack copies in a
     * processor's queue, except for the 4111 read below.
     */
    public final void syncRoomStates(boolean forceAll) {
        int count = this.roomKeys.size();
        for (int i = 0; i < count; i++) {
            if (this.getRoom(i) != null) {
                RoomInfo room = this.getRoom(i);
                if (room.isReadyBasic()) {
                    RoomInfo roomInfo = this.getRoom(i);
                    String controlUrl = roomInfo.device.getControlUrl();
                    roomInfo = this.getRoom(i);
                    int zoneIndex = roomInfo.zoneIndex;
                    if (!this.isOffline(controlUrl) && this.pollingEnabled) {
                        RoomInfo roomInfo2 = this.getRoomByKey(zoneIndex, controlUrl);
                        if (roomInfo2.isControllable() || this.lowFrequency) {
                            DeviceInfo device = this.currentDevice;
                            // The room in currentDevice and currentZone is left out of the
                            // per-zone read and the input queries.
                            if (device == null || !Objects.equals(controlUrl, device.getControlUrl())
                                    || this.currentZone != zoneIndex) {
                                NetworkProc proc = this.getNetworkProc(controlUrl);
                                if (!proc.hasPendingCommand(8193, zoneIndex, controlUrl)) {
                                    this.sendCommandWithArg(8193, zoneIndex, controlUrl, null);
                                }

                                if (zoneIndex == 0) {
                                    this.queryInputs(controlUrl);
                                }
                            }

                            if (zoneIndex == 0) {
                                NetworkProc proc = this.getNetworkProc(controlUrl);
                                if (!proc.hasPendingCommand(32769, zoneIndex, controlUrl)) {
                                    this.sendCommandWithArg(32769, zoneIndex, controlUrl, null);
                                }

                                RoomInfo modelRoom = this.getRoomByKey(zoneIndex, controlUrl);
                                StationInfo modelInfo = modelRoom.modelInfo;
                                // The 4097 read is repeated on every round while
                                // modelInfo.latitude is still 0.0.
                                if (modelInfo.latitude == 0.0F) {
                                    NetworkProc infoProc = this.getNetworkProc(controlUrl);
                                    if (!infoProc.hasPendingCommand(4097, zoneIndex, controlUrl)) {
                                        this.sendCommandWithArg(4097, zoneIndex, controlUrl, null);
                                    }
                                }

                                RoomInfo featureRoom = this.getRoomByKey(zoneIndex, controlUrl);
                                if (featureRoom.hasDeviceFeature("headphone")) {
                                    Context context = this.mContext;
                                    // The 4111 read goes out only while the context is a
                                    // MainActivity with a fragment tagged
                                    // SoundProgramSelectFragment, and it has no pending check.
                                    if (context instanceof MainActivity
                                            && ((MainActivity) context).getSupportFragmentManager()
                                                    .findFragmentByTag("SoundProgramSelectFragment") != null) {
                                        this.sendCommandWithArg(4111, zoneIndex, controlUrl, null);
                                    }
                                }
                            }
                        }

                        // These zone 0 reads do not depend on the controllable or lowFrequency
                        // test above. 4120 goes out when the room is controllable or forceAll is
                        // false, and 32769 when playback is available; the pending check keeps it
                        // from doubling the earlier 32769.
                        if (zoneIndex == 0) {
                            RoomInfo mainRoom = this.getRoomByKey(zoneIndex, controlUrl);
                            if (mainRoom.isControllable() || !forceAll) {
                                NetworkProc proc = this.getNetworkProc(controlUrl);
                                if (!proc.hasPendingCommand(4120, zoneIndex, controlUrl)) {
                                    this.sendCommandWithArg(4120, zoneIndex, controlUrl, null);
                                }
                            }

                            RoomInfo playbackRoom = this.getRoomByKey(zoneIndex, controlUrl);
                            if (playbackRoom.isPlaybackAvailable()) {
                                NetworkProc proc = this.getNetworkProc(controlUrl);
                                if (!proc.hasPendingCommand(32769, zoneIndex, controlUrl)) {
                                    this.sendCommandWithArg(32769, zoneIndex, controlUrl, null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The write path: for offline URLs the demo room is updated with the value, and other URLs
     * queue it uncached on their processor. Failures are logged with the command and dropped.
     */
    public final void putRequest(String netUrl, int command, int zoneIndex, Object value) {
        if (this.isOffline(netUrl)) {
            DemoRoomController demo = this.demoRoomController;
            if (demo != null) {
                demo.updateRoomValue(netUrl, command, zoneIndex, value);
            }

        } else if (this.getNetworkProc(netUrl) == null) {
            LocationPrefs.checkLogMessage("put mNetworkProc null " + command);
        } else {
            try {
                NetworkProc proc = this.getNetworkProc(netUrl);
                proc.enqueueUncached(netUrl, command, zoneIndex, value);
            } catch (Exception e) {
                LocationPrefs.checkLogMessage("put Exception " + command);
            }
        }
    }

    /**
     * Reads room.status.groupId, so the room must have a status. Each playable, controllable room
     * in that group (linked either way) whose zone has the power feature gets a non-forced
     * sendStandby, including room itself when it matches. Standby can therefore trigger the
     * network standby read once per room.
     */
    public final void syncPowerStandby(RoomInfo room, String power) {
        GroupInfo status = room.status;
        String groupId = status.groupId;
        int count = this.roomKeys.size();

        for (int i = 0; i < count; i++) {
            RoomInfo other = this.getRoom(i);
            if (other.isPlayable() && other.isControllable() && (other.isLinked() || other.isLinkedRoom())
                    && other.hasZoneFeature("power")) {
                GroupInfo otherStatus = other.status;
                if (Objects.equals(groupId, otherStatus.groupId)) {
                    String controlUrl = other.device.getControlUrl();
                    this.sendStandby(other.zoneIndex, controlUrl, power, false);
                }
            }
        }
    }

    /**
     * The Calendar fields YEAR, MONTH (0-based, hence the +1), DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
     * and SECOND are padded to two digits, and a four-digit year keeps its last two. For example,
     * month field 2 becomes "03" and minute 7 becomes "07".
     */
    public final void setClockDateTime(String controlUrl, int zoneIndex, Calendar calendar) {
        String year = String.valueOf(calendar.get(1));
        String month = String.valueOf(calendar.get(2) + 1);
        String day = String.valueOf(calendar.get(5));
        String hour = String.valueOf(calendar.get(11));
        String minute = String.valueOf(calendar.get(12));
        String second = String.valueOf(calendar.get(13));
        String shortYear = year.substring(2);
        // format: yyMMddHHmmss
        String dateTime = shortYear + (month.length() == 1 ? "0".concat(month) : month)
                + (day.length() == 1 ? "0".concat(day) : day)
                + (hour.length() == 1 ? "0".concat(hour) : hour)
                + (minute.length() == 1 ? "0".concat(minute) : minute)
                + (second.length() == 1 ? "0".concat(second) : second);
        LocationPrefs.checkMessage("SET_CLOCK_DATE_AND_TIME " + dateTime);
        this.putRequest(controlUrl, 40963, zoneIndex, dateTime);
    }

    /**
     * Leaves the group with the same command as the remove request in updateGroupClients, carrying
     * an empty group_id plus the zone id when the room is not on main. Pending syncHandler work is
     * dropped first.
     */
    public final void releaseDistribution(int zoneIndex, String controlUrl) {
        this.syncHandler.removeCallbacksAndMessages(null);

        try {
            JSONObject request = new JSONObject();
            request.put("group_id", "");
            if (this.getRoomByKey(zoneIndex, controlUrl) != null) {
                RoomInfo room = this.getRoomByKey(zoneIndex, controlUrl);
                if (!Objects.equals("main", room.getCurrentZoneId())) {
                    room = this.getRoomByKey(zoneIndex, controlUrl);
                    request.put("zone", room.getCurrentZoneId());
                }
            }

            this.putRequest(controlUrl, 32770, zoneIndex, request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** One refresh pass of the poll loop (the pending task runs it with forceAll false). */
    public final void refresh(boolean forceAll) {
        this.syncRoomStates(forceAll);
    }

    public final void refresh() {
        this.syncRoomStates(false);
    }

    /** A set command: only response_code is read from the reply. */
    public final void send(String controlUrl, int command, int zoneIndex, Object value) {
        this.putRequest(controlUrl, command, zoneIndex, value);
    }

    /** A set command sent with its value (putRequest), as the alarm settings name it. */
    public final void sendRequest(String controlUrl, int command, int zoneIndex, Object value) {
        this.putRequest(controlUrl, command, zoneIndex, value);
    }

    /** A get command whose reply is parsed into the room. */
    public final void requestInfo(int command, int zoneIndex, String controlUrl, String argument) {
        this.sendCommandWithArg(command, zoneIndex, controlUrl, argument);
    }

    /**
     * Same test as isOffline, so a URL with no known device also counts as a demo device.
     */
    public final boolean isDemoDevice(String controlUrl) {
        return this.isOffline(controlUrl);
    }

    public final RoomInfo findRoom(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo findRoomAt(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo findDevice(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo findClient(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo roomAt(int index) {
        return this.getRoom(index);
    }

    public final int getCount() {
        return this.getRoomCount();
    }

    // Names other screens use for the same lookups.

    public final RoomInfo getRoomInfo(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo findZone(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo getZone(int zoneIndex, String controlUrl) {
        return this.getRoomByKey(zoneIndex, controlUrl);
    }

    public final RoomInfo getRoomAt(int index) {
        return this.getRoom(index);
    }

    public final RoomInfo getClient(int index) {
        return this.getRoom(index);
    }

    public final RoomInfo getZoneAt(int index) {
        return this.getRoom(index);
    }

    /** The room keys (one per room), under the names clients/zones: their size is the room count. */
    public final ArrayList getClients() {
        // Returns the live list, so a caller that changes it also changes the manager's room order
        // and count.
        return this.roomKeys;
    }

    public final ArrayList getZones() {
        return this.roomKeys;
    }

    /**
     * The main-zone room of the index-th device in devices (deviceUrls order), or null: loops over
     * devices.size() use it.
     */
    public final RoomInfo getDeviceAt(int index) {
        // Unlike getRoom, this checks both bounds, so any out-of-range index, negative ones
        // included, gives null.
        if (index < 0 || index >= this.deviceUrls.size()) {
            return null;
        }
        return this.getRoomByKey(0, (String) this.deviceUrls.get(index));
    }

    public final RoomInfo getDevice(int index) {
        return this.getDeviceAt(index);
    }

    /** The listener under the names callback / changeListener. */
    public final NetworkCallback getCallback() {
        return this.listener;
    }

    /**
     * setCallback, setChangeListener and setCommandSender all write the one listener field, so the
     * last call wins.
     */
    public final void setCallback(NetworkCallback callback) {
        this.listener = callback;
    }

    public final NetworkCallback getChangeListener() {
        return this.listener;
    }

    public final void setChangeListener(NetworkCallback callback) {
        this.listener = callback;
    }

    /** Whether the rooms are polled (the widget turns it on). */
    public final boolean getAutoRefresh() {
        return this.pollingEnabled;
    }

    /**
     * syncRoomStates reads this flag each round, so turning it off stops polling from the next
     * round on.
     */
    public final void setAutoRefresh(boolean enabled) {
        this.pollingEnabled = enabled;
    }

    /** The notification service turns it off; kept in notificationsEnabled. */
    public final boolean getAutoReconnect() {
        return this.notificationsEnabled;
    }

    public final void setAutoReconnect(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    /** Asks for the play queue page that holds index (see setPlaylistIndex). */
    public final void loadPlayQueue(int zoneIndex, int index, String controlUrl) {
        this.setPlaylistIndex(zoneIndex, index, controlUrl);
    }

    /** The known devices (their control URLs, in deviceUrls order), as MainActivity counts them. */
    public final ArrayList getItems() {
        // The live deviceUrls list; reordering or editing it moves devices to other NetworkProc
        // slots.
        return this.deviceUrls;
    }

    public final int getDeviceCount() {
        return this.deviceUrls.size();
    }

    public final int roomCount() {
        return this.getRoomCount();
    }

    public final int count() {
        return this.getRoomCount();
    }

    /** The room at index in roomKeys order (Kotlin callers index the manager: manager[i]). */
    public final RoomInfo get(int index) {
        return this.getRoom(index);
    }

    /** Power on or standby; standby asks the device first whether network standby is on. */
    public final void setPower(int zoneIndex, String controlUrl, String power, boolean force) {
        this.sendStandby(zoneIndex, controlUrl, power, force);
    }

    public final void setVolume(int zoneIndex, int volume, String controlUrl) {
        this.setRoomVolume(zoneIndex, volume, controlUrl);
    }

    /** Takes the room's device out of its group. */
    public final void resetGroup(int zoneIndex, String controlUrl) {
        this.releaseDistribution(zoneIndex, controlUrl);
    }

    /**
     * Replies of set commands go to the put handler, parsed replies of gets to the response handler;
     * a get that got no reply (status in arg2) goes to its retry rule.
     */
    @Override
    public final void onResult(Message msg) {
        // isSet is tested first, so a set reply is handled as a set reply even when arg2 is
        // nonzero.
        if (ResultHandler.isSet(msg)) {
            this.putResponseHandler.handleMessage(msg);
        } else if (msg.arg2 != 0) {
            this.responseHandler.retryRequest(msg);
        } else {
            this.responseHandler.handleResponse(msg);
        }
    }

    // The names DeviceCommander uses.

    public final boolean getAutoSync() {
        // Same flag as getAutoRefresh and setAutoRefresh.
        return pollingEnabled;
    }

    public final void setAutoSync(boolean value) {
        this.pollingEnabled = value;
    }

    public final HashMap getDevicesByName() {
        return devices;
    }

    public final ArrayList getNetworkNames() {
        return deviceUrls;
    }

    /**
     * The live map; a room added through it without a key in roomKeys is missed by getRoom and the
     * counts.
     */
    public final HashMap getRoomsByKey() {
        return rooms;
    }

    public final NetworkCallback getCommandSender() {
        return listener;
    }

    public final void setCommandSender(NetworkCallback value) {
        this.listener = value;
    }

    public final RoomVolumeController getDiscovery() {
        return roomVolumeController;
    }

    public final DeviceCommander getCommander() {
        return mDeviceController;
    }

    public final Handler getMainHandler() {
        return handler;
    }

    // The names the put replies and the routines use.

    public final boolean isUpdateSuspended() {
        return this.suspended;
    }

    public final HashMap getQueuedVolumes() {
        return this.pendingVolumes;
    }

    public final ArrayList getEntries() {
        return this.roomKeys;
    }

    public final RoomInfo entryAt(int index) {
        return this.getRoom(index);
    }

    public final int entryCount() {
        return this.getRoomCount();
    }
}
