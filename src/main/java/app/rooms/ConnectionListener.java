package app.rooms;

import app.discovery.DeviceInfo;
import app.model.AccessPointList;
import app.model.StationInfo;

/**
 * Callbacks for the setup flow (the setup wizard implements them). onWizardFailed gets negative
 * codes from this package, such as -1, -3, -4, -20151 and -20253.
 */
public interface ConnectionListener {
    void onDeviceSelected(String controlUrl);
    void onConnectingChanged(boolean show);
    void onDeviceDescription(DeviceInfo deviceInfo);
    void onStationInfo(StationInfo stationInfo);
    void onWaitingStep0();
    void onWaitingStep1();
    void onWaitingStep2();
    void checkSavedWifi();
    void onConnectProgress(int value);
    void onWizardFailed(int error);
    void onWizardStep(int step);
    void showWaitingDialog();
    void updateApList(AccessPointList list);

    // The names the setup manager and its tasks use.

    default void onError(int error) {
        onWizardFailed(error);
    }

    default void onDeviceInfo(DeviceInfo deviceInfo) {
        onDeviceDescription(deviceInfo);
    }

    default void onRequestStarted() {
        showWaitingDialog();
    }
}
