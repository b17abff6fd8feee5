/*
 * Receives either the resulting DeviceInfo or a data-free failure signal.
 */
package app.tasks;

import app.discovery.DeviceInfo;

public interface ResultListener {
    void onResult(DeviceInfo result);

    void onFailure();
}
