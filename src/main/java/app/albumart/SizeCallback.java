package app.albumart;

/**
 * Drop callback of SortableListView: after a drag ends, the row at from moved to to (list
 * positions). The sort screens send the move to the device or the media store.
 */
public interface SizeCallback {
    void onSizeChanged(int from, int to);
}
