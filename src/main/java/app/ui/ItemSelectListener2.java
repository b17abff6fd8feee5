/*
 * Handles a tap on a row of a PlayQueueDialogFragment list dialog, sending a command through the
 * fragment's DeviceCommander. In move mode it sets a NetUSB index. Otherwise it calls
 * removeFromPlaylist at an absolute position. Either way the dialog is dismissed afterwards.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.model.ProgramList;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.search.AlertDialogFragment;

public final class ItemSelectListener2 implements AdapterView.OnItemClickListener {
    public final boolean moveMode;
    public final ProgramList programList;
    public final PlayQueueDialogFragment fragment;
    public final int itemOffset;
    public final AlertDialogFragment dialog;

    public ItemSelectListener2(boolean moveMode, ProgramList programList, PlayQueueDialogFragment fragment, int itemOffset, AlertDialogFragment dialog) {
        this.moveMode = moveMode;
        this.programList = programList;
        this.fragment = fragment;
        this.itemOffset = itemOffset;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long itemId) {
        int defaultIndex = PlayQueueDialogFragment.DEFAULT_INDEX;
        PlayQueueDialogFragment fragment = this.fragment;
        Checks.checkParameterIsNotNull(fragment, "this$0");
        AlertDialogFragment dialog = this.dialog;
        Checks.checkParameterIsNotNull(dialog, "$dialog");
        if (this.moveMode) {
            ProgramList list = this.programList;
            Checks.checkNotNull(list);
            // For the list named user, the tapped index is sent right away with a window offset of
            // 0.
            if (Checks.areEqual("user", list.name)) {
                DeviceCommander controller = fragment.deviceManager;
                Checks.checkNotNull(controller);
                controller.setNetUsbIndex(fragment.zoneNumber, 0, index, fragment.controlUrl);
            } else {
                // For any other list, the progress view is shown and the tapped index is kept in
                // pendingMoveIndex with pendingMove set. The request sent now carries the current
                // windowOffset and -1 instead of the tapped index.
                View progress = fragment.progressView;
                Checks.checkNotNull(progress);
                progress.setVisibility(View.VISIBLE);
                fragment.pendingMove = true;
                fragment.pendingMoveIndex = index;
                DeviceCommander controller = fragment.deviceManager;
                Checks.checkNotNull(controller);
                controller.setNetUsbIndex(fragment.zoneNumber, fragment.windowOffset, -1, fragment.controlUrl);
            }
        } else {
            DeviceCommander controller = fragment.deviceManager;
            Checks.checkNotNull(controller);
            // The position is the fragment's windowOffset plus this listener's itemOffset. For
            // example, windowOffset 40 and itemOffset 3 give 43, with the tapped index passed
            // alongside it.
            controller.removeFromPlaylist(fragment.zoneNumber, fragment.windowOffset + this.itemOffset, index, fragment.controlUrl, "add_to_mc_playlist");
        }
        // Runs after every branch, so the dialog closes whether the command was a move or a
        // removal.
        dialog.dismiss();
    }
}
