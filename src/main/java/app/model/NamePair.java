/*
 * Reply holding a name string and a value string, both null until set.
 */
package app.model;

public final class NamePair extends ProgramBase {

    public String name;

    public String value;
}
