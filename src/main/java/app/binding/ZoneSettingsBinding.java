/*
 * Holds the 43 views of the room settings screen, plus the root, in final fields that are set once
 * by a single constructor. The fields fall into row containers, inner layouts, one section label,
 * on/off switches and zone name texts. The fragment reads and wires these fields; this class only
 * stores them. There is no bind or inflate method, so every lookup happens at the call site.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Views of the room settings layout (fragment_roomsetting) that RoomSettingsFragment reads through
 * the binding. The fragment looks each one up and passes them in layout id order. Several rows have
 * an outer and an inner view; the binding holds the inner one.
 */
public final class ZoneSettingsBinding {
    /**
     * The field is named rootView, unlike root in the other bindings, and there is no getRoot
     * accessor.
     */
    public final LinearLayout rootView;
    /**
     * All thirteen btn fields are typed LinearLayout, so each one holds a row container rather
     * than a Button widget.
     */
    public final LinearLayout btn24hourFormat;
    public final LinearLayout btnAccountSettingInner;
    public final LinearLayout btnAutoPlay;
    public final LinearLayout btnAutoPowerStandby;
    public final LinearLayout btnAvrSceneEdit;
    public final LinearLayout btnRoomReboot;
    public final LinearLayout btnSetAutomatically;
    public final LinearLayout btnSetTimeManuallyInner;
    public final LinearLayout btnTurnAlarmOn;
    public final LinearLayout btnZone2;
    public final LinearLayout btnZone3;
    public final LinearLayout btnZone4;
    public final LinearLayout btnZonebVolumeSync;
    /**
     * The fourteen layout fields are also LinearLayouts. The ones whose names end in Inner hold
     * the inner view of a row, as described in the class comment.
     */
    public final LinearLayout layout24hourFormat;
    public final LinearLayout layoutAudioDelayControlInner;
    public final LinearLayout layoutAutoPlay;
    public final LinearLayout layoutAutoPowerStandby;
    public final LinearLayout layoutAvrSceneEdit;
    public final LinearLayout layoutBeamSettingInner;
    public final LinearLayout layoutPositionInner;
    public final LinearLayout layoutSetAutomatically;
    public final LinearLayout layoutTargetAngleInner;
    public final LinearLayout layoutTurnAlarmOn;
    public final LinearLayout layoutZone2;
    public final LinearLayout layoutZone3;
    public final LinearLayout layoutZone4;
    public final LinearLayout layoutZonebVolumeSync;
    /**
     * Fields and constructor parameters both run alphabetically by name: btn, then layout,
     * section, switch, text. Keeping both lists in that order makes them easy to check against
     * each other when one is added.
     */
    public final TextView sectionDevice;
    /**
     * The ten switches are SwitchCompat, which extends CompoundButton, so their state is read and
     * set through isChecked and setChecked.
     */
    public final SwitchCompat switch24hourFormat;
    public final SwitchCompat switchAutoPlay;
    public final SwitchCompat switchAutoPowerStandby;
    public final SwitchCompat switchDisplayAvrScene;
    public final SwitchCompat switchSyncClockAutomatically;
    public final SwitchCompat switchTurnAlarmOn;
    public final SwitchCompat switchZone2;
    public final SwitchCompat switchZone3;
    public final SwitchCompat switchZone4;
    public final SwitchCompat switchZonebVolumeSync;
    /**
     * textZonenameSubZone2 is the only sub-zone text. Zones 2 to 4 each have their own name text.
     */
    public final TextView textZonenameSubZone2;
    public final TextView textZonenameZone2;
    public final TextView textZonenameZone3;
    public final TextView textZonenameZone4;

