/*
 * Shows a full-screen dialog with one toggle for the current room's streaming-service-use setting
 * and a text list of its services. onCreateDialog must run first to build the binding,
 * servicesText and click wiring. On resume, rooms with the streaming_service_use feature get
 * command 20530, and updateServiceList then fills the switch and the list from the room's
 * playlistState. A tap on the toggle row flips the switch. When that changes the stored state, it
 * updates the first service entry, sends request 20529 and sometimes 20528, and may ask whether to
 * apply the choice to one other room.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.binding.SwitchRowBinding;
import app.model.RoomInfo;
import app.model.ServiceEntry;
import app.model.ServiceList;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;
import p8.FirmwareChecker;
import app.util.StringUtils;
import app.views.ViewFinder;

public final class ServiceUseFragment extends ManagedFragment implements View.OnClickListener {

    public static final int INITIAL_STATE = 0;

    public SwitchRowBinding binding;

    public View backButton;
    /**
     * Assigned in onCreateDialog and filled by updateServiceList.
     */
    public TextView servicesText;

    /**
     * Does nothing unless the room has the streaming_service_use feature, url equals this panel's
     * controlUrl and playlistState exists, so updates for other devices leave the panel unchanged.
     */
    public final void updateServiceList(String url) {
        RoomInfo roomInfo = this.currentZone;
        Checks.checkNotNull(roomInfo);
        if (roomInfo.hasFeature("streaming_service_use") && Checks.areEqual(this.controlUrl, url)) {
            RoomInfo roomInfo2 = this.currentZone;
            Checks.checkNotNull(roomInfo2);
            ServiceList serviceList2 = roomInfo2.playlistState;
            if (serviceList2 != null) {
                // The switch shows isFlagSetFor(null) of the service list, the same test onClick
                // uses to decide whether a request is needed.
                boolean isFlagSetFor = serviceList2.isFlagSetFor(null);
                SwitchRowBinding switchRowBinding = this.binding;
                if (switchRowBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                switchRowBinding.switchControl.setChecked(isFlagSetFor);
                // Builds a newline-separated list of translated service names, leaving out the
                // juke entry and every entry for which checkFirmware returns true. With entries A,
                // juke and B, where A and B pass, the text becomes A's name, a line break, then
                // B's name.
                String serviceNames = "";
                ArrayList arrayList = serviceList2.items;
                for (Object entry : arrayList) {
                    if (!Checks.areEqual("juke", ((ServiceEntry) entry).serviceId)) {
                        FragmentActivity activity = getActivity();
                        DeviceCommander deviceController = this.deviceManager;
                        // A missing device manager passes null as the error text rather than
                        // failing.
                        String errorText = deviceController != null ? deviceController.errorText : null;
                        String serviceId = ((ServiceEntry) entry).serviceId;
                        if (!FirmwareChecker.checkFirmware(activity, errorText, serviceId)) {
                            // A line break goes in only before the second and later names, so the
                            // text has no leading blank line.
                            if (serviceNames.length() > 0) {
                                serviceNames = serviceNames.concat("\n");
                            }
                            StringBuilder builder = StringUtils.newBuilder(serviceNames);
                            RoomInfo roomInfo3 = this.currentZone;
                            Checks.checkNotNull(roomInfo3);
                            serviceNames = builder.append(roomInfo3.getTranslatedName(serviceId)).toString();
                        }
                    }
                }
                TextView textView = this.servicesText;
                Checks.checkNotNull(textView);
                // An empty list, or one where every entry is filtered out, sets the text to an
                // empty string.
                textView.setText(serviceNames);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        RoomInfo roomInfo = this.currentZone;
        Checks.checkNotNull(roomInfo);
        if (roomInfo.hasFeature("streaming_service_use")) {
            DeviceCommander deviceController = this.deviceManager;
            Checks.checkNotNull(deviceController);
            deviceController.sendCommand(20530, 0, this.controlUrl);
        }
        // Runs at once on the cached playlistState, without waiting for the device's reply to the
        // command above. It also runs for rooms lacking the feature, where it changes nothing.
        updateServiceList(this.controlUrl);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Checks.checkNotNullParameter(view, "v");
        int id = view.getId();
        if (id == R.id.btn_back) {
            dismiss();
            return;
        }
        if (id == R.id.btn_service_use) {
            RoomInfo roomInfo = this.currentZone;
            // With no room or no service list there is nothing to toggle, so the tap is ignored
            // and the switch is left as it is.
            if (roomInfo == null || roomInfo.playlistState == null) {
                return;
            }
            SwitchRowBinding switchRowBinding = this.binding;
            if (switchRowBinding == null) {
                Checks.throwUninitialized("binding");
                throw null;
            }
            // Flips the switch from its on-screen state before comparing it with the stored flag.
            boolean checked = !switchRowBinding.switchControl.isChecked();
            SwitchRowBinding switchRowBinding2 = this.binding;
            if (switchRowBinding2 == null) {
                Checks.throwUninitialized("binding");
                throw null;
            }
            switchRowBinding2.switchControl.setChecked(checked);
            RoomInfo roomInfo2 = this.currentZone;
            Checks.checkNotNull(roomInfo2);
            ServiceList serviceList = roomInfo2.playlistState;
            Checks.checkNotNull(serviceList);
            // Only a real change is sent; if the switch and the stored flag agree after the flip,
            // only the UI changes.
            if (serviceList.isFlagSetFor(null) != checked) {
                RoomInfo roomInfo3 = this.currentZone;
                Checks.checkNotNull(roomInfo3);
                ServiceList serviceList2 = roomInfo3.playlistState;
                Checks.checkNotNull(serviceList2);
                ArrayList arrayList = serviceList2.items;
                // Only the first entry's enabled field is updated locally; an empty or null list
                // skips this, but the request is still sent.
                if (arrayList != null && arrayList.size() > 0) {
                    ((ServiceEntry) arrayList.get(0)).enabled = checked;
                }
                DeviceCommander deviceController = this.deviceManager;
                Checks.checkNotNull(deviceController);
                deviceController.sendRequest(this.controlUrl, 20529, this.zoneNumber, checked);
                RoomInfo roomInfo4 = this.currentZone;
                Checks.checkNotNull(roomInfo4);
                ServiceList serviceList3 = roomInfo4.playlistState;
                Checks.checkNotNull(serviceList3);
                // When the list's first flag is not set, a second request, 20528 with true,
                // follows the first.
                if (!serviceList3.isFirstFlagSet()) {
                    DeviceCommander deviceController2 = this.deviceManager;
                    Checks.checkNotNull(deviceController2);
                    deviceController2.sendRequest(this.controlUrl, 20528, this.zoneNumber, true);
                }
                DeviceCommander deviceController3 = this.deviceManager;
                Checks.checkNotNull(deviceController3);
                // Looks through every known room for another controllable room with zoneIndex 0
                // and the same feature. The first match opens a confirmation dialog and ends the
                // handler, so each tap shows at most one dialog.
                int size = deviceController3.clientManager.getRoomCount();
                for (int i = 0; i < size; i++) {
                    DeviceCommander deviceController4 = this.deviceManager;
                    Checks.checkNotNull(deviceController4);
                    RoomInfo client = deviceController4.clientManager.getRoom(i);
                    if (client != null && client.isControllable() && client.zoneIndex == 0) {
                        String name = client.getRoomLabel(false);
                        RoomInfo roomInfo5 = this.currentZone;
                        Checks.checkNotNull(roomInfo5);
                        // Rooms are told apart by label, so another room with the same label as
                        // the current one is skipped.
                        if (!Checks.areEqual(name, roomInfo5.getRoomLabel(false)) && client.hasFeature("streaming_service_use")) {
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(getActivity());
                            alertDialogFragment.setTitle(R.string.text_allow_streaming_service_use);
                            alertDialogFragment.setMessage(R.string.text_desc_streaming_service_use_other_device_confirm);
                            // The Yes listener gets this fragment and the new checked value to act
                            // on; the dialog is shown on the parent fragment manager with an empty
                            // tag.
                            alertDialogFragment.setPositiveButton(R.string.text_yes, new CloudSkillClickListener(this, checked));
                            alertDialogFragment.setNegativeButton(R.string.text_no, new CancelClickListener(12));
                            alertDialogFragment.show(getParentFragmentManager(), "");
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each required view is checked in order, with i holding the ID under test, so a missing view
     * makes the exception name the first one absent.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Checks.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
        View root = layoutInflater.inflate(R.layout.fragment_service_use, null, false);
        int i = R.id.btn_back;
        if (((LinearLayout) ViewFinder.findView(root, R.id.btn_back)) != null) {
            i = R.id.btn_service_use;
            LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findView(root, R.id.btn_service_use);
            if (linearLayout2 != null) {
                i = R.id.layout_setting_header;
                if (((FrameLayout) ViewFinder.findView(root, R.id.layout_setting_header)) != null) {
                    i = R.id.scrollView1;
                    if (((ScrollView) ViewFinder.findView(root, R.id.scrollView1)) != null) {
                        i = R.id.switch_service_use;
                        SwitchCompat switchCompat = (SwitchCompat) ViewFinder.findView(root, R.id.switch_service_use);
                        if (switchCompat != null) {
                            i = R.id.text_services;
                            if (((TextView) ViewFinder.findView(root, R.id.text_services)) != null) {
                                i = R.id.text_title;
                                if (((TextView) ViewFinder.findView(root, R.id.text_title)) != null) {
                                    LinearLayout linearLayout3 = (LinearLayout) root;
                                    this.binding = new SwitchRowBinding(linearLayout3, linearLayout2, switchCompat, 2);
                                    this.fragmentView = linearLayout3;
                                    ViewUtils.setSize(linearLayout3, -1, -1);
                                    View view = this.fragmentView;
                                    Checks.checkNotNull(view);
                                    TextView textView = (TextView) view.findViewById(R.id.text_title);
                                    View view2 = this.fragmentView;
                                    Checks.checkNotNull(view2);
                                    this.servicesText = (TextView) view2.findViewById(R.id.text_services);
                                    View view3 = this.fragmentView;
                                    Checks.checkNotNull(view3);
                                    View backView = view3.findViewById(R.id.btn_back);
                                    this.backButton = backView;
                                    Checks.checkNotNull(backView);
                                    // 0 is View.VISIBLE, so the back row always shows.
                                    backView.setVisibility(0);
                                    View view4 = this.backButton;
                                    Checks.checkNotNull(view4);
                                    view4.setOnClickListener(this);
                                    SwitchRowBinding switchRowBinding = this.binding;
                                    if (switchRowBinding == null) {
                                        Checks.throwUninitialized("binding");
                                        throw null;
                                    }
                                    switchRowBinding.rowLayout.setOnClickListener(this);
                                    Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                    // Feature 1 is Window.FEATURE_NO_TITLE, requested before the
                                    // dialog gets its content.
                                    dialog.requestWindowFeature(1);
                                    View view5 = this.fragmentView;
                                    ViewUtils.setDialogSize(ViewUtils.wrapDialogView(view5, -1, -1, dialog, view5), -1, -1, dialog, 32);
                                    return dialog;
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
