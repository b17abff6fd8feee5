/*
 * Four optional strings compared by value.
 */
package app.model;

import java.util.Objects;

public final class Tuple4 {
    public String first;
    public String second;

    public String third;

    public String fourth;

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof Tuple4) {
            Tuple4 another = (Tuple4) other;
            // Objects.equals lets null match null. hashCode hashes the same four fields, so tuples
            // that are equal here also hash alike.
            return Objects.equals(first, another.first) && Objects.equals(second, another.second)
                    && Objects.equals(third, another.third) && Objects.equals(fourth, another.fourth);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third, fourth);
    }
}
