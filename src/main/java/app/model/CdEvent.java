package app.model;

/**
 * The cd part of a UDP event: a play_info_updated, b device_status, c play_time (null when not in the event).
 */
public class CdEvent {
    public final EventData owner;
    public boolean a;
    public String b;
    public Integer c;

    public CdEvent(EventData owner) {
        this.owner = owner;
    }
}
