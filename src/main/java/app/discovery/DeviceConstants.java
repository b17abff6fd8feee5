/*
 * Holds one shared integer constant, DEFAULT_VALUE, assigned zero when the class first loads.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DeviceConstants {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new HashMap<>();
        new ArrayList<>();
    }
}
