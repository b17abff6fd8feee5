/*
 * Holds the Bluetooth transmit screen's views, found by id in an already inflated
 * fragment_btsetting tree. bind first confirms that all ten ids are present, then the private
 * constructor repeats the lookups and stores them, so a returned binding has every view field set.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the Bluetooth transmit layout (fragment_btsetting) that BluetoothSettingFragment reads
 * through the binding.
 */
public final class BtSettingBinding {
    public final LinearLayout root;
    public final LinearLayout btnBack;
    public final FrameLayout layoutSettingHeader;
    public final TextView textTitle;
    public final ImageView btnRefresh;
    public final LinearLayout btnBluetooth;
    public final SwitchCompat switchBluetooth;
    public final ImageView btnOption;
    public final ListView listView1;
    public final ScrollView scrollView;
    public final ProgressBar progressSmall;

    /**
     * The cast requires the layout's root to be a LinearLayout. It is not covered by bind's id
     * check and fails with ClassCastException instead.
     */
    private BtSettingBinding(View rootView) {
        root = (LinearLayout) rootView;
        btnBack = rootView.findViewById(R.id.btn_back);
        layoutSettingHeader = rootView.findViewById(R.id.layout_setting_header);
        textTitle = rootView.findViewById(R.id.text_title);
        btnRefresh = rootView.findViewById(R.id.btn_refresh);
        btnBluetooth = rootView.findViewById(R.id.btn_bluetooth);
        switchBluetooth = rootView.findViewById(R.id.switch_bluetooth);
        btnOption = rootView.findViewById(R.id.btn_option);
        listView1 = rootView.findViewById(R.id.listView1);
        scrollView = rootView.findViewById(R.id.scrollView);
        progressSmall = rootView.findViewById(R.id.progress_small);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    public static BtSettingBinding bind(View rootView) {
        // Ids follow the constructor's lookup order, so on a layout missing several views the
        // exception names the earliest one here.
        int[] ids = {R.id.btn_back, R.id.layout_setting_header, R.id.text_title, R.id.btn_refresh, R.id.btn_bluetooth,
                R.id.switch_bluetooth, R.id.btn_option, R.id.listView1, R.id.scrollView, R.id.progress_small};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                // The message uses the resource's full name, of the form package:id/btn_refresh,
                // not its integer value.
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        return new BtSettingBinding(rootView);
    }
}
