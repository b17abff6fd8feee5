package app.bralavio;

public final class QueuedCommand {
    public int command = 0;
    public int value = 0;
    public String text = null;
    /**
     * -1 marks group, index and extra as not set.
     */
    public int group = -1;
    public int index = -1;
    public int extra = -1;
}
