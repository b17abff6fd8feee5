/*
 * Shared SourceItem that returns a Boolean flag value like BooleanFlagSupplier, but does not read
 * FlagRegistry.flags first.
 */
package app.analytics2;

import com.google.android.gms.internal.measurement.a9;
import com.google.android.gms.internal.measurement.y8;
import com.google.android.gms.internal.measurement.z8;

public final class CachedBooleanFlagSupplier implements SourceItem {

    public static final CachedBooleanFlagSupplier INSTANCE = new CachedBooleanFlagSupplier();

    @Override
    public final Object get() {
        ((a9) (z8) y8.m.l.b()).getClass();
        return ((Boolean) a9.a.b()).booleanValue();
    }
}
