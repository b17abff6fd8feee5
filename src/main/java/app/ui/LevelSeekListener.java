/*
 * Drives one device level setting from a SeekBar. Each progress change is shifted by the range
 * minimum, shown in a TextView and sent to the device through the host fragment's DeviceCommander.
 * Touch start and stop record on the host which bar, if any, the user is dragging.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.model.ParamRange;
import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class LevelSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public final ParamRange range;
    public final TextView valueText;
    public final SoundSettingsFragment host;

    public LevelSeekListener(SeekBar seekBar, ParamRange range, TextView valueText, SoundSettingsFragment host) {
        this.seekBar = seekBar;
        this.range = range;
        this.valueText = valueText;
        this.host = host;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Checks.checkParameterIsNotNull(seekBar, "seekBar");
        final SeekBar seekBar2 = this.seekBar;
        Checks.checkNotNull(seekBar2);
        // Progress starts at 0, so adding range.min gives the real level. For example, min -10 and
        // progress 4 give -6. The value comes from the stored bar, not the callback argument.
        int value = seekBar2.getProgress() + this.range.min;
        this.valueText.setText(String.valueOf(value));
        SoundSettingsFragment soundSettingsFragment = this.host;
        DeviceCommander deviceController = soundSettingsFragment.deviceManager;
        Checks.checkNotNull(deviceController);
        // This is sent whether or not fromUser is true, so a setProgress call from code also sends
        // a request.
        deviceController.sendRequest(soundSettingsFragment.controlUrl, 8214, soundSettingsFragment.zoneNumber, value);
        // Stores the time of this send on the host fragment.
        soundSettingsFragment.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Checks.checkParameterIsNotNull(seekBar, "seekBar");
        this.host.activeSeekBarId = seekBar.getId();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Checks.checkParameterIsNotNull(seekBar, "seekBar");
        // Sets -1 to mean that no bar is being dragged.
        this.host.activeSeekBarId = -1;
    }
}
