/*
 * Adapter item click listener that stores the clicked zero-based position into a shared
 * SelectionHolder, overwriting any earlier choice; all three kinds store it the same way.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.rooms.Checks;
import app.util.SelectionHolder;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {
    public final int selectionKind;
    public final SelectionHolder selectionHolder;

    public ItemSelectListener(SelectionHolder selectionHolder, int selectionKind) {
        this.selectionKind = selectionKind;
        this.selectionHolder = selectionHolder;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int selectedPosition;
        // The kinds differ only in the parameter name passed to checkNotNullParameter; the view
        // and row id arguments are not used.
        switch (selectionKind) {
            case 0:
                selectedPosition = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(selectionHolder, "$selection");
                // For example, clicking the third row sets position to 2.
                selectionHolder.position = i;
                break;
            case 1:
                selectedPosition = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(selectionHolder, "$selection");
                selectionHolder.position = i;
                break;
            default:
                selectedPosition = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.checkNotNullParameter(selectionHolder, "$newLanguagePosition");
                selectionHolder.position = i;
                break;
        }
    }
}
