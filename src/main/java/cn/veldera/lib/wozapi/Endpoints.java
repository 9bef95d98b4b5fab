/*
 * Resolves keys in two layers: System properties first, then a properties file that is loaded on
 * first use and kept for the life of the process.
 */
package cn.veldera.lib.wozapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server addresses, read from dps-endpoints.properties on the class path. A System property of
 * the same key overrides the file, so tests can point a client at a server on another port.
 */
public class Endpoints {
    private static final String FILE_NAME = "/dps-endpoints.properties";
    private static Properties properties;

    /**
     * The value of key, or null if neither a System property nor the file holds it.
     */
    public static String get(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }

        return load().getProperty(key);
    }

    /**
     * synchronized makes the first load happen once, even when several threads ask together; later
     * calls just return the cached Properties.
     */
    private static synchronized Properties load() {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = Endpoints.class.getResourceAsStream(FILE_NAME)) {
                // A missing file leaves an empty Properties, so every key then resolves to null
                // instead of throwing.
                if (in != null) {
                    loaded.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is stored even after a failed read, so the file is never read again, and
            // any keys loaded before the failure stay.
            properties = loaded;
        }

        return properties;
    }
}
