/*
 * Handles dialog buttons where view, owner and extra hold different types depending on kind. Kind
 * 0 confirms a standby request and can save a "don't show again" choice. Kind 1 saves a routine's
 * title and tag number through GalreRixManager, then reloads RoutineFragment if it is present. Any
 * other kind plays a song list in a QueueFragment starting at index, then dismisses the dialog
 * fragment passed as extra. The four-argument constructor always builds kind 0.
 */
package app.ui.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import app.search.AlertDialogFragment;
import app.base.QueueFragment;
import app.nowplaying.RoutineFragment;
import app.util.SelectionHolder;

import com.dalratix.av.musiccastcontroller.R;
import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.rooms.Checks;
import app.rooms.GalreRixManager;
import app.rooms.StatusLabelBuilder;

import java.util.ArrayList;
import java.util.List;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * view, owner and extra are typed as Object so one class can serve every kind; onClick casts
     * them per kind, and a mismatch throws ClassCastException.
     */
    public final Object view;
    public final Object owner;
    public final Object extra;
    public final int index;

    public MultiActionClickListener(Object view, Object owner, int index, Object extra, int kind) {
        this.kind = kind;
        this.view = view;
        this.owner = owner;
        this.index = index;
        this.extra = extra;
    }
    /**
     * Fixes kind 0 and stores the checkbox, the handler and the name used in the standby request.
     */
    public MultiActionClickListener(androidx.appcompat.widget.AppCompatCheckBox checkBox, MainEventHandler mainEventHandler, String name, int index) {
        this.kind = 0;
        this.view = checkBox;
        this.owner = mainEventHandler;
        this.extra = name;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object view = this.view;
        int index = this.index;
        Object extra = this.extra;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) view;
                MainEventHandler mainEventHandler = (MainEventHandler) owner;
                String name = (String) extra;
                Checks.checkNotNullParameter(appCompatCheckBox, "$check");
                Checks.checkNotNullParameter(mainEventHandler, "this$0");
                // A ticked box stores network_standby=true in the dont_show_again.dat preferences;
                // commit writes synchronously before the standby request goes out.
                if (appCompatCheckBox.isChecked()) {
                    MainActivity mainActivity = mainEventHandler.mainActivity;
                    SharedPreferences.Editor edit = mainActivity.getSharedPreferences("dont_show_again.dat", 0).edit();
                    edit.putBoolean("network_standby", true);
                    edit.commit();
                }
                // The standby request is sent whether or not the box was ticked.
                mainEventHandler.deviceStore.setPowerState(index, name, "standby", true);
                dialogInterface.dismiss();
                return;
            case 1:
                EditText editText = (EditText) view;
                GalreRixManager galreRixManager = (GalreRixManager) owner;
                SelectionHolder selectionHolder = (SelectionHolder) extra;
                Checks.checkNotNullParameter(editText, "$edit");
                Checks.checkNotNullParameter(galreRixManager, "this$0");
                Checks.checkNotNullParameter(selectionHolder, "$spinnerTagNum");
                String title = editText.getText().toString();
                int length = title.length();
                Context context = galreRixManager.context;
                // An empty title falls back to the routine label followed by a 1-based number:
                // index 2 gives the label followed by 3.
                if (length == 0) {
                    title = ((MainActivity) context).getString(R.string.text_routine) + (index + 1);
                }
                // The title is written only when isRoutineBlocked(index) holds and a routine list
                // exists. The whole list is then saved back.
                if (galreRixManager.isRoutineBlocked(index) && title != null) {
                    ArrayList routines = galreRixManager.getRoutines();
                    StatusLabelBuilder statusLabelBuilder = routines != null ? (StatusLabelBuilder) routines.get(index) : null;
                    if (statusLabelBuilder != null) {
                        statusLabelBuilder.text = title;
                        galreRixManager.saveRoutines(routines);
                    }
                }
                int tagNum = selectionHolder.position;
                // A position of -1 skips the tag update and leaves the routine's cachedIndex as it
                // was.
                if (tagNum != -1 && galreRixManager.isRoutineBlocked(index)) {
                    ArrayList routines2 = galreRixManager.getRoutines();
                    StatusLabelBuilder statusLabelBuilder2 = routines2 != null ? (StatusLabelBuilder) routines2.get(index) : null;
                    if (statusLabelBuilder2 != null) {
                        statusLabelBuilder2.cachedIndex = tagNum;
                        galreRixManager.saveRoutines(routines2);
                    }
                }
                // The routine fragment is found by its tag and reloaded only if it exists, so the
                // saved changes show in it.
                RoutineFragment routineFragment = (RoutineFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                if (routineFragment != null) {
                    routineFragment.reloadRoutines();
                }
                dialogInterface.dismiss();
                return;
            default:
                QueueFragment queueFragment = (QueueFragment) view;
                List list = (List) owner;
                // This branch dismisses the dialog fragment passed in as extra rather than the
                // dialogInterface argument.
                DialogFragment dialogFragment = (AlertDialogFragment) extra;
                int zoneNone = QueueFragment.ZONE_NONE;
                Checks.checkNotNullParameter(queueFragment, "this$0");
                Checks.checkNotNullParameter(list, "$listToPlay");
                Checks.checkNotNullParameter(dialogFragment, "$dialog");
                // Playback of list starts at index before the dialog closes.
                queueFragment.playSongList(index, list);
                dialogFragment.dismiss();
                return;
        }
    }
}
