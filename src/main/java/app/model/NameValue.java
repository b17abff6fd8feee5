/*
 * Plain pair of a key string and a value string.
 */
package app.model;

public final class NameValue {
    public String value;
    public String key;
}
