/*
 * Static facade over a singleton that initialize() creates once under a lock. Every later
 * initialize() call keeps the first instance, whatever file name it passes, but still runs
 * PreferencesMigrator.migrate. The outer static methods read and write the SharedPreferences file
 * directly and store JSON objects and maps as their string form. The nested PreferencesHelper
 * stores every type as a string in the KeyValueStore and parses it back on read. Writes use
 * apply(), so they return before the data reaches disk.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;
import java.util.Set;

import app.util.StringUtil;

import gamebase.preferences.PreferencesMigrator;

import store.KeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide wrapper over one SharedPreferences file plus the encrypted KeyValueStore, which keeps
 * its entries in that same file under hashed keys. Every static accessor requires initialize() to
 * have run first.
 */
public class PreferencesUtil {

    /**
     * Volatile so that the unsynchronized null check in initialize() sees a fully built instance
     * published by another thread.
     */
    private static volatile PreferencesUtil     instance;
    private static final Object                 lock = new Object();

    private final SharedPreferences             sharedPreferences;
    private final KeyValueStore valueStore;

    /**
     * Throws IllegalStateException until initialize() has run; every accessor below, including
     * those in PreferencesHelper, goes through here.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            String message = "PreferencesUtil is not initialized, call initialize() method first.";
            Logger.printLogBeforeInitialize(6, "PreferencesUtil", message);
            throw new IllegalStateException(message);
        }

        return instance;
    }

    protected static KeyValueStore getValueStore() {
        return getInstance().valueStore;
    }

    private SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    public PreferencesUtil(Context context, String sharedPreferencesName) {
        this.sharedPreferences = context.getSharedPreferences(
                sharedPreferencesName,
                Context.MODE_PRIVATE
        );
        this.valueStore = new KeyValueStore(context);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Default file name, used when none is given.
                    instance = new PreferencesUtil(context, "com.pridalio.gamebase");
                }
            }
        }

        // Runs on every initialize() call, not only on the one that created the instance.
        PreferencesMigrator.migrate(context);
    }

    public static void initialize(Context context, String sharedPreferencesName) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PreferencesUtil(context, sharedPreferencesName);
                }
            }
        }

        PreferencesMigrator.migrate(context);
    }

    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    /**
     * Removes every key of the SharedPreferences file in a single apply().
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public static Map<String, ?> getAll() {
        return getInstance().getPreferences().getAll();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getPreferences().getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getInstance().getPreferences().getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInstance().getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getInstance().getPreferences().getLong(key, defaultValue);
    }

    /**
     * Like every SharedPreferences getter, this throws ClassCastException when the key holds a
     * value of another type, for example one written with putInt.
     */
    public static String getString(String key, String defaultValue) {
        return getInstance().getPreferences().getString(key, defaultValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getInstance().getPreferences().getStringSet(key, defaultValue);
    }

    /**
     * Returns null for a missing key and throws JSONException when the stored string is not a JSON
     * object.
     */
    public static JSONObject getJsonObject(String key) throws JSONException {
        String jsonObjectString = getString(key, null);
        if (jsonObjectString != null) {
            return new JSONObject(jsonObjectString);
        }

        return null;
    }

    public static Map<String, Object> getMap(String key) throws JSONException {
        JSONObject jsonObject = getJsonObject(key);
        if (jsonObject != null) {
            // Nested objects and arrays become maps and lists, but JSON null values stay as
            // JSONObject.NULL rather than null.
            return JsonUtil.jsonObjectToMap(jsonObject);
        }

        return null;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putJsonObject(String key, JSONObject jsonObject) {
        putString(key, jsonObject.toString());
    }

    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        // jsonStringFromMap uses putOpt, which skips null values, so {a=1, b=null} is stored as
        // {"a":1} and reads back without b.
        putString(key, JsonUtil.jsonStringFromMap(map));
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    // Values are stored as strings in the separate value store.
    public static class PreferencesHelper {

        /**
         * getValueStore() throws IllegalStateException before initialize(), and the put, remove
         * and contains methods let it propagate. A value that StringUtil.isEmptyOrNull rejects is
         * not written, so the earlier entry for the key stays; use remove() to clear it.
         */
        public static void putString(String key, String value) {
            if (getValueStore() == null) {
                return;
            }

            if (!StringUtil.isEmptyOrNull(value)) {
                getValueStore().putString(key, value);
            }
        }

        public static String getString(String key, String defaultValue) {
            if (getValueStore() == null) {
                return defaultValue;
            }

            return getValueStore().getString(key, defaultValue);
        }

        public static void putInt(String key, int value) {
            if (getValueStore() == null) {
                return;
            }

            // Stored as decimal text, so 42 becomes "42", which getInt parses back.
            String strVal = String.valueOf(value);
            if (!StringUtil.isEmptyOrNull(strVal)) {
                getValueStore().putString(key, strVal);
            }
        }

        /**
         * Any failure returns the default, whether an unparsable string or the
         * IllegalStateException of an uninitialized instance. A value written by putLong(key,
         * 3000000000L) is out of int range, so it reads back as defaultValue.
         */
        public static int getInt(String key, int defaultValue) {
            try {
                String value = getValueStore().getString(key, null);
                if (value == null) {
                    return defaultValue;
                } else {
                    return Integer.parseInt(value);
                }
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static void putBoolean(String key, boolean value) {
            if (getValueStore() == null) {
                return;
            }

            String strVal = String.valueOf(value);
            if (!StringUtil.isEmptyOrNull(strVal)) {
                getValueStore().putString(key, strVal);
            }
        }

        public static boolean getBoolean(String key, boolean defaultValue) {
            try {
                String value = getValueStore().getString(key, null);
                if (value == null) {
                    return defaultValue;
                } else {
                    // parseBoolean gives true only for "true" in any case; any other stored
                    // string, such as "1", returns false, not defaultValue.
                    return Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static void putLong(String key, long value) {
            if (getValueStore() == null) {
                return;
            }

            String strVal = String.valueOf(value);
            if (!StringUtil.isEmptyOrNull(strVal)) {
                getValueStore().putString(key, strVal);
            }
        }

        public static long getLong(String key, long defaultValue) {
            try {
                String value = getValueStore().getString(key, null);
                if (value == null) {
                    return defaultValue;
                } else {
                    return Long.parseLong(value);
                }
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static void putMap(String key, Map<String, Object> map) throws JSONException {
            if (getValueStore() == null) {
                return;
            }

            // Goes through the helper's putString, so the same isEmptyOrNull check and the putOpt
            // dropping of null values apply.
            putString(key, JsonUtil.jsonStringFromMap(map));
        }

        private static JSONObject getJsonObject(String key) throws JSONException {
            // Resolves to PreferencesHelper.getString, so this reads the value store, not the
            // SharedPreferences entry with the same key.
            String jsonObjectString = getString(key, null);
            if (jsonObjectString != null) {
                return new JSONObject(jsonObjectString);
            }

            return null;
        }

        public static Map<String, Object> getMap(String key) throws JSONException {
            JSONObject jsonObject = getJsonObject(key);
            if (jsonObject != null) {
                // Same conversion as the outer getMap: JSON nulls stay as JSONObject.NULL.
                return JsonUtil.jsonObjectToMap(jsonObject);
            }

            return null;
        }

        public static void remove(String key) {
            if (getValueStore() == null) {
                return;
            }

            getValueStore().remove(key);
        }

        public static boolean contains(String key) {
            if (getValueStore() == null) {
                return false;
            }

            return getValueStore().contains(key);
        }
    }
}
