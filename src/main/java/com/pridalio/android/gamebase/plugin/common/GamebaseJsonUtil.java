/*
 * JSON helpers for the plugin: a Gson naming strategy that strips an "m" field prefix, a
 * null-tolerant string getter, and pretty-printing for objects or raw JSON text. The getter
 * reports a null or absent key at most once per key, remembered through a persisted preference
 * flag. The raw-text printer parses with org.json first, then hands a Gson tree to the object
 * printer.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseJsonUtil {
    private static final String domain = GamebasePluginUtil.makeDomain(GamebaseJsonUtil.class.getSimpleName());
    /**
     * Prepended to every log message this class builds.
     */
    private static final String prefix = GamebasePluginUtil.makePrefix(GamebaseJsonUtil.class.getSimpleName());

    public static final String DEFAULT_JSON_RETURN = "";

    // Drops the leading "m" of member-style field names (mTitle -> title).
    public static FieldNamingStrategy JAVA_BUILDER_PATTERN_FILED_NAMING_STRATEGY = field -> {
        if (field.getName().startsWith("m")) {
            return field.getName().substring(1, 2).toLowerCase() + field.getName().substring(2);
        } else {
            return field.getName();
        }
    };

    public static String optString(JSONObject jsonObj, String key) {
        if (jsonObj == null) {
            return DEFAULT_JSON_RETURN;
        }

        if (key == null) {
            return DEFAULT_JSON_RETURN;
        }

        // True both for an absent key and for an explicit JSON null.
        if (jsonObj.isNull(key)) {
            String keyPrefKey = String.format("optString_key_%s", key);
            // The flag survives restarts, so each key is reported only on its first occurrence.
            if (!PreferencesUtil.getBoolean(keyPrefKey, false)) {
                GamebaseEngine.sendLogReport(
                        GamebasePluginUtil.makeMessage(
                                prefix,
                                String.format("optString isNull. key: %s, jsonObj: %s", key, jsonObj)));
                PreferencesUtil.putBoolean(keyPrefKey, true);
            }
        }

        // Still reached after reporting, so a missing key yields the empty default.
        return jsonObj.optString(key, DEFAULT_JSON_RETURN);
    }

    public static String toPrettyJsonString(final Object o) {
        return new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(o);
    }

    public static String toPrettyJsonString(final String rawJsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(rawJsonStr);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
        }

        // Unparseable or non-object input returns null rather than DEFAULT_JSON_RETURN.
        if (jsonObject == null) {
            return null;
        }

        // Passing a JsonElement makes Gson print it as a tree rather than as a quoted string.
        return toPrettyJsonString(new JsonParser().parse(jsonObject.toString()));
    }
}
