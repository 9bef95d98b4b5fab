// Part of the stand-in servers (licence server, pairing-code directory, upload server): an HTTP server
// on 127.0.0.1, whose address the SDK is given as a setting.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackServer {
    protected final HttpServer server;
    protected final String path;

    /** Listens on 127.0.0.1:port (0 = any free port); the subclass adds its handlers and starts it. */
    protected LoopbackServer(int port, String path) throws IOException {
        this.path = path;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give as the setting (licence.url, pjcode.url, upload.url). */
    public String url() {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Answers with a JSON body. */
    protected static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void close() {
        server.stop(0);
    }
}
