package alrefen;

import androidx.fragment.app.a_2;
import androidx.fragment.app.h0_2;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;

/**
 * Swaps the DSP edit container content. Mode 0 gives the advanced fragment, mode 1 gives the
 * standard fragment, and any other value gives the position fragment.
 */
public final class FragmentReplacer implements Runnable {
    public final int mode;
    public final AlreFenDialogFragment owner;

    public FragmentReplacer(AlreFenDialogFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final AlreFenDialogFragment owner = this.owner;
        switch (mode) {
            case 0: {
                int tab = AlreFenDialogFragment.TAB_BASIC;
                Checks.checkNotNullParameter(owner, "this$0");
                // A new fragment instance is built on every run, so no state from an earlier
                // instance is carried over.
                AlreFenAdvancedFragment fragment = new AlreFenAdvancedFragment();
                h0_2 manager = owner.fragmentManager;
                // Throws if the owner has no fragment manager yet, so this must run only after one
                // is assigned.
                Checks.checkNotNull(manager);

                a_2 transaction = new a_2(manager);
                transaction.j(R.id.container_alrefen, fragment, null);
                transaction.d(false);
                return;
            }
            case 1: {
                int tab = AlreFenDialogFragment.TAB_BASIC;
                Checks.checkNotNullParameter(owner, "this$0");
                StandardFragment fragment = new StandardFragment();
                h0_2 manager = owner.fragmentManager;
                Checks.checkNotNull(manager);

                a_2 transaction = new a_2(manager);
                transaction.j(R.id.container_alrefen, fragment, null);
                transaction.d(false);
                return;
            }
            default: {
                int tab = AlreFenDialogFragment.TAB_BASIC;
                Checks.checkNotNullParameter(owner, "this$0");
                PositionFragment fragment = new PositionFragment();
                h0_2 manager = owner.fragmentManager;
                Checks.checkNotNull(manager);

                a_2 transaction = new a_2(manager);
                transaction.j(R.id.container_alrefen, fragment, null);
                transaction.d(false);
                return;
            }
        }
    }
}
