/*
 * Sort settings compared by value. equals and hashCode use the same seven fields, so equal keys
 * also hash alike.
 */
package app.model;

import java.util.ArrayList;
import java.util.Objects;

public final class SortKey {
    public boolean ascending;
    public int priority;
    public String first;
    public String second;
    public String third;
    public String fourth;

    public ArrayList codes;

    /**
     * codes must be non-null on this side. SearchRequest sets its sort.codes to an empty list,
     * which meets this.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SortKey) {
            SortKey another = (SortKey) other;
            // ascending and priority are checked first, then codes through List.equals, which
            // compares the elements in order. The four strings follow, and a null one matches only
            // null.
            return ascending == another.ascending && priority == another.priority
                    && codes.equals(another.codes) && Objects.equals(first, another.first)
                    && Objects.equals(second, another.second) && Objects.equals(third, another.third)
                    && Objects.equals(fourth, another.fourth);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ascending, priority, codes, first, second, third, fourth);
    }
}
