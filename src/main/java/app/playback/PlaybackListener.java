package app.playback;

/**
 * Marks the screen that follows the playback views (NowPlayingFragment); HorizontalAutoScroll
 * reports a finished marquee scroll to it.
 */
public interface PlaybackListener {
}
