/*
 * Holds a single string value with no behaviour.
 */
package app.model;

public final class Wrapper {
    public String value;
}
