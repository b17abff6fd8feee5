package app.model;

/**
 * The part of a UDP event for one zone (main, zone2 to zone4). A null value was not in the event.
 */
public class ZoneEvent {
    public String power;
    public String input;
    public Integer volume;
    public Boolean mute;
    public String soundProgram;
    public Boolean pureDirect;
    public Boolean direct;
    public Boolean enhancer;
    public boolean statusUpdated;
    public boolean signalInfoUpdated;
}
