package app.rooms;

import android.content.Context;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.model.LocalizedMap;

import com.dalratix.av.musiccastcontroller.activity.MainActivity;

/**
 * Wraps the hosting activity. Its context is that activity itself.
 */
public final class HostHelper implements ResultHandler.Receiver {
    public LocalizedMap session;
    public MainActivity mainActivity;
    public String serviceName;
    public final Context context;
    public final ResultHandler dialog;
    /** Told the command, status and URL of every reply (a screen waiting for a cloud request). */
    public NetworkCallback listener;

    public HostHelper(FragmentActivity fragmentActivity) {
        this.context = fragmentActivity;
        // mainActivity stays null unless the activity is a MainActivity.
        if (fragmentActivity instanceof MainActivity) {
            this.mainActivity = (MainActivity) fragmentActivity;
        }
        this.dialog = new ResultHandler(this);
    }

    /** Keeps the voice skills reply as session and tells the listener about every reply. */
    @Override
    public final void onResult(Message msg) {
        if (msg.obj instanceof LocalizedMap) {
            this.session = (LocalizedMap) msg.obj;
        }
        NetworkCallback callback = this.listener;
        if (callback != null) {
            callback.onUpdateResult(ResultHandler.commandOf(msg), msg.arg2, msg.getData().getString("key_rootpath"));
        }
    }
}
