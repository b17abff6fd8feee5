package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The speaker settings features of one channel: attribute flags, m ranges by id, n subwoofer crossover values, o speaker sizes by id.
 */
public class SpeakerParams {
    public final Object owner;
    public final int attribute;
    public final HashMap<String, ParamRange> m = new HashMap<>();
    public final ArrayList<Integer> n = new ArrayList<>();
    public final HashMap<String, ArrayList<String>> o = new HashMap<>();

    public SpeakerParams(Object owner, int attribute) {
        this.owner = owner;
        this.attribute = attribute;
    }

    /** A later range with the same id replaces the earlier one. */
    public final void a(int min, int max, int step, String id) {
        m.put(id, new ParamRange(min, max, step));
    }

    public final boolean c(int flag) {
        return (flag & this.attribute) > 0;
    }

    // The names the demo (DemoRoomController) uses.

    public final ArrayList<Integer> getLevels() {
        return n;
    }

    public final HashMap<String, ArrayList<String>> getSpeaker_size() {
        return o;
    }

    public final void addRange(int min, int max, int step, String id) {
        a(min, max, step, id);
    }
}
