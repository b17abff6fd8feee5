/*
 * Shared dialog click handler whose behavior is chosen by an id. Ids 3, 18, 24 and 26 leave the
 * dialog as it is, id 21 cancels it, id 25 dismisses it only when the dialog is not null, and
 * every other id dismisses it, including values outside 0 to 28, which reach the default branch.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; no branch reads the clicked button position.
     */
    public final int $r8$classId;

    public DismissClickListener2(int i) {
        this.$r8$classId = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.$r8$classId) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3: {
                // No call is made on the dialog here, so this click changes nothing.
                return;
            }
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                dialog.dismiss();
                return;
            }
            case 6: {
                dialog.dismiss();
                return;
            }
            case 7: {
                dialog.dismiss();
                return;
            }
            case 8: {
                dialog.dismiss();
                return;
            }
            case 9: {
                dialog.dismiss();
                return;
            }
            case 10: {
                dialog.dismiss();
                return;
            }
            case 11: {
                dialog.dismiss();
                return;
            }
            case 12: {
                dialog.dismiss();
                return;
            }
            case 13: {
                dialog.dismiss();
                return;
            }
            case 14: {
                dialog.dismiss();
                return;
            }
            case 15: {
                dialog.dismiss();
                return;
            }
            case 16: {
                dialog.dismiss();
                return;
            }
            case 17: {
                dialog.dismiss();
                return;
            }
            case 18: {
                // Like id 3, this id leaves the dialog untouched.
                return;
            }
            case 19: {
                dialog.dismiss();
                return;
            }
            case 20: {
                dialog.dismiss();
                return;
            }
            case 21: {
                // Unlike dismiss, cancel also runs the dialog's cancel listener, if one is set,
                // before closing it.
                dialog.cancel();
                return;
            }
            case 22: {
                dialog.dismiss();
                return;
            }
            case 23: {
                dialog.dismiss();
                return;
            }
            case 24: {
                // Same as id 3: the click does nothing.
                return;
            }
            case 25: {
                // This is the only branch that checks for a null dialog; the other dismissing
                // branches call it directly and would throw a NullPointerException on null.
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 26: {
                // Also a no-op, like ids 3, 18 and 24.
                return;
            }
            case 27: {
                dialog.dismiss();
                return;
            }
            case 28: {
                dialog.dismiss();
                return;
            }
            // Negative ids and ids above 28 land here and dismiss the dialog.
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
