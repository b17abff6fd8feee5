/*
 * Value object pairing a name with a property map, where equality and hashing use both. of builds
 * a descriptor with an empty immutable map, and builder passes the name and the constant 1 to a
 * FieldDescriptorBuilder.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

import app.analytics2.FieldDescriptorBuilder;

public final class FieldDescriptor {

    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptorBuilder builder(String name) {
        return new FieldDescriptorBuilder(name, 1);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fd = (FieldDescriptor) obj;
        return name.equals(fd.name) && properties.equals(fd.properties);
    }

    @Override
    public final int hashCode() {
        // Computes 31 * name hash + properties hash from the same two fields equals compares, so
        // equal descriptors always hash alike.
        return properties.hashCode() + (name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Prints only the map's values, not its keys. Two descriptors whose properties differ only
        // in keys therefore print the same while being unequal.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }
}
