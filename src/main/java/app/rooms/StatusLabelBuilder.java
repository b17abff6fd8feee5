/*
 * Builds two texts for an entry tied to a RoomInfo: a summary of the room plus how many other
 * rooms are linked, and a label for the entry's key. buildLabel picks a source by whichever index
 * field is set and reads the name from the device's lists. When a list has not arrived yet, it
 * asks holder's roomController for it, unless the same request is already pending. The last name
 * found is kept in cachedText and returned until fresher data replaces it. setKey stores a new key
 * and clears every index, so the plain key translation is used until a caller sets an index again.
 */
package app.rooms;

import android.content.Context;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import app.model.DeviceInfo;
import app.model.KeyValue;
import app.model.PresetStore;
import app.model.RoomInfo;
import app.model.ServiceNameCache;
import app.model.ServiceRegistry;
import app.model.TextList;
import app.util.StringUtils;

public final class StatusLabelBuilder {
    public final int index;
    /**
     * Supplies the Context for strings and the roomController used to request missing device data.
     */
    public final GalreRixManager holder;
    /**
     * When null, buildSummary returns the not-found warning and buildLabel returns the cached
     * text, or an empty string.
     */
    public RoomInfo device;
    public int flags;
    public int type;
    public String text = "";
    public String key;
    public String rawValue;
    /**
     * Last resolved label. buildLabel returns it whenever it is non-null, so an older name keeps
     * showing while a list request is still outstanding.
     */
    public String cachedText = null;
    /**
     * The six index fields are -1 when unset. buildLabel uses the first one that is set, in the
     * order zone, input, preset, mode, scenario, list. All but listIndex are one-based and are
     * reduced by one before the lookup.
     */
    public int zoneIndex = -1;
    public int inputIndex = -1;
    public int presetIndex = -1;
    public int modeIndex = -1;
    public int scenarioIndex = -1;
    public int listIndex = -1;
    public int cachedIndex = -1;
    /**
     * Linked rooms; only their count is read, in buildSummary.
     */
    public final ArrayList<ClientEntry> rooms = new ArrayList<>();

    public StatusLabelBuilder(GalreRixManager holder, int pos) {
        this.holder = holder;
        this.index = pos;
    }

    public final void setKey(String key) {
        this.key = key;
        // The cache is seeded with the device's translation of the new key, or null when there is
        // no device.
        this.cachedText = this.device != null ? this.device.getTranslatedName(key) : null;
        this.listIndex = -1;
        this.inputIndex = -1;
        this.presetIndex = -1;
        this.modeIndex = -1;
        this.scenarioIndex = -1;
        this.zoneIndex = -1;
    }

    /**
     * Appends the count and a singular or plural room word. A label "Den" with two linked rooms
     * becomes "Den + 2" followed directly by the text_rooms string, with no space added between
     * the number and the word.
     */
    public final String buildSummary() {
        String str;
        if (this.device != null) {
            Context context = this.holder.context;
            RoomInfo localInfo = this.device;
            str = localInfo.getRoomLabel(false);
            int otherCount = this.rooms.size();
            if (otherCount > 0) {
                if (otherCount == 1) {
                    str = StringUtils.startBuilder(str).append(" + ").append(otherCount).append(context.getString(R.string.text_room)).toString();
                } else {
                    str = StringUtils.startBuilder(str).append(" + ").append(otherCount).append(context.getString(R.string.text_rooms)).toString();
                }
            }
        } else {
            Context context2 = this.holder.context;
            str = context2.getString(R.string.text_warning_not_found);
        }
        return str;
    }

    /** buildLabel under the name most callers use (routine rows, widget preset toast). */
    public final String resolveLabel() {
        return buildLabel();
    }

