package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.search.AlertDialogFragment;

/**
 * Choice handler of two sound settings dialogs. Kind 0 is the video adjustment list: item n
 * selects video preset n + 1 (request 4154). Kind 1 is the speaker A/B list, whose items are A, B,
 * A+B and Off: each choice sends both speaker flags (requests 4115 and 4116). The dialog closes
 * after the choice is sent.
 */
public final class SpeakerSettings implements AdapterView.OnItemClickListener {

    public final SoundSettingsFragment fragment;
    public final int kind;

    public SpeakerSettings(SoundSettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        SoundSettingsFragment fragment = this.fragment;
        AlertDialogFragment dialog;
        if (kind == 0) {
            dialog = fragment.getPendingDialog();
            fragment.deviceManager.sendRequest(fragment.controlUrl, 4154, fragment.zoneNumber, position + 1);
        } else {
            dialog = fragment.getEqualizerDialog();
            // Positions 0 to 3 are A, B, A+B and Off. Any other position sends nothing.
            boolean speakerA;
            boolean speakerB;
            switch (position) {
                case 0:
                    speakerA = true;
                    speakerB = false;
                    break;
                case 1:
                    speakerA = false;
                    speakerB = true;
                    break;
                case 2:
                    speakerA = true;
                    speakerB = true;
                    break;
                case 3:
                    speakerA = false;
                    speakerB = false;
                    break;
                default:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
            }
            fragment.deviceManager.sendRequest(fragment.controlUrl, 4115, fragment.zoneNumber, speakerA);
            fragment.deviceManager.sendRequest(fragment.controlUrl, 4116, fragment.zoneNumber, speakerB);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
