/*
 * Starts the HTTPS stand-ins for the outside services the app reaches by https: one server on
 * port 443 of each address the hosts file maps their names to, choosing the service by the Host
 * the request names, as devices.json's "services" part assigns them:
 *   files      FileService: the news, model-table, device-model and capability files;
 *   account    AccountServer: the cloud account;
 *   voice      VoiceCloud: the voice-assistant sign-in and its presets;
 *   cd_lookup  CdLookup: the CD-metadata lookup.
 */
package stubs.device;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class CloudServers {
    private final DeviceStandIn registry;
    private final List<HttpsServer> servers = new ArrayList<>();
    private final Map<String, Service> byKind = new LinkedHashMap<>();
    private Map<String, Object> services;

    CloudServers(DeviceStandIn registry) {
        this.registry = registry;
        byKind.put("files", new FileService(registry.folder.resolve("files")));
        byKind.put("account", new AccountServer(registry));
        byKind.put("voice", new VoiceCloud());
        byKind.put("cd_lookup", new CdLookup(registry));
    }

    void start(Map<String, String> hosts) throws IOException {
        services = Json.map(registry.data, "services");
        Set<String> names = new LinkedHashSet<>();
        Set<String> addresses = new LinkedHashSet<>();
        for (String host : services.keySet()) {
            String a = hosts.get(host);
            if (a == null) {
                registry.log("outside: " + host + " is not in the hosts file, not served");
                continue;
            }
            names.add(host);
            addresses.add(a);
        }
        if (names.isEmpty()) {
            return;
        }
        SSLContext ssl;
        try {
            ssl = Tls.serverContext(Tls.keyStore(names, addresses));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (String a : addresses) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(a), 443), 16);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ex -> {
                try {
                    Service.Req r = Service.Req.of(ex);
                    String kind = Json.str(services, r.host);
                    Service service = kind != null ? byKind.get(kind) : null;
                    Service.Answer answer = service != null ? service.handle(r) : Service.Answer.notFound();
                    registry.log("https " + r.host + " " + r.method + " " + r.path + (r.rawQuery != null ? "?" + r.rawQuery : "")
                            + (r.body.isEmpty() ? "" : " " + r.body) + " -> " + answer.code);
                    answer.send(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Service.Answer.text(500, "text/plain", String.valueOf(e)).send(ex);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> Device.daemon(r, "https " + a)));
            s.start();
            servers.add(s);
            registry.log("outside services on https://" + a + ":443 for " + names + " (certificate " + Tls.folder().resolve("standin.pem") + ")");
        }
    }

    void stop() {
        for (HttpsServer s : servers) {
            s.stop(0);
        }
    }

    /** The files the app downloads, as they lie under files/<host>/<path>. */
    static final class FileService implements Service {
        private final Path root;

        FileService(Path root) {
            this.root = root.toAbsolutePath().normalize();
        }

        @Override
        public Answer handle(Req r) {
            if (!"GET".equals(r.method)) {
                return Answer.text(405, "text/plain", "GET only");
            }
            Path p = root.resolve(r.host).resolve(r.path.replaceFirst("^/+", "")).normalize();
            if (!p.startsWith(root) || !java.nio.file.Files.isRegularFile(p)) {
                return Answer.notFound();
            }
            try {
                String name = p.getFileName().toString().toLowerCase(java.util.Locale.ROOT);
                return new Answer(200, name.endsWith(".json") || !name.contains(".") ? "application/json" : "application/octet-stream",
                        java.nio.file.Files.readAllBytes(p));
            } catch (IOException e) {
                return Answer.text(500, "text/plain", String.valueOf(e));
            }
        }
    }
}
