package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that convert between org.json trees, plain Java maps and lists, and Gson serialization.
 */
public class JsonUtil {

    private static Gson compactGson = new Gson();
    /**
     * Used only by toJsonPretty; compactGson serves every other Gson call here.
     */
    private static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Recursive step for toMap and toList. Nested objects and arrays become Map and List,
     * JSONObject.NULL becomes Java null, and anything else passes through unchanged.
     */
    private static Object unwrapJsonValue(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }

        if (json instanceof JSONObject) {
            return JsonUtil.toMap((JSONObject)json);
        }

        if (json instanceof JSONArray) {
            return JsonUtil.toList((JSONArray)json);
        }

        return json;
    }

    /**
     * Convert a JSON string to an object.
     *
     * @param json a JSON string
     * @param classOfT the specified object type that the JSON string to be parsed into
     * @param <T> object type
     * @return an object of type T from the string
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return compactGson.fromJson(json, classOfT);
    }

    /**
     * Check if this is an empty JSONObject.
     *
     * <pre>{@code
     * jsonObject.names() == null
     * }</pre>
     *
     * @param jsonObject it's not null.
     * @return true if it's an empty JSONObject.
     */
    public static boolean isEmptyObject(JSONObject jsonObject) {
        // org.json returns null from names() when there are no keys, so true means zero keys. A
        // null argument throws.
        return jsonObject.names() == null;
    }

    /**
     * Converts nested JSONObject and JSONArray values; JSONObject.NULL is kept as is.
     */
    @Deprecated
    public static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i=0; i<jsonArray.length(); ++i) {
            Object object = jsonArray.get(i);
            if (object instanceof JSONObject) {
                object = jsonObjectToMap((JSONObject)object);
            } else if (object instanceof JSONArray) {
                object = jsonArrayToList((JSONArray)object);
            }
            list.add(object);
        }
        return list;
    }

    @Deprecated
    public static JSONObject jsonObjectFromMap(final Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObjectPutAll(jsonObject, map);
        return jsonObject;
    }

    /**
     * <pre>
     * JSONObject.putOpt(${key}, object value)
     * </pre>
     */
    @Deprecated
    public static void jsonObjectPutAll(final JSONObject jsonObject, final Map<String, Object> map) throws JSONException {
        // putOpt skips entries whose key or value is null, so null map values vanish from the JSON
        // instead of becoming JSON null.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            jsonObject.putOpt(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Converts nested JSONObject and JSONArray values; JSONObject.NULL is kept as is.
     */
    @Deprecated
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object object = jsonObject.get(key);
            if (object instanceof JSONObject) {
                object = jsonObjectToMap((JSONObject)object);
            } else if (object instanceof JSONArray) {
                object = jsonArrayToList((JSONArray)object);
            }
            map.put(key, object);
        }
        return map;
    }

    @Deprecated
    public static String jsonStringFromMap(final Map<String, Object> map) throws JSONException {
        return jsonObjectFromMap(map).toString();
    }

    /**
     * Map keys are converted with toString(), so an Integer key 1 becomes "1". Map values and
     * Iterable elements are converted recursively.
     */
    public static Object toJSONObject(final Object object) throws JSONException {
        if (object instanceof Map) {
            final JSONObject jsonObject = new JSONObject();
            final Map map = (Map) object;
            for (final Object key : map.keySet()) {
                jsonObject.put(key.toString(), toJSONObject(map.get(key)));
            }
            return jsonObject;
        } else if (object instanceof Iterable) {
            final JSONArray jsonArray = new JSONArray();
            final Iterable iterable = (Iterable) object;
            for (final Object o : iterable) {
                jsonArray.put(toJSONObject(o));
            }
            return jsonArray;
        }

        // Other values are returned unchanged.
        return object;
    }

    /**
     * Map and Iterable values are converted to JSONObject and JSONArray and returned as a string.
     *
     * @param object Object
     * @return String, or null if the object is null
     * @throws JSONException json exception
     */
    public static String toJSONString(final Object object) throws JSONException {
        // A null input passes through unchanged and gives null here. A plain String "a" returns
        // "a" without JSON quoting.
        final Object jsonObject = toJSONObject(object);
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    /**
     * Convert an object to a JSON string.
     *
     * @param src an object
     * @return a JSON string
     */
    public static String toJson(Object src) {
        return compactGson.toJson(src);
    }

    public static String toJsonPretty(Object src) {
        return prettyGson.toJson(src);
    }

    /**
     * Convert a JSONArray into a List object.
     *
     * @param jsonArray a JSONArray instance
     * @return a List object
     * @throws JSONException JSON exception
     */
    public static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); ++i) {
            list.add(unwrapJsonValue(jsonArray.get(i)));
        }

        return list;
    }

    /**
     * Convert a JSON string into a Map object.
     *
     * @param jsonString a JSON string
     * @return a Map object
     * @throws JSONException JSON exception
     */
    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        // Throws JSONException if the string is not a JSON object, e.g. "[1,2]".
        return toMap(new JSONObject(jsonString));
    }

    /**
     * Convert a JSON string to an object.
     *
     * @param json a JSON string
     * @param typeOfT the specified object type that the JSON string to be parsed into
     * @param <T> object type
     * @return an object of type T from the string
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        // Use this overload for generic targets such as List<Foo>, which a Class cannot express.
        return compactGson.fromJson(json, typeOfT);
    }

    /**
     * Convert a JSONObject into a Map object.
     *
     * @param jsonObject a JSONObject instance
     * @return a Map object
     * @throws JSONException JSON exception
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        // Key order is not kept, since the result is a HashMap.
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            map.put(key, unwrapJsonValue(value));
        }

        return map;
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) {
        return compactGson.fromJson(json, classOfT);
    }
}
