package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object built up value by value; putValue takes the value first and the key second.
 * toString gives the JSON text.
 */
public final class JsonParams {
    public final JSONObject json = new JSONObject();
    public final int capacity;

    public JsonParams(int capacity) {
        this.capacity = capacity;
    }

    public final JsonParams putValue(Object value, String key) throws JSONException {
        json.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
