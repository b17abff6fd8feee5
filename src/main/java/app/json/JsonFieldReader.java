package app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields of one JSON object of a device reply without failing on a missing field or
 * one of another type: such a field reads as null (strings, objects, arrays and the nullable
 * getters), 0 (numbers) or false (booleans). The object itself may be null, which reads every
 * field as missing.
 */
public final class JsonFieldReader {
    /** The object read, or null. */
    public final Object json;

    public JsonFieldReader(JSONObject json) {
        this.json = json;
    }

    /** Parses the reply text; malformed JSON throws. */
    public JsonFieldReader(String text) throws JSONException {
        this.json = new JSONObject(text);
    }

    private Object value(String key) {
        if (!(json instanceof JSONObject)) {
            return null;
        }
        Object value = ((JSONObject) json).opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    // ---------------------------------------------------------------------------------------
    // Text

    public String getString(String key) {
        Object value = value(key);
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return null;
        }
        return value.toString();
    }

    public String readString(String key) {
        return getString(key);
    }

    // ---------------------------------------------------------------------------------------
    // Numbers

    /** The number as an Integer, or null when the field is missing or not a number. */
    public Integer getIntOrNull(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public Integer getNullableInt(String key) {
        return getIntOrNull(key);
    }

    public Integer getInteger(String key) {
        return getIntOrNull(key);
    }

    public Integer getNullableInteger(String key) {
        return getIntOrNull(key);
    }

    public int getIntOrDefault(int defaultValue, String key) {
        Integer value = getIntOrNull(key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key) {
        return getIntOrDefault(0, key);
    }

    public int readInt(String key) {
        return getInt(key);
    }

    public long getLong(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    // ---------------------------------------------------------------------------------------
    // Booleans

    /** The boolean, or null when the field is missing or not a boolean. */
    public Boolean getNullableBoolean(String key) {
        Object value = value(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = (String) value;
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public Boolean getBooleanOrNull(String key) {
        return getNullableBoolean(key);
    }

    public boolean getBoolean(String key) {
        Boolean value = getNullableBoolean(key);
        return value != null && value;
    }

    public boolean readBoolean(String key) {
        return getBoolean(key);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    // ---------------------------------------------------------------------------------------
    // Objects and arrays

    public JSONObject getObject(String key) {
        Object value = value(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONObject getJSONObject(String key) {
        return getObject(key);
    }

    public JSONObject getJsonObject(String key) {
        return getObject(key);
    }

    public JSONObject readObject(String key) {
        return getObject(key);
    }

    public JSONArray getArray(String key) {
        Object value = value(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public JSONArray getJSONArray(String key) {
        return getArray(key);
    }

    public JSONArray readArray(String key) {
        return getArray(key);
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
