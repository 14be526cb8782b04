/*
 * Holds an identity provider's user profile as a string-keyed map, with each subclass supplying
 * getUserId. The map starts empty, comes from a Gson round trip of any object, or is the caller's
 * own map. It is rendered to JSON either nested under "information" or flat, and both forms return
 * null on a JSONException.
 */
package com.pridalio.android.gamebase.base.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
    /**
     * The reference is final but the content is not: put and putAll write into it, and with the
     * Map constructor that is the caller's map.
     */
    public final Map<String, Object> data;

    public abstract String getUserId();

    public AuthProviderProfile() {
        this.data = new HashMap<String, Object>();
    }

    /**
     * Serializes the object to JSON and parses it back as a Map, so fields become keys and, as
     * Gson does for untyped maps, numbers come back as Double. Any failure is logged and leaves an
     * empty map.
     */
    public AuthProviderProfile(Object profileObj) {
        String profileJson = null;
        Map<String, Object> parsed;
        try {
            Gson gson = new GsonBuilder().create();
            profileJson = gson.toJson(profileObj);
            parsed = gson.fromJson(profileJson, Map.class);
        } catch (Exception e) {
            Logger.e("AuthProviderProfile", "Exception occurred when parsing the object with json.\n" +e);
            parsed = new HashMap<String, Object>();
        }
        this.data = parsed;
    }

    public AuthProviderProfile(Map<String, Object> data) {
        this.data = data;
    }

    public boolean containsKey(String key) {
        return this.data.containsKey(key);
    }

    public Object get(String key) {
        return this.data.get(key);
    }

    public void put(String key, Object value) {
        this.data.put(key, value);
    }

    public void putAll(Map<String, Object> data) {
        this.data.putAll(data);
    }

    public String toJsonString() {
        if(data == null) return null;
        // Wraps data under the single key "information"; toJsonStringWithFlat emits the same data
        // without that wrapper.
        Map<String, Map<String,Object>> profileMap = new HashMap<String, Map<String, Object>>() {{
            put("information", data);
        }};

        try {
            return JsonUtil.toJSONString(profileMap);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonStringWithFlat() {
        try {
            return JsonUtil.toJSONString(data);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString(){
        if(data == null) return null;
        return data.toString();
    }
}
