/*
 * Keeps the views of the local music pager screen: a list header with back and close icons and a
 * title, the tab strip and the ViewPager below it. The caller finds each view and passes it in.
 */
package app.browse;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * View binding of fragment_localparentpager, bound by LocalBrowseFragment.onCreateView.
 */
public final class LocalParentBinding {
    public final LinearLayout root;
    public final ImageView btnBack;
    public final ImageView btnClose;
    public final FrameLayout layoutListHeader;
    public final TabLayout tabLayout;
    public final TextView titleListbrowse;
    public final ViewPager viewpagerLocalparent;

    /**
     * Arguments are stored unchecked in field order. btnBack and btnClose are both ImageView, so
     * swapping them compiles but wires each action to the other icon.
     */
    public LocalParentBinding(LinearLayout root, ImageView btnBack, ImageView btnClose, FrameLayout layoutListHeader,
                              TabLayout tabLayout, TextView titleListbrowse, ViewPager viewpagerLocalparent) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.layoutListHeader = layoutListHeader;
        this.tabLayout = tabLayout;
        this.titleListbrowse = titleListbrowse;
        this.viewpagerLocalparent = viewpagerLocalparent;
    }
}
