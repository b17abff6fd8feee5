/*
 * Receives a finished task's device plus the name, code and level XmlParseTask.onTaskComplete
 * passes.
 */
package app.tasks;

import app.discovery.DeviceInfo;

public interface TaskCallback {
    void onComplete(DeviceInfo newDevice, String url, int id, int errorRes);
}
