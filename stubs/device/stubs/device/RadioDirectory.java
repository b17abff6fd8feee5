/*
 * Stands in for the internet-radio directory the app browses directly (app/bralavio and the
 * connection thread in androidx/activity/e_2.java, kind 20): plain HTTP on the host the app names
 * (radio.example, port 80), XML replies the app parses: an EncryptedToken root for the login
 * request, otherwise a ListOfItems root with Item children (ItemType Dir / Station / Previous /
 * Display, Title, UrlDir, DirCount, StationId, StationName, ...). The directory tree and its
 * stations come from the "radio" part of devices.json. A station is played by the app through the
 * device (setYmapUri with the station id), which looks it up in the same data.
 *
 * Requests are told apart by the file name at the end of their path: loginXML.asp (token=0: the
 * login; gofile=<dir id>: a directory; otherwise the root), statxml.asp (id=<station id>),
 * search.asp (search=<text>), bestof.asp (Genre=<dir id>), buzz.asp, extdXML.asp (extd=<list>) and
 * FavXML.asp (the stations whose "lists" in the data name that list). Every list request must carry
 * a mac value the directory knows: a token it issued at login or a token a stand-in device gave
 * the app (netusb/getCredentials).
 * Bookmarks: the root list starts with a "Bookmarks" directory (gofile=bookmarks) of the stations
 * bookmarked so far; every station carries a Bookmark URL (bookmark.asp?id=..&action=add, or
 * action=remove inside the Bookmarks directory) that the app calls to change the set.
 */
package stubs.device;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

final class RadioDirectory implements Service {
    static final String HOST = "radio.example";
    private final DeviceStandIn registry;
    private final Set<String> issuedTokens = new LinkedHashSet<>();
    /** Station ids bookmarked through bookmark.asp, in the order they were added. */
    private final Set<String> bookmarks = new LinkedHashSet<>();
    private HttpServer server;

    RadioDirectory(DeviceStandIn registry) {
        this.registry = registry;
    }

