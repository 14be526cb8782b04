package storage

import android.content.Context
import game.sdk.core.base.impl.session.SdkState

/**
 * The community SDK's small key-value store over SharedPreferences (the keyboard heights the
 * keyboard detector measured, the jackpot user key). Values keep their type: Int, Long,
 * Boolean, Float or String, and [get] hands back [default] for a key that was never put.
 */
class SettingsStore(context: Context = SdkState.accessor.appContext) {

    /**
     * These hold key names, not stored values. Pass them to get and put.
     */
    val keyboardHeightLandscape = "keyboard_height_landscape"
    val keyboardHeightPortrait = "keyboard_height_portrait"
    val userKey = "user_key"

    private val prefs = context.getSharedPreferences("nng_settings", Context.MODE_PRIVATE)

    /**
     * The type of default picks the getter, and a key stored with another type makes it throw
     * ClassCastException. Any other type is read as text: after put("k", 2.5), get("k", 0.0)
     * returns the String "2.5".
     */
    fun get(key: String, default: Any): Any =
        if (!prefs.contains(key)) default else when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> prefs.getString(key, default.toString()) ?: default
        }

    /**
     * Double and every other type not listed are stored as their toString() text.
     */
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
