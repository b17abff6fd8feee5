/*
 * Holds the alarm settings screen's views, looked up once by id from an inflated
 * fragment_alarm_settings tree. inflate builds the tree, attaches it to the parent only when
 * asked, and hands it to bind. bind checks that every id exists before the private constructor
 * runs the same lookups and stores the results. Callers therefore get either a binding whose
 * thirteen view fields are all non-null or a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the alarm layout (fragment_alarm_settings) that AlarmSettingsDialog reads through the
 * binding. volumeRow is the OK row under the volume bar, which the dialog dims while the chosen
 * source cannot be played.
 */
public final class AlarmSettingsBinding {
    public final LinearLayout root;
    public final LinearLayout backButton;
    public final LinearLayout layoutAlarmSettingsRepeat;
    public final SwitchCompat switchAlarmSettingsRepeat;
    public final LinearLayout multiAlarmRow;
    public final TextView dayOfWeekText;
    public final LinearLayout trackRow;
    public final TextView trackText;
    public final LinearLayout layoutAlarmSettingsBeep;
    public final SwitchCompat switchAlarmSettingsBeep;
    public final LinearLayout layoutAlarmSettingsSnooze;
    public final LinearLayout snoozeButton;
    public final SwitchCompat switchAlarmSettingsSnooze;
    public final LinearLayout volumeRow;

    /**
     * Only bind calls this, after its check, so each findViewById here finds a view. The cast
     * throws ClassCastException if the layout's root is not a LinearLayout, since the root is not
     * part of the id check.
     */
    private AlarmSettingsBinding(View rootView) {
        root = (LinearLayout) rootView;
        backButton = rootView.findViewById(R.id.btn_back);
        layoutAlarmSettingsRepeat = rootView.findViewById(R.id.layout_alarm_settings_repeat);
        switchAlarmSettingsRepeat = rootView.findViewById(R.id.switch_alarm_settings_repeat);
        multiAlarmRow = rootView.findViewById(R.id.layout_alarm_settings_repeat_advance);
        dayOfWeekText = rootView.findViewById(R.id.text_alarm_settings_repeat_advance);
        trackRow = rootView.findViewById(R.id.layout_alarm_settings_track);
        trackText = rootView.findViewById(R.id.text_alarm_settings_track);
        layoutAlarmSettingsBeep = rootView.findViewById(R.id.layout_alarm_settings_beep);
        switchAlarmSettingsBeep = rootView.findViewById(R.id.switch_alarm_settings_beep);
        layoutAlarmSettingsSnooze = rootView.findViewById(R.id.layout_alarm_settings_snooze);
        snoozeButton = rootView.findViewById(R.id.btn_alarm_settings_snooze);
        switchAlarmSettingsSnooze = rootView.findViewById(R.id.switch_alarm_settings_snooze);
        volumeRow = rootView.findViewById(R.id.btn_alarm_settings_ok);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    public static AlarmSettingsBinding bind(View rootView) {
        // These are the same ids in the same order as the constructor's lookups, so the first
        // missing view in field order is the one reported. A new field needs its id added here
        // too, or a layout lacking that view would leave the field null.
        int[] ids = {R.id.btn_back, R.id.layout_alarm_settings_repeat, R.id.switch_alarm_settings_repeat,
                R.id.layout_alarm_settings_repeat_advance, R.id.text_alarm_settings_repeat_advance,
                R.id.layout_alarm_settings_track, R.id.text_alarm_settings_track, R.id.layout_alarm_settings_beep,
                R.id.switch_alarm_settings_beep, R.id.layout_alarm_settings_snooze, R.id.btn_alarm_settings_snooze,
                R.id.switch_alarm_settings_snooze, R.id.btn_alarm_settings_ok};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                // getResourceName gives the full name, of the form package:id/btn_back, so the
                // message points at the layout entry rather than a bare integer.
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        return new AlarmSettingsBinding(rootView);
    }

    public static AlarmSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the parent still supplies layout params, then adds
        // the view by hand. parent must be non-null when attachToParent is true, though it may be
        // null otherwise.
        View rootView = inflater.inflate(R.layout.fragment_alarm_settings, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
