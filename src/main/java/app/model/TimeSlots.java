/*
 * Eight AckResponse slots, slot0 through slot7, each null until it is set.
 */
package app.model;



public final class TimeSlots extends ProgramBase {
    public AckResponse slot0;
    public AckResponse slot1;
    public AckResponse slot2;
    public AckResponse slot3;

    public AckResponse slot4;

    public AckResponse slot5;

    public AckResponse slot6;

    public AckResponse slot7;
}
