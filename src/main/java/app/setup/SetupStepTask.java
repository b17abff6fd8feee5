/*
 * Ends the setup wizard with an error code chosen from the current screen and the network
 * settings. Mode 0 reports -20354 directly. Other modes report -20314 while the connecting text is
 * visible. Otherwise they pick a WEP-specific code from the device's network module version when
 * the pending type is "wep", and -20305 for any other type.
 */
package app.setup;

import android.widget.TextView;

import app.rooms.WirelessSetupManager;
import app.rooms.Checks;


import app.model.StationInfo;

import app.util.StringUtils;

public final class SetupStepTask implements Runnable {
    public final int mode;
    public final DeviceSetupFragment fragment;

    public SetupStepTask(DeviceSetupFragment deviceSetupFragment, int mode) {
        this.mode = mode;
        this.fragment = deviceSetupFragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        DeviceSetupFragment deviceSetupFragment = this.fragment;
        switch (mode) {
            case 0: {
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                Checks.checkParameterIsNotNull(deviceSetupFragment, "this$0");
                deviceSetupFragment.onWizardFailed(-20354);
                return;
            }
            default: {
                int initialMode = DeviceSetupFragment.INITIAL_MODE;
                Checks.checkParameterIsNotNull(deviceSetupFragment, "this$0");
                // bindingConnecting must be bound before this runs; a null binding throws an
                // uninitialized-property exception below.
                ConnectingBinding amazonMusicConfig = deviceSetupFragment.bindingConnecting;
                if (amazonMusicConfig != null) {
                    if (((TextView) amazonMusicConfig.getConnectingText()).getVisibility() == 0) {
                        deviceSetupFragment.onWizardFailed(-20314);
                        return;
                    }
                    WirelessSetupManager wirelessSetupManager = deviceSetupFragment.setupController;
                    Checks.checkNotNull(wirelessSetupManager);
                    int errorCode;
                    // Only a pendingType equal to "wep" reads the device version; every other type
                    // reports -20305 without looking at the device.
                    if (Checks.areEqual("wep", wirelessSetupManager.pendingType)) {
                        StationInfo stationInfo = deviceSetupFragment.getDeviceInfo();
                        int version;
                        if (stationInfo != null) {
                            try {
                                // The version is parsed from the station's name after trimming. A
                                // missing station, a null name or text that is not an integer all
                                // give 0, which selects -20322.
                                String netmoduleVersion = stationInfo.name;
                                if (netmoduleVersion != null) {
                                    Number number = Integer.valueOf(StringUtils.trim(netmoduleVersion).toString());
                                    Checks.checkNotNullExpressionValue(number, "valueOf(netmodule_version)");
                                    version = number.intValue();
                                } else {
                                    version = 0;
                                }
                            } catch (Exception e) {
                                version = 0;
                            }
                        } else {
                            version = 0;
                        }
                        // Network module versions 400-675 and 700-718 get their own WEP error code
                        errorCode = 400 <= version && version < 676 || 700 <= version && version < 719 ? -20323
                                : -20322;
                    } else {
                        errorCode = -20305;
                    }
                    deviceSetupFragment.onWizardFailed(errorCode);
                    return;
                }
                Checks.throwUninitializedPropertyAccessException("bindingConnecting");
                throw null;
            }
        }
    }
}
