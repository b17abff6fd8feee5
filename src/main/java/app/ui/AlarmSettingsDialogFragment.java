/*
 * Shows a full-screen dialog for a zone's alarm settings: a list of alarm entries and two seek
 * bars, one for fade interval in seconds and one for ringing time in minutes. onCreateDialog
 * builds and wires the views. onResume reads each setting's min, max and step from the zone's
 * clock features, then calls refreshSettingViews to fill the list, bars and labels from the zone's
 * cached state. Bar positions are step indexes, mapped to real values as progress * step + min.
 * onProgressChanged updates a label live, and onStopTrackingTouch sends the value to the device
 * and writes it into the cached room state.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.ListItemAdapter;
import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.binding.AlarmListBinding;
import app.model.DeviceInfo;
import app.model.ListenerState;
import app.model.ParamRange;
import app.model.RoomInfo;
import app.model.AlarmEntry;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.util.StringUtils;
import app.views.ViewFinder;

public final class AlarmSettingsDialogFragment extends ManagedFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Built in onCreateDialog only after every required view is found; its child fields are then
     * read to attach the click listeners.
     */
    public AlarmListBinding binding;

    public TextView titleView;

    public ListView listView;

    /**
     * Adapter for listView, built over items with the row_alarm_list layout; refreshSettingViews
     * notifies it after refilling items.
     */
    public ListItemAdapter adapter;

    /**
     * Progress is a step index, not seconds: the shown value is progress * fadeStep + fadeMin.
     */
    public AppCompatSeekBar fadeSeekBar;

    /**
     * Progress is a step index into the ringing range: value = progress * ringingStep +
     * ringingMin.
     */
    public AppCompatSeekBar ringingSeekBar;

    /**
     * fadeMin, fadeMax and fadeStep are loaded in onResume from the "alarm_fade" range. Until then
     * they hold 0 or earlier values, and fadeStep is used as a divisor, so it must be nonzero by
     * the time refreshSettingViews runs.
     */
    public int fadeMin;

    /**
     * Lower bound of the "alarm_ringing" range, in minutes as the label suffix shows; set together
     * with ringingMax and ringingStep in onResume.
     */
    public int ringingMin;

    public TextView fadeValueText;

    /**
     * Used only to size the bar: fadeSeekBar's max is (fadeMax - fadeMin) / fadeStep.
     */
    public int fadeMax;

    public int fadeStep;

    public TextView ringingValueText;

    public int ringingMax;

    /**
     * Divisor in onResume and refreshSettingViews, so it must be nonzero once those run.
     */
    public int ringingStep;

    /**
     * Alarm entries shown by the list; cleared and refilled from the zone's queue on each refresh.
     */
    public final ArrayList items = new ArrayList<>();


    /**
     * Rebuilds the list and both bars from currentZone's cached state, but only when controlUrl
     * equals the zone's own control URL and the zone's features include a clock; otherwise nothing
     * changes. The fade interval is read from the state's balance field and the ringing time from
     * its position field, the same fields onStopTrackingTouch writes. Example: with fade min 5,
     * step 5 and balance 20, the bar gets progress (20 - 5) / 5 = 3 and the label shows 20 with
     * the seconds suffix.
     */
    public final void refreshSettingViews(String controlUrl) {
        RoomInfo zone = this.currentZone;
        if (zone != null && Checks.areEqual(zone.getIdentity().getControlUrl(), controlUrl)) {
            RoomInfo roomInfo = this.currentZone;
            Checks.notNull(roomInfo);
            DeviceInfo deviceInfo = roomInfo.features;
            // Without clock features the method stops here, leaving the list, bars and labels as
            // they were.
            if ((deviceInfo != null ? deviceInfo.clock : null) != null) {

                // Cleared before refilling so that entries from an earlier refresh do not stay in
                // the list.
                items.clear();
                RoomInfo roomInfo2 = this.currentZone;
                Checks.notNull(roomInfo2);
                ListenerState roomState = roomInfo2.presets;
                Checks.notNull(roomState);

                for (AlarmEntry setting : (ArrayList<AlarmEntry>) roomState.queue) {
                    Checks.notNullNamed(setting, "setting");
                    items.add(setting);
                }

                ListItemAdapter adapter = this.adapter;
                Checks.notNull(adapter);
                // Notified only after the list is fully refilled, so the redraw sees the new
                // entries.
                adapter.notifyDataSetChanged();
                ListView lv = this.listView;
                Checks.notNull(lv);
                Checks.scrollToTop(lv);

                AppCompatSeekBar sb1 = this.fadeSeekBar;
                Checks.notNull(sb1);
                RoomInfo roomInfo1 = this.currentZone;
                Checks.notNull(roomInfo1);
                ListenerState roomState1 = roomInfo1.presets;
                Checks.notNull(roomState1);
                // Integer division maps the stored seconds to a step index, and a value between
                // steps rounds toward zero: balance 22 with min 5 and step 5 gives 3. setProgress
                // can also fire onProgressChanged, which writes the stepped value into the label.
                // The explicit setText below then replaces it with the exact stored value.
                sb1.setProgress((roomState1.balance - fadeMin) / fadeStep);

                AppCompatSeekBar sb2 = this.ringingSeekBar;
                Checks.notNull(sb2);
                RoomInfo roomInfo5 = this.currentZone;
                Checks.notNull(roomInfo5);
                ListenerState roomState2 = roomInfo5.presets;
                Checks.notNull(roomState2);
                // Same mapping for ringing time, read from the position field and the ringing
                // range.
                sb2.setProgress((roomState2.position - ringingMin) / ringingStep);

                TextView tv1 = this.fadeValueText;
                StringBuilder sb3 = StringUtils.textBuilder(tv1);
                RoomInfo roomInfo3 = this.currentZone;
                Checks.notNull(roomInfo3);
                ListenerState roomState3 = roomInfo3.presets;
                Checks.notNull(roomState3);
                // The label shows the raw stored seconds followed by the text_sec string, not the
                // stepped value.
                tv1.setText((sb3.append(roomState3.balance)).append(getString(R.string.text_sec)).toString());

                TextView tv2 = this.ringingValueText;
                StringBuilder sb4 = StringUtils.textBuilder(tv2);
                RoomInfo roomInfo4 = this.currentZone;
                Checks.notNull(roomInfo4);
                ListenerState roomState4 = roomInfo4.presets;
                Checks.notNull(roomState4);
                // The minutes label is built the same way, with the text_min suffix.
                tv2.setText((sb4.append(roomState4.position)).append(getString(R.string.text_min)).toString());
            }
        }

    }

    @Override
    public void onClick(View v) {
        Checks.notNullParameter(v, "v");

        // Only the back button is handled; clicks from any other view registered with this
        // listener do nothing.
        if (v.getId() == R.id.btn_back) {
            this.dismiss();
        }
    }

    /**
     * Nothing happens when a drag starts; the value is sent only when the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this callback and are told apart by view id; a null bar or any other id
        // leaves both labels unchanged. fromUser is not checked, so calls to setProgress from code
        // also rewrite the label.
        Integer seekId = seekBar != null ? Integer.valueOf(seekBar.getId()) : null;

        if (seekId != null && seekId == R.id.seekBar_alarm_ringing_time) {
            TextView tv1 = this.ringingValueText;
            StringBuilder sb1 = StringUtils.textBuilder(tv1);
            int minRing = this.ringingMin;
            int step = this.ringingStep;
            // Example: ringing min 1, step 1 and progress 9 give 10 followed by the minutes
            // suffix.
            String minText = sb1.append(progress * step + minRing).append(getString(R.string.text_min)).toString();
            tv1.setText(minText);
        } else if (seekId != null && seekId == R.id.seekBar_alarm_fade_interval) {
            TextView tv2 = this.fadeValueText;
            StringBuilder sb2 = StringUtils.textBuilder(tv2);
            int minFade = this.fadeMin;
            int step = this.fadeStep;
            // Same mapping for the fade bar, with the seconds suffix.
            String secText = sb2.append(progress * step + minFade).append(getString(R.string.text_sec)).toString();
            tv2.setText(secText);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the bar's step index is turned into a real value and pushed to the device,
        // one setting per request.
        Integer seekId = seekBar != null ? Integer.valueOf(seekBar.getId()) : null;
        if (seekId != null && seekId == R.id.seekBar_alarm_ringing_time) {
            int minValue = this.ringingMin;
            int step = this.ringingStep;
            int progressValue = seekBar.getProgress() * step + minValue;
            DeviceCommander deviceController = this.deviceManager;
            Checks.notNull(deviceController);
            String controlUrl = this.controlUrl;
            int zone = this.zoneNumber;
            DistributionManager manager = deviceController.clientManager;
            JSONObject payload = new JSONObject();

            try {
                // The JSON body holds only the changed key, e.g. {"ringing_time":10}. It is sent
                // with the control URL, the constant 40966 and the zone number, all passed as they
                // are. If put throws JSONException, no request is sent, but the cache update below
                // still runs.
                payload.put("ringing_time", Integer.valueOf(progressValue));
                manager.putRequest(controlUrl, 40966, zone, payload.toString());
            } catch (JSONException e) {
            }
            // The new value is also written into the state the manager holds for this zone and
            // URL, so later refreshes show it. This step is skipped when the room is unknown, not
            // ready, or has no state.
            if (manager.getRoomByKey(zone, controlUrl) != null) {
                RoomInfo roomInfo = manager.getRoomByKey(zone, controlUrl);
                Checks.notNull(roomInfo);
                if (roomInfo.getIdentity().isReady()) {
                    RoomInfo roomInfo1 = manager.getRoomByKey(zone, controlUrl);
                    Checks.notNull(roomInfo1);
                    ListenerState roomState = roomInfo1.presets;
                    if (roomState != null) {
                        // Ringing time is kept in the position field, which is what
                        // refreshSettingViews reads back.
                        roomState.position = progressValue;
                    }
                }
            }
        } else if (seekId != null && seekId == R.id.seekBar_alarm_fade_interval) {
            int minValue = this.fadeMin;
            int step = this.fadeStep;
            // Same conversion, using the fade range.
            int progressValue = seekBar.getProgress() * step + minValue;
            DeviceCommander deviceController = this.deviceManager;
            Checks.notNull(deviceController);
            String controlUrl = this.controlUrl;
            int zone = this.zoneNumber;
            DistributionManager manager = deviceController.clientManager;
            JSONObject payload = new JSONObject();

            try {
                payload.put("fade_interval", Integer.valueOf(progressValue));
                manager.putRequest(controlUrl, 40966, zone, payload.toString());
            } catch (JSONException e) {
            }
            if (manager.getRoomByKey(zone, controlUrl) != null) {
                RoomInfo roomInfo4 = manager.getRoomByKey(zone, controlUrl);
                Checks.notNull(roomInfo4);
                if (roomInfo4.getIdentity().isReady()) {
                    RoomInfo roomInfo5 = manager.getRoomByKey(zone, controlUrl);
                    Checks.notNull(roomInfo5);
                    ListenerState roomState = roomInfo5.presets;
                    if (roomState != null) {
                        // Fade interval is kept in the balance field, matching
                        // refreshSettingViews.
                        roomState.balance = progressValue;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.currentZone != null) {
            ListItemAdapter adapter = this.adapter;
            Checks.notNull(adapter);
            adapter.state = this.currentZone;

            TextView tv = this.titleView;
            StringBuilder sb1 = StringUtils.textBuilder(tv);

            RoomInfo zone = this.currentZone;
            Checks.notNull(zone);

            String roomLabel = zone.getRoomLabel(false);

            // The title is the room label, a slash and the text_alarm_setting string, appended to
            // the builder returned by textBuilder.
            StringBuilder sb2 = sb1.append(roomLabel).append('/');

            String alarmLabel = getString(R.string.text_alarm_setting);

            tv.setText(sb2.append(alarmLabel).toString());

            if (this.currentZone != null) {
                RoomInfo zone2 = this.currentZone;
                DeviceInfo deviceInfo = zone2 != null ? zone2.features : null;

                if ((deviceInfo != null ? deviceInfo.clock : null) != null) {
                    RoomInfo zone3 = this.currentZone;
                    Checks.notNull(zone3);

                    DeviceInfo features = zone3.features;
                    Checks.notNull(features);

                    // If the device reports no "alarm_fade" range, the fade fields and the bar's
                    // max keep their previous values.
                    ParamRange fadeRange = (ParamRange) features.clock.byName.get("alarm_fade");
                    if (fadeRange != null) {
                        this.fadeMax = fadeRange.max;
                        this.fadeMin = fadeRange.min;
                        this.fadeStep = fadeRange.step;

                        AppCompatSeekBar fadeSeekBar = this.fadeSeekBar;
                        Checks.notNull(fadeSeekBar);
                        // Bars are sized here, before refreshSettingViews sets their progress,
                        // because setting progress first could clamp it to the old max. Example:
                        // min 5, max 60, step 5 gives max 11, i.e. 12 positions for 5, 10, ...,
                        // 60.
                        fadeSeekBar.setMax((this.fadeMax - this.fadeMin) / this.fadeStep);
                    }

                    RoomInfo zone4 = this.currentZone;
                    Checks.notNull(zone4);

                    DeviceInfo features2 = zone4.features;
                    Checks.notNull(features2);

                    // Same handling for the "alarm_ringing" range; when it is missing, the ringing
                    // fields keep their previous values.
                    ParamRange ringingRange = (ParamRange) features2.clock.byName.get("alarm_ringing");
                    if (ringingRange != null) {
                        this.ringingMax = ringingRange.max;
                        this.ringingMin = ringingRange.min;
                        this.ringingStep = ringingRange.step;

                        AppCompatSeekBar ringingSeekBar = this.ringingSeekBar;
                        Checks.notNull(ringingSeekBar);
                        ringingSeekBar.setMax((this.ringingMax - this.ringingMin) / this.ringingStep);
                    }
                }
            }

            // Refresh the setting views with initial data
            refreshSettingViews(this.controlUrl);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = this.requireActivity().getLayoutInflater();
        Checks.notNullNamed(inflater, "requireActivity().layoutInflater");

        // Inflated with no parent and not attached; the root is later cast to LinearLayout.
        View view = inflater.inflate(R.layout.fragment_alarm_list, null, false);

        // Resource id reported when a required view is missing
        int textId = R.id.btn_additional_settings;
        // Each lookup is nested inside the previous one's success. textId is first set to the id
        // about to be checked, so when a view is missing it names that view for the exception at
        // the end. For example, a missing listView1 leaves textId at R.id.listView1.
        LinearLayout btnAdditionalSettings = (LinearLayout) ViewFinder.findChildView(view, R.id.btn_additional_settings);
        if (btnAdditionalSettings != null) {
            textId = R.id.btn_back;
            LinearLayout btnBack = (LinearLayout) ViewFinder.findChildView(view, R.id.btn_back);
            if (btnBack != null) {
                textId = R.id.layout_setting_header;
                FrameLayout layoutSettingHeader = (FrameLayout) ViewFinder.findChildView(view, R.id.layout_setting_header);
                if (layoutSettingHeader != null) {
                    textId = R.id.listView1;
                    ListView listView1 = (ListView) ViewFinder.findChildView(view, R.id.listView1);
                    if (listView1 != null) {
                        ScrollView scrollView1 = (ScrollView) ViewFinder.findChildView(view, R.id.scrollView1);
                        if (scrollView1 != null) {
                            AppCompatSeekBar seekBarAlarmFadeInterval = (AppCompatSeekBar) ViewFinder.findChildView(view, R.id.seekBar_alarm_fade_interval);
                            if (seekBarAlarmFadeInterval != null) {
                                AppCompatSeekBar seekBarAlarmRingingTime = (AppCompatSeekBar) ViewFinder.findChildView(view, R.id.seekBar_alarm_ringing_time);
                                if (seekBarAlarmRingingTime != null) {
                                    TextView textAlarmFadeIntervalValue = (TextView) ViewFinder.findChildView(view, R.id.text_alarm_fade_interval_value);
                                    if (textAlarmFadeIntervalValue != null) {
                                        TextView textAlarmRingingTimeValue = (TextView) ViewFinder.findChildView(view, R.id.text_alarm_ringing_time_value);
                                        if (textAlarmRingingTimeValue != null) {
                                            TextView textTitle = (TextView) ViewFinder.findChildView(view, R.id.text_title);
                                            if (textTitle != null) {
                                                LinearLayout root = (LinearLayout) view;
                                                // The trailing 1 is passed to AlarmListBinding as it
                                                // is.
                                                this.binding = new AlarmListBinding(root,
                                                        btnAdditionalSettings,
                                                        btnBack,
                                                        layoutSettingHeader,
                                                        listView1,
                                                        scrollView1,
                                                        seekBarAlarmFadeInterval,
                                                        seekBarAlarmRingingTime,
                                                        textAlarmFadeIntervalValue,
                                                        textAlarmRingingTimeValue,
                                                        textTitle,
                                                        1);

                                                // fragmentView holds the root; the later lookups and
                                                // the dialog content both go through it.
                                                this.fragmentView = root;

                                                // -1 is the platform's MATCH_PARENT value, passed
                                                // for both width and height.
                                                ViewUtils.setLayoutSize(root, -1, -1);
                                                ((LinearLayout) this.binding.child2).setOnClickListener(this);

                                                View panelView = this.fragmentView;
                                                Checks.notNull(panelView);
                                                // These findViewById calls return the same views the
                                                // binding already holds.
                                                this.titleView = (TextView) panelView.findViewById(R.id.text_title);

                                                View listContainer = this.fragmentView;
                                                Checks.notNull(listContainer);
                                                this.listView = (ListView) listContainer.findViewById(R.id.listView1);

                                                this.adapter = new ListItemAdapter(requireActivity(), R.layout.row_alarm_list, this.items, 0);
                                                this.adapter.selected = this;

                                                ListView listViewWidget = this.listView;
                                                Checks.notNull(listViewWidget);
                                                listViewWidget.setAdapter(this.adapter);

                                                ((LinearLayout) this.binding.child1).setOnClickListener(this);

                                                AppCompatSeekBar fadeSeekBarView = (AppCompatSeekBar) this.binding.child6;
                                                this.fadeSeekBar = fadeSeekBarView;

                                                Checks.notNull(fadeSeekBarView);
                                                // Both bars report to this fragment's SeekBar
                                                // callbacks, which tell them apart by view id.
                                                fadeSeekBarView.setOnSeekBarChangeListener(this);

                                                AppCompatSeekBar ringingSeekBarView = (AppCompatSeekBar) this.binding.child7;
                                                this.ringingSeekBar = ringingSeekBarView;

                                                Checks.notNull(ringingSeekBarView);
                                                ringingSeekBarView.setOnSeekBarChangeListener(this);

                                                View fadeValueView = this.fragmentView;
                                                Checks.notNull(fadeValueView);
                                                this.fadeValueText = (TextView) fadeValueView.findViewById(R.id.text_alarm_fade_interval_value);

                                                View ringingValueView = this.fragmentView;
                                                Checks.notNull(ringingValueView);
                                                this.ringingValueText = (TextView) ringingValueView.findViewById(R.id.text_alarm_ringing_time_value);

                                                Dialog dialog = new Dialog(this.requireActivity(), R.style.PanelDialogTheme);
                                                int fullWidth = -1;
                                                int fullHeight = -1;

                                                // Feature 1 is Window.FEATURE_NO_TITLE; the platform
                                                // requires it to be requested before the dialog's
                                                // content is set, which happens on the next calls.
                                                dialog.requestWindowFeature(1);

                                                View dialogRoot = this.fragmentView;

                                                // The result of setDialogContent is handed to
                                                // setDialogWindow with the same full-size values and
                                                // the flag 32, passed as it is.
                                                ViewUtils.setDialogWindow(ViewUtils.setDialogContent(dialogRoot, fullWidth, fullHeight, dialog, dialogRoot),
                                                        fullWidth, fullHeight, dialog, 32);

                                                return dialog;
                                            }

                                            textId = R.id.text_title;
                                        } else {
                                            textId = R.id.text_alarm_ringing_time_value;
                                        }
                                    } else {
                                        textId = R.id.text_alarm_fade_interval_value;
                                    }
                                } else {
                                    textId = R.id.seekBar_alarm_ringing_time;
                                }
                            } else {
                                textId = R.id.seekBar_alarm_fade_interval;
                            }
                        } else {
                            textId = R.id.scrollView1;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup fails; the message names the resource of the first missing
        // view.
        String resourceName = view.getResources().getResourceName(textId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
