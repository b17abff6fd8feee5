package app.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reply of system/getNameText: the names of the zones, inputs and sound programs by id.
 */
public class NameText extends ProgramBase {
    public final LinkedHashMap<String, String> zones = new LinkedHashMap<>();
    public final HashMap<String, String> inputs = new HashMap<>();
    public final HashMap<String, String> soundPrograms = new HashMap<>();

    public final void addZone(String id, String text) {
        zones.put(id, text);
    }

    /** Zone 0 is "main", zones 1 to 3 are "zone2" to "zone4"; null when the reply has no such zone. */
    public final String getZoneName(int zoneIndex) {
        String id = "main";
        switch (zoneIndex) {
            case 1:
                id = "zone2";
                break;
            case 2:
                id = "zone3";
                break;
            case 3:
                id = "zone4";
                break;
        }
        return zones.get(id);
    }

    // The names the demo (DemoRoomController) uses.

    public final void addName(String id, String text) {
        addZone(id, text);
    }

    public final HashMap<String, String> getInput_list() {
        return inputs;
    }

    public final HashMap<String, String> getLabels() {
        return soundPrograms;
    }

    // The name RoomInfo uses for the input texts.

    public final HashMap<String, String> getOverrides() {
        return inputs;
    }
}
