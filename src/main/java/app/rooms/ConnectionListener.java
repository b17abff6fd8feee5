package app.rooms;

import app.discovery.DeviceInfo;
import app.model.AccessPointList;
import app.model.StationInfo;

/**
 * Callbacks for the setup flow. onError gets negative codes from this package, such as -1, -4,
 * -20151 and -20253.
 */
public interface ConnectionListener {
    void onMessage(String message);
    void onEnabledChanged(boolean enabled);
    void onDeviceFound(DeviceInfo deviceInfo);
    void onAccessPoints(AccessPointList list);
    void onSuccess();
    void onCancelled();
    void onStepChanged(int step);
    void onFinished();
    void onStarted();
    void onError(int error);
    void onTimeout();
    void onStationFound(StationInfo stationInfo);
}
