/*
 * Runs on handlers owned by a BeamSettingFragment and reposts itself to make repeating
 * adjustments, reading and changing the fragment's button flags, seek states and timing fields.
 * The level and angle repeats step the selected channel while a plus or minus flag is set. The
 * tone task re-sends channel settings until the active test channel reaches 7. The two seek tasks
 * are small state machines that send the current value, wait a hold delay, then reload settings.
 * Each branch first removes pending posts of its own runnable, so at most one post per runnable is
 * queued.
 */
package app.ui;

import android.os.Handler;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

// Repeating task; the action selects level repeat, angle repeat, test tone, angle seek or level seek.
public final class PeriodicUpdateTask implements Runnable {
    /**
     * 0 level repeat, 1 angle repeat, 2 test tone, 3 angle seek, any other value level seek.
     */
    public final int action;
    /**
     * Supplies the handlers, the runnables to post, the pressed flags, the seek states and the
     * delays each branch uses.
     */
    public final BeamSettingFragment owner;

    public PeriodicUpdateTask(BeamSettingFragment beamSettingFragment, int action) {
        this.action = action;
        this.owner = beamSettingFragment;
    }

    @Override
    public final void run() {
        long delay;
        int state;
        int action = this.action;
        BeamSettingFragment beamSettingFragment = this.owner;
        switch (action) {
            case 0:
                int[] levelFlags = BeamSettingFragment.channelFlags;
                Checks.checkNotNullParameter(beamSettingFragment, "this$0");
                Handler levelRepeatHandler = beamSettingFragment.getLevelRepeatHandler();
                PeriodicUpdateTask runnable = beamSettingFragment.levelRepeatRunnable;
                Checks.checkNotNull(runnable);
                // Removing any queued post first keeps a second post from stacking up when this
                // runs off schedule.
                levelRepeatHandler.removeCallbacks(runnable);
                // Plus takes precedence: if both flags are set, only increaseLevel runs.
                if (beamSettingFragment.levelPlusPressed) {
                    beamSettingFragment.increaseLevel(BeamSettingFragment.selectedChannel);
                } else if (beamSettingFragment.levelMinusPressed) {
                    beamSettingFragment.decreaseLevel(BeamSettingFragment.selectedChannel);
                }
                Handler levelRepeatHandler2 = beamSettingFragment.getLevelRepeatHandler();
                PeriodicUpdateTask runnable2 = beamSettingFragment.levelRepeatRunnable;
                Checks.checkNotNull(runnable2);
                // Reposts whatever the flags hold, so this branch never ends the loop on its own;
                // with neither flag set it only keeps polling.
                levelRepeatHandler2.postDelayed(runnable2, beamSettingFragment.repeatInterval);
                return;
            case 1:
                int[] angleFlags = BeamSettingFragment.channelFlags;
                Checks.checkNotNullParameter(beamSettingFragment, "this$0");
                Handler angleRepeatHandler = beamSettingFragment.getAngleRepeatHandler();
                PeriodicUpdateTask runnable3 = beamSettingFragment.angleRepeatRunnable;
                Checks.checkNotNull(runnable3);
                angleRepeatHandler.removeCallbacks(runnable3);
                // Same precedence as the level repeat: plus wins over minus.
                if (beamSettingFragment.anglePlusPressed) {
                    beamSettingFragment.increaseAngle(BeamSettingFragment.selectedChannel);
                } else if (beamSettingFragment.angleMinusPressed) {
                    beamSettingFragment.decreaseAngle(BeamSettingFragment.selectedChannel);
                }
                Handler angleRepeatHandler2 = beamSettingFragment.getAngleRepeatHandler();
                PeriodicUpdateTask runnable4 = beamSettingFragment.angleRepeatRunnable;
                Checks.checkNotNull(runnable4);
                // As with the level repeat, the repost happens whether or not a button is pressed.
                angleRepeatHandler2.postDelayed(runnable4, beamSettingFragment.repeatInterval);
                return;
            case 2:
                int[] toneFlags = BeamSettingFragment.channelFlags;
                Checks.checkNotNullParameter(beamSettingFragment, "this$0");
                Handler toneHandler = beamSettingFragment.getToneHandler();
                PeriodicUpdateTask runnable5 = beamSettingFragment.toneRunnable;
                Checks.checkNotNull(runnable5);
                toneHandler.removeCallbacks(runnable5);
                int channel = beamSettingFragment.activeTestChannel;
                // Channels 0 to 6 are handled; at 7 or more the task returns without reposting, so
                // the tone loop ends.
                if (channel < 7) {
                    DeviceCommander deviceController = beamSettingFragment.deviceManager;
                    Checks.checkNotNull(deviceController);
                    // Uses the label at activeTestChannel, e.g. labels.get(3) for channel 3, and
                    // passes Boolean.TRUE in the third optional slot, leaving the other slots
                    // null.
                    deviceController.setChannelSettings(beamSettingFragment.controlUrl, beamSettingFragment.zoneNumber, (String) BeamSettingFragment.labels.get(beamSettingFragment.activeTestChannel), null, Boolean.TRUE, null, null);
                    Handler toneHandler2 = beamSettingFragment.getToneHandler();
                    PeriodicUpdateTask runnable6 = beamSettingFragment.toneRunnable;
                    Checks.checkNotNull(runnable6);
                    // The next tone repeat comes after toneTimeout; this branch never changes
                    // activeTestChannel.
                    toneHandler2.postDelayed(runnable6, beamSettingFragment.toneTimeout);
                    return;
                }
                return;
            case 3:
                int[] angleSeekFlags = BeamSettingFragment.channelFlags;
                Checks.checkNotNullParameter(beamSettingFragment, "this$0");
                Handler angleSeekHandler = beamSettingFragment.getAngleSeekHandler();
                PeriodicUpdateTask runnable7 = beamSettingFragment.angleSeekRunnable;
                Checks.checkNotNull(runnable7);
                angleSeekHandler.removeCallbacks(runnable7);
                state = beamSettingFragment.angleSeekState;
                // State 1 only waits: it reposts after repeatDelay without sending anything.
                if (state == 1) {
                    delay = beamSettingFragment.repeatDelay;
                    Handler angleSeekHandler2 = beamSettingFragment.getAngleSeekHandler();
                    PeriodicUpdateTask runnable8 = beamSettingFragment.angleSeekRunnable;
                    Checks.checkNotNull(runnable8);
                    angleSeekHandler2.postDelayed(runnable8, delay);
                    return;
                } else if (state == 2) {
                    beamSettingFragment.sendAngle(beamSettingFragment.currentAngle, BeamSettingFragment.selectedChannel);
                    delay = beamSettingFragment.repeatDelay;
                    Handler angleSeekHandler3 = beamSettingFragment.getAngleSeekHandler();
                    PeriodicUpdateTask runnable9 = beamSettingFragment.angleSeekRunnable;
                    Checks.checkNotNull(runnable9);
                    angleSeekHandler3.postDelayed(runnable9, delay);
                    return;
                } else if (state == 3) {
                    // State 3 sends one last time and moves to 4; after holdDelay the next run
                    // takes the state-4 path. Sequence: 3, send, wait holdDelay, 4, reload, 0.
                    beamSettingFragment.angleSeekState = 4;
                    beamSettingFragment.sendAngle(beamSettingFragment.currentAngle, BeamSettingFragment.selectedChannel);
                    delay = beamSettingFragment.holdDelay;
                    Handler angleSeekHandler4 = beamSettingFragment.getAngleSeekHandler();
                    PeriodicUpdateTask runnable10 = beamSettingFragment.angleSeekRunnable;
                    Checks.checkNotNull(runnable10);
                    angleSeekHandler4.postDelayed(runnable10, delay);
                    return;
                } else if (state == 4) {
                    // Back to 0 with no repost, and settings for the zone are reloaded from the
                    // device.
                    beamSettingFragment.angleSeekState = 0;
                    beamSettingFragment.loadSettings(beamSettingFragment.zoneNumber, beamSettingFragment.controlUrl);
                    return;
                } else {
                    // State 0 or any other value stops the loop without reposting.
                    return;
                }
            default:
                int[] levelSeekFlags = BeamSettingFragment.channelFlags;
                Checks.checkNotNullParameter(beamSettingFragment, "this$0");
                Handler levelSeekHandler = beamSettingFragment.getLevelSeekHandler();
                PeriodicUpdateTask runnable11 = beamSettingFragment.levelSeekRunnable;
                Checks.checkNotNull(runnable11);
                levelSeekHandler.removeCallbacks(runnable11);
                // Same state machine as the angle seek, using levelSeekState, currentLevel and
                // sendLevel.
                state = beamSettingFragment.levelSeekState;
                if (state == 1) {
                    delay = beamSettingFragment.repeatDelay;
                    Handler levelSeekHandler2 = beamSettingFragment.getLevelSeekHandler();
                    PeriodicUpdateTask runnable12 = beamSettingFragment.levelSeekRunnable;
                    Checks.checkNotNull(runnable12);
                    levelSeekHandler2.postDelayed(runnable12, delay);
                    return;
                } else if (state == 2) {
                    beamSettingFragment.sendLevel(beamSettingFragment.currentLevel, BeamSettingFragment.selectedChannel);
                    delay = beamSettingFragment.repeatDelay;
                    Handler levelSeekHandler3 = beamSettingFragment.getLevelSeekHandler();
                    PeriodicUpdateTask runnable13 = beamSettingFragment.levelSeekRunnable;
                    Checks.checkNotNull(runnable13);
                    levelSeekHandler3.postDelayed(runnable13, delay);
                    return;
                } else if (state == 3) {
                    // Moves to 4 before sending, so the run after holdDelay reloads settings and
                    // stops.
                    beamSettingFragment.levelSeekState = 4;
                    beamSettingFragment.sendLevel(beamSettingFragment.currentLevel, BeamSettingFragment.selectedChannel);
                    delay = beamSettingFragment.holdDelay;
                    Handler levelSeekHandler4 = beamSettingFragment.getLevelSeekHandler();
                    PeriodicUpdateTask runnable14 = beamSettingFragment.levelSeekRunnable;
                    Checks.checkNotNull(runnable14);
                    levelSeekHandler4.postDelayed(runnable14, delay);
                    return;
                } else if (state == 4) {
                    // Clears the state and reloads settings; nothing is reposted.
                    beamSettingFragment.levelSeekState = 0;
                    beamSettingFragment.loadSettings(beamSettingFragment.zoneNumber, beamSettingFragment.controlUrl);
                    return;
                } else {
                    return;
                }
        }
    }
}
