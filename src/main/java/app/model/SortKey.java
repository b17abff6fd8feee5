package app.model;

import app.util.StringUtils;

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
     * codes must be non-null on both sides, since each is iterated. SearchRequest sets its
     * sort.codes to an empty list, which meets this.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof SortKey) {
            SortKey another = (SortKey) other;
            String a = "", b = "";
            for (Object code : codes) {
                Integer c = (Integer) code;
                a = StringUtils.concat("", c);
            }
            for (Object code : another.codes) {
                Integer c = (Integer) code;
                b = StringUtils.concat("", c);
            }

            a = "" + ascending + priority + a + codes + first + first + second + third + fourth;
            b = "" + another.ascending + another.priority + b + another.codes + another.first +
                    another.first + another.second + another.third + another.fourth;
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
