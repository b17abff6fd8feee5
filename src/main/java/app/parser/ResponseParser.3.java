package app.parser;

import android.os.Looper;
import android.util.Log;

import androidx.appcompat.widget.t_2;

import com.airbnb.lottie.v_2;

import json.JsonFieldReader;
import app.model.BuildDisableEntry;
import app.model.ClientEntry;
import app.model.EventData;
import app.model.GroupInfo;
import app.model.NetUsbEvent;
import app.model.SlaveInfo;
import app.model.TagList;
import app.model.TunerEvent;
import app.model.ZoneEvent;
import registry.Registry;
import util.MyWaitingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only: a lazily found or started loader thread whose context class loader is
 * handed out, and parsers that turn JSON responses into GroupInfo and EventData.
 */
public abstract class ResponseParser {
    /**
     * Volatile, so code reading this public field outside the class lock sees the latest
     * assignment.
     */
    public static volatile Thread thread;
    public static Registry registry;

    /**
     * Lazily fills the shared thread field, then returns that thread's context class loader.
     * Returns null when no thread can be found or started, or when reading the loader is refused.
     */
    public static synchronized ClassLoader getLoaderClassLoader() {
        Thread thread2 = thread;
        ClassLoader loader = null;
        if (thread2 == null) {
            // The field is assigned even when the result is null, so a failed lookup is retried on
            // the next call.
            thread = getOrCreateLoaderThread();
            if (thread == null) {
                return null;
            }
        }
        // The loader is read under the thread's own monitor, so this read is ordered with any
        // other code that locks the same Thread object.
        synchronized (thread) {
            try {
                loader = thread.getContextClassLoader();
            } catch (SecurityException e) {
                Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
            }
        }
        return loader;
    }

