/*
 * Holds one zone's feature lists and its named parameter ranges. The list fields are final and
 * start empty, so code that parses system/getFeatures fills them in place rather than replacing
 * them. The getters below return these same list and map objects under other names. A change made
 * through one name is therefore seen through every other name for that field.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The features of one zone (one entry of the zone list of system/getFeatures).
 */
public class ZoneInfo extends ProgramBase {
    public String id;
    public boolean zoneB;
    public final ArrayList<String> funcList = new ArrayList<>();
    public final ArrayList<String> inputList = new ArrayList<>();
    public final ArrayList<String> surrDecoderTypeList = new ArrayList<>();
    public final ArrayList<String> auro3dListeningModeList = new ArrayList<>();
    public final ArrayList<String> auroMaticPresetList = new ArrayList<>();
    /**
     * Maps each range id to a ParamRange. Both addRangeStep and addRange write here, and getParams
     * returns this map itself.
     */
    public final HashMap<String, ParamRange> ranges = new HashMap<>();
    public final ArrayList<String> linkControlList = new ArrayList<>();
    public final ArrayList<String> linkAudioDelayList = new ArrayList<>();
    public final ArrayList<String> linkAudioQualityList = new ArrayList<>();
    public final ArrayList<String> toneControlModeList = new ArrayList<>();
    public final ArrayList<String> equalizerModeList = new ArrayList<>();
    public final ArrayList<String> cursorList = new ArrayList<>();
    public final ArrayList<String> menuList = new ArrayList<>();
    public final ArrayList<String> ccsSupported = new ArrayList<>();
    /**
     * Stays 0 unless the parsing code sets it.
     */
    public int sceneNum;

    /** A later range with the same id replaces the earlier one. */
    public final void addRangeStep(int min, int max, int step, String id) {
        ranges.put(id, new ParamRange(min, max, step));
    }

    // The names the demo profiles (DemoRoomController) use for the same lists.

    public final ArrayList<String> getFeatures() {
        // Returns the live funcList rather than a copy, so adding to the result adds to the zone's
        // features.
        return funcList;
    }

    public final ArrayList<String> getInputs() {
        // getOptions returns this same inputList.
        return inputList;
    }

    public final ArrayList<String> getSyncModes() {
        // Returns linkAudioDelayList.
        return linkAudioDelayList;
    }

    public final ArrayList<String> getModes() {
        // Returns linkControlList.
        return linkControlList;
    }

    public final ArrayList<String> getEqModes() {
        // getProgramOptions returns this same equalizerModeList.
        return equalizerModeList;
    }

    public final String getName() {
        // The name is the id field. A setName call changes the id that callers read.
        return id;
    }

    public final void setName(String name) {
        this.id = name;
    }

    /**
     * Forwards to addRangeStep, so the same replace-by-id rule holds. For example, adding volume
     * as 0..100 step 1 and then volume as 0..161 step 1 leaves only the second range.
     */
    public final void addRange(int min, int max, int step, String id) {
        addRangeStep(min, max, step, id);
    }

    // The names RoomInfo uses.

    public final ArrayList<String> getOptions() {
        return inputList;
    }

    public final ArrayList<String> getZoneOptions() {
        // Returns toneControlModeList.
        return toneControlModeList;
    }

    public final ArrayList<String> getProgramOptions() {
        return equalizerModeList;
    }

    public final boolean getSecondZoneEnabled() {
        // Reads the zoneB flag.
        return zoneB;
    }

    /** The range steps by id (volume, ...). */
    public final HashMap<String, ParamRange> getParams() {
        return ranges;
    }
}
