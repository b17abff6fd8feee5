package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One build_disable entry of the distribution info: a role and why it cannot build.
 */
public class BuildDisableEntry {
    public String role;
    public ArrayList<String> reasons = new ArrayList<>();
}
