/*
 * Handles the confirm button of a dialog that carries a checkbox. When the box is ticked, it
 * records a per-service flag in a private preferences file, then starts playback for that service
 * through the owning fragment. Kind 0 and kind 1 each pick one service key and any other value
 * picks the third. Every path writes its flag before starting playback and dismisses the dialog
 * last.
 */
package app.nowplaying;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import kotlin.jvm.internal.Intrinsics;

public final class DontShowAgainClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatCheckBox checkBox;
    public final SourceFragment owner;

    public DontShowAgainClickListener(final AppCompatCheckBox checkBox, final SourceFragment owner, final int kind) {
        this.kind = kind;
        this.checkBox = checkBox;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final int kind = this.kind;
        final CompoundButton compoundButton = this.checkBox;
        final SourceFragment owner = this.owner;
        switch (kind) {
            case 0: {
                final int initialState = SourceFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // An unticked box writes nothing, so a flag stored earlier stays true. Nothing in
                // this class ever sets it back to false.
                if (compoundButton.isChecked()) {
                    // Mode 0 is MODE_PRIVATE. All three kinds share this one file and differ only
                    // in the key they write.
                    final SharedPreferences.Editor edit = owner.requireActivity().getSharedPreferences("dont_show_again.dat", 0).edit();
                    edit.putBoolean("tidal", true);
                    // commit writes synchronously on the calling thread and returns only once the
                    // write is done, unlike apply.
                    edit.commit();
                }
                owner.playTidal();
                dialogInterface.dismiss();
                break;
            }
            case 1: {
                final int initialState = SourceFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (compoundButton.isChecked()) {
                    final SharedPreferences.Editor edit = owner.requireActivity().getSharedPreferences("dont_show_again.dat", 0).edit();
                    edit.putBoolean("qq_music", true);
                    edit.commit();
                }
                owner.playQqMusic();
                dialogInterface.dismiss();
                break;
            }
            default: {
                final int initialState = SourceFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (compoundButton.isChecked()) {
                    final SharedPreferences.Editor edit = owner.requireActivity().getSharedPreferences("dont_show_again.dat", 0).edit();
                    edit.putBoolean("spotify", true);
                    edit.commit();
                }
                owner.playSpotify();
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
