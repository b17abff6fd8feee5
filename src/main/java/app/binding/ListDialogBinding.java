/*
 * Keeps references to the header, body and footer sections, three buttons, a list and three text
 * views of a list dialog layout, so callers can read them directly. The constructor only assigns
 * fields and does not store the outer LinearLayout.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public final class ListDialogBinding {

    public final LinearLayout headerLayout;
    public final LinearLayout bodyLayout;
    public final LinearLayout footerLayout;
    public final TextView titleText;
    public final TextView messageText;
    public final AppCompatButton buttonPrimary;
    public final AppCompatButton buttonTertiary;
    public final AppCompatButton buttonSecondary;
    public final ListView listView;
    public final TextView subtitleText;

    /**
     * The three buttons share one type and come first, in primary, secondary, tertiary order.
     * Passing them in the wrong order compiles without error.
     */
    public ListDialogBinding(
            LinearLayout outerLayout,
            AppCompatButton buttonPrimary,
            AppCompatButton buttonSecondary,
            AppCompatButton buttonTertiary,
            LinearLayout headerLayout,
            LinearLayout bodyLayout,
            LinearLayout footerLayout,
            ListView listView,
            TextView titleText,
            TextView subtitleText,
            TextView messageText
    ) {
        this.buttonPrimary = buttonPrimary;
        this.buttonSecondary = buttonSecondary;
        this.buttonTertiary = buttonTertiary;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.listView = listView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.messageText = messageText;
    }
}
