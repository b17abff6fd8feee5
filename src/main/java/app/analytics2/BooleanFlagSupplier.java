/*
 * Shared SourceItem whose get unboxes a Boolean flag value and returns it boxed again; a null
 * value would throw NullPointerException during unboxing.
 */
package app.analytics2;

import com.google.android.gms.internal.measurement.b7_2;
import com.google.android.gms.internal.measurement.c7_2;
import com.google.android.gms.internal.measurement.d7_2;

import java.util.List;

public final class BooleanFlagSupplier implements SourceItem {

    public static final BooleanFlagSupplier INSTANCE = new BooleanFlagSupplier();

    @Override
    public final Object get() {
        // reading the field initialises the flag registry
        List flags = FlagRegistry.flags;
        ((d7_2) (c7_2) b7_2.m.l.b()).getClass();
        return ((Boolean) d7_2.a.b()).booleanValue();
    }
}
