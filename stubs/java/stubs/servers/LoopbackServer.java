// Part of the stand-in servers (licence server, pairing-code directory, upload server): an HTTP server
// on 127.0.0.1, whose address the SDK is given as a setting.
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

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

    public void close() {
        server.stop(0);
    }
}
