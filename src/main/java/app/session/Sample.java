/*
 * Immutable record of one sample: a timestamp, a payload, capability flags, a min/max pair and a
 * count, all fixed at construction. The constructor takes the payload second, before the flags, so
 * its argument order differs from the field order.
 */
package app.session;

import app.animation2.ExceptionLimit;

public final class Sample {
    public final long timestamp;
    public final CapabilityFlags flags;
    public final double minValue;
    public final double maxValue;
    public final int count;
    public final ExceptionLimit payload;

    public Sample(final long timestamp, final ExceptionLimit payload, final CapabilityFlags flags, final double minValue, final double maxValue, final int count) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.flags = flags;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.count = count;
    }
}
