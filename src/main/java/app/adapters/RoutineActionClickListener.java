/*
 * Click handler for one routine row; type selects the action and position indexes the fragment's
 * routines list. Type 0 comes from the edit button and opens an AlertDialogFragment titled with
 * the routine's text, offering edit, and clear when the routine's index isn't -1. Type 1 comes
 * from a row tap and asks the fragment's routine manager to apply the routine. On success it shows
 * a snackbar, except for index -1, and logs a routine_recall analytics event; on failure it shows
 * a not-available snackbar. Either path does nothing while the adapter's listener fragment is
 * null.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import app.analytics2.AnalyticsHelper;
import app.model.RoomInfo;
import app.model.StationInfo;
import app.nowplaying.RoutineFragment;
import app.listeners.OptionItemClickListener;
import app.rooms.Checks;
import app.rooms.GalreRixManager;
import app.rooms.StatusLabelBuilder;
import app.search.AlertDialogFragment;
import app.settings.Helpers;
import app.ui.util.UiHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;

public final class RoutineActionClickListener implements View.OnClickListener {
    /**
     * 0 means the edit button; any other value means the row tap, as RoutineAdapter binds them.
     */
    public final int type;
    public final RoutineAdapter adapter;
    /**
     * Position captured at bind time; it indexes the fragment's routines list, not the adapter's
     * items.
     */
    public final int position;

    public RoutineActionClickListener(RoutineAdapter routineAdapter, int i, int i2) {
        this.type = i2;
        this.adapter = routineAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                RoutineAdapter routineAdapter = this.adapter;
                Checks.checkParameter(routineAdapter, "this$0");
                // When editListener is null the click is ignored.
                RoutineFragment alexaSetupFragment = routineAdapter.editListener;
                if (alexaSetupFragment != null) {
                    Checks.checkValue(view, "it");
                    RoutineFragment routineFragment = alexaSetupFragment;
                    Object obj = routineFragment.routines.get(this.position);
                    Checks.checkValue(obj, "routineList[positionNum]");
                    StatusLabelBuilder statusLabelBuilder2 = (StatusLabelBuilder) obj;
                    int i = statusLabelBuilder2.index;
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment(routineFragment.getActivity());
                    alertDialogFragment.setTitle(statusLabelBuilder2.text);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(routineFragment.getString(R.string.text_edit_routine));
                    // Index -1 is the routine the adapter shows as all power off. It gets no clear
                    // option, so the dialog lists one entry instead of two.
                    if (-1 != i) {
                        arrayList.add(routineFragment.getString(R.string.text_clear_routine));
                    }
                    // OptionItemClickListener receives the option list, the fragment, the routine
                    // index and the dialog so it can handle the chosen entry.
                    alertDialogFragment.setListItems(arrayList, new OptionItemClickListener(arrayList, routineFragment, i, alertDialogFragment, 2));
                    alertDialogFragment.show(routineFragment.getParentFragmentManager(), "");
                }
                break;
            default:
                RoutineAdapter routineAdapter2 = this.adapter;
                Checks.checkParameter(routineAdapter2, "this$0");
                RoutineFragment netUsbRecentInfo = routineAdapter2.recallListener;
                if (netUsbRecentInfo != null) {
                    Checks.checkValue(view, "it");
                    RoutineFragment routineFragment2 = netUsbRecentInfo;
                    int i2 = ((StatusLabelBuilder) routineFragment2.routines.get(this.position)).index;
                    GalreRixManager galreRixManager = routineFragment2.routineManager;
                    // routineManager must be initialized before a row can be tapped; a null value
                    // goes to throwUninitialized.
                    if (galreRixManager == null) {
                        Checks.throwUninitialized("mRoutineManager");
                        throw null;
                    }
                    // applyRoutine reports whether the routine could be applied, and the result
                    // picks the success path or the not-available snackbar.
                    boolean zApplyRoutine = galreRixManager.applyRoutine(i2);
                    Object obj2 = routineFragment2.routines.get(this.position);
                    Checks.checkValue(obj2, "routineList[position]");
                    StatusLabelBuilder statusLabelBuilder3 = (StatusLabelBuilder) obj2;
                    if (zApplyRoutine) {
                        // The power-off routine still logs analytics but shows no snackbar; other
                        // routines show their summary and label on two lines.
                        if (-1 != i2) {
                            UiHelper.showViewSnackbar(routineFragment2.rootLayout, statusLabelBuilder3.buildSummary() + '\n' + statusLabelBuilder3.buildLabel(), 0);
                        }
                        int i3 = ((StatusLabelBuilder) routineFragment2.routines.get(this.position)).index;
                        int routineIcon = ((StatusLabelBuilder) routineFragment2.routines.get(this.position)).cachedIndex;
                        String strValueOf = statusLabelBuilder3.key;
                        statusLabelBuilder3.buildSummary();
                        ArrayList list = statusLabelBuilder3.rooms;
                        statusLabelBuilder3.buildLabel();
                        int i4 = statusLabelBuilder3.listIndex;
                        int i5 = statusLabelBuilder3.zoneIndex;
                        int i6 = statusLabelBuilder3.presetIndex;
                        int i7 = statusLabelBuilder3.modeIndex;
                        int i8 = statusLabelBuilder3.scenarioIndex;
                        int i9 = statusLabelBuilder3.inputIndex;
                        RoomInfo roomInfo = statusLabelBuilder3.device;
                        StationInfo stationInfo;
                        String str = (roomInfo == null || (stationInfo = roomInfo.modelInfo) == null) ? null : stationInfo.tag;
                        // param2 comes from the first non-negative index in this order: playlist,
                        // net, AM, FM, DAB, then tuner; if none applies, the builder's key is
                        // kept. For example, listIndex -1 and zoneIndex 3 give net_favorite even
                        // when presetIndex is 0.
                        if (i4 >= 0) {
                            strValueOf = "mc_playlist";
                        } else if (i5 >= 0) {
                            strValueOf = "net_favorite";
                        } else if (i6 >= 0) {
                            strValueOf = "am_favorite";
                        } else if (i7 >= 0) {
                            strValueOf = "fm_favorite";
                        } else if (i8 >= 0) {
                            strValueOf = "dab_favorite";
                        } else if (i9 >= 0) {
                            strValueOf = "tuner_favorite";
                        }
                        // param3 is "true" when the routine has any rooms and "false" when its
                        // room list is empty.
                        String str2 = list.isEmpty() ^ true ? "true" : "false";
                        AnalyticsHelper analyticsTracker = routineFragment2.firebaseAnalytics;
                        if (analyticsTracker == null) {
                            Checks.throwUninitialized("mFirebaseAnalytics");
                            throw null;
                        }
                        // action carries the routine index, param1 its cachedIndex, and model the
                        // device's model tag, or null when there is no device or model info.
                        Bundle bundleCreatePairBundle = Helpers.createPairBundle("action", String.valueOf(i3), "param1", String.valueOf(routineIcon));
                        bundleCreatePairBundle.putString("param2", strValueOf);
                        bundleCreatePairBundle.putString("param3", str2);
                        bundleCreatePairBundle.putString("model", str);
                        // The helper's second field holds the FirebaseAnalytics instance that logs
                        // the event.
                        FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) analyticsTracker.second;
                        firebaseAnalytics.logEvent("routine_recall", bundleCreatePairBundle);
                    } else {
                        UiHelper.showViewSnackbarRes(routineFragment2.rootLayout, R.string.text_not_available, 0);
                    }
                }
                break;
        }
    }
}
