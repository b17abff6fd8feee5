package app.adapters;

/**
 * Receiver of a list row's option taps; RowClickListener casts it to the fragment that implements
 * it.
 */
public interface BrowseListener {
}
