/*
 * Runs as a Runnable that swaps one child fragment into the owner dialog's R.id.container_alrefen
 * container. The constructor fixes which fragment to show, and run() builds a fresh instance of it
 * and commits a replace transaction on the owner's fragment manager. Each run creates a new
 * fragment, so any state held by the fragment it replaces is not carried over.
 */
package alrefen;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalratix.av.musiccastcontroller.R;

import app.rooms.Checks;

public final class FragmentReplacer implements Runnable {
    /**
     * Selects the fragment: 0 gives AlreFenAdvancedFragment, 1 gives StandardFragment, and any
     * other value, such as 2 or -1, gives PositionFragment.
     */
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
                AlreFenAdvancedFragment fragment = new AlreFenAdvancedFragment();
                FragmentManager manager = owner.fragmentManager;
                // Stops here if the owner has no fragment manager yet, so run() must not be posted
                // before owner.fragmentManager is assigned.
                Checks.checkNotNull(manager);

                FragmentTransaction transaction = manager.beginTransaction();
                // Replace removes whatever fragments sit in the container before adding the new
                // one, and commit() only schedules the transaction to run later.
                transaction.replace(R.id.container_alrefen, fragment, null);
                transaction.commit();
                return;
            }
            case 1: {
                int tab = AlreFenDialogFragment.TAB_BASIC;
                Checks.checkNotNullParameter(owner, "this$0");
                StandardFragment fragment = new StandardFragment();
                FragmentManager manager = owner.fragmentManager;
                Checks.checkNotNull(manager);

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.container_alrefen, fragment, null);
                transaction.commit();
                return;
            }
            default: {
                int tab = AlreFenDialogFragment.TAB_BASIC;
                Checks.checkNotNullParameter(owner, "this$0");
                PositionFragment fragment = new PositionFragment();
                FragmentManager manager = owner.fragmentManager;
                Checks.checkNotNull(manager);

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.container_alrefen, fragment, null);
                transaction.commit();
                return;
            }
        }
    }
}
