/*
 * Recovers after a GeneralSecurityException by removing the key with the given alias from the
 * Android keystore and clearing the named preferences file. True means recovery ran; false means
 * the error did not match or this instance already handled that file.
 */
package app.storage.recovery

import android.content.Context
import java.security.KeyStore

class GeneralSecurityRecovery : PrefsRecoveryHandler {

    private val needRecovered: MutableMap<String, Boolean> = mutableMapOf()

    private fun Throwable.isGeneralSecurityError(): Boolean {
        return this.toString().contains("GeneralSecurityException")
    }

    override fun recover(context: Context, fileName: String, throwable: Throwable): Boolean {

        if (needRecovered.get(fileName) == true) {
            return false
        }

        if (throwable.isGeneralSecurityError().not()) {
            return false
        }

        // The file is marked before the work, so an exception below still blocks a second attempt.
        needRecovered.put(fileName, true)

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry("_androidx_security_master_key_")

        val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        prefs.edit().clear().apply()


        return true
    }
}