    /**
     * Parses a group response. Top-level fields go through JsonFieldReader, while list entries use
     * raw JSONObject calls, some strict and some tolerant. Throws JSONException on an unparsable
     * response or a strict list field.
     */
    public static GroupInfo parseGroupInfo(String response) throws JSONException {
        JsonFieldReader reader = new JsonFieldReader(response);
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.responseCode = reader.getInt("response_code");
        groupInfo.groupId = reader.getString("group_id");
        groupInfo.groupName = reader.getString("group_name");
        groupInfo.role = reader.getString("role");
        groupInfo.status = reader.getString("status");
        groupInfo.serverZone = reader.getString("server_zone");
        JSONArray clientListJsonArray = reader.getArray("client_list");
        int length = clientListJsonArray.length();
        for (int i = 0; i < length; i++) {
            // getJSONObject and getString throw when the element is not an object or a key is
            // missing. A client entry without ip_address or data_type therefore aborts the whole
            // parse with JSONException, unlike the build_disable and slave entries below, which
            // tolerate missing keys.
            JSONObject clientObject = clientListJsonArray.getJSONObject(i);
            String ipAddress = clientObject.getString("ip_address");
            String dataType = clientObject.getString("data_type");
            ClientEntry clientEntry = new ClientEntry();
            clientEntry.ipAddress = ipAddress;
            clientEntry.dataType = dataType;
            groupInfo.clientList.add(clientEntry);
        }
        groupInfo.disklavierEnable = reader.getBoolean("disklavier_enable");
        JSONArray buildDisableJsonArray = reader.getArray("build_disable");
        int length2 = buildDisableJsonArray.length();
        for (int i2 = 0; i2 < length2; i2++) {
            JSONObject buildDisableObject = buildDisableJsonArray.getJSONObject(i2);
            // role stays null when absent, and a missing or non-array reasons becomes an empty
            // list. An entry lacking both is still added.
            String role = null;
            try {
                role = buildDisableObject.getString("role");
            } catch (Exception ignored) {
            }
            ArrayList reasons = new ArrayList<>();
            JSONArray reasonsJsonArray;
            try {
                reasonsJsonArray = buildDisableObject.getJSONArray("reasons");
            } catch (Exception ignored) {
                reasonsJsonArray = new JSONArray();
            }
            int length3 = reasonsJsonArray.length();
            for (int i3 = 0; i3 < length3; i3++) {
                String reason = reasonsJsonArray.getString(i3);
                reasons.add(reason);
            }
            BuildDisableEntry buildDisableEntry = new BuildDisableEntry();
            new ArrayList<>();
            buildDisableEntry.role = role;
            buildDisableEntry.reasons = reasons;
            groupInfo.buildDisableList.add(buildDisableEntry);
        }
        groupInfo.audioDropout = reader.getBoolean("audio_dropout");
        JSONObject mcSurroundObject = reader.getObject("mc_surround");
        // Without mc_surround, nothing below runs and the group's surround fields keep the values
        // GroupInfo gave them.
        if (mcSurroundObject != null) {
            JsonFieldReader mcSurroundReader = new JsonFieldReader(mcSurroundObject);
            groupInfo.mcSurround.b = mcSurroundReader.getInt("id");
            groupInfo.mcSurround.c = mcSurroundReader.getString("role");
            groupInfo.mcSurround.d = mcSurroundReader.getString("status");
            JSONArray slaveInfoJsonArray = mcSurroundReader.getArray("slave_info");
            int length4 = slaveInfoJsonArray.length();
            for (int j = 0; j < length4; j++) {
                JSONObject slaveObject = slaveInfoJsonArray.getJSONObject(j);
                // Each of the four slave fields is optional and becomes null when absent. Slaves
                // are appended in array order.
                String slaveRole = null;
                try {
                    slaveRole = slaveObject.getString("role");
                } catch (Exception ignored) {
                }
                String slaveStatus = null;
                try {
                    slaveStatus = slaveObject.getString("status");
                } catch (Exception ignored) {
                }
                String slaveIpAddress = null;
                try {
                    slaveIpAddress = slaveObject.getString("ip_address");
                } catch (Exception ignored) {
                }
                String slaveMacAddress = null;
                try {
                    slaveMacAddress = slaveObject.getString("mac_address");
                } catch (Exception ignored) {
                }
                ((List) groupInfo.mcSurround.e).add(new SlaveInfo(slaveRole, slaveStatus, slaveIpAddress, slaveMacAddress));
            }
            JSONObject masterInfoObject = mcSurroundReader.getObject("master_info");
            // A missing master_info leaves the master entry as it was rather than clearing it.
            if (masterInfoObject != null) {
                String masterRole = null;
                try {
                    masterRole = masterInfoObject.getString("role");
                } catch (Exception ignored) {
                }
                String masterIpAddress = null;
                try {
                    masterIpAddress = masterInfoObject.getString("ip_address");
                } catch (Exception ignored) {
                }
                String masterMacAddress = null;
                try {
                    masterMacAddress = masterInfoObject.getString("mac_address");
                } catch (Exception ignored) {
                }
                t_2 mcSurround = groupInfo.mcSurround;
                // master_info has no status read, so the master entry's status is always null.
                mcSurround.f = new SlaveInfo(masterRole, null, masterIpAddress, masterMacAddress);
            }
            // Same tolerant rules as the top-level build_disable list, but these entries are
            // stored as TagList objects.
            JSONArray buildDisableJsonArray2 = mcSurroundReader.getArray("build_disable");
            int length5 = buildDisableJsonArray2.length();
            for (int i4 = 0; i4 < length5; i4++) {
                JSONObject buildDisableObject = buildDisableJsonArray2.getJSONObject(i4);
                String role = null;
                try {
                    role = buildDisableObject.getString("role");
                } catch (Exception ignored) {
                }
                ArrayList reasons = new ArrayList<>();
                JSONArray reasonsJsonArray;
                try {
                    reasonsJsonArray = buildDisableObject.getJSONArray("reasons");
                } catch (Exception ignored) {
                    reasonsJsonArray = new JSONArray();
                }
                int length6 = reasonsJsonArray.length();
                for (int i5 = 0; i5 < length6; i5++) {
                    String reason = reasonsJsonArray.getString(i5);
                    reasons.add(reason);
                }
                List buildDisableList = (List) groupInfo.mcSurround.g_3;
                TagList tagList = new TagList();
                new ArrayList<>();
                tagList.role = role;
                tagList.reasons = reasons;
                buildDisableList.add(tagList);
            }
        }
        return groupInfo;
    }

