/*
 * Dialog click handler that sends the stored text to the radio fragment's device as request 20508
 * for its control URL and zone, then asks for a now-playing refresh and closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import app.base.QueueFragment;

public final class CommandClickListener implements DialogInterface.OnClickListener {
   public final NetRadioFragment fragment;
   public final String text;

   public CommandClickListener(NetRadioFragment fragment, String text) {
      this.fragment = fragment;
      this.text = text;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      QueueFragment queueFragment = this.fragment;
      queueFragment.getDeviceController().sendRequest(queueFragment.controlUrl, 20508, queueFragment.zoneNum, this.text);
      queueFragment.refreshNowPlaying(true);
      dialog.dismiss();
   }
}
