/*
 * Performs one blocking HTTP request per call and keeps its status code and full response text in
 * an immutable result. send sets up the connection, streams an optional body of fixed length, then
 * hands the connection to read, which picks the error stream for statuses of 400 and up and
 * decodes the bytes as UTF-8. The connection is always disconnected afterwards. query builds the
 * form-encoded parameter text for URLs or request bodies.
 */
package cn.veldera.lib.wozapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The plain HTTP exchange the wozapi clients share.
 */
class WozHttp {
    final int code;
    final String body;

    private WozHttp(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Sends one request and reads the whole answer, whatever its status. body may be null.
     */
    static WozHttp send(String method, String url, String contentType, byte[] body, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode sends a Content-Length header and streams the bytes rather
                // than buffering the whole body inside the connection.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // read runs before the finally block, so the body is fully consumed before disconnect
            // closes the connection.
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    static WozHttp read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // For statuses of 400 and up, getInputStream would throw, so the error stream is read
        // instead and a 404 still yields its body text.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String text = "";
        // getErrorStream can be null when the server sent no body; the text then stays empty.
        if (in != null) {
            try (InputStream stream = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // UTF-8 is used whatever charset the response declares.
                text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return new WozHttp(code, text);
    }

    /**
     * name=value pairs joined with '&', each part URL-encoded.
     */
    static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value becomes empty: {a=null, b="x y"} in that iteration order gives
                // "a=&b=x+y", since URLEncoder turns spaces into '+'.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
