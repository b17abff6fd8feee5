/*
 * Keeps a single-choice selection: each click replaces the list's contents with the clicked
 * position, so after any click the list holds exactly one Integer. Both variants do the same.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.rooms.Checks;

public final class SelectionClickListener implements AdapterView.OnItemClickListener {

    public final int variant;

    /**
     * List passed in at construction; the chosen index is left in it as its only element, and it
     * stays empty until the first click.
     */
    public final ArrayList selection;

    public SelectionClickListener(ArrayList selection, int variant) {
        this.variant = variant;
        this.selection = selection;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int variant = this.variant;
        ArrayList selection = this.selection;
        switch (variant) {
            case 0:
                {
                    Checks.notNullParameter(selection, "$selection");
                    selection.clear();
                    selection.add(Integer.valueOf(position));
                    return;
                }
            default:
                {
                    Checks.notNullParameter(selection, "$selection");
                    selection.clear();
                    selection.add(Integer.valueOf(position));
                    return;
                }
        }
    }
}
