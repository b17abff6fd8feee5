/*
 * Dialog button listener whose behaviour is chosen by a kind code given by whoever builds the
 * dialog. Kinds 3, 8, 9, 10, 11, 12, 15, 19, 20 and 27 return without touching the dialog. Every
 * other kind, including any value outside 0 to 28, calls dismiss.
 */
package app.nowplaying;

import android.content.DialogInterface;

public final class DialogDismissListener2 implements DialogInterface.OnClickListener {
    /**
     * Set once at construction; values not listed in the switch fall to the default branch and
     * dismiss.
     */
    public final int kind;

    public DialogDismissListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                dialogInterface.dismiss();
                return;
            }
            // Kind 3 does not call dismiss, so any closing is left to the dialog's own handling.
            case 3: {
                return;
            }
            case 4: {
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.dismiss();
                return;
            }
            case 7: {
                dialogInterface.dismiss();
                return;
            }
            // Kinds 8 to 12 are the same no-op as kind 3.
            case 8: {
                return;
            }
            case 9: {
                return;
            }
            case 10: {
                return;
            }
            case 11: {
                return;
            }
            case 12: {
                return;
            }
            case 13: {
                dialogInterface.dismiss();
                return;
            }
            case 14: {
                dialogInterface.dismiss();
                return;
            }
            // Kind 15 is another no-op, like kind 3.
            case 15: {
                return;
            }
            case 16: {
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                dialogInterface.dismiss();
                return;
            }
            // Kinds 19 and 20 also return without dismissing.
            case 19: {
                return;
            }
            case 20: {
                return;
            }
            case 21: {
                dialogInterface.dismiss();
                return;
            }
            case 22: {
                dialogInterface.dismiss();
                return;
            }
            case 23: {
                dialogInterface.dismiss();
                return;
            }
            case 24: {
                dialogInterface.dismiss();
                return;
            }
            case 25: {
                dialogInterface.dismiss();
                return;
            }
            case 26: {
                dialogInterface.dismiss();
                return;
            }
            // Kind 27 is the last no-op kind; 28 and the default branch both dismiss.
            case 27: {
                return;
            }
            case 28: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
