/*
 * Stands in for the voice-assistant cloud the app signs in to (app/rooms/HttpRequestCoroutine.kt,
 * EndpointConfig's base URLs, AlexaSetupFragment / RoutineFragment / GoogleSetupClickListener /
 * CloudSkillClickListener / MainActivity's "ccssetup" return): a plain stand-in, no real sign-in.
 *   GET  <base>skill/token?redirect_uri=R   the browser sign-in: a new account, then a redirect
 *                                           to R?error_code=0&access_token&refresh_token&uid_number&uid
 *   POST <base>skill/token                  {"refresh_token"} -> a new access token
 *   GET  <base>skill/url                    the app and fallback sign-in page URLs
 *   GET  <base>skill/page                   that page (plain HTML)
 *   POST <base>skill/smart/enable           (bearer) {"amazon_code"} -> the smart-home skill is on
 *   POST <base>ccs/presets                  {"access_token","presets":[{num,name}]} stores them
 *   GET  <base>ccs/presets                  (bearer) the stored presets as room_presets
 *   DELETE <base>ccs/presets                {"access_token"?,"num":[...]} drops them
 *   DELETE <base>ccs/devices?access_token=&uid=   unlinks the device
 * An unknown token gets HTTP 401 with a non-zero response_code.
 */
package stubs.device;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps every account in one in-memory map keyed by its current access token, and all requests go
 * through the synchronized handle method. A refresh moves the same account under a new token, so
 * the old access token stops working. It reports expires_in 3600, but no token here ever expires.
 * Any GET with a redirect_uri creates a new account without asking for credentials. Accounts last
 * only as long as this object.
 */
final class VoiceCloud implements Service {
    /** access token -> account {uid, uid_number, refresh_token, presets (num -> name), smart} */
    private final Map<String, Map<String, Object>> byToken = new LinkedHashMap<>();
    private int accounts;

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Map<String, Object> account(Req r, Map<String, Object> body) {
        String token = null;
        String auth = r.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring(7).trim();
        }
        if (token == null && body != null) {
            token = Json.str(body, "access_token");
        }
        if (token == null) {
            token = r.query.get("access_token");
        }
        return token == null ? null : byToken.get(token);
    }

    private static Answer unauthorized() {
        return Answer.json(401, Json.obj("response_code", 401L, "error", List.of(Json.obj("error_code", "invalid_token"))));
    }

    @Override
    public synchronized Answer handle(Req r) {
        Map<String, Object> body = r.body.isEmpty() ? null : Json.parseObject(r.body);
        String p = r.path;
        if (p.endsWith("/skill/token")) {
            if ("GET".equals(r.method)) {
                String redirect = r.query.get("redirect_uri");
                if (redirect == null) {
                    return Answer.json(400, Json.obj("response_code", 400L));
                }
                String token = newToken();
                Map<String, Object> acc = Json.obj("uid", UUID.randomUUID().toString(), "uid_number", (long) (++accounts),
                        "refresh_token", newToken(), "presets", new TreeMap<Long, String>(), "smart", false);
                byToken.put(token, acc);
                Answer a = new Answer(302, "text/plain", new byte[0]);
                a.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "error_code=0&access_token=" + token
                        + "&refresh_token=" + Json.str(acc, "refresh_token") + "&uid_number=" + acc.get("uid_number")
                        + "&uid=" + enc(Json.str(acc, "uid")));
                return a;
            }
            String refresh = body != null ? Json.str(body, "refresh_token") : r.query.get("refresh_token");
            for (Map.Entry<String, Map<String, Object>> e : byToken.entrySet()) {
                if (refresh != null && refresh.equals(Json.str(e.getValue(), "refresh_token"))) {
                    Map<String, Object> acc = byToken.remove(e.getKey());
                    String token = newToken();
                    byToken.put(token, acc);
                    return Answer.json(200, Json.obj("response_code", 0L, "access_token", token, "expires_in", 3600L, "token_type", "bearer"));
                }
            }
            return unauthorized();
        }
        if (p.endsWith("/skill/url")) {
            String base = "https://" + r.host + p.substring(0, p.length() - "url".length());
            return Answer.json(200, Json.obj("response_code", 0L, "alexa_app_url", base + "page?via=app", "lwa_fallback_url", base + "page?via=web"));
        }
        if (p.endsWith("/skill/page")) {
            return Answer.text(200, "text/html; charset=utf-8", "<html><body><p>Voice assistant sign-in (stand-in).</p></body></html>");
        }
        if (p.endsWith("/skill/smart/enable")) {
            Map<String, Object> acc = account(r, null);
            if (acc == null) {
                return unauthorized();
            }
            if (body == null || Json.str(body, "amazon_code") == null) {
                return Answer.json(400, Json.obj("response_code", 400L));
            }
            acc.put("smart", true);
            return Answer.json(200, Json.obj("response_code", 0L));
        }
        if (p.endsWith("/ccs/presets")) {
            Map<String, Object> acc = account(r, body);
            if (acc == null) {
                return unauthorized();
            }
            @SuppressWarnings("unchecked")
            Map<Long, String> presets = (Map<Long, String>) acc.get("presets");
            switch (r.method) {
                case "POST": {
                    List<Object> list = Json.list(body, "presets");
                    if (list == null) {
                        return Answer.json(400, Json.obj("response_code", 400L));
                    }
                    presets.clear();
                    for (Object o : list) {
                        presets.put(Json.num(Json.map(o), "num", 0), Json.str(Json.map(o), "name", ""));
                    }
                    return Answer.json(200, Json.obj("response_code", 0L));
                }
                case "GET": {
                    Map<String, Object> group = new LinkedHashMap<>();
                    for (Map.Entry<Long, String> e : presets.entrySet()) {
                        group.put("preset" + e.getKey(), Json.obj("presetName", e.getValue()));
                    }
                    return Answer.json(200, Json.obj("response_code", 0L, "room_presets", Json.obj("0000-0000-0000-0000", group)));
                }
                case "DELETE": {
                    List<Object> nums = Json.list(body, "num");
                    if (nums == null) {
                        return Answer.json(400, Json.obj("response_code", 400L));
                    }
                    for (Object n : nums) {
                        presets.remove(((Number) n).longValue());
                    }
                    return Answer.json(200, Json.obj("response_code", 0L));
                }
                default:
                    return Answer.json(405, Json.obj("response_code", 405L));
            }
        }
        if (p.endsWith("/ccs/devices")) {
            Map<String, Object> acc = account(r, body);
            if (acc == null) {
                return unauthorized();
            }
            if (!"DELETE".equals(r.method) || r.query.get("uid") == null) {
                return Answer.json(400, Json.obj("response_code", 400L));
            }
            acc.put("device_uid_unlinked", r.query.get("uid"));
            return Answer.json(200, Json.obj("response_code", 0L));
        }
        return Answer.notFound();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
