/*
 * Stands in for the cloud account service the app uses in some regions (app/rooms/Account.java
 * and CommandClient's 0x20001..0x20006 paths on https://www.accounts.example): the country of the
 * caller's address, the account check, password reset, sign-in / registration, the diagnostics
 * upload and the registration of the user's devices. Plain stand-in: accounts live in memory,
 * seeded from devices.json's "account" part; the replies carry the fields the app's parsers read
 * (status, data[...], userid, result, mcdid, regid); the account check answers OK or NORECORDS.
 */
package stubs.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountServer implements Service {
    private final DeviceStandIn registry;
    /** email -> {userid, email, password, created, ...} */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, List<Object>> assets = new LinkedHashMap<>();
    private final List<Object> diagnostics = new ArrayList<>();
    private int next = 1000;

    AccountServer(DeviceStandIn registry) {
        this.registry = registry;
        List<Object> seed = Json.list(Json.map(registry.data, "account"), "users");
        if (seed != null) {
            for (Object o : seed) {
                Map<String, Object> u = Json.map(Json.copy(o));
                users.put(Json.str(u, "email"), u);
            }
        }
    }

    private Map<String, Object> byId(String userId) {
        for (Map<String, Object> u : users.values()) {
            if (userId != null && userId.equals(Json.str(u, "userid"))) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> publicView(Map<String, Object> u) {
        return Json.obj("userid", Json.str(u, "userid"), "email", Json.str(u, "email"), "created", Json.str(u, "created", "2020-01-01"),
                "emailverified", "Y", "hasinitiative", "Y", "canemail", "N");
    }

    @Override
    public synchronized Answer handle(Req r) {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> body = r.body.isEmpty() ? null : Json.parseObject(r.body);
        switch (file) {
            case "getIPCountry.html":
                // The country is the account part's country (US when unset) for every caller;
                // r.client is only echoed as ip, whereas the service imitated derives the country
                // from that address.
                return Answer.json(200, Json.obj("status", "ok", "data",
                        List.of(Json.obj("ip", r.client, "country", Json.str(Json.map(registry.data, "account"), "country", "US")))));
            case "getCheckAccount.html": {
                Map<String, Object> u = r.query.get("email") != null ? users.get(r.query.get("email")) : byId(r.query.get("userid"));
                if (u == null) {
                    return Answer.json(200, Json.obj("status", "NORECORDS", "data", new ArrayList<>()));
                }
                return Answer.json(200, Json.obj("status", "OK", "data", List.of(publicView(u))));
            }
            case "getResetPassword.html":
                return Answer.json(200, Json.obj("status", users.containsKey(r.query.get("email")) ? "ok" : "ng"));
            case "ValidateMyAccountUser2.html": {
                if (body == null || Json.str(body, "email") == null || Json.str(body, "password") == null) {
                    return Answer.json(200, Json.obj("status", "ng", "result", "INVALID"));
                }
                String email = Json.str(body, "email");
                Map<String, Object> u = users.get(email);
                if ("REG".equals(Json.str(body, "authmode"))) {
                    if (u != null) {
                        return Answer.json(200, Json.obj("status", "ok", "result", "EXISTS", "userid", Json.str(u, "userid")));
                    }
                    u = Json.obj("userid", "U" + (next++), "email", email, "password", Json.str(body, "password"),
                            "fname", Json.str(body, "fname"), "lname", Json.str(body, "lname"), "zip", Json.str(body, "zip"));
                    users.put(email, u);
                    return Answer.json(200, Json.obj("status", "ok", "result", "REGNEW", "userid", Json.str(u, "userid")));
                }
                if (u == null || !Json.str(body, "password").equals(Json.str(u, "password"))) {
                    return Answer.json(200, Json.obj("status", "ng", "result", "AUTHFAIL"));
                }
                return Answer.json(200, Json.obj("status", "ok", "result", "AUTH", "userid", Json.str(u, "userid")));
            }
            case "postMCDiagnostics.html": {
                if (body == null || byId(Json.str(body, "userid")) == null) {
                    return Answer.json(200, Json.obj("status", "ng", "data", new ArrayList<>()));
                }
                diagnostics.add(body);
                return Answer.json(200, Json.obj("status", "ok", "data", List.of(Json.obj("mcdid", "D" + diagnostics.size()))));
            }
            case "postMCAssetReg.html": {
                String userId = Json.str(body, "userid");
                if (body == null || byId(userId) == null) {
                    return Answer.json(200, Json.obj("status", "ng", "data", new ArrayList<>()));
                }
                List<Object> registered = assets.computeIfAbsent(userId, k -> new ArrayList<>());
                List<Object> out = new ArrayList<>();
                List<Object> data = Json.list(body, "data");
                for (Object o : data != null ? data : new ArrayList<>()) {
                    Map<String, Object> a = Json.map(o);
                    registered.add(a);
                    out.add(Json.obj("status", "ok", "regid", "R" + registered.size(), "modelname", Json.str(a, "modelname"),
                            "systemid", Json.str(a, "systemid"), "serialnumber", Json.str(a, "serialnumber")));
                }
                return Answer.json(200, Json.obj("status", "ok", "data", out));
            }
            default:
                return Answer.notFound();
        }
    }
}
