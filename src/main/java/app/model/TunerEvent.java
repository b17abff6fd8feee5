package app.model;

/**
 * The tuner part of a UDP event.
 */
public class TunerEvent {
    public boolean playInfoUpdated;
    public boolean presetInfoUpdated;
}
