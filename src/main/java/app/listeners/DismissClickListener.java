/*
 * Dialog click handler whose only action is closing the dialog; type chooses whether a null dialog
 * is tolerated.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   // 0 tolerates a missing dialog, any other value dismisses directly
   public final int type;

   public DismissClickListener(int type) {
      this.type = type;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.type) {
         case 0:
            if (dialog != null) {
               dialog.dismiss();
            }
            break;
         default:
            // Non-zero types need a non-null dialog here, or dismiss throws.
            dialog.dismiss();
      }

   }
}
