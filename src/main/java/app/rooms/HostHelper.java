package app.rooms;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.model.LocalizedMap;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

/**
 * Wraps the hosting activity. Its context is that activity itself.
 */
public final class HostHelper {
    public LocalizedMap session;
    public MainActivity mainActivity;
    public String serviceName;
    public final Context context;
    public final androidx.appcompat.app.f_2 dialog;

    public HostHelper(FragmentActivity fragmentActivity) {
        this.context = fragmentActivity;
        // mainActivity stays null unless the activity is a MainActivity.
        if (fragmentActivity instanceof MainActivity) {
            this.mainActivity = (MainActivity) fragmentActivity;
        }
        this.dialog = new androidx.appcompat.app.f_2(this);
    }
}
