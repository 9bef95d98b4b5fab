// Stand-in for the vendor's file upload and preview server, which can't be had here.
//   POST {url}?name=NAME with the file's bytes as body -> 200 {"fileName":STORED}
//   GET  /filepreview?src=/STORED -> the stored file
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.veldera.lib.wozapi.Endpoints;

public class UploadServer extends LoopbackServer {
    private final File folder;
    private final AtomicInteger count = new AtomicInteger();

    /**
     * Listens on 127.0.0.1:port (0 = any free port), takes uploads under path and keeps them in
     * a new temporary folder.
     */
    public UploadServer(int port, String path) throws IOException {
        super(port, path);
        folder = Files.createTempDirectory("dps-upload").toFile();
        server.createContext(path, this::upload);
        server.createContext("/filepreview", this::preview);
        server.start();
    }

    public UploadServer(int port) throws IOException {
        this(port, "/upload");
    }

    /** The stored file of a name the server answered, or null. */
    public File file(String fileName) {
        File file = new File(folder, new File(fileName).getName());
        return file.isFile() ? file : null;
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        LicenceServer.parse(exchange.getRequestURI().getRawQuery(), params);
        if (!"POST".equals(exchange.getRequestMethod())) {
            LicenceServer.readBody(exchange.getRequestBody());
            reply(exchange, 405, ServerJson.object("msg", "upload takes POST"));
            return;
        }

        // Only the last path part of the name is kept, after a number that makes it unique.
        String name = params.get("name");
        name = name == null || name.isEmpty() ? "upload" : new File(name).getName();
        String stored = count.incrementAndGet() + "-" + name;
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, new File(folder, stored).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        reply(exchange, 200, ServerJson.object("fileName", stored));
    }

    private void preview(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        LicenceServer.parse(exchange.getRequestURI().getRawQuery(), params);
        LicenceServer.readBody(exchange.getRequestBody());
        String src = params.get("src");
        File file = src == null ? null : file(src);
        if (file == null) {
            reply(exchange, 404, ServerJson.object("msg", "no uploaded file " + src));
            return;
        }

        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Runs on the port and path of the upload.url setting until killed. */
    public static void main(String[] args) throws IOException {
        URI uri = URI.create(Endpoints.get("upload.url"));
        UploadServer server = new UploadServer(uri.getPort(), uri.getPath());
        System.out.println("UploadServer on " + server.url() + ", files in " + server.folder);
    }
}
