/*
 * Streams Java values as JSON through one Android JsonWriter. The class is both the context an
 * ObjectEncoder fills with named fields and the context a ValueEncoder writes a bare value into.
 * writeValue does the dispatch: it maps nulls, numbers, arrays, collections and maps to JSON
 * directly, then looks up a registered ObjectEncoder or ValueEncoder by exact class, then handles
 * enums, and finally wraps the fallback encoder's output in an object. Encoders call back into the
 * add methods, which recurse into writeValue for nested values.
 */
package app.json2;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.descriptor.EncodingException;
import app.descriptor.FieldDescriptor;
import app.descriptor.ObjectEncoder;
import app.descriptor.ObjectEncoderContext;
import app.descriptor.ValueEncoder;
import app.descriptor.ValueEncoderContext;

public final class JsonDataEncoder implements ValueEncoderContext, ObjectEncoderContext {
    /**
     * Set to true in the constructor; checkActive refuses every later write once it is false.
     */
    public final boolean active;
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    /**
     * Used only for values that no earlier branch of writeValue matched; its output is wrapped in
     * beginObject/endObject.
     */
    public final ObjectEncoder fallbackEncoder;
    /**
     * When true, null object fields and null map values are left out entirely. When false, they
     * are written as JSON null.
     */
    public final boolean ignoreNullValues;

    public JsonDataEncoder(Writer writer, HashMap objectEncoders, HashMap valueEncoders, FallbackObjectEncoder fallbackObjectEncoder, boolean ignoreNullValues) {
        this.active = true;
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackObjectEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    public final void checkActive() {
        if (!active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    /**
     * With ignoreNullValues set, a null value skips both the name and the value, so "a":null is
     * never emitted. Otherwise the name is written first, followed by null or the encoded value.
     */
    public final JsonDataEncoder writeField(Object object, String fieldName) throws IOException {
        if (ignoreNullValues) {
            if (object != null) {
                checkActive();
                jsonWriter.name(fieldName);
                writeValue(object);
            }
            return this;
        }
        checkActive();
        jsonWriter.name(fieldName);
        if (object == null) {
            jsonWriter.nullValue();
            return this;
        }
        writeValue(object);
        return this;
    }

    @Override
    public final ObjectEncoderContext addObjectField(FieldDescriptor field, Object value) throws IOException {
        String fieldName = field.name;
        writeField(value, fieldName);
        return this;
    }

    @Override
    public final ObjectEncoderContext addIntField(FieldDescriptor field, int value) throws IOException {
        String fieldName = field.name;
        checkActive();
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addLongField(FieldDescriptor field, long value) throws IOException {
        String fieldName = field.name;
        checkActive();
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addBooleanField(FieldDescriptor field, boolean value) throws IOException {
        String fieldName = field.name;
        checkActive();
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addDoubleField(FieldDescriptor field, double value) throws IOException {
        String fieldName = field.name;
        checkActive();
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext addBoolean(boolean value) throws IOException {
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext addString(String value) throws IOException {
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    /**
     * The checks run in a fixed order. Number and array tests come before the encoder lookups, so
     * registered encoders never see numbers or arrays. A null here always becomes JSON null,
     * whatever ignoreNullValues says.
     */
    public final JsonDataEncoder writeValue(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (value instanceof Number) {
            jsonWriter.value((Number) value);
            return this;
        }
        if (value.getClass().isArray()) {
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                checkActive();
                // Byte arrays become one Base64 string instead of a JSON array. Flag 2 is
                // Base64.NO_WRAP, so no line breaks are added; bytes {1,2,3} give "AQID".
                jsonWriter.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            jsonWriter.beginArray();
            if (value instanceof int[]) {
                for (int intEl : (int[]) value) {
                    jsonWriter.value(intEl);
                }
            } else if (value instanceof long[]) {
                for (long longEl : (long[]) value) {
                    checkActive();
                    jsonWriter.value(longEl);
                }
            } else if (value instanceof double[]) {
                for (double doubleEl : (double[]) value) {
                    jsonWriter.value(doubleEl);
                }
            } else if (value instanceof boolean[]) {
                for (boolean booleanEl : (boolean[]) value) {
                    jsonWriter.value(booleanEl);
                }
            } else if (value instanceof Number[]) {
                for (Number numberEl : (Number[]) value) {
                    writeValue(numberEl);
                }
            } else {
                for (Object objEl : (Object[]) value) {
                    writeValue(objEl);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object iter : (Collection) value) {
                writeValue(iter);
            }
            jsonWriter.endArray();
            return this;
        }
        if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> element : ((Map<?, ?>) value).entrySet()) {
                Object key = element.getKey();
                try {
                    // Any key type other than String raises EncodingException naming the key and
                    // its class. Values go through writeField, so ignoreNullValues also drops null
                    // map values.
                    String stringKey = (String) key;
                    writeField(element.getValue(), stringKey);
                } catch (ClassCastException ex) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), ex);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        Class<?> klass = value.getClass();
        // The lookup uses the exact runtime class, so a subclass of a registered type does not
        // match and falls through.
        ObjectEncoder<?> encoder = objectEncoders.get(klass);
        if (encoder != null) {
            ObjectEncoder<Object> fleetEncoder = (ObjectEncoder<Object>) encoder;
            // The object encoder only adds fields, so the braces around its output are written
            // here.
            jsonWriter.beginObject();
            fleetEncoder.encode(value, this);
            jsonWriter.endObject();
            return this;
        }
        Class<?> klass3 = value.getClass();
        ValueEncoder<?> encoder2 = valueEncoders.get(klass3);
        if (encoder2 != null) {
            ValueEncoder<Object> fleetEncoder2 = (ValueEncoder<Object>) encoder2;
            // A value encoder writes its own scalar through addString or addBoolean, with no
            // surrounding object.
            fleetEncoder2.encode(value, this);
            return this;
        }
        if (value instanceof Enum) {
            // NumberedEnum constants are written as their number; other enums as their constant
            // name, so RED becomes "RED".
            if (value instanceof NumberedEnum) {
                int enumValue = ((NumberedEnum) value).getNumber();
                checkActive();
                jsonWriter.value(enumValue);
                return this;
            }
            String enumValue = ((Enum<?>) value).name();
            checkActive();
            jsonWriter.value(enumValue);
            return this;
        }
        jsonWriter.beginObject();
        fallbackEncoder.encode(value, this);
        jsonWriter.endObject();
        return this;
    }
}
