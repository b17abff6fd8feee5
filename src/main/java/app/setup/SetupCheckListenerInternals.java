/*
 * Forwards a chip's checked change in two steps. First the chip's group controller may apply the
 * new state, but only if it allows the change. Then the chip's own listener, if set, receives the
 * same event.
 */
package app.setup;

import android.support.v4.media.session.CheckedStateHelper;
import android.widget.CompoundButton;

import com.google.android.gms.internal.measurement.ChipGroupController;
import com.google.android.material.chip.Chip;

/**
 * Material Chip's internal checked-change listener, which R8 had merged into SetupCheckListener.
 * The app never builds it.
 */
public final class SetupCheckListenerInternals implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must be a Chip; the cast in onCheckedChanged throws ClassCastException for anything else.
     */
    public final Object target;

    public SetupCheckListenerInternals(Object target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The switch on a constant always takes the default branch, so there is a single path.
        switch (0) {
            default: {
                Chip chip = (Chip) target;
                CheckedStateHelper checkedStateHelper = chip.checkedStateHelper;
                if (checkedStateHelper != null) {
                    // Checking asks canCheck. Unchecking asks canUncheck with the group's current
                    // checked chip id. applyCheckedState runs only when that answer is true.
                    if (isChecked) {
                        if (((ChipGroupController) checkedStateHelper.controller).canCheck(chip)) {
                            ((ChipGroupController) checkedStateHelper.controller).applyCheckedState();
                        }
                    } else {
                        ChipGroupController chipGroupController = (ChipGroupController) checkedStateHelper.controller;
                        if (chipGroupController.canUncheck(chip, chipGroupController.checkedChipId)) {
                            ((ChipGroupController) checkedStateHelper.controller).applyCheckedState();
                        }
                    }
                }
                // The chip's listener is called whether or not the controller applied the state,
                // with the original button and flag.
                CompoundButton.OnCheckedChangeListener listener = chip.compoundButton;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                    return;
                }
                return;
            }
        }
    }
}
