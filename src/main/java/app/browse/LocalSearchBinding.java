/*
 * Keeps the views of the local search screen: the query field with its cancel icon, the result
 * list, a progress bar and the no-results text. The caller finds each view and passes it in.
 */
package app.browse;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View binding of fragment_localsearch, bound by LocalSearchFragment.onCreateView.
 */
public final class LocalSearchBinding {
    public final LinearLayout root;
    public final ImageView btnSearchCancel;
    public final EditText editTextLocalsearch;
    public final LinearLayout layoutEditText;
    public final ListView listviewLocalsearch;
    public final ProgressBar progressBarLocalsearch;
    public final TextView textNoContentsLocalsearch;

    /**
     * Arguments are stored unchecked in field order. Neighbouring parameters of the same type,
     * such as root and layoutEditText, can be swapped without a compile error.
     */
    public LocalSearchBinding(LinearLayout root, ImageView btnSearchCancel, EditText editTextLocalsearch,
                              LinearLayout layoutEditText, ListView listviewLocalsearch,
                              ProgressBar progressBarLocalsearch, TextView textNoContentsLocalsearch) {
        this.root = root;
        this.btnSearchCancel = btnSearchCancel;
        this.editTextLocalsearch = editTextLocalsearch;
        this.layoutEditText = layoutEditText;
        this.listviewLocalsearch = listviewLocalsearch;
        this.progressBarLocalsearch = progressBarLocalsearch;
        this.textNoContentsLocalsearch = textNoContentsLocalsearch;
    }
}
