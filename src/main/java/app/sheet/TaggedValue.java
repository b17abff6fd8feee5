/*
 * Immutable TaggedItem holding an int code and an arbitrary payload, both set in the constructor.
 */
package app.sheet;

public final class TaggedValue extends TaggedItem {
    public final int code;
    public final Object payload;

    public TaggedValue(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
