/*
 * Holds an enabled switch, seven zone slots (main and zone1 to zone6) and a count that is set
 * separately from the slots.
 */
package app.model;

public final class ZoneSet extends ProgramBase {
    public boolean enabled;

    public ZoneSlot main;

    public ZoneSlot zone1;

    public ZoneSlot zone2;

    public ZoneSlot zone3;

    public ZoneSlot zone4;

    public ZoneSlot zone5;

    public ZoneSlot zone6;

    public int count;

}
