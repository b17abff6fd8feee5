/*
 * Reply carrying three strings, each null until it is set.
 */
package app.model;

public final class Record3 extends ProgramBase {
    public String first;
    public String second;
    public String third;

}
