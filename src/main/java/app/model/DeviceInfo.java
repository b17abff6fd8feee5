package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of system/getFeatures: what the device and each of its zones support. Not the found device (that is app.discovery.DeviceInfo).
 */
public class DeviceInfo extends ProgramBase {
    public int zoneCount;
    public final ArrayList<String> funcList = new ArrayList<>();
    /** The inputs of input_list by id, in the order the device lists them. */
    public final LinkedHashMap<String, Input> inputs = new LinkedHashMap<>();
    public final HashMap<String, ParamRange> rangeSteps = new HashMap<>();
    public boolean updateCancelable;
    public int txConnectivityTypeMax;
    public final ArrayList<String> ymapList = new ArrayList<>();
    public final ArrayList<String> ypaoSpeakerUnitList = new ArrayList<>();
    public String webControlUrl;
    public int videoPresetNum;
    public BeamConfig speakerSettings;
    public final ArrayList<ZoneInfo> zones = new ArrayList<>();
    public ServiceRegistry tuner;
    public final ArrayList<String> netusbFuncList = new ArrayList<>();
    public int mcPlaylistNum;
    public final ArrayList<String> pandoraSortOptions = new ArrayList<>();
    public String netRadioType;
    public String bralavioVersion;
    public String siriusxmApiType;
    public String qobuzLoginType;
    public String tidalMode;
    public boolean amazonMusicQuality;
    public boolean amazonMusicPlaybackMode;
    public final ArrayList<String> serverZoneList = new ArrayList<>();
    public float distributionVersion;
    public final ArrayList<Integer> compatibleClients = new ArrayList<>();
    public int clientMax;
    public float mcSurroundVersion;
    public final ArrayList<String> mcSurroundFuncList = new ArrayList<>();
    public boolean masterSurroundPair;
    public boolean masterStereoPair;
    public boolean masterSubwooferPair;
    public boolean slaveSurroundPairLOrR;
    public boolean slaveSurroundPairLr;
    public boolean slaveSubwooferPair;
    public TimeSlots mcSpeakerSettings;
    public CategoryStore clock;
    public boolean ccsSupported;
    public final ArrayList<String> cdFuncList = new ArrayList<>();

    /** mc_speaker_settings under the name the surround speaker settings read. */
    public final TimeSlots getTimeSlots() {
        return mcSpeakerSettings;
    }

    /** The number of zones, as zone_num gives it. */
    public final int getCount() {
        return zoneCount;
    }

    /** A later input with the same id replaces the earlier one but keeps its place. */
    public final void addInput(String id, boolean distributionEnable, boolean renameEnable, boolean accountEnable, String playInfoType) {
        Input input = new Input();
        input.id = id;
        input.distributionEnable = distributionEnable;
        input.renameEnable = renameEnable;
        input.accountEnable = accountEnable;
        input.playInfoType = playInfoType;
        inputs.put(id, input);
    }

    /** One input of the device. */
    public static final class Input {
        public String id;
        public boolean distributionEnable;

        /** The name RoomInfo uses for accountEnable (the input signs in to an account: isFeatureEnabled, hasInputEnabled). */
        public final boolean getEnabled() {
            return accountEnable;
        }
        public boolean renameEnable;
        public boolean accountEnable;
        public String playInfoType;

        /** The input may be renamed (rename_enable). */
        public final boolean getRenamable() {
            return renameEnable;
        }
    }

    // The names the demo profiles (DemoRoomController) use.

    /** The system func_list. */
    public final ArrayList<String> getNames() {
        return funcList;
    }

    public final ArrayList<String> getSpeakerSets() {
        return ymapList;
    }

    public final ArrayList<String> getSourceFeatures() {
        return netusbFuncList;
    }

    public final HashMap<String, ParamRange> getRanges() {
        return rangeSteps;
    }

    public final ArrayList<ZoneInfo> getFeatureSets() {
        return zones;
    }

    public final ServiceRegistry getRegistry() {
        return tuner;
    }

    public final void setRegistry(ServiceRegistry registry) {
        this.tuner = registry;
    }

    public final CategoryStore getCategories() {
        return clock;
    }

    public final void setCategories(CategoryStore categories) {
        this.clock = categories;
    }

    public final BeamConfig getBeam() {
        return speakerSettings;
    }

    public final void setBeam(BeamConfig beam) {
        this.speakerSettings = beam;
    }

    // Distribution limits under the names the demo (DemoRoomController) uses.

    public final float getVolumeScale() {
        return distributionVersion;
    }

    public final void setVolumeScale(float value) {
        this.distributionVersion = value;
    }

    public final ArrayList<Integer> getVolumeSteps() {
        return compatibleClients;
    }

    public final int getMaxVolume() {
        return clientMax;
    }

    public final void setMaxVolume(int value) {
        this.clientMax = value;
    }

    /** The zones (DeviceCommander's name). */
    public final ArrayList<ZoneInfo> getZoneList() {
        return zones;
    }

    // The names RoomInfo uses.

    public final boolean getVolumePercentSupported() {
        return ccsSupported;
    }

    public final ArrayList<String> getFlags() {
        return cdFuncList;
    }

    public final CategoryStore getOutputs() {
        return clock;
    }

    public final ArrayList<String> getErrorFlags() {
        return mcSurroundFuncList;
    }

    public final ArrayList<String> getServices() {
        return netusbFuncList;
    }

    public final ArrayList<String> getSources() {
        return funcList;
    }

    public final ArrayList<String> getFlagsMain() {
        return serverZoneList;
    }

    public final boolean getCcsEnabled() {
        return ccsSupported;
    }

    public final ArrayList<String> getServerZones() {
        return serverZoneList;
    }

    // The names the settings screens use.

    /** The clock section (alarm_preset_list in extras), as the alarm source pager reads it (sourceIds). */
    public final CategoryStore getSourceInfo() {
        return clock;
    }

    /** The clock section (alarm_input_list in groups), as the alarm source list reads it (inputList). */
    public final CategoryStore getInputInfo() {
        return clock;
    }

    /** The qobuz login type ("oauth" signs in through the browser). */
    public final String getAuthType() {
        return qobuzLoginType;
    }

    /** The siriusxm api type ("everest" has no trial offer). */
    public final String getPlanType() {
        return siriusxmApiType;
    }

    /**
     * The distribution compatibility code (the distribution version as a whole number), the code a
     * link server's compatible_client list holds. Known once the features reply is read.
     */
    public final Integer getModelCode() {
        return Integer.valueOf((int) distributionVersion);
    }

    /** The features reply was read without error (response_code 0). */
    public final boolean getLoaded() {
        return responseCode == 0;
    }

    /** ccs support: gates the ccs status request (49155) of the diagnostics report. */
    public final boolean getSupportsDisklavier() {
        return ccsSupported;
    }

    /** The zones, indexed by zone number. */
    public final ArrayList<ZoneInfo> getZoneStatuses() {
        return zones;
    }

    public final ArrayList<ZoneInfo> getZoneFeatures() {
        return zones;
    }

    /** The inputs by id (renamable = renameEnable). */
    public final LinkedHashMap<String, Input> getSourceInfoMap() {
        return inputs;
    }
}
