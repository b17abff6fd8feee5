/*
 * Plain pair of a key string and a float weight.
 */
package app.model;

public final class Weight {
    public String key;
    public float weight;
}
