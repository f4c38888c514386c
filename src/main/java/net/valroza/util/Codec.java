package net.valroza.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from maps. Objects are read as maps, arrays as lists, JSON null as null and
 * whole numbers as Long, so Client.fromMap can cast connectTime.
 */
public final class Codec {
    /**
     * Returns null for null or text that is not a JSON object.
     */
    public static Map<String, Object> parse(String json) {
        try {
            return json == null ? null : toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Values may be maps, lists or org.json objects (a load request's params are a JSONObject);
     * any other object is written as its toString().
     */
    public static String serialize(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
