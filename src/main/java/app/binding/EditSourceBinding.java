package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dalratix.av.musiccastcontroller.localfile.SortableListView;

/**
 * Views of the input editor layout (fragment_edit_source), read by EditSourceFragment by letter:
 * c the back button, d the header, e the "all" check box, f the description, g the sortable list,
 * h the title; i() is the root. The variant passed to the constructor is not kept.
 */
public final class EditSourceBinding {
    public final LinearLayout root;
    public final LinearLayout c;
    public final FrameLayout d;
    public final AppCompatCheckBox e;
    public final TextView f;
    public final SortableListView g;
    public final TextView h;

    public EditSourceBinding(LinearLayout root, LinearLayout btnBack, AppCompatCheckBox checkBoxAll,
            FrameLayout settingHeader, SortableListView editList, TextView descText, TextView titleText,
            int variant) {
        this.root = root;
        this.c = btnBack;
        this.d = settingHeader;
        this.e = checkBoxAll;
        this.f = descText;
        this.g = editList;
        this.h = titleText;
    }

    public LinearLayout i() {
        return root;
    }
}
