/*
 * Plain holder of four strings with no behaviour.
 */
package app.model;

public final class Quad {
    public String first;
    public String second;
    public String third;
    public String fourth;
}