    /**
     * The label starts as cachedText or "", and that value is returned unchanged when the device
     * is missing or not playable.
     */
    public final String buildLabel() {
        String tempLabel = this.cachedText;
        if (tempLabel == null) {
            tempLabel = "";
        }
        if (this.device != null && this.device.isPlayable()) {
            RoomInfo master = this.device;
            // The device's udn and zoneIndex key every data request, so once a request for a list,
            // zone and device is pending, later calls do not send it again.
            String udn = master.getIdentity().getUdn();
            RoomInfo master2 = this.device;
            int zone = master2.zoneIndex;
            if (this.zoneIndex != -1) {
                RoomInfo localInfo = this.device;
                // With no remote preset store yet, a request is sent and this call returns the
                // earlier label; the name appears on a later call once the data has arrived.
                if (localInfo.remote == null) {
                    DeviceCommander mRoomController = this.holder.roomController;
                    DistributionManager mClientManager = mRoomController.clientManager;
                    if (!mClientManager.hasPendingRequest(20481, zone, udn)) {
                        DeviceCommander mRoomController2 = this.holder.roomController;
                        mRoomController2.sendCommand(20481, zone, udn);
                    }
                } else {
                    RoomInfo localInfo2 = this.device;
                    PresetStore mRemotePresets = localInfo2.remote;
                    // The size test admits zoneIndex 3 only when at least three presets exist, and
                    // then reads entry 2.
                    if (mRemotePresets.presets.size() > this.zoneIndex - 1) {
                        RoomInfo localInfo3 = this.device;
                        PresetStore mRemotePresets2 = localInfo3.remote;
                        KeyValue tempInfo = (KeyValue) mRemotePresets2.presets.get(this.zoneIndex - 1);
                        String tempName = tempInfo.value;
                        RoomInfo localInfo4 = this.device;
                        String tempName2 = localInfo4.getTranslatedName(tempInfo.key);
                        // Joins the preset value with the translated key, so the value "Jazz" with
                        // key translation "Radio" gives "Jazz (Radio)".
                        tempLabel = tempName + " (" + tempName2 + ")";
                        if (!tempLabel.equals(this.cachedText)) {
                            this.cachedText = tempLabel;
                        }
                    }
                }
            } else if (this.inputIndex != -1) {
                RoomInfo localInfo5 = this.device;
                if (localInfo5.commonList == null) {
                    DeviceCommander mRoomController3 = this.holder.roomController;
                    DistributionManager mClientManager2 = mRoomController3.clientManager;
                    if (!mClientManager2.hasPendingRequest(16385, zone, udn)) {
                        DeviceCommander mRoomController4 = this.holder.roomController;
                        mRoomController4.sendCommand(16385, zone, udn);
                    }
                } else {
                    RoomInfo localInfo6 = this.device;
                    ServiceNameCache mCommonPrefixes = localInfo6.commonList;
                    Context context = this.holder.context;
                    RoomInfo localInfo7 = this.device;
                    DeviceInfo mApiFeatures = localInfo7.features;
                    ServiceRegistry featureKey = mApiFeatures.tuner;
                    // The tuner registry from the device features is passed with the zero-based
                    // position, so inputIndex 1 reads entry 0. A null result keeps the previous
                    // label.
                    String tempName3 = mCommonPrefixes.getDisplayName(context, featureKey, this.inputIndex - 1);
                    if (tempName3 != null && !tempName3.equals(this.cachedText)) {
                        this.cachedText = tempName3;
                    }
                }
            } else if (this.presetIndex != -1) {
                // The preset, mode and scenario branches repeat the input branch against amList,
                // fmList and dabList, each with its own request code when the list is missing.
                RoomInfo localInfo8 = this.device;
                if (localInfo8.amList == null) {
                    DeviceCommander mRoomController5 = this.holder.roomController;
                    DistributionManager mClientManager3 = mRoomController5.clientManager;
                    if (!mClientManager3.hasPendingRequest(16396, zone, udn)) {
                        DeviceCommander mRoomController6 = this.holder.roomController;
                        mRoomController6.sendCommand(16396, zone, udn);
                    }
                } else {
                    RoomInfo localInfo9 = this.device;
                    ServiceNameCache mEntryList = localInfo9.amList;
                    Context context = this.holder.context;
                    RoomInfo localInfo10 = this.device;
                    DeviceInfo tempKey = localInfo10.features;
                    ServiceRegistry tempName4 = tempKey.tuner;
                    String tempName5 = mEntryList.getDisplayName(context, tempName4, this.presetIndex - 1);
                    if (tempName5 != null && !tempName5.equals(this.cachedText)) {
                        this.cachedText = tempName5;
                    }
                }
            } else if (this.modeIndex != -1) {
                RoomInfo localInfo11 = this.device;
                if (localInfo11.fmList == null) {
                    DeviceCommander mRoomController7 = this.holder.roomController;
                    DistributionManager mClientManager4 = mRoomController7.clientManager;
                    if (!mClientManager4.hasPendingRequest(16397, zone, udn)) {
                        DeviceCommander mRoomController8 = this.holder.roomController;
                        mRoomController8.sendCommand(16397, zone, udn);
                    }
                } else {
                    RoomInfo localInfo12 = this.device;
                    ServiceNameCache mFmImageIds = localInfo12.fmList;
                    Context context = this.holder.context;
                    RoomInfo localInfo13 = this.device;
                    DeviceInfo tempKey1 = localInfo13.features;
                    ServiceRegistry tempName6 = tempKey1.tuner;
                    String tempName7 = mFmImageIds.getDisplayName(context, tempName6, this.modeIndex - 1);
                    if (tempName7 != null && !tempName7.equals(this.cachedText)) {
                        this.cachedText = tempName7;
                    }
                }
            } else if (this.scenarioIndex != -1) {
                RoomInfo localInfo14 = this.device;
                if (localInfo14.dabList == null) {
                    DeviceCommander mRoomController9 = this.holder.roomController;
                    DistributionManager mClientManager5 = mRoomController9.clientManager;
                    if (!mClientManager5.hasPendingRequest(16398, zone, udn)) {
                        DeviceCommander mRoomController10 = this.holder.roomController;
                        mRoomController10.sendCommand(16398, zone, udn);
                    }
                } else {
                    RoomInfo localInfo15 = this.device;
                    ServiceNameCache mDabPrefixes = localInfo15.dabList;
                    Context context = this.holder.context;
                    RoomInfo localInfo16 = this.device;
                    DeviceInfo tempKey2 = localInfo16.features;
                    ServiceRegistry tempName8 = tempKey2.tuner;
                    String tempName9 = mDabPrefixes.getDisplayName(context, tempName8, this.scenarioIndex - 1);
                    if (tempName9 != null && !tempName9.equals(this.cachedText)) {
                        this.cachedText = tempName9;
                    }
                }
            } else if (this.listIndex != -1) {
                RoomInfo localInfo17 = this.device;
                if (localInfo17.deviceState == null) {
                    DeviceCommander mRoomController11 = this.holder.roomController;
                    DistributionManager mClientManager6 = mRoomController11.clientManager;
                    if (!mClientManager6.hasPendingRequest(20522, zone, udn)) {
                        DeviceCommander mRoomController12 = this.holder.roomController;
                        mRoomController12.sendCommand(20522, zone, udn);
                    }
                } else {
                    RoomInfo localInfo18 = this.device;
                    TextList mStateParams = localInfo18.deviceState;
                    // listIndex is used as it is, so listIndex 0 reads the first text.
                    String tempName10 = (String) mStateParams.texts.get(this.listIndex);
                    if (tempName10 != null && !tempName10.equals(this.cachedText)) {
                        this.cachedText = tempName10;
                    }
                }
            } else {
                // With no index set, the key's translation replaces the cache only when it is
                // non-null and differs from the cached text.
                RoomInfo localInfo19 = this.device;
                String tempName11 = localInfo19.getTranslatedName(this.key);
                if (tempName11 != null && !tempName11.equals(this.cachedText)) {
                    RoomInfo localInfo20 = this.device;
                    tempLabel = localInfo20.getTranslatedName(this.key);
                    this.cachedText = tempLabel;
                }
            }
            // Keeps the previous label (or an empty one) while the data is still missing
            if (this.cachedText != null) {
                tempLabel = this.cachedText;
            }
        }
        return tempLabel;
    }
}
