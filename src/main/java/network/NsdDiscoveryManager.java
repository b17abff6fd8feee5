package network;

import android.os.Handler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dsp.params.DspInfo;
import dsp.params.DspParam;
import dsp.params.DspParamSet;
import dsp.params.ProgramNames;

/**
 * Command queue for the device's legacy XML control interface (used for the sound-field
 * parameters). Commands are POSTed to url by a worker thread running TaskRunnable kind 2, one at a
 * time, and each reply goes to callback as a Message: what = the command's what, arg1 = its
 * response type, arg2 = 0 on success or a negative error code, obj = the parsed reply of a GET.
 */
public final class NsdDiscoveryManager {
    /** Response type of a Sound_Program_Param GET: the category's programs and their params. */
    public static final int RESPONSE_PARAM_SETS = 321978486;
    /** Response type of a System/Service/Info GET: the DSP version and level statuses. */
    public static final int RESPONSE_DSP_INFO = 328269944;

    public ArrayList<Command> commands;
    public volatile boolean stopped;
    public volatile boolean waiting;
    public String url;
    public Object lock;
    public Handler callback;
    public String userAgent;
    public Thread thread;

    /**
     * One request: bodies is the element path the body is wrapped in, outermost first.
     */
    public static final class Command {
        public final int what;
        public final int arg1;
        public final boolean isPut;
        public final String xmlBody;
        public final ArrayList<String> bodies;
        public final int responseType;

        public Command(int what, boolean isPut, String xmlBody, String[] path, int responseType) {
            this.what = what;
            this.arg1 = responseType;
            this.isPut = isPut;
            this.xmlBody = xmlBody;
            this.bodies = new ArrayList<>(Arrays.asList(path));
            this.responseType = responseType;
        }
    }

    /**
     * A GET of the element at path; the reply is parsed by responseType.
     */
    public final void sendCommand(int what, int responseType, String[] path) {
        add(new Command(what, false, "GetParam", path, responseType));
    }

    /**
     * A PUT of body (for example "Execute") at path.
     */
    public final void sendCommand(int what, String body, String[] path) {
        add(new Command(what, true, body, path, 0));
    }

    /**
     * A PUT of an XML fragment (for example a program's parameter elements) at path.
     */
    public final void sendCommandWithPayload(int what, String payload, String[] path) {
        add(new Command(what, true, payload, path, 0));
    }

    private void add(Command command) {
        synchronized (lock) {
            commands.add(command);
        }
        // Wakes the worker if it waits for work.
        Thread worker = thread;
        if (worker != null) {
            synchronized (worker) {
                if (waiting) {
                    worker.notify();
                }
            }
        }
    }

    /**
     * Called by the worker when the queue is empty: it waits on the thread's monitor until a
     * command is added or the sender is stopped.
     */
    public static void drainNext(NsdDiscoveryManager sender) {
        Thread worker = sender.thread;
        if (worker == null) {
            return;
        }
        synchronized (worker) {
            if (sender.commands.isEmpty() && !sender.stopped) {
                sender.waiting = true;
                try {
                    worker.wait();
                } catch (InterruptedException e) {
                    sender.stopped = true;
                }
                sender.waiting = false;
            }
        }
    }

    /**
     * Two queued commands are the same request when both are GETs of the same path and response
     * type; a reply to one answers the other.
     */
    public static boolean isSameRequest(NsdDiscoveryManager sender, Command a, Command b) {
        return !a.isPut && !b.isPut && a.what == b.what && a.responseType == b.responseType
                && a.bodies.equals(b.bodies);
    }

    /**
     * Parses the reply of a GET. RESPONSE_PARAM_SETS gives an ArrayList of DspParamSet, one per
     * program element under the path, each param read from its Val and Exp elements.
     * RESPONSE_DSP_INFO gives a DspInfo. Anything else, or a reply that does not parse, gives
     * null.
     */
    public static Object parseBody(NsdDiscoveryManager sender, String body, List<String> bodies, int responseType) {
        if (body == null || bodies == null) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(body));
            // Elements below the root: the path first, then the reply's content.
            ArrayList<String> stack = new ArrayList<>();
            ArrayList<DspParamSet> sets = new ArrayList<>();
            DspInfo info = new DspInfo();
            DspParamSet currentSet = null;
            DspParam currentParam = null;
            int depth = bodies.size();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    stack.add(parser.getName());
                    // stack[0] is the root element.
                    int level = stack.size() - 1;
                    if (responseType == RESPONSE_PARAM_SETS && level > depth && pathMatches(stack, bodies)) {
                        if (level == depth + 1) {
                            currentSet = new DspParamSet(programName(parser.getName()));
                            sets.add(currentSet);
                        } else if (level == depth + 2 && currentSet != null) {
                            currentParam = new DspParam(parser.getName());
                            currentSet.params.add(currentParam);
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    String text = parser.getText().trim();
                    if (text.length() == 0 || stack.isEmpty() || !pathMatches(stack, bodies)) {
                        continue;
                    }
                    String name = stack.get(stack.size() - 1);
                    int level = stack.size() - 1;
                    if (responseType == RESPONSE_PARAM_SETS && currentParam != null && level == depth + 3) {
                        if ("Val".equals(name)) {
                            currentParam.value = Integer.valueOf(text);
                        } else if ("Exp".equals(name)) {
                            currentParam.decimalPlaces = Integer.valueOf(text);
                        }
                    } else if (responseType == RESPONSE_DSP_INFO) {
                        if ("Version".equals(name)) {
                            info.version = text;
                        } else if ("Level".equals(name)) {
                            info.levelStatus = text;
                        } else if ("Time".equals(name)) {
                            info.timeStatus = text;
                        } else if ("Cinema".equals(name)) {
                            info.cinemaStatus = text;
                        } else if ("Surround".equals(name)) {
                            info.surroundStatus = text;
                        } else if ("Surround_Back".equals(name)) {
                            info.surroundBackStatus = text;
                        } else if ("Presence".equals(name)) {
                            info.heightStatus = text;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    int level = stack.size() - 1;
                    if (level == depth + 2) {
                        currentParam = null;
                    } else if (level == depth + 1) {
                        currentSet = null;
                    }
                    stack.remove(stack.size() - 1);
                }
            }
            if (responseType == RESPONSE_PARAM_SETS) {
                return sets;
            }
            if (responseType == RESPONSE_DSP_INFO) {
                return info;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The program name of a program element (its identifier, as sent in the path): the program
     * with that identifier, or the identifier with blanks for underscores.
     */
    private static String programName(String identifier) {
        for (java.util.Map.Entry<String, String> entry : ProgramNames.identifierByProgram.entrySet()) {
            if (entry.getValue().equals(identifier)) {
                return entry.getKey();
            }
        }
        return identifier.replace('_', ' ');
    }

    /**
     * True while the open elements below the root follow the request path.
     */
    private static boolean pathMatches(List<String> stack, List<String> path) {
        int n = Math.min(stack.size() - 1, path.size());
        for (int i = 0; i < n; i++) {
            if (!path.get(i).equals(stack.get(i + 1))) {
                return false;
            }
        }
        return true;
    }
}
