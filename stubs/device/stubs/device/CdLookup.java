/*
 * Stands in for the CD-metadata lookup the app asks about the disc in a device's CD drive
 * (app/ixdavan: IxdavanQuery builds the XML QUERIES, IxdavanPost posts them, IxdavanLookup reads
 * the JSON RESPONSE): REGISTER gives a user id; ALBUM_TOC finds the albums whose TOC matches the
 * offsets sent (the TOC a stand-in device reports for its disc); ALBUM_FETCH gives one album by its
 * GN_ID with its tracks and a COVERART URL (served here as a plain PNG). The albums come from
 * devices.json's "cd_lookup" part.
 */
package stubs.device;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class CdLookup implements Service {
    private final DeviceStandIn registry;
    private final Set<String> users = new LinkedHashSet<>();

    CdLookup(DeviceStandIn registry) {
        this.registry = registry;
    }

    private static String text(Element parent, String tag) {
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    private static Map<String, Object> status(String s) {
        return Json.obj("RESPONSE", List.of(Json.obj("STATUS", s)));
    }

    private List<Object> albums() {
        List<Object> l = Json.list(registry.data, "cd_lookup");
        return l != null ? l : new ArrayList<>();
    }

    private static String normToc(String toc) {
        return toc == null ? "" : toc.trim().replaceAll("\\s+", " ");
    }

    private Map<String, Object> album(Map<String, Object> a, String host) {
        List<Object> tracks = new ArrayList<>();
        List<Object> t = Json.list(a, "tracks");
        for (int i = 0; t != null && i < t.size(); i++) {
            tracks.add(Json.obj("TRACK_NUM", String.valueOf(i + 1), "TITLE", List.of(Json.obj("VALUE", String.valueOf(t.get(i))))));
        }
        String id = Json.str(a, "gn_id");
        return Json.obj("GN_ID", id,
                "ARTIST", List.of(Json.obj("VALUE", Json.str(a, "artist", ""))),
                "TITLE", List.of(Json.obj("VALUE", Json.str(a, "title", ""))),
                "GENRE", List.of(Json.obj("VALUE", Json.str(a, "genre", ""))),
                "DATE", List.of(Json.obj("VALUE", Json.str(a, "date", ""))),
                "TRACK", tracks,
                "URL", List.of(Json.obj("TYPE", "COVERART", "SIZE", "LARGE", "VALUE", "https://" + host + "/cover/" + id + ".png")));
    }

    @Override
    public synchronized Answer handle(Req r) {
        if (r.path.startsWith("/cover/")) {
            return new Answer(200, "image/png", Png.solid(r.path));
        }
        if (!"POST".equals(r.method)) {
            return Answer.text(405, "text/plain", "POST only");
        }
        Element query;
        try {
            Document doc = Device.parseXml(r.body, false);
            NodeList q = doc.getElementsByTagName("QUERY");
            if (q.getLength() == 0) {
                return Answer.json(200, status("ERROR"));
            }
            query = (Element) q.item(0);
        } catch (Exception e) {
            return Answer.json(200, status("ERROR"));
        }
        String cmd = query.getAttribute("CMD");
        Element root = query.getOwnerDocument().getDocumentElement();
        if ("REGISTER".equals(cmd)) {
            String user = UUID.randomUUID().toString().replace("-", "");
            users.add(user);
            return Answer.json(200, Json.obj("RESPONSE", List.of(Json.obj("STATUS", "OK", "USER", List.of(Json.obj("VALUE", user))))));
        }
        if (!users.contains(text(root, "USER"))) {
            return Answer.json(200, status("ERROR"));
        }
        List<Object> found = new ArrayList<>();
        if ("ALBUM_TOC".equals(cmd)) {
            String toc = normToc(text(query, "OFFSETS"));
            for (Object o : albums()) {
                if (toc.equals(normToc(Json.str(Json.map(o), "toc")))) {
                    found.add(album(Json.map(o), r.host));
                }
            }
        } else if ("ALBUM_FETCH".equals(cmd)) {
            String id = text(query, "GN_ID");
            for (Object o : albums()) {
                if (id != null && id.equals(Json.str(Json.map(o), "gn_id"))) {
                    found.add(album(Json.map(o), r.host));
                }
            }
        } else {
            return Answer.json(200, status("ERROR"));
        }
        if (found.isEmpty()) {
            return Answer.json(200, status("NO_MATCH"));
        }
        return Answer.json(200, Json.obj("RESPONSE", List.of(Json.obj("STATUS", "OK", "ALBUM", found))));
    }
}
