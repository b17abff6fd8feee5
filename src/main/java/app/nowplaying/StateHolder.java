/*
 * Pairs one NowPlayingFragment owner with a mutable enabled flag and holds no logic.
 */
package app.nowplaying;

public final class StateHolder {
    public boolean enabled;
    public final NowPlayingFragment owner;

    public StateHolder(NowPlayingFragment owner) {
        this.owner = owner;
    }
}
