/*
 * Controls a network connection through a background thread that consumes a queue of commands. The
 * constructor sets defaults and derives a three-letter language code from the device locale. It
 * stores that code as a "&dlang=" query fragment, then starts the "VT Connection Thread".
 * addCommand and addSimpleCommand append commands under queueLock and wake that thread through its
 * own monitor when its waiting flag is set. release sets the released flag and wakes the thread
 * the same way. Each queued command is stamped with the sessionId and requestId that are current
 * when it is enqueued.
 */
package app.bralavio;

import android.os.Handler;

import androidx.activity.e_2;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Locale;

public final class BralavioController {
    public int pendingCount;
    public String userAgent;
    public final Object queueLock;
    public int requestId;
    public boolean released;
    public Handler handler;
    /**
     * Raw list of QueuedCommand objects, guarded by queueLock.
     */
    public final ArrayList queue;
    // set while the connection thread waits for queued commands
    public boolean waiting;

    /**
     * Also serves as the monitor for the waiting flag, for notify and for awaitConnectionThread.
     */
    public final Thread connectionThread;

    public String firmwareVersion;
    public final String host;
    public final int connectTimeout;
    public final int readTimeout;

    public int sessionId;
    /**
     * Holds the language query fragment built by setLanguage, not an address.
     */
    public String macAddress = "&dlang=eng";

    public static final AppLog log = new AppLog();
    public static String currentUrl;

    public BralavioController(Handler handler, String agent) {
        this.userAgent = "NP_CONTROLLER2/1.00 (Android)";
        this.sessionId = -1;
        this.requestId = -1;
        this.released = false;
        this.handler = null;
        this.queue = new ArrayList();
        this.firmwareVersion = "W";
        this.waiting = false;
        log.log("VtCtrlProc in");
        this.queueLock = new Object();
        this.handler = handler;
        this.host = "radio.example";
        // Both parts are lowercased with Locale.ENGLISH so the comparisons below do not depend on
        // locale-specific case rules.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        StringBuilder message = new StringBuilder();
        message.append("Locale:");
        message.append(language);
        message.append(" ");
        message.append(country);
        log.log(message.toString());
        if ("ja".equals(language)) {
            language = "jpn";
        } else if ("de".equals(language)) {
            language = "ger";
        } else if ("fr".equals(language)) {
            language = "fre";
        } else if ("es".equals(language)) {
            language = "spa";
        } else if ("ru".equals(language)) {
            language = "rus";
        } else if ("zh".equals(language) && "cn".equals(country)) {
            language = "chs";
        } else if ("nl".equals(language)) {
            language = "dut";
        } else if ("it".equals(language)) {
            language = "ita";
        } else if ("da".equals(language)) {
            language = "dan";
        } else if ("fi".equals(language)) {
            language = "fin";
        } else if ("pt".equals(language)) {
            language = "por";
        } else if ("sv".equals(language)) {
            language = "swe";
        } else {
            language = "eng";
        }

        this.setLanguage(language);
        log.log(this.macAddress);
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
        // Replaces the default user agent set at the top of the constructor.
        this.userAgent = agent;
        log.log("ConnectionThreadFunc in");
        // Started last, after every field including the final timeouts has been assigned, so the
        // thread sees them set.
        this.connectionThread = new Thread(new e_2(20, this));
        this.connectionThread.setName("VT Connection Thread");
        this.connectionThread.start();
        log.log("ConnectionThreadFunc out");
        log.log("VtCtrlProc out");
    }

    /**
     * Blocks until some thread calls notify on the connection thread's monitor, such as addCommand
     * or release when waiting is set; an interrupt ends the wait silently.
     */
    public static void awaitConnectionThread(BralavioController controller) {
        Object thread = controller.connectionThread;
        synchronized (thread) {
            try {
                thread.wait();
            } catch (InterruptedException e) {
            }

        }
    }

    public final void addCommand(int command, int value, int extra, String text) {
        log.log("addCmd in");
        // Lock order is queueLock, then connectionThread; notify must be called while holding the
        // thread's monitor.
        synchronized (this.queueLock) {
            QueuedCommand queuedCommand = new QueuedCommand();
            queuedCommand.type = command;
            queuedCommand.what = value;
            queuedCommand.argument = text;
            queuedCommand.startIndex = this.sessionId;
            queuedCommand.range = this.requestId;
            queuedCommand.layer = extra;
            this.queue.add(queuedCommand);
            synchronized (this.connectionThread) {
                // A notify sent while nobody waits is lost, so it is skipped when waiting is
                // false.
                if (this.waiting) {
                    this.connectionThread.notify();
                }
            }
        }

        log.log("addCmd out");
    }

    public final void addSimpleCommand(int command, int value, String text) {
        log.log("addCmd in");
        synchronized (this.queueLock) {
            QueuedCommand queuedCommand = new QueuedCommand();
            queuedCommand.type = command;
            queuedCommand.what = value;
            queuedCommand.argument = text;
            queuedCommand.startIndex = this.sessionId;
            queuedCommand.range = this.requestId;
            // Same as addCommand, with layer fixed at -1, the not-set marker.
            queuedCommand.layer = -1;
            this.queue.add(queuedCommand);
            synchronized (this.connectionThread) {
                if (this.waiting) {
                    this.connectionThread.notify();
                }
            }
        }

        log.log("addCmd out");
    }

    public final void release() {
        log.log("Release in");
        // Set before taking the monitor so the woken thread can see the flag.
        this.released = true;
        log.log("Release out");
        Object thread = this.connectionThread;
        synchronized (thread) {
            if (this.waiting) {
                this.connectionThread.notify();
            }

        }
    }

    public final void setLanguage(String language) {
        // For example "ger" gives "&dlang=ger".
        this.macAddress = "&dlang=".concat(language);
        log.log(this.macAddress);
    }
}
