/*
 * Reads and writes launch strings by key in a single PreferenceStore opened under a fixed
 * launching preference name.
 */
package app.launching;

import android.content.Context;

import util.PreferenceStore;

class LaunchPreferences {
    private final PreferenceStore store;

    LaunchPreferences(Context context) {
        store = new PreferenceStore(context, "com.pridalio.launching.preference");
    }

    String getString(String key) {
        return store.getString(key);
    }

    void putString(String key, String value) {
        store.putString(key, value);
    }
}
