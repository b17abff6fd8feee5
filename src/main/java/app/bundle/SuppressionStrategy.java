package app.bundle;

import com.google.android.gms.internal.measurement.k3_2;

// Represents the different methods of adding suppressed throwables between `first` and `second` throwable.
public final class SuppressionStrategy extends k3_2 {
    public final int mode;

    public SuppressionStrategy(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void c(final Throwable t, final Throwable t2) {
        // Mode 0 discards t2. Any other mode uses Throwable.addSuppressed, which rejects self and
        // null.
        switch (mode) {
            default: {
                t.addSuppressed(t2);
                break;
            }
            case 0: {
                break;
            }
        }
    }
}
