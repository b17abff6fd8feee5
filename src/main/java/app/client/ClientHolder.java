package app.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.bralavio.BralavioController;

/**
 * Holds the connection to the radio directory for NetRadioFragment: it owns the
 * BralavioController, queues its requests with the current paging range and hands the replies,
 * which arrive on the main thread, to the listener.
 */
public final class ClientHolder implements Handler.Callback {
    /**
     * Request codes, passed as the command type and as the reply's message what. List replies
     * (top list and directory pages) go to onListItemsUpdated, search replies to
     * onSearchListUpdated. A bookmark change (WHAT_BOOKMARK, queued by ValueClickListener) has no
     * list to show.
     */
    public static final int WHAT_TOP = 2;
    public static final int WHAT_LIST = 3;
    public static final int WHAT_SEARCH = 6;
    public static final int WHAT_BOOKMARK = 10;
    public static final int WHAT_SEARCH_MORE = 13;

    /** Directory URL of the last list asked for while not connected, sent once connected. */
    public String pendingRequest;
    public BralavioController bralavio;
    /** 1-based start and count of the next request; -1 until setRange is called. */
    public int startIndex;
    public int rangeCount;
    public int layerIndex;
    /** Posted on handler when the screen pauses; releases the connection. */
    public Runnable idleTask;
    public FragmentActivity activity;
    public ControllerListener listener;
    public Handler handler;

    /**
     * Applies the range to every request queued from now on.
     */
    public final void setRange(int start, int count) {
        this.startIndex = start;
        this.rangeCount = count;
        BralavioController controller = this.bralavio;
        if (controller != null) {
            controller.sessionId = start;
            controller.requestId = count;
        }
    }

    /**
     * Starts the directory connection (its thread) unless one is running.
     */
    public final void connect() {
        if (this.bralavio != null) {
            return;
        }
        this.bralavio = new BralavioController(new Handler(Looper.getMainLooper(), this), null);
        setRange(this.startIndex, this.rangeCount);
        String url = this.pendingRequest;
        if (url != null) {
            this.pendingRequest = null;
            requestList(this.layerIndex, url);
        }
    }

    /**
     * Drops the requests still waiting in the queue; a reply already on its way still arrives.
     */
    public final void cancelRequests() {
        BralavioController controller = this.bralavio;
        if (controller == null) {
            return;
        }
        synchronized (controller.queueLock) {
            controller.queue.clear();
        }
    }

    /**
     * Asks for a page of the directory at url, which becomes list layer layer.
     */
    public final void requestList(int layer, String url) {
        this.layerIndex = layer;
        BralavioController controller = this.bralavio;
        if (controller == null) {
            this.pendingRequest = url;
            return;
        }
        controller.addCommand(WHAT_LIST, WHAT_LIST, layer, url);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        ControllerListener listener = this.listener;
        // Replies that arrive after the controller was released, or with no screen to show them,
        // are dropped.
        if (listener == null || this.bralavio == null) {
            return true;
        }
        Bundle data = msg.getData();
        int layer = data.getInt("VT_KEY_CURRENT_LAYER", -1);
        int start = data.getInt("VT_KEY_START_INDEX", -1);
        int range = data.getInt("VT_KEY_RANGE", -1);
        ArrayList items = msg.obj instanceof ArrayList ? (ArrayList) msg.obj : null;
        switch (msg.what) {
            case WHAT_TOP:
            case WHAT_LIST:
                if (items == null) {
                    listener.showConnectionError();
                } else {
                    listener.onListItemsUpdated(items, layer, start, range);
                }
                return true;
            case WHAT_SEARCH:
            case WHAT_SEARCH_MORE:
                if (items == null) {
                    listener.showConnectionError();
                } else {
                    listener.onSearchListUpdated(items, msg.what == WHAT_SEARCH);
                }
                return true;
            default:
                return true;
        }
    }
}
