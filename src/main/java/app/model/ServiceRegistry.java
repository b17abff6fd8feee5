/*
 * Registry of tuner function names and ParamRange entries by key, with at most one pending
 * AckResponse at a time.
 */
package app.model;



import java.util.ArrayList;
import java.util.HashMap;

public final class ServiceRegistry extends ProgramBase {
    public final ArrayList names = new ArrayList();

    public final HashMap entries = new HashMap();

    public AckResponse pending = null;

    public final void setPendingRequest(int code, String message) {
        // Each call builds a new response tied back to this registry and replaces any earlier
        // pending one.
        AckResponse r = new AckResponse();
        r.owner = this;
        r.message = message;
        r.code = code;
        this.pending = r;
    }

    public final void putService(int code1, int code2, int code3, String key) {
        ParamRange desc = new ParamRange(code1, code2, code3);
        // This is a HashMap put, so a repeated key replaces the earlier range.
        entries.put(key, desc);
    }

    public final void addName(String name) {
        names.add(name);
    }

    /** The band names (DeviceCommander's name for names). */
    public final ArrayList getBands() {
        // getBands and getFunctionList both return this same names list, not a copy, so names
        // added through addName show in both.
        return names;
    }

    /** The tuner func_list (names), as the alarm settings read it. */
    public final ArrayList getFunctionList() {
        return names;
    }
}
