package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named SharedPreferences file (the launching client caches its last
 * launch information there, by project ID). A key never put reads as null.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    /**
     * Instances opened with the same name share one file and its data.
     */
    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * apply() writes in the background. A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
