package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The mc_surround part of the distribution info: b id, c role, d status, e slaves, f master, g_3 build_disable entries.
 */
public class McSurroundInfo {
    public int b;
    public String c;
    public String d;
    public final ArrayList<SlaveInfo> e = new ArrayList<>();
    public SlaveInfo f;
    public final ArrayList<TagList> g_3 = new ArrayList<>();
}
