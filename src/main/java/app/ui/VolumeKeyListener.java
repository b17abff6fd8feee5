/*
 * Forwards volume key presses from a sound settings dialog to the fragment shown in the now
 * playing slot of the parent fragment manager. Only key-down events for codes 24 and 25 pass, and
 * only when that fragment is a QueueFragment. Both action values run the same code.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.dalratix.av.musiccastcontroller.R;

import app.base.QueueFragment;
import app.rooms.Checks;

public final class VolumeKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Only picks the switch branch; both branches behave the same.
     */
    public final int action;
    /**
     * The fragment whose parent fragment manager is searched for the now playing fragment.
     */
    public final SoundSettingsFragment owner;

    public VolumeKeyListener(SoundSettingsFragment soundSettingsFragment, int action) {
        this.action = action;
        this.owner = soundSettingsFragment;
    }

    // Forwards volume up/down key presses (codes 24 and 25) to the now playing fragment.
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        int action = this.action;
        Fragment fragment = this.owner;
        switch (action) {
            case 0:
                int itemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(fragment, "this$0");
                // getAction() 0 is a key down; key-up events and other keys return false, so the
                // dialog's default handling still runs for them.
                if (keyEvent.getAction() != 0 || (i != 24 && i != 25)) {
                    return false;
                }
                Fragment nowPlaying = fragment.getParentFragmentManager().findFragmentById(R.id.layout_fragment_nowplaying);
                // The fragment found by layout id must be a QueueFragment, or the key is not
                // consumed.
                if (nowPlaying == null || !(nowPlaying instanceof QueueFragment)) {
                    return false;
                }
                ((QueueFragment) nowPlaying).handleKeyEvent(i, keyEvent);
                // Returning true consumes the key, so the dialog does not also act on it.
                return true;
            default:
                int defaultItemId = SoundSettingsFragment.DEFAULT_SOUND_ITEM_ID;
                Checks.checkNotNullParameter(fragment, "this$0");
                if (keyEvent.getAction() != 0 || (i != 24 && i != 25)) {
                    return false;
                }
                Fragment nowPlaying2 = fragment.getParentFragmentManager().findFragmentById(R.id.layout_fragment_nowplaying);
                if (nowPlaying2 == null || !(nowPlaying2 instanceof QueueFragment)) {
                    return false;
                }
                ((QueueFragment) nowPlaying2).handleKeyEvent(i, keyEvent);
                return true;
        }
    }
}
