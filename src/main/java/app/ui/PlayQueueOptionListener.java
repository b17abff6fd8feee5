package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.model.ProgramList;
import app.search.AlertDialogFragment;

import com.dalratix.av.musiccastcontroller.R;

/**
 * The play queue's option list: 0 edits the queue, 1 saves it as a playlist, 2 clears it after a
 * confirmation. The clear request goes out with the next queue update the fragment asks for. The
 * option list closes on any choice.
 */
public final class PlayQueueOptionListener implements AdapterView.OnItemClickListener {

    public final PlayQueueDialogFragment fragment;
    public final ProgramList queue;
    public final AlertDialogFragment dialog;
    public final int kind;

    public PlayQueueOptionListener(PlayQueueDialogFragment fragment, ProgramList queue, AlertDialogFragment dialog, int kind) {
        this.fragment = fragment;
        this.queue = queue;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        switch (position) {
            case 0:
                fragment.setEditMode(true);
                return;
            case 1:
                fragment.showPlaylistDialog(0, true);
                return;
            case 2: {
                AlertDialogFragment confirm = new AlertDialogFragment(fragment.getActivity());
                confirm.setTitle(R.string.text_clear_play_queue);
                confirm.setPositiveButton(R.string.text_ok, (d, which) -> {
                    fragment.setPendingDelete(true);
                    fragment.deviceManager.clientManager.setPlaylistIndex(fragment.zoneNumber, 0, fragment.controlUrl);
                    d.dismiss();
                });
                confirm.setNegativeButton(R.string.text_cancel, (d, which) -> d.dismiss());
                confirm.show(fragment.getParentFragmentManager(), "");
                return;
            }
            default:
        }
    }
}
