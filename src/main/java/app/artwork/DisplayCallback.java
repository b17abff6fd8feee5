/*
 * Callback that receives whether a display-info load succeeded, along with its result.
 */
package app.artwork;

import app.model.DisplayInfo;

public interface DisplayCallback {
    void onResult(boolean success, DisplayInfo displayInfo);
}
