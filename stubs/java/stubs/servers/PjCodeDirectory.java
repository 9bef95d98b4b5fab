// Stand-in for the vendor's pairing-code directory, which can't be had here. Receivers register
// the code they show with their address; DSCHttpClient.GetByPjCode looks a code up.
//   POST {url}/register?code=CODE&ip=IP&port=PORT -> 200 {"code":..}
//   GET  {url}?code=CODE -> 200 {"ip":..,"port":..} or 404 {"msg":..}
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.veldera.lib.wozapi.Endpoints;

public class PjCodeDirectory extends LoopbackServer {
    // code -> {ip, port}
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    /**
     * Listens on 127.0.0.1:port (0 = any free port) under path.
     */
    public PjCodeDirectory(int port, String path) throws IOException {
        super(port, path);
        server.createContext(path, this::handle);
        server.start();
    }

    public PjCodeDirectory(int port) throws IOException {
        this(port, "/pjcode");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        LicenceServer.parse(exchange.getRequestURI().getRawQuery(), params);
        LicenceServer.readBody(exchange.getRequestBody());
        String sub = exchange.getRequestURI().getPath().substring(path.length());
        String method = exchange.getRequestMethod();
        String code = params.get("code");

        if ("POST".equals(method) && "/register".equals(sub)) {
            String ip = params.get("ip");
            String port = params.get("port");
            if (isEmpty(code) || isEmpty(ip) || isEmpty(port)) {
                reply(exchange, 400, ServerJson.object("msg", "注册需要 code, ip 与 port"));
                return;
            }
            codes.put(code, new String[]{ip, port});
            reply(exchange, 200, ServerJson.object("code", code, "ip", ip, "port", port));
        } else if ("GET".equals(method) && sub.isEmpty()) {
            String[] address = isEmpty(code) ? null : codes.get(code);
            if (address == null) {
                reply(exchange, 404, ServerJson.object("msg",
                        isEmpty(code) ? "请输入投屏码" : "投屏码" + code + "不存在或接收端已离线"));
                return;
            }
            reply(exchange, 200, ServerJson.object("ip", address[0], "port", address[1]));
        } else {
            reply(exchange, 404, ServerJson.object("msg", "no such request: " + method + " " + exchange.getRequestURI().getPath()));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Runs on the port and path of the pjcode.url setting until killed. */
    public static void main(String[] args) throws IOException {
        URI uri = URI.create(Endpoints.get("pjcode.url"));
        PjCodeDirectory directory = new PjCodeDirectory(uri.getPort(), uri.getPath());
        System.out.println("PjCodeDirectory on " + directory.url());
    }
}
