/*
 * Callback for one result: event name, status code, error, payload bytes and data map.
 */
package app.analytics2;

import java.util.Map;

public interface ResultListener
{
    void onResult(String eventName, int statusCode, Throwable error,
                  byte[] payload, Map data);
}
