/*
 * Keeps a fixed two-way mapping between Priority constants and integers: DEFAULT is 0, VERY_LOW is
 * 1 and HIGHEST is 2. The reverse SparseArray is filled from the HashMap in the static block, so
 * both directions always agree.
 */
package priority;

import android.util.SparseArray;

import java.util.HashMap;

import transport.Priority;

import util.StringUtils;

public abstract class PriorityMapping {

    public static final SparseArray priorityByValue;

    public static final HashMap valueByPriority;

    static {
        SparseArray byValue = new SparseArray();
        priorityByValue = byValue;
        HashMap byPriority = new HashMap();
        valueByPriority = byPriority;
        byPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        for (Object o : valueByPriority.keySet()) {
            Priority priority = (Priority) o;
            priorityByValue.append((Integer) valueByPriority.get(priority), priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer v = (Integer) valueByPriority.get(priority);
        if (v == null) {
            // This is reached only for a Priority that was not put into the map above.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        } else {
            return v;
        }
    }

    public static Priority fromValue(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority == null) {
            // Any integer other than 0, 1 or 2, for example 3, ends up here.
            throw new IllegalArgumentException(StringUtils.concat("Unknown Priority for value ", value));
        } else {
            return priority;
        }
    }
}
