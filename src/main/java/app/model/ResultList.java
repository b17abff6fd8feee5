/*
 * Reply wrapping one untyped result list, null until it is assigned.
 */
package app.model;

import java.util.ArrayList;

public final class ResultList extends ProgramBase {
    public ArrayList items;
}
