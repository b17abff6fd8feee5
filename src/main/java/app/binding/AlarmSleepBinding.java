/*
 * Carries the clock, alarm and sleep panel's root and twenty-five child views in one object, with
 * no lookup of its own: whoever builds it finds the views and passes them in. Nothing checks the
 * arguments, so a null passed in stays null in its field. Every field is final, so the set of
 * views is fixed for the binding's life.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

/**
 * Views of the clock, alarm and sleep panel (fragment_alarm_sleep) that AlarmSleepFragment binds in
 * layout id order. The screen reads them by letter, a the root and b to z the views in that order.
 */
public final class AlarmSleepBinding {
    /** root */
    public final LinearLayout a;
    /** btn_24hour_format */
    public final LinearLayout b;
    /** btn_close */
    public final ImageView c;
    /** btn_set_automatically */
    public final LinearLayout d;
    /** btn_set_time_manually */
    public final LinearLayout e;
    /** btn_set_time_manually_inner */
    public final LinearLayout f;
    /** btn_sync_clock_now */
    public final LinearLayout g;
    /** btn_timer_setting */
    public final LinearLayout h;
    /** btn_turn_alarm_on */
    public final LinearLayout i;
    /** layout_24hour_format */
    public final LinearLayout j;
    /** layout_base_cardview */
    public final CardView k;
    /** layout_outputselect_base */
    public final LinearLayout l;
    /** layout_set_automatically */
    public final LinearLayout m;
    /** layout_setting_header */
    public final FrameLayout n;
    /** layout_sleep */
    public final LinearLayout o;
    /** layout_sleep_inner */
    public final LinearLayout p;
    /** layout_turn_alarm_on */
    public final LinearLayout q;
    /** section_intellialarm */
    public final TextView r;
    /** section_sleep */
    public final TextView s;
    /** section_sync_clock */
    public final TextView t;
    /** switch_24hour_format */
    public final SwitchCompat u;
    /** switch_sync_clock_automatically */
    public final SwitchCompat v;
    /** switch_turn_alarm_on */
    public final SwitchCompat w;
    /** text_sleep */
    public final TextView x;
    /** text_timer_setting */
    public final TextView y;
    /** text_title */
    public final AppCompatTextView z;

    /**
     * Parameters run in the same order as fields a to z, and many share a type (fourteen
     * LinearLayouts, including the root). Swapping two same-typed arguments still compiles but
     * hands the screen the wrong view, so keep caller and constructor in step when adding or
     * moving a view.
     */
    public AlarmSleepBinding(LinearLayout root, LinearLayout btn24hourFormat, ImageView btnClose, LinearLayout btnSetAutomatically, LinearLayout btnSetTimeManually, LinearLayout btnSetTimeManuallyInner, LinearLayout btnSyncClockNow, LinearLayout btnTimerSetting, LinearLayout btnTurnAlarmOn, LinearLayout layout24hourFormat, CardView layoutBaseCardview, LinearLayout layoutOutputselectBase, LinearLayout layoutSetAutomatically, FrameLayout layoutSettingHeader, LinearLayout layoutSleep, LinearLayout layoutSleepInner, LinearLayout layoutTurnAlarmOn, TextView sectionIntellialarm, TextView sectionSleep, TextView sectionSyncClock, SwitchCompat switch24hourFormat, SwitchCompat switchSyncClockAutomatically, SwitchCompat switchTurnAlarmOn, TextView textSleep, TextView textTimerSetting, AppCompatTextView textTitle) {
        this.a = root;
        // b to i take the btn_ views: seven LinearLayout rows plus the ImageView close button at
        // c.
        this.b = btn24hourFormat;
        this.c = btnClose;
        this.d = btnSetAutomatically;
        this.e = btnSetTimeManually;
        this.f = btnSetTimeManuallyInner;
        this.g = btnSyncClockNow;
        this.h = btnTimerSetting;
        this.i = btnTurnAlarmOn;
        // j to q take the layout_ containers, including the only CardView (k) and the only
        // FrameLayout (n).
        this.j = layout24hourFormat;
        this.k = layoutBaseCardview;
        this.l = layoutOutputselectBase;
        this.m = layoutSetAutomatically;
        this.n = layoutSettingHeader;
        this.o = layoutSleep;
        this.p = layoutSleepInner;
        this.q = layoutTurnAlarmOn;
        this.r = sectionIntellialarm;
        this.s = sectionSleep;
        this.t = sectionSyncClock;
        // u to w are the only SwitchCompat fields; their names match the 24-hour,
        // set-automatically and alarm-on rows at j, m and q.
        this.u = switch24hourFormat;
        this.v = switchSyncClockAutomatically;
        this.w = switchTurnAlarmOn;
        this.x = textSleep;
        this.y = textTimerSetting;
        // z is typed AppCompatTextView, unlike the plain TextViews x and y, so the caller must
        // pass that subclass for the title.
        this.z = textTitle;
    }
}
