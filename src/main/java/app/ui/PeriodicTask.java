/*
 * Runs one of three self-rescheduling jobs for a ZoneSettingsFragment, picked by mode. Mode 0
 * drives a press state machine that sends an edited value. Mode 1 steps a value up or down while
 * plus or minus is held. Any other mode walks a status index through entries whose flag bits are
 * enabled and sends a channel setting for each. Each pass first removes the task stored in the
 * matching owner field from its handler and then usually posts it again, so one run stays queued
 * per handler while that field holds this runnable. All state lives in the owner's fields, which
 * these jobs read and update.
 */
package app.ui;

import android.os.Handler;

import app.rooms.Checks;
import app.rooms.DeviceCommander;

public final class PeriodicTask implements Runnable {
    // selects which of the owner's repeating jobs this runnable performs
    public final int mode;
    public final ZoneSettingsFragment owner;

    public PeriodicTask(ZoneSettingsFragment zoneSettingsFragment, int n) {
        this.mode = n;
        this.owner = zoneSettingsFragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int next = 0;
        ZoneSettingsFragment owner = this.owner;
        switch (mode) {
            case 0: {
                Checks.checkNotNullParameter(owner, "this$0");
                Handler handler = owner.getDelayHandler();
                PeriodicTask repeatTask = owner.delayTask;
                Checks.checkNotNull(repeatTask);
                handler.removeCallbacks(repeatTask);
                // State 1 only waits and reposts after pressDelayMs. State 2 sends the edited
                // value, then reposts with the same delay. State 3 moves to 4, sends, and reposts
                // after repeatPeriodMs. State 4 resets to 0 and refreshes from the device without
                // reposting. Any other state ends the loop.
                int touchState = owner.touchState;
                long pressDelay = owner.pressDelayMs;
                if (touchState != 1) {
                    if (touchState != 2) {
                        if (touchState == 3) {
                            owner.touchState = 4;
                            owner.sendValue(owner.getEditedValue(), ZoneSettingsFragment.selectedIndex);
                            Handler delayHandler = owner.getDelayHandler();
                            PeriodicTask task = owner.delayTask;
                            Checks.checkNotNull(task);
                            delayHandler.postDelayed(task, owner.repeatPeriodMs);
                            return;
                        }
                        if (touchState == 4) {
                            owner.touchState = 0;
                            String controlUrl = owner.controlUrl;
                            owner.updateFromDevice(owner.zoneNumber, controlUrl);
                        }
                        return;
                    }
                    // Reached only for state 2. State 1 skips straight to the repost below.
                    owner.sendValue(owner.getEditedValue(), ZoneSettingsFragment.selectedIndex);
                }
                Handler delayHandler = owner.getDelayHandler();
                PeriodicTask task = owner.delayTask;
                Checks.checkNotNull(task);
                delayHandler.postDelayed(task, pressDelay);
                return;
            }
            case 1: {
                Checks.checkNotNullParameter(owner, "this$0");
                Handler handler = owner.getMainHandler();
                PeriodicTask delayTask = owner.repeatTask;
                Checks.checkNotNull(delayTask);
                handler.removeCallbacks(delayTask);
                // Plus wins when both flags are set. The task still reposts after holdDelayMs even
                // when neither button is pressed.
                if (owner.plusPressed) {
                    owner.increaseValue(ZoneSettingsFragment.selectedIndex);
                } else if (owner.minusPressed) {
                    owner.decreaseValue(ZoneSettingsFragment.selectedIndex);
                }
                Handler mainHandler = owner.getMainHandler();
                PeriodicTask task = owner.repeatTask;
                Checks.checkNotNull(task);
                mainHandler.postDelayed(task, owner.holdDelayMs);
                return;
            }
            default: {
                Checks.checkNotNullParameter(owner, "this$0");
                Handler handler = owner.getRepeatHandler();
                PeriodicTask mainTask = owner.mainTask;
                Checks.checkNotNull(mainTask);
                handler.removeCallbacks(mainTask);
                // When statusCode is 6 the search is skipped and next keeps its initial 0.
                int current = owner.statusCode;
                if (current != 6) {
                    // advance to the next of the five entries whose flag bit is set
                    for (int step = 0; step < 5; step++) {
                        // Example: statusCode 4 with only entry 1 enabled. Step 0 wraps 5 to 0,
                        // which is not enabled. Step 1 reaches 1, which is enabled, so next
                        // becomes 1. If none of the five entries match, next stays 0.
                        if (5 <= ++current) {
                            current = 0;
                        }
                        if ((owner.beamFlagBits.get(current) & owner.lastBeamFlags) > 0) {
                            next = current;
                            break;
                        }
                    }
                }
                owner.statusCode = next;
                if (6 != next) {
                    DeviceCommander deviceManager = owner.deviceManager;
                    Checks.checkNotNull(deviceManager);
                    // The alignment string for the new index is taken from the shared
                    // defaultAlignments list and sent, then the status display is set to match.
                    deviceManager.setChannelSettings(owner.controlUrl, owner.zoneNumber, (String) ZoneSettingsFragment.defaultAlignments.get(owner.statusCode), null, Boolean.TRUE, null, null);
                    owner.setStatus(owner.statusCode);
                    Handler repeatHandler = owner.getRepeatHandler();
                    PeriodicTask task = owner.mainTask;
                    Checks.checkNotNull(task);
                    // Reposts after timeoutMs so that the next pass moves on to the following
                    // enabled entry.
                    repeatHandler.postDelayed(task, owner.timeoutMs);
                } else {
                    owner.stopTestTone();
                }
                return;
            }
        }
    }
}
