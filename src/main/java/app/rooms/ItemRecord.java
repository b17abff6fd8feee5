/*
 * Record whose timestamp and sequence are fixed at construction. Label, note, path and host start
 * null until callers assign them.
 */
package app.rooms;

public final class ItemRecord {
    public String label;
    public String note;
    public String path;
    public final long sequence;
    public final String timestamp;
    public String host;

    public ItemRecord(String timestamp, long sequence) {
        this.timestamp = timestamp;
        this.sequence = sequence;
    }
}
