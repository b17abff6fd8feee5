/*
 * Keeps the DSP sound-field state of one room and moves parameter sets between the editor and the
 * device. Device replies arrive in onResult. DSP info replaces dspInfo and, once, loads the custom
 * min/mid/max table that getDspType picks. Parameter-set replies go through loadCustomParams,
 * which registers each set in paramSets and selects the one for the current program. Editor
 * changes flow through setParamRatio, enqueueParamSet and sendParamSet, and for remote devices out
 * through commandSender; the matching PUT reply calls dequeueAndSend to release the next queued
 * set. Within this class, queue and sending are only touched under lock, and the program, sending
 * and loading methods need roomInfo assigned first.
 */
package dsp.params;

import android.content.Context;
import android.os.Message;

import app.rooms.Checks;
import alrefen.AlreFenDialogFragment;
import app.model.ChannelSettings;
import app.model.RoomInfo;
import network.NsdDiscoveryManager;
import app.reporting.LocationPrefs;
import app.rooms.ResultHandler;
import app.settings.Helpers;
import app.devices.DeviceConfigLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public final class DspController implements ResultHandler.Receiver {
    public final Context context;
    public RoomInfo roomInfo;
    /**
     * Guards queue and sending; enqueueParamSet and dequeueAndSend both synchronize on it, and
     * LOCK is the same object, so code locking either name excludes the other.
     */
    public final Object lock;
    /** The same lock, under the name the DSP screens use. */
    public final Object LOCK;
    /**
     * Sets waiting to be sent; enqueueParamSet drops the head before adding, so it holds at most
     * one set, the newest.
     */
    public final ArrayList<DspParamSet> queue;
    /**
     * Parameter sets by name, in the order loadCustomParams first registered them; registering a
     * name again replaces the set but keeps its position.
     */
    public final LinkedHashMap<String, DspParamSet> paramSets;
    /**
     * Per set name, a list of maps whose name, min, mid and max strings give one param's ratio
     * bounds; while null, loadCustomParams applies no bounds.
     */
    public Map<String, Object> customParams;
    public DspInfo dspInfo;
    /**
     * True from the moment a set goes out until dequeueAndSend finds the queue empty; while true,
     * new sets wait in queue instead of being sent.
     */
    public boolean sending;
    /**
     * The selected set; selectParamSet sets it for the current program, and sendParamSet sets it
     * in local control instead of sending.
     */
    public DspParamSet paramSet;
    public AlreFenDialogFragment listener;
    /**
     * When null, remote program changes and parameter sends are dropped without notice.
     */
    public NsdDiscoveryManager commandSender;

    public DspController(Context context) {
        this.context = context;
        lock = new Object();
        LOCK = lock;
        queue = new ArrayList<>();
        paramSets = new LinkedHashMap<>();
        dspInfo = new DspInfo();
    }

    /**
     * Needs roomInfo and its zone status (syncSource) with a sound program (region2) set before it
     * is called.
     */
    public final String getSoundProgram() {
        RoomInfo roomInfo = this.roomInfo;
        Checks.checkNotNull(roomInfo);
        ChannelSettings zoneStatus = roomInfo.syncSource;
        Checks.checkNotNull(zoneStatus);
        String soundProgram = zoneStatus.region2;
        Checks.checkNotNullExpressionValue(soundProgram, "mRoomInfo!!.zoneStatus!!.sound_program");
        return ProgramNames.resolveProgramName(soundProgram);
    }

    public final int getDspType() {
        // Result is 1 to 4, default 1, which is also returned when roomInfo or dspInfo is null;
        // the version string decides first, the model name second.
        int i = 1;

        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            DspInfo dspInfo = this.dspInfo;
            if (dspInfo != null) {
                String str = dspInfo.version;
                Checks.checkNotNull(str);
                LocationPrefs.checkMessage("dsp cinema DSP Ver " + str);

                // Known versions map directly: 1.20.1 gives 1, 1.10.1 gives 2, 2.20.1 gives 3,
                // 3.20.1 gives 4.
                if (Checks.areEqual("1.20.1", str)) {
                    i = 1;
                } else if (Checks.areEqual("2.20.1", str)) {
                    i = 3;
                } else if (Checks.areEqual("3.20.1", str)) {
                    i = 4;
                } else if (Checks.areEqual("1.10.1", str)) {
                    i = 2;
                } else {
                    LocationPrefs.checkMessage("dsp service info is none " + str);
                    RoomInfo roomInfo2 = this.roomInfo;
                    if (roomInfo2 != null) {
                        String deviceName = roomInfo2.deviceInfo.getModelName();
                        int dspLevel = 0;
                        if (this.roomInfo != null) {
                            // With an unknown version, such as the default 0.0.0, any of the six
                            // listed model names gives 4.
                            switch (deviceName) {
                                case "RX-A2C":
                                case "RX-A4A":
                                case "RX-A6A":
                                case "RX-A8A":
                                case "RX-V6C":
                                case "TSR-720":
                                    dspLevel = 4;
                                    break;
                                default:
                                    dspLevel = 0;
                                    break;
                            }
                        }

                        if (dspLevel != 0) {
                            i = dspLevel;
                        } else {
                            // Other models: a name containing C or R, then X-, then A or V, then 3
                            // or 5 gives 1, else 2; this is applied only when the device is not in
                            // local control, which keeps 1.
                            int remoteType = 2;
                            if (Pattern.compile("[CR]X-[AV][35]").matcher(deviceName).find()) {
                                remoteType = 1;
                            }
                            RoomInfo roomInfo3 = this.roomInfo;
                            Checks.checkNotNull(roomInfo3);
                            if (!roomInfo3.deviceInfo.isLocalControl()) {
                                i = remoteType;
                            }
                        }
                    }
                }
            }
        }

        LocationPrefs.checkMessage("DSP type:" + Helpers.customParameterName(i));
        return i;
    }

    /**
     * Sends the head before removing it and marks sending; with an empty queue it clears sending,
     * which lets the next enqueueParamSet send at once. In local control sendParamSet calls back
     * into this method while the lock is held; Java monitors are reentrant, so the nested block
     * does not block.
     */
    public final void dequeueAndSend() {
        synchronized(this.lock) {
            if (this.queue.size() > 0) {
                DspParamSet dspParamSet = (DspParamSet) this.queue.get(0);
                Checks.checkNotNullExpressionValue(dspParamSet, "queueDspParam[0]");
                sendParamSet(dspParamSet);
                this.sending = true;
                DspParamSet dspParamSet2 = (DspParamSet) this.queue.remove(0);
                Checks.checkNotNullExpressionValue(dspParamSet2, "{\n                val pa…queue !!\")\n            }");
            } else {
                this.sending = false;
            }
        }
    }

    /**
     * Sends at once when idle; while a send is in flight the set waits and replaces any pending
     * one, e.g. sets B then C arriving during A's send leave only C queued.
     */
    public final void enqueueParamSet(DspParamSet dspParamSet) {
        synchronized (this.lock) {
            if (this.sending) {
                // Only the latest pending parameter set is kept
                if (this.queue.size() >= 1) {
                    this.queue.remove(0);
                }

                this.queue.add(dspParamSet);
            } else {
                this.sending = true;
                this.sendParamSet(dspParamSet);
            }
        }
    }

    /**
     * In local control it selects the registered set of that name, which must exist in paramSets,
     * and refreshes the edit dialog; otherwise it asks the device through commandSender with the
     * program's category. An empty category from getCategory does nothing.
     */
    public final void setSoundProgram(String name) {
        String category = ProgramNames.getCategory(name);
        if (Checks.areEqual("", category)) {
            return;
        }
        RoomInfo roomInfo = this.roomInfo;
        Checks.checkNotNull(roomInfo);
        if (roomInfo.deviceInfo.isLocalControl()) {
            selectParamSet(name, (DspParamSet)this.paramSets.get(name));
            AlreFenDialogFragment listener = this.listener;
            if (listener != null) {
                ((AlreFenDialogFragment)listener).refreshEditFragment();
            }
        } else {
            NsdDiscoveryManager commandSender = this.commandSender;
            if (commandSender != null) {
                commandSender.sendCommand(268500993, 321978486, new String[]{
                        "Main_Zone",
                        "Surround",
                        "Sound_Program_Param",
                        category
                });
            }
        }
    }

    /**
     * True when dspInfo reports a cinema status other than Unavailable or None; false with a
     * default DspInfo.
     */
    public final boolean isDspSupported() {
        DspInfo dspInfo = this.dspInfo;
        boolean supported = false;
        if (dspInfo != null) {
            Checks.checkNotNull(dspInfo);
            supported = !Checks.areEqual("Unavailable", dspInfo.cinemaStatus) && !Checks.areEqual("None", dspInfo.cinemaStatus);
        }

        return supported;
    }

    /**
     * Like isDspSupported, but only Unavailable in levelStatus counts as off.
     */
    public final boolean isDspLevelAvailable() {
        DspInfo dspInfo = this.dspInfo;
        boolean available = false;
        if (dspInfo != null) {
            Checks.checkNotNull(dspInfo);
            available = !Checks.areEqual("Unavailable", dspInfo.levelStatus);
        }

        return available;
    }

    /**
     * Same test on timeStatus.
     */
    public final boolean isDspTimeAvailable() {
        DspInfo dspInfo = this.dspInfo;
        boolean available = false;
        if (dspInfo != null) {
            Checks.checkNotNull(dspInfo);
            available = !Checks.areEqual("Unavailable", dspInfo.timeStatus);
        }

        return available;
    }

    /**
     * Nothing happens without a name or with an empty category. In local control it only records
     * the set and continues the queue through dequeueAndSend; otherwise it builds one element per
     * param and sends them under the program's category and identifier.
     */
    public final void sendParamSet(DspParamSet paramSet) {
        String paramSetName = paramSet.name;
        if (paramSetName != null) {
            String category = ProgramNames.getCategory(paramSetName);
            // The outgoing path uses the program's identifier from identifierByProgram when there
            // is one, else the set name itself.
            String identifier = (String)ProgramNames.identifierByProgram.get(paramSetName);
            if (identifier != null) {
                paramSetName = identifier;
            }

            if (!Checks.areEqual("", category)) {
                RoomInfo roomInfo = this.roomInfo;
                Checks.checkNotNull(roomInfo);
                if (roomInfo.deviceInfo.isLocalControl()) {
                    this.paramSet = paramSet;
                    dequeueAndSend();
                } else {
                    StringBuffer buf = new StringBuffer();
                    for (DspParam dspParam : paramSet.params) {
                        // e.g. Room_Size with value 12, 1 decimal place and unit "" becomes
                        // <Room_Size><Val>12</Val><Exp>1</Exp><Unit></Unit></Room_Size>; Exp
                        // carries decimalPlaces, so Val stays the raw integer.
                        String str = "<%s><Val>%d</Val><Exp>%d</Exp><Unit>%s</Unit></%s>";
                        // The English locale keeps the %d digits in ASCII whatever the device
                        // locale is.
                        Locale locale = Locale.ENGLISH;
                        String result = Helpers.formatLocale(new Object[]{dspParam.name, dspParam.getValue(), dspParam.decimalPlaces, dspParam.unit, dspParam.name}, 5, locale, str, "format(locale, format, *args)");

                        buf.append(result);
                    }

                    // A set with no params sends nothing.
                    if (buf.length() > 0) {
                        NsdDiscoveryManager commandSender = this.commandSender;
                        if (commandSender != null) {
                            String[] path = new String[]{
                                    "Main_Zone",
                                    "Surround",
                                    "Sound_Program_Param",
                                    category,
                                    paramSetName
                            };
                            commandSender.sendCommandWithPayload(268505089, buf.toString(), path);
                        }
                    }

                }
            }
        }
    }

    /**
     * Moves every param of the named set that has min, mid and max to the point given by ratio,
     * and queues the set only if some value changed; unknown set names and params without bounds
     * are left alone.
     */
    public final void setParamRatio(String paramSetName, float ratio) {
        DspParamSet paramSet = (DspParamSet)this.paramSets.get(paramSetName);
        if (paramSet != null) {
            StringBuffer buf = new StringBuffer();
            boolean changed;
            changed = false;

            for (DspParam dspParam : paramSet.params) {
                Integer oldValue = dspParam.getValue();
                // Starts from the current value, so a param lacking bounds never counts as
                // changed.
                Integer newValue = dspParam.value == null ? null : ((Number)dspParam.value).intValue();
                Integer min = dspParam.minValue;
                if (min != null) {
                    Integer max = dspParam.maxValue;
                    if (max != null) {
                        Integer mid = dspParam.midValue;
                        if (mid != null) {
                            // Ratio -1..0 maps to min..mid, 0..1 maps to mid..max
                            if (ratio < -1.0F) {
                                newValue = min;
                            } else if (ratio <= 0.0F) {
                                float scaled = Helpers.difference(dspParam.minValue, mid) * ratio + mid;
                                // Rounds half away from zero, since the cast truncates toward
                                // zero: 7.5 becomes 8.0 then 8, and -7.5 becomes -8.0 then -8.
                                newValue = (int) (scaled > 0.0F ? scaled + 0.5F : scaled - 0.5F);
                            } else if (!(ratio <= 1.0F)) {
                                newValue = max;
                            } else {
                                float scaled = Helpers.difference(dspParam.midValue, max) * ratio + mid;
                                newValue = (int) (scaled > 0.0F ? scaled + 0.5F : scaled - 0.5F);
                            }

                            // Assigned directly, so the result is not clamped to
                            // minLimit..maxLimit as setValue would clamp it.
                            dspParam.value = newValue;
                        }
                    }
                }

                // Objects.equals treats two nulls as equal and compares Integer values, not
                // identity.
                if (!Objects.equals(oldValue, newValue)) {
                    changed = true;
                }

                Locale locale = Locale.ENGLISH;
                String result = Helpers.formatLocale(new Object[]{dspParam.name, dspParam.getValue()}, 2, locale, "%s(%d),", "format(locale, format, *args)");
                buf.append(result);
            }

            if (changed) {
                String str = buf.toString();
                Checks.checkNotNullExpressionValue(str, "buf.toString()");
                this.enqueueParamSet(paramSet);
            }

        }
    }

    /**
     * Applies custom min, mid and max per param name, registers each named set, and leaves
     * paramSet on the set matching the current program. With no customParams, sets are
     * still registered but get no bounds.
     */
    public final void loadCustomParams(ArrayList list) {
        RoomInfo roomInfo = this.roomInfo;
        Checks.checkNotNull(roomInfo);
        ChannelSettings zoneStatus = roomInfo.syncSource;
        Checks.checkNotNull(zoneStatus);
        Checks.checkNotNull(zoneStatus.region2);
        String sound_program = zoneStatus.region2;
        // The current program, resolved once, decides which loaded set becomes paramSet.
        String curProgramName = ProgramNames.resolveProgramName(sound_program);

        for (DspParamSet dspParamSet : (ArrayList<DspParamSet>) list) {
            String paramSetName = dspParamSet.name;
            if (paramSetName != null) {
                if (this.customParams == null) {
                    LocationPrefs.checkMessage("custom is null " + this.customParams);
                } else {
                    Object customLine = this.customParams.get(paramSetName);

                    // Only a list entry counts; any other value stored for the name applies
                    // nothing.
                    if (customLine != null && customLine instanceof ArrayList) {
                        for (Map<String, String> map : (ArrayList<Map<String, String>>) customLine) {
                            // Each map names one param; its min, mid and max strings must be
                            // present and numeric, since Integer.valueOf throws
                            // NumberFormatException otherwise.
                            String minStr = (String) map.get("name");
                            String minValStr = map.get("min");
                            Checks.checkNotNull(minValStr);
                            Integer minVal = Integer.valueOf(minValStr);
                            String midValStr = map.get("mid");
                            Checks.checkNotNull(midValStr);
                            Integer midVal = Integer.valueOf(midValStr);
                            String maxValStr = map.get("max");
                            Checks.checkNotNull(maxValStr);
                            Integer maxVal = Integer.valueOf(maxValStr);

                            if (minStr != null && minVal != null && midVal != null && maxVal != null) {
                                // Only the first param with that name gets the bounds.
                                for (DspParam dspParam : dspParamSet.params) {
                                    if (Checks.areEqual(minStr, dspParam.name)) {
                                        dspParam.minValue = minVal;
                                        dspParam.midValue = midVal;
                                        dspParam.maxValue = maxVal;
                                        // A param with no value starts at mid, passed through
                                        // setValue so it is clamped to the hard limits, e.g. mid
                                        // 120 on Rev_Lvl becomes 100; a param without limits stays
                                        // null.
                                        if (dspParam.getValue() == null) {
                                            dspParam.setValue(midVal);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Registered even without custom bounds, replacing any earlier set of the same
                // name.
                LinkedHashMap<String, DspParamSet> linkedHashMap = this.paramSets;
                String key = dspParamSet.name;
                Checks.checkNotNull(key);
                linkedHashMap.put(key, dspParamSet);
                // Every set is offered to selectParamSet, so paramSet ends on the last set that
                // matches the program.
                this.selectParamSet(curProgramName, dspParamSet);
            }
        }

    }

    /**
     * Selects the set when its name equals the program name, then computes its initial ratio. A
     * program ending in "ch Stereo" also selects any set ending that way, without that
     * computation. Any other pair leaves paramSet unchanged, and paramSet must not be null.
     */
    public final void selectParamSet(String name, DspParamSet paramSet) {
        Checks.checkNotNull(paramSet);
        if (Checks.areEqual(name, paramSet.name)) {
            this.paramSet = paramSet;
            paramSet.computeInitRatio();
        } else if (name.endsWith("ch Stereo")) {
            String paramName = paramSet.name;
            Checks.checkNotNull(paramName);
            if (paramName.endsWith("ch Stereo")) {
                this.paramSet = paramSet;
            }
        }

    }

    public final Context getContext() {
        return context;
    }

    /**
     * The selected parameter set (paramSet), under the name the DSP dialog reads it by.
     */
    public final DspParamSet getPendingParamSet() {
        return paramSet;
    }

    public final LinkedHashMap<String, DspParamSet> getParamSets() {
        return paramSets;
    }

    /**
     * The names the alrefen editor tabs use: the current sound program (getSoundProgram), choosing
     * it (setSoundProgram) and moving its params to a ratio (setParamRatio).
     */
    public final String getZoneId() {
        return getSoundProgram();
    }

    public final String getCurrentZone() {
        return getSoundProgram();
    }

    public final void selectZone(String name) {
        setSoundProgram(name);
    }

    public final void applyZone(String name) {
        setSoundProgram(name);
    }

    public final void sendRatio(String paramSetName, float ratio) {
        setParamRatio(paramSetName, ratio);
    }

    public final AlreFenDialogFragment getListener() {
        return listener;
    }

    public final void setListener(AlreFenDialogFragment listener) {
        this.listener = listener;
    }

    /**
     * The custom min, mid and max per program, read by loadCustomParams.
     */
    @SuppressWarnings("unchecked")
    public final void setCustomParams(Map<String, ?> customParams) {
        this.customParams = (Map<String, Object>) customParams;
    }

    /**
     * Whether the sound field may use the surround, surround back and presence (height) channels,
     * as the device's DSP info reports them. Like the other checks, false until it reports.
     */
    public final boolean isSurroundEnabled() {
        return dspInfo != null && !Checks.areEqual("Unavailable", dspInfo.surroundStatus);
    }

    public final boolean isSurroundBackEnabled() {
        return dspInfo != null && !Checks.areEqual("Unavailable", dspInfo.surroundBackStatus);
    }

    public final boolean isHeightEnabled() {
        return dspInfo != null && !Checks.areEqual("Unavailable", dspInfo.heightStatus);
    }

    /**
     * Replies of the legacy command sender (its callback ResultHandler passes them here). A DSP info
     * reply replaces dspInfo; a program parameter reply loads the category's sets; a parameter PUT
     * that went through lets the next queued set go out. The edit dialog is refreshed after each
     * successful GET. Failed replies (arg2 below 0) change nothing, except that a failed PUT
     * also frees the queue.
     */
    @Override
    public final void onResult(Message msg) {
        if (msg.arg1 == NsdDiscoveryManager.RESPONSE_DSP_INFO) {
            if (msg.arg2 == 0 && msg.obj instanceof DspInfo) {
                this.dspInfo = (DspInfo) msg.obj;
                // The custom min, mid and max of the device's DSP type (known from its version now)
                // give the basic tab's ratio its range; without the table the params keep none.
                if (this.customParams == null) {
                    // getDspType runs after dspInfo is replaced, so the reply's version picks the
                    // table; a failure leaves customParams null, so the next DSP info reply tries
                    // again.
                    try {
                        setCustomParams(DeviceConfigLoader.loadCustomParameters(this.context, getDspType()));
                    } catch (Exception e) {
                        LocationPrefs.checkMessage("custom parameters not loaded " + e);
                    }
                }
                if (listener != null) {
                    listener.refreshEditFragment();
                }
            }
        } else if (msg.arg1 == NsdDiscoveryManager.RESPONSE_PARAM_SETS) {
            // roomInfo is required because loadCustomParams reads the current program from it.
            if (msg.arg2 == 0 && msg.obj instanceof ArrayList && this.roomInfo != null) {
                loadCustomParams((ArrayList) msg.obj);
                if (listener != null) {
                    listener.refreshEditFragment();
                }
            }
        } else if (msg.what == 268505089) {
            dequeueAndSend();
        }
    }

}
