package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The quality settings of one streaming service (netusb/getSettings): the current quality and playback mode and the options for each.
 */
public class QualitySetting {
    public final Object owner;
    public String quality;
    public String playback;
    public final ArrayList<Pair> qualityOptions = new ArrayList<>();
    public final ArrayList<Pair> playbackModeOptions = new ArrayList<>();

    public QualitySetting(Object owner, String quality, String playback) {
        this.owner = owner;
        this.quality = quality;
        this.playback = playback;
    }
}
