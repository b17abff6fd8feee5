/*
 * Shows a full-screen dialog with a back button and one toggle row for the current room's DFS
 * flag, which is kept in roomConfig.dfsOption. onCreateDialog must run first, because it inflates
 * the layout, stores the binding and wires both rows to onClick. onResume sends command 4099 for
 * controlUrl, and updateDfsState copies the stored flag into the switch. A tap on the row flips
 * the switch and writes the new flag into roomConfig, and it sends request 4146 only when the flag
 * actually changes.
 */
package app.ui;

import android.os.Bundle;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalratix.av.musiccastcontroller.R;

import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.binding.SwitchRowBinding;
import app.model.NetworkInfo2;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.views.ViewFinder;

/**
 * Settings panel with one switch bound to roomConfig.dfsOption of the current room.
 */
public final class DfsOptionFragment extends ManagedFragment implements View.OnClickListener {

    /**
     * Set only in onCreateDialog; any read while it is still null goes to throwUninitialized and
     * then throws.
     */
    public SwitchRowBinding binding;

    public View backButton;

    /**
     * Returns without touching the switch when the fragment is detached or there is no room or
     * roomConfig yet, so it can be called before device data has arrived.
     */
    public final void updateDfsState() {
        if (getActivity() == null || this.currentZone == null) {
            return;
        }
        RoomInfo roomInfo = this.currentZone;
        Checks.checkNotNull(roomInfo);
        if (roomInfo.roomConfig == null) {
            return;
        }
        RoomInfo roomInfo2 = this.currentZone;
        Checks.checkNotNull(roomInfo2);
        NetworkInfo2 networkInfo2 = roomInfo2.roomConfig;
        Checks.checkNotNull(networkInfo2);
        boolean dfsEnabled = networkInfo2.dfsOption;
        SwitchRowBinding switchRowBinding = this.binding;
        if (switchRowBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        switchRowBinding.switchControl.setChecked(dfsEnabled);
    }

    /**
     * Sends command 4099 for this room's controlUrl each time the panel resumes; the switch itself
     * is not refreshed here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        DeviceCommander deviceController = this.deviceManager;
        Checks.checkNotNull(deviceController);
        deviceController.sendCommand(4099, 0, this.controlUrl);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Checks.checkNotNullParameter(view, "v");
        int id = view.getId();
        // The back row dismisses the dialog and the DFS row toggles; clicks from any other view
        // are ignored.
        if (id != R.id.btn_back) {
            if (id != R.id.btn_dfs) {
                return;
            }
            RoomInfo roomInfo = this.currentZone;
            if (roomInfo == null) {
                return;
            }
            Checks.checkNotNull(roomInfo);
            if (roomInfo.roomConfig == null) {
                return;
            }
            SwitchRowBinding switchRowBinding = this.binding;
            if (switchRowBinding == null) {
                Checks.throwUninitialized("binding");
                throw null;
            }
            // The new value comes from the switch's on-screen state, not from roomConfig, so the
            // switch flips even when the two disagree.
            boolean checked = !switchRowBinding.switchControl.isChecked();
            SwitchRowBinding switchRowBinding2 = this.binding;
            if (switchRowBinding2 == null) {
                Checks.throwUninitialized("binding");
                throw null;
            }
            switchRowBinding2.switchControl.setChecked(checked);
            RoomInfo roomInfo2 = this.currentZone;
            Checks.checkNotNull(roomInfo2);
            NetworkInfo2 networkInfo2 = roomInfo2.roomConfig;
            Checks.checkNotNull(networkInfo2);
            // Skips the request when the flipped value already matches the stored one. For
            // example, with the switch showing off and dfsOption true, checked becomes true and
            // only the switch changes.
            if (checked == networkInfo2.dfsOption) {
                return;
            }
            RoomInfo roomInfo3 = this.currentZone;
            Checks.checkNotNull(roomInfo3);
            NetworkInfo2 roomConfig = roomInfo3.roomConfig;
            Checks.checkNotNull(roomConfig);
            // The stored flag is updated before the request goes out, so a later updateDfsState
            // shows the new value without waiting for the device.
            roomConfig.dfsOption = checked;
            DeviceCommander deviceController = this.deviceManager;
            Checks.checkNotNull(deviceController);
            deviceController.sendRequest(this.controlUrl, 4146, 0, checked);
            return;
        }
        dismiss();
    }

    /**
     * Each required view is looked up in order, with i holding the ID under test, so the exception
     * names the first absent view. For example, if btn_back exists but btn_dfs does not, the
     * message names btn_dfs.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Checks.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
        View root = layoutInflater.inflate(R.layout.fragment_dfs_option, null, false);
        int i = R.id.btn_back;
        if (((LinearLayout) ViewFinder.findView(root, R.id.btn_back)) != null) {
            i = R.id.btn_dfs;
            LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findView(root, R.id.btn_dfs);
            if (linearLayout2 != null) {
                i = R.id.layout_setting_header;
                if (((FrameLayout) ViewFinder.findView(root, R.id.layout_setting_header)) != null) {
                    i = R.id.scrollView1;
                    if (((ScrollView) ViewFinder.findView(root, R.id.scrollView1)) != null) {
                        i = R.id.switch_dfs;
                        SwitchCompat switchCompat = (SwitchCompat) ViewFinder.findView(root, R.id.switch_dfs);
                        if (switchCompat != null) {
                            i = R.id.text_dfs_desc;
                            if (((TextView) ViewFinder.findView(root, R.id.text_dfs_desc)) != null) {
                                i = R.id.text_title;
                                if (((TextView) ViewFinder.findView(root, R.id.text_title)) != null) {
                                    LinearLayout linearLayout3 = (LinearLayout) root;
                                    this.binding = new SwitchRowBinding(linearLayout3, linearLayout2, switchCompat, 1);
                                    this.fragmentView = linearLayout3;
                                    ViewUtils.setSize(linearLayout3, -1, -1);
                                    View view = this.fragmentView;
                                    Checks.checkNotNull(view);
                                    View backView = view.findViewById(R.id.btn_back);
                                    this.backButton = backView;
                                    Checks.checkNotNull(backView);
                                    // 0 is View.VISIBLE, so the back button is shown even if the
                                    // layout hides it.
                                    backView.setVisibility(0);
                                    View view2 = this.backButton;
                                    Checks.checkNotNull(view2);
                                    view2.setOnClickListener(this);
                                    SwitchRowBinding switchRowBinding = this.binding;
                                    if (switchRowBinding == null) {
                                        Checks.throwUninitialized("binding");
                                        throw null;
                                    }
                                    switchRowBinding.rowLayout.setOnClickListener(this);
                                    View view3 = this.fragmentView;
                                    Checks.checkNotNull(view3);
                                    TextView textView = (TextView) view3.findViewById(R.id.text_dfs_desc);
                                    Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                    // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested
                                    // before the dialog gets its content view.
                                    dialog.requestWindowFeature(1);
                                    View view4 = this.fragmentView;
                                    ViewUtils.setDialogSize(ViewUtils.wrapDialogView(view4, -1, -1, dialog, view4), -1, -1, dialog, 32);
                                    return dialog;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above failed; i then holds the ID of the missing view.
        String resourceName = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
