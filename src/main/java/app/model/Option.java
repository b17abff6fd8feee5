/*
 * Plain option holding a label, a numeric code and an enabled switch.
 */
package app.model;

public final class Option {
    public String label;
    public int code;
    public boolean enabled;

}
