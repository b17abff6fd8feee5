/*
 * One preset row, written by ServiceNameCache.addEntry and read back by getDisplayName.
 */
package app.model;

public final class CachedEntry {
    public String name;
    public int band;
    public String label;
}
