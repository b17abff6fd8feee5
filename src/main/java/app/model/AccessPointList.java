package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of system/getApList. stealthApList stays null when the reply has no stealth_ap_list.
 */
public class AccessPointList extends ProgramBase {
    public final ArrayList<AccessPoint> accessPoints = new ArrayList<>();
    public ArrayList<AccessPoint> stealthApList;

    /** The visible access points, under the names the setup wizard reads them by. */
    public final ArrayList<AccessPoint> getApList() {
        return accessPoints;
    }

    public final ArrayList<AccessPoint> getEntries() {
        return accessPoints;
    }

    /** The stealth access points (StatusReport's name). */
    public final ArrayList<AccessPoint> getSecondary() {
        return stealthApList;
    }
}
