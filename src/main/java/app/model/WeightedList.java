package app.model;

import java.util.ArrayList;

/**
 * Looks up a float weight by key in an untyped list of Weight rows.
 */
public final class WeightedList extends ProgramBase {
    public ArrayList weights;

    public final float getWeight(String key) {
        for (Object f : weights) {
            Weight w = (Weight) f;
            // Returns the weight of the first matching row. Null rows are skipped, and a missing
            // key gives -1.0. weights must be non-null before this loop runs.
            if (w != null && w.key.equals(key)) return w.weight;
        }
        return -1.0f;
    }
}
