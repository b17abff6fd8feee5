/*
 * Playback state of one listener: switches, volume, position, the current track and a queue list.
 * The queue is final, so it is changed in place rather than replaced.
 */
package app.model;

import java.util.ArrayList;

public final class ListenerState extends ProgramBase {
    public boolean active;
    public boolean stereo;
    public int balance;

    public boolean muted;

    public int volume;
    public int position;

    public String name;

    public AlarmEntry track;

    public final ArrayList<AlarmEntry> queue = new ArrayList<>();
}
