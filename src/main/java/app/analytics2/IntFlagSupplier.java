/*
 * Shared SourceItem that returns a Long flag value narrowed to int, so values outside int range
 * wrap; for example 4294967297 becomes 1.
 */
package app.analytics2;

import com.google.android.gms.internal.measurement.h7_2;
import com.google.android.gms.internal.measurement.j7;

import java.util.List;

public final class IntFlagSupplier implements SourceItem {

    public static final IntFlagSupplier INSTANCE = new IntFlagSupplier();

    @Override
    public final Object get() {
        // reading the field initialises the flag registry
        List flags = FlagRegistry.flags;
        ((j7) h7_2.m.b()).getClass();
        return (int) ((Long) j7.D.b()).longValue();
    }
}
