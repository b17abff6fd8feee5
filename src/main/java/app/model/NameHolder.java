/*
 * Reply holding one name string that starts null.
 */
package app.model;

public final class NameHolder extends ProgramBase {
    public String name;
}