    /**
     * The 43 parameters repeat the field order exactly. The first 28 are all LinearLayout and the
     * next run of ten is all SwitchCompat, so two neighbouring arguments swapped at the call site
     * still compile but silently bind the wrong views. There is no null check.
     */
    public ZoneSettingsBinding(
            LinearLayout rootView,
            LinearLayout btn24hourFormat,
            LinearLayout btnAccountSettingInner,
            LinearLayout btnAutoPlay,
            LinearLayout btnAutoPowerStandby,
            LinearLayout btnAvrSceneEdit,
            LinearLayout btnRoomReboot,
            LinearLayout btnSetAutomatically,
            LinearLayout btnSetTimeManuallyInner,
            LinearLayout btnTurnAlarmOn,
            LinearLayout btnZone2,
            LinearLayout btnZone3,
            LinearLayout btnZone4,
            LinearLayout btnZonebVolumeSync,
            LinearLayout layout24hourFormat,
            LinearLayout layoutAudioDelayControlInner,
            LinearLayout layoutAutoPlay,
            LinearLayout layoutAutoPowerStandby,
            LinearLayout layoutAvrSceneEdit,
            LinearLayout layoutBeamSettingInner,
            LinearLayout layoutPositionInner,
            LinearLayout layoutSetAutomatically,
            LinearLayout layoutTargetAngleInner,
            LinearLayout layoutTurnAlarmOn,
            LinearLayout layoutZone2,
            LinearLayout layoutZone3,
            LinearLayout layoutZone4,
            LinearLayout layoutZonebVolumeSync,
            TextView sectionDevice,
            SwitchCompat switch24hourFormat,
            SwitchCompat switchAutoPlay,
            SwitchCompat switchAutoPowerStandby,
            SwitchCompat switchDisplayAvrScene,
            SwitchCompat switchSyncClockAutomatically,
            SwitchCompat switchTurnAlarmOn,
            SwitchCompat switchZone2,
            SwitchCompat switchZone3,
            SwitchCompat switchZone4,
            SwitchCompat switchZonebVolumeSync,
            TextView textZonenameSubZone2,
            TextView textZonenameZone2,
            TextView textZonenameZone3,
            TextView textZonenameZone4) {
        // Every field is final, so adding a view needs a field, a parameter here, this assignment
        // and a matching argument at the call site. Leaving any one of them out fails to compile,
        // except a misplaced argument of the same type.
        this.rootView = rootView;
        this.btn24hourFormat = btn24hourFormat;
        this.btnAccountSettingInner = btnAccountSettingInner;
        this.btnAutoPlay = btnAutoPlay;
        this.btnAutoPowerStandby = btnAutoPowerStandby;
        this.btnAvrSceneEdit = btnAvrSceneEdit;
        this.btnRoomReboot = btnRoomReboot;
        this.btnSetAutomatically = btnSetAutomatically;
        this.btnSetTimeManuallyInner = btnSetTimeManuallyInner;
        this.btnTurnAlarmOn = btnTurnAlarmOn;
        this.btnZone2 = btnZone2;
        this.btnZone3 = btnZone3;
        this.btnZone4 = btnZone4;
        this.btnZonebVolumeSync = btnZonebVolumeSync;
        this.layout24hourFormat = layout24hourFormat;
        this.layoutAudioDelayControlInner = layoutAudioDelayControlInner;
        this.layoutAutoPlay = layoutAutoPlay;
        this.layoutAutoPowerStandby = layoutAutoPowerStandby;
        this.layoutAvrSceneEdit = layoutAvrSceneEdit;
        this.layoutBeamSettingInner = layoutBeamSettingInner;
        this.layoutPositionInner = layoutPositionInner;
        this.layoutSetAutomatically = layoutSetAutomatically;
        this.layoutTargetAngleInner = layoutTargetAngleInner;
        this.layoutTurnAlarmOn = layoutTurnAlarmOn;
        this.layoutZone2 = layoutZone2;
        this.layoutZone3 = layoutZone3;
        this.layoutZone4 = layoutZone4;
        this.layoutZonebVolumeSync = layoutZonebVolumeSync;
        this.sectionDevice = sectionDevice;
        this.switch24hourFormat = switch24hourFormat;
        this.switchAutoPlay = switchAutoPlay;
        this.switchAutoPowerStandby = switchAutoPowerStandby;
        this.switchDisplayAvrScene = switchDisplayAvrScene;
        this.switchSyncClockAutomatically = switchSyncClockAutomatically;
        this.switchTurnAlarmOn = switchTurnAlarmOn;
        this.switchZone2 = switchZone2;
        this.switchZone3 = switchZone3;
        this.switchZone4 = switchZone4;
        this.switchZonebVolumeSync = switchZonebVolumeSync;
        this.textZonenameSubZone2 = textZonenameSubZone2;
        this.textZonenameZone2 = textZonenameZone2;
        this.textZonenameZone3 = textZonenameZone3;
        this.textZonenameZone4 = textZonenameZone4;
    }
}
