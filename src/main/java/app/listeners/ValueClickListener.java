package app.listeners;

import android.content.DialogInterface;

import app.bralavio.BralavioController;

/**
 * Applies the chosen value through the bralaVio controller and keeps setting as pendingTitle. save
 * decides between going home now and a later refresh.
 */
public final class ValueClickListener implements DialogInterface.OnClickListener {
   public final boolean save;
   public final NetRadioFragment target;
   public final String setting;
   public final String value;

   public ValueClickListener(NetRadioFragment target, String value, String setting, boolean save) {
      this.target = target;
      this.value = value;
      this.setting = setting;
      this.save = save;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      NetRadioFragment fragment = this.target;
      BralavioController controller = fragment.controller.bralavio;
      // With no bralaVio controller the command is skipped, but the title and the refresh flag are
      // still updated.
      if (controller != null) {
         controller.addSimpleCommand(13, 10, this.value);
      }

      fragment.pendingTitle = this.setting;
      if (dialog != null) {
         dialog.dismiss();
      }

      if (this.save) {
         fragment.isPendingRefresh = false;
         fragment.goHome();
      } else {
         fragment.isPendingRefresh = true;
      }

   }
}
