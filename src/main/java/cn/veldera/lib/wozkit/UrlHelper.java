/*
 * Parses query parameters by hand into an insertion-ordered map: it strips a fragment, cuts at the
 * first '?', splits on '&' and percent-decodes each name and value with Uri.decode.
 */
package cn.veldera.lib.wozkit;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL helpers.
 */
public class UrlHelper {

    /**
     * The query parameters of a URL ("http://host/path?a=1&b=2") or of a bare query ("a=1&b=2"),
     * in their order, with their values percent-decoded. A value runs to the next '&', so a
     * parameter holding an unencoded URL keeps that URL's ':' and '/' (it can't hold an '&').
     * A name without '=' maps to "", a repeated name keeps its last value, and a fragment after
     * '#' is dropped.
     */
    public static Map<String, String> GetParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }

        String query = url;
        int fragment = query.indexOf('#');
        if (fragment > -1) {
            query = query.substring(0, fragment);
        }

        // Only the first '?' starts the query, so a later '?' stays inside a value; text with no
        // '?' but an '=' is read as a bare query.
        int start = query.indexOf('?');
        if (start > -1) {
            query = query.substring(start + 1);
        } else if (!query.contains("=")) {
            // a URL without a query
            return params;
        }

        // Example: "?a=1&&b=x%20y&c" gives {a=1, b=x y, c=""}; the empty piece between "&&" is
        // skipped.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }

            int eq = pair.indexOf('=');
            if (eq > -1) {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            } else {
                params.put(Uri.decode(pair), "");
            }
        }

        return params;
    }
}
