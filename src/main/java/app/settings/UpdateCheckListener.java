/*
 * Reacts to a finished display-settings result on MainActivity. On success it finds the settings
 * and rooms fragments by tag and refreshes the firmware badge; a failed result does nothing.
 */
package app.settings;

import app.artwork.DisplayCallback;
import app.model.DisplayInfo;
import app.nowplaying.RoomsFragment;
import app.ui.GlobalSettingFragment;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

public final class UpdateCheckListener implements DisplayCallback {

   public final MainActivity activity;

   public UpdateCheckListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onResult(boolean success, DisplayInfo settings) {
      if (success) {
         GlobalSettingFragment firmwareUpdate = (GlobalSettingFragment) this.activity.getSupportFragmentManager()
            .findFragmentByTag("GlobalSettingFragment");
         // findFragmentByTag gives null when that fragment isn't currently added, so each lookup
         // is guarded before use.
         if (firmwareUpdate != null) {
            firmwareUpdate.updateFirmwareBadge();
         }

         RoomsFragment roomsFragment = (RoomsFragment) this.activity.getSupportFragmentManager()
            .findFragmentByTag("RoomsFragment");
         if (roomsFragment != null) {
            roomsFragment.requireContext().getSharedPreferences("display.json", 0).getBoolean("update_unchecked", false);
         }
      }
   }
}
