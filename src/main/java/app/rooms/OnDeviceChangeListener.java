/*
 * Focus listener for a dialog. When the view gains focus, it sets soft input mode 5 on the owner
 * dialog's window. It does nothing when focus is lost or when the dialog has no window. Kinds 0 to
 * 12 and the default all behave this way. They differ only in which fragment class's static field
 * they read into a local, and in whether the owner is checked under the label "$dialog" or
 * "$builder".
 */
package app.rooms;

import android.view.View;
import android.view.Window;

import app.listeners.PlaylistFragment;
import app.listeners.PresetListFragment2;
import app.nowplaying.NowPlayingFragment;
import app.nowplaying.SourceFragment;
import app.galrerix.RoutineEditFragment;
import app.search.AlertDialogFragment;
import app.setup.DeviceSetupFragment;
import app.ui.AccountManageFragment;
import app.ui.AppSettingsDialogFragment;
import app.ui.DisklavierSettingsDialog;
import app.ui.EditSourceFragment;
import app.ui.LaunchEditFragment;
import app.ui.RoomInformationFragment;

public final class OnDeviceChangeListener implements View.OnFocusChangeListener {

    /**
     * Picks which fragment class's field is read. Values above 12, and negative values, take the
     * default branch, which reads EditSourceFragment.DEFAULT_POSITION.
     */
    public final int kind;
    public final AlertDialogFragment owner;

    public OnDeviceChangeListener(AlertDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        Window window;


        int kind = this.kind;
        AlertDialogFragment owner = this.owner;
        int ROOT_LEVEL;
        int MODE_NORMAL;
        int INITIAL_MODE;
        int INITIAL_STATE;
        int DEFAULT4;
        int DEFAULT5;
        int DEFAULT6;
        int DEFAULT7;
        int DEFAULT8;
        int DEFAULT9;
        int INITIAL_STATE2;
        int DEFAULT10;
        int DEFAULT_POSITION;

        switch (kind) {
            case 0: {
                Checks.requireParam(owner, "$dialog");
                if (hasFocus) {
                    // The window may be null. In that case gaining focus has no effect.
                    window = owner.getWindow();
                    if (window != null) {
                        // The mode is applied on every focus gain, not just the first, so focus
                        // returning to the view applies it again.
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 1: {
                // Kinds 1 to 4 read a static value from PlaylistFragment, PresetListFragment2,
                // DeviceSetupFragment and NowPlayingFragment in turn, and check the owner under
                // the "$builder" label.
                ROOT_LEVEL = PlaylistFragment.ROOT_LEVEL;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 2: {
                MODE_NORMAL = PresetListFragment2.MODE_NORMAL;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 3: {
                INITIAL_MODE = DeviceSetupFragment.INITIAL_MODE;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 4: {
                INITIAL_STATE = NowPlayingFragment.INITIAL_STATE;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 5: {
                // Kinds 5 and 6 read values from SourceFragment and RoutineEditFragment and check
                // the owner under the "$dialog" label, as kind 0 does.
                INITIAL_STATE2 = SourceFragment.INITIAL_STATE;
                Checks.requireParam(owner, "$dialog");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 6: {
                DEFAULT10 = RoutineEditFragment.DEFAULT_MODE;
                Checks.requireParam(owner, "$dialog");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 7: {
                // Kinds 7 and 8 both read AccountManageFragment.ZERO with the "$builder" label, so
                // the two kinds act identically.
                DEFAULT9 = AccountManageFragment.ZERO;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 8: {
                DEFAULT8 = AccountManageFragment.ZERO;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 9: {
                // Kind 9 reads AppSettingsDialogFragment.DEFAULT_FLAGS, also under the "$builder"
                // label.
                DEFAULT7 = AppSettingsDialogFragment.DEFAULT_FLAGS;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 10: {
                // Kinds 10 and 11 read DisklavierSettingsDialog and LaunchEditFragment values
                // under "$dialog". Kind 12 reads RoomInformationFragment.DEFAULT_MODE under
                // "$builder".
                DEFAULT6 = DisklavierSettingsDialog.INITIAL_STATE;
                Checks.requireParam(owner, "$dialog");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 11: {
                DEFAULT5 = LaunchEditFragment.DEFAULT_ZONE;
                Checks.requireParam(owner, "$dialog");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            case 12: {
                DEFAULT4 = RoomInformationFragment.DEFAULT_MODE;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }

            default: {
                DEFAULT_POSITION = EditSourceFragment.DEFAULT_POSITION;
                Checks.requireParam(owner, "$builder");
                if (hasFocus) {
                    window = owner.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }
        }
    }
}
