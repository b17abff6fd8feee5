package app.requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a request sent by JsonSendTask, which reads it from target.
 */
public final class ParamBuilder {
    public final JSONObject target = new JSONObject();

    public ParamBuilder(int kind) {
    }

    /**
     * Sets key to value (value first, as the callers write it).
     */
    public final void put(Object value, String key) throws JSONException {
        target.put(key, value);
    }
}
