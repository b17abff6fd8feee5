/*
 * Reply carrying one untyped list, which stays null until it is assigned.
 */
package app.model;

import java.util.ArrayList;

public final class ArrayHolder extends ProgramBase {
    public ArrayList values;
}
