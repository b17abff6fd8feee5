package app.model;

import app.util.StringUtils;

import java.util.ArrayList;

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
            return a.equals(b);
        }
        return false;
    }
}
