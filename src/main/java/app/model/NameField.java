/*
 * Reply carrying a single name string, null until it is set.
 */
package app.model;

public final class NameField extends ProgramBase {
    public String name;
}
