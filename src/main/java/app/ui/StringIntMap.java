/*
 * A raw HashMap meant for String keys and Integer values. Its lookups and removals treat a key
 * that isn't a String, or a value that isn't an Integer, as absent instead of passing it to
 * HashMap. put is inherited unchanged, so the types are not enforced on insert.
 */
package app.ui;

import java.util.HashMap;

public final class StringIntMap extends HashMap {
    @Override // java.util.HashMap
    public final boolean containsKey(Object obj) {
        if (!(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override // java.util.HashMap
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof Integer)) {
            return false;
        }
        return super.containsValue((Integer) obj);
    }

    @Override // java.util.HashMap
    public final Object get(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (Integer) super.get((String) obj);
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Object getOrDefault(Object obj, Object obj2) {
        // A non-String key returns the given default unchanged. For a String key, a default or
        // stored value that isn't an Integer makes the cast throw ClassCastException.
        return !(obj instanceof String) ? obj2 : (Integer) super.getOrDefault((String) obj, (Integer) obj2);
    }

    @Override // java.util.HashMap
    public final Object remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (Integer) super.remove((String) obj);
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (!(obj2 instanceof Integer)) {
            return false;
        }
        return super.remove((String) obj, (Integer) obj2);
    }
}
