/*
 * Reply wrapping one untyped list that stays null until it is assigned.
 */
package app.model;

import java.util.ArrayList;

public final class ListBox extends ProgramBase {
    public ArrayList values;
}
