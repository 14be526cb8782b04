/*
 * Follows the same flow as the other handlers, keyed on KeyStoreException: on the first matching
 * error for a file, it deletes the keystore entry with the given alias, clears that preferences
 * file and returns true.
 */
package app.storage.recovery

import android.content.Context
import java.security.KeyStore

class KeyStoreRecovery : PrefsRecoveryHandler {

    private val needRecovered: MutableMap<String, Boolean> = mutableMapOf()

    private fun Throwable.isKeyStoreError(): Boolean {
        return this.toString().contains("KeyStoreException")
    }

    override fun recover(context: Context, fileName: String, throwable: Throwable): Boolean {
        if (needRecovered.get(fileName) == true) {
            return false
        }

        if (throwable.isKeyStoreError().not()) {
            return false
        }

        needRecovered.put(fileName, true)

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry("_androidx_security_master_key_")

        val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        // apply() writes asynchronously, so the file may still hold data when true is returned.
        prefs.edit().clear().apply()

        return true
    }
}
