package app.adapters;

/**
 * Receiver of a list row's taps; the row listeners cast it to the fragment that implements it.
 */
public interface PlaylistListener {
}
