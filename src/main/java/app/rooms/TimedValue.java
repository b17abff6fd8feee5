/*
 * Holds a string value paired with a long timestamp.
 */
package app.rooms;

public final class TimedValue {
    public String value;
    public long timestamp;
}
