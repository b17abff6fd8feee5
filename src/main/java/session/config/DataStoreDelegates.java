/*
 * Holds, in a one-element static array filled once when the class loads, the reflection reference
 * for the dataStore property. That property's getter takes a Context and returns a DataStore.
 */
package session.config;

import app.reflect.Property;
import app.util.CallableReference;
import app.util.PropertyReference;
import app.util.Reflection;

public final class DataStoreDelegates {
    // Metadata of the Context.dataStore delegated property.
    public static final Property[] delegates;

    static {
        Property[] properties = new Property[1];
        PropertyReference reference = new PropertyReference(CallableReference.NO_RECEIVER, DataStoreDelegates.class, "dataStore",
                "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        Reflection.factory.getClass();
        properties[0] = reference;
        delegates = properties;
    }
}
