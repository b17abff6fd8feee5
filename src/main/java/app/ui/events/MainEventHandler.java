package app.ui.events;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

import app.rooms.DeviceCommander;

/**
 * What the dialogs the main screen shows for device events (alarm ringing, firmware, service
 * notices) need from their host: the activity, its device controller and fragment manager, and the
 * alarm dialog currently shown. MainActivity keeps one as deviceInfoPresenter; the listeners in
 * this package act through it.
 */
public final class MainEventHandler {
    public final MainActivity mainActivity;
    public final DeviceCommander deviceStore;
    public final FragmentManager fragmentManager;
    /** The alarm dialog on screen, closed by the stop button (ControlClickListener kind 0). */
    public DialogFragment alarmDialog;

    public MainEventHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.deviceStore = mainActivity.getDeviceController();
        this.fragmentManager = mainActivity.getSupportFragmentManager();
    }
}
