/*
 * Reply carrying an enabled switch and an active switch, both starting false.
 */
package app.model;

public final class FlagState extends ProgramBase {

    public boolean enabled = false;

    public boolean active = false;
}
