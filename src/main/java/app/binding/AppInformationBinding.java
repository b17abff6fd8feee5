/*
 * Bundles the app information screen's root and eight child views, which the caller passes in and
 * which are stored unchanged, with no lookup or null checks.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Views of the app information layout (fragment_app_information) that AppInformationDialog binds.
 */
public final class AppInformationBinding {
    public final LinearLayout root;
    public final LinearLayout btnBack;
    public final LinearLayout btnDiagnostics;
    public final FrameLayout settingHeader;
    public final ListView listViewAboutApp;
    public final ListView listViewDeviceInfo;
    public final ListView listViewLocation;
    public final ScrollView scrollView1;
    public final TextView textTitle;

    /**
     * Three of the arguments are ListViews (about the app, device info, location), so their order
     * here decides which list the dialog fills. A swapped argument still compiles.
     */
    public AppInformationBinding(LinearLayout root, LinearLayout btnBack, LinearLayout btnDiagnostics,
            FrameLayout settingHeader, ListView listViewAboutApp, ListView listViewDeviceInfo,
            ListView listViewLocation, ScrollView scrollView1, TextView textTitle) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnDiagnostics = btnDiagnostics;
        this.settingHeader = settingHeader;
        this.listViewAboutApp = listViewAboutApp;
        this.listViewDeviceInfo = listViewDeviceInfo;
        this.listViewLocation = listViewLocation;
        this.scrollView1 = scrollView1;
        this.textTitle = textTitle;
    }
}
