package store

import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.decryptValue
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.hashPreferenceKey
import keystore.KeyStoreHelper

/**
 * The encrypted value store behind PreferencesUtil.PreferencesHelper. Values live in the same
 * preferences file as PreferencesUtil's plain entries, under hashed keys and with encrypted values,
 * which is the form the V1 to V2 migration writes, so migrated values read back here.
 */
class KeyValueStore(context: Context) {

    /**
     * Holds the application context where there is one, so a passed Activity is not retained.
     */
    private val context: Context = context.applicationContext ?: context
    private val keyStoreHelper = KeyStoreHelper(this.context)

    fun putString(key: String, value: String) {
        val hashedKey = hashPreferenceKey(context, key)
        val encryptedValue = encryptValue(context, value, keyStoreHelper.fetchKey(context))
        // An empty hashed key or a failed encryption skips the write, which leaves any older value
        // in place.
        if (hashedKey.isEmpty() || encryptedValue.isNullOrEmpty()) {
            Logger.w(TAG, "putString($key) failed: the value could not be encrypted")
            return
        }
        PreferencesUtil.putString(hashedKey, encryptedValue)
    }

    fun getString(key: String, defaultValue: String?): String? {
        val hashedKey = hashPreferenceKey(context, key)
        if (hashedKey.isEmpty()) {
            return defaultValue
        }
        // A missing entry and a value that won't decrypt both read as defaultValue, never as an
        // error.
        val storedValue = PreferencesUtil.getString(hashedKey, null) ?: return defaultValue
        return decryptValue(context, storedValue, keyStoreHelper.fetchKey(context)) ?: defaultValue
    }

    fun remove(key: String) {
        PreferencesUtil.remove(hashPreferenceKey(context, key))
    }

    fun contains(key: String): Boolean = PreferencesUtil.contains(hashPreferenceKey(context, key))

    private companion object {
        const val TAG = "KeyValueStore"
    }
}
