/*
 * Handles check box changes on the device setup screen, with the mode choosing the behaviour. Mode
 * 0 shows or masks the text in the SSID binding's field. Mode 1 sets the fragment's autoConnect
 * flag, mirrors it onto the power check box and copies the same value into the setup controller's
 * forceRefresh. Any other mode does nothing.
 */
package app.setup;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;


import app.rooms.WirelessSetupManager;
import app.rooms.Checks;

import app.binding.DeviceListStore;


/**
 * One listener class serves several check boxes. Mode decides both the behaviour and the type
 * target must have: modes 0 and 1 expect a DeviceSetupFragment. A mismatched target fails with ClassCastException on the first change, not at
 * construction.
 */
public final class SetupCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public SetupCheckListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        switch (mode) {
            case 0: {
                DeviceSetupFragment fragment = (DeviceSetupFragment) target;
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                Checks.checkParameterIsNotNull(fragment, "this$0");
                // 145 shows the text as a visible password, 129 hides it
                if (isChecked) {
                    // A null bindingSsid means the view is not bound yet; the helper reports the
                    // property by name, and the throw null after it ends the branch.
                    SsidBinding finishBinding = fragment.bindingSsid;
                    if (finishBinding != null) {
                        ((EditText) finishBinding.ssidEditText).setInputType(145);
                        return;
                    }
                    Checks.throwUninitializedPropertyAccessException("bindingSsid");
                    throw null;
                }
                SsidBinding finishBinding2 = fragment.bindingSsid;
                if (finishBinding2 != null) {
                    ((EditText) finishBinding2.ssidEditText).setInputType(129);
                    return;
                }
                Checks.throwUninitializedPropertyAccessException("bindingSsid");
                throw null;
            }
            case 1: {
                DeviceSetupFragment fragment = (DeviceSetupFragment) target;
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                Checks.checkParameterIsNotNull(fragment, "this$0");
                WirelessSetupManager wirelessSetupManager = null;
                if (isChecked) {
                    fragment.autoConnect = true;
                    DeviceListStore deviceListStore = fragment.bindingPower;
                    if (deviceListStore != null) {
                        ((AppCompatCheckBox) deviceListStore.powerCheckBox).setChecked(true);
                        WirelessSetupManager checkedManager = fragment.setupController;
                        // setupController must exist by now; if it is null, the check throws after
                        // autoConnect and the power box have already changed.
                        Checks.checkNotNull(checkedManager);
                        wirelessSetupManager = checkedManager;
                    } else {
                        Checks.throwUninitializedPropertyAccessException("bindingPower");
                        throw null;
                    }
                } else {
                    // Unchecking falls back to the setup_new_location argument instead of clearing
                    // the flag. For a new-location setup, autoConnect stays true and the power box
                    // stays ticked; with no arguments the fallback is false.
                    Bundle arguments = fragment.getArguments();
                    boolean newLocation = false;
                    if (arguments != null) {
                        newLocation = fragment.requireArguments().getBoolean("setup_new_location", false);
                    }
                    fragment.autoConnect = newLocation;
                    DeviceListStore deviceListStore = fragment.bindingPower;
                    if (deviceListStore != null) {
                        ((AppCompatCheckBox) deviceListStore.powerCheckBox).setChecked(newLocation);
                        WirelessSetupManager uncheckedManager = fragment.setupController;
                        Checks.checkNotNull(uncheckedManager);
                        wirelessSetupManager = uncheckedManager;
                        // isChecked is overwritten so that forceRefresh below receives the
                        // fallback value, not the raw unchecked state.
                        isChecked = fragment.autoConnect;
                    } else {
                        Checks.throwUninitializedPropertyAccessException("bindingPower");
                        throw null;
                    }
                }
                // Both branches arrive here with the manager set, so forceRefresh always ends
                // equal to the new autoConnect.
                wirelessSetupManager.forceRefresh = isChecked;
                return;
            }
            // Any other mode belongs to Material's Chip (SetupCheckListenerInternals); the app
            // builds only modes 0 and 1.
            default:
                return;
        }
    }
}
