/*
 * Collects one device event: zone sections keyed by zone id, optional tuner, netusb and cd
 * sections, flags telling which system settings changed, and the type, result and error code of
 * surround and clock control requests.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One UDP event datagram pushed by a device: the *_updated flags and values of each section.
 */
public class EventData {
    public HashMap<String, ZoneEvent> zones = new HashMap<>();
    public TunerEvent tuner;
    public NetUsbEvent netUsb;
    public CdEvent cd;
    public boolean nameTextUpdated;
    public boolean funcStatusUpdated;
    public boolean speakerSettingsUpdated;
    public boolean tagUpdated;
    public boolean bluetoothInfoUpdated;
    public boolean bluetoothDeviceListUpdated;
    public boolean locationInfoUpdated;
    public boolean ypaoConfigUpdated;
    public boolean disklavierSettingsUpdated;
    public boolean distInfoUpdated;
    public String mcSurroundControlType;
    public String mcSurroundControlResult;
    /**
     * A plain int, so an event without an error code leaves 0, which cannot be told apart from a
     * real code of 0.
     */
    public int mcSurroundErrorCode;
    public boolean mcSpeakerSettingsUpdated;
    public boolean clockSettingsUpdated;
    public boolean clockStatusUpdated;
    public String clockControlType;
    public String clockControlResult;
}
