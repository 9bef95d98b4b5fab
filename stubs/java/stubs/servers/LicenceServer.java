// Stand-in for the SDK vendor's licence server, which can't be had here. It refuses every
// licence request, whatever it holds, so CheckStrategy.RxCheck always ends in an error.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.veldera.lib.wozapi.Endpoints;

public class LicenceServer extends LoopbackServer {
    private final AtomicInteger refused = new AtomicInteger();

    /**
     * Listens on 127.0.0.1:port (0 = any free port) and answers every request under path.
     */
    public LicenceServer(int port, String path) throws IOException {
        super(port, path);
        server.createContext("/", this::refuse);
        server.start();
    }

    public LicenceServer(int port) throws IOException {
        this(port, "/check");
    }

    /** How many requests were refused so far. */
    public int refused() {
        return refused.get();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(readBody(exchange.getRequestBody()), form);

        String appId = form.get("appId");
        String msg = appId == null || appId.isEmpty()
                ? "licence refused: no app id given"
                : "licence refused: app " + appId + " holds no licence for this SDK";
        int count = refused.incrementAndGet();

        reply(exchange, 403, ServerJson.object("code", 403, "msg", msg, "refused", count));
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Adds the name=value pairs of a URL-encoded query or form to params. */
    static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Runs on the port and path of the licence.url setting until killed. */
    public static void main(String[] args) throws IOException {
        URI uri = URI.create(Endpoints.get("licence.url"));
        LicenceServer server = new LicenceServer(uri.getPort(), uri.getPath());
        System.out.println("LicenceServer (always refuses) on " + server.url());
    }
}
