/*
 * Plain holder for a key, a value and a kind, with no behaviour.
 */
package app.model;

public final class KeyValue {
    public String key;
    public String value;
    public int kind;
}
