package app.binding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The day check boxes of the alarm repeat view (view_alarm_repeat_setting), read by
 * AlarmSettingsDialog and by the OK handler (DialogClickListener2 kind 19) by letter: c Friday,
 * d Monday, e Saturday, f Sunday, g Thursday, h Tuesday, i Wednesday; b() is the root. The
 * variant passed to the constructor is not kept.
 */
public final class AlarmRepeatBinding {
    public final LinearLayout root;
    public final AppCompatCheckBox c;
    public final AppCompatCheckBox d;
    public final AppCompatCheckBox e;
    public final AppCompatCheckBox f;
    public final AppCompatCheckBox g;
    public final AppCompatCheckBox h;
    public final AppCompatCheckBox i;

    public AlarmRepeatBinding(LinearLayout root, AppCompatCheckBox checkFri, AppCompatCheckBox checkMon,
            AppCompatCheckBox checkSat, AppCompatCheckBox checkSun, AppCompatCheckBox checkThu,
            AppCompatCheckBox checkTue, AppCompatCheckBox checkWed, int variant) {
        this.root = root;
        this.c = checkFri;
        this.d = checkMon;
        this.e = checkSat;
        this.f = checkSun;
        this.g = checkThu;
        this.h = checkTue;
        this.i = checkWed;
    }

    public LinearLayout b() {
        return root;
    }
}
