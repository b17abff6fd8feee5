package app.bralavio;

public final class QueuedCommand {
    public int type = 0;
    public int what = 0;
    public String argument = null;
    /**
     * -1 marks startIndex, range and layer as not set.
     */
    public int startIndex = -1;
    public int range = -1;
    public int layer = -1;
}
