/*
 * Part of the outside-server stand-ins (not a stand-in itself): one request as the servers see it
 * and one answer, so each stand-in service is a plain function from the one to the other.
 */
package stubs.device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

interface Service {
    Answer handle(Req r);

    final class Req {
        String method;
        String host;
        String path;
        String rawQuery;
        Map<String, String> query;
        String body;
        String client;
        HttpExchange exchange;

        static Req of(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.exchange = ex;
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.indexOf(':');
            r.host = (colon >= 0 ? host.substring(0, colon) : host).toLowerCase(java.util.Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.query = Device.query(r.rawQuery);
            r.body = new String(Device.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            r.client = ex.getRemoteAddress().getAddress().getHostAddress();
            return r;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    final class Answer {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(int code, Object value) {
            return new Answer(code, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int code, String type, String text) {
            return new Answer(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer notFound() {
            return text(404, "text/plain", "not found");
        }

        void send(HttpExchange ex) throws IOException {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            Device.send(ex, code, type, body);
        }
    }
}
