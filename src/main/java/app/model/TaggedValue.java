/*
 * Plain pair of a tag string and an int value.
 */
package app.model;

public final class TaggedValue {
    public String tag;
    public int value;
}
