/*
 * Reply with two boolean switches, both false until they are set.
 */
package app.model;

public final class FlagPair extends ProgramBase {

    public boolean enabled = false;

    public boolean active = false;
}
