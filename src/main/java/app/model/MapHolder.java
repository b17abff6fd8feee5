package app.model;

import java.util.HashMap;

/**
 * map may be null until assigned.
 */
public final class MapHolder extends ProgramBase {
    public HashMap map;
}
