package app.rooms;

/**
 * Told when a room's firmware update ends (FirmwareUpdateView rows report to the update dialog);
 * the argument is the device's control URL.
 */
public interface UpdateCallback {
    void onUpdateSuccess(String controlUrl);

    void onUpdateFailure(String controlUrl);
}
