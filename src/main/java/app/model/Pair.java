/*
 * Named bit mask. hasMask is true when a value shares any bit with it: mask 6 and value 2 give
 * true.
 */
package app.model;

public final class Pair {
    public final String name;

    public final int mask;

    public Pair(String name, int mask) {
        this.name = name;
        this.mask = mask;
    }

    public final boolean hasMask(int v) {
        return (v & mask) > 0;
    }
}
