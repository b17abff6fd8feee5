/*
 * Holds the netusb part of one event: boxed numbers for play error, time, preset number and
 * playing index, flags telling which lists or info changed, and type and result strings for
 * preset, play queue and playlist control.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The netusb part of a UDP event. A null value was not in the event.
 */
public class NetUsbEvent {
    public Integer playError;
    public String playMessage;
    public int multiplePlayErrors;
    public boolean accountUpdated;
    public Integer playTime;
    public boolean playInfoUpdated;
    public boolean listInfoUpdated;
    public String presetControlType;
    public Integer presetControlNum;
    public String presetControlResult;
    public boolean presetInfoUpdated;
    public boolean recentInfoUpdated;
    public Integer playingIndex;
    public String playQueueControlType;
    public String playQueueControlResult;
    public boolean playQueueUpdated;
    public String playlistControlType;
    public String playlistControlResult;
    /**
     * Starts empty rather than null, so callers can loop over it without a null check.
     */
    public ArrayList<Integer> playlistUpdatedIds = new ArrayList<>();
    public boolean playlistNameUpdated;
}
