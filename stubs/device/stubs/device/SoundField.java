/*
 * Stands in for the device's older XML control interface as far as the app uses it: the sound-field
 * (DSP) editor's requests (dsp/params/DspController, network/NsdDiscoveryManager, the worker in
 * app/alexa/TaskRunnable kind 2). POST <api root with RemoteControl>/ctrl, body
 * <PREFIX_AV cmd="GET|PUT"> with the element path inside:
 *   GET System/Service/Info                                   the DSP version and which parts it has
 *   GET Main_Zone/Surround/Sound_Program_Param/<category>     each program of the category the device
 *                                                             has, with its parameters (Val, Exp, Unit)
 *   PUT Main_Zone/Surround/Sound_Program_Param/<category>/<program>  new parameter values
 *                                                             (<Reset>Execute</Reset>: the start values)
 * The reply echoes the path: <PREFIX_AV rsp="GET|PUT" RC="0">...</PREFIX_AV>; RC 2 for a path the
 * device does not have, RC 4 for a value out of the parameter's range. The programs, their
 * categories, each category's parameters, their ranges and start values come from the device's
 * "sound_field" entry in devices.json.
 */
package stubs.device;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SoundField {
    private final Device device;
    private final Map<String, Object> info;
    /** category -> program identifier -> parameter -> value (in units of 10^-Exp) */
    private final Map<String, Map<String, Map<String, Long>>> values = new LinkedHashMap<>();
    /** parameter -> {min, max, exp, unit} from the data file */
    private final Map<String, Object> params;

    SoundField(Device device, Map<String, Object> data) {
        this.device = device;
        this.info = Json.map(data, "info");
        this.params = Json.map(data, "params");
        Map<String, Object> programs = Json.map(data, "programs");
        for (Map.Entry<String, Object> category : programs.entrySet()) {
            Map<String, Map<String, Long>> byProgram = new LinkedHashMap<>();
            for (Object program : Json.list(category.getValue())) {
                Map<String, Long> v = new LinkedHashMap<>();
                for (Object p : Json.list(Json.map(data, "category_params"), category.getKey())) {
                    v.put(String.valueOf(p), Json.num(Json.map(params, String.valueOf(p)), "value", 0));
                }
                byProgram.put(String.valueOf(program), v);
            }
            values.put(category.getKey(), byProgram);
        }
    }

    static String root() {
        return Device.vendorPrefix().toUpperCase(java.util.Locale.ROOT) + "_AV";
    }

    /** The path the interface answers on. */
    static String path() {
        return Device.apiRoot().replace("ExtendedControl", "RemoteControl") + "/ctrl";
    }

    /** One request body in, the reply body out. */
    synchronized String handle(String body) {
        Element request;
        try {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return reply("GET", 4, "");
        }
        String cmd = request.getAttribute("cmd");
        List<Element> path = new ArrayList<>();
        for (Element e = firstChild(request); e != null; e = firstChild(e)) {
            path.add(e);
        }
        List<String> names = new ArrayList<>();
        for (Element e : path) {
            names.add(e.getTagName());
        }
        if ("GET".equals(cmd) && names.equals(List.of("System", "Service", "Info", "GetParam")) || "GET".equals(cmd)
                && names.equals(List.of("System", "Service", "Info"))) {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, Object> e : info.entrySet()) {
                b.append('<').append(e.getKey()).append('>').append(Device.xml(String.valueOf(e.getValue())))
                        .append("</").append(e.getKey()).append('>');
            }
            return reply(cmd, 0, wrap(List.of("System", "Service", "Info"), b.toString()));
        }
        if (names.size() < 4 || !names.subList(0, 3).equals(List.of("Main_Zone", "Surround", "Sound_Program_Param"))
                || !values.containsKey(names.get(3))) {
            return reply(cmd, 2, "");
        }
        String category = names.get(3);
        if ("GET".equals(cmd)) {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, Map<String, Long>> program : values.get(category).entrySet()) {
                b.append('<').append(program.getKey()).append('>');
                for (Map.Entry<String, Long> p : program.getValue().entrySet()) {
                    Map<String, Object> range = Json.map(params, p.getKey());
                    b.append('<').append(p.getKey()).append("><Val>").append(p.getValue()).append("</Val><Exp>")
                            .append(Json.num(range, "exp", 0)).append("</Exp><Unit>").append(Device.xml(Json.str(range, "unit", "")))
                            .append("</Unit></").append(p.getKey()).append('>');
                }
                b.append("</").append(program.getKey()).append('>');
            }
            return reply(cmd, 0, wrap(names.subList(0, 4), b.toString()));
        }
        if (!"PUT".equals(cmd) || names.size() < 5 || !values.get(category).containsKey(names.get(4))) {
            return reply(cmd, 2, "");
        }
        // the parameter elements are the children of the program element
        Map<String, Long> program = values.get(category).get(names.get(4));
        Map<String, Long> changed = new LinkedHashMap<>();
        for (Node n = path.get(4).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element p = (Element) n;
            if ("Reset".equals(p.getTagName())) {
                // <Reset>Execute</Reset>: every parameter of the program back to its start value
                for (String k : program.keySet()) {
                    changed.put(k, Json.num(Json.map(params, k), "value", 0));
                }
                continue;
            }
            Map<String, Object> range = Json.map(params, p.getTagName());
            Element val = child(p, "Val");
            Long v = val == null ? null : Device.parseLong(val.getTextContent().trim());
            if (range == null || !program.containsKey(p.getTagName()) || v == null || v < Json.num(range, "min", 0) || v > Json.num(range, "max", 0)) {
                return reply(cmd, 4, "");
            }
            changed.put(p.getTagName(), v);
        }
        program.putAll(changed);
        device.log("sound field " + category + "/" + names.get(4) + " " + changed);
        return reply(cmd, 0, "");
    }

    /** A parameter value as the device holds it (for checks). */
    synchronized Long value(String category, String program, String param) {
        Map<String, Map<String, Long>> c = values.get(category);
        return c == null || c.get(program) == null ? null : c.get(program).get(param);
    }

    private static String wrap(List<String> path, String inner) {
        String s = inner;
        for (int i = path.size() - 1; i >= 0; i--) {
            s = "<" + path.get(i) + ">" + s + "</" + path.get(i) + ">";
        }
        return s;
    }

    private static String reply(String cmd, int rc, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root() + " rsp=\"" + ("PUT".equals(cmd) ? "PUT" : "GET")
                + "\" RC=\"" + rc + "\">" + inner + "</" + root() + ">";
    }

    /** The only element child, when the element holds one (the request path goes down through them). */
    private static Element firstChild(Element e) {
        Element found = null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (found != null) {
                    return null;
                }
                found = (Element) n;
            }
        }
        return found;
    }

    private static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }
}
