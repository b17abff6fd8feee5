/*
 * List of ProgramSpec entries with a selection that starts at -1. Each spec copies language and
 * country from here when it is built.
 */
package app.model;

import java.util.ArrayList;

public final class ProgramInfo extends ProgramBase {
    public final ArrayList<ProgramSpec> items = new ArrayList<>();

    public int selected = -1;

    public int rdsIndex;

    public int flags;

    public String text;

    public int stationId;

    public String language;

    public String country;
}
