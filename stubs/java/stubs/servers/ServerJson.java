// Part of the server stand-ins (LicenceServer, PjCodeDirectory, UploadServer): writes their small
// JSON answers without org.json, so the servers also run on a plain JVM from their main().
package stubs.servers;

class ServerJson {

    /** A JSON object of name, value pairs; numbers stay bare, anything else becomes a string. */
    static String object(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            string(sb, String.valueOf(namesAndValues[i]));
            sb.append(':');
            Object value = namesAndValues[i + 1];
            // A NaN or infinite Double is written bare in this stub, unlike org.json, whose
            // JSONObject throws on it; a null value becomes the string "null", where
            // JSONObject.put removes the key.
            if (value instanceof Number) {
                sb.append(value);
            } else {
                string(sb, String.valueOf(value));
            }
        }
        return sb.append('}').toString();
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
