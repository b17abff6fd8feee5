package app.ui2;

/**
 * Marks the screen that receives the edit events of a sortable grid (SortableGridView.editCallback).
 */
public interface EditCallback {
}