    /**
     * Finds or starts one thread named "GmsDynamite" in a "dynamiteLoader" group under the main
     * thread's group. Returns null when the main thread's group is gone, or when a
     * SecurityException stops the search before a thread is found.
     */
    public static synchronized Thread getOrCreateLoaderThread() {
        // getThreadGroup returns null once the main thread has terminated.
        ThreadGroup threadGroup = Looper.getMainLooper().getThread().getThreadGroup();
        if (threadGroup == null) {
            return null;
        }
        Thread loaderThread = null;
        // This also locks Void.class, so the find-or-create step is serialized with any other code
        // in the process that synchronizes on Void.class, not only with callers of this class.
        // Without it, two racing callers could each create a group and a thread.
        synchronized (Void.class) {
            try {
                // Both counts are estimates, and enumerate copies at most array-length entries. It
                // walks subgroups recursively, so a nested group with the matching name is found
                // too, and the first match wins.
                int activeGroupCount = threadGroup.activeGroupCount();
                ThreadGroup[] groups = new ThreadGroup[activeGroupCount];
                threadGroup.enumerate(groups);
                ThreadGroup loaderGroup = null;
                for (int i = 0; i < activeGroupCount; i++) {
                    if ("dynamiteLoader".equals(groups[i].getName())) {
                        loaderGroup = groups[i];
                        break;
                    }
                }
                if (loaderGroup == null) {
                    // The group is parented to the main thread's group, so later calls find it by
                    // name instead of creating another.
                    loaderGroup = new ThreadGroup(threadGroup, "dynamiteLoader");
                }
                int activeCount = loaderGroup.activeCount();
                Thread[] threads = new Thread[activeCount];
                loaderGroup.enumerate(threads);
                for (int i2 = 0; i2 < activeCount; i2++) {
                    // Reusing a thread found by name keeps calls from starting a second thread
                    // with this name in the group.
                    if ("GmsDynamite".equals(threads[i2].getName())) {
                        loaderThread = threads[i2];
                        break;
                    }
                }
                // No existing loader thread: start a new one without a context class loader
                if (loaderThread == null) {
                    loaderThread = new DynamiteThread(loaderGroup, "GmsDynamite");
                    loaderThread.setContextClassLoader(null);
                    loaderThread.start();
                }
            } catch (SecurityException e) {
                // On refusal the method returns whatever was found before the exception, which is
                // null if the search had not matched yet.
                Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
            }
        }
        return loaderThread;
    }

