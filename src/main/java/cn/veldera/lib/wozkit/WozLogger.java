/*
 * Static SDK logger that gates debug output on a public flag and sends each line to a list of
 * adapters, which starts with logcat. All output passes through the synchronized log method, which
 * also guards the adapter list against a concurrent add or clear. json renders values with
 * org.json, converting maps, collections and other objects through the recursive toJsonValue, and
 * falls back to String.valueOf when parsing fails.
 */
package cn.veldera.lib.wozkit;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import cn.veldera.lib.wozkit.Logger.LogAdapter;
import cn.veldera.lib.wozkit.Logger.LogcatLogAdapter;

/**
 * SDK logger. Every line goes to each added adapter. Info and json lines are written only while
 * isDebug is set; warnings and errors always.
 */
public class WozLogger {
    private static final String TAG = "WozLogger";
    /**
     * Public and mutable; it is read without synchronization on every i and json call.
     */
    public static boolean isDebug = false;
    private static final List<LogAdapter> adapters = new ArrayList<>();

    static {
        // Logcat output is there from class load; call clearLogAdapters first to replace it rather
        // than add to it.
        adapters.add(new LogcatLogAdapter());
    }

    public static synchronized void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static synchronized void clearLogAdapters() {
        adapters.clear();
    }

    public static void i(String msg) {
        if (isDebug) {
            log(Log.INFO, TAG, msg);
        }
    }

    /**
     * e always uses the fixed TAG, while w takes the caller's tag.
     */
    public static void e(String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    /**
     * Logs an object as indented JSON: a JSON text as it is, maps and collections as JSON, any
     * other object as the JSON of its fields.
     */
    public static void json(Object object) {
        if (isDebug) {
            log(Log.DEBUG, TAG, toJson(object));
        }
    }

    private static synchronized void log(int priority, String tag, String msg) {
        // A null message reaches the adapters as the text "null", never as null.
        String message = String.valueOf(msg);
        for (LogAdapter adapter : adapters) {
            // Adapters run on the caller's thread while the class lock is held, so a slow adapter
            // such as a disk write delays every other logging thread.
            adapter.log(priority, tag, message);
        }
    }

    private static String toJson(Object object) {
        try {
            if (object instanceof String) {
                String text = ((String) object).trim();
                // A string that looks like JSON is re-parsed for indentation; a malformed one
                // throws and is logged as its original text.
                if (text.startsWith("{")) {
                    return new JSONObject(text).toString(2);
                }
                if (text.startsWith("[")) {
                    return new JSONArray(text).toString(2);
                }
                // Any other string is logged trimmed, not quoted as a JSON value.
                return text;
            }

            Object value = toJsonValue(object);
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(2);
            }
            if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(2);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return String.valueOf(object);
        }
    }

    private static Object toJsonValue(Object object) throws JSONException {
        if (object == null) {
            // JSONObject.NULL is used because JSONObject.put with a Java null removes the key.
            return JSONObject.NULL;
        }
        if (object instanceof Number || object instanceof Boolean) {
            return object;
        }
        if (object instanceof CharSequence || object instanceof Character || object instanceof Enum) {
            return object.toString();
        }
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(toJsonValue(item));
            }
            return array;
        }

        // Any other object becomes a JSONObject of its instance fields, walking up the class chain
        // to Object; each value is shown through String.valueOf, not converted recursively, so a
        // nested object appears as its toString.
        JSONObject json = new JSONObject();
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // A field that points back at the object itself is written as null.
                    json.put(field.getName(), value == null || value == object ? JSONObject.NULL : String.valueOf(value));
                } catch (IllegalAccessException | RuntimeException e) {
                    // a field that can't be read is left out
                }
            }
        }
        return json;
    }
}
