package app.binding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Views of the alarm list layout (fragment_alarm_list) in layout id order, read by
 * AlarmSettingsDialogFragment as child1 (additional settings row), child2 (back button), child3
 * (header), child4 (list), child5 (scroll view), child6 and child7 (fade and ringing bars), child8
 * and child9 (their values) and child10 (title). The variant passed to the constructor is not kept.
 */
public final class AlarmListBinding {
    public final LinearLayout root;
    public final View child1;
    public final View child2;
    public final View child3;
    public final View child4;
    public final View child5;
    public final View child6;
    public final View child7;
    public final View child8;
    public final View child9;
    public final View child10;

    public AlarmListBinding(LinearLayout root, View child1, View child2, View child3, View child4, View child5,
            View child6, View child7, View child8, View child9, View child10, int variant) {
        this.root = root;
        this.child1 = child1;
        this.child2 = child2;
        this.child3 = child3;
        this.child4 = child4;
        this.child5 = child5;
        this.child6 = child6;
        this.child7 = child7;
        this.child8 = child8;
        this.child9 = child9;
        this.child10 = child10;
    }
}