    /**
     * Parses one event message into EventData, filling only the sections the message contains.
     */
    public static final EventData parseEvent(String response) {
        JsonFieldReader reader;
        try {
            MyWaitingFragment.checkMessage("Event ".concat(response));
            reader = new JsonFieldReader(response);
        } catch (JSONException e) {
            return null;
        }
        // Every flag starts false and every optional value starts null, so a section missing from
        // the event leaves readable defaults instead of unset fields. Zones work differently: only
        // zones present in the event get a map entry.
        EventData eventData = new EventData();
        eventData.zones = new HashMap<>();
        TunerEvent tunerEvent = new TunerEvent();
        tunerEvent.playInfoUpdated = false;
        tunerEvent.presetInfoUpdated = false;
        eventData.tuner = tunerEvent;
        NetUsbEvent netUsbEvent = new NetUsbEvent();
        netUsbEvent.playError = null;
        netUsbEvent.playMessage = null;
        netUsbEvent.multiplePlayErrors = 0;
        netUsbEvent.accountUpdated = false;
        netUsbEvent.playTime = null;
        netUsbEvent.playInfoUpdated = false;
        netUsbEvent.listInfoUpdated = false;
        netUsbEvent.presetControlType = null;
        netUsbEvent.presetControlNum = null;
        netUsbEvent.presetControlResult = null;
        netUsbEvent.presetInfoUpdated = false;
        netUsbEvent.recentInfoUpdated = false;
        netUsbEvent.playingIndex = null;
        netUsbEvent.playQueueControlType = null;
        netUsbEvent.playQueueControlResult = null;
        netUsbEvent.playQueueUpdated = false;
        netUsbEvent.playlistControlType = null;
        netUsbEvent.playlistControlResult = null;
        // This list starts empty for every event, so after parsing it holds only ids from this
        // event's mc_playlist.list_updated, in array order.
        netUsbEvent.playlistUpdatedIds = new ArrayList<>();
        netUsbEvent.playlistNameUpdated = false;
        eventData.netUsb = netUsbEvent;
        eventData.cd = new v_2(eventData);
        eventData.nameTextUpdated = false;
        eventData.funcStatusUpdated = false;
        eventData.speakerSettingsUpdated = false;
        eventData.tagUpdated = false;
        eventData.bluetoothInfoUpdated = false;
        eventData.bluetoothDeviceListUpdated = false;
        eventData.locationInfoUpdated = false;
        eventData.ypaoConfigUpdated = false;
        eventData.disklavierSettingsUpdated = false;
        eventData.distInfoUpdated = false;
        eventData.clockSettingsUpdated = false;
        eventData.mcSpeakerSettingsUpdated = false;
        // Each section object is fetched again below; this first call only tests presence. The
        // same pattern repeats for every section.
        if (reader.getObject("system") != null) {
            JsonFieldReader systemReader = new JsonFieldReader(reader.getObject("system"));
            eventData.funcStatusUpdated = systemReader.getBoolean("func_status_updated");
            eventData.speakerSettingsUpdated = systemReader.getBoolean("speaker_settings_updated");
            eventData.nameTextUpdated = systemReader.getBoolean("name_text_updated");
            eventData.tagUpdated = systemReader.getBoolean("tag_updated");
            eventData.bluetoothInfoUpdated = systemReader.getBoolean("bluetooth_info_updated");
            eventData.bluetoothDeviceListUpdated = systemReader.getBoolean("bluetooth_device_list_updated");
            eventData.locationInfoUpdated = systemReader.getBoolean("location_info_updated");
            eventData.ypaoConfigUpdated = systemReader.getBoolean("ypao_config_updated");
            eventData.disklavierSettingsUpdated = systemReader.getBoolean("disklavier_settings_updated");
        }
        // Only "main" reads signal_info_updated; the other zones leave it at the ZoneEvent
        // default.
        if (reader.getObject("main") != null) {
            ZoneEvent zoneEvent = new ZoneEvent();
            JsonFieldReader mainReader = new JsonFieldReader(reader.getObject("main"));
            zoneEvent.power = mainReader.getString("power");
            zoneEvent.input = mainReader.getString("input");
            zoneEvent.volume = mainReader.getNullableInt("volume");
            zoneEvent.mute = mainReader.getNullableBoolean("mute");
            zoneEvent.soundProgram = mainReader.getString("sound_program");
            zoneEvent.pureDirect = mainReader.getNullableBoolean("pure_direct");
            zoneEvent.direct = mainReader.getNullableBoolean("direct");
            zoneEvent.enhancer = mainReader.getNullableBoolean("enhancer");
            zoneEvent.statusUpdated = mainReader.getBoolean("status_updated");
            zoneEvent.signalInfoUpdated = mainReader.getBoolean("signal_info_updated");
            eventData.zones.put("main", zoneEvent);
        }
        if (reader.getObject("zone2") != null) {
            ZoneEvent zoneEvent2 = new ZoneEvent();
            JsonFieldReader zone2Reader = new JsonFieldReader(reader.getObject("zone2"));
            zoneEvent2.power = zone2Reader.getString("power");
            zoneEvent2.input = zone2Reader.getString("input");
            zoneEvent2.volume = zone2Reader.getNullableInt("volume");
            zoneEvent2.mute = zone2Reader.getNullableBoolean("mute");
            zoneEvent2.soundProgram = zone2Reader.getString("sound_program");
            zoneEvent2.pureDirect = zone2Reader.getNullableBoolean("pure_direct");
            zoneEvent2.direct = zone2Reader.getNullableBoolean("direct");
            zoneEvent2.enhancer = zone2Reader.getNullableBoolean("enhancer");
            zoneEvent2.statusUpdated = zone2Reader.getBoolean("status_updated");
            eventData.zones.put("zone2", zoneEvent2);
        }
        if (reader.getObject("zone3") != null) {
            ZoneEvent zoneEvent3 = new ZoneEvent();
            JsonFieldReader zone3Reader = new JsonFieldReader(reader.getObject("zone3"));
            zoneEvent3.power = zone3Reader.getString("power");
            zoneEvent3.input = zone3Reader.getString("input");
            zoneEvent3.volume = zone3Reader.getNullableInt("volume");
            zoneEvent3.mute = zone3Reader.getNullableBoolean("mute");
            zoneEvent3.soundProgram = zone3Reader.getString("sound_program");
            zoneEvent3.pureDirect = zone3Reader.getNullableBoolean("pure_direct");
            zoneEvent3.direct = zone3Reader.getNullableBoolean("direct");
            zoneEvent3.enhancer = zone3Reader.getNullableBoolean("enhancer");
            zoneEvent3.statusUpdated = zone3Reader.getBoolean("status_updated");
            eventData.zones.put("zone3", zoneEvent3);
        }
        if (reader.getObject("zone4") != null) {
            ZoneEvent zoneEvent4 = new ZoneEvent();
            JsonFieldReader zone4Reader = new JsonFieldReader(reader.getObject("zone4"));
            zoneEvent4.power = zone4Reader.getString("power");
            zoneEvent4.input = zone4Reader.getString("input");
            zoneEvent4.volume = zone4Reader.getNullableInt("volume");
            zoneEvent4.mute = zone4Reader.getBoolean("mute");
            zoneEvent4.soundProgram = zone4Reader.getString("sound_program");
            zoneEvent4.pureDirect = zone4Reader.getBoolean("pure_direct");
            zoneEvent4.direct = zone4Reader.getBoolean("direct");
            zoneEvent4.enhancer = zone4Reader.getBoolean("enhancer");
            zoneEvent4.statusUpdated = zone4Reader.getBoolean("status_updated");
            eventData.zones.put("zone4", zoneEvent4);
        }
        // Each flag falls back to false when missing or not a boolean, as with the other raw
        // JSONObject reads in this method.
        if (reader.getObject("tuner") != null) {
            JSONObject tunerObject = reader.getObject("tuner");
            boolean playInfoUpdated = false;
            try {
                playInfoUpdated = tunerObject.getBoolean("play_info_updated");
            } catch (Exception ignored) {
            }
            tunerEvent.playInfoUpdated = playInfoUpdated;
            boolean presetInfoUpdated = false;
            try {
                presetInfoUpdated = tunerObject.getBoolean("preset_info_updated");
            } catch (Exception ignored) {
            }
            tunerEvent.presetInfoUpdated = presetInfoUpdated;
        }
        if (reader.getObject("netusb") != null) {
            JsonFieldReader netUsbReader = new JsonFieldReader(reader.getObject("netusb"));
            netUsbEvent.playError = netUsbReader.getNullableInt("play_error");
            netUsbEvent.playMessage = netUsbReader.getString("play_message");
            netUsbEvent.multiplePlayErrors = netUsbReader.getInt("multiple_play_errors");
            netUsbEvent.playTime = netUsbReader.getNullableInt("play_time");
            netUsbReader.getString("ipod_mode");
            netUsbEvent.playInfoUpdated = netUsbReader.getBoolean("play_info_updated");
            netUsbEvent.listInfoUpdated = netUsbReader.getBoolean("list_info_updated");
            netUsbEvent.accountUpdated = netUsbReader.getBoolean("account_updated");
            netUsbEvent.presetInfoUpdated = netUsbReader.getBoolean("preset_info_updated");
            netUsbEvent.recentInfoUpdated = netUsbReader.getBoolean("recent_info_updated");
            if (netUsbReader.getObject("trial_status") != null) {
                JSONObject trialStatusObject = netUsbReader.getObject("trial_status");
                try {
                    trialStatusObject.getString("input");
                } catch (Exception ignored) {
                }
                try {
                    trialStatusObject.getBoolean("enable");
                } catch (Exception ignored) {
                }
            }
            if (netUsbReader.getObject("trial_time_left") != null) {
                JSONObject trialTimeLeftObject = netUsbReader.getObject("trial_time_left");
                try {
                    trialTimeLeftObject.getString("input");
                } catch (Exception ignored) {
                }
                try {
                    trialTimeLeftObject.getInt("time");
                } catch (Exception ignored) {
                }
            }
            if (netUsbReader.getObject("preset_control") != null) {
                JSONObject presetControlObject = netUsbReader.getObject("preset_control");
                String type = null;
                try {
                    type = presetControlObject.getString("type");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlType = type;
                // num is an Integer, so a missing or non-integer value stays null rather than 0.
                Integer num = null;
                try {
                    num = presetControlObject.getInt("num");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlNum = num;
                String result = null;
                try {
                    result = presetControlObject.getString("result");
                } catch (Exception ignored) {
                }
                netUsbEvent.presetControlResult = result;
            }
            if (netUsbReader.getObject("play_queue") != null) {
                JSONObject playQueueObject = netUsbReader.getObject("play_queue");
                Integer playingIndex = null;
                try {
                    playingIndex = playQueueObject.getInt("playing_index");
                } catch (Exception ignored) {
                }
                netUsbEvent.playingIndex = playingIndex;
                boolean updated = false;
                try {
                    updated = playQueueObject.getBoolean("updated");
                } catch (Exception ignored) {
                }
                netUsbEvent.playQueueUpdated = updated;
                // This lookup only tests presence. The control object is fetched again below, so
                // type and result are read only when control is an object.
                JSONObject controlCheck = null;
                try {
                    controlCheck = playQueueObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = playQueueObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    netUsbEvent.playQueueControlType = type;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    netUsbEvent.playQueueControlResult = result;
                }
            }
            if (netUsbReader.getObject("mc_playlist") != null) {
                JSONObject playlistObject = netUsbReader.getObject("mc_playlist");
                JSONArray listUpdatedJsonArray;
                try {
                    listUpdatedJsonArray = playlistObject.getJSONArray("list_updated");
                } catch (Exception ignored) {
                    listUpdatedJsonArray = new JSONArray();
                }
                int length = listUpdatedJsonArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        // Each entry is converted on its own, so one non-integer entry is skipped
                        // without losing the rest. For example, [3, true, 7] adds 3 and 7.
                        eventData.netUsb.playlistUpdatedIds.add(Integer.valueOf(listUpdatedJsonArray.getInt(i)));
                    } catch (JSONException ignored) {
                    }
                }
                NetUsbEvent playlistEvent = eventData.netUsb;
                boolean nameUpdated = false;
                try {
                    nameUpdated = playlistObject.getBoolean("name_updated");
                } catch (Exception ignored) {
                }
                playlistEvent.playlistNameUpdated = nameUpdated;
                JSONObject controlCheck = null;
                try {
                    controlCheck = playlistObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                // Same presence test as for play_queue; the playlist control fields stay null
                // without a control object.
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = playlistObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    NetUsbEvent typeEvent = eventData.netUsb;
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    typeEvent.playlistControlType = type;
                    NetUsbEvent resultEvent = eventData.netUsb;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    resultEvent.playlistControlResult = result;
                }
            }
        }
        // play_time stays null and play_info_updated false when missing, so an empty cd object
        // still resets nothing else.
        if (reader.getObject("cd") != null) {
            JSONObject cdObject = reader.getObject("cd");
            v_2 statusEvent = eventData.cd;
            String deviceStatus = null;
            try {
                deviceStatus = cdObject.getString("device_status");
            } catch (Exception ignored) {
            }
            statusEvent.b = deviceStatus;
            v_2 timeEvent = eventData.cd;
            Integer playTime = null;
            try {
                playTime = cdObject.getInt("play_time");
            } catch (Exception ignored) {
            }
            timeEvent.c = playTime;
            v_2 infoEvent = eventData.cd;
            boolean playInfoUpdated = false;
            try {
                playInfoUpdated = cdObject.getBoolean("play_info_updated");
            } catch (Exception ignored) {
            }
            infoEvent.a = playInfoUpdated;
        }
        if (reader.getObject("dist") != null) {
            JSONObject distObject = reader.getObject("dist");
            boolean distInfoUpdated = false;
            try {
                distInfoUpdated = distObject.getBoolean("dist_info_updated");
            } catch (Exception ignored) {
            }
            eventData.distInfoUpdated = distInfoUpdated;
            JSONObject mcSurroundCheck = null;
            try {
                mcSurroundCheck = distObject.getJSONObject("mc_surround");
            } catch (Exception ignored) {
            }
            // The mc_surround control fields are not reset at the top of the method. Without a
            // control object they keep EventData's initial values.
            if (mcSurroundCheck != null) {
                JSONObject mcSurroundObject = null;
                try {
                    mcSurroundObject = distObject.getJSONObject("mc_surround");
                } catch (Exception ignored) {
                }
                JSONObject controlCheck = null;
                try {
                    controlCheck = mcSurroundObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                if (controlCheck != null) {
                    JSONObject controlObject = null;
                    try {
                        controlObject = mcSurroundObject.getJSONObject("control");
                    } catch (Exception ignored) {
                    }
                    String type = null;
                    try {
                        type = controlObject.getString("type");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundControlType = type;
                    String result = null;
                    try {
                        result = controlObject.getString("result");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundControlResult = result;
                    // error_code defaults to 0, so a missing code and a code of 0 look the same to
                    // callers.
                    int errorCode = 0;
                    try {
                        errorCode = controlObject.getInt("error_code");
                    } catch (Exception ignored) {
                    }
                    eventData.mcSurroundErrorCode = errorCode;
                }
                // This is read from the mc_surround object, not from dist, so it stays false when
                // mc_surround is absent.
                boolean speakerSettingsUpdated = false;
                try {
                    speakerSettingsUpdated = mcSurroundObject.getBoolean("mc_speaker_settings_updated");
                } catch (Exception ignored) {
                }
                eventData.mcSpeakerSettingsUpdated = speakerSettingsUpdated;
            }
        }
        if (reader.getObject("clock") != null) {
            JSONObject clockObject = reader.getObject("clock");
            boolean settingsUpdated = false;
            try {
                settingsUpdated = clockObject.getBoolean("settings_updated");
            } catch (Exception ignored) {
            }
            eventData.clockSettingsUpdated = settingsUpdated;
            // clockStatusUpdated is not reset at the top of the method. Without a clock section it
            // keeps the value EventData starts with.
            boolean statusUpdated = false;
            try {
                statusUpdated = clockObject.getBoolean("status_updated");
            } catch (Exception ignored) {
            }
            eventData.clockStatusUpdated = statusUpdated;
            JSONObject controlCheck = null;
            try {
                controlCheck = clockObject.getJSONObject("control");
            } catch (Exception ignored) {
            }
            if (controlCheck != null) {
                JSONObject controlObject = null;
                try {
                    controlObject = clockObject.getJSONObject("control");
                } catch (Exception ignored) {
                }
                String type = null;
                try {
                    type = controlObject.getString("type");
                } catch (Exception ignored) {
                }
                eventData.clockControlType = type;
                String result = null;
                try {
                    result = controlObject.getString("result");
                } catch (Exception ignored) {
                }
                eventData.clockControlResult = result;
            }
        }
        return eventData;
    }
}