    void start(Map<String, String> hosts) throws IOException {
        String address = hosts.get(HOST);
        if (address == null) {
            registry.log("radio directory: " + HOST + " is not in the hosts file, not started");
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 16);
        server.createContext("/", ex -> {
            try {
                Req r = Req.of(ex);
                Answer a = handle(r);
                registry.log("radio " + r.method + " " + r.path + "?" + r.rawQuery + " -> " + a.code);
                a.send(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Answer.text(500, "text/plain", String.valueOf(e)).send(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> Device.daemon(r, "radio")));
        server.start();
        registry.log("radio directory on http://" + HOST + " (" + address + ":80)");
    }

    void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Map<String, Object> root() {
        return Json.map(registry.data, "radio");
    }

    /** Whether a mac value is a token this directory issued or a device handed out. */
    private synchronized boolean known(String mac) {
        if (mac == null || mac.isEmpty()) {
            return false;
        }
        if (issuedTokens.contains(mac)) {
            return true;
        }
        for (Device d : registry.devices) {
            synchronized (d) {
                if (mac.equals(d.radioToken)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Answer handle(Req r) {
        if (r.path.startsWith("/logo/")) {
            return new Answer(200, "image/png", Png.solid(r.path));
        }
        String file = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        if (file.equals("loginxml.asp") && "0".equals(r.query.get("token"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                issuedTokens.add(token);
            }
            return xml("<EncryptedToken>" + token + "</EncryptedToken>");
        }
        if (!known(r.query.get("mac"))) {
            return Answer.text(403, "text/plain", "unknown mac");
        }
        int start = (int) Math.max(1, parse(r.query.get("start"), 1));
        int howMany = (int) Math.max(1, parse(r.query.get("howmany"), 25));
        String self = "http://" + HOST + r.path;
        switch (file) {
            case "loginxml.asp": {
                String dirId = r.query.get("gofile");
                if ("bookmarks".equals(dirId)) {
                    return xml(list(bookmarked(), start, howMany, true, self, "remove"));
                }
                Map<String, Object> dir = dirId == null ? root() : findDir(root(), dirId);
                if (dir == null) {
                    return Answer.notFound();
                }
                List<Object> items = new ArrayList<>(Json.list(dir, "items"));
                if (dirId == null) {
                    items.add(0, Json.obj("id", "bookmarks", "name", "Bookmarks", "items", bookmarked()));
                }
                return xml(list(items, start, howMany, dirId != null, self, "add"));
            }
            case "bookmark.asp": {
                String id = String.valueOf(r.query.get("id"));
                if (DeviceStandIn.findStation(root(), id) == null) {
                    return Answer.notFound();
                }
                synchronized (this) {
                    if ("remove".equals(r.query.get("action"))) {
                        bookmarks.remove(id);
                    } else {
                        bookmarks.add(id);
                    }
                }
                return xml("<ListOfItems><ItemCount>0</ItemCount></ListOfItems>");
            }
            case "statxml.asp": {
                Map<String, Object> st = DeviceStandIn.findStation(root(), String.valueOf(r.query.get("id")));
                if (st == null) {
                    return Answer.notFound();
                }
                List<Object> one = new ArrayList<>();
                one.add(st);
                return xml(list(one, 1, 1, false, self, "add"));
            }
            case "search.asp": {
                String text = String.valueOf(r.query.getOrDefault("search", "")).toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                collect(root(), st -> Json.str(st, "name", "").toLowerCase(Locale.ROOT).contains(text), found);
                if (found.isEmpty()) {
                    found.add(Json.obj("display", "No station matches \"" + r.query.get("search") + "\""));
                }
                return xml(list(found, start, howMany, false, self, "add"));
            }
            case "bestof.asp": {
                Map<String, Object> dir = findDir(root(), String.valueOf(r.query.get("Genre")));
                List<Object> found = new ArrayList<>();
                if (dir != null) {
                    collect(dir, st -> true, found);
                }
                return xml(list(found, start, howMany, false, self, "add"));
            }
            case "buzz.asp":
            case "extdxml.asp":
            case "favxml.asp": {
                String listName = file.equals("extdxml.asp") ? String.valueOf(r.query.get("extd")) : file.replace(".asp", "");
                List<Object> found = new ArrayList<>();
                collect(root(), st -> {
                    List<Object> lists = Json.list(st, "lists");
                    return lists != null && lists.contains(listName);
                }, found);
                return xml(list(found, start, howMany, false, self, "add"));
            }
            default:
                return Answer.notFound();
        }
    }

    private static long parse(String s, long def) {
        Long v = Device.parseLong(s);
        return v != null ? v : def;
    }

    private static Answer xml(String body) {
        return Answer.text(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    static Map<String, Object> findDir(Map<String, Object> dir, String id) {
        List<Object> items = Json.list(dir, "items");
        if (items == null) {
            return null;
        }
        for (Object o : items) {
            Map<String, Object> it = Json.map(o);
            if (it.get("items") != null) {
                if (id.equals(Json.str(it, "id"))) {
                    return it;
                }
                Map<String, Object> found = findDir(it, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(Map<String, Object> dir, java.util.function.Predicate<Map<String, Object>> match, List<Object> out) {
        List<Object> items = Json.list(dir, "items");
        if (items == null) {
            return;
        }
        for (Object o : items) {
            Map<String, Object> it = Json.map(o);
            if (it.get("items") != null) {
                collect(it, match, out);
            } else if (match.test(it)) {
                out.add(it);
            }
        }
    }

    /** The bookmarked stations, as directory items. */
    private synchronized List<Object> bookmarked() {
        List<Object> out = new ArrayList<>();
        for (String id : bookmarks) {
            out.add(DeviceStandIn.findStation(root(), id));
        }
        return out;
    }

    /** A ListOfItems page (start is 1-based) of directories and stations; bookmarkAction goes into each station's Bookmark URL. */
    private static String list(List<Object> items, int start, int howMany, boolean withPrevious, String self, String bookmarkAction) {
        if (items == null) {
            items = new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder("<ListOfItems><ItemCount>").append(items.size()).append("</ItemCount>");
        if (withPrevious) {
            sb.append("<Item><ItemType>Previous</ItemType><UrlPrevious>").append(Device.xml(self)).append("</UrlPrevious></Item>");
        }
        for (int i = start - 1; i < Math.min(items.size(), start - 1 + howMany); i++) {
            Map<String, Object> it = Json.map(items.get(i));
            sb.append("<Item>");
            if (it.get("display") != null) {
                sb.append("<ItemType>Display</ItemType><Display>").append(Device.xml(Json.str(it, "display"))).append("</Display>");
            } else if (it.get("items") != null) {
                sb.append("<ItemType>Dir</ItemType>")
                        .append("<Title>").append(Device.xml(Json.str(it, "name", ""))).append("</Title>")
                        .append("<UrlDir>").append(Device.xml(self + "?gofile=" + Json.str(it, "id"))).append("</UrlDir>")
                        .append("<UrlDirBackup>").append(Device.xml(self + "?gofile=" + Json.str(it, "id"))).append("</UrlDirBackup>")
                        .append("<DirCount>").append(Json.list(it, "items").size()).append("</DirCount>");
            } else {
                sb.append("<ItemType>Station</ItemType>")
                        .append("<StationId>").append(Device.xml(Json.str(it, "id"))).append("</StationId>")
                        .append("<StationName>").append(Device.xml(Json.str(it, "name", ""))).append("</StationName>")
                        .append("<StationUrl>").append(Device.xml(Json.str(it, "stream", ""))).append("</StationUrl>")
                        .append("<StationDesc>").append(Device.xml(Json.str(it, "description", ""))).append("</StationDesc>")
                        .append("<Logo>").append(Device.xml("http://" + HOST + "/logo/" + Json.str(it, "id") + ".png")).append("</Logo>")
                        .append("<StationFormat>").append(Device.xml(Json.str(it, "format", ""))).append("</StationFormat>")
                        .append("<StationLocation>").append(Device.xml(Json.str(it, "location", ""))).append("</StationLocation>")
                        .append("<StationBandWidth>").append(Json.num(it, "bitrate", 128)).append("</StationBandWidth>")
                        .append("<StationMime>MP3</StationMime>")
                        .append("<Bookmark>").append(Device.xml("http://" + HOST + "/bookmark.asp?id="
                                + Json.str(it, "id") + "&action=" + bookmarkAction)).append("</Bookmark>");
            }
            sb.append("</Item>");
        }
        return sb.append("</ListOfItems>").toString();
    }
}
