/*
 * Turns a JSON object text into nested plain Java collections by walking the org.json tree
 * recursively. toMap goes through each key, toList through each index, and toValue decides for
 * each value whether to recurse or keep it. The maps are HashMaps, so the key order of the text is
 * not kept.
 */
package cn.veldera.lib.wozkit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to plain Java values.
 */
public class JsonConvert {

    /**
     * A JSON object as a map. Nested objects become maps, arrays become lists, null becomes null;
     * strings, numbers and booleans stay as they are. Text that is not a JSON object throws.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is compared by identity and
        // mapped to null; a key holding JSON null stays in the map with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
