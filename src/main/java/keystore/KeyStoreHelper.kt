package keystore

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager

/**
 * Holds the key of the V2 preferences spec: an AES-256-GCM keyset kept in its own preferences
 * file and wrapped by the Android Keystore master key "_androidx_security_master_key_" (the alias
 * the app.storage.recovery handlers reset). Where no Android Keystore exists, Tink keeps the
 * keyset unwrapped.
 */
class KeyStoreHelper(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    /**
     * One Aead per process: it is cached in the companion, so every instance shares the first key
     * built. The class lock stops two threads from building it at once.
     */
    fun fetchKey(context: Context): Aead =
        synchronized(KeyStoreHelper::class.java) {
            // The caller's application context is preferred; the one captured at construction
            // covers a context that has none.
            cachedKey ?: buildKey(context.applicationContext ?: appContext).also { cachedKey = it }
        }

    private fun buildKey(context: Context): Aead {
        // The AEAD key types must be registered before the AES256_GCM template and the Aead
        // primitive can be looked up.
        AeadConfig.register()
        // build() loads the keyset stored under these names, or generates and stores a new one
        // when there is none.
        return AndroidKeysetManager.Builder()
            .withSharedPref(context, KEYSET_NAME, KEYSET_PREFERENCES_NAME)
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri(MASTER_KEY_URI)
            .build()
            .keysetHandle
            .getPrimitive(RegistryConfiguration.get(), Aead::class.java)
    }

    companion object {
        /**
         * Renaming any of these points at a different keyset or master key, and data encrypted
         * before can then not be decrypted.
         */
        private const val KEYSET_NAME = "gamebase_preferences_keyset"
        private const val KEYSET_PREFERENCES_NAME = "com.pridalio.gamebase.keyset"
        private const val MASTER_KEY_URI = "android-keystore://_androidx_security_master_key_"

        @Volatile
        private var cachedKey: Aead? = null
    }
}
