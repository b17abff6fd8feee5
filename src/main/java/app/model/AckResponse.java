package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A range holder for one speaker channel (owner and attribute, ranges by id), also used for a pending preset request (code and message) and for an acknowledgement reply (type, location, ack).
 */
public class AckResponse {
    public Object owner;
    public String message;
    public int code;
    public int attribute;
    public final HashMap<String, ParamRange> ranges = new HashMap<>();
    public int type;
    public String location;
    public String ack;

    public AckResponse() {
    }

    public AckResponse(Object owner, int attribute) {
        this.owner = owner;
        this.attribute = attribute;
    }

    /** The ranges by id, as the surround speaker settings read them. */
    public final HashMap<String, ParamRange> getValues() {
        return ranges;
    }

    /** Whether the channel's attribute has the flag (FeatureFlags.distanceFlag, levelFlag ...). */
    public final boolean supports(int flag) {
        return (flag & this.attribute) != 0;
    }

    /** A later range with the same id replaces the earlier one. */
    public final void addRangeStep(int min, int max, int step, String id) {
        ranges.put(id, new ParamRange(min, max, step));
    }
}
