/*
 * Reply carrying one untyped item list, null until it is assigned.
 */
package app.model;

import java.util.ArrayList;

public final class ProgramItems extends ProgramBase {
    public ArrayList items;
}
