/*
 * Keeps the views of one local search result row: album art, an option icon and three texts for
 * the section title and two lines. The row adapter fills it in per row.
 */
package app.browse;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder of a row_list_local_search row, bound by ListRowAdapter.
 */
public final class RowListLocalSearchBinding {
    public final LinearLayout root;
    public final ImageView icListOption;
    public final ImageView imgLocalsearchRowAlbumart;
    public final TextView text1LocalsearchRow;
    public final TextView text2LocalsearchRow;
    public final TextView textTitleLocalsearchRow;

    /**
     * Arguments are stored unchecked. The three TextView parameters sit side by side, so the call
     * site must pass them in exactly this order.
     */
    public RowListLocalSearchBinding(LinearLayout root, ImageView icListOption, ImageView imgLocalsearchRowAlbumart,
                                     TextView text1LocalsearchRow, TextView text2LocalsearchRow,
                                     TextView textTitleLocalsearchRow) {
        this.root = root;
        this.icListOption = icListOption;
        this.imgLocalsearchRowAlbumart = imgLocalsearchRowAlbumart;
        this.text1LocalsearchRow = text1LocalsearchRow;
        this.text2LocalsearchRow = text2LocalsearchRow;
        this.textTitleLocalsearchRow = textTitleLocalsearchRow;
    }
}
