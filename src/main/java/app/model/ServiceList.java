/*
 * Holds ServiceEntry rows and answers flag questions about them. Both methods return false when
 * items is null or empty.
 */
package app.model;

import java.util.ArrayList;

public final class ServiceList extends ProgramBase {
    public ArrayList items;

    public final boolean isFirstFlagSet() {
        if (items != null && items.size() > 0) {
            return ((ServiceEntry) items.get(0)).enabled;
        }
        return false;
    }

    public final boolean isFlagSetFor(String ip) {
        if (items != null && items.size() > 0) {
            // A null ip returns the first row's flag without searching. Otherwise the first row
            // whose serviceId equals ip decides, and no match gives false.
            if (ip == null) {
                return ((ServiceEntry) items.get(0)).flag;
            }
            for (Object o : items) {
                ServiceEntry entry = (ServiceEntry) o;
                if (entry != null && ip.equals(entry.serviceId)) {
                    return entry.flag;
                }
            }
        }
        return false;
    }
}
