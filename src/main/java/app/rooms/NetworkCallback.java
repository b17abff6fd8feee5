/*
 * Reports results of network and account requests as request codes with statuses and response
 * strings. Its two default methods forward to onUpdateResult and onRegistrationResult with the
 * arguments in the same order.
 */
package app.rooms;

import app.discovery.DeviceInfo;

public interface NetworkCallback {
    void onAssetList(DeviceInfo deviceInfo, int requestType);

    void onDeviceInfo(int requestType, String response);

    void onFetchResult(DeviceInfo deviceInfo, int requestType);

    void onLoginResult(int requestType, String response);

    void onRegistrationResult(int requestType, int status, String response);

    void onTokenReceived(String token);

    void onUpdateResult(int requestType, int status, String response);

    void onAccountError(int requestType, int status, String response, String detail);

    void onAccountLoaded(int requestType, int status, String response, String detail, String extra);

    void onStatusChanged(int requestType, String response);

    /** The name DeviceCommander uses for onUpdateResult. */
    default void notifyUpdate(int zoneIndex, int command, String controlUrl) {
        onUpdateResult(zoneIndex, command, controlUrl);
    }

    /** The name the put replies use for onRegistrationResult. */
    default void onStatusChanged(int command, int result, String controlUrl) {
        // This overloads the two-argument onStatusChanged; only the (int, int, String) form
        // forwards.
        onRegistrationResult(command, result, controlUrl);
    }
}
