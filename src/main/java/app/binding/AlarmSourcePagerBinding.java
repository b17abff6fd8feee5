package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the alarm source pager (fragment_alarm_source_pager) that AlarmSourceFragment2 reads:
 * base (the root), backButton, title and the tabs over the pager.
 */
public final class AlarmSourcePagerBinding {
    public final LinearLayout base;
    public final LinearLayout backButton;
    public final TextView title;
    public final TabLayout tabs;

    private AlarmSourcePagerBinding(View root) {
        base = (LinearLayout) root;
        backButton = root.findViewById(R.id.btn_back);
        title = root.findViewById(R.id.text_title);
        tabs = root.findViewById(R.id.tabs_alarmsource);
    }

    public static AlarmSourcePagerBinding inflate(LayoutInflater inflater) {
        return new AlarmSourcePagerBinding(inflater.inflate(R.layout.fragment_alarm_source_pager, null, false));
    }
}
