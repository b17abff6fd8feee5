package app.adapters;

/**
 * Receiver of taps on the recent-input row; ItemClickListener hands the tapped position to it.
 * Implemented by SourceFragment.
 */
public interface ClickListener {
}
