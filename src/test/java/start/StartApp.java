/*
 * Runs the app under Robolectric as a single test method that plays the Android system for it,
 * driven by typed commands. main starts the device servers and then runs run() through JUnit. run
 * prepares the network, the widgets and the media store, launches the first activity, and then
 * reads one command per line. Each command goes through safely, which reports errors and new
 * toasts, and then through settle, which alternately idles the main looper and lets hostStep carry
 * out the activity and service requests the app left with Robolectric. The shadow classes
 * HostInstrumentation and HostJobScheduler pass binds and job enqueues to the static host, which
 * run sets. The activity stack, services, jobs, widgets and notification views all live in that
 * instance's fields.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the Android host for the app under Robolectric (not a test; the start script runs it).
 * main() starts the stand-ins of stubs/device in this JVM and then runs run() through Robolectric's runner,
 * which launches the activity and reads typed commands (see HELP) from a file or standard input until it ends.
 * The host's part only: it launches the activities, services, bindings and jobs the app asks for, keeps the
 * activity stack and lifecycle, places the widgets, shows the notifications; it holds no app logic.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {StartApp.HostInstrumentation.class, StartApp.HostJobScheduler.class})
public class StartApp {
    // Printed once at start and added to usage errors from need and command, so the command list
    // is written in one place.
    static final String HELP = "commands: screen | tap T | long T | type T TEXT | seek T N [SECONDS] | back | key NAME | wait SECONDS"
            + " | shot FILE.png | home | open [SHORTCUT|URI] | widget | notification | hold T SECONDS [PERCENT] | drag T T2 | plug ADDRESS | device on|off ADDRESS...   (T: a view's id name or its text; quote texts"
            + " with spaces: tap \"Living Room\"; tap also acts on placed widgets and the notification)";

    public static void main(String[] args) throws Exception {
        // --activity and --music take the next argument. Any other word starting with "-" ends the
        // program with exit code 2, and a plain word names the command file; if several are given,
        // the last one wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--activity")) System.setProperty("start.activity", args[++i]);
            else if (args[i].equals("--log")) System.setProperty("robolectric.logging", "stdout");
            else if (args[i].equals("--music")) System.setProperty("start.music", args[++i]);
            else if (args[i].startsWith("-")) { System.err.println("usage: start [--activity CLASS] [--log] [--music DIR] [FILE]"); System.exit(2); }
            else System.setProperty("start.input", args[i]);
        }
        stubs.device.DeviceStandIn.start("stubs/device", System.getProperty("app.ssdp.host", "127.0.0.1"), stubs.device.DeviceStandIn.SSDP_PORT);
        stubs.device.Tls.trustStandIns();
        // the JDK's TLS classes initialize now: once Robolectric puts Conscrypt first, their static setup fails
        javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket().close();
        // Request.method runs only run(), under the runner and Config of this class, so
        // Robolectric builds the sandbox and the app around it.
        Result r = new JUnitCore().run(Request.method(StartApp.class, "run"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 when run succeeded, 1 when it threw; the failures' traces go to standard
        // error first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    // Static because Robolectric creates the shadow classes below itself; through this field they
    // reach the running instance. It stays null until run starts, and the shadows check for that.
    static StartApp host;
    final Application app = RuntimeEnvironment.getApplication();
    final Handler main = new Handler(Looper.getMainLooper());
    // The activity stack, bottom first; top() reads its last element.
    final List<Act> stack = new ArrayList<>();
    // One record per service class, keyed by class name, so a second start or bind of the same
    // class reuses it.
    final Map<String, Svc> services = new LinkedHashMap<>();
    // Jobs keyed by JobInfo id; an enqueue with an id that is already here adds to that job's
    // queue.
    final Map<Integer, Job> jobs = new LinkedHashMap<>();
    // Placed widgets: widget id to the provider's simple class name, in placing order.
    final Map<Integer, String> widgets = new LinkedHashMap<>();
    // Each placed widget's minHeight in pixels, which shot uses to stack widgets one under
    // another.
    final Map<Integer, Integer> widgetHeights = new LinkedHashMap<>();
    // Keyed by the Intent object itself (identity, not equals), so startActivity receives the
    // activity that asked for a result with exactly that intent. HostInstrumentation fills it and
    // hostStep removes entries, hence the synchronized map.
    final Map<Intent, Activity> resultTo = Collections.synchronizedMap(new IdentityHashMap<>());
    final List<View> notificationViews = new ArrayList<>();
    // False after home or once the stack is empty; windows() then shows nothing, and
    // finishActivity does not resume the activity below.
    boolean foreground = true;
    // The last view command given (screen, widget or notification): act searches there first, and
    // shot draws the widgets when it is "widget".
    String scope = "screen";
    // How many of Robolectric's shown toasts have already been printed, so safely prints each
    // toast once.
    int toasts;

    // One activity on the stack. resumed and stopped record the lifecycle state the host drove it
    // to. caller is the activity that started it for a result and is set only when
    // HostInstrumentation recorded one.
    static final class Act {
        ActivityController<? extends Activity> c;
        Intent intent;
        boolean resumed, stopped;
        Activity caller;
        Activity a() { return c.get(); }
    }

    // One service instance. started is true between startService and stopService. lastStartId
    // counts the start ids handed out, so stopSelf(id) can be matched. connections holds each
    // bound ServiceConnection with its intent. binders keeps onBind's result per equal intent, so
    // a second bind with an equal intent reuses the binder without calling onBind again.
    static final class Svc {
        ServiceController<? extends Service> c;
        boolean started;
        int lastStartId;
        final Map<ServiceConnection, Intent> connections = new IdentityHashMap<>();
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    }

    // Not static, so its connection can call startJob on this host. running is true from the bind
    // until the callback reports the job done, and it blocks a second bind while the job runs.
    final class Job {
        JobInfo info;
        final ArrayDeque<JobWorkItem> work = new ArrayDeque<>();
        boolean running;
        final ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName n, IBinder b) { startJob(Job.this, b); }
            @Override public void onServiceDisconnected(ComponentName n) { }
        };
    }

    @Test
    public void run() throws Exception {
        // Set first so the shadow classes pass binds and job enqueues to this instance from the
        // start.
        host = this;
        vendorWords();
        // the app's HTTPS classes here are Android's own (the sandbox's): their host name check learns the stand-ins' names too
        stubs.device.Tls.acceptStandInNames();
        HomeNetwork.connect(app);
        // notifications are on, as NotificationManager reports them (areNotificationsEnabled), so the permission behind them is given
        Shadows.shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Registers each provider declared in the manifest with the widget manager's shadow, so
        // the app sees its providers as installed; widgets are placed later by the widget command.
        for (ResolveInfo r : widgetProviders()) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            info.initialLayout = initialLayout(r.activityInfo);
            shadowWidgets().addInstalledProvider(info);
        }
        org.robolectric.Robolectric.setupContentProvider(PhoneMediaStore.class, "media"); // the phone's media store, in place of FakeMediaProvider
        if (System.getProperty("start.music") != null) phoneMusic(new java.io.File(System.getProperty("start.music")));
        String input = System.getProperty("start.input");
        // Commands come from the file named on the command line, else from standard input.
        BufferedReader in = new BufferedReader(input == null ? new InputStreamReader(System.in) : new FileReader(input));
        String first = System.getProperty("start.activity", "com.dalratix.av.musiccastcontroller.activity.MainActivity");
        // The same intent a launcher sends: MAIN with the LAUNCHER category, aimed at
        // start.activity or the default main activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app.getPackageName(), first);
        safely(() -> { startActivity(launch, null); settle(); });
        System.out.println("[host] " + HELP);
        // The loop ends when the input does; a command that fails is reported by safely and does
        // not end it.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            List<String> w = words(line);
            // w is never empty here: any non-blank line yields at least one word, even a lone ""
            // which gives one empty word.
            safely(() -> { command(w); settle(); });
            System.out.flush();
        }
        System.out.println("[host] input ended");
    }

    /** The stand-in device speaks the vendor's protocol words (XML prefix, API root, manufacturer): they are read
     *  off the app's own demo device, so that they are written down nowhere else. */
    public static void vendorWords() {
        // Reads public fields of a demo device object by reflection, so nothing here depends on
        // the app's classes at compile time.
        try {
            Class<?> c = Class.forName("app.discovery.DeviceInfo");
            Object demo = c.getConstructor().newInstance();
            c.getMethod("setDemoModel", int.class).invoke(demo, 0);
            String maker = (String) c.getField("manufacturer").get(demo);
            String unit = (String) c.getField("unitDescPath").get(demo);
            System.setProperty("stubs.vendor.manufacturer", maker);
            // The prefix is the maker's first word in lower case: a manufacturer "Example Maker"
            // gives "example".
            System.setProperty("stubs.vendor.prefix", maker.split(" ")[0].toLowerCase(java.util.Locale.ROOT));
            // The second segment of the unit path with RemoteControl replaced:
            // "/FooRemoteControl/desc.xml" splits into ["", "FooRemoteControl", "desc.xml"] and
            // gives "/FooExtendedControl".
            System.setProperty("stubs.vendor.apiRoot", "/" + unit.split("/")[1].replace("RemoteControl", "ExtendedControl"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("[host] the app's demo device is not in the build: the stand-in uses neutral vendor words");
        }
    }

    // Lets lambdas throw checked exceptions into safely.
    interface Step { void run() throws Exception; }

    // IllegalArgumentException carries usage errors and gets its message printed alone; any other
    // throwable also gets a stack trace on standard error. Both end only the current command.
    // Toasts are printed after the step even when it failed, since the app may show them while
    // handling an error.
    void safely(Step s) {
        try {
            s.run();
        } catch (IllegalArgumentException e) {
            System.out.println("[error] " + e.getMessage());
        } catch (Throwable t) {
            System.out.println("[error] " + t + " (stack trace on standard error)");
            t.printStackTrace();
        }
        for (List<Toast> shown = Shadows.shadowOf(app).getShownToasts(); toasts < shown.size(); toasts++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(Shadows.shadowOf(shown.get(toasts)), "text"));
        }
    }

    // Dispatches one parsed line; a missing argument reaches need and becomes an
    // IllegalArgumentException carrying HELP.
    void command(List<String> w) throws Exception {
        String c = w.get(0);
        String a = w.size() > 1 ? w.get(1) : null;
        switch (c) {
            case "screen": scope = c; printScreen(); break;
            case "tap": case "long": act(need(a), c.equals("long")); break;
            case "type": type(need(a), need(w.size() > 2 ? w.get(2) : null)); break;
            case "seek": seek(need(a), Integer.parseInt(need(w.size() > 2 ? w.get(2) : null)), w.size() > 3 ? Double.parseDouble(w.get(3)) : 0); break;
            case "back": key("BACK"); break;
            case "key": key(need(a)); break;
            // Seconds as a decimal: "wait 0.5" waits 500 ms.
            case "wait": waitFor((long) (Double.parseDouble(need(a)) * 1000)); break;
            case "shot": shot(need(a)); break;
            case "home": home(); break;
            case "open": if (a == null) open(); else open(a); break;
            case "widget": scope = c; widget(); break;
            case "notification": scope = c; notification(); break;
            // hold's percent defaults to 50, the middle of the view.
            case "hold": hold(need(a), Double.parseDouble(need(w.size() > 2 ? w.get(2) : null)), w.size() > 3 ? Integer.parseInt(w.get(3)) : 50); break;
            case "drag": drag(need(a), need(w.size() > 2 ? w.get(2) : null)); break;
            case "plug": HomeNetwork.plug(app, need(a)); System.out.println("[plug] device " + a); break;
            case "device": device(w); break;
            default: System.out.println("[error] unknown command; " + HELP);
        }
    }

    /** device on|off ADDRESS...: the user switches stand-in devices off (no SSDP or HTTP answer) or on again. */
    static void device(List<String> w) throws Exception {
        // Checks the usage first, so no device is switched when the on/off word is wrong.
        if (w.size() < 3 || !w.get(1).matches("on|off")) throw new IllegalArgumentException("usage: device on|off ADDRESS ...");
        for (String ip : w.subList(2, w.size())) {
            try {
                stubs.device.DeviceStandIn.switchDevice(ip, w.get(1).equals("on"));
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The cause is rethrown when it is an Exception, so an IllegalArgumentException
                // raised on the device side reaches safely and prints as a plain message.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    static String need(String s) {
        if (s == null) throw new IllegalArgumentException("missing argument; " + HELP);
        return s;
    }

    // Splits on whitespace, with single or double quotes joining words: tap "Living Room" gives
    // [tap, Living Room], and a"b c" gives the one word "ab c". An unclosed quote takes the rest
    // of the line, and "" gives an empty word.
    static List<String> words(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder b = null;
        char quote = 0;
        for (char ch : line.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0; else b.append(ch);
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
                if (b == null) b = new StringBuilder();
            } else if (Character.isWhitespace(ch)) {
                if (b != null) out.add(b.toString());
                b = null;
            } else {
                if (b == null) b = new StringBuilder();
                b.append(ch);
            }
        }
        if (b != null) out.add(b.toString());
        return out;
    }

    // ---- the main looper, and the host's answers to what the app asked for ----

    /** Runs what is due on the main looper and answers the app's requests until nothing more is asked. */
    void settle() throws Exception {
        // Each round runs what is due on the main looper and then the host's pending work; it
        // returns as soon as a round finds nothing to do. The 100-round limit keeps requests that
        // keep causing new ones from hanging the command.
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            if (!hostStep()) return;
        }
    }

    // Moves the main looper's clock ms forward and runs whatever becomes due in that time.
    static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void waitFor(long ms) throws Exception {
        // Lets real time pass in 20 ms slices and moves the looper clock 20 ms with each slice, so
        // both other threads (network answers) and delayed posts make progress. Each slice also
        // runs a frame and settles. With ms of 0 nothing runs.
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) {
            Thread.sleep(20);
            idleFor(20);
            for (View r : windows()) frame(r);
            settle();
        }
    }

    /** A frame: each view's computeScroll, which drawing calls and Robolectric doesn't, so page changes and scrolls settle. */
    static void frame(View v) {
        // Depth first over the whole tree, parents before their children.
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    // Order: activity starts (each with the caller recorded for its intent), service starts,
    // service stops, services that stopped themselves, and finishing activities. Returns true when
    // any of these did something, which keeps settle going.
    boolean hostStep() throws Exception {
        boolean did = false;
        ShadowApplication sa = Shadows.shadowOf(app);
        for (Intent i; (i = sa.getNextStartedActivity()) != null; did = true) startActivity(i, resultTo.remove(i));
        for (Intent i; (i = sa.getNextStartedService()) != null; did = true) startService(i);
        for (Intent i; (i = sa.getNextStoppedService()) != null; did = true) stopService(i);
        for (Svc s : new ArrayList<>(services.values())) {
            ShadowService ss = Shadows.shadowOf(s.c.get());
            // stopSelf() sets isStoppedBySelf; stopSelf(id) and stopSelfResult(id) count only when
            // the id is the latest start id, so a stop for an older start leaves the service
            // running. The flag is reset so the same stop is not seen again on the next round.
            if (s.started && (ss.isStoppedBySelf() || ss.getStopSelfId() == s.lastStartId || ss.getStopSelfResultId() == s.lastStartId)) {
                ReflectionHelpers.setField(ss, "selfStopped", false);
                stopService(new Intent().setComponent(new ComponentName(app, s.c.get().getClass())));
                did = true;
            }
        }
        // Iterates a copy because finishActivity removes the record from stack.
        for (Act x : new ArrayList<>(stack)) {
            if (x.a().isFinishing()) { finishActivity(x); did = true; }
        }
        return did;
    }

    // Returns null, after printing why, for a component outside the app's package or a class that
    // cannot be loaded, so callers just drop the request.
    Class<?> appClass(ComponentName cn, String kind, Intent i) {
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] " + kind + " outside the app, not run: " + i);
            return null;
        }
        try {
            return Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("[host] " + kind + " " + cn.getClassName() + " is not in the build: " + i);
            return null;
        }
    }

    /** --music DIR: the phone's media store holds each audio file of DIR (title = file name, artist/album/genre = DIR's name). */
    void phoneMusic(java.io.File dir) throws Exception {
        // Sorted by name, so the files get increasing _ids in name order, and album, artist and
        // genre ids (the smallest _id) come from the first file.
        java.io.File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (java.io.File f : files) {
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase());
            // Files whose extension maps to no audio MIME type are skipped.
            if (type == null || !type.startsWith("audio/")) continue;
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.MediaStore.Audio.Media.DISPLAY_NAME, f.getName());
            v.put(android.provider.MediaStore.Audio.Media.MIME_TYPE, type);
            v.put(android.provider.MediaStore.Audio.Media.TITLE, f.getName().substring(0, f.getName().lastIndexOf('.')));
            v.put(android.provider.MediaStore.Audio.Media.ARTIST, dir.getName());
            v.put(android.provider.MediaStore.Audio.Media.ALBUM, dir.getName());
            v.put(android.provider.MediaStore.Audio.Media.GENRE, dir.getName());
            v.put(android.provider.MediaStore.Audio.Media.SIZE, f.length());
            v.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, 1);
            try {
                javax.sound.sampled.AudioFileFormat ff = javax.sound.sampled.AudioSystem.getAudioFileFormat(f);
                // Duration in ms is frames times 1000 divided by the frame rate: 441000 frames at
                // 44100 frames per second give 10000 ms.
                v.put(android.provider.MediaStore.Audio.Media.DURATION, (long) (ff.getFrameLength() * 1000L / ff.getFormat().getFrameRate()));
            } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
                // a kind the JDK can't read: no duration, as a media scanner that fails on it
            }
            // The insert goes through PhoneMediaStore, which picks the _data path; the query reads
            // that path back, and the file is copied there so that openFile finds real bytes.
            android.net.Uri uri = app.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
                c.moveToFirst();
                new java.io.File(c.getString(0)).getParentFile().mkdirs();
                java.nio.file.Files.copy(f.toPath(), java.nio.file.Paths.get(c.getString(0)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("[host] media store: " + uri + " " + f.getName());
        }
    }

    // ---- activities ----

    @SuppressWarnings("unchecked")
    void startActivity(Intent i, Activity caller) throws Exception {
        // The system's permission dialog is answered here without starting an activity. Every name
        // is granted, and the result goes to the top activity with an all-zero array, which is
        // PackageManager.PERMISSION_GRANTED for each. The request code comes from the last
        // recorded request, or 0.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()) && top() != null) {
            // the system's permission dialog, answered "Allow"
            String[] names = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            Shadows.shadowOf(app).grantPermissions(names);
            int[] granted = new int[names.length];
            org.robolectric.shadows.ShadowActivity.PermissionsRequest r = Shadows.shadowOf(top().a()).getLastRequestedPermission();
            System.out.println("[host] permission dialog: allowed " + String.join(", ", names));
            top().a().onRequestPermissionsResult(r == null ? 0 : r.requestCode, names, granted);
            return;
        }
        ResolveInfo r = app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName cn = i.getComponent() != null ? i.getComponent()
                : r == null ? null : new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        Class<?> cls = appClass(cn, "activity", i);
        if (cls == null) return;
        // For an explicit intent that did not resolve, the launch mode is read from the activity's
        // manifest entry.
        int mode = r != null ? r.activityInfo.launchMode : app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        Act top = top(), same = null;
        // The loop keeps the last match, so same is the topmost instance of the class.
        for (Act x : stack) if (x.a().getClass() == cls) same = x;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // An existing instance is reused for singleTask or singleInstance, for
        // FLAG_ACTIVITY_CLEAR_TOP, or for single-top when it is already on top. The activities
        // above it are finished, and it receives the intent through onNewIntent. Otherwise a new
        // instance is pushed, even when one of the same class is on the stack.
        if (same != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (singleTop && same == top))) {
            while (top() != same) finishActivity(top());
            if (same.resumed) same.c.pause();
            bringUp(same, i);
            System.out.println("[host] activity " + cls.getSimpleName() + " gets a new intent");
            return;
        }
        // The old top is paused before the new activity is created and stopped only after it is
        // shown, the order in which Android switches activities.
        if (top != null && top.resumed) { top.c.pause(); top.resumed = false; }
        Act n = new Act();
        n.intent = i;
        n.caller = caller;
        // the window manager gives the new front window the input focus (Robolectric alone never does)
        n.c = Robolectric.buildActivity((Class<? extends Activity>) cls, i).setup().windowFocusChanged(true);
        // setup() already ran create, start and resume, so the record starts as resumed.
        n.resumed = true;
        stack.add(n);
        foreground = true;
        if (top != null && !top.stopped) stop(top);
        System.out.println("[host] activity " + cls.getSimpleName() + " started");
    }

    // null when the stack is empty; callers check for that.
    Act top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // State is saved before stop, as Android does when an activity goes into the background; pause
    // is skipped when it is already paused.
    void stop(Act x) {
        if (x.resumed) x.c.pause();
        x.c.windowFocusChanged(false);
        x.c.saveInstanceState(new Bundle()).stop();
        x.resumed = false;
        x.stopped = true;
    }

    /** Brings a paused or stopped activity back to the front (with a new intent if one is given). */
    void bringUp(Act x, Intent newIntent) {
        // Only a stopped activity gets onRestart; a paused one goes straight to resume.
        if (x.stopped) x.c.restart();
        if (newIntent != null) x.c.newIntent(newIntent);
        x.c.resume().topActivityResumed(true).windowFocusChanged(true);
        x.resumed = true;
        x.stopped = false;
        foreground = true;
    }

    // With stack [Main, Settings], finishing Settings while the app is in front restarts Main if
    // it was stopped, delivers Settings' result to Main if Main was its caller, and resumes Main;
    // Settings is then stopped and destroyed. Finishing an activity that is not on top, or while
    // the app is in the background, brings nothing up.
    void finishActivity(Act x) {
        boolean wasTop = x == top();
        if (x.resumed) x.c.pause();
        stack.remove(x);
        Act below = top();
        if (wasTop && below != null && foreground) {
            if (below.stopped) below.c.restart();
            // Cleared here so that bringUp does not restart it a second time; the result arrives
            // between restart and resume, as onActivityResult does before onResume.
            below.stopped = false;
            if (x.caller == below.a()) {
                ShadowActivity sx = Shadows.shadowOf(x.a());
                Shadows.shadowOf(below.a()).receiveResult(x.intent, sx.getResultCode(), sx.getResultIntent());
            }
            bringUp(below, null);
        }
        if (!x.stopped) x.c.stop();
        x.c.destroy();
        System.out.println("[host] activity " + x.a().getClass().getSimpleName() + " finished" + (stack.isEmpty() ? "; the app has no screen left (open starts it again)" : ""));
        // With no activity left the app counts as in the background, and open launches it afresh.
        if (stack.isEmpty()) foreground = false;
    }

    // userLeaving comes before pause and stop, as when the user presses home.
    void home() {
        Act t = top();
        if (t == null || !foreground) { System.out.println("[host] already at the home screen"); return; }
        t.c.userLeaving();
        stop(t);
        foreground = false;
        System.out.println("[host] home screen; the app is in the background");
    }

    // With an empty stack the launcher intent starts the app again; when the app is in the
    // background or its top is paused, the top comes back; otherwise nothing happens.
    void open() throws Exception {
        Act t = top();
        if (t == null) {
            String first = System.getProperty("start.activity", "com.dalratix.av.musiccastcontroller.activity.MainActivity");
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app.getPackageName(), first)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
        } else if (!foreground || !t.resumed) {
            bringUp(t, null);
            System.out.println("[host] app brought back: " + t.a().getClass().getSimpleName());
        } else {
            System.out.println("[host] the app is already in front");
        }
    }

    /** open ID / open URI: the user taps the app's launcher shortcut ID, or a link or file (URI) in another app that the app opens. */
    void open(String target) throws Exception {
        Intent i = null;
        for (android.content.pm.ShortcutInfo sc : app.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts()) {
            if (sc.getId().equals(target)) i = sc.getIntent();
        }
        if (i == null) i = new Intent(Intent.ACTION_VIEW, target.contains(":") ? android.net.Uri.parse(target) : android.net.Uri.fromFile(new java.io.File(target)));
        System.out.println("[host] opens " + i);
        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
    }

    // ---- services, bindings, jobs ----

    Svc service(Intent i, boolean create) {
        ResolveInfo r = app.getPackageManager().resolveService(i, 0);
        ComponentName cn = i.getComponent() != null ? i.getComponent()
                : r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        Svc s = cn == null ? null : services.get(cn.getClassName());
        if (s != null || !create) return s;
        Class<?> cls = appClass(cn, "service", i);
        if (cls == null) return null;
        s = new Svc();
        @SuppressWarnings("unchecked")
        Class<? extends Service> sc = (Class<? extends Service>) cls;
        s.c = Robolectric.buildService(sc, i).create();
        services.put(cn.getClassName(), s);
        System.out.println("[host] service " + cls.getSimpleName() + " created");
        return s;
    }

    void startService(Intent i) {
        Svc s = service(i, true);
        if (s == null) return;
        s.started = true;
        // Start ids count 1, 2, 3, ... per service record, and lastStartId keeps the newest one
        // for the stopSelf check in hostStep.
        s.c.withIntent(i).startCommand(0, ++s.lastStartId);
    }

    // A stop never creates the service. It is destroyed here only when nothing is bound; otherwise
    // unbind destroys it after the last connection goes.
    void stopService(Intent i) {
        Svc s = service(i, false);
        if (s == null) return;
        s.started = false;
        if (s.connections.isEmpty()) destroy(s);
    }

    void destroy(Svc s) {
        // Removed from the map before onDestroy runs, so a later start creates a fresh instance.
        services.values().remove(s);
        s.c.destroy();
        System.out.println("[host] service " + s.c.get().getClass().getSimpleName() + " destroyed");
    }

    // BIND_AUTO_CREATE decides whether a service that does not exist yet is created. The cache key
    // copies the intent, so later changes to the caller's intent do not affect the lookup. A null
    // binder is reported through onNullBinding instead of onServiceConnected.
    boolean bind(Intent i, ServiceConnection conn, int flags) {
        Svc s = service(i, (flags & android.content.Context.BIND_AUTO_CREATE) != 0);
        if (s == null) return false;
        Intent.FilterComparison key = new Intent.FilterComparison(new Intent(i));
        IBinder b = s.binders.containsKey(key) ? s.binders.get(key) : s.c.get().onBind(i);
        s.binders.put(key, b);
        s.connections.put(conn, i);
        ComponentName cn = new ComponentName(app, s.c.get().getClass());
        if (b != null) conn.onServiceConnected(cn, b); else conn.onNullBinding(cn);
        return true;
    }

    // When the last connection of a service goes, onUnbind runs once for each distinct intent
    // bound, the binder cache is emptied, and the service is destroyed unless it was started.
    // Returns false when no service holds this connection, so HostInstrumentation falls back to
    // Robolectric's own unbind.
    boolean unbind(ServiceConnection conn) {
        for (Svc s : new ArrayList<>(services.values())) {
            if (s.connections.remove(conn) == null) continue;
            if (s.connections.isEmpty()) {
                for (Intent.FilterComparison k : s.binders.keySet()) s.c.get().onUnbind(k.getIntent());
                s.binders.clear();
                if (!s.started) destroy(s);
            }
            return true;
        }
        return false;
    }

    /** JobScheduler.enqueue (on the main thread): the work joins the job's queue; a job not running is started by binding its service. */
    void enqueue(JobInfo info, JobWorkItem work) {
        Job j = jobs.computeIfAbsent(info.getId(), id -> new Job());
        j.info = info;
        synchronized (j.work) {
            if (work != null) j.work.add(work);
        }
        if (!j.running) {
            j.running = true;
            bind(new Intent().setComponent(info.getService()), j.connection, android.content.Context.BIND_AUTO_CREATE);
        }
    }

    /** The job service's binder gets startJob, and the job takes its work through this callback, as from JobScheduler. */
    void startJob(Job j, IBinder b) {
        // The job counts as done when it acknowledges its start as not ongoing, acknowledges a
        // stop, finds its queue empty in dequeueWork, or calls jobFinished; the other callbacks
        // are accepted and ignored.
        IJobCallback.Stub callback = new IJobCallback.Stub() {
            @Override public void acknowledgeStartMessage(int id, boolean ongoing) { if (!ongoing) done(); }
            @Override public void acknowledgeStopMessage(int id, boolean reschedule) { done(); }
            @Override public JobWorkItem dequeueWork(int id) {
                synchronized (j.work) {
                    JobWorkItem w = j.work.poll();
                    if (w == null) done();
                    return w;
                }
            }
            @Override public boolean completeWork(int id, int workId) { return true; }
            @Override public void jobFinished(int id, boolean reschedule) { done(); }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int id, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int id, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int id, JobWorkItem w, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int id, JobWorkItem w, long down, long up) { }
            @Override public void setNotification(int id, int nid, Notification n, int policy) { }

            // Posted to the main thread, where the host's maps are used; the running check turns
            // repeated reports into no-ops. Work enqueued after the queue ran dry starts the job
            // again through a new bind.
            void done() {
                main.post(() -> {
                    if (!j.running) return;
                    j.running = false;
                    unbind(j.connection);
                    synchronized (j.work) {
                        if (!j.work.isEmpty()) enqueue(j.info, null);
                    }
                });
            }
        };
        JobInfo info = j.info;
        try {
            // The service's binder is used through IJobService as the system uses it; the
            // parameters carry the job's id, extras and clip data, and this callback for the job's
            // replies.
            IJobService.Stub.asInterface(b).startJob(new JobParameters(callback, null, info.getId(), info.getExtras(),
                    info.getTransientExtras(), info.getClipData(), info.getClipGrantFlags(), false, false, false, null, null, null));
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    // Shadow of Instrumentation, registered in this class's Config, that passes result requests
    // and the app's own binds to the host.
    @Implements(Instrumentation.class)
    public static class HostInstrumentation extends ShadowInstrumentation {
        @Override
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(android.content.Context who, IBinder thread, IBinder token,
                Activity target, Intent i, int requestCode, Bundle options) {
            // A requestCode of 0 or more marks startActivityForResult; the intent is remembered
            // with its caller, so finishActivity can send the result back.
            if (host != null && target != null && requestCode >= 0) host.resultTo.put(i, target);
            return super.execStartActivity(who, thread, token, target, i, requestCode, options);
        }

        @Override
        protected boolean bindService(Intent i, ServiceConnection conn, int flags) {
            // Binds to the app's own services are answered later on the main looper by the host;
            // any other bind goes to Robolectric's default handling.
            return ours(i) ? post(() -> host.bind(i, conn, flags)) : super.bindService(i, conn, flags);
        }

        @Override
        protected boolean bindService(Intent i, int flags, Executor executor, ServiceConnection conn) {
            return ours(i) ? post(() -> host.bind(i, conn, flags)) : super.bindService(i, flags, executor, conn);
        }

        @Override
        protected void unbindService(ServiceConnection conn) {
            if (host == null || !host.unbind(conn)) super.unbindService(conn);
        }

        /**
         * The package comes from the explicit component or else from resolving the intent; an
         * intent that resolves to nothing is not the app's.
         */
        static boolean ours(Intent i) {
            if (host == null) return false;
            ComponentName cn = i.getComponent();
            ResolveInfo r = cn != null ? null : host.app.getPackageManager().resolveService(i, 0);
            String pkg = cn != null ? cn.getPackageName() : r != null ? r.serviceInfo.packageName : null;
            return host.app.getPackageName().equals(pkg);
        }

        /**
         * hostStep runs first, so a startService asked for before this bind has already created
         * and started the service when bind runs. Returns true at once, as a successful
         * bindService does.
         */
        static boolean post(Runnable r) {
            // bound as the system would: later, on the main thread, after the starts asked for before it
            host.main.post(() -> {
                try {
                    host.hostStep();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                r.run();
            });
            return true;
        }
    }

    // Shadow of the hidden JobScheduler implementation, so enqueue reaches the host.
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo info, JobWorkItem work) {
            // Robolectric's own bookkeeping of the job is kept, and its result is returned; the
            // host then runs the job on the main looper.
            int r = super.enqueue(info, work);
            if (host != null) host.main.post(() -> host.enqueue(info, work));
            return r;
        }
    }

    // ---- what is on the screen ----

    /** The windows of the front activity, bottom to top: its own, then its dialogs and popups. */
    List<View> windows() {
        List<View> out = new ArrayList<>();
        Act t = top();
        if (t == null || !foreground) return out;
        View decor = t.a().getWindow().peekDecorView();
        if (decor == null) return out;
        out.add(decor);
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(t.a().getWindow().getAttributes().token);
        tokens.add(decor.getWindowToken());
        for (View r : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (r != decor && r.getLayoutParams() instanceof WindowManager.LayoutParams
                    && tokens.contains(((WindowManager.LayoutParams) r.getLayoutParams()).token) && r.getVisibility() == View.VISIBLE) {
                out.add(r);
                tokens.add(r.getWindowToken());
            }
        }
        return out;
    }

    // The first window is labelled with the activity's name; later ones are popups when their type
    // lies in the sub-window range, dialogs otherwise.
    void printScreen() {
        List<View> ws = windows();
        if (ws.isEmpty()) System.out.println("(home screen: the app shows no window)");
        for (View r : ws) {
            int type = ((WindowManager.LayoutParams) r.getLayoutParams()).type;
            System.out.println("window " + (r == ws.get(0) ? top().a().getClass().getSimpleName()
                    : type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "popup" : "dialog"));
            print(r, 1, false);
        }
    }

    /** Prints the shown views (of a window; detached: of a widget or notification, drawn by the home screen) as a tree. */
    void print(View v, int depth, boolean detached) {
        // A view that describe skips does not indent its children, so the printed depth counts
        // only views that are printed.
        if (!shown(v, detached)) return;
        String line = describe(v);
        if (line != null) System.out.println("  ".repeat(depth) + line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) print(g.getChildAt(k), line != null ? depth + 1 : depth, detached);
        }
    }

    /** Visible: in a window, shown and (once laid out) on the screen; in a widget or notification, not hidden. */
    static boolean shown(View v, boolean detached) {
        // A view that has not been laid out yet counts as shown, since it has no screen rectangle
        // to test.
        return detached ? v.getVisibility() == View.VISIBLE : v.isShown() && (offscreen || !v.isLaidOut() || v.getGlobalVisibleRect(new Rect()));
    }

    /** While set, views laid out outside the screen (below the fold of a scrolling list) count as shown. */
    static boolean offscreen;

    /** A view out of sight in a scrolling list: the finger scrolls it into sight first. */
    View scrolledTo(String target) throws Exception {
        // Reset in finally so an exception in find cannot leave later searches counting off-screen
        // views as shown.
        offscreen = true;
        View v;
        try {
            v = find(target, "screen");
        } finally {
            offscreen = false;
        }
        return v;
    }

    /** The finger scrolls a list until the view stands clear of the screen's bottom bars (mini player, tabs) before touching it. */
    void reveal(View v) throws Exception {
        // The rectangle reaches 160 dp below the view: at xhdpi, density 2, that is 320 extra
        // pixels, which a scrolling parent has to bring on screen as well.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight() + (int) (160 * v.getResources().getDisplayMetrics().density)), true);
        settle();
    }

    /** One line for a view worth showing (an id, a text, a state, or a touch target), else null. */
    static String describe(View v) {
        // A line is kept when the view has an id name, a text, hint or description, is checkable,
        // is a progress bar, or takes clicks or long clicks.
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        String id = idName(v);
        boolean checkable = v instanceof Checkable && v.createAccessibilityNodeInfo().isCheckable();
        boolean worth = id != null || checkable || v instanceof ProgressBar || v.isClickable() || v.isLongClickable();
        if (id != null) b.append(" #").append(id);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) { b.append(' ').append(quote(t.getText())); worth = true; }
            else if (t.getHint() != null && t.getHint().length() > 0) { b.append(" hint=").append(quote(t.getHint())); worth = true; }
        }
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            b.append(" desc=").append(quote(v.getContentDescription()));
            worth = true;
        }
        if (v instanceof ProgressBar) {
            ProgressBar p = (ProgressBar) v;
            b.append(p.isIndeterminate() ? " progress=indeterminate" : " progress=" + p.getProgress() + "/" + p.getMax()
                    + (p.getMin() != 0 ? " min=" + p.getMin() : ""));
        }
        if (checkable) b.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (!v.isEnabled()) b.append(" disabled");
        if (v.isSelected()) b.append(" selected");
        if (v.isFocused()) b.append(" focused");
        return worth ? b.toString() : null;
    }

    static String idName(View v) {
        // Ids whose top byte is 0, such as generated ids, have no resource name and get none.
        // Names of the android package carry an "android:" prefix, so they never match the app's
        // own id names.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            String name = v.getResources().getResourceEntryName(v.getId());
            return pkg.equals("android") ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String quote(CharSequence s) {
        String t = s.toString().replace("\n", "\\n");
        // Longer texts keep 79 characters plus an ellipsis, 80 in all; newlines show as \n, so
        // each view stays on one line.
        return "\"" + (t.length() > 80 ? t.substring(0, 79) + "…" : t) + "\"";
    }

    // ---- finding a view and acting on it ----

    /** A shown view by id name, else by exact text / description / hint, else by text containing it (any case), else by class name. */
    View find(String target, String where) {
        // Screen windows are searched topmost first, so a dialog wins over the activity beneath
        // it. Each pass covers all roots before the next one starts, so an id match in any window
        // beats a text match.
        List<View> roots = new ArrayList<>();
        if (where.equals("screen")) { roots.addAll(windows()); Collections.reverse(roots); }
        if (where.equals("widget")) for (int id : widgets.keySet()) roots.add(shadowWidgets().getViewFor(id));
        if (where.equals("notification")) roots.addAll(notificationViews);
        for (int pass = 0; pass < 4; pass++) {
            for (View r : roots) {
                View v = find(r, target, pass, !where.equals("screen"));
                if (v != null) return v;
            }
        }
        return null;
    }

    // Depth first, with a parent tested before its children; a view that is not shown hides its
    // whole subtree.
    View find(View v, String target, int pass, boolean detached) {
        if (!shown(v, detached)) return null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        String hint = v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : null;
        String desc = v.getContentDescription() != null ? v.getContentDescription().toString() : null;
        if (pass == 0 && target.equals(idName(v))) return v;
        if (pass == 1 && (target.equals(text) || target.equals(desc) || target.equals(hint))) return v;
        if (pass == 2 && text != null && text.toLowerCase().contains(target.toLowerCase())) return v;
        if (pass == 3 && target.equals(v.getClass().getSimpleName())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                View f = find(g.getChildAt(k), target, pass, detached);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** tap / long: a finger on a view of the screen, a widget's view, or the notification (its views, actions and itself). */
    void act(String target, boolean longPress) throws Exception {
        // The current scope is tried first and then the others; the LinkedHashSet drops the repeat
        // of the scope. For the notification, action titles and the title's own tap come before
        // its views.
        for (String where : new java.util.LinkedHashSet<>(List.of(scope, "screen", "widget", "notification"))) {
            if (where.equals("notification")) {
                PendingIntent p = notificationAction(target);
                if (p != null) {
                    System.out.println("[tap] notification " + quote(target));
                    p.send();
                    return;
                }
            }
            View v = find(target, where);
            // A view that exists but lies outside the screen is found by a second search and then
            // scrolled into sight by reveal.
            if (v == null && where.equals("screen")) v = scrolledTo(target);
            if (v == null) continue;
            System.out.println("[" + (longPress ? "long" : "tap") + "] " + where + ": " + describe(v));
            if (where.equals("screen")) {
                reveal(v);
                touch(v, longPress);
            } else {
                // Widget and notification views are in no window and get no touch events, so the
                // tap goes to the nearest ancestor that takes clicks (or long clicks) through
                // performClick.
                View t = v;
                while (!(longPress ? t.isLongClickable() : t.isClickable()) && t.getParent() instanceof View) t = (View) t.getParent();
                if (longPress) t.performLongClick(); else t.performClick();
            }
            return;
        }
        throw new IllegalArgumentException("no shown view with id or text " + quote(target));
    }

    // A down and up at the view's center in window coordinates, sent to the window's root view, as
    // the touchscreen would send them.
    void touch(View v, boolean longPress) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        dispatch(root, down, MotionEvent.ACTION_DOWN, x, y);
        // a finger rests about 60 ms on a tap; the view's pressed-state and click runnables then run
        idleFor(longPress ? ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50 : 60);
        dispatch(root, down, MotionEvent.ACTION_UP, x, y);
        idleFor(ViewConfiguration.getPressedStateDuration() + 20);
    }

    static void dispatch(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    // Replaces the whole text: a field that is not focused is touched first, then the text is
    // selected from 0 to its length and commitText replaces that selection.
    void type(String target, String text) throws Exception {
        View v = find(target, "screen");
        if (!(v instanceof TextView) || !v.onCheckIsTextEditor()) throw new IllegalArgumentException("no shown text field " + quote(target));
        System.out.println("[type] " + describe(v));
        if (!v.isFocused()) { touch(v, false); settle(); }
        v.requestFocus();
        InputConnection ic = v.onCreateInputConnection(new EditorInfo());
        ic.beginBatchEdit();
        ic.setSelection(0, ((TextView) v).getText().length());
        ic.commitText(text, 1);
        ic.endBatchEdit();
    }

    /** seek's bar: the topmost (last drawn) shown match of the front window; a text T names the seek bar of its row. */
    View seekBar(String target) {
        List<View> roots = windows();
        Collections.reverse(roots);
        for (int pass = 0; pass < 4; pass++)
            for (View r : roots)
                for (View v = last(r, target, pass); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    View s = last(v, null, 4);
                    if (s != null) return s;
                }
        return null;
    }

    /** The last shown view under v (in drawing order) that find's pass matches; pass 4: any seek bar. */
    View last(View v, String target, int pass) {
        // Children are searched from last to first and before their parent, so the view drawn
        // topmost is returned.
        if (!shown(v, false)) return null;
        if (v instanceof ViewGroup)
            for (int k = ((ViewGroup) v).getChildCount() - 1; k >= 0; k--) {
                View f = last(((ViewGroup) v).getChildAt(k), target, pass);
                if (f != null) return f;
            }
        return (pass == 4 ? v instanceof AbsSeekBar : find(v, target, pass, false) == v) ? v : null;
    }

    /** seek T N [SECONDS]: the finger rests SECONDS on N before it lifts (a volume raise fades up while it rests). */
    void seek(String target, int value, double rest) throws Exception {
        View v = seekBar(target);
        if (!(v instanceof AbsSeekBar)) throw new IllegalArgumentException("no shown seek bar " + quote(target));
        AbsSeekBar s = (AbsSeekBar) v;
        int[] at = new int[2];
        s.getLocationInWindow(at);
        // Positions map linearly onto the track between the paddings: width 200 px, padding 0, min
        // 0, max 100, progress 25 and value 60 give from = left + 50 and to = left + 120. value is
        // clamped to the range first.
        float width = s.getWidth() - s.getPaddingLeft() - s.getPaddingRight();
        float range = s.getMax() - s.getMin();
        float from = at[0] + s.getPaddingLeft() + width * (s.getProgress() - s.getMin()) / range;
        float to = at[0] + s.getPaddingLeft() + width * (Math.max(s.getMin(), Math.min(s.getMax(), value)) - s.getMin()) / range;
        float y = at[1] + s.getHeight() / 2f;
        View root = s.getRootView();
        long down = SystemClock.uptimeMillis();
        dispatch(root, down, MotionEvent.ACTION_DOWN, from, y);
        // Four moves of a quarter each, with 16 ms of looper time after each one.
        for (int k = 1; k <= 4; k++) {
            dispatch(root, down, MotionEvent.ACTION_MOVE, from + (to - from) * k / 4, y);
            idleFor(16); // one frame per move, as a finger's moves arrive
        }
        // The finger stays down during the wait, so the app sees the seek in progress until the
        // up.
        waitFor((long) (rest * 1000));
        dispatch(root, down, MotionEvent.ACTION_UP, to, y);
        System.out.println("[seek] " + describe(s));
    }

    /** hold: a finger rests on a view (at PERCENT of its width from its left, 50: the middle) while the app runs SECONDS, then lifts. */
    void hold(String target, double seconds, int percent) throws Exception {
        View v = find(target, "screen");
        if (v == null) throw new IllegalArgumentException("no shown view with id or text " + quote(target));
        System.out.println("[hold] " + describe(v));
        reveal(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // x lies percent of the width from the left: 25 on a 400 px wide view gives 100 px.
        float x = at[0] + v.getWidth() * percent / 100f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        dispatch(v.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        waitFor((long) (seconds * 1000));
        dispatch(v.getRootView(), down, MotionEvent.ACTION_UP, x, y);
    }

    /** drag: a long press on a view, then the system's drag events (Robolectric delivers none): over to the other view, a drop there. */
    void drag(String from, String to) throws Exception {
        View a = find(from, "screen"), b = find(to, "screen");
        if (a == null || b == null) throw new IllegalArgumentException("no shown view with id or text " + quote(a == null ? from : to));
        System.out.println("[drag] " + describe(a) + " -> " + describe(b));
        // The long press comes first as a full down and up, which is where an app starts its drag;
        // the drag events follow, with 250 ms of wait at each of five locations.
        touch(a, true);
        int[] p = new int[2], q = new int[2];
        a.getLocationInWindow(p);
        b.getLocationInWindow(q);
        float x0 = p[0] + a.getWidth() / 2f, y0 = p[1] + a.getHeight() / 2f, x1 = q[0] + b.getWidth() / 2f, y1 = q[1] + b.getHeight() / 2f;
        dragEvent(a.getRootView(), android.view.DragEvent.ACTION_DRAG_STARTED, x0, y0);
        for (int k = 0; k <= 4; k++) {
            dragEvent(a.getRootView(), android.view.DragEvent.ACTION_DRAG_LOCATION, x0 + (x1 - x0) * k / 4, y0 + (y1 - y0) * k / 4);
            waitFor(250);
        }
        dragEvent(a.getRootView(), android.view.DragEvent.ACTION_DROP, x1, y1);
        dragEvent(a.getRootView(), android.view.DragEvent.ACTION_DRAG_ENDED, x1, y1);
    }

    /** A drag event as the system hands it to a window: DragEvent.obtain(action, x, y, 0 ...; result true), null clip data. */
    public static void dragEvent(View root, int action, float x, float y) throws Exception {
        // Takes the first public obtain with at least three parameters. The first int is the
        // action and any other ints are 0; floats are x, y and then 0; booleans are true; all
        // other parameters are null. If no such method exists, nothing is dispatched.
        for (java.lang.reflect.Method m : android.view.DragEvent.class.getMethods()) {
            if (!m.getName().equals("obtain") || m.getParameterCount() < 3) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            float[] xy = {x, y, 0f, 0f};
            for (int i = 0, f = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) (i == 0 ? action : 0) : types[i] == float.class ? (Object) xy[f++] : types[i] == boolean.class ? (Object) true : null;
            }
            root.dispatchDragEvent((android.view.DragEvent) m.invoke(null, args));
            return;
        }
    }

    void key(String name) {
        // "back" becomes KEYCODE_BACK; a name that already starts with KEYCODE_ is taken as given,
        // without upper-casing.
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + name);
        List<View> ws = windows();
        if (ws.isEmpty()) { System.out.println("[host] no app window has the keys"); return; }
        // Keys go to the topmost window, so an open dialog gets back before the activity does.
        View root = ws.get(ws.size() - 1);
        long t = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    // ---- screenshot ----

    void shot(String file) throws Exception {
        // The bitmap has the display's pixel size with a dark gray background, and the windows or
        // widgets are drawn over it in order.
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.DKGRAY);
        int top = 0;
        // After `widget`: the home screen, the placed widgets one under the other (at their minHeight).
        if (scope.equals("widget")) for (Map.Entry<Integer, Integer> e : widgetHeights.entrySet()) {
            View v = shadowWidgets().getViewFor(e.getKey());
            v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(e.getValue(), View.MeasureSpec.EXACTLY));
            v.layout(0, 0, dm.widthPixels, e.getValue());
            canvas.save();
            canvas.translate(0, top);
            v.draw(canvas);
            canvas.restore();
            top += e.getValue();
        }
        else for (View r : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
            // A dimming window first darkens what is beneath it: a dimAmount of 0.6 gives black at
            // alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int[] at = new int[2];
            r.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            r.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[shot] " + file + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    // ---- widgets ----

    static ShadowAppWidgetManager shadowWidgets() {
        // The widget manager's shadow for the application, shared by placing, printing, finding
        // and drawing widgets.
        return Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    List<ResolveInfo> widgetProviders() {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        List<ResolveInfo> out = new ArrayList<>();
        // Receivers of the app that take APPWIDGET_UPDATE and name a provider XML in their
        // meta-data; a receiver without that meta-data is not counted.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, PackageManager.GET_META_DATA)) {
            if (r.activityInfo.metaData != null && r.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0) out.add(r);
        }
        return out;
    }

    int initialLayout(ActivityInfo info) throws Exception {
        try (XmlResourceParser p = app.getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            // Skips to the root tag of the provider XML, whose attributes are read next.
            while (p.next() != XmlResourceParser.START_TAG) { }
            // The layout's resource id, or 0 when the XML gives no initialLayout.
            return p.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        }
    }

    /** The provider's minHeight in pixels. */
    int minHeight(ActivityInfo info) throws Exception {
        try (XmlResourceParser p = app.getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            while (p.next() != XmlResourceParser.START_TAG) { }
            android.content.res.TypedArray a = app.getResources().obtainAttributes(p, new int[] {android.R.attr.minHeight});
            // Converted to pixels for this display; 0 when minHeight is absent.
            try { return a.getDimensionPixelSize(0, 0); } finally { a.recycle(); }
        }
    }

    /** Places each widget provider of the manifest once (the first time), then prints every placed widget's views. */
    @SuppressWarnings("unchecked")
    void widget() throws Exception {
        if (widgets.isEmpty()) {
            List<ResolveInfo> providers = widgetProviders();
            if (providers.isEmpty()) System.out.println("(the manifest declares no widget provider)");
            for (ResolveInfo r : providers) {
                Class<?> cls = appClass(new ComponentName(r.activityInfo.packageName, r.activityInfo.name), "widget provider", null);
                if (cls == null) continue;
                int id = shadowWidgets().createWidget((Class<? extends AppWidgetProvider>) cls, initialLayout(r.activityInfo));
                widgets.put(id, cls.getSimpleName());
                widgetHeights.put(id, minHeight(r.activityInfo));
                System.out.println("[host] widget " + cls.getSimpleName() + " placed, id " + id);
            }
            settle();
        }
        for (Map.Entry<Integer, String> e : widgets.entrySet()) {
            System.out.println("widget " + e.getValue() + " (id " + e.getKey() + ")");
            print(shadowWidgets().getViewFor(e.getKey()), 1, true);
        }
    }

    // ---- notifications ----

    void notification() {
        notificationViews.clear();
        StatusBarNotification[] all = app.getSystemService(NotificationManager.class).getActiveNotifications();
        if (all.length == 0) System.out.println("(the app shows no notification)");
        for (StatusBarNotification sbn : all) {
            Notification n = sbn.getNotification();
            Bundle x = n.extras;
            System.out.println("notification " + sbn.getId() + " channel " + n.getChannelId()
                    + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "")
                    + " title=" + quote(String.valueOf(x.getCharSequence(Notification.EXTRA_TITLE)))
                    + " text=" + quote(String.valueOf(x.getCharSequence(Notification.EXTRA_TEXT)))
                    + (n.contentIntent != null ? " (tapping its title opens it)" : ""));
            if (n.actions != null) for (Notification.Action a : n.actions) System.out.println("  action " + quote(a.title));
            for (RemoteViews rv : new RemoteViews[] {n.contentView, n.bigContentView}) {
                if (rv == null) continue;
                View v = rv.apply(app, new FrameLayout(app));
                notificationViews.add(v);
                System.out.println("  " + (rv == n.contentView ? "view" : "expanded view"));
                print(v, 2, true);
            }
        }
    }

    /** The notification's action with that title, or its own tap when the target is its title. */
    PendingIntent notificationAction(String target) {
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (n.actions != null) for (Notification.Action a : n.actions) if (a.title != null && target.equals(a.title.toString())) return a.actionIntent;
            if (n.contentIntent != null && target.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n.contentIntent;
        }
        return null;
    }
}
